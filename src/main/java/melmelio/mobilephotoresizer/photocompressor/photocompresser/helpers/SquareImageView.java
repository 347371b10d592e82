/*
 * A square ImageView for grid cells, where width comes from the layout and height follows it.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/*****ImageView whose height always equals its measured width******/
public class SquareImageView extends AppCompatImageView {
	
	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SquareImageView(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measurement runs first so the width is final. The height it measured is
		// then discarded, so a 320-pixel-wide cell becomes 320 by 320.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
