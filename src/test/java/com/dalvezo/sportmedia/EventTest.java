/*
 * Checks event markers, the seek bar, the Live button and replay clips by reading the main
 * player's position, state and data source, along with the clock text. Player positions are
 * compared within 1000 ms, and data sources are compared against SportMediaHost.file, which
 * resolves names in the storage folder.
 */
package com.dalvezo.sportmedia;

import static com.dalvezo.sportmedia.ScreenTest.touch;
import static com.dalvezo.sportmedia.SportMediaHost.file;
import static com.dalvezo.sportmedia.SportMediaHost.run;
import static com.dalvezo.sportmedia.SportMediaHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalvezo.sportmedia.info.FirstFragment;
import com.dalvezo.sportmedia.video.CustomMediaPlayer;
import com.dalvezo.sportmedia.video.CustomMediaPlayer.EnumMediaState;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

// jobs 7, 8: event markers, replays
public class EventTest extends StartedApp {
    /**
     * This is the same tap that ScreenTest uses to show the controller.
     */
    private void tapVideo() {
        View video = activity.findViewById(R.id.id_textureview);
        touch(video, MotionEvent.ACTION_DOWN, 100, 50);
        touch(video, MotionEvent.ACTION_UP, 100, 50);
    }

    private String clock() {
        return text(activity.getWindow().getDecorView(), R.id.tvDuration);
    }

    @Test
    public void markerAndSeekBarPlayTheEventAndLiveReturns() {
        CustomMediaPlayer player = activity.getMainMediaPlayer();
        // The private player list is read by reflection, and its entry at index 1 is the reference
        // when Live resumes.
        List<CustomMediaPlayer> players = ReflectionHelpers.getField(activity, "mediaPlayerList");
        tapVideo();
        run(0);
        // A release at 22 right after start is expected to leave playback under one second.
        releaseSeekBarAt22();
        assertTrue(player.getCurrentPosition() < 1000);

        // After 74 s of play the first marker and its event icon must be showing.
        run(74000);
        View marker = activity.findViewById(R.id.rlMarkerThum1);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivEvent1).getVisibility());

        // Pressing the marker seeks to about 62000 ms. After 11500 ms more, 62000 + 11500 = 73500
        // falls inside the 72000–74000 window where the player must be paused.
        touch(marker, MotionEvent.ACTION_DOWN, 5, 5);
        run(0);
        assertTrue(Math.abs(player.getCurrentPosition() - 62000) < 1000);
        run(11500);
        assertEquals(EnumMediaState.Paused, player.getState());
        assertTrue(player.getCurrentPosition() > 72000 && player.getCurrentPosition() < 74000);

        // Live restarts the main player at the position of the list's player at index 1.
        activity.findViewById(R.id.ivLive).performClick();
        run(0);
        assertEquals(EnumMediaState.Started, player.getState());
        assertEquals(players.get(1).getCurrentPosition(), player.getCurrentPosition());

        // Here 22 maps to about 62000 ms. Playing 5000 ms, pausing for 3000 ms and resuming gives
        // 67000, because paused time does not count. Another 6500 ms reaches about 73500, where
        // playback must pause again.
        releaseSeekBarAt22();
        assertTrue(Math.abs(player.getCurrentPosition() - 62000) < 1000);
        run(5000);
        activity.findViewById(R.id.btnPlay).performClick();
        run(3000);
        activity.findViewById(R.id.btnPlay).performClick();
        run(0);
        assertTrue(Math.abs(player.getCurrentPosition() - 67000) < 1000);
        run(6500);
        assertEquals(EnumMediaState.Paused, player.getState());
    }

    @Test
    public void liveAndSeekBarWhileTheBroadcastReloads() {
        // A replay, the small screen, Live and the seek bar are pressed with no settling between
        // them. After 1500 ms the live file must be the one playing.
        run(64000);
        FirstFragment.getInstance().getView().findViewById(R.id.btnReplayImg1).performClick();
        run(500);
        activity.findViewById(R.id.id_textureview_small).performClick();
        activity.findViewById(R.id.ivLive).performClick();
        releaseSeekBarAt22();

        run(1500);
        CustomMediaPlayer player = activity.getMainMediaPlayer();
        assertEquals(file("live/HD.mp4"), shadowOf(player).getDataSource());
        assertEquals(EnumMediaState.Started, player.getState());
    }

    /** The user drags the seek bar to 22 and lets go. */
    private void releaseSeekBarAt22() {
        // The touch x is the left padding plus 22% of the track between the paddings. For example,
        // width 300 with 10 px paddings gives 10 + 0.22 × 280 = 71.6.
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
        float at22 = seekBar.getPaddingLeft()
                + 0.22f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        touch(seekBar, MotionEvent.ACTION_DOWN, at22, 5);
        touch(seekBar, MotionEvent.ACTION_UP, at22, 5);
        assertEquals(22, seekBar.getProgress());
        run(0);
    }

    @Test
    public void replayPlaysItsClipAndTheSmallScreenReturnsToLive() {
        // The replay opens event/7.mp4 and hides Live, and the clock counts clip time, showing
        // 00:00:03 after 3000 ms.
        FirstFragment.getInstance().getView().findViewById(R.id.btnReplayImg1).performClick();
        run(500);
        CustomMediaPlayer player = activity.getMainMediaPlayer();
        assertEquals(file("event/7.mp4"), shadowOf(player).getDataSource());
        assertEquals(EnumMediaState.Started, player.getState());
        assertEquals(View.GONE, activity.findViewById(R.id.ivLive).getVisibility());
        run(3000);
        assertEquals("00:00:03", clock());

        // Returning to live restores the broadcast clock, whose "03:1" prefix matches the format
        // that GameInfoTest builds.
        activity.findViewById(R.id.id_textureview_small).performClick();
        run(1500);
        player = activity.getMainMediaPlayer();
        assertEquals(file("live/HD.mp4"), shadowOf(player).getDataSource());
        assertEquals(EnumMediaState.Started, player.getState());
        assertEquals("Broadcast", text(activity.getWindow().getDecorView(), R.id.tvCameraLogo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivLive).getVisibility());
        assertTrue(clock().startsWith("03:1"));
    }
}
