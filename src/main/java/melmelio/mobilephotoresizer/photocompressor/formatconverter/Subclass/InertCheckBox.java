package melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A check box that ignores touches, so a tap reaches its grid cell, which toggles it.
 */
public class InertCheckBox extends AppCompatCheckBox {

    public InertCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
