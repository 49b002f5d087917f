/*
 * Plays the audio for the current chapter and verse as a queue of files, one per enabled audio
 * preference, in a foreground service with a media-style notification. Notification buttons send
 * PendingIntents back here; onStartCommand maps their actions onto a MediaController on the
 * service's own MediaSession, whose callback pauses, resumes, skips or stops. onPrepared starts
 * each file and onCompletion drops it and moves on, advancing a verse once the queue empties.
 * Clients hear of state changes through integer codes broadcast locally as "player_msg_receiver";
 * while one is bound, verse skips are sent to it as codes instead of done here.
 */
package com.zenvato.learnquran;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvato.learnquran.model.Chapter;
import com.zenvato.learnquran.model.ReaderSettings;
import com.zenvato.learnquran.util.AppUtils;

import java.util.ArrayList;

public class PlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Released and set to null in onDestroy.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Offset in milliseconds to resume from; set on pause and reset to 0 when a file completes, so
     * onPrepared seeks each new file to its start.
     */
    public int savedPosition;
    private final IBinder binder = new LocalBinder();
    /**
     * Pending file paths for the current verse; the head is the file being played and is removed
     * when it completes.
     */
    private ArrayList<String> playlist = new ArrayList<>();
    private WifiManager.WifiLock wifiLock;
    private MediaSession mediaSession;
    private MediaController mediaController;

    /**
     * paused stops onPrepared from starting a file and onCompletion from advancing; bound decides
     * whether verse skips happen here or are sent to the client.
     */
    public boolean paused = false;
    public boolean bound = false;

    /**
     * Set in onCreate; sendPlayerMessage depends on it.
     */
    private LocalBroadcastManager broadcastManager = null;

    /**
     * All actions use request code 1, yet their PendingIntents stay distinct because the intents
     * differ in action, which Intent comparison includes. Below API 23 the int-icon builder is
     * used; from 23 on the icon is wrapped in an Icon.
     */
    private Notification.Action createAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(intentAction);

        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        Notification.Action action = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            action = new Notification.Action.Builder(icon, title, pendingIntent).build();
        } else {
            Icon ico = Icon.createWithResource(getApplicationContext(), icon);
            action = new Notification.Action.Builder(ico, title, pendingIntent).build();
        }

        return action;
    }

    /**
     * The code travels as the int extra "player_message"; the same code is sent from several
     * places (7 after each start or resume, 1 when playback ends or a client attaches while idle),
     * so they must stay consistent.
     */
    private void sendPlayerMessage(int message) {
        Intent intent = new Intent("player_msg_receiver");
        intent.putExtra("player_message", message);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Actions match case-insensitively and unknown ones are ignored; going through the controller
     * sends every button through the same session callback.
     */
    private void handleAction(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("action_play")) {
                mediaController.getTransportControls().play();
            } else if (action.equalsIgnoreCase("action_pause")) {
                mediaController.getTransportControls().pause();
            } else if (action.equalsIgnoreCase("action_previous")) {
                mediaController.getTransportControls().skipToPrevious();
            } else if (action.equalsIgnoreCase("action_next")) {
                mediaController.getTransportControls().skipToNext();
            } else if (action.equalsIgnoreCase("action_stop")) {
                mediaController.getTransportControls().stop();
            }
        }
    }

    /**
     * playing picks the layout: true shows the given button plus Stop, both in compact view; false
     * shows Previous, the button and Next, with only the middle one in compact view.
     */
    private void showNotification(String title, String subtitle, Notification.Action button, boolean playing) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, and FLAG_ACTIVITY_SINGLE_TOP
        // reuses MainActivity if it is already on top instead of stacking a copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder n_builder = new Notification.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(subtitle)
                .setSmallIcon(R.mipmap.quran_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.splash))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        if (playing) {
            n_builder
                    .addAction(button)
                    .addAction(createAction(R.mipmap.ic_stop_white_36dp, "Stop", "action_stop"))
                    .setStyle(new Notification.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(0, 1));
        } else {
            n_builder
                    .addAction(createAction(R.mipmap.ic_skip_previous_black_36dp, "Previous", "action_previous"))
                    .addAction(button)
                    .addAction(createAction(R.mipmap.ic_skip_next_black_36dp, "Next", "action_next"))
                    .setStyle(new Notification.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(1));
        }

        Notification notification = n_builder.build();
        // The fixed id makes each call replace the same foreground notification rather than add
        // another.
        startForeground(1085, notification);
    }

    /**
     * Always shows the three-button layout with Pause in the middle.
     */
    private void showPauseNotification(String title, String subtitle, boolean playing) {
        showNotification(title, subtitle, createAction(R.mipmap.ic_pause_white_36dp, "Pause", "action_pause"), false);
    }

    /**
     * stopSelf does not destroy the service while a client is still bound; it ends once all
     * clients unbind.
     */
    private void shutdown() {
        stopSelf();
    }

    /**
     * The notification switches to Play plus Stop before the player is touched. paused is set even
     * when nothing is playing, e.g. during preparation, so onPrepared will not start that file.
     */
    public void pausePlayback() {
        showNotification(getString(R.string.app_name),
                getNotificationText(),
                createAction(R.mipmap.ic_play_arrow_white_36dp, "Play", "action_play"), true);

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            savedPosition = mediaPlayer.getCurrentPosition();
        }

        paused = true;
        sendPlayerMessage(6);
    }

    /**
     * Returns true when the chapter has a verse after the current one: for a 7-verse chapter,
     * verse 6 gives 7 and true, verse 7 gives false. Unbound, the new verse is saved and its
     * playlist starts at once; bound, only code 3 is sent and the saved verse is left unchanged.
     */
    private boolean playNext() {
        ReaderSettings settings = new ReaderSettings(getApplicationContext());
        boolean res = false;
        int nextVerseNo = settings.getVerse();
        nextVerseNo++;

        // getChapter takes a 0-based index, hence the minus one on the stored 1-based chapter
        // number.
        Chapter chapter = AppUtils.getChapter(getApplicationContext(), settings.getChapter() - 1);

        if (Integer.parseInt(chapter.verses) > settings.getVerse()) {
            res = true;

            if (!bound) {
                settings.setVerse(nextVerseNo);
                reloadPlaylist(true);
            } else {
                sendPlayerMessage(3);
            }
        }

        return res;
    }

    /**
     * Returns false at verse 1 without doing anything; otherwise mirrors playNext, sending code 4
     * when bound.
     */
    private boolean playPrevious() {
        ReaderSettings settings = new ReaderSettings(getApplicationContext());
        boolean res = true;
        int previousVerseNo = settings.getVerse();

        if (previousVerseNo == 1) {
            res = false;
        } else {
            previousVerseNo--;

            if (!bound) {
                settings.setVerse(previousVerseNo);
                reloadPlaylist(true);
            } else {
                sendPlayerMessage(4);
            }
        }

        return res;
    }

    /**
     * mediaSession is null only after onDestroy, so late calls just stop; the player is already
     * released and null then. fromSelfStop resumes a pause in place without preparing again. A
     * pause with fromSelfStop false only refreshes the notification.
     */
    public void startPlayback(boolean fromSelfStop) {
        if (mediaSession == null) {
            if (mediaPlayer != null) mediaPlayer.reset();
            shutdown();
            return;
        }

        showNotification(getString(R.string.app_name),
                getNotificationText(),
                createAction(R.mipmap.ic_pause_white_36dp, "Pause", "action_pause"), false);

        // Resume: only a paused player with fromSelfStop true seeks back to savedPosition and
        // starts without preparing again.
        if (paused && fromSelfStop) {
            paused = false;
            mediaPlayer.seekTo(savedPosition);
            sendPlayerMessage(7);
            mediaPlayer.start();
        } else if (!paused) {
            if (playlist.size() == 0) {
                playlist = buildPlaylist();
            }

            mediaPlayer.reset();

            // With no audio preference enabled the playlist is empty and get(0) throws, landing in
            // the catch: code 2 is sent and the service stops itself. prepareAsync returns at once
            // and playback begins in onPrepared.
            try {
                mediaPlayer.setDataSource(playlist.get(0));
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                sendPlayerMessage(2);
                mediaPlayer.reset();
                shutdown();
            }
        }
    }

    /**
     * Adds one path per enabled preference in a fixed order, tajweed, recitation, translation,
     * tafsir, all for the verse now stored in ReaderSettings; with none enabled the list is empty.
     */
    private ArrayList<String> buildPlaylist() {
        ReaderSettings readerSettings = new ReaderSettings(getApplicationContext());
        ArrayList<String> pl = new ArrayList<>();
        SharedPreferences prefs = AppUtils.getDefaultPreferences(getApplicationContext());

        if (prefs.getBoolean("pref_audio_tajweed", false)) {
            pl.add(AppUtils.getAudioFileName("pref_audio_tajweed", readerSettings));
        }

        if (prefs.getBoolean("pref_audio_recitation", false)) {
            pl.add(AppUtils.getAudioFileName("pref_audio_recitation", readerSettings));
        }

        if (prefs.getBoolean("pref_audio_translation", false)) {
            pl.add(AppUtils.getAudioFileName("pref_audio_translation", readerSettings));
        }

        if (prefs.getBoolean("pref_audio_tafsir", false)) {
            pl.add(AppUtils.getAudioFileName("pref_audio_tafsir", readerSettings));
        }

        return pl;
    }

    /**
     * Gives text such as "<chapter name>, Verse: 5"; getChapterEnglishName takes the 1-based
     * chapter number as stored.
     */
    private String getNotificationText() {

        ReaderSettings settings = new ReaderSettings(getApplicationContext());
        String chapter = AppUtils.getChapterEnglishName(getApplicationContext(), settings.getChapter());
        return chapter + ", Verse: " + settings.getVerse();
    }

    /**
     * Replaces any remaining queue, dropping files left from the previous verse; with autostart
     * false the new list waits for the next startPlayback.
     */
    public void reloadPlaylist(boolean autostart) {
        playlist = buildPlaylist();

        if (autostart) {
            startPlayback(false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            sendPlayerMessage(7);
        } else {
            sendPlayerMessage(1);
        }

        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        savedPosition = 0;

        if (playlist.size() > 0) {
            playlist.remove(0);
        }

        if (playlist.size() > 0) {
            startPlayback(false);
        } else {
            if (!paused) {
                if (!playNext()) {
                    sendPlayerMessage(1);
                    shutdown();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        wifiLock.acquire();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);

        mediaSession = new MediaSession(getApplicationContext(), "UQ Player");
        // The controller is tied to this service's own session, so transport calls from
        // handleAction reach the callback below.
        mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());

        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPause() {
                super.onPause();
                pausePlayback();
            }

            // Resumes a paused file in place, or prepares the queue when not paused, then sends
            // code 5.
            @Override
            public void onPlay() {
                super.onPlay();
                startPlayback(true);
                sendPlayerMessage(5);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                playNext();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                playPrevious();
            }

            // Bound: only code 1 is sent and the service keeps running; unbound: the service stops
            // itself.
            @Override
            public void onStop() {
                super.onStop();

                if (bound) {
                    sendPlayerMessage(1);
                } else {
                    shutdown();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        if (wifiLock != null) {
            wifiLock.release();
        }

        if (mediaSession != null) {
            mediaSession.release();
        }

        // Nulling mediaSession is what makes later startPlayback calls stop instead of using
        // released objects.
        mediaPlayer = null;
        wifiLock = null;
        mediaSession = null;

        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        sendPlayerMessage(2);
        mediaPlayer.reset();
        shutdown();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        showPauseNotification(getString(R.string.app_name),
                getNotificationText(), false);

        if (!paused) {
            mediaPlayer.seekTo(savedPosition);
            mediaPlayer.start();
            sendPlayerMessage(7);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            sendPlayerMessage(7);
        } else {
            sendPlayerMessage(1);
        }

        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            handleAction(intent);
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return true;
    }

    /**
     * Lets clients in the same process reach this instance directly; getService is
     * package-private.
     */
    public class LocalBinder extends Binder {
        PlayerService getService() {
            return PlayerService.this;
        }
    }
}
