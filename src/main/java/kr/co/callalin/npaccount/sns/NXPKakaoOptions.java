/*
 * Holds the settings for two popups, one tied to connecting and one to disconnecting, each a
 * PopupOptions with an enabled flag, a title and a message. New instances start both popups
 * enabled with empty title and message.
 */
package kr.co.callalin.npaccount.sns;

import androidx.annotation.NonNull;

import com.callalin.core.util.NXStringUtil;

public class NXPKakaoOptions {
    private PopupOptions connectPopup = new PopupOptions();
    private PopupOptions disconnectPopup = new PopupOptions();

    @NonNull
    public PopupOptions getConnectPopupOptions() {
        return connectPopup;
    }

    @NonNull
    public PopupOptions getDisconnectPopupOptions() {
        return disconnectPopup;
    }

    /**
     * The given object is stored by reference, not copied, so later edits made through the
     * caller's reference apply here too.
     */
    public void setConnectPopupOptions(PopupOptions popupOptions) {
        connectPopup = popupOptions;
    }

    public void setDisconnectPopupOptions(PopupOptions popupOptions) {
        disconnectPopup = popupOptions;
    }
    public static class PopupOptions {
        private boolean enabled;
        private String title;
        private String message;

        public PopupOptions() {
            this(true, "", "");
        }

        public PopupOptions(boolean enabled, String title, String message) {
            this.enabled = enabled;
            this.title = title;
            this.message = message;
        }

        @NonNull
        public String getMessage() {
            return message;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Input that NXStringUtil.isNotBlank rejects is stored as an empty string; the
         * three-argument constructor stores title and message without this step.
         */
        public void setMessage(String message) {
            this.message = NXStringUtil.isNotBlank(message) ? message : "";
        }

        public void setTitle(String title) {
            this.title = NXStringUtil.isNotBlank(title) ? title : "";
        }
    }
}
