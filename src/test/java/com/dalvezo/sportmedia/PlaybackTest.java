/*
 * Checks the play/pause button, release of the players on screen-off and on leaving, and
 * CustomMediaPlayer's state after a data source is set, prepared and stopped. Icons are identified
 * by the resource id their drawable was created from.
 */
package com.dalvezo.sportmedia;

import static com.dalvezo.sportmedia.SportMediaHost.run;
import static com.dalvezo.sportmedia.SportMediaHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.dalvezo.sportmedia.video.CustomMediaPlayer;
import com.dalvezo.sportmedia.video.CustomMediaPlayer.EnumMediaState;

import java.io.File;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

// jobs 2, 14, 15: play / pause, screen off, leaving the app
public class PlaybackTest extends StartedApp {
    private int icon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.ivPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playButtonPausesAndResumesTheMainPlayer() {
        CustomMediaPlayer player = activity.getMainMediaPlayer();

        // While paused, the position must not move during 2000 ms and the icon must switch to
        // p_play.
        activity.findViewById(R.id.btnPlay).performClick();
        int pausedAt = player.getCurrentPosition();
        run(2000);
        assertEquals(EnumMediaState.Paused, player.getState());
        assertEquals(pausedAt, player.getCurrentPosition());
        assertEquals(R.drawable.p_play, icon());

        activity.findViewById(R.id.btnPlay).performClick();
        run(2000);
        assertEquals(EnumMediaState.Started, player.getState());
        assertTrue(player.getCurrentPosition() > pausedAt);
        assertEquals(R.drawable.p_pause, icon());
    }

    @Test
    public void screenOffReleasesThePlayers() {
        // The screen-off broadcast must release the main player to End and clear the player list.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(0);

        assertEquals(EnumMediaState.End, activity.getMainMediaPlayer().getState());
        assertNull(ReflectionHelpers.getField(activity, "mediaPlayerList"));
    }

    @Test
    public void leavingReleasesThePlayersAndFinishes() {
        run(3000);
        String clock = text(activity.getWindow().getDecorView(), R.id.tvDuration);
        // Pausing the activity releases the players, and stopping it finishes the activity. The
        // clock text is then expected to stay frozen for 2000 ms.
        SportMediaHost.controller.pause();
        assertEquals(EnumMediaState.End, activity.getMainMediaPlayer().getState());
        assertNull(ReflectionHelpers.getField(activity, "mediaPlayerList"));

        SportMediaHost.controller.stop();
        assertTrue(activity.isFinishing());
        // the finished activity's clock no longer ticks
        run(2000);
        assertEquals(clock, text(activity.getWindow().getDecorView(), R.id.tvDuration));
    }

    @Test
    public void playerStateFollowsItsDataSourceAndStop() throws Exception {
        // A path source and a Uri source must both reach Prepared. start, pause and stop then end
        // in Stopped.
        File live = new File(SportMediaHost.storage(), "live/HD.mp4");
        CustomMediaPlayer byPath = new CustomMediaPlayer(activity);
        byPath.setDataSource(live.getPath());
        byPath.prepare();
        assertEquals(EnumMediaState.Prepared, byPath.getState());

        CustomMediaPlayer byUri = new CustomMediaPlayer(activity);
        byUri.setDataSource(activity, Uri.fromFile(live));
        byUri.prepare();
        assertEquals(EnumMediaState.Prepared, byUri.getState());
        byUri.start();
        byUri.pause();
        byUri.stop();
        assertEquals(EnumMediaState.Stopped, byUri.getState());
    }
}
