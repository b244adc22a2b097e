/*
 * Defines four distinct int constants, numbered one through four, for shared use.
 */
package com.example.jhf;

public class AppConstant {
	
	
	public static final int TO_SIGN_UP = 1;
	
	
	public static final int FIND_PASSWORD = 2;
	
	public static final int TO_MEIFA = 3;
	
	public static final int TO_ANMO = 4;

}
