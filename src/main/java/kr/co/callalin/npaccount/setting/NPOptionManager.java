/*
 * Keeps one process-wide set of options, loaded lazily from the common preferences and patched
 * through setOptions. setOptions makes sure the current options exist and snapshots them. It then
 * applies the login-type list and three tri-state flags from the patch, writing each accepted
 * value both to the preferences and to the current options. Registered listeners are notified only
 * when the result differs from the snapshot. A patch field left at NotInitialized, or a null or
 * empty login list, leaves that setting untouched. Loading and patching are serialized on the
 * class monitor, and the finalizer callback drops the singleton so the next getInstance builds a
 * new manager.
 */
package kr.co.callalin.npaccount.setting;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NPOptionManager {

    /**
     * Receives the manager's own current options object, not a copy, after a patch changed
     * something.
     */
    public interface OptionChangeListener {
        void onUpdate(@NonNull NPOptions patchedOptions);
    }

    private static NPOptionManager instance = null;

    /**
     * Once this callback runs the singleton reference is cleared, so the next getInstance creates
     * a fresh manager whose options are reloaded from preferences.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NPOptions currentOptions;

    /**
     * Copy-on-write iteration walks a snapshot, so a listener may add or remove listeners during a
     * dispatch, and adding the same listener twice registers it once.
     */
    private final Set<OptionChangeListener> optionChangeListenerSet = new CopyOnWriteArraySet<>();

    private NPOptionManager() {}

    /**
     * Runs on the thread that called setOptions while that thread still holds the class lock.
     */
    private void dispatchUpdateEvent(@NonNull NPOptions patchedOptions) {
        for (OptionChangeListener changeListener : optionChangeListenerSet) {
            changeListener.onUpdate(patchedOptions);
        }
    }

    public static NPOptionManager getInstance() {
        if (instance == null) {
            synchronized (NPOptionManager.class) {
                if (instance == null) {
                    instance = new NPOptionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requires currentOptions to be loaded, which setOptions guarantees. Duplicate types collapse
     * in the set, and the stored order is whatever the HashSet yields. If no entry is valid and
     * the list is not the single default value, nothing is saved.
     */
    private void saveDefaultLoginTypes(@NonNull NPOptions newOptions) {
        List<Integer> memberships = newOptions.getLoginTypeList();
        if (memberships == null || memberships.isEmpty()) {
            ToyLog.d("memberships size is 0");
            return;
        }

        Set<Integer> validSet = new HashSet<>();
        boolean modified = false;

        //기본값이 넘어왔을 경우 currentOptions 초기화
        if (memberships.size() == 1 && memberships.get(0) == NXToyLoginType.LoginTypeDefault.getValue()) {
            ToyLog.d("NPOption's membership should be reset");
            modified = true;
        }

        for (int currentMembership : memberships) {
            boolean isValid = NXToyLoginType.isValidLoginType(currentMembership);
            if (isValid) {
                validSet.add(currentMembership);
                modified = true;
            }
        }

        if (!modified) {
            return;
        }

        ToyLog.d("valid membershipList:" + validSet);
        NXToyCommonPreferenceController.getInstance().setOptionUseMemberships(NXJsonUtil.toJsonString(validSet));

        currentOptions.setLoginTypeList(new ArrayList<>(validSet));
    }

    private void saveGoogleSignInInsteadOfGcidLogin(@NonNull NPOptions newOptions) {
        int newGoogleSignInOption = newOptions.getGoogleSignInInsteadOfGcidLogin();
        // NotInitialized means the caller did not set this field, so the stored value and the
        // current flag stay as they were.
        if (newGoogleSignInOption != NPOptions.GoogleSignInInsteadOfGcidLoginOption.NotInitialized) {
            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            preferenceController.setGoogleSignInInsteadOfGcidLogin(newGoogleSignInOption);
            // The raw integer is persisted, but the in-memory flag is true only for Enabled, so
            // any other value, such as 2, reads as disabled.
            currentOptions.setGoogleSignInInsteadOfGcidLogin(newGoogleSignInOption == NPOptions.GoogleSignInInsteadOfGcidLoginOption.Enabled);
        }
    }

    private void saveUseNgsm(@NonNull NPOptions newOptions) {
        int newNgsmEnabled = newOptions.getNgsmEnabled();
        if (newNgsmEnabled != NPOptions.NgsmOption.NotInitialized) {
            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            preferenceController.setUseNgsm(newNgsmEnabled);
            currentOptions.setNgsmEnabled(newOptions.getNgsmEnabled() == NPOptions.NgsmOption.Enabled);
        }
    }

    private void saveUseNexonCI(@NonNull NPOptions newOptions) {
        int useNexonCI = newOptions.getUseNexonCI();
        if (useNexonCI != NPOptions.NexonCIOption.NotInitialized) {
            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            preferenceController.setUseNexonCI(useNexonCI);
            currentOptions.setUseNexonCI(useNexonCI == NPOptions.NexonCIOption.Enabled);
        }
    }

    public void addOptionChangeListener(@NonNull OptionChangeListener listener) {
        optionChangeListenerSet.add(listener);
    }

    @NonNull
    public NPOptions getOptions() {
        if (currentOptions != null) {
            return currentOptions;
        }

        synchronized (NPOptionManager.class) {
            if (currentOptions != null) {
                return currentOptions;
            }

            final NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();

            List<Integer> membershipList = (List<Integer>) NXJsonUtil.fromObject(
                    preference.getOptionUseMemberships(),
                    new TypeToken<LinkedList<Integer>>() {
                    }.getType()
            );

            int googleSignIn = preference.getGoogleSignInInsteadOfGcidLogin();
            int ngsmEnabled = preference.getUseNgsm();
            int nexonCIEnabled = preference.getUseNexonCI();

            // Only a stored Enabled becomes true, and anything else, including NotInitialized,
            // yields Disabled, so loaded options never hold NotInitialized for these three flags.
            NPOptions options = new NPOptions(membershipList);
            options.setGoogleSignInInsteadOfGcidLogin(googleSignIn == NPOptions.GoogleSignInInsteadOfGcidLoginOption.Enabled);
            options.setNgsmEnabled(ngsmEnabled == NPOptions.NgsmOption.Enabled);
            options.setUseNexonCI(nexonCIEnabled == NPOptions.NexonCIOption.Enabled);

            currentOptions = options;
            return currentOptions;
        }
    }

    public void removeOptionChangeListener(@NonNull OptionChangeListener listener) {
        optionChangeListenerSet.remove(listener);
    }

    public void setOptions(NPOptions newOptions) {
        synchronized (NPOptionManager.class) {
            if (newOptions == null) {
                ToyLog.d("setOptions param is null");
                return;
            }

            ToyLog.d("setOptions params:" + newOptions);

            // Loads from preferences if needed so the save helpers always have a target; the class
            // monitor is reentrant, so the nested lock in getOptions does not block.
            currentOptions = getOptions();
            // The snapshot gets its own list copy, so the helpers' changes to currentOptions do
            // not leak into it and the comparison below can detect them.
            NPOptions previousOptions = currentOptions.copy();

            saveDefaultLoginTypes(newOptions);
            saveGoogleSignInInsteadOfGcidLogin(newOptions);
            saveUseNgsm(newOptions);
            saveUseNexonCI(newOptions);

            if (!previousOptions.equals(currentOptions)) {
                dispatchUpdateEvent(currentOptions);
            }
        }
    }
}
