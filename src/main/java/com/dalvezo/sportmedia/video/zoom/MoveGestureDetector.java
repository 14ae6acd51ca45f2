/*
 * Tracks the average position of the touching pointers and reports how far it shifted between
 * consecutive move events. Move events store the shift in mFocusDelta and hand it to the listener.
 * Every other action resets the stored focus and zeroes the delta, so the next move starts from
 * the new position. getFocusDelta returns that same shared PointF.
 */
package com.dalvezo.sportmedia.video.zoom;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

// 손가락들의 중심(focus)이 움직인 만큼을 알려주는 detector (ScaleGestureDetector 와 같은 모양)
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mFocusDelta = new PointF();
    private float mFocusX;
    private float mFocusY;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // 떨어지는 손가락은 중심에서 뺀다
        final int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;

        float sumX = 0f;
        float sumY = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // Two pointers at x=100 and x=300 give 200. On pointer-up the lifting finger is skipped,
        // so the focus jumps to the remaining fingers' center.
        final float focusX = sumX / count;
        final float focusY = sumY / count;

        if (action == MotionEvent.ACTION_MOVE) {
            // A focus moving from 200 to 230 yields a delta of 30.
            mFocusDelta.set(focusX - mFocusX, focusY - mFocusY);
            mFocusX = focusX;
            mFocusY = focusY;
            // The listener's return value becomes this method's result.
            return mListener.onMove(this);
        }

        // 손가락이 닿거나 떨어지면 새로 시작 (화면이 튀지 않게)
        mFocusX = focusX;
        mFocusY = focusY;
        mFocusDelta.set(0f, 0f);
        return true;
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }
}
