/*
 * A TextView that applies the bundled Sofia Pro Bold typeface from app assets in each constructor,
 * whether it is created from code or inflated from XML.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewFontStyleBOLD extends AppCompatTextView {

    public TextViewFontStyleBOLD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextViewFontStyleBOLD(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewFontStyleBOLD(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Each instance loads its own Typeface from assets, and nothing caches it between views.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "sofia_pro_bold.ttf");
        // If tf is not bold itself, the platform may synthesize bold on top of it.
        setTypeface(tf, Typeface.BOLD);
    }

}
