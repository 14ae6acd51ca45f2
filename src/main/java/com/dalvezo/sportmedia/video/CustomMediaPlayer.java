/*
 * Wraps the platform MediaPlayer with its own copy of the player lifecycle, held in state, and
 * uses it to gate calls: most overrides check state before forwarding to the base player and
 * advance state only after the base call returns without throwing. A call made in a disallowed
 * state is skipped and returns 0 or false, and base exceptions are mostly caught and printed
 * rather than rethrown. The player starts muted, with a partial wake lock when a context is given,
 * and setTag(1) raises the volume. No method here moves Preparing to Prepared, so after
 * prepareAsync the state advances only through setState.
 */
package com.dalvezo.sportmedia.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;

import java.io.FileDescriptor;
import java.io.IOException;

public class CustomMediaPlayer extends MediaPlayer{

    private String TAG = "CustomMediaPlayer";

    /**
     * Starts at -1; setTag treats only the value 1 specially.
     */
    private int tag = -1;

    /**
     * Static, so one switch covers every instance; some wrong-state messages, in getDuration and
     * setDataSource(FileDescriptor), are logged even when it is false.
     */
    public static boolean DEBUG = false;

    public enum EnumMediaState {
        Idle, Initialized, Preparing, Prepared, Started, Paused, Stopped, End, Error
    }

    private EnumMediaState state = EnumMediaState.Idle;

    private Context mContext;

    /**
     * A null context is accepted; the player is then created without a wake mode.
     */
    public CustomMediaPlayer(Context context) {
        super();

        mContext = context;
        startCustomMediaPlayer();
    }

    private void startCustomMediaPlayer() {
        state = EnumMediaState.Idle;

        if (mContext != null) {
            this.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        }

        // Every player begins silent; the only path back to full volume shown here is setTag(1).
        this.setVolume(0,0);
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;

        // Only tag 1 unmutes, and a later different tag does not mute again.
        if (tag == 1){
            this.setVolume(1,1);
        }
    }

    public EnumMediaState getState() {
        return state;
    }

    /**
     * Writes the tracked state without touching the base player, for transitions this class cannot
     * see, such as the end of asynchronous preparation.
     */
    public void setState(EnumMediaState state) {
        this.state = state;
    }

    @Override
    public void setSurface(Surface surface) {
        super.setSurface(surface);
    }

    @Override
    public int getCurrentPosition() {
        int i = 0;
        if (DEBUG) {
            Log.d(TAG, "[prepareAsync] State:" + state);
        }
        // Prepared and Stopped players also report 0 here, not the base position.
        if (state == EnumMediaState.Started || state == EnumMediaState.Paused) {

            i =  super.getCurrentPosition();

        } else {
            if (DEBUG) {
                Log.d(TAG, "[setDataSource] Wrong State:" + state);
            }
        }

        return i;
    }

