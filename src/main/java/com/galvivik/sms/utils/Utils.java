/*
 * Holds one interface for objects that expose their text.
 */
package com.galvivik.sms.utils;

public class Utils {

	public interface hasText {
 
		public CharSequence getText();
 
	}
	
	
}
