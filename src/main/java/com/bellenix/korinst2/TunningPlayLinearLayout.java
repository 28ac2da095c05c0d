/*
 * Turns touches on this layout into plucks of twelve horizontal bands, each mapped to one string
 * index, and briefly flashes a plucked-string image for each pluck. onTouchEvent picks the band
 * from the touch's Y and plays it through the sound object, at a volume and press degree taken
 * from X. It then records the pointer as a Finger, marks the string held in stringState, and posts
 * a PLUCKED message to the handler. The handler's background thread steps alphaList down and
 * requests redraws, and onDraw copies those alphas onto the plucked images. setPluckedStrings must
 * run after the child views exist, and setSound before the first touch, because onTouchEvent calls
 * the sound object directly.
 */
package com.bellenix.korinst2;

import Qualelix.Finger;
import Qualelix.QualelixSound;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TunningPlayLinearLayout extends LinearLayout {
	private QualelixSound qualelixSound;
	private ArrayList<Finger> fingerList;
	/**
	 * One flag per string index 0..11, true while a finger holds that string; a down on a string
	 * that is already held plays nothing.
	 */
	private boolean[] stringState;
	
	private ImageView[] strings;
	private ImageView[] pluckedStrings;

	private int width;
	private int height;
	
	private float play1Left;
	private float play1Right;

	private float play1Width;

	/**
	 * Per-string alpha from 0 to 255 for the plucked image, written by fade threads and read in
	 * onDraw; all entries start at 0.
	 */
	private int[] alphaList = new int[12];
	
	private boolean pitchChanged = true;
	
	public TunningPlayLinearLayout(Context context) {
		super(context);
		init();
	}
	
	public TunningPlayLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TunningPlayLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		fingerList = new ArrayList<Finger>();
		stringState = new boolean[12];
		
		for (int i = 0; i < 12; i++) {
			stringState[i] = false;
		}
	}
	
	/**
	 * Looks up the twelve normal and twelve plucked string images by id among this layout's
	 * descendants; until it runs, onDraw returns early and setStringDrawable cannot be used.
	 */
	public void setPluckedStrings() {
		strings = new ImageView[12];
		strings[0] = (ImageView) findViewById(R.id.string1t);
		strings[1] = (ImageView) findViewById(R.id.string2t);
		strings[2] = (ImageView) findViewById(R.id.string3t);
		strings[3] = (ImageView) findViewById(R.id.string4t);
		strings[4] = (ImageView) findViewById(R.id.string5t);
		strings[5] = (ImageView) findViewById(R.id.string6t);
		strings[6] = (ImageView) findViewById(R.id.string7t);
		strings[7] = (ImageView) findViewById(R.id.string8t);
		strings[8] = (ImageView) findViewById(R.id.string9t);
		strings[9] = (ImageView) findViewById(R.id.string10t);
		strings[10] = (ImageView) findViewById(R.id.string11t);
		strings[11] = (ImageView) findViewById(R.id.string12t);
		
		pluckedStrings = new ImageView[12];
		pluckedStrings[0] = (ImageView) findViewById(R.id.stringplucked1t);
		pluckedStrings[1] = (ImageView) findViewById(R.id.stringplucked2t);
		pluckedStrings[2] = (ImageView) findViewById(R.id.stringplucked3t);
		pluckedStrings[3] = (ImageView) findViewById(R.id.stringplucked4t);
		pluckedStrings[4] = (ImageView) findViewById(R.id.stringplucked5t);
		pluckedStrings[5] = (ImageView) findViewById(R.id.stringplucked6t);
		pluckedStrings[6] = (ImageView) findViewById(R.id.stringplucked7t);
		pluckedStrings[7] = (ImageView) findViewById(R.id.stringplucked8t);
		pluckedStrings[8] = (ImageView) findViewById(R.id.stringplucked9t);
		pluckedStrings[9] = (ImageView) findViewById(R.id.stringplucked10t);
		pluckedStrings[10] = (ImageView) findViewById(R.id.stringplucked11t);
		pluckedStrings[11] = (ImageView) findViewById(R.id.stringplucked12t);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// The touch code divides by height to choose a string band, and uses width as the right
		// edge of the play area.
		width = r - l;
		height = b - t;

		play1Left = 0;
		play1Right = width;
		
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Applies each string's fade alpha scaled to 0..1; for example 255 gives 1.0 and 125 gives
		// about 0.49.
		if (pluckedStrings != null) {
			for (int i = 0; i < 12; i++) {
				if (pluckedStrings[i] != null)
					pluckedStrings[i].setAlpha(alphaList[i] / 255f);
			}
		} else {
			return;
		}
	}

	public void setSound(QualelixSound sound) {
		this.qualelixSound = sound;
	}
	
	/**
	 * Runs on the thread that created the view; each PLUCKED message starts its own thread that
	 * fades that string's plucked image.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG.PLUCKED) { //touch down
				final int stringIndex = msg.arg1;

				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						// Alpha steps 255, 245, ... 5, which is 26 steps about 10 ms apart,
						// roughly a quarter second. The loop stops before 0, so the last value
						// left in alphaList is 5.
						for (int i = 255; i > 0 ; i-=10) {
							alphaList[stringIndex] = i;
							postInvalidate();
							try {
								Thread.sleep(10);
							} catch (final InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				t.start();
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			int fingerIndex = me.getActionIndex();
			// Touches below the laid-out height are ignored but still reported as consumed.
			if (me.getY(fingerIndex) > height)
				return true;

			// Band is Y as a fraction of height times 12. For example, with height 600, Y 275
			// gives 5.5, truncated to string 5. Y exactly equal to height gives 12, which is
			// clamped to 11.
			int stringIndex = (int) (me.getY(fingerIndex) / height * 12.0f);
	
			if (stringIndex >= 12)
				stringIndex = 11;

			float eventX = me.getX(fingerIndex);
			float eventY = me.getY(fingerIndex);
			
			float playLeft = 0;
			float playWidth = 0;
			
			// Only touches inside [play1Left, play1Right) play; with the values set in onLayout
			// this is the whole width.
			if (me.getX(fingerIndex) < play1Left
					|| me.getX(fingerIndex) >= play1Right) {
				return true;
			}

			if (me.getX(fingerIndex) >= play1Left
					&& me.getX(fingerIndex) < play1Right) {
				playLeft = play1Left;
				playWidth = play1Right - play1Left;
			}

			if (!stringState[stringIndex]) { // 현재 내 key가 꺼져있는 상태일때
				// Volume grows with the square of the X fraction, from 0.2 at the left edge to 1.0
				// at the right. For example, X at half the width gives 0.25 after squaring, then
				// 0.2 + 0.8 * 0.25 = 0.4.
				float volumeRate = (me.getX(fingerIndex) - playLeft) / playWidth;
				volumeRate = (float) Math.pow(volumeRate, 2);
				volumeRate = 0.2f + 0.8f * volumeRate;
				if (volumeRate > 1)
					volumeRate = 1;

				int pressDegree = 0;
				// Press degree is 0 in the left third, 1 up to four fifths of the width, and 2
				// beyond that.
				if (me.getX(fingerIndex) > playLeft + playWidth / 3)
					pressDegree = 1;
				if (me.getX(fingerIndex) > playLeft + playWidth * 4 / 5)
					pressDegree = 2;

				qualelixSound.play(stringIndex, volumeRate, pressDegree);

				// The Finger starts with playFinger 0, the only kind the move and plain-release
				// paths treat as holding a string.
				fingerList.add(new Finger(me.getPointerId(fingerIndex),
						stringIndex, 0, eventX, eventY));

				stringState[stringIndex] = true;
				
				Message msg = new Message();
				msg.what = MSG.PLUCKED; //touch down
				msg.arg1 = stringIndex;
				handler.sendMessage(msg);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			boolean isPlaying = false;

			// Each held finger that slides into a band not currently held plays that string and
			// moves its held flag from the old string to the new one.
			for (int i = 0; i < fingerList.size(); i++) {
				Finger finger = fingerList.get(i);
				Log.i("finger", "fingerSize : " + fingerList.size()
						 + " fingerIndex : " + i);

				if (fingerList.get(i).playFinger == 0) { // 현재 누르고 있는 핑거이다.
					// findPointerIndex maps the stored pointer id to this event's current index,
					// which can shift as other fingers go down or up.
					if (me.getY(me.findPointerIndex(finger.fingerID)) > height){ 
						continue;
					}

					int index = (int) (me.getY(me.findPointerIndex(finger.fingerID)) / height * 12.0f);
					
					// Clamp to 0..11; a Y far above the view top gives a negative index, for
					// example -100 over height 600 gives -2, which becomes 0.
					if (index >= 12)
						index = 11;
					if (index < 0)
						index = 0;

					float movePlayLeft = 0;
					float movePlayWidth = 0;

					if (index <= 12) {
						movePlayLeft = play1Left;
						movePlayWidth = play1Right - play1Left;
					}

					// Sliding within the same band, or into a band another finger holds, plays
					// nothing.
					if (!stringState[index]) {
						float volumeRate = (me.getX(me
								.findPointerIndex(finger.fingerID)) - movePlayLeft)
								/ (movePlayWidth);
						
						volumeRate = (float) Math.pow(volumeRate, 2);
						volumeRate = 0.2f + 0.8f * volumeRate;
						if (volumeRate > 1)
							volumeRate = 1;

						int movePressDegree = 0;
						if (me
								.getX(me.findPointerIndex(finger.fingerID)) > (movePlayLeft + movePlayWidth / 3))
							movePressDegree = 1;
						if (me.getX(me.findPointerIndex(finger.fingerID)) > (movePlayLeft + movePlayWidth * 4 / 5))
							movePressDegree = 2;
						qualelixSound.play(index, volumeRate, movePressDegree);

						// Clearing the old flag and setting the new one keeps stringState in step
						// with the finger, so its later release clears the string it ends on.
						stringState[fingerList.get(i).stringIndex] = false;
						stringState[index] = true;
						fingerList.get(i).stringIndex = index;

						Message msg = new Message();
						msg.what = MSG.PLUCKED; //touch down
						msg.arg1 = index;
						handler.sendMessage(msg);
						
						isPlaying = true;
					}
				}
			}
			// True only when this move played at least one string.
			return isPlaying;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// The lifting pointer's index is matched against each stored finger's current index,
			// and only the first match is handled and removed.
			int pointerIndex = me.getActionIndex();

			for (int i = 0; i < fingerList.size(); i++) {
				if (me.findPointerIndex(fingerList.get(i).fingerID) == pointerIndex) {
					// Kind 0 only releases the held flag; kinds 1 and 2 restore the string's rate
					// through setRateArrayToOri, and kind 1 also posts NONGOUT.
					if (fingerList.get(i).playFinger == 0) {
						stringState[fingerList.get(i).stringIndex] = false;
					} else if (fingerList.get(i).playFinger == 1) {
						Message msg = new Message();
						msg.what = MSG.NONGOUT; //배음 finger up
						msg.arg1 = fingerList.get(i).stringIndex;
						handler.sendMessage(msg);

						qualelixSound.setRateArrayToOri(fingerList.get(i).stringIndex);
					} else if (fingerList.get(i).playFinger == 2) { 
						qualelixSound.setRateArrayToOri(fingerList.get(i).stringIndex);
					}
					fingerList.remove(i);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture lets go of every held string.
			for (int i = 0; i < fingerList.size(); i++)
				stringState[fingerList.get(i).stringIndex] = false;
			fingerList.clear();
			break;
		}
		return true;
	}
	
	/**
	 * Swaps both images for one string index 0..11; setPluckedStrings must have run first.
	 */
	public void setStringDrawable(int id, int stringResId, int pluckedStringResId) {
		strings[id].setImageResource(stringResId);
		pluckedStrings[id].setImageResource(pluckedStringResId);
	}
	
}
