/*
 * Pinch zoom for an image view: the gesture detector receives every touch, and the running scale
 * is applied as the view's own scale.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with a pinch, between 1x and 5x, around its centre.
 */
public class TouchImageView extends AppCompatImageView {
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step multiplies the kept scale and clamps it, so 4 x 1.5 gives 5 and 1.2 x
                // 0.5 gives 1.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so later pointer events keep arriving.
        return true;
    }
}
