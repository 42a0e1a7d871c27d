/*
 * Builds locale-dependent web addresses for the account service's sign-up, terms and privacy
 * pages, and offers small UI helpers for toasts, error alerts, clickable text and an in-app web
 * dialog. getLanguage maps the stored country code to a language code, and getHost maps that
 * language to a subdomain, so the legal page addresses depend on both. The terms and privacy
 * addresses switch to fixed pages when region-based support is on and the initial country is JP.
 * All inputs come from the shared preference controller and config manager singletons, and the
 * class keeps no state of its own.
 */
package kr.co.callalin.android.sns.nxarena.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.android.sns.nxarena.ui.NXPArenaWebDialog;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPArenaUtil {
    public static final int VERIFY_MODE_C = 0;
    public static final int VERIFY_MODE_N = 1;
    public static final int VERIFY_MODE_S = 2;

    @NonNull
    private static String getHost() {
        switch (getLanguage()) {
            case "zh":
                return "tw";
            case "th":
                return "th";
            default:
                return "www";
        }
    }

    /**
     * Maps the stored country code to a two-letter language code; only the twelve listed countries
     * get their own language, and any other code becomes en.
     */
    @NonNull
    private static String getLanguage() {
        NXToyCommonPreferenceController nxToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance();

        String countryCode = nxToyCommonPreferenceController.getCountry();

        switch (countryCode) {
            case "JP":
                return "ja";
            case "FR":
                return "fr";
            case "ES":
                return "es";
            case "RU":
                return "ru";
            case "IT":
                return "it";
            case "TW":
                return "zh";
            case "TR":
                return "tr";
            case "DE":
                return "de";
            case "PL":
                return "pl";
            case "TH":
                return "th";
            case "PT":
                return "pt";
            case "NL":
                return "nl";
            default:
                return "en";
        }
    }

    @NonNull
    private static String getLegalURL() {
        // Host and language are resolved separately, so country TW yields host tw with path
        // language zh, and an unlisted country yields host www with en.
        return String.format("https://%s.callalin.com/main/%s/legal", getHost(), getLanguage());
    }

    /**
     * Unlike the legal pages, the sign-up address starts from the Arena server URL in the app
     * config and adds the language plus the service ID as app_id, so it changes with both the
     * server setting and the stored country.
     */
    public static String getSignUpURL() {
        String baseUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Arena);
        String format = "%s/account/%s/global/signup?app_type=toy_region&app_id=%s";
        String serviceID = NXPApplicationConfigManager.getInstance().getServiceId();
        return String.format(format, baseUrl, getLanguage(), serviceID);
    }

    @NonNull
    public static String getTermURL() {
        // The fixed page is used only when region-based customer support is enabled and the
        // initial country flag is exactly JP; otherwise the localized legal page with /tou is
        // returned.
        if (shouldUseJapanURL()) {
            return "https://m.callalin.com/terms/12";
        }
        return getLegalURL() + "/tou";
    }

    @NonNull
    public static String getPolicyURL() {
        if (shouldUseJapanURL()) {
            return "https://m.callalin.com/terms/13";
        }
        return getLegalURL() + "/privacy";
    }

    /**
     * Uses the initial country flag rather than the current country read by getLanguage, so the
     * two can disagree; the comparison is case-sensitive and cannot throw on null because the
     * literal is on the left.
     */
    private static boolean shouldUseJapanURL() {
        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        boolean useArenaCSByRegion = pref.getUseArenaCSByRegion();
        String initCountryFlag = pref.getInitCountryFlag();

        return useArenaCSByRegion && "JP".equals(initCountryFlag);
    }

    public static void showToastMessage(final Activity activity, final String strMsg) {
        // Posts to the UI thread so callers on background threads can still show the long toast.
        activity.runOnUiThread(() -> NXToastUtil.show(activity.getApplicationContext(), strMsg, Toast.LENGTH_LONG));
    }

    public static void showErrorAlert(Activity activity, String msg, int errorCode) {
        // Error codes other than success and the unverified-user code are appended to the message,
        // so message Login failed with code 500 becomes Login failed(500), while the two excluded
        // codes leave the message as is.
        if(errorCode != AuthErrorCode.Success.value && errorCode != AuthErrorCode.NotVerifiedArenaUser.value) {
            msg += "(" + errorCode + ")";
        }

        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        // The confirm button label is looked up in the stored locale, and the button is given a
        // null click listener.
        builder.setMessage(msg).setPositiveButton(
                NXLocalizedString.getText(activity, NXToyCommonPreferenceController.getInstance().getLocale(),  R.string.npres_auth_arena_error_alret_confirm), null).show();
    }

    /**
     * Pairs a piece of visible text with the click handler that makeSpannable attaches where that
     * text first appears.
     */
    public static class NXClickableSpan {
        ClickableSpan clickableSpan;
        String content;

        public NXClickableSpan(@NonNull String content, @NonNull ClickableSpan clickableSpan){
            this.content = content;
            this.clickableSpan = clickableSpan;
        }

        public ClickableSpan getClickableSpan() {
            return clickableSpan;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * For each entry the first occurrence of its text is located, and three spans cover the same
     * range: the click handler, an underline and black text. With originalStr Agree to Terms and
     * content Terms, start is 9 and end is 14. Only the first match is styled, and the
     * inclusive-exclusive flag grows the spans over text inserted at their start but not at their
     * end.
     */
    public static Spannable makeSpannable(String originalStr, List<NXClickableSpan> clickableSpans) {
        Spannable spannable = new SpannableString(originalStr);

        for (NXClickableSpan clickableSpan : clickableSpans) {
            String content = clickableSpan.getContent();
            int start = originalStr.indexOf(content);
            int end = start + content.length();

            spannable.setSpan(clickableSpan.getClickableSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    public static void showWeb(final Activity activity, String url){
        // Opens the page in a dialog fragment through the activity's framework fragment manager,
        // tagged with the dialog class name.
        NXPArenaWebDialog dialog = NXPArenaWebDialog.newInstance(activity, url);
        dialog.show(activity.getFragmentManager(), "NXPArenaWebDialog");
    }
}
