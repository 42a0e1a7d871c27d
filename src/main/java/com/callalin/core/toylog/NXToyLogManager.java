/*
 * Routes log calls to loggers kept in a concurrent map keyed by logger class, so there is at most
 * one logger per class. The single instance is built lazily by the holder class, and its
 * constructor registers the plex logger; the logcat logger is added only through
 * setupLogcatLogger. Each log call turns the varargs into an ordered map, finds the calling frame
 * and passes the same data to every registered logger.
 */
package com.callalin.core.toylog;

import android.content.pm.PackageManager;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.logger.NXToyLogcatLogger;
import com.callalin.core.toylog.logger.NXToyLogger;
import com.callalin.core.toylog.logger.NXToyPlexLogger;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.util.NXPackageUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class NXToyLogManager {
	private final Map<Class<? extends NXToyLogger>, NXToyLogger> loggers = new ConcurrentHashMap<>();

	private NXToyStackTraceInfo extractStackTrace() {
		// Index 5 is read as the frame of the code that called a ToyLog method, which relies on
		// log being reached through exactly one ToyLog method; if that frame is still inside
		// ToyLog, the next frame out is used.
		StackTraceElement traceElement = Thread.currentThread().getStackTrace()[5];

		if (traceElement.getClassName().equals(ToyLog.class.getName())) {
			traceElement = Thread.currentThread().getStackTrace()[6];
		}

		int traceLineNumber = traceElement.getLineNumber();
		String traceClassPath = traceElement.getClassName();
		String traceMethodName = traceElement.getMethodName();
		// Strips the package, so "a.b.Foo" gives "Foo"; a name with no dot stays whole because
		// lastIndexOf returns -1.
		String traceClassName = traceClassPath.substring(traceClassPath.lastIndexOf(".") + 1);
		return new NXToyStackTraceInfo(traceClassName, traceMethodName, traceLineNumber + "");
	}

	public static NXToyLogManager getInstance() {
		return Singleton.instance;
	}

	private Map<Object, Object> parseVarargs(Object... columnNameAndData) {
		// A null first element returns an empty map even if later pairs follow, which is what
		// ToyLog's one-argument methods rely on.
		if (columnNameAndData == null || columnNameAndData.length == 0 || columnNameAndData[0] == null) {
			return new LinkedHashMap<>();
		}

		// Arguments are key, value pairs; an odd count is padded with a null, so ("a", 1, "b")
		// gives {a=1, b="null value"}.
		if (columnNameAndData.length % 2 != 0) {
			Object[] bakArray = new Object[columnNameAndData.length + 1];
			System.arraycopy(columnNameAndData, 0, bakArray, 0, columnNameAndData.length);
			bakArray[columnNameAndData.length] = null;
			columnNameAndData = bakArray;
		}

		Map<Object, Object> columnNameAndDataMap = new LinkedHashMap<>();

		for (int i = 0; i < columnNameAndData.length; i += 2) {
			// A null key is skipped together with its value; a repeated key keeps its first
			// position but takes the later value.
			if (columnNameAndData[i] == null) {
				continue;
			}

			String columnName = columnNameAndData[i] instanceof String ? (String)columnNameAndData[i] : columnNameAndData[i].toString();
			columnNameAndDataMap.put(columnName, columnNameAndData[i + 1] == null ? "null value" : columnNameAndData[i + 1].toString());
		}

		return columnNameAndDataMap;
	}

	public boolean isEnabledLogcatLogger() {
		return this.loggers.containsKey(NXToyLogcatLogger.class);
	}

	@SuppressWarnings("ConstantConditions")
	public void log(NXToyLogLevel level, NXToyIntegrationTestCode testCode, String message, final Object... columnNameAndData) {
		if (this.loggers.size() == 0) {
			return;
		}

		// testCode must not be null, or getName throws.
		String testCodeName = testCode.getName();
		Map<Object, Object> columnNameAndDataMap = parseVarargs(columnNameAndData);
		NXToyStackTraceInfo trace = extractStackTrace();

		for (Class<? extends NXToyLogger> key : this.loggers.keySet()) {
			NXToyLogger logger = this.loggers.get(key);

			if (logger == null) {
				continue;
			}

			logger.addLog(level, testCodeName, message, columnNameAndDataMap, trace);
		}
	}

	public void setSendToServer(boolean sendToServer) {
		NXToyPlexLogger logger = (NXToyPlexLogger)this.loggers.get(NXToyPlexLogger.class);

		if (logger == null) {
			return;
		}

		logger.setSendToServer(sendToServer);
	}

	/**
	 * Does nothing if a logcat logger is already registered, so repeated calls add at most one;
	 * otherwise one is added only when isToyControllerAppInstalled returns true.
	 */
	public void setupLogcatLogger(PackageManager packageManager) {
		if (this.loggers.get(NXToyLogcatLogger.class) != null) {
			return;
		}

		if (NXPackageUtil.isToyControllerAppInstalled(packageManager)) {
			this.loggers.put(NXToyLogcatLogger.class, new NXToyLogcatLogger());
		}
	}

	private static class Singleton {
		private static final NXToyLogManager instance = new NXToyLogManager();
	}

	private NXToyLogManager() {
		this.loggers.put(NXToyPlexLogger.class, new NXToyPlexLogger());
	}
}
