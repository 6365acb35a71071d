/*
 * Makes random UUID strings and keeps one static mask string that callers set and read.
 */
package com.quaronix;

import java.util.UUID;

public class Uuid {
	
	private static String s_mask;
	
	public static String generateId() {
		return UUID.randomUUID().toString();
	}
	
	public static void setMask(String s_mask) {
		Uuid.s_mask = s_mask;
	}
	
	public static String getMask() {
		return s_mask;
	}
	
}
