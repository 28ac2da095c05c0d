package misc;

import android.os.Handler;
import android.os.Message;

public class AlphaThread extends Thread {
	private Handler handler;

	/**
	 * Sends messages with what 8 and arg1 0..254 every 2 ms; on interrupt sends what 10 and stops.
	 */
	public AlphaThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		for(int i = 0; i < 255; i++ ) {
			try {
				Message msg = new Message();
				msg.what = 8;
				msg.arg1 = i;
				handler.sendMessage(msg);
				
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 10;
				handler.sendMessage(msg);
				break;
			} 
		}
	}
}
