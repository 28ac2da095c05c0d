/*
 * Integer codes for the what field of Handler messages. NongLinearLayout switches on NONGIN,
 * NONGOUT and NONGMOVE, and every value here is distinct, so one handler can tell them apart.
 */
package com.bellenix.korinst2;

public class MSG {
	public static int LOADING_HIDE = 11;
	public static final int PLUCKED = 1;
		
	// 농 관련 메시지
	public static final int NONGIN = 2;
	public static final int NONGOUT = 3; 	
	public static final int NONGMOVE = 4;
	
	public static final int TOIIN = 5;
	public static final int TOIOUT = 6;
	public static final int TOIMOVE = 7;
	
	// 메뉴 관련 메시지
	public static final int MENU_ALPHA = 8;
	public static final int MENU_SHOW = 9;
	public static final int MENU_HIDE = 10;
	public static final int ADD_TUNNING = 12;

}
