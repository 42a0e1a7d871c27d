/*
 * Callback interface that passes a game token string to its implementer for configuration setup.
 */
package com.callalin.nexonanalyticssdk.feature.config.callback;

public interface NxConfigurationSetupCallback {
    void setupConfigurationInfo(String gameToken);
}