    @Override
    public int getDuration() {
        int i = 0;
        if (DEBUG) {
            Log.d(TAG, "[prepareAsync] State:" + state);
        }
        // Any state other than Idle, End and Error reaches the base call, so a Preparing player
        // queries it too.
        if (state == EnumMediaState.Idle || state == EnumMediaState.End || state == EnumMediaState.Error) {
            Log.d(TAG, "[setDataSource] Wrong State:" + state);
        } else {
            i =  super.getDuration();
        }

        return i;
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
        // Only this overload checks for Idle; the Uri and String overloads rely on the base player
        // throwing, which they catch.
        if (state == EnumMediaState.Idle) {
            try {
                super.setDataSource(fd);
                // Set only after the base call succeeds, so a failed attempt leaves the state Idle
                // and a retry passes the check.
                state = EnumMediaState.Initialized;
            } catch (IOException e) {
                e.printStackTrace();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "[setDataSource] Wrong State:" + state);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            super.setDataSource(context, uri);
            state = EnumMediaState.Initialized;
        } catch (IOException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        try {
            super.setDataSource(path);
            state = EnumMediaState.Initialized;
        } catch (IOException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void prepareAsync() {
        if (DEBUG) {
            Log.d(TAG, "[prepareAsync] State:" + state);
        }
        if (state == EnumMediaState.Initialized) {
            if (DEBUG) {
                Log.d(TAG, "[prepareAsync] State:" + state);
            }
            try {
                super.prepareAsync();
                // The player stays Preparing until setState is called, so start, seekTo and
                // getCurrentPosition keep skipping until then.
                state = EnumMediaState.Preparing;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[prepareAsync] Wrong State:" + state);
            }
        }
    }

    @Override
    public void prepare() {
        if (DEBUG) {
            Log.d(TAG, "[prepare] State:" + state);
        }
        if (state == EnumMediaState.Initialized) {
            try {
                super.prepare();
                // Synchronous preparation has finished once the base call returns, so the state
                // can go straight to Prepared.
                state = EnumMediaState.Prepared;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[prepareAsync] Wrong State:" + state);
            }
        }
    }

    @Override
    public void release() {
        if(DEBUG) {
            Log.d(TAG, "[release] State:" + state + ", tag:" + tag);
        }
        // A started player is stopped first, so its state passes through Stopped before End;
        // release itself runs in every state, End included.
        if (state == EnumMediaState.Started) {
            stop();
        }
        super.release();
        state = EnumMediaState.End;
    }

    @Override
    public void reset() {
        // Reset is refused only after release; it also returns an Error player to Idle.
        if (state != EnumMediaState.End) {
            super.reset();
            state = EnumMediaState.Idle;
        } else {
            if (DEBUG) {
                Log.d(TAG, "[reset] Wrong State:" + state);
            }
        }
    }

    @Override
    public void seekTo(int msec) {
        if (state == EnumMediaState.Started || state == EnumMediaState.Paused) {
            try {
                super.seekTo(msec);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[seekTo] Wrong State:" + state);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // A Paused player still asks the base player, which reports whether playback is running.
        if (state == EnumMediaState.Started || state == EnumMediaState.Paused) {
            return super.isPlaying();
        } else {
            if (DEBUG) {
                Log.d(TAG, "[seekTo] Wrong State:" + state);
            }
        }

        return false;
    }

    @Override
    public void setLooping(boolean looping) {
        if (state != EnumMediaState.End) {
            super.setLooping(looping);
        } else {
            if (DEBUG) {
                Log.d(TAG, "[setLooping] Wrong State:" + state);
            }
        }
    }

    @Override
    public void stop() {

        // The base stop runs in every state; only the tracked state depends on the check below.
        try {
            super.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (state == EnumMediaState.Started || state == EnumMediaState.Paused || state == EnumMediaState.Prepared) {
            state = EnumMediaState.Stopped;
        } else {
            if (DEBUG) {
                Log.d(TAG, "[stop] Wrong State:" + state);
            }
        }
    }

    @Override
    public void pause() {
        // As in stop, the base call is made first and only Started moves to Paused.
        try {
            super.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (state == EnumMediaState.Started) {
            state = EnumMediaState.Paused;
        } else {
            if (DEBUG) {
                Log.d(TAG, "[pause] Wrong State:" + state);
            }
        }
    }

    @Override
    public void start() {
        // Resuming from Paused, Stopped or Prepared sets Started only after the base call
        // succeeds.
        if (state == EnumMediaState.Paused || state == EnumMediaState.Stopped || state == EnumMediaState.Prepared) {
            try {
                super.start();
                state = EnumMediaState.Started;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[start] Wrong State:" + state);
            }
        }
    }

    @Override
    public void selectTrack(int index) {
        if(DEBUG){
            Log.d(TAG, "[selectTrack] State:" + state + ", tag:"+tag);
        }
        // Track selection is forwarded only once the player is at least Prepared and not yet
        // stopped.
        if (state == EnumMediaState.Started || state == EnumMediaState.Paused || state == EnumMediaState.Prepared) {
            try {
                super.selectTrack(index);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[selectTrack] Wrong State:" + state);
            }
        }
    }

}
