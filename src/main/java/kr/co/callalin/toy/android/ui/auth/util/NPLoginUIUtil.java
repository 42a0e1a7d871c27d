/*
 * Static helpers that turn integer or enum login types into what the login screens show: which
 * types appear, in what order, button and name text, per-user greeting text, selector and icon
 * drawables, and a layout orientation. Integer inputs are converted with
 * NXToyLoginType.convertIntLoginTypeToEnumLoginType and then switched on. Unmatched types fall to
 * a default of an empty string, -1, or priority 100. Text comes from the NXToyLocaleManager
 * singleton, and the LoginTypeNXArena text also depends on two values from
 * NXToyCommonPreferenceController. The class keeps no state of its own, so the helpers can be
 * called in any order.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPLoginUIUtil
{
    /**
     * Filters the given list in place with retainAll and returns that same list object, so the
     * caller's list is changed; a list that cannot remove elements may throw. Kept entries keep
     * their order and duplicates. Types outside the thirteen listed, such as LoginTypeKakao,
     * LoginTypeNXNet, LoginTypeMapleId or LoginTypePlayPark, are removed even though other helpers
     * here give them text.
     */
    public static List<Integer> filterDisplayableMembershipList(List<Integer> membershipList)
    {
        List<Integer> loginTypes = Arrays.asList(
                NXToyLoginType.LoginTypeFaceBook.getValue(),
                NXToyLoginType.LoginTypeGoogle.getValue(),
                NXToyLoginType.LoginTypeNaver.getValue(),
                NXToyLoginType.LoginTypeApple.getValue(),
                NXToyLoginType.LoginTypeNXCom.getValue(),
                NXToyLoginType.LoginTypeNXArena.getValue(),
                NXToyLoginType.LoginTypeTwitter.getValue(),
                NXToyLoginType.LoginTypeNaverChannel.getValue(),
                NXToyLoginType.LoginTypeEmail.getValue(),
                NXToyLoginType.LoginTypeGameCenter.getValue(),
                NXToyLoginType.LoginTypeGuest.getValue(),
                NXToyLoginType.LoginTypeNXJapan.getValue(),
                NXToyLoginType.LoginTypeLine.getValue()
        );

        membershipList.retainAll(loginTypes);

        return membershipList;
    }

    /**
     * Lower numbers sort first. The listed social types take 0 to 8, LoginTypeNaverChannel takes
     * 10 and LoginTypeEmail 11, and any other type gets 100. LoginTypeGameCenter and
     * LoginTypeGuest get 9998 and 9999, so they land after every other type. Every value is small,
     * so subtracting two of them in sortDisplayPriority cannot overflow.
     */
    public static int getDisplayPriorityForIntegrationAccount(int loginType) {
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                return 0;
            case LoginTypeGoogle:
                return 1;
            case LoginTypeNaver:
                return 2;
            case LoginTypeApple:
                return 3;
            case LoginTypeTwitter:
                return 4;
            case LoginTypeLine:
                return 5;
            case LoginTypeNXCom:
                return 6;
            case LoginTypeNXArena:
                return 7;
            case LoginTypeNXJapan:
                return 8;
            case LoginTypeNaverChannel:
                return 10;
            case LoginTypeEmail:
                return 11;
            case LoginTypeGameCenter:
                return 9998;
            case LoginTypeGuest:
                return 9999;
            default:
                return 100;
        }
    }

    /**
     * Button label for a login type, drawn from the npres_sign_in strings. LoginTypeNaverChannel
     * reuses the LoginTypeNaver label, and LoginTypeNXCom, LoginTypeNXNet and LoginTypeNXJapan
     * share one label. LoginTypeKakao, LoginTypeMapleId and LoginTypePlayPark borrow their
     * nplogin_type strings, and unmatched types give an empty string.
     */
    public static String getLoginButtonDisplayText(int loginType)
    {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        switch(NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType))
        {
            case LoginTypeNaver :
                return localeManager.getString(R.string.npres_sign_in_naver);
            case LoginTypeApple :
                return localeManager.getString(R.string.npres_sign_in_apple);
            case LoginTypeFaceBook :
                return localeManager.getString(R.string.npres_sign_in_facebook);
            case LoginTypeTwitter :
                return localeManager.getString(R.string.npres_sign_in_twitter);
            case LoginTypeGoogle :
                return localeManager.getString(R.string.npres_sign_in_google);
            case LoginTypeGameCenter :
                return localeManager.getString(R.string.npres_sign_in_gamecenter);
            case LoginTypeLine :
                return localeManager.getString(R.string.npres_sign_in_line);
            case LoginTypeEmail :
                return localeManager.getString(R.string.npres_sign_in_email);
            case LoginTypeGuest :
                return localeManager.getString(R.string.npres_sign_in_guest);
            case LoginTypeKakao :
                return localeManager.getString(R.string.nplogin_type_kakao_btn);
            case LoginTypeNaverChannel:
                return localeManager.getString(R.string.npres_sign_in_naver);
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXJapan:
                return localeManager.getString(R.string.npres_sign_in_nexon);
            case LoginTypeNXArena :
                // The region-specific label is used only when the region flag is on and the stored
                // init country flag is exactly "JP". A null flag or any other value falls back to
                // the shared label, and both getUserNameAsLoginTypeText overloads apply the same
                // rule.
                boolean useArenaCSByRegion = NXToyCommonPreferenceController.getInstance().getUseArenaCSByRegion();
                String countryFlag = NXToyCommonPreferenceController.getInstance().getInitCountryFlag();

                if(useArenaCSByRegion && "JP".equals(countryFlag))
                {
                    return  localeManager.getString(R.string.npres_sign_in_arena_jp);
                }
                else
                {
                    return localeManager.getString(R.string.npres_sign_in_nexon);
                }
            case LoginTypeMapleId:
                return localeManager.getString(R.string.nplogin_type_mapleid_btn);
            case LoginTypePlayPark:
                return localeManager.getString(R.string.nplogin_type_playpark_btn);
            default: return "";
        }
    }

    /**
     * Short name of a login type, taken from the nplogin_type strings rather than the button
     * labels. Here LoginTypeNXArena has no region check and shares one name with the other three
     * NX types. Unmatched types give an empty string.
     */
    public static String  getNameFromLoginType(int loginType)
    {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        switch(NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType))
        {
            case LoginTypeNaver :
                return localeManager.getString(R.string.nplogin_type_naver_btn);
            case LoginTypeApple :
                return localeManager.getString(R.string.nplogin_type_apple_signin_btn);
            case LoginTypeFaceBook :
                return localeManager.getString(R.string.nplogin_type_facebook_btn);
            case LoginTypeTwitter :
                return localeManager.getString(R.string.nplogin_type_twitter_btn);
            case LoginTypeGoogle :
                return localeManager.getString(R.string.nplogin_type_gplus_btn);
            case LoginTypeGameCenter :
                return localeManager.getString(R.string.nplogin_type_gamecenter_btn);
            case LoginTypeLine :
                return localeManager.getString(R.string.nplogin_type_line_btn);
            case LoginTypeEmail :
                return localeManager.getString(R.string.nplogin_type_email_btn);
            case LoginTypeGuest :
                return localeManager.getString(R.string.nplogin_type_guest_btn);
            case LoginTypeKakao :
                return localeManager.getString(R.string.nplogin_type_kakao_btn);
            case LoginTypeNaverChannel:
                return localeManager.getString(R.string.nplogin_type_naver_btn);
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
            case LoginTypeNXJapan:
                return localeManager.getString(R.string.nplogin_type_nexon_btn);
            case LoginTypeMapleId:
                return localeManager.getString(R.string.nplogin_type_mapleid_btn);
            case LoginTypePlayPark:
                return localeManager.getString(R.string.nplogin_type_playpark_btn);
            default: return "";
        }
    }

    /**
     * Returns a button selector drawable id, or -1 when the type has none. LoginTypeKakao,
     * LoginTypeMapleId and LoginTypePlayPark get -1 here although they have button text, so the id
     * is usable only when it is not -1.
     */
    public static int getLoginSelectorResourceId(int loginType)
    {
        int resourceId;

        switch(NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType))
        {
            case LoginTypeNaver :
            case LoginTypeNaverChannel :
                resourceId =  R.drawable.btn_naver_signin_selector;
                break;
            case LoginTypeApple :
                resourceId =  R.drawable.btn_apple_signin_selector;
                break;
            case LoginTypeFaceBook :
                resourceId =  R.drawable.btn_facebook_signin_selector;
                break;
            case LoginTypeTwitter :
                resourceId =  R.drawable.btn_twitter_signin_selector;
                break;
            case LoginTypeGoogle :
                resourceId =  R.drawable.btn_google_signin_selector;
                break;
            case LoginTypeGameCenter :
                resourceId =  R.drawable.btn_gamecenter_signin_selector;
                break;
            case LoginTypeLine :
                resourceId =  R.drawable.btn_line_signin_selector;
                break;
            case LoginTypeEmail :
                resourceId =  R.drawable.btn_email_signin_selector;
                break;
            case LoginTypeGuest :
                resourceId =  R.drawable.btn_guest_signin_selector;
                break;
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
            case LoginTypeNXJapan:
                resourceId =  R.drawable.btn_nexon_signin_selector;
                break;
            default:
                resourceId = -1;
        }

        return resourceId;
    }

    /**
     * Starts from the configuration orientation and overrides it with portrait when the pixel
     * width is less than two login button widths. Example: a 600 px screen with a 320 px button
     * needs 640 px; since 600 < 640, the result is ORIENTATION_PORTRAIT even in landscape. At 700
     * px the configuration value is returned unchanged.
     */
    public static int getOrientation(Context context){
        int orientation = context.getResources().getConfiguration().orientation;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int nxpWidth = context.getResources().getDimensionPixelSize(R.dimen.login_selector_login_button_width);

        // too narrow for two buttons side by side
        boolean tooNarrowForTwo = width < nxpWidth * 2;
        if(tooNarrowForTwo){
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        return orientation;
    }

    /**
     * Sorts the caller's list in place by getDisplayPriorityForIntegrationAccount; a null list or
     * one with fewer than two elements is left untouched. Elements must not be null, because the
     * comparator unboxes them. Collections.sort is stable, so types of equal priority, such as two
     * unmatched types at 100, keep their input order. Example: [LoginTypeGuest, LoginTypeEmail, an
     * unmatched type] has priorities 9999, 11 and 100, and becomes [LoginTypeEmail, unmatched,
     * LoginTypeGuest].
     */
    public static void sortDisplayPriority(List<Integer> membershipList)
    {
        ToyLog.d("setMembershipList :" + membershipList);

        if (membershipList == null)
        {
            ToyLog.d("membershipList is null");
            return;
        }

        if (membershipList.size() < 2)
            return;

        Collections.sort(membershipList, new Comparator<Integer>()
        {
            @Override
            public int compare(Integer loginType1, Integer loginType2)
            {
                return getDisplayPriorityForIntegrationAccount(loginType1) - getDisplayPriorityForIntegrationAccount(loginType2);
            }
        });
    }

    /**
     * Builds the greeting text for a user. The string for the login type is looked up with the
     * given locale's code, or with the manager's current locale when locale is null. userName is
     * then inserted with String.format.
     */
    public static String getUserNameAsLoginTypeText(@NonNull NXToyLoginType loginType, @NonNull String userName, @Nullable NXLocale.LOCALE locale)
    {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        // Without the locale manager no localized text can be produced, so an empty string is
        // returned; unmatched login types also give an empty string.
        if (localeManager == null)
        {
            return "";
        }

        String localeCode;

        if (locale != null)
        {
            localeCode = locale.getLocaleCode();
        }
        else
        {
            localeCode = localeManager.getLocale().getLocaleCode();
        }

        switch (loginType)
        {
            case LoginTypeEmail :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_email, localeCode), userName);
            case LoginTypeNaver :
            case LoginTypeNaverChannel:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_naver, localeCode), userName);
            case LoginTypeApple :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_apple, localeCode), userName);
            case LoginTypeFaceBook :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_facebook, localeCode), userName);
            case LoginTypeTwitter :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_twitter, localeCode), userName);
            case LoginTypeGoogle :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_google, localeCode), userName);
            case LoginTypeGameCenter :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_gamecenter, localeCode), userName);
            case LoginTypeLine :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_line, localeCode), userName);
            case LoginTypeGuest :
                // The guest message is returned without formatting, so userName is ignored for
                // guests.
                return localeManager.getString(R.string.nplogin_login_text_msg_guest, localeCode);
            case LoginTypeMapleUniverse :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_mapleuniverse, localeCode), userName);
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXJapan:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom, localeCode), userName);
            case LoginTypeNXArena:
                boolean useArenaCSByRegion = NXToyCommonPreferenceController.getInstance().getUseArenaCSByRegion();
                String countryFlag = NXToyCommonPreferenceController.getInstance().getInitCountryFlag();

                if(useArenaCSByRegion && "JP".equals(countryFlag))
                {
                    return String.format(localeManager.getString(R.string.nplogin_login_text_msg_arena_jp, localeCode), userName);
                }
                else
                {
                    return String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom, localeCode), userName);
                }

            default :
                return "";
        }
    }

    /**
     * Same mapping as the locale-taking overload, but getString is called without a locale code,
     * which leaves the language choice to the locale manager.
     */
    public static String getUserNameAsLoginTypeText(NXToyLoginType loginType, String userName)
    {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        if (localeManager == null)
        {
            return "";
        }

        // When NXStringUtil.isNull is true for userName, an empty string is inserted into the
        // message instead.
        if (NXStringUtil.isNull(userName))
        {
            userName = "";
        }

        switch (loginType)
        {
            case LoginTypeEmail :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_email), userName);
            case LoginTypeNaver :
            case LoginTypeNaverChannel:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_naver), userName);
            case LoginTypeApple :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_apple), userName);
            case LoginTypeFaceBook :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_facebook), userName);
            case LoginTypeTwitter :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_twitter), userName);
            case LoginTypeGoogle :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_google), userName);
            case LoginTypeGameCenter :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_gamecenter), userName);
            case LoginTypeLine :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_line), userName);
            case LoginTypeGuest :
                return localeManager.getString(R.string.nplogin_login_text_msg_guest);
            case LoginTypeMapleUniverse :
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_mapleuniverse), userName);
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXJapan:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom), userName);
            case LoginTypeNXArena:
                boolean useArenaCSByRegion = NXToyCommonPreferenceController.getInstance().getUseArenaCSByRegion();
                String countryFlag = NXToyCommonPreferenceController.getInstance().getInitCountryFlag();

                if(useArenaCSByRegion && "JP".equals(countryFlag))
                {
                    return String.format(localeManager.getString(R.string.nplogin_login_text_msg_arena_jp), userName);
                }
                else
                {
                    return String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom), userName);
                }

            default :
                return "";
        }
    }

    /**
     * Account icon drawable for a login type, or -1 for types without one. LoginTypeNaverChannel
     * shares the LoginTypeNaver icon, and all four NX types share a single icon.
     */
    public static int loginIconType(int loginType)
    {
        switch(NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType))
        {
            case LoginTypeApple:
                return R.drawable.btn_account_apple;
            case LoginTypeEmail:
                return R.drawable.btn_account_email;
            case LoginTypeFaceBook:
                return R.drawable.btn_account_facebook;
            case LoginTypeGoogle:
                return R.drawable.btn_account_google;
            case LoginTypeGuest:
                return R.drawable.btn_account_guest;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                return R.drawable.btn_account_naver;
            case LoginTypeTwitter:
                return R.drawable.btn_account_twitter;
            case LoginTypeLine:
                return R.drawable.btn_account_line;
            case LoginTypeGameCenter:
                return R.drawable.btn_account_playgame_white;
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
            case LoginTypeNXJapan:
                return R.drawable.btn_account_nexon;
            default:
                return -1;
        }
    }
}
