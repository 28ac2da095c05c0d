package com.bellenix.korinst2;

import Qualelix.Difference;
import Qualelix.Finger;
import Qualelix.QualelixSound;
import Qualelix.NongLinearLayout;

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

public class PlayLinearLayout extends LinearLayout {
	public int nongAmount;
	private int width, height;
	private boolean[] stringState; // true while a plucking finger holds the string
	private boolean pitchChanged = true;
	private ArrayList<Finger> fingerList;
	private QualelixSound qualelixSound;
	private ImageView[] pluckedStrings;
	
	// horizontal bounds of the vibration area (left) and the play area (right)
	private float play1Left, play1Right, play1Width, vib1Left, vib1Right;
	private int[] alphaList = new int[12]; // 현판들의 불투명도를 지정하는 array
	
	public PlayLinearLayout(Context context) {
		super(context);
		init();
	}
	public PlayLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public PlayLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		fingerList = new ArrayList<Finger>();
		stringState = new boolean[12];
		for (int i = 0; i < 12; i ++) {
			stringState[i] = false;
		}
	}
	
	public void setPluckedStrings(ImageView[] pluckedStringString) {
		this.pluckedStrings = pluckedStringString;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	private NongLinearLayout[] nongLLArray;
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The vibration area is the left fifth of the width and the play area is the remaining
        // four fifths; both are recomputed on every layout.
        width = r-l;
        height = b-t;
		
		vib1Left = 0.f;
		vib1Right = (float)width*2.f / 10.f;
		play1Left = (float)width*2.f / 10.f;
		play1Right = width;
		super.onLayout(changed, l, t, r, b);
		// The nong views are looked up after super.onLayout, so they must be children of this
		// layout with the ids nongLL1 to nongLL12.
		nongLLArray = new NongLinearLayout[12];
		nongLLArray[0] = (NongLinearLayout) findViewById(R.id.nongLL1);
		nongLLArray[1] = (NongLinearLayout) findViewById(R.id.nongLL2);
		nongLLArray[2] = (NongLinearLayout) findViewById(R.id.nongLL3);
		nongLLArray[3] = (NongLinearLayout) findViewById(R.id.nongLL4);
		nongLLArray[4] = (NongLinearLayout) findViewById(R.id.nongLL5);
		nongLLArray[5] = (NongLinearLayout) findViewById(R.id.nongLL6);
		nongLLArray[6] = (NongLinearLayout) findViewById(R.id.nongLL7);
		nongLLArray[7] = (NongLinearLayout) findViewById(R.id.nongLL8);
		nongLLArray[8] = (NongLinearLayout) findViewById(R.id.nongLL9);
		nongLLArray[9] = (NongLinearLayout) findViewById(R.id.nongLL10);
		nongLLArray[10] = (NongLinearLayout) findViewById(R.id.nongLL11);
		nongLLArray[11] = (NongLinearLayout) findViewById(R.id.nongLL12);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Highlight opacity for each string comes from alphaList; strings without an image view
		// are skipped.
		if (pluckedStrings != null) {
			for (int i = 0; i < 12; i ++) {
				if (pluckedStrings[i] != null) {
					pluckedStrings[i].setAlpha(alphaList[i] / 255.f);
				}
			}
		}
	}
    /////////////////////////////////////////////////////////////////////////////////////////
	
	public void setSound(QualelixSound qualelixSound) {
		this.qualelixSound = qualelixSound;
	}

