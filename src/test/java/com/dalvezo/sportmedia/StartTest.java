/*
 * Tests startup of the main activity: with a prepared media folder the live video plays and the
 * clock and seek bar advance; without the folder a toast reports the missing file; a refused
 * permission finishes the activity. Each test builds its own state through SportMediaHost and
 * tears it down in leave.
 */
package com.dalvezo.sportmedia;

import static com.dalvezo.sportmedia.SportMediaHost.file;
import static com.dalvezo.sportmedia.SportMediaHost.run;
import static com.dalvezo.sportmedia.SportMediaHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.dalvezo.sportmedia.video.CustomMediaPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// job 1: start and live broadcast
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void leave() {
        SportMediaHost.leave();
    }

    @Test
    public void allowedStartPlaysTheLiveVideoAndTheClockFollows() throws Exception {
        SportMediaHost.makeFolder();
        MainActivity activity = SportMediaHost.start();

        // Reads the activity's private player list by reflection; only the first two players are
        // checked, and both must be started on the same live file.
        List<CustomMediaPlayer> players = ReflectionHelpers.getField(activity, "mediaPlayerList");
        for (CustomMediaPlayer player : players.subList(0, 2)) {
            assertEquals(CustomMediaPlayer.EnumMediaState.Started, player.getState());
            assertEquals(file("live/HD.mp4"), shadowOf(player).getDataSource());
        }
        assertEquals("Broadcast", text(activity.getWindow().getDecorView(), R.id.tvCameraLogo));

        // Advances the simulated clock seven seconds, then sixty more; the duration label must
        // move by exactly one minute between the two checks.
        run(7000);
        assertEquals("03:10:06", text(activity.getWindow().getDecorView(), R.id.tvDuration));
        run(60000);
        assertEquals("03:11:06", text(activity.getWindow().getDecorView(), R.id.tvDuration));
        // Integer division, so 6600 / 302 gives an expected progress of 21.
        assertEquals(66 * 100 / 302, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void missingLiveVideoIsToldInAToast() {
        // Launches without makeFolder, so no live video exists when permission is granted.
        SportMediaHost.launch();
        SportMediaHost.answer(true);

        assertEquals("재생 파일이 존재하지 않습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionFinishesTheActivity() {
        SportMediaHost.launch();
        SportMediaHost.answer(false);

        assertTrue(SportMediaHost.controller.get().isFinishing());
    }
}
