/*
 * Immutable caller location, with class, method and line held as text; the logger copies its three
 * fields into every JSON log entry.
 */
package com.callalin.core.toylog.model;

import androidx.annotation.NonNull;

public class NXToyStackTraceInfo {

    private final String className;

    private final String methodName;

    private final String lineNumber;

    /**
     * Uses empty strings, so the getters return no nulls for an unknown location.
     */
    public NXToyStackTraceInfo() {
        this.className = "";
        this.methodName = "";
        this.lineNumber = "";
    }

    public NXToyStackTraceInfo(String className, String methodName, String lineNumber) {
        this.className = className;
        this.methodName = methodName;
        this.lineNumber = lineNumber;
    }

    public String getClassName() {
        return className;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getMethodName() {
        return methodName;
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + className + " " + methodName + ":" + lineNumber + "]";
    }
}
