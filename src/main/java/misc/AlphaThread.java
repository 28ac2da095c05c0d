/*
 * Acts as a background timer for a handler: the receiving thread does the fading while this thread
 * only counts and sleeps. Starting it begins the count at once, and interrupting it ends the count
 * early with a hide message instead of the remaining steps.
 */
package misc;

import android.os.Handler;
import android.os.Message;

import com.bellenix.korinst2.MSG;

public class AlphaThread extends Thread {
	private Handler handler;

	/**
	 * Sends MENU_ALPHA messages with arg1 0..254 every 2 ms; on interrupt sends MENU_HIDE and stops.
	 */
	public AlphaThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		for(int i = 0; i < 255; i++ ) {
			try {
				Message msg = new Message();
				msg.what = MSG.MENU_ALPHA;
				msg.arg1 = i;
				// sendMessage queues onto the handler's own thread; arg1 carries the step count
				// for the receiver to turn into an alpha.
				handler.sendMessage(msg);
				
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG.MENU_HIDE;
				handler.sendMessage(msg);
				break;
			} 
		}
	}
}
