/*
 * Drives camera selection, swipes and pinch gestures on the main video and checks three things:
 * which video track the main player has selected, the camera label, and the texture view's
 * transform. Button presses go through choose, and single-finger gestures go through drag, which
 * is built on ScreenTest.touch. Each action is followed by SportMediaHost.run so that work posted
 * to the main looper and the AsyncTask serial executor has finished before anything is asserted.
 * twoFingers builds two-pointer events for pinchOut and for a MoveGestureDetector driven directly.
 */
package com.dalvezo.sportmedia;

import static com.dalvezo.sportmedia.ScreenTest.touch;
import static com.dalvezo.sportmedia.SportMediaHost.run;
import static com.dalvezo.sportmedia.SportMediaHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvezo.sportmedia.info.FirstFragment;
import com.dalvezo.sportmedia.video.CustomMediaPlayer;
import com.dalvezo.sportmedia.video.CustomTextureView;
import com.dalvezo.sportmedia.video.zoom.MoveGestureDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

// jobs 4, 5, 6: camera positions, swipe between angles, pinch zoom and pan
public class CameraTest extends StartedApp {
    /**
     * Under SportMediaHost the TrackDecoder shadow answers with the last index passed to
     * selectTrack, whatever track type is asked for.
     */
    private int track() {
        return activity.getMainMediaPlayer().getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
    }

    private String label() {
        return text(activity.getWindow().getDecorView(), R.id.tvCameraLogo);
    }

    /**
     * run(0) executes its loop once. It idles the main looper for min(50, 0) = 0 ms, so only tasks
     * already due run, and it waits for the serial executor to drain.
     */
    private void choose(int button) {
        activity.findViewById(button).performClick();
        run(0);
    }

    @Test
    public void birdViewButtonsChooseTheirPositionAndTheSmallScreenReturnsToBroadcast() {
        // Each row pairs a bird-view button with the track index it must select, and labels gives
        // the matching camera names.
        int[][] buttons = {{R.id.btn_textureview1, 2}, {R.id.btn_textureview2, 53}, {R.id.btn_textureview3, 103},
                {R.id.btn_textureview4, 113}, {R.id.btn_textureview5, 122}, {R.id.btn_textureview8, 134},
                {R.id.btn_textureview9, 135}};
        String[] labels = {"Pitcher", "Hitter", "First base", "Second base", "Third base", "Second - Third",
                "First - Second"};
        // The label and the track must both change with every button, not only after the last one.
        for (int i = 0; i < buttons.length; i++) {
            choose(buttons[i][0]);
            assertEquals(labels[i], label());
            assertEquals(buttons[i][1], track());
        }

        // After 5000 ms with no touch the bird-view panel is expected to be hidden, and
        // btnBirdView brings it back.
        run(5000);
        assertEquals(View.GONE, activity.findViewById(R.id.rlBirdView).getVisibility());
        choose(R.id.btnBirdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBirdView).getVisibility());