@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventDeal = true;
		
		int action = event.getActionMasked();
		switch (action) {
			/* first-touch on playarea(string area) */
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				{
				int pointerIndex = event.getActionIndex();
				// Touches below the view height are ignored and no Finger is recorded for them.
				if (event.getY(pointerIndex) > height) {
					// when the user hits out of range(qualelix isn't located in that area)
					// The current implementation doesn't deal with hitting blackarea
					break;
				}
				// calculates string number(0~11) from y value
				int stringInd = (int) ((float)event.getY(pointerIndex)/(float)height * 12.f);
				if (stringInd >= 12)
					stringInd = 11;
				// calculates coordinate(x, y) on corresponding screen
				float x = event.getX(pointerIndex);
				float y = event.getY(pointerIndex);
				
				if (event.getX(pointerIndex) >= vib1Left && event.getX(pointerIndex) < vib1Right) {
					// add new Finger in fingerlist with playFinger setting to 1, this do vibration when finger is moved 
					fingerList.add(new Finger(event.getPointerId(pointerIndex),
												stringInd, 1, x, y));
					// NONGIN tells the string's nong view that a vibration finger has started.
					Message msg = new Message();
					msg.what = MSG.NONGIN;
					msg.arg1 = stringInd;
					handler.sendMessage(msg);
				}
				// when touch inside play area, if the string is already held, pass
				else if (event.getX(pointerIndex) >= play1Left && event.getX(pointerIndex) < play1Right) {
					float playRangeLeft = 0;
					float playRangeWidth = 0;
					
					// Left and Right boundary of region where the user can play
					if (event.getX(pointerIndex) >= play1Left && event.getX(pointerIndex) < play1Right) {
						playRangeLeft = play1Left;
						playRangeWidth = play1Right - play1Left;
					}
					
					// Only one plucking finger may hold a string at a time; a second touch on a
					// held string plays nothing and adds no Finger.
					if (stringState[stringInd]) {
						// if there is sound playing that position at present, then ignore
						break;
					}
					// Position across the play area maps to volume through a square curve with a
					// 0.05 floor, so the leftmost edge is still audible. Example: a touch halfway
					// across gives 0.05 + 0.95*0.25 = 0.2875.
					float volume = (float)(event.getX(pointerIndex) - playRangeLeft) / (float)playRangeWidth;
					volume = (float) Math.pow(volume, 2);
					volume = 0.05f + 0.95f*volume;
					if (volume > 1.f) 
						volume = 1.f;
					// Dynamic level is 0 in the first third of the play area, 1 up to four fifths,
					// and 2 beyond.
					int dynamic = 0;
					if (event.getX(pointerIndex) > playRangeLeft + playRangeWidth /
							3)
						dynamic = 1;
					if (event.getX(pointerIndex) > playRangeLeft + playRangeWidth *
							(4.f/5.f))
						dynamic = 2;
					qualelixSound.play(stringInd, volume, dynamic); // play sound
					
					// add new Finger in fingerlist with playFinger setting to 0, a plucking finger
					fingerList.add(new Finger(event.getPointerId(pointerIndex),
												stringInd, 0, x, y));
					
					stringState[stringInd] = true;
					
					// overlapping pluckedStrings image
					Message msg = new Message();
					msg.what = MSG.PLUCKED; // send PLUCKED for fading the alpha value of pressed string
					msg.arg1 = stringInd;
					handler.sendMessage(msg);
				}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Stays false unless some finger in the list is handled, so a move with no tracked
				// fingers is reported as not consumed.
				eventDeal = false;
				for (int i = 0; i < fingerList.size(); i ++) {
					Finger finger = fingerList.get(i);
					Log.i("finger", "fingerSize : " + fingerList.size() + " fingerIndex : " + i);

					if (fingerList.get(i).playFinger == 0) {
						if (event.getY(event.findPointerIndex(finger.fingerID)) > height) {
							// when the user hits into the dark region(qualelix isn't located in that area), currently not implemented
							continue;
						}

						// calculate stringInd from coordinate of event
						int stringInd = (int) ((float)event.getY(event.findPointerIndex(finger.fingerID))/(float)height * 12.f);
						if (stringInd >= 12)
							stringInd = 11;
						if (stringInd < 0)
							stringInd = 0;
						
						float playRangeLeft = 0;
						float playRangeWidth = 0;
						if (stringInd <= 12) {
							playRangeLeft = play1Left;
							playRangeWidth = play1Right - play1Left;
						}
						
						// A sliding finger sounds a string only on entering a band not already
						// held, so staying inside its own band never replays it.
						if (stringState[stringInd]) {
							// if there is sound playing that position at present, then ignore
							continue;
						}
						
						float volume = (float)(event.getX(event.findPointerIndex(finger.fingerID)) - playRangeLeft) / (float)playRangeWidth;
						volume = (float) Math.pow(volume, 2);
						volume = 0.05f + 0.95f*volume;
						if (volume > 1.f) 
							volume = 1.f;
						int dynamic = 0;
						if (event.getX(event.findPointerIndex(finger.fingerID)) > playRangeLeft + playRangeWidth/3)
							dynamic = 1;
						if (event.getX(event.findPointerIndex(finger.fingerID)) > playRangeLeft + playRangeWidth * (4.f/5.f))
							dynamic = 2;
						qualelixSound.play(stringInd, volume, dynamic);

						// set the previous state of string region to false
						stringState[fingerList.get(i).stringIndex] = false;

						// set the next current state of the region to true
						stringState[stringInd] = true;
						
						fingerList.get(i).stringIndex = stringInd; // change the finger's previous stringInd to the next current stringInd
						
						// overlapping pluckedStrings image
						Message msg = new Message();
						msg.what = MSG.PLUCKED; // send PLUCKED for fading the alpha value of pressed string
						msg.arg1 = stringInd;
						handler.sendMessage(msg);
						eventDeal = true;
					}
					else if (fingerList.get(i).playFinger == 1) {
						try {
							float diffY = event.getY(event.findPointerIndex(finger.fingerID)) - finger.baseY;
							// Bend factor grows exponentially with vertical distance from the
							// touch-down point: moving a full view height with nongAmount 0 gives
							// 2^(0.5*2*1) = 2, one octave; nongAmount 100 gives 2^2. The sign of
							// diffY is discarded, so up and down bend the same way.
							float rateY = (float) Math.pow(2, (50.f + (nongAmount / 2.f)) /100.f * 2.f * Math.abs(diffY)/ height );
							
							float diffX = event.getX(event.findPointerIndex(finger.fingerID)) - finger.baseX;
							if (diffX < 0.f) diffX = 0;
							// Dragging right lowers pitch: diffX equal to 0.75 of the width halves
							// the rate (2^-1). Leftward motion is clamped to zero above so it
							// never raises pitch.
							float rateX = (float) Math.pow(2, -1.f / 0.75f * diffX/ width );

							qualelixSound.setpitch(finger.stringIndex, rateX * rateY);
							
							Message msg = new Message();
							// The displacement is measured from where the finger first touched,
							// not from its previous position.
							msg.what = MSG.NONGMOVE; // pass the displacement on to the string's nong view
							msg.arg1 = finger.stringIndex;
							msg.obj = new Difference(diffX, diffY);
							handler.sendMessage(msg);
						} catch (IllegalArgumentException e) {
							Log.e("qualelix", "java.lang.IllegalArgumentException");
						}
						eventDeal = true;
					}
				
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				{
					int index = event.getActionIndex();
					if (fingerList.size() > 0) {
						int fingerIndex = 0;
						// Finds the Finger whose pointer id maps to the lifting pointer's index;
						// if none matches, the event is consumed without changing any state.
						while (event.findPointerIndex(fingerList.get(fingerIndex).fingerID) != index) {
							fingerIndex ++;
							if (fingerIndex >= fingerList.size())
								return true;
						}
						
						if (fingerList.get(fingerIndex).playFinger == 0) {
							stringState[fingerList.get(fingerIndex).stringIndex] = false;
						}
						else if (fingerList.get(fingerIndex).playFinger == 1) {
							Message msg = new Message(); // send message killing the vibration!
							msg.what = MSG.NONGOUT;
							msg.arg1 = fingerList.get(fingerIndex).stringIndex;
							handler.sendMessage(msg);
							
							// Releasing a vibration finger restores the string's pitch, so bending
							// stops as soon as the finger lifts.
							qualelixSound.setRateArrayToOri(fingerList.get(fingerIndex).stringIndex); // restore the original pitch
						}
						else if (fingerList.get(fingerIndex).playFinger == 2) {
							qualelixSound.setRateArrayToOri(fingerList.get(fingerIndex).stringIndex);
						}
						// Removal keeps fingerList in step with the pointers that are down; stale
						// entries would keep their strings marked as held.
						fingerList.remove(fingerIndex);
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture lets go of every finger, as if each one had lifted.
				for (int i = 0; i < fingerList.size(); i ++) {
					stringState[fingerList.get(i).stringIndex] = false;
					if (fingerList.get(i).playFinger == 1) {
						Message msg = new Message();
						msg.what = MSG.NONGOUT;
						msg.arg1 = fingerList.get(i).stringIndex;
						handler.sendMessage(msg);
					}
					qualelixSound.setRateArrayToOri(fingerList.get(i).stringIndex);
				}
				fingerList.clear();
				break;
		}
		return eventDeal;
	}
	 private Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message returnMsg) {
		    	// PLUCKED fades the plucked-string highlight from 255 toward 0 in steps of 10,
		    	// every 10 ms, about a quarter second. It runs on a new thread and redraws through
		    	// postInvalidate, since invalidate may only be called from the UI thread.
		    	if (returnMsg.what == MSG.PLUCKED) { // fade out the highlight of the plucked string
		    		final int stringInd = returnMsg.arg1;
		    		
		    		Thread alphaThread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							for (int i = 255; i > 0; i -= 10) {
			    				alphaList[stringInd] = i;
			    				postInvalidate();
			    				try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});
		    		alphaThread.start();
	    		
		    	}
		    	else { // forward the message to the string's nong view
		    		Message msg = new Message();
					msg.what = returnMsg.what;
					msg.obj = returnMsg.obj;
					nongLLArray[returnMsg.arg1].handler.sendMessage(msg);
		    	}
		    	
		    };
		  };
}
