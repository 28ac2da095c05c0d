/*
 * Sees every touch before its children do and hides the menu panel when a touch falls outside both
 * the menu and the bottom bar. It never claims the touch for itself, so the children still receive
 * every event. The two panels are looked up by ID on each layout pass, and their bounds are read
 * fresh on every touch.
 */
package com.bellenix.korinst2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class EntireFrameLayout extends FrameLayout {
	private LinearLayout menuLL;
	private RelativeLayout bottomRL;

	public EntireFrameLayout(Context context) {
		super(context);
		
		init();
	}
	public EntireFrameLayout(Context context, AttributeSet attr) {
		super(context, attr);
		
		init();
	}
	public EntireFrameLayout(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		init();
	}
	
	private void init() {
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Looked up again on every layout pass, after super.onLayout has positioned the children.
		bottomRL = (RelativeLayout)findViewById(R.id.bottomRL);
		menuLL = (LinearLayout)findViewById(R.id.menuLL);
	
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Tests the pointer that caused this event, so a second finger going down is checked at
		// its own position.
		int pointerIndex = ev.getActionIndex();
		float touchX = ev.getX(pointerIndex);
		float touchY = ev.getY(pointerIndex);
		float bottomLeft = bottomRL.getLeft();
		float bottomRight = bottomRL.getRight();
		float bottomTop = bottomRL.getTop();
		float bottomBottom = bottomRL.getBottom();
		float menuLeft = menuLL.getLeft();
		float menuRight = menuLL.getRight();
		float menuTop = menuLL.getTop();
		float menuBottom = menuLL.getBottom();
		
		// Left and top edges count as inside, while right and bottom edges do not.
		boolean bottomTouched = (touchX >= bottomLeft && touchX < bottomRight && touchY >= bottomTop && touchY < bottomBottom);
		boolean menuTouched = (touchX >= menuLeft && touchX < menuRight && touchY >= menuTop && touchY < menuBottom);

		// A touch outside both the bottom bar and the menu hides the menu.
		if( bottomTouched || menuTouched ) {
			return false;
		} else {
			menuLL.setVisibility(View.INVISIBLE);
		}

		// Returning false in every case lets each event continue on to the children.
		return false;
	}
	
	
}
