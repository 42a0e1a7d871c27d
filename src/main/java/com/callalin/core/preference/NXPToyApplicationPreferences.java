/*
 * Persists one application config object in a private SharedPreferences file and later rebuilds it
 * as its concrete class. setApplicationConfig wraps the config in NXPApplicationConfigInfo, which
 * records the class name and the config's JSON, then stores that wrapper as JSON.
 * getApplicationConfig parses the wrapper and uses the recorded name to deserialize the inner JSON
 * by reflection. The shared singleton must be initialized with a Context first; until then writes
 * are ignored and reads return null.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

public class NXPToyApplicationPreferences {

    private static final String PREF_NAME = "nxp_toy_application_pref";
    private static final String KEY_APPLICATION_CONFIG_INFO = "nxp_application_config_info";

    private static NXPToyApplicationPreferences instance = null;
    private SharedPreferences preference;

    private NXPToyApplicationPreferences() {
    }

    public static NXPToyApplicationPreferences getInstance() {
        if (instance == null) {
            synchronized (NXPToyApplicationPreferences.class) {
                if (instance == null) {
                    instance = new NXPToyApplicationPreferences();
                }
            }
        }

        return instance;
    }

    /**
     * Must run before the other methods; calling it again binds to the same named preferences
     * file.
     */
    public void initialize(Context context) {
        preference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setApplicationConfig(@NonNull NXPApplicationConfigInterface appConfig) {
        if (preference == null) {
            return;
        }

        String appConfigInfoString = null;
        try {
            NXPApplicationConfigInfo appConfigInfo = new NXPApplicationConfigInfo(appConfig);
            appConfigInfoString = NXJsonUtil.toJsonString(appConfigInfo);
        } catch (Exception e) {
            ToyLog.d("Failed converting appConfigInfo into json. Exception : " + e.toString());
            e.printStackTrace();
        }

        // Skips the write when no JSON was produced, so any config stored earlier stays as it was.
        if (NXStringUtil.isNull(appConfigInfoString)) {
            return;
        }

        preference.edit().putString(KEY_APPLICATION_CONFIG_INFO, appConfigInfoString).apply();
    }

    @Nullable
    public NXPApplicationConfigInterface getApplicationConfig() {
        if (preference == null) {
            return null;
        }

        String configInfoString = preference.getString(KEY_APPLICATION_CONFIG_INFO, null);
        if (NXStringUtil.isNull(configInfoString)) {
            return null;
        }

        NXPApplicationConfigInfo configInfo = null;
        try {
            configInfo = NXJsonUtil.fromObject(configInfoString, NXPApplicationConfigInfo.class);
        } catch (Exception e) {
            ToyLog.d("Failed to parse configInfoString. Exception : " + e.toString());
            e.printStackTrace();
        }

        // An entry that cannot be parsed is deleted, so later reads do not retry it.
        if (configInfo == null) {
            removeApplicationConfig();
            return null;
        }

        NXPApplicationConfigInterface applicationConfig = configInfo.getApplicationConfig();
        // The wrapper parsed, but its class or data could not be restored, for example because the
        // recorded class no longer exists. The entry is removed and null is returned.
        if (applicationConfig == null) {
            removeApplicationConfig();
        }

        return applicationConfig;
    }

    public void removeApplicationConfig() {
        if (preference == null) {
            return;
        }

        preference.edit().remove(KEY_APPLICATION_CONFIG_INFO).apply();
    }

    /**
     * Holds the config's fully qualified class name next to its own JSON, so the concrete type
     * survives the round trip through the interface-typed API.
     */
    private class NXPApplicationConfigInfo {

        private String className;
        private String appConfigData;

        NXPApplicationConfigInfo(@NonNull NXPApplicationConfigInterface applicationConfig) {
            className = applicationConfig.getClass().getName();

            try {
                // If this fails, appConfigData stays null.
                appConfigData = NXJsonUtil.toJsonString(applicationConfig);
            } catch (Exception e) {
                ToyLog.d("Failed to convert appConfig into json. Exception : " + e.toString());
                e.printStackTrace();
            }
        }

        NXPApplicationConfigInterface getApplicationConfig() {
            NXPApplicationConfigInterface applicationConfig = null;
            if (!NXStringUtil.isNull(className) && !NXStringUtil.isNull(appConfigData)) {
                try {
                    // Class.forName needs the recorded class to be loadable. If that class does
                    // not implement NXPApplicationConfigInterface, the cast throws, the exception
                    // is logged, and null is returned.
                    applicationConfig = (NXPApplicationConfigInterface) NXJsonUtil.fromObject(appConfigData,
                            Class.forName(className));
                } catch (ClassNotFoundException e) {
                    ToyLog.d("Class not found for Name + " + className + ". Exception : " + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    ToyLog.d("Failed to parse appConfigData. Exception : " + e.toString());
                    e.printStackTrace();
                }
            }
            return applicationConfig;
        }
    }
}
