/*
 * Plays one recorded call streamed from the url in the launching intent, with a play/pause button
 * and a seek bar. onResume builds a MediaPlayer through getInit and prepares it asynchronously.
 * onPrepared then sizes the seek bar to the duration, starts playback and starts a once-per-second
 * loop that copies the player position into the bar. onPause and onError release the player and
 * set mMediaPlayer to null, and the play button treats null as a cue to run getInit again. The
 * toolbar progress bar shows while preparing and hides once prepared or on failure.
 */
package com.pelmeto.tevfd;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class CallActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Null whenever no player exists: before the first onResume, and after onPause, onError or a
     * failed setDataSource.
     */
    protected MediaPlayer mMediaPlayer;
    protected Button mPlayButton;
    protected SeekBar seekBar;
    protected TextView mStationName;
    protected TextView mTime;
    protected String mUrl;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;

    /**
     * Created along with the activity on the main thread, so its posts run there; posts of run
     * drive the seek bar loop.
     */
    Handler seekHandler = new Handler();
    /**
     * Each run calls seekUpdation, which posts this same Runnable again. One post therefore starts
     * a loop that lasts until removeCallbacksAndMessages clears it.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            seekUpdation();
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags move the player, and only while there is one. The once-per-second
            // setProgress calls also land here and must not trigger a seek.
            if (fromUser && mMediaPlayer != null) {
                // Progress is in milliseconds because setMax received the duration, so the bar
                // value maps straight to a player position. A drag on a paused player also resumes
                // it.
                mMediaPlayer.seekTo(progress);
                seekBar.setProgress(progress);
                if (!mMediaPlayer.isPlaying()){
                    mMediaPlayer.start();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mProgressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);

        mStationName = (TextView) findViewById(R.id.stationName);
        mTime = (TextView) findViewById(R.id.callTime);

        Bundle data = getIntent().getExtras();
        // The extras are cast to String unchecked. Both launchers, RecordingsFragment and the
        // notification handler, put stationName, time and url as strings.
        String stationName = (String) data.get("stationName");
        String time = (String) data.get("time");
        mUrl = (String) data.get("url");

        mStationName.setText(stationName);
        mTime.setText(time);

        mPlayButton = (Button) findViewById(R.id.playButton);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player means onPause, onError or a failed setDataSource released it, so a
                // tap builds and prepares a fresh one.
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mPlayButton.setBackgroundResource(R.drawable.play_button);
                    }
                    else {
                        mMediaPlayer.start();
                        mPlayButton.setBackgroundResource(R.drawable.pause_button);
                    }
                }
                else {
                    getInit();
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new player is built on every resume, since onPause leaves mMediaPlayer null.
        getInit();
    }

    public void getInit(){
        mProgressBar.setVisibility(View.VISIBLE);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(mUrl);
        }
        catch (IOException e) {
            mPlayButton.setBackgroundResource(R.drawable.play_button);
            Toast.makeText(this, "Problem loading this recording. Check your network connection.",
                    Toast.LENGTH_LONG).show();
            mProgressBar.setVisibility(View.GONE);
            // The player has no source to prepare, so a tap builds a new one.
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }
        try {
            // prepareAsync returns at once, and onPrepared or onError reports the outcome later.
            // The progress bar stays visible until then.
            mMediaPlayer.prepareAsync();
        }
        catch(IllegalStateException ex) {
            Toast.makeText(this, "Problem playing this recording",
                    Toast.LENGTH_LONG).show();
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Copies the current position into the bar and schedules itself one second later. For example,
     * 65000 ms into a 120000 ms call puts the bar just past half. It reads mMediaPlayer, so the
     * loop must be cleared whenever the player is set to null.
     */
    public void seekUpdation() {
        seekBar.setProgress(mMediaPlayer.getCurrentPosition());
        seekHandler.postDelayed(run, 1000);
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mMediaPlayer != null) {
            // Stops playback if it is running, then resets and releases the player so the next
            // onResume starts from a fresh one.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Clearing every pending post ends the seekUpdation loop, which would otherwise read the
        // now-null player.
        if (seekHandler != null){
            seekHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player is released below, so the pending seek bar updates must stop too
        seekHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
        mMediaPlayer = null;

        Toast.makeText(getApplicationContext(), "Playback error, check your network connection",
                Toast.LENGTH_LONG).show();

        // what gives the broad error category and extra gives the specific cause. Both are only
        // logged, under the tag Pager.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e("Pager", "unknown media playback error");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.e("Pager", "server connection died");
                break;
            default:
                Log.e("Pager", "generic audio playback error");
                break;
        }

        switch(extra){
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.e("Pager", "media timeout error");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Log.e("Pager", "media error, malformed");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.e("Pager", "IO media error");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.e("Pager", "unsupported media content");
                break;
            default:
                Log.e("Pager", "unknown playback error");
                break;
        }
        // Returning false tells MediaPlayer the error was not handled, which would also call an
        // OnCompletionListener; none is registered here.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mProgressBar.setVisibility(View.GONE);
        // The duration in milliseconds becomes the bar maximum, so a 90000 ms call gives positions
        // 0 to 90000.
        seekBar.setMax(mMediaPlayer.getDuration());
        // The listener is attached only once the player is prepared and the max is set, so earlier
        // drags cannot seek.
        seekBar.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);
        // Starts the position loop; the first update happens immediately.
        seekUpdation();
        mMediaPlayer.start();
        mPlayButton.setBackgroundResource(R.drawable.pause_button);
    }
}
