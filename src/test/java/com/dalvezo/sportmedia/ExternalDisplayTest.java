/*
 * Tests the presentation that mirrors the main video on an external display. It must show as an
 * ExternalView playing the live file, follow camera and play/pause changes, and end when the
 * display goes. It must also appear for a display present at launch, and not appear after the app
 * has been left.
 */
package com.dalvezo.sportmedia;

import static com.dalvezo.sportmedia.SportMediaHost.file;
import static com.dalvezo.sportmedia.SportMediaHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;

import com.dalvezo.sportmedia.video.CustomMediaPlayer;
import com.dalvezo.sportmedia.video.CustomMediaPlayer.EnumMediaState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

// job 13: the mirror on an external display
public class ExternalDisplayTest extends StartedApp {

    @Test
    public void connectedDisplayMirrorsTheVideoUntilItGoes() {
        // addDisplay runs 100 ms, gives the presentation its surface, then runs 500 ms.
        int display = SportMediaHost.addDisplay();

        Dialog presentation = ShadowDialog.getLatestDialog();
        assertTrue(presentation instanceof ExternalView);
        assertTrue(presentation.isShowing());
        CustomMediaPlayer mirror = ReflectionHelpers.getField(presentation, "mainMediaPlayer");
        assertEquals(file("live/HD.mp4"), shadowOf(mirror).getDataSource());
        assertEquals(EnumMediaState.Started, mirror.getState());

        // No run comes between click and assert, so the mirror must follow at once.
        activity.findViewById(R.id.btn_textureview1).performClick();
        assertEquals(2, mirror.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO));
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(EnumMediaState.Paused, mirror.getState());
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(EnumMediaState.Started, mirror.getState());

        // Removing the display must dismiss the presentation and release its player to End.
        ShadowDisplayManager.removeDisplay(display);
        run(0);
        assertFalse(presentation.isShowing());
        assertEquals(EnumMediaState.End, mirror.getState());
    }

    @Test
    public void displayConnectedAtLaunchPlaysWithTheMainVideo() {
        // The first activity is torn down so that launch starts with the display already
        // connected. The presentation's surface is then supplied by hand.
        SportMediaHost.leave();
        SportMediaHost.addDisplay();
        MainActivity later = SportMediaHost.launch();
        run(0);
        Dialog presentation = ShadowDialog.getLatestDialog();
        SportMediaHost.surfaces(presentation.getWindow().getDecorView());
        run(500);

        CustomMediaPlayer mirror = ReflectionHelpers.getField(presentation, "mainMediaPlayer");
        assertEquals(EnumMediaState.Started, later.getMainMediaPlayer().getState());
        assertEquals(EnumMediaState.Started, mirror.getState());
    }

    @Test
    public void displayConnectedAfterLeavingShowsNothing() {
        // After leave the controller is null, and connecting a display must show no dialog.
        SportMediaHost.leave();
        SportMediaHost.addDisplay();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
