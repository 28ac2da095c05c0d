package misc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size is a fraction of its own height, kept and applied whenever its size
 * changes.
 */
public class RelativeSizeTextView extends TextView {
	private float relativeSize = 0.0f;

	public RelativeSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * size is a fraction of the view's height, e.g. 0.4f for text 0.4 times as tall as the view.
	 */
	@Override
	public void setTextSize(float size) {
		// Kept so onSizeChanged can apply it again; before layout the height is 0 and the size
		// waits until then.
		relativeSize = size;
		applyRelativeSize(getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyRelativeSize(h);
	}

	private void applyRelativeSize(int height) {
		// A zero fraction or zero height leaves the current size alone, so text is never set to 0
		// px.
		if (relativeSize > 0 && height > 0)
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, relativeSize * height);
	}
}
