/*
 * Carries an x/y float offset that NongLinearLayout reads from a Handler message to fade its arrow
 * images.
 */
package Qualelix;

public class Difference {
	public float x = 0.0f;
	public float y = 0.0f;
	
	public Difference(float x, float y){
		this.x = x;
		this.y = y;
	}
}
