package com.brineria.gameworks_payment_java.utility;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. The one-argument overloads log under debug_tag, and the
 * two-argument overloads use the caller's tag. Debug lines are written only while the debug
 * output is enabled; warnings and errors always.
 */
public class GLog {
	public static final String debug_tag = "GWPayment";
	private static boolean show_debug = true;
	
	public static void EnableDebugOutput(boolean enable){
		show_debug = enable;
	}

	public static void Log(String msg) {
		// android.util.Log throws on a null message, so null is logged as a single space instead.
		if (show_debug)
			Log.d(debug_tag, msg == null ? " " : msg);
	}

	public static void LogWarning(String msg) {
		Log.w(debug_tag, msg == null ? " " : msg);
	}

	public static void LogError(String msg) {
		Log.e(debug_tag, msg == null ? " " : msg);
	}

	public static void Log(String tag, String msg) {
		if (show_debug)
			Log.d(tag, msg == null ? " " : msg);
	}

	public static void LogWarning(String tag, String msg) {
		Log.w(tag, msg == null ? " " : msg);
	}

	public static void LogError(String tag, String msg) {
		Log.e(tag, msg == null ? " " : msg);
	}
}