        // Pressing the small screen switches back to label "Broadcast" and track 0.
        choose(R.id.id_textureview_small);
        assertEquals("Broadcast", label());
        assertEquals(0, track());
    }

    /**
     * The run(0) between move and up lets anything the move posted run before the finger lifts.
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        run(0);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void swipesMoveBetweenTheAnglesOfThePositionAndThroughTime() {
        choose(R.id.btn_textureview1);
        View video = activity.findViewById(R.id.id_textureview);

        // A mostly horizontal drag of 100 px right and 2 px down must leave the Pitcher's track 2
        // for another angle at or below 52, which is below Hitter's 53. The 305 px drag back to
        // the left is expected to leave that track unchanged.
        drag(video, 50, 60, 150, 62);
        int swiped = track();
        assertTrue(swiped > 2 && swiped <= 52);
        drag(video, 310, 60, 5, 62);
        assertEquals(swiped, track());

        CustomMediaPlayer player = activity.getMainMediaPlayer();
        int before = player.getCurrentPosition();
        // A mostly vertical drag of 130 px (y from 20 to 150) must move playback forward by
        // exactly 130 ms.
        drag(video, 100, 20, 101, 150);
        assertEquals(before + 130, player.getCurrentPosition());
    }

    @Test
    public void touchesWhileAReplayLoadsLeaveLaterSwipesWorking() {
        View video = activity.findViewById(R.id.id_textureview);
        // The drag lands right after the replay starts loading. run(500) lets the load finish, and
        // the second drag must still seek by exactly 130 ms.
        FirstFragment.getInstance().getView().findViewById(R.id.btnReplayImg1).performClick();
        drag(video, 100, 20, 101, 150);
        run(500);

        CustomMediaPlayer player = activity.getMainMediaPlayer();
        int before = player.getCurrentPosition();
        drag(video, 100, 20, 101, 150);
        assertEquals(before + 130, player.getCurrentPosition());
    }

    /**
     * Pointer ids are 0 and 1, and both fingers share one y. After the coordinates, obtain takes
     * metaState 0, buttonState 0, x and y precision 1, and deviceId, edgeFlags, source and flags
     * all 0.
     */
    private static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void pinchOut(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 60, 90);
        // The pointer index 1, shifted into the ACTION_POINTER_INDEX bits, marks the second finger
        // landing. The fingers then spread from 180 px apart to 230, 280 and 319 px.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 240, 90));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40, 270, 90));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 20, 300, 90));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 319, 90));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 319, 90));
        // The first finger lifts last, ending the gesture as on a device.
        touch(view, MotionEvent.ACTION_UP, 0, 90);
    }

    @Test
    public void moveDetectorStartsAfreshWhenAFingerLandsOrLifts() {
        List<PointF> moves = new ArrayList<>();
        MoveGestureDetector detector = new MoveGestureDetector(activity, new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector d) {
                moves.add(new PointF(d.getFocusDelta().x, d.getFocusDelta().y));
                return true;
            }
        });
        long now = SystemClock.uptimeMillis();
        // The first move gives (10,5). When the second finger lands the focus restarts at
        // (160,105), and the joint move to (170,105) gives (10,0). When it lifts the focus
        // restarts at (120,105), and the move to 125 gives (5,0). The pointer events themselves
        // must report no move.
        detector.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        detector.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, 105, 0));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210, 105));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 120, 220, 105));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 220, 105));
        detector.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 125, 105, 0));

        assertEquals(Arrays.asList(new PointF(10, 5), new PointF(10, 0), new PointF(5, 0)), moves);
    }

    /**
     * Reads the view's current matrix into nine floats, indexed with Matrix.MTRANS_X and MTRANS_Y.
     */
    private static float[] transform(CustomTextureView view) {
        float[] values = new float[9];
        view.getTransform(new Matrix()).getValues(values);
        return values;
    }

    @Test
    public void pinchZoomsBetweenOneAndFourAndPanKeepsThePictureCovered() {
        CustomTextureView video = (CustomTextureView) activity.findViewById(R.id.id_textureview);

        // One pinch must zoom to more than 1 and at most 4. Five more pinches must stop at exactly
        // 4.
        pinchOut(video);
        float scale = video.getScaleFactor();
        assertTrue(scale > 1f && scale <= 4f);
        for (int i = 0; i < 5; i++) {
            pinchOut(video);
        }
        assertEquals(4f, video.getScaleFactor(), 0f);

        // At scale 4 the translation must stay between 0 and size × (1 − 4); for a width of 320
        // that is −960 to 0, so the enlarged picture still covers the view. The two moves must
        // also give different x translations.
        touch(video, MotionEvent.ACTION_DOWN, 150, 90);
        touch(video, MotionEvent.ACTION_MOVE, 100, 80);
        float[] panned = transform(video);
        touch(video, MotionEvent.ACTION_MOVE, 300, 170);
        float[] further = transform(video);
        touch(video, MotionEvent.ACTION_UP, 300, 170);
        assertNotEquals(panned[Matrix.MTRANS_X], further[Matrix.MTRANS_X], 0f);
        for (float[] values : new float[][] {panned, further}) {
            assertTrue(values[Matrix.MTRANS_X] <= 0f && values[Matrix.MTRANS_X] >= video.getWidth() * (1 - 4f));
            assertTrue(values[Matrix.MTRANS_Y] <= 0f && values[Matrix.MTRANS_Y] >= video.getHeight() * (1 - 4f));
        }

        // Choosing a camera resets the zoom to 1.
        choose(R.id.btn_textureview1);
        assertEquals(1f, video.getScaleFactor(), 0f);
    }
}
