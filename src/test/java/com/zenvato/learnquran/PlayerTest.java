/*
 * Tests audio playback across MainActivity and PlayerService under Robolectric. The start helper
 * registers fake media for chapter 1's seven recitation files with ShadowMediaPlayer and installs
 * a replacement media session service. It then opens the main screen and takes the service from
 * Screens.player. Tests press the play button or send service actions, move the main looper's
 * clock with idle, and check the shadow player's state, the button, the progress views and the
 * stored verse.
 */
package com.zenvato.learnquran;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvato.learnquran.model.ReaderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * These fields are set by start, which every test calls before using them.
     */
    private MainActivity main;
    private PlayerService player;
    private ToggleButton button;

    /** The main screen on chapter 1 (7 verses), its recitation files known to the media player. */
    private void start(ShadowMediaPlayer.MediaInfo info) throws Exception {
        for (int verse = 1; verse <= 7; verse++) {
            // MediaInfo gives each file its duration and preparation delay, e.g. 65000 ms long and
            // 100 ms to prepare.
            ShadowMediaPlayer.addMediaInfo(source(verse), info);
        }
        // Installed before the activity exists, so any session created during startup already uses
        // it.
        sessionService();
        main = Screens.main();
        player = Screens.player;
        button = main.findViewById(R.id.btnPlayPause);
    }

    /**
     * Robolectric's host has no media session service. This one does what the system's does for
     * the transport controls: a controller's play, pause, next, previous or stop reaches the
     * session's callback.
     */
    private static void sessionService() {
        // Replaces the manager's mService field. createSession answers with a session whose
        // getController gives a controller, and every other call at each level answers null or its
        // type's default.
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager.class), "mService",
                stub(ISessionManager.class, (method, args) -> !method.getName().equals("createSession") ? null
                        : stub(ISession.class, (call, none) -> !call.getName().equals("getController") ? null
                                : stub(ISessionController.class, (control, from) -> {
                                    // Maps a controller call to its callback by name, e.g. pause
                                    // becomes onPause and next becomes onNext.
                                    String name = "on" + Character.toUpperCase(control.getName().charAt(0)) + control.getName().substring(1);
                                    for (Method callback : ISessionCallback.class.getMethods()) {
                                        // Only the three-parameter overload is used; it receives
                                        // the controller call's first argument and two zeros.
                                        if (callback.getName().equals(name) && callback.getParameterCount() == 3) {
                                            // args[1] is the second argument given to
                                            // createSession; the callback method is invoked on it.
                                            return callback.invoke(args[1], from[0], 0, 0);
                                        }
                                    }
                                    return null;
                                }))));
    }

    private interface Calls {
        /**
         * Returning null means the member answers its return type's default.
         */
        Object answer(Method method, Object[] args) throws Exception;
    }

    /** A binder interface answered by calls; unanswered members give their type's default. */
    private static <T> T stub(Class<T> type, Calls calls) {
        // One Binder per proxy backs asBinder and the Object methods.
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("asBinder")) {
                return binder;
            } else if (method.getDeclaringClass() == Object.class) {
                // equals compares proxies by identity; hashCode, toString and the other Object
                // methods go to the backing Binder.
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(binder, args);
            }
            Object result = calls.answer(method, args);
            Class<?> returns = method.getReturnType();
            // A primitive return cannot be null, so a one-element array of that type supplies the
            // default, e.g. 0 for int and false for boolean. Void and reference types pass the
            // answer through unchanged.
            return result != null || !returns.isPrimitive() || returns == void.class ? result : Array.get(Array.newInstance(returns, 1), 0);
        }));
    }

    private static DataSource source(int verse) {
        // Appends the verse digit to the chapter prefix, so verse 3 ends in 001003.mp3. Only
        // single-digit verses fit this pattern.
        return DataSource.toDataSource("http://localhost:8765/audio/alafasy/00100" + verse + ".mp3");
    }

    /** The verse's row (chapter 1 has no bismillah row). */
    private View row(int verse) {
        android.support.v7.widget.RecyclerView verses = Screens.verses(main);
        // Builds a fresh row for the position rather than reading a child that is already laid
        // out.
        return verses.getAdapter().getView(verse - 1, null, verses);
    }

    private void select(int verse) {
        row(verse).performClick();
        // idle(0) runs what the click posted without moving the clock forward.
        idle(0);
    }

    private static void idle(int millis) {
        // Moves the looper's clock forward by millis and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Then runs anything still queued at the new time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean playing() {
        return player.mediaPlayer.isPlaying();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void playPlaysTheSelectedVerseAndShowsItsProgress() throws Exception {
        start(new ShadowMediaPlayer.MediaInfo(65000, 100));

        // No verse is selected yet, so play does nothing: after a second the button is unchecked
        // and nothing is playing.
        button.performClick();
        idle(1000);
        assertFalse(button.isChecked());
        assertFalse(playing());

        select(2);
        button.performClick();
        // 200 ms covers the 100 ms preparation delay.
        idle(200);
        assertEquals(source(2), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(playing());
        assertTrue(button.isChecked());
        // The 65000 ms duration shows as minutes and seconds: 01:05.
        assertEquals("01:05", text(R.id.totalTime));

        idle(3000);
        SeekBar bar = main.findViewById(R.id.seekbar);
        // The bar is updated on its own schedule, so the wait polls until it reaches 3000 ms.
        Screens.settle(() -> bar.getProgress() >= 3000);
        assertTrue(bar.isEnabled());
        // 3000 ms elapsed shows as 00:03.
        assertEquals("00:03", text(R.id.elapsedTime));
    }

    @Test
    public void pauseAndResumeFromTheButtonAndTheNotification() throws Exception {
        start(new ShadowMediaPlayer.MediaInfo(60000, 0));
        select(1);
        button.performClick();
        // Two seconds in, so the pause has a position to keep.
        idle(2000);

        button.performClick();
        idle(0);
        assertFalse(playing());
        assertFalse(button.isChecked());
        // While playback is paused, the foreground notification's first action offers Play.
        assertEquals("Play", shadowOf(player).getLastForegroundNotification().actions[0].title);
        int pausedAt = player.mediaPlayer.getCurrentPosition();
        // Five paused seconds must not move the position: after resuming it is within a second of
        // where it stopped.
        idle(5000);
        button.performClick();
        idle(0);
        assertTrue(playing());
        assertTrue(button.isChecked());
        assertTrue(player.mediaPlayer.getCurrentPosition() < pausedAt + 1000);

        // Pause and play also reach the service as intent actions; the last two arguments are the
        // flags and a start id.
        player.onStartCommand(new Intent(main, PlayerService.class).setAction("action_pause"), 0, 2);
        idle(0);
        assertFalse(playing());
        assertFalse(button.isChecked());
        player.onStartCommand(new Intent(main, PlayerService.class).setAction("action_play"), 0, 3);
        idle(0);
        assertTrue(playing());
        assertTrue(button.isChecked());
    }

    @Test
    public void theEndOfAVerseMovesOnUntilTheChapterEnds() throws Exception {
        start(new ShadowMediaPlayer.MediaInfo(4000, 0));
        select(6);
        button.performClick();
        // With 4000 ms files, 4500 ms passes the end of verse 6, and playback moves on to verse 7.
        idle(4500);
        // ReaderSettings reads the stored verse, which shows that the move was saved.
        assertEquals(7, new ReaderSettings(main).getVerse());
        assertTrue(row(7).isSelected());
        assertEquals(source(7), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(playing());
        assertTrue(button.isChecked());

        // Verse 7 is the chapter's last, so its end stops playback and verse 7 stays selected.
        idle(4500);
        assertEquals(7, new ReaderSettings(main).getVerse());
        assertFalse(playing());
        assertFalse(button.isChecked());
    }

    @Test
    public void anotherChapterStopsThePlayback() throws Exception {
        start(new ShadowMediaPlayer.MediaInfo(60000, 0));
        select(1);
        button.performClick();
        idle(200);
        // Drops the stops already asked for, when the verse was selected.
        while (shadowOf(main.getApplication()).getNextStoppedService() != null) {
        }
        // Opening chapter 114 must uncheck the button and also stop the service. Because the queue
        // was drained, the next stopped service is the one this step caused.
        QuranFragmentTest.openChapter(main, 114);
        assertFalse(button.isChecked());
        assertEquals(PlayerService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aCallThatReachesTheServiceAfterItsDestructionStopsQuietly() {
        // create followed by destroy gives a service that has released its resources before any
        // call reaches it.
        PlayerService destroyed = Robolectric.buildService(PlayerService.class).create().destroy().get();
        // A late reload must end with the service stopping itself rather than failing.
        destroyed.reloadPlaylist(true);
        assertTrue(shadowOf(destroyed).isStoppedBySelf());
    }

    @Test
    public void aFileThatFailsReportsTheErrorAndResetsThePlayer() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4000, 0);
        // The file raises MEDIA_ERROR_UNKNOWN one second into playback, inside the two seconds
        // idled below.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        start(info);
        select(1);
        button.performClick();
        idle(2000);
        assertEquals(main.getString(R.string.error_playing), ShadowToast.getTextOfLatestToast());
        // The reset returns the shadow player to IDLE, and the button is unchecked.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player.mediaPlayer).getState());
        assertFalse(button.isChecked());
    }
}
