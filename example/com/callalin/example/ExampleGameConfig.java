package com.callalin.example;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationManager;

import kr.co.callalin.npaccount.NXPToyApplicationConfig;

/**
 * The example game's settings: the service key from the manifest, and every server type pointing
 * at the stand-in server.
 */
public class ExampleGameConfig extends NXPToyApplicationConfig {
    private final String serverUrl;

    public ExampleGameConfig(@NonNull String serverUrl) {
        super(NXPApplicationManager.getInstance());
        this.serverUrl = serverUrl;
    }

    @NonNull
    @Override
    public String getServerURL(@NonNull ServerType serverType) {
        return serverUrl;
    }
}
