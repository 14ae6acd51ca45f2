/*
 * Shows a texture with pinch zoom and drag pan: touch events feed a scale detector and a move
 * detector, whose listeners update a shared scale factor and focus point, and doTransform turns
 * those into a matrix applied with setTransform. The matrix scales from the top-left corner and
 * then translates, clamped so the scaled content never leaves an empty edge inside the view. It
 * also keeps one Surface on the current SurfaceTexture, replacing it when a texture becomes
 * available and releasing it when the texture is destroyed.
 */
package com.dalvezo.sportmedia.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.dalvezo.sportmedia.video.zoom.MoveGestureDetector;

public class CustomTextureView extends TextureView implements View.OnTouchListener, TextureView.SurfaceTextureListener {

    private ScaleGestureDetector mScaleDetector;
    private MoveGestureDetector mMoveDetector;

    private Matrix mMatrix;

    /**
     * Pinch gestures keep this between 1 and 4; the focus point is in view pixels and is pulled
     * inside the valid range on the next transform.
     */
    private float mScaleFactor = 1.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;

    private Surface mSurface;
    private TextureView textureViewToCopy;

    public CustomTextureView(Context context) {
        super(context);
        startTexture(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startTexture(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startTexture(context);
    }

    public void setTextureViewToCopy(TextureView textureViewToCopy){
        this.textureViewToCopy = textureViewToCopy;
    }

    private void startTexture(Context context){
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mMoveDetector = new MoveGestureDetector(context, new MoveListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event before the matrix is rebuilt; returning true consumes the
        // event so the gesture stream continues.
        mScaleDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        doTransform();

        return true;
    }

    private void doTransform(){

        float posX = mFocusX;
        float posY = mFocusY;

        // Half the scaled size; subtracting it centres the scaled content on the focus point.
        float addX = (getWidth() * mScaleFactor)/2;
        float addY = (getHeight() * mScaleFactor)/2;

        // Example: width 1000 and scale 2 give addX 1000; focus 1500 gives posX 500, which the
        // checks below clamp to 0, moving focus back to 1000.
        posX = posX - addX;
        posY = posY - addY;

        mMatrix.reset();
        // Scale is applied before translation, so the offsets are in view pixels measured from the
        // top-left.
        mMatrix.postScale(mScaleFactor, mScaleFactor);

        // Clamp the translation so the scaled content always covers the view
        if(posX < getWidth() * (1f - mScaleFactor)){
            posX = getWidth() * (1f - mScaleFactor);

            // Writing the clamped position back into the focus stops drags beyond the edge from
            // piling up, so a reverse drag moves the image at once.
            mFocusX = posX + addX;
        }
        if(posY < getHeight() * (1f - mScaleFactor)){
            posY = getHeight() * (1f - mScaleFactor);

            mFocusY = posY + addY;
        }

        // At scale 1 both bounds are 0, so the translation is always 0 and the focus is reset to
        // the view centre.
        if(posX > 0f){
            posX = 0f;

            mFocusX = posX + addX;
        }
        if(posY > 0f){
            posY = 0f;

            mFocusY = posY + addY;
        }

        mMatrix.postTranslate(posX, posY);

        setTransform(mMatrix);

        setAlpha(1.f);
    }

    /**
     * Applied as given, without the 1 to 4 limit that pinch gestures get.
     */
    public void setScaleFactor(float scaleFactor){
        mScaleFactor = scaleFactor;
        doTransform();
    }

    public float getScaleFactor(){
        return mScaleFactor;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scaling is multiplicative per gesture step; for example 3.5 times 1.2 is 4.2, held
            // at 4.
            mScaleFactor *= detector.getScaleFactor();

            mScaleFactor = Math.max(1f, Math.min(mScaleFactor, 4.0f));

            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();

            // Drag deltas simply accumulate here; the next doTransform clamps them.
            mFocusX += d.x;
            mFocusY += d.y;

            return true;
        }
    }

    public MoveGestureDetector getmMoveDetector() {
        return mMoveDetector;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return super.getSurfaceTexture();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The previous Surface is released before a new one replaces it, so only one is held at a
        // time.
        if (mSurface != null) {
            mSurface.release();
        }

        mSurface = new Surface(surface);

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(mSurface != null){
            mSurface.release();
            mSurface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself once this callback
        // returns.
        return true;

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
