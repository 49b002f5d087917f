/*
 * Shows a chapter's verses in a RecyclerView and controls audio of the current verse through a
 * bound PlayerService, keeping the seek bar, time labels and buttons in step. Every handler
 * rereads the chapter and verse from ReaderSettings, so navigation, bookmarking and sharing act on
 * the last stored position. The service reports back through local broadcasts handled by
 * playerReceiver, while a single-thread scheduler posts a progress refresh to the main thread each
 * second. LoadVersesTask reads words, roots and translations from per-juz SQLite files off the
 * main thread, then installs a new VerseAdapter or builds a share message for one verse.
 */
package com.zenvato.learnquran;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.answers.CustomEvent;
import com.zenvato.learnquran.adapter.VerseAdapter;
import com.zenvato.learnquran.model.Bookmark;
import com.zenvato.learnquran.model.Chapter;
import com.zenvato.learnquran.model.ReaderSettings;
import com.zenvato.learnquran.util.AppUtils;
import com.zenvato.learnquran.util.DividerItemDecoration;
import com.zenvato.learnquran.util.HighlightSpan;
import com.zenvato.learnquran.view.BookmarkDialog;
import com.google.gson.Gson;
import com.jayway.jsonpath.JsonPath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements five listener interfaces; onResume installs this instance into the static listener
 * fields of MainActivity, RootWordsFragment and BookmarksFragment, and each VerseAdapter receives
 * it as its verse click listener.
 */
public class QuranFragment extends Fragment implements MainActivity.ChapterListener, BookmarksFragment.BookmarkOpenListener, VerseAdapter.OnVerseClickListener, RootWordsFragment.VerseSelectionListener, BookmarkDialog.BookmarkDialogListener {

    private ToggleButton playPauseButton;
    private ImageButton previousButton, nextButton, bookmarkButton, gotoVerseButton, shareButton;
    private RecyclerView versesList;
    /**
     * Handle of the repeating job started by startProgressUpdates; cancelProgressUpdates cancels
     * it and reads its remaining delay, and the field keeps the cancelled future rather than being
     * cleared.
     */
    private ScheduledFuture<?> progressTask;
    /**
     * Set to this in onResume and handed to each VerseAdapter that LoadVersesTask builds; the
     * placeholder adapter from onCreateView receives this directly.
     */
    private VerseAdapter.OnVerseClickListener callback;
    private ScaleGestureDetector scaleDetector;
    private TextView elapsedTimeView, totalTimeView;
    private SeekBar seekBar;
    private View rootView;
    /**
     * The scheduler thread posts updateProgressTask to this handler, and delayed resets of the
     * progress view are queued on it, so both run on the main thread.
     */
    private Handler handler;
    /**
     * Filled in by onServiceConnected and not cleared on unbind or disconnect.
     */
    private PlayerService playerService;
    /**
     * Tracks whether serviceConnection is currently bound, so unbindPlayerService unbinds at most
     * once; the play and pause branches also require it before calling playerService.
     */
    private boolean serviceBound = false;

