// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android), which Maven does not serve here:
// the log levels a config can take.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
