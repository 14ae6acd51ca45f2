/*
 * Checks how the screen responds to taps, info-page paging, switching between the phone's info and
 * cameras, and rotation, on phone and sw600dp tablet configurations. touch is shared with the
 * other test classes for synthetic single-finger events. rotate changes qualifiers and passes the
 * new configuration through SportMediaHost.controller.
 */
package com.dalvezo.sportmedia;

import static com.dalvezo.sportmedia.SportMediaHost.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvezo.sportmedia.info.FirstFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// jobs 3, 10, 11, 12: tap on the video, info pages, phone info and cameras, rotation
public class ScreenTest extends StartedApp {
    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int panelVisibility(int id) {
        return FirstFragment.getInstance().getView().findViewById(id).getVisibility();
    }

    /**
     * Both event times are now. The event is recycled once dispatched, so a view must not keep it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapOnTheVideoShowsAndHidesTheController() {
        View video = activity.findViewById(R.id.id_textureview);

        // Each tap toggles the progress bar and the camera title together.
        touch(video, MotionEvent.ACTION_DOWN, 100, 50);
        touch(video, MotionEvent.ACTION_UP, 100, 50);
        assertEquals(View.VISIBLE, visibility(R.id.rlProgress));
        assertEquals(View.VISIBLE, visibility(R.id.rlCameraTitle));

        touch(video, MotionEvent.ACTION_DOWN, 100, 50);
        touch(video, MotionEvent.ACTION_UP, 100, 50);
        assertEquals(View.GONE, visibility(R.id.rlProgress));
        assertEquals(View.GONE, visibility(R.id.rlCameraTitle));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPagesBetweenTwoInfoPagesAndTheDotsFollow() {
        // On the tablet there are two pages. Moving to page 1 must switch the selected dot from
        // the first circle to the second.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpInfo);
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        run(0);
        assertEquals(R.drawable.pager_circle,
                shadowOf(activity.findViewById(R.id.vPagerCircle1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.pager_circle_select,
                shadowOf(activity.findViewById(R.id.vPagerCircle2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void phoneHasOneInfoPageAndSwitchesBetweenInfoAndCameras() {
        // On the phone there is a single info page. More Information swaps the bird view for the
        // phone tab, and More Cameras swaps back.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vpInfo)).getAdapter().getCount());
        View panel = FirstFragment.getInstance().getView();

        activity.findViewById(R.id.btnMoreInformation).performClick();
        assertEquals(View.VISIBLE, panelVisibility(R.id.rlPhoneTab));
        assertEquals(View.GONE, visibility(R.id.btnMoreInformation));
        assertEquals(View.GONE, visibility(R.id.rlBirdView));

        panel.findViewById(R.id.btnReplay1).performClick();
        assertEquals(View.VISIBLE, panelVisibility(R.id.rlPhoneReplay));
        assertEquals(View.GONE, panelVisibility(R.id.rlPhoneInfo));
        panel.findViewById(R.id.btnInfo2).performClick();
        assertEquals(View.GONE, panelVisibility(R.id.rlPhoneReplay));
        assertEquals(View.VISIBLE, panelVisibility(R.id.rlPhoneInfo));

        panel.findViewById(R.id.btnMoreCameras).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.btnMoreInformation));
        assertEquals(View.VISIBLE, visibility(R.id.rlBirdView));
    }

    private void rotate(String orientation) {
        // The "+" adds the orientation to the qualifiers already in effect, so an sw600dp
        // configuration is kept.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        SportMediaHost.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        run(0);
    }

    @Test
    public void phoneRotationRelaysOutAndSlidesTheBirdView() {
        rotate("land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        assertEquals(View.GONE, visibility(R.id.rlTop));
        RelativeLayout.LayoutParams bottom =
                (RelativeLayout.LayoutParams) activity.findViewById(R.id.rlBottomBg).getLayoutParams();
        // In landscape the bottom bar's top margin is expected to be 1399 when closed, 45 when the
        // bird view is open, and 0 back in portrait.
        assertEquals(1399, bottom.topMargin);

        activity.findViewById(R.id.btnBirdViewOpen).performClick();
        assertEquals(45, bottom.topMargin);
        assertEquals(View.VISIBLE, visibility(R.id.rlBirdView));
        activity.findViewById(R.id.btnBirdViewClose).performClick();
        assertEquals(1399, bottom.topMargin);

        rotate("port");
        assertEquals(View.VISIBLE, visibility(R.id.rlTop));
        assertEquals(0, bottom.topMargin);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletRotationRelaysOut() {
        View texture = activity.findViewById(R.id.rlTexture);

        // The texture area's height is expected to be 1600 in landscape and 900 in portrait.
        rotate("land");
        assertEquals(View.GONE, visibility(R.id.rlTop));
        assertEquals(1600, texture.getLayoutParams().height);
        rotate("port");
        assertEquals(View.VISIBLE, visibility(R.id.rlTop));
        assertEquals(900, texture.getLayoutParams().height);
    }
}
