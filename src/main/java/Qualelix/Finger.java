/*
 * Plain record of one touch: an ID, a string index, a playing-finger code and base coordinates.
 */
package Qualelix;

public class Finger {
	public int fingerID = -1;
	public int stringIndex = -1;
	public int playFinger = 2;
	public float baseX = 0.0f;
	public float baseY = 0.0f;
	
	/**
	 * The defaults repeat the field initializers: -1 for both indices, 2 for playFinger and a zero
	 * base point.
	 */
	public Finger(){
		this.fingerID = -1;
		this.stringIndex = -1;
		this.playFinger = 2;
		this.baseX = 0.0f;
		this.baseY = 0.0f;
	}
	
	public Finger(int fId, int sIndex, int finger, float baseX, float baseY){
		this.fingerID = fId;
		this.stringIndex = sIndex;
		this.playFinger = finger;
		this.baseX = baseX;
		this.baseY = baseY;
	}
}
