/*
 * Application config that can take a service key at runtime and split it into service, client and
 * game IDs. Each getter returns the runtime value once setServiceKey has succeeded, and the
 * inherited value while its field is still null.
 */
package kr.co.callalin.npaccount;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.android.NXPContextInterface;
import com.callalin.core.android.NXPDefaultApplicationConfig;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToyApplicationInfoUtil;

public class NXPToyApplicationConfig extends NXPDefaultApplicationConfig {

    private String serviceKey;
    private String serviceId;
    private String clientId;
    private String gameId;

    public NXPToyApplicationConfig(@NonNull NXPContextInterface contextInterface) {
        super(contextInterface);
    }

    @NonNull
    @Override
    public String getClientId() {
        return null == clientId ? super.getClientId() : clientId;
    }

    @NonNull
    @Override
    public String getGameId() {
        return null == gameId ? super.getGameId() : gameId;
    }

    @NonNull
    @Override
    public String getServiceId() {
        return null == serviceId ? super.getServiceId() : serviceId;
    }

    @NonNull
    @Override
    public String getServiceKey() {
        return null == serviceKey ? super.getServiceKey() : serviceKey;
    }


    /**
     * Parts 0, 1 and 2 become serviceId, clientId and gameId. All three are read before any field
     * is assigned, so if any read throws, the previous key and IDs stay unchanged and false is
     * returned instead of the exception.
     */
    public boolean setServiceKey(@NonNull String serviceKey) throws IllegalArgumentException {
        try {
            String tempServiceId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, 0);
            String tempClientId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, 1);
            String tempGameId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, 2);

            this.serviceKey = serviceKey;
            this.serviceId = tempServiceId;
            this.clientId = tempClientId;
            this.gameId = tempGameId;
        } catch (Exception e) {
            ToyLog.d("Invalid ServiceKey: " + serviceKey + ". Exception: " + e.toString());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds the config from the application manager singleton, which is passed as the context
     * interface.
     */
    private NXPToyApplicationConfig() {
        super(NXPApplicationManager.getInstance());
    }
}
