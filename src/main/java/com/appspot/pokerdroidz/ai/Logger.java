/*
 * Sends tagged messages at four levels to Android's Log when that class resolves, and otherwise to
 * standard output with a level prefix. Nothing is written unless PokerTable.canLookUpMethods()
 * returns true.
 */
package com.appspot.pokerdroidz.ai;

import android.util.Log;

public class Logger {
	public static int debug(String TAG, String message) {
		if(PokerTable.canLookUpMethods()) {
			if(isLogAvailable()) {
				Log.d(TAG, message);
			} else {
				System.out.print("[DEBUG]" + TAG + " " + message + "\n");
			}
		}
		// Every level returns 1, whether or not anything was written.
		return 1;
	}
	
	private static boolean isLogAvailable() {
		boolean found;
        try
        {
                // A null loader asks the bootstrap loader, and false skips static initialization,
                // so this call only tests whether the class is present.
                Class.forName("android.util.Log", false, null);
                found = true;
        } catch (ClassNotFoundException e)
        {
                found = false;
        }
        return(found);
	}
	
	public static int error(String TAG, String message) {
		if(PokerTable.canLookUpMethods()) {
			if(isLogAvailable()) {
				Log.e(TAG, message);
			} else {
				System.out.print("[ERROR]" + TAG + " " + message + "\n");
			}
		}
		return 1;
	}
	
	public static int info(String TAG, String message) {
		if(PokerTable.canLookUpMethods()) {
			if(isLogAvailable()) {
				Log.i(TAG, message);
			} else {
				System.out.print("[INFO]" + TAG + " " + message + "\n");
			}
		}
		return 1;
	}
	
	public static int warn(String TAG, String message) {
		if(PokerTable.canLookUpMethods()) {
			if(isLogAvailable()) {
				Log.w(TAG, message);
			} else {
				System.out.print("[WARNING]" + TAG + " " + message + "\n");
			}
		}
		return 1;
	}
}
