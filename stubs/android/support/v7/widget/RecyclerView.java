// Stand-in for the support library's RecyclerView: a framework ListView whose adapter makes and binds view holders.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ListView {

    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lines between items come from the decorations only.
        setDivider(null);
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    @Override
    public Adapter getAdapter() {
        return (Adapter) super.getAdapter();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        keepItemSelection();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        keepItemSelection();
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    /**
     * ListView sets each item's selected state to its own selection; the adapters set it
     * themselves while binding, so that state is put back.
     */
    private void keepItemSelection() {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getTag() instanceof ViewHolder) {
                child.setSelected(((ViewHolder) child.getTag()).selected);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyItemChanged(int position) {
            if (position >= 0) {
                notifyDataSetChanged();
            }
        }

        public void notifyItemRangeChanged(int start, int count) {
            notifyDataSetChanged();
        }

        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            VH holder = convertView != null ? (VH) convertView.getTag() : onCreateViewHolder(parent, getItemViewType(position));
            holder.itemView.setTag(holder);
            onBindViewHolder(holder, position);
            ((ViewHolder) holder).selected = holder.itemView.isSelected();
            return holder.itemView;
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        private boolean selected;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Item decoration, drawn over the items.
     */
    public abstract static class ItemDecoration {

        public void onDraw(Canvas canvas, RecyclerView parent, State state) {
        }
    }

    /**
     * Item layout params. ListView needs AbsListView.LayoutParams, so the bottom margin is a field
     * of its own.
     */
    public static class LayoutParams extends AbsListView.LayoutParams {

        public int bottomMargin;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            bottomMargin = new ViewGroup.MarginLayoutParams(context, attrs).bottomMargin;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                bottomMargin = ((ViewGroup.MarginLayoutParams) source).bottomMargin;
            } else if (source instanceof LayoutParams) {
                bottomMargin = ((LayoutParams) source).bottomMargin;
            }
        }
    }

    /**
     * Layout state handed to the decorations.
     */
    public static class State {
    }
}
