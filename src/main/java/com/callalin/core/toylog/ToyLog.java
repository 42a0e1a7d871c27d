/*
 * Static entry point that forwards each call to the single log manager, fixing the level per
 * method and using NotDefine as the test code everywhere except in it.
 */
package com.callalin.core.toylog;

import android.content.pm.PackageManager;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.toylog.constant.NXToyLogLevel;

public class ToyLog {
	public static void d(String message) {
		// The (Object) null cast passes a one-element array holding null, which parseVarargs turns
		// into an empty map, so these one-argument methods log no extra data.
		NXToyLogManager.getInstance().log(NXToyLogLevel.DEBUG, NXToyIntegrationTestCode.NotDefine, message, (Object) null);
	}

	public static void e(String message) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.ERROR, NXToyIntegrationTestCode.NotDefine, message, (Object) null);
	}

	/**
	 * Arguments alternate keys and values. Each method here must call log directly, because the
	 * caller's frame is found by counting stack depth from log.
	 */
	public static void e(String message, Object... columnNameAndData) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.ERROR, NXToyIntegrationTestCode.NotDefine, message, columnNameAndData);
	}

	public static void dd(String message) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.DEVELOP, NXToyIntegrationTestCode.NotDefine, message, (Object) null);
	}

	public static void v(String message) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.VERBOSE, NXToyIntegrationTestCode.NotDefine, message, (Object) null);
	}

	public static void i(String message) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.INFO, NXToyIntegrationTestCode.NotDefine, message, (Object) null);
	}

	public static void i(String message, Object... columnNameAndData) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.INFO, NXToyIntegrationTestCode.NotDefine, message, columnNameAndData);
	}

	/**
	 * Always logs at DEBUG level, and this is the only method here that lets the caller choose the
	 * test code.
	 */
	public static void it(NXToyIntegrationTestCode testCode, String message) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.DEBUG, testCode, message, (Object) null);
	}

	public static void setSendToServer(boolean sendToServer) {
		NXToyLogManager.getInstance().setSendToServer(sendToServer);
	}

	public static boolean isEnabledLogcatLogger() {
		return NXToyLogManager.getInstance().isEnabledLogcatLogger();
	}

	public static void setupLogcatLogger(PackageManager packageManager) {
		NXToyLogManager.getInstance().setupLogcatLogger(packageManager);
	}
	
}
