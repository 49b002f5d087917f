// Stand-in for the support library's FragmentPagerAdapter: gives the ViewPager its pages' fragments and titles.
package android.support.v4.b;

public abstract class u {

    public final q manager;

    public u(q manager) {
        this.manager = manager;
    }

    public abstract l a(int position);

    public abstract int b();

    public CharSequence c(int position) {
        return null;
    }
}
