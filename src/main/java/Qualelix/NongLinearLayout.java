/*
 * Inflates a layout of four overlay images into itself and changes their opacity in response to
 * messages posted to its public handler. NONGIN shows the in image, NONGOUT hides all four, and
 * NONGMOVE reads a Difference offset to set the up, down and right images. The handler is created
 * with the looper of the thread that constructs the view, and init must already have filled the
 * image fields before any message arrives.
 */
package Qualelix;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellenix.korinst2.MSG;
import com.bellenix.korinst2.R;

public class NongLinearLayout extends LinearLayout {

	private ImageView nonginIV = null;
	private ImageView nongupIV = null;
	private ImageView nongdownIV = null;
	private ImageView nongrightIV = null;
	
	public NongLinearLayout(Context context) {
		super(context);

        init(context);
	}

	public NongLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);

        init(context);
	}
	public NongLinearLayout(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		
        init(context);
	}

	/**
	 * The inflated children are attached to this layout itself, so findViewById locates them among
	 * its own descendants.
	 */
	private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nong, this, true);
        
        nonginIV = (ImageView) findViewById(R.id.nonginIV);
        nongupIV = (ImageView) findViewById(R.id.nongupIV);
        nongdownIV = (ImageView) findViewById(R.id.nongdownIV);
        nongrightIV = (ImageView) findViewById(R.id.nongrightIV);
	}
	
	/**
	 * Draws nothing itself; only the child images appear.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	}
	
	public Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == MSG.NONGIN) {
    			nonginIV.setAlpha(1.0f);
    		} else if (msg.what == MSG.NONGOUT) {
    			nonginIV.setAlpha(0.0f);
    			nongupIV.setAlpha(0.0f);
    			nongdownIV.setAlpha(0.0f);
    			nongrightIV.setAlpha(0.0f);
    		} else if (msg.what == MSG.NONGMOVE) {
    			float diffX = ((Difference) msg.obj).x;
    			float diffY = ((Difference) msg.obj).y;
    			
    			float alpha;
    			// The sign of diffY picks either the down or the up image and clears the other.
    			// Opacity grows by 0.1 per unit and is capped at 1, so an offset of 5 gives 0.5
    			// and 10 or more gives full opacity.
    			if (diffY >= 0) {
	    			alpha = 0.1f * diffY;
	    			nongdownIV.setAlpha(alpha>1 ? 1:alpha);
	    			nongupIV.setAlpha(0.0f);
    			} else {
    				alpha = -0.1f * diffY;
    				nongdownIV.setAlpha(0.0f);
	    			nongupIV.setAlpha(alpha>1 ? 1:alpha);
    			}
    			
    			// The right image changes only when diffX is above 20, where 0.1 times diffX
    			// already exceeds 1, so it becomes fully opaque. Smaller offsets leave its
    			// previous opacity unchanged.
    			if (diffX > 20) {
    				alpha = 0.1f * diffX;
    				nongrightIV.setAlpha(alpha>1 ? 1:alpha);
    			}
    		}
    	}
    };
}
