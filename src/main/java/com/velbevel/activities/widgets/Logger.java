/*
 * info discards its message; logStackTrace prints the throwable's trace to standard error.
 */
package com.velbevel.activities.widgets;

public class Logger {

	public static void info(String tag) {
	}

	public static void logStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