    // Update the progress bar
    private final Runnable updateProgressTask = new Runnable() {
        // Posted to handler by the scheduled job, so updateProgress runs on the main thread where
        // the seek bar may be changed.
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Completes bindPlayerService asynchronously: playerService and serviceBound are set only when
     * the system calls onServiceConnected, not when bindService returns.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to PlayerService, cast the IBinder and get the service instance
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
            // The buffering listener set next is attached to the player present at connection
            // time; after stopPlayback rebinds, the new connection attaches it again.
            playerService = binder.getService();
            // Update secondary progress
            playerService.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                // Update secondary progress bar using buffer percent
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Secondary progress uses milliseconds like the main progress: a 200000 ms
                    // track buffered to 40% gives 200000 * 40 / 100 = 80000.
                    if (mp.isPlaying())
                        seekBar.setSecondaryProgress(mp.getDuration() * percent / 100);
                }
            });
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The system calls this only when the service connection is lost unexpectedly, not on
            // unbindService, so unbindPlayerService clears the flag itself.
            serviceBound = false;
        }
    };
    /**
     * Decodes the integer "player_message" extra sent to the "player_msg_receiver" action; an
     * intent without it reads as 0 and matches no case.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception raised while handling a message is caught and ignored, so a failing
            // case leaves the UI as far as it got.
            try {
                switch (intent.getIntExtra("player_message", 0)) {
                    // Playback stopped
                    case 1:
                        // Case 1 resets and unchecks before stopPlayback, which repeats both and
                        // then stops and rebinds the service.
                        cancelProgressUpdates(true);
                        playPauseButton.setChecked(false);
                        stopPlayback();
                        break;
                    // Playback failed
                    case 2:
                        cancelProgressUpdates(true);
                        playPauseButton.setChecked(false);
                        stopPlayback();
                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_playing, Toast.LENGTH_SHORT).show();
                        break;
                    // Move on to the next verse
                    case 3:
                        // Cases 3 and 4 keep the button checked because playback continues; the
                        // highlight and stored verse move first, so ReaderSettings already holds
                        // the new verse when reloadPlaylist(true) is called.
                        cancelProgressUpdates(true);
                        playPauseButton.setChecked(true);
                        showNextVerse();
                        playerService.reloadPlaylist(true);
                        break;
                    // Move back to the previous verse
                    case 4:
                        cancelProgressUpdates(true);
                        playPauseButton.setChecked(true);
                        showPreviousVerse();
                        playerService.reloadPlaylist(true);
                        break;
                    // Case 5 only rechecks the button; the progress job is not restarted here.
                    case 5:
                        playPauseButton.setChecked(true);
                        break;
                    // Case 6 cancels updates without resetting, so the bar and elapsed time stay
                    // where playback halted.
                    case 6:
                        cancelProgressUpdates(false);
                        playPauseButton.setChecked(false);
                        break;
                    // Track is playing, show its duration and progress
                    case 7:
                        // Case 7 reads the duration once the track is playing; formatElapsedTime
                        // takes seconds, so 95000 ms becomes 95 and shows as 01:35.
                        startProgressUpdates(false);
                        playPauseButton.setChecked(true);
                        totalTimeView.setText(DateUtils.formatElapsedTime(playerService.mediaPlayer.getDuration() / 1000));
                        // Tracking
                        ReaderSettings settings = new ReaderSettings(getActivity().getApplicationContext());
                        AppUtils.reportUsage(getActivity().getApplicationContext(), new CustomEvent("Play")
                                .putCustomAttribute("Chapter", AppUtils.getChapterEnglishName(getContext(), settings.getChapter()) + ", Verse: " + settings.getVerse()));
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Posted with a delay by cancelProgressUpdates and removed again by startProgressUpdates if a
     * new track starts before it runs.
     */
    private Runnable resetProgressTask = new Runnable() {

        @Override
        public void run() {
            resetProgressView();
        }
    };
    /**
     * One worker thread that only schedules; it never touches views, it only posts to handler. It
     * is shut down in onDestroy, after which startProgressUpdates skips scheduling.
     */
    private final ScheduledExecutorService progressExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Moves the highlight and the stored verse back by one with no bound check of its own; the
     * previous button refuses at verse 1.
     */
    private void showPreviousVerse() {
        ReaderSettings settings = new ReaderSettings(getContext());
        // Highlight previous verse
        ((VerseAdapter) versesList.getAdapter()).setSelectedVerse(settings.getVerseIndex() - 1);
        // notifyItemChanged runs once before and once after setVerse, so with getVerseIndex
        // following the stored verse both the row losing the highlight and the row gaining it are
        // rebound.
        versesList.getAdapter().notifyItemChanged(settings.getVerseIndex());
        settings.setVerse(settings.getVerse() - 1);
        versesList.getAdapter().notifyItemChanged(settings.getVerseIndex());
        updateBookmarkState();
        scrollToCurrentVerse();
    }

    /**
     * Marks the bookmark button when the stored "bookmarks" JSON has a key for the current chapter
     * and verse as built by formatVerseRef; a missing preference parses as an empty object, and
     * unparsable JSON leaves the button unchanged.
     */
    private void updateBookmarkState() {
        ReaderSettings settings = new ReaderSettings(getContext());
        try {
            JSONObject bookmarks = new JSONObject(AppUtils.getAppPreferences(getContext()).getString("bookmarks", "{}"));
            bookmarkButton.setSelected(bookmarks.has(AppUtils.formatVerseRef(settings.getChapter(), settings.getVerse())));
        } catch (Exception e) {

        }
    }

    private void scrollToCurrentVerse() {
        ReaderSettings settings = new ReaderSettings(getContext());
        // A negative index means no verse is selected, as after onChapterSelected stores verse -1,
        // and the list is then left where it is.
        if (settings.getVerseIndex() > -1) {
            scrollToVerse(settings.getVerseIndex());
        }
    }

    /**
     * Restores the idle state: bar disabled at zero and both labels at 00:00.
     */
    private void resetProgressView() {
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        elapsedTimeView.setText("00:00");
        totalTimeView.setText("00:00");
    }

    /**
     * Unbind, stop and rebind in that order: stopService destroys a service only once no client is
     * bound to it, so unbinding first lets it go, and bindPlayerService then creates and starts a
     * new one.
     */
    private void stopPlayback() {
        cancelProgressUpdates(true);
        playPauseButton.setChecked(false);
        unbindPlayerService();
        getActivity().getApplicationContext().stopService(new Intent(getActivity().getApplicationContext(), PlayerService.class));
        bindPlayerService();
    }

    /**
     * Guarded by serviceBound because unbindService throws IllegalArgumentException for a
     * connection that is not bound.
     */
    private void unbindPlayerService() {
        // Unbind player service
        if (serviceBound) {
            getActivity().getApplicationContext().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Runs on the main thread about once a second; while playing it enables the bar and moves it
     * to the player's position in milliseconds, the same unit as the max taken from getDuration.
     */
    private void updateProgress() {
        try {
            if (playerService.mediaPlayer.isPlaying()) {
                seekBar.setEnabled(true);
                int position = playerService.mediaPlayer.getCurrentPosition();
                // setProgress with animation exists only from API 24, so older versions animate
                // the "progress" property over 200 ms instead, for example from 40000 to 41000.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Update progress bar
                    ObjectAnimator animation = ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), position);
                    animation.setDuration(200);
                    animation.start();
                } else {
                    seekBar.setProgress(position, true);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * selectedItems holds indices into R.array.share_options from the share dialog, and each index
     * is mapped back to its label. A "Share text" choice sends the message through LoadVersesTask
     * in single-verse mode; otherwise the verse reference and audio names are sent at once.
     */
    private void shareVerses(ArrayList<Integer> selectedItems, ReaderSettings settings, boolean copyMode) {
        // Only Share/copy if at least one item is selected
        if (selectedItems.size() != 0) {
            String extras = "";
            int verseId = 0;
            String[] shareOptions = getResources().getStringArray(R.array.share_options);

            for (int i = 0; i < selectedItems.size(); i++) {
                // The switch compares against the exact labels of the string array, so a label
                // matching no case adds nothing.
                switch (shareOptions[selectedItems.get(i)]) {
                    case "Share text":
                        // Stores the current verse number; a positive value later selects the
                        // LoadVersesTask path.
                        verseId = settings.getVerse();
                        break;
                    case "Share recitation audio":
                        // Each audio choice appends "Label: file||"; the separators are turned
                        // into line breaks after the loop.
                        extras += "Recitation: " + AppUtils.getAudioFileName("pref_audio_recitation", settings) + "||";
                        break;
                    case "Share translation audio":
                        extras += "Translation: " + AppUtils.getAudioFileName("pref_audio_translation", settings) + "||";
                        break;
                    case "Share tafsir audio":
                        extras += "Tafsir: " + AppUtils.getAudioFileName("pref_audio_tafsir", settings) + "||";
                        break;
                    case "Share tajwid audio":
                        extras += "Tajwid: " + AppUtils.getAudioFileName("pref_audio_tajweed", settings) + "||";
                        break;
                }
            }

            // Append extras notes
            if (!extras.trim().isEmpty()) {
                // Worked example: "Recitation: a||Tafsir: b||" is cut before its last "||" to
                // "Recitation: a||Tafsir: b", and the replace then splits it into two lines.
                extras = extras.trim().substring(0, extras.lastIndexOf("||"));
                extras = extras.replace("||", "\n");
            }

            // LoadVersesTask loads only this verse, carries the extras as its note, and shares or
            // copies once the text has been read.
            if (verseId > 0) {
                new LoadVersesTask(this, verseId, extras, copyMode).execute(new ReaderSettings(getContext()));
            } else {
                // Add audio names
                String message = getString(R.string.share_message, "", "[" + AppUtils.getChapterEnglishName(getContext(), settings.getChapter()) + ": " + settings.getVerse() + "]", "", extras, getString(R.string.app_name));

                // Copy to clipboard or share
                if (copyMode)
                    copyToClipboard(message);
                else
                    shareText(message);
                // Tracking
                AppUtils.reportUsageShare(getActivity().getApplicationContext(), AppUtils.getChapterEnglishName(getContext(), settings.getChapter()) + ", Verse: " + settings.getVerse(), copyMode ? "copy" : "share");
            }
        }
    }

    // Cancel updating progress bar
    private void cancelProgressUpdates(boolean resetUi) {
        // cancel(false) lets a run already under way finish but stops later ones. getDelay then
        // gives the time left until the next scheduled run; if that is still ahead, the reset is
        // posted after that delay, otherwise done at once. Example: a 1000 ms period cancelled 300
        // ms after a run gives about 700 ms.
        if (progressTask != null) {
            progressTask.cancel(false);
            long delay = progressTask.getDelay(TimeUnit.MILLISECONDS);
            if (resetUi) {
                if (delay <= 0)
                    resetProgressView();
                else
                    handler.postDelayed(resetProgressTask, delay);
            }
        } else if (resetUi)
            resetProgressView();
    }

    /**
     * bindService with BIND_AUTO_CREATE creates the service if needed and later calls
     * onServiceConnected; startService also marks it started, so it keeps running after an unbind
     * until stopService is called.
     */
    private void bindPlayerService() {
        Intent serviceIntent = new Intent(getActivity().getApplicationContext(), PlayerService.class);
        getActivity().getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        getActivity().getApplicationContext().startService(serviceIntent);
    }

    /**
     * Scrolls immediately, then again after the list's next layout pass via post, for the case
     * where the adapter was just replaced and its rows are not laid out yet.
     */
    private void scrollToVerse(final int verseId) {
        versesList.scrollToPosition(verseId);
        versesList.post(new Runnable() {

            @Override
            public void run() {
                versesList.scrollToPosition(verseId);
            }
        });
    }

    /**
     * Hands the text to the system chooser as an ACTION_SEND intent of type text/plain.
     */
    private void shareText(String message) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share verse with"));
    }

    /**
     * Mirror of showPreviousVerse one step forward, again with no bound check; the next button
     * compares against the chapter's last verse before calling it.
     */
    private void showNextVerse() {
        ReaderSettings settings = new ReaderSettings(getContext());
        // Update list
        ((VerseAdapter) versesList.getAdapter()).setSelectedVerse(settings.getVerseIndex() + 1);
        versesList.getAdapter().notifyItemChanged(settings.getVerseIndex());
        settings.setVerse(settings.getVerse() + 1);
        versesList.getAdapter().notifyItemChanged(settings.getVerseIndex());
        updateBookmarkState();
        scrollToCurrentVerse();
    }

    /**
     * Puts the message on the clipboard labelled with the app name and confirms with a short
     * toast.
     */
    private void copyToClipboard(String message) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData copiedData = ClipData.newPlainText(getString(R.string.app_name), message);
        clipboardManager.setPrimaryClip(copiedData);
        Toast.makeText(getContext(), getString(R.string.copy_clipboard), Toast.LENGTH_SHORT).show();
    }

    // Start updating progress bar
    private void startProgressUpdates(boolean resumed) {
        // resumed is passed on as the reset flag of cancelProgressUpdates. The max is set only
        // while playing, so a start while paused keeps the previous max. The job first runs after
        // 100 ms and then every 1000 ms.
        try {
            // A reset still pending from the last track would disable the bar of this one.
            handler.removeCallbacks(resetProgressTask);
            // The older job is cancelled first so that two jobs never post updates at the same
            // time.
            cancelProgressUpdates(resumed);
            if (playerService.mediaPlayer.isPlaying()) {
                seekBar.setMax(playerService.mediaPlayer.getDuration());
            }
            // Scheduling on an executor already shut down by onDestroy would throw
            // RejectedExecutionException.
            if (!progressExecutor.isShutdown())
                progressTask = progressExecutor.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(updateProgressTask);
                    }
                }, 100, 1000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds views and listeners only; verses arrive from the LoadVersesTask started in onResume,
     * so the list starts with a VerseAdapter built from null data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_quran, container, false);
        handler = new Handler();
        // Initialize scale gesture detector
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getTimeDelta counts from the last event this listener accepted, since returning
                // false lets the detector keep accumulating; sizes therefore change at most about
                // every 200 ms and only for span changes beyond 1 pixel.
                if (detector.getTimeDelta() > 200) {
                    // A shrinking span gives a scale factor below 1 and a growing one above 1, so
                    // both branches pass the same factor, for example 0.9 to reduce or 1.1 to
                    // enlarge all four text sizes.
                    if (detector.getCurrentSpan() - detector.getPreviousSpan() < -1) {
                        // Scale out
                        if (versesList.getChildCount() > 0) {
                            ((VerseAdapter) versesList.getAdapter()).config.scaleBismillahSize(detector.getScaleFactor());
                            ((VerseAdapter) versesList.getAdapter()).config.scaleArabicSize(detector.getScaleFactor());
                            ((VerseAdapter) versesList.getAdapter()).config.scaleRootWordSize(detector.getScaleFactor());
                            ((VerseAdapter) versesList.getAdapter()).config.scaleTranslationSize(detector.getScaleFactor());
                            // Refresh all items
                            versesList.getAdapter().notifyItemRangeChanged(0, versesList.getAdapter().getItemCount());
                        }
                        // Returning true makes the detector take this event as the new baseline
                        // for span and time.
                        return true;
                    } else if (detector.getCurrentSpan() - detector.getPreviousSpan() > 1) {
                        // Scale in
                        if (versesList.getChildCount() > 0) {
                            ((VerseAdapter) versesList.getAdapter()).config.scaleBismillahSize(detector.getScaleFactor());
                            ((VerseAdapter) versesList.getAdapter()).config.scaleArabicSize(detector.getScaleFactor());
                            ((VerseAdapter) versesList.getAdapter()).config.scaleRootWordSize(detector.getScaleFactor());
                            ((VerseAdapter) versesList.getAdapter()).config.scaleTranslationSize(detector.getScaleFactor());
                            // Refresh all items
                            versesList.getAdapter().notifyItemRangeChanged(0, versesList.getAdapter().getItemCount());
                        }
                        return true;
                    }
                }
                // Small or too-early changes return false so their movement carries over into the
                // next check.
                return false;
            }
        });

        // Init verses list
        versesList = (RecyclerView) rootView.findViewById(R.id.rv_quran);
        // Placeholder adapter without data; showResult replaces it with one built from the loaded
        // verses.
        VerseAdapter versesAdapter = new VerseAdapter(null, this, null);
        versesList.setAdapter(versesAdapter);
        versesList.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_list));
        // Init listener
        versesList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // Let the list handle the event as well
                return false;
            }
        });

        // Progress bar
        elapsedTimeView = (TextView) rootView.findViewById(R.id.elapsedTime);
        totalTimeView = (TextView) rootView.findViewById(R.id.totalTime);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        // The bar stays disabled until updateProgress sees the player running, and
        // resetProgressView disables it again.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds: 83500 ms becomes 83 s and shows as 01:23. This also
                // fires for programmatic changes, so the label follows playback.
                elapsedTimeView.setText(DateUtils.formatElapsedTime(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels UI updates while the user is scrubbing
                cancelProgressUpdates(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While playing, the player jumps to the released position; otherwise the position
                // is stored in playerService.savedPosition.
                int position = seekBar.getProgress();
                if (playerService.mediaPlayer.isPlaying()) {
                    playerService.mediaPlayer.seekTo(position);
                } else
                    playerService.savedPosition = position;
                // Restarts the job cancelled in onStartTrackingTouch, without resetting the bar.
                startProgressUpdates(false);
            }
        });


        // Player controls
        playPauseButton = (ToggleButton) rootView.findViewById(R.id.btnPlayPause);
        // A ToggleButton flips its checked state before onClick runs, so isChecked() here is the
        // state the user asked for: checked means play, unchecked means pause.
        playPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Do nothing if no verse is selected
                        ReaderSettings settings = new ReaderSettings(getContext());
                        if (settings.getVerseIndex() < 0)
                            playPauseButton.setChecked(false);
                            // Play
                        else if (playPauseButton.isChecked() && serviceBound) {
                            // Passes the service's own paused flag to startPlayback.
                            playerService.startPlayback(playerService.paused);
                        }
                        // Pause
                        else if (serviceBound && !playPauseButton.isChecked()) {
                            playerService.pausePlayback();
                        }
                        // Reset play/pause button
                        else {
                            // Reached when the service is not bound yet, undoing the toggle so the
                            // button does not show playback that never started.
                            playPauseButton.setChecked(false);
                        }
                    }
                });
        nextButton = (ImageButton) rootView.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Get current verse
                        ReaderSettings settings = new ReaderSettings(getContext());
                        // Do nothing if no verse is selected
                        if (settings.getVerseIndex() >= 0) {
                            // The chapter's verses field, parsed as an int, is used as its last
                            // verse number; at that verse, for example verse 7 of a 7-verse
                            // chapter, the click does nothing.
                            int lastVerseInChapter = Integer.parseInt(AppUtils.getChapter(getContext(), settings.getChapter() - 1).verses);
                            if (lastVerseInChapter != settings.getVerse()) {
                                // Playback stops before the move so audio of the old verse does
                                // not go on under the new highlight.
                                stopPlayback();
                                // Get next verse
                                showNextVerse();
                            }
                        }
                    }
                });
        previousButton = (ImageButton) rootView.findViewById(R.id.btnPrevious);
        previousButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Get current verse
                        ReaderSettings settings = new ReaderSettings(getContext());
                        // Do nothing if no verse is selected
                        if (settings.getVerseIndex() >= 0) {
                            // Verse 1 has no predecessor in the chapter, so the click is ignored
                            // there.
                            if (settings.getVerse() != 1) {
                                stopPlayback();
                                // Get previous verse
                                showPreviousVerse();
                            }
                        }
                    }
                });

        // Bookmark
        bookmarkButton = (ImageButton) rootView.findViewById(R.id.btnBookmark);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get current verse
                ReaderSettings settings = new ReaderSettings(getContext());
                // Do nothing if no verse is selected
                if (settings.getVerseIndex() >= 0) {
                    // Looks up the stored bookmark under the same key the bookmarks JSON uses; a
                    // null result means none exists yet, and the dialog opens in create mode with
                    // empty fields.
                    Bookmark bookmark = AppUtils.getBookmark(getContext(), AppUtils.formatVerseRef(settings.getChapter(), settings.getVerse()));
                    String title = "";
                    String note = "";
                    Bundle args = new Bundle();
                    int dialogTitle = R.string.dialog_bookmark_title_create;
                    if (bookmark != null) {
                        title = bookmark.title;
                        note = bookmark.note;
                        dialogTitle = R.string.dialog_bookmark_title_update;
                    }
                    args.putInt("dialog_title", dialogTitle);
                    args.putString("title", title);
                    args.putString("note", note);
                    // Show bookmark dialog
                    BookmarkDialog dialog = new BookmarkDialog();
                    // The dialog reports back through onBookmarkSave, which reads "title" and
                    // "note" from its arguments.
                    dialog.setListener(QuranFragment.this);
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), "DialogBookmark");
                }
            }
        });

        // Goto verse
        gotoVerseButton = (ImageButton) rootView.findViewById(R.id.btnGotoVerse);
        gotoVerseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offered only once the list holds items, that is after a chapter has loaded.
                if (versesList.getAdapter().getItemCount() != 0) {
                    // Create alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getContext());
                    builder.setTitle(getString(R.string.accessibility_goto_verse));
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_goto_verse, null);

                    final EditText verseInput = (EditText) dialogView.findViewById(R.id.txtGotoVerse);
                    final ReaderSettings settings = new ReaderSettings(getContext());
                    // Last verse of the current chapter, the upper bound for the input and part of
                    // the hint, for example a range of 1 to 7.
                    final int lastVerse = Integer.parseInt(AppUtils.getChapter(getContext(), settings.getChapter() - 1).verses);
                    verseInput.setHint(getString(R.string.hint_text_goto_verse, 1, lastVerse));

                    builder.setView(dialogView);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Numbers outside that range and non-numeric input (by the
                                // catch) are silently ignored.
                                int verse = Integer.parseInt(verseInput.getText().toString());
                                if (verse < 1 || verse > lastVerse)
                                    return;
                                settings.setVerse(verse);
                                scrollToCurrentVerse();
                                // Tracking
                                AppUtils.reportUsage(getActivity().getApplicationContext(), new CustomEvent("Goto Verse")
                                        .putCustomAttribute("Chapter", AppUtils.getChapterEnglishName(getContext(), settings.getChapter()) + ", Verse: " + settings.getVerse()));
                            } catch (NumberFormatException nfe) {
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                }
            }
        });

        // Share
        // List of selected sharing items
        shareButton = (ImageButton) rootView.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get current verse
                ReaderSettings settings = new ReaderSettings(getContext());
                // Do nothing if no verse is selected
                if (settings.getVerseIndex() >= 0) {
                    // Collects the checked indices of R.array.share_options while the dialog is
                    // open; shareVerses maps them back to labels.
                    final ArrayList<Integer> selectedItems = new ArrayList();
                    new AlertDialog.Builder(getContext())
                            .setTitle("Share verse")
                            .setMultiChoiceItems(R.array.share_options, null, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // The cast in remove((Integer) which) makes it remove by
                                    // value; remove(int) would remove the element at that position
                                    // instead.
                                    if (isChecked)
                                        // If the user checked the item, add it to the selected items
                                        selectedItems.add(which);
                                        // Else, if the item is already in the array, remove it
                                    else if (selectedItems.contains(which))
                                        selectedItems.remove((Integer) which);

                                }
                            })
                            .setNeutralButton("Copy", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Copy and Share both call shareVerses with the settings read
                                    // when the share button was clicked, differing only in
                                    // copyMode.
                                    shareVerses(selectedItems, settings, true);
                                }
                            })
                            .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    shareVerses(selectedItems, settings, false);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        });

        return rootView;
    }

    /**
     * Called through the adapter's click interface; playback is stopped and the service restarted,
     * and the bookmark button is refreshed for the stored verse.
     */
    @Override
    public void onVerseSelected() {
        stopPlayback();
        updateBookmarkState();
    }

    /**
     * Bookmarks are kept as one JSON object string in app preferences under "bookmarks", keyed by
     * formatVerseRef, each value a Gson-encoded Bookmark string. Saving under a key already
     * present replaces it, which is how updates work.
     */
    @Override
    public void onBookmarkSave(DialogFragment dialog) {
        // Get bookmark details
        String title = dialog.getArguments().getString("title");
        String note = dialog.getArguments().getString("note");

        JSONObject bookmarks = new JSONObject();
        try {
            // An empty or missing preference starts from an empty object; unparsable JSON throws,
            // and the catch then skips the whole save.
            if (!AppUtils.getAppPreferences(getContext()).getString("bookmarks", "").isEmpty())
                bookmarks = new JSONObject(AppUtils.getAppPreferences(getContext()).getString("bookmarks", ""));

            Bookmark bookmark = new Bookmark();
            ReaderSettings settings = new ReaderSettings(getContext());
            bookmark.chapterId = settings.getChapter();
            bookmark.verseId = settings.getVerse();
            bookmark.title = title;
            bookmark.note = note;
            // Creation time in milliseconds since the epoch, which does not depend on the
            // calendar's time zone.
            bookmark.utcTime = Calendar.getInstance().getTimeInMillis();

            // Add a new bookmark
            boolean updateMode = bookmarks.has(AppUtils.formatVerseRef(settings.getChapter(), settings.getVerse()));
            // updateMode is read before put, because put overwrites the entry and has() would then
            // always be true.
            bookmarks.put(AppUtils.formatVerseRef(settings.getChapter(), settings.getVerse()), new Gson().toJson(bookmark));
            AppUtils.getAppPreferences(getContext()).edit().putString("bookmarks", bookmarks.toString()).apply();

            // Update UI
            dialog.dismiss();
            versesList.getAdapter().notifyItemChanged(settings.getVerseIndex());
            bookmarkButton.setSelected(true);
            Toast.makeText(getContext(), updateMode ? R.string.updated_bookmark : R.string.created_bookmark, Toast.LENGTH_SHORT).show();

            // Tracking
            AppUtils.reportUsage(getActivity().getApplicationContext(), new CustomEvent(updateMode ? "Update Bookmark" : "Create Bookmark").putCustomAttribute("Chapter", AppUtils.getChapterEnglishName(getContext(), settings.getChapter()) + ", Verse: " + settings.getVerse()));
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the bookmarked chapter and verse, then reloads the whole chapter with verse number 0;
     * the step showResult posts scrolls to that verse and refreshes the bookmark button.
     */
    @Override
    public void onBookmarkOpen(Bookmark bookmark) {
        stopPlayback();
        // Load selected verse
        ReaderSettings settings = new ReaderSettings(getActivity().getApplicationContext());
        settings.setChapter(bookmark.chapterId);
        settings.setVerse(bookmark.verseId);
        // Reset bookmark selection
        bookmarkButton.setSelected(false);
        new LoadVersesTask(this, 0, null, false).execute(settings);
        ((MainActivity) getActivity()).showChapter(settings.getChapter());
    }

    /**
     * Verse -1 leaves no verse selected, so play, next, previous, bookmark and share do nothing
     * until one is chosen.
     */
    @Override
    public void onChapterSelected(Chapter selectedChapter) {
        // Audio of the old chapter does not go on, as with a bookmark or a root-word verse.
        stopPlayback();
        // Load selected chapter
        ReaderSettings settings = new ReaderSettings(getActivity().getApplicationContext());
        settings.setChapter(Integer.parseInt(selectedChapter.id));
        settings.setVerse(-1);
        // Reset bookmark selection
        bookmarkButton.setSelected(false);
        new LoadVersesTask(this, 0, null, false).execute(settings);
    }

    /**
     * Expects "chapterId", "verseId" and "rootWord" keys; the root-word and word-by-word flags and
     * the query are stored before the reload so the new adapter is built with them.
     */
    @Override
    public void onVerseSelected(JSONObject selectedVerse) {
        stopPlayback();
        // Load selected verse
        ReaderSettings settings = new ReaderSettings(getActivity().getApplicationContext());
        // A missing key makes the catch skip the reload, yet showChapter below still runs with
        // whatever chapter is stored.
        try {
            settings.setChapter(selectedVerse.getInt("chapterId"));
            settings.setVerse(selectedVerse.getInt("verseId"));
            // Highlight selected root word
            settings.setShowRootWords(true);
            settings.setShowWordByWord(true);
            settings.setQuery(selectedVerse.getString("rootWord"));
            // Reset bookmark selection
            bookmarkButton.setSelected(false);
            new LoadVersesTask(this, 0, null, false).execute(settings);
        } catch (JSONException jsonEx) {
        }
        ((MainActivity) getActivity()).showChapter(settings.getChapter());
    }

    /**
     * May be called while the fragment is not attached, so the scroll is attempted only when an
     * activity is present.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() != null) {
                // Scroll to the current verse
                scrollToCurrentVerse();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding and receiver registration here are undone in onStop(). Player messages arrive
        // through a local broadcast with the action "player_msg_receiver".
        bindPlayerService();
        // Receiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playerReceiver, new IntentFilter("player_msg_receiver"));
    }

    /**
     * Undoes onStart and resets the bar; the service stays running after the unbind because
     * bindPlayerService also started it.
     */
    @Override
    public void onStop() {
        unbindPlayerService();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playerReceiver);
        cancelProgressUpdates(true);
        super.onStop();
    }

    /**
     * Reassigns the three static listener fields on every resume and reloads the chapter from
     * stored settings, so any setting stored while away takes effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.chapterListener = this;
        RootWordsFragment.listener = this;
        BookmarksFragment.selectionListener = this;
        callback = this;
        // Get the current settings
        ReaderSettings settings = new ReaderSettings(getActivity().getApplicationContext());
        new LoadVersesTask(this, 0, null, false).execute(settings);
    }

    /**
     * Stops the scheduler thread; a later startProgressUpdates skips scheduling through the
     * isShutdown check.
     */
    @Override
    public void onDestroy() {
        progressExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * verseNumber 0 loads the whole chapter for display; a positive value loads that single verse
     * and shares or copies it with note appended. Loading runs on a worker thread in
     * doInBackground, and showResult runs on the main thread.
     */
    private class LoadVersesTask extends AsyncTask<ReaderSettings, Void, JSONObject> {

        private int verseNumber;
        private String note;
        private boolean copyMode;
        /**
         * Held weakly; showResult does nothing once the fragment has been collected.
         */
        private final WeakReference<QuranFragment> fragmentRef;
        /**
         * The settings passed to execute, kept so showResult can use the same display flags and
         * chapter.
         */
        private ReaderSettings readingPosition;

        public LoadVersesTask(QuranFragment fragment, int verseNumber, String note, boolean copyMode) {
            this.verseNumber = verseNumber;
            this.note = note;
            this.copyMode = copyMode;
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Joins a verse's words and trailing verse number into one string. JSONArray.join quotes
         * string values, so ["a","b"] joined by a space gives "a" "b" with quotes, which are
         * stripped to a b. HighlightSpan covers the text from the verse number to the end, and
         * highlightAllahSpans adds further spans. Any failure logs and returns null.
         */
        private SpannableString joinVerseSpan(JSONArray wordsArray, int verseId) {
            try {
                String formattedText = wordsArray.join(" ").replace("\"", "").trim();
                SpannableString verseText = new SpannableString(formattedText);
                // A custom typeface span that will replace all fonts
                verseText.setSpan(new HighlightSpan(MainActivity.getTitleTypeface(getContext())), formattedText.indexOf(AppUtils.formatArabicVerseNumber(verseId)), formattedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return AppUtils.highlightAllahSpans(formattedText, verseText, new TypefaceSpan("sans-serif"));
            } catch (Exception e) {

                Log.i("joinverse", e.getMessage());
                return null;
            }
        }

        /**
         * Returns an object with "verses" always, "roots" only in word-by-word chapter mode and
         * "translations" when shown, or null on failure. Each database row is one word, so
         * consecutive rows with the same Ayah-No form one verse.
         */
        protected JSONObject loadVerses(ReaderSettings... params) {

            // Reading position
            readingPosition = params[0];
            JSONObject mergedData = null;

            try {
                // Find database name for this chapter
                Object juzInfo = JsonPath.read(AppUtils.readControlsData(getContext()), "$.Ajza.juz[*].chapter[?(@.id == " + readingPosition.getChapter() + ")]");
                JSONArray chapters = new JSONArray(juzInfo.toString());
                // Versified Merged version of chapter in JSON format
                JSONArray verses = new JSONArray();
                // Words always dependent on verses count
                JSONArray words = new JSONArray();
                JSONArray extWords = new JSONArray();

                String selectedTranslation = readingPosition.getTranslation().language;

                for (int chapterIndex = 0; chapterIndex < chapters.length(); chapterIndex++) {
                    // Each juz database is the file named "p" plus the juz value in the app's
                    // files directory, opened read-only.
                    SQLiteDatabase chapterDatabase = SQLiteDatabase.openDatabase(getContext().getFileStreamPath("p" + chapters.getJSONObject(chapterIndex).getString("juz")).getPath(), null, SQLiteDatabase.OPEN_READONLY);
                    // Columns are selected only for the parts being shown; the translation column
                    // is named by the selected translation's language.
                    String query = "SELECT uthmani, `Ayah-No`" + (readingPosition.shouldShowRootWords() ? ", root" : "") + (readingPosition.shouldShowTranslation() ? ", " + selectedTranslation : "") + " FROM Sheet1";
                    // Create query using selected available information
                    String where = " WHERE `Surah-No` = " + readingPosition.getChapter();

                    // Get single verse
                    if (verseNumber > 0)
                        where += " AND `Ayah-No` = " + verseNumber;

                    Cursor cursor = chapterDatabase.rawQuery(query + where, null);
                    try {
                        // For each row in the ouput
                        if (cursor.moveToFirst()) {
                            JSONArray currentVerse = new JSONArray();
                            JSONArray currentWords = new JSONArray();
                            JSONArray currentTranslations = new JSONArray();
                            // Grouping starts from the first row's verse; a verse is flushed when
                            // a row with a different Ayah-No appears, and the last one after the
                            // loop ends.
                            int currentVerseNo = cursor.getInt(cursor.getColumnIndex("Ayah-No"));
                            do {
                                // If we reached a new verse
                                if (cursor.getInt(cursor.getColumnIndex("Ayah-No")) != currentVerseNo) {
                                    // Append verse number
                                    currentVerse.put(AppUtils.formatArabicVerseNumber(currentVerseNo));
                                    // Basic reading mode: join the words into a single span
                                    if (!readingPosition.shouldShowWordByWord() && verseNumber == 0) {
                                        verses.put(joinVerseSpan(currentVerse, currentVerseNo));
                                    }
                                    // Word by Word reading mode or single verse mode
                                    else
                                        verses.put(currentVerse);
                                    // Roots and translations get a trailing empty string for the
                                    // verse-number slot, so a 3-word verse gives [w1, w2, w3,
                                    // number] and, with roots shown, [r1, r2, r3, ""], aligned by
                                    // position.
                                    currentWords.put("");
                                    words.put(currentWords);
                                    currentTranslations.put("");
                                    extWords.put(currentTranslations);
                                    // Reset to new verse
                                    currentVerseNo = cursor.getInt(cursor.getColumnIndex("Ayah-No"));
                                    currentVerse = new JSONArray();
                                    currentWords = new JSONArray();
                                    currentTranslations = new JSONArray();
                                }
                                // Add words and root words
                                currentVerse.put(AppUtils.toArabicDigits(cursor.getString(cursor.getColumnIndex("Uthmani")).trim()));
                                // Root words
                                if (readingPosition.shouldShowRootWords())
                                    currentWords.put(cursor.getString(cursor.getColumnIndex("Root")).trim());
                                // Translation
                                if (readingPosition.shouldShowTranslation())
                                    currentTranslations.put(cursor.getString(cursor.getColumnIndex(selectedTranslation)).trim());

                            } while (cursor.moveToNext());
                            // Append verse number to last verse
                            currentVerse.put(AppUtils.formatArabicVerseNumber(currentVerseNo));
                            // Basic reading mode: join the words into a single span
                            if (!readingPosition.shouldShowWordByWord() && verseNumber == 0)
                                verses.put(joinVerseSpan(currentVerse, currentVerseNo));
                            // Word by Word reading mode or single verse mode
                            else
                                verses.put(currentVerse);

                            // For the final verse, roots are appended only when shown and in
                            // chapter mode, and translations only when shown.
                            currentWords.put("");
                            // Add root words of the last verse
                            if (readingPosition.shouldShowRootWords() && verseNumber == 0)
                                words.put(currentWords);
                            if (readingPosition.shouldShowTranslation()) {
                                currentTranslations.put("");
                                extWords.put(currentTranslations);
                            }
                        }
                    } finally {
                        // Both are closed for each juz, before the next database opens, even when
                        // reading throws.
                        cursor.close();
                        chapterDatabase.close();
                    }
                }
                mergedData = new JSONObject();
                mergedData.put("verses", verses);
                // Roots are attached only in word-by-word chapter mode; single-verse loads are
                // used only for sharing.
                if (readingPosition.shouldShowWordByWord() && verseNumber == 0)
                    mergedData.put("roots", words);
                if (readingPosition.shouldShowTranslation())
                    mergedData.put("translations", extWords);
            } catch (Exception ex) {
                // Any failure, such as a missing file or column, yields null, and showResult then
                // does nothing.
                mergedData = null;
            }
            return mergedData;
        }

        /**
         * Does nothing for a null result or a collected fragment; single-verse mode builds and
         * sends a message, chapter mode replaces the adapter.
         */
        protected void showResult(JSONObject result) {
            if (result != null) {
                if (fragmentRef.get() != null) {
                    // Copy or share a single verse
                    if (verseNumber > 0) {
                        try {
                            // Single-verse loads always store the verse as a word array, never a
                            // joined span, so getJSONArray(0) holds the words followed by the
                            // number.
                            JSONArray verseParts = result.getJSONArray("verses").getJSONArray(0);
                            String allVerseParts = "";

                            // Words are joined with " | " when translations are shown and with a
                            // space otherwise; everything from the marker string returned by
                            // toSpanned onward is then dropped, and the final separator trimmed.
                            for (int partIndex = 0; partIndex < verseParts.length(); partIndex++) {
                                allVerseParts += verseParts.getString(partIndex) + (readingPosition.shouldShowTranslation() ? " | " : " ");
                            }
                            // Remove verse reference
                            allVerseParts = allVerseParts.substring(0, allVerseParts.indexOf(AppUtils.toSpanned("&#64831;").toString()));
                            String arabicText = allVerseParts.substring(0, allVerseParts.lastIndexOf(readingPosition.shouldShowTranslation() ? " | " : " "));
                            JSONArray translations = result.optJSONArray("translations");
                            String englishTranslation = "";
                            if (readingPosition.shouldShowTranslation() && translations != null) {
                                // The last translation entry is the empty verse-number pad, hence
                                // length - 1; for example ["In", "the name", ""] gives "In | the
                                // name | ", trimmed to "In | the name".
                                for (int wordIndex = 0; wordIndex < translations.getJSONArray(0).length() - 1; wordIndex++) {
                                    englishTranslation += translations.getJSONArray(0).getString(wordIndex) + " | ";
                                }
                                englishTranslation = englishTranslation.substring(0, englishTranslation.lastIndexOf(" | "));
                            }

                            // Add audio names
                            String verseRef = "[" + AppUtils.getChapterEnglishName(fragmentRef.get().getContext(), new ReaderSettings(fragmentRef.get().getContext()).getChapter()) + ": " + verseNumber + "]";
                            // The five format arguments are the Arabic text, the translation, the
                            // reference, the note holding the audio names from shareVerses, and
                            // the app name.
                            String message = getString(R.string.share_message, arabicText, englishTranslation, verseRef, note, getString(R.string.app_name));

                            // Copy to clipboard or share
                            if (copyMode)
                                copyToClipboard(message);
                            else
                                shareText(message);
                        } catch (JSONException jsonEx) {
                        }
                    } else {
                        // Load chapter title
                        if (isAdded())
                            getActivity().setTitle(AppUtils.getChapterEnglishName(fragmentRef.get().getContext(), readingPosition.getChapter()));

                        // A fresh adapter is built for each load with the settings that shaped the
                        // data; scrolling and the bookmark refresh are posted so they run after
                        // the new adapter lays out.
                        versesList.setAdapter(new VerseAdapter(result, callback, readingPosition));
                        versesList.post(new Runnable() {

                            @Override
                            public void run() {
                                // Scroll to the current verse
                                scrollToCurrentVerse();
                                updateBookmarkState();
                            }
                        });
                    }
                }
            }
        }

        /**
         * Runs on a worker thread and reaches getContext() through the enclosing fragment.
         */
        @Override
        protected JSONObject doInBackground(ReaderSettings... params) {
            return loadVerses(params);
        }

        /**
         * Runs on the main thread, where the views may be changed.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            showResult(result);
        }
    }
}
