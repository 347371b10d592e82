/*
 * An EditText that sets the bundled Sofia Pro Medium typeface from app assets in each constructor.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextFontStyle extends AppCompatEditText {

    public EditTextFontStyle(Context context) {
        super(context);
        init();
    }

    public EditTextFontStyle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EditTextFontStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A new Typeface is loaded from assets for every instance, and nothing caches it.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "sofia_pro_medium.ttf");
        setTypeface(tf);
    }

}
