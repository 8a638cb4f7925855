/*
 * Checks CallActivity's player screen, with Robolectric's ShadowMediaPlayer in place of the
 * phone's player. Each test registers a 30 s recording for the call's url, opens the screen with
 * the extras a list tap sends, and moves time on by idling the main looper. The screen's fields
 * are read directly, and the play button's state is told from its background drawable.
 */
package com.pelmeto.tevfd;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Playback, seeking, errors, leave and return, and Up, with Robolectric's media player. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    private static final String URL = "https://dispatch.example/recordings/Station 1/a.mp3";
    private ActivityController<CallActivity> controller;
    private CallActivity activity;

    @Before
    public void open() {
        // The phone would find a 30 second recording at the url, prepared after 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(30000, 100));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
                .putExtra("stationName", "Station 1").putExtra("time", "2026-12-01 08:15:00").putExtra("url", URL);
        // setup runs create, start and resume, so the player is already preparing when each test
        // begins.
        controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
        activity = controller.get();
    }

    private void idle(int millis) {
        // Advances the paused main looper's clock, so the 100 ms prepare delay and any delayed
        // updates come due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int progressBar() {
        return activity.findViewById(R.id.toolbar_progress_bar).getVisibility();
    }

    private int button() {
        // Identifies the button's state by the drawable resource its background came from:
        // pause_button while playing, play_button while paused.
        return shadowOf(activity.mPlayButton.getBackground()).getCreatedFromResId();
    }

    @Test
    public void playsAndPausesTheRecording() {
        assertEquals("Station 1", activity.mStationName.getText().toString());
        assertEquals("2026-12-01 08:15:00", activity.mTime.getText().toString());
        assertEquals(View.VISIBLE, progressBar());
        // The registered 100 ms preparation ends here, and playback then starts without a tap.
        idle(100);
        assertEquals(View.GONE, progressBar());
        assertTrue(activity.mMediaPlayer.isPlaying());
        // The seek bar's range is the 30000 ms duration, so its progress is counted in
        // milliseconds.
        assertEquals(30000, activity.seekBar.getMax());
        assertEquals(R.drawable.pause_button, button());
        idle(2000);
        // After 2 s of play the bar shows 2000, so the bar is kept in step with the player's
        // position.
        assertEquals(2000, activity.seekBar.getProgress());

        activity.mPlayButton.performClick();
        assertFalse(activity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button, button());
        activity.mPlayButton.performClick();
        assertTrue(activity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.pause_button, button());
    }

    @Test
    public void dragSeeksAndResumes() {
        idle(100);
        activity.mPlayButton.performClick();
        // Reported as the user's own change (fromUser true) to 12000 while paused. idle(0) runs
        // what the seek posted, after which playback has resumed at that position.
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 12000, true);
        idle(0);
        assertTrue(activity.mMediaPlayer.isPlaying());
        assertEquals(12000, activity.mMediaPlayer.getCurrentPosition());
        assertEquals(12000, activity.seekBar.getProgress());
    }

    @Test
    public void errorReleasesPlayerAndTapPreparesNewOne() {
        idle(100);
        MediaPlayer failed = activity.mMediaPlayer;
        shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("Playback error, check your network connection", ShadowToast.getTextOfLatestToast());
        // The failed player is dropped, so the next tap has to build a new one.
        assertNull(activity.mMediaPlayer);
        // A user's drag of one step, through the seek bar's own key handling, finds no player.
        activity.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        // The tap finds no player and prepares a new one, showing the progress bar again until it
        // is ready.
        activity.mPlayButton.performClick();
        assertEquals(View.VISIBLE, progressBar());
        idle(100);
        assertTrue(activity.mMediaPlayer.isPlaying());
    }

    @Test
    public void leaveReleasesAndReturnPlaysAgain() {
        idle(100);
        MediaPlayer left = activity.mMediaPlayer;
        controller.pause();
        // Leaving releases the player, which ShadowMediaPlayer reports as END, and clears the
        // field.
        assertNull(activity.mMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
        controller.resume();
        idle(100);
        // Returning builds a fresh player and starts it once it is prepared.
        assertNotSame(left, activity.mMediaPlayer);
        assertTrue(activity.mMediaPlayer.isPlaying());
    }

    @Test
    public void upGoesBackToTheList() {
        // Robolectric leaves the system's part of navigateUpTo undone, so this checks the app's.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
