package com.belmebex.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms: pinch scales the image between 1x and MAX_ZOOM around the fingers,
 * double tap zooms in to DOUBLE_TAP_ZOOM at the tap or back out to the plain view, and a zoomed
 * image can be dragged. Clicks and long clicks still reach the view's listeners.
 */
public class TouchImageView extends ImageView {
    public static final float MAX_ZOOM = 4f;
    public static final float DOUBLE_TAP_ZOOM = 2.5f;

    /** Zoom relative to the unzoomed view, 1 when not zoomed. */
    public float currentZoom = 1f;

    /**
     * Holds the image matrix while zoomed and is used only while the scale type is MATRIX.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * The scale type to restore on reset. It is null whenever the view is not zoomed.
     */
    private ScaleType unzoomedScaleType;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        super(context);
        setUp(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    private void setUp(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x, however small, is undone rather than increased.
                if (currentZoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag runs only when zoomed, with one finger and outside a pinch, so moves of
                // the pinch focus are not also applied as drags.
                if (currentZoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepImageInView();
                    setImageMatrix(zoomMatrix);
                }
                // Updated even when no drag was applied, so the first drag move after a pinch
                // starts without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Passed on so click and long click listeners still fire. True is returned whatever this
        // says, so the view keeps the whole gesture.
        super.onTouchEvent(event);
        return true;
    }

    /** Scales by factor around (focusX, focusY), keeping the zoom between 1x and MAX_ZOOM. */
    public void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // At 3x a factor of 2 gives 6, which is clamped to 4, so only 4/3 is applied below.
        float target = Math.max(1f, Math.min(MAX_ZOOM, currentZoom * factor));
        // Pinching to 1x or below restores the plain scale type rather than keeping a matrix at
        // 1x.
        if (target == 1f) {
            resetZoom();
            return;
        }
        // This must run before postScale so that the scale builds on what is on screen.
        if (currentZoom == 1f) {
            // Starts from the matrix the unzoomed scale type draws with.
            unzoomedScaleType = getScaleType();
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float applied = target / currentZoom;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        currentZoom = target;
        keepImageInView();
        setImageMatrix(zoomMatrix);
    }

    /** Back to the plain, unzoomed view. */
    public void resetZoom() {
        // zoomMatrix is left as it is; the next zoom from 1x overwrites it with the current image
        // matrix.
        currentZoom = 1f;
        if (unzoomedScaleType != null) {
            setScaleType(unzoomedScaleType);
            unzoomedScaleType = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Every new image starts unzoomed.
        resetZoom();
        super.setImageDrawable(drawable);
    }

    /** Centres the image along a side where it is smaller than the view, and leaves no gap where it is larger. */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        zoomMatrix.mapRect(bounds);
        zoomMatrix.postTranslate(
                correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
    }

    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            // Example: an image 600 wide starting at 100 in a view 1000 wide gives 200 - 100 =
            // 100, which moves the image to start at 200.
            return (viewSize - size) / 2f - start;
        }
        // Here the image is larger than the view, so a gap can appear on only one side; a gap at
        // the start is closed first.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0f;
    }
}
