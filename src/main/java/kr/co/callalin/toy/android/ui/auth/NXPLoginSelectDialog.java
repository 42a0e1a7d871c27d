/*
 * Login-method picker. newInstance stores the theme and a list of login type IDs in the arguments.
 * createView rebuilds a NXPLoginSelectView from them, also on configuration change, and picks the
 * title image or title text from the service flags. A button tap parses its tag as a login type,
 * hides the view, shows the loader and calls loginWithType. loginListener handles every attempt:
 * success and the common-block error go to resultListener and dismiss the dialog. Other errors
 * make the view visible again and then either retry with pending authentication, show a ban popup
 * or show an alert. Back and close report a user cancel.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.services.NXPBanUserHandler;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPLoginSelectDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener
{
    public static final String TAG = "NXPLoginSelectDialog";
    private NXToyLocaleManager localeManager;
    /**
     * Receives each final outcome: success, the common-block error, or a cancel.
     */
    private NPListener resultListener;

    /**
     * Argument key for the list of login type IDs that createView reads back.
     */
    public static final String KEY_MEMBERSHIP_INFO = "useMembershipInfo";

    /**
     * Opens the login history dialog, using the base class TAG as the fragment tag.
     */
    private final View.OnClickListener loginHistoryClickListener = v ->
        NXPLoginHistoryDialog.newInstance(getActivity(), NXPLoginHistoryAlertType.AGREE).showDialog(getActivity(), NPDialogBase.TAG);

    /**
     * Shared by button logins and pending-authentication retries. The loader is dismissed first,
     * and the result handling is posted through runOnUiThread.
     */
    private final NPListener loginListener = (NXToyResult result) -> {
        dismissProgressDialog();
        runOnUiThread(() ->
        {
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode())
            {
                dispatchSignInResult(result);
                return;
            }

            final Activity activity = getActivity();
            View view = getView();
            // When the fragment has lost its activity or view, the failure is reported as a user
            // cancel through onBackPressed.
            if (activity == null || view == null) {
                onBackPressed();
                return;
            }

            // The view was hidden in onClick and is shown again so the user can pick another
            // method.
            view.setVisibility(View.VISIBLE);
            handleSignInError(activity, result);
        });
    };

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        Dialog dialog = getDialog();

        if (dialog != null)
        {
            // Rebuilds the whole view from the arguments for the new configuration; state in the
            // previous view is not carried over.
            dialog.setContentView(createView());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        final Activity activity = getActivity();
        final Window window = activity.getWindow();
        // Marks the activity window as having local focus in touch mode.
        window.setLocalFocus(true, true);
    }

    /**
     * Single exit for results: notify the listener first, then dismiss, which goes through the
     * delegate if one is set.
     */
    private void dispatchSignInResult(NXToyResult result)
    {
        if (resultListener != null)
        {
            resultListener.onResult(result);
        }
        dismiss();
    }

    private void handleSignInError(@NonNull final Activity activity, @NonNull final NXToyResult toyResult)
    {
        // Four account-state codes retry with pending authentication info, and reuse loginListener
        // so the retry comes back here. The identity-verification block shows the ban popup. The
        // common block is returned to the caller unchanged. Any other code gets an alert while the
        // dialog stays open.
        switch (AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode))
        {
            case NeedAuth:
            case InactiveAccount:
            case UsingNpsnUserNeedResolve:
            case WithdrawalProcessingByTheUser:
                signInWithPendingAuthenticationInfo(activity);
                break;
            case NsrrsBlockIdentityVerification:
                showBannedUserPopup(activity, toyResult);
                break;
            case NsrrsCommonBlock:
                dispatchSignInResult(toyResult);
                break;
            default:
                showErrorPopup(activity, toyResult);
                break;
        }
    }

    private void showBannedUserPopup(Activity activity, NXToyResult result)
    {
        // The ban handler gets no listener, so resultListener is not called and the dialog stays
        // open.
        NXPBanUserHandler banUserHandler = new NXPBanUserHandler(activity, (NPListener) null);
        banUserHandler.onResult(result);
    }

    private void showErrorPopup(Activity activity, NXToyResult result)
    {
        String errorText = result.errorText;
        // NotVerifiedKrpcUser 오류가 아니면 메시지 뒤에 ErrorCode 를 붙인다.
        if (result.errorCode != AuthErrorCode.NotVerifiedKrpcUser.value) {
            // Example: errorText "Failed" with code 123 becomes "Failed(123)".
            errorText += "(" + result.errorCode + ")";
        }

        new NXPAlertDialog.Builder(activity)
                .setMessage(errorText)
                .setPositiveButton(localeManager.getString(R.string.confirm), null)
                .create()
                .show();
    }

    private void signInWithPendingAuthenticationInfo(@NonNull Activity activity)
    {
        // The loader is shown again because loginListener dismisses it when the retry completes.
        showProgressDialog();
        NXToyAuthManager authManager = NXToyAuthManager.getInstance();
        authManager.signInWithPendingAuthenticationInfo(activity, loginListener);
    }

    /**
     * 로그인 버튼 목록을 제공하는 NXPLoginSelectDialog를 생성한다.
     *
     * @param activity 현재 Activity 정보
     * @param useMembershipInfo 로그인 컨트롤러 View에 등록할 멤버쉽 아이디 리스트 (NXToyLoginType)
     * @return NXPLoginSelectDialog 만들어진 로그인 선택 Dialog
     */
    public static NXPLoginSelectDialog newInstance(final Activity activity, final List<Integer> useMembershipInfo)
    {
        ArrayList<Integer> arrayList;

        // Bundle needs an ArrayList, so any other List is copied into one.
        if (useMembershipInfo instanceof ArrayList)
        {
            arrayList = (ArrayList<Integer>) useMembershipInfo;
        }else
        {
            arrayList = new ArrayList<>(useMembershipInfo);
        }

        NXPLoginSelectDialog dialog = new NXPLoginSelectDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putIntegerArrayList(KEY_MEMBERSHIP_INFO, arrayList);

        dialog.setArguments(bundle);

        return dialog;
    }

    private final View.OnClickListener termsAndPrivacyPolicyLinkButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            String concreteTermsUrl;
            String tag = (String) v.getTag();
            if(NXStringUtil.isNull(tag))
            {
                return;
            }

            // The link's tag is compared with the localized terms-of-use link string; a match
            // opens the terms URL and any other non-empty tag opens the policy URL.
            if (tag.equals(localeManager.getString(R.string.npres_auth_arena_terms_of_use_link)))
            {
                concreteTermsUrl = NXPArenaUtil.getTermURL();
            }
            else
            {
                concreteTermsUrl = NXPArenaUtil.getPolicyURL();
            }

            Activity activity = getActivity();
            NXPWebInfo nxpWebInfo = new NXPWebInfo(concreteTermsUrl);
            // Opened without a title bar through the board manager, with no listener.
            nxpWebInfo.setTitleBar(false);
            NXBoardManager.getInstance().showWeb(activity, nxpWebInfo, null);
        }
    };

    /**
     * 로그인 버튼 목록을 제공하는 NXPLoginSelectDialog의 View를 만든다
     */
    @Override
    public View createView()
    {
        Bundle bundle = getArguments();
        ArrayList<Integer> useMembershipInfo = bundle.getIntegerArrayList(KEY_MEMBERSHIP_INFO);
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPLoginSelectView recommendedLoginSelectView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

        boolean isTPAServiceOn = commonPreferenceController.useTPA();
        boolean isNexonCIOn = NPOptionManager.getInstance().getOptions().useNexonCI();
        boolean isKrServiceOn = commonPreferenceController.isAvailableGbKrpcEnvironment();
        boolean isArenaServiceOn = commonPreferenceController.isAvailableGbArenaEnvironment();

        // If the KR, TPA or CI option flag is on, the title image is shown and the text hidden;
        // otherwise the localized login title text is set.
        if(isKrServiceOn || isTPAServiceOn || isNexonCIOn)
        {
            recommendedLoginSelectView.setTitleTextVisibility(View.GONE);
            recommendedLoginSelectView.setTitleImageVisibility(View.VISIBLE);
        }
        else
        {
            String titleText = localeManager.getString(R.string.nplogin_login);
            recommendedLoginSelectView.setTitleText(titleText);
        }

        // Terms and privacy links are wired only when the arena environment flag is on.
        if (isArenaServiceOn)
        {
            recommendedLoginSelectView.setTermsAndPrivacyPolicy(termsAndPrivacyPolicyLinkButtonClickListener);
        }

        String descriptionText = localeManager.getString(R.string.np_login_guide_msg);

        recommendedLoginSelectView.setDescriptionText(descriptionText);
        // The login type IDs stored by newInstance decide which membership entries the view shows.
        recommendedLoginSelectView.setMembershipList(useMembershipInfo);
        recommendedLoginSelectView.updateMembershipUI(getActivity());
        recommendedLoginSelectView.setOnLoginButtonClickListener(this);
        // The close button acts like back and reports a cancel.
        recommendedLoginSelectView.setOnCloseButtonClickListener(v->onBackPressed());

        NXPApplicationConfigManager configManager = NXPApplicationConfigManager.getInstance();
        if (configManager.getLoginHistoryButtonRightAlignEnabled())
        {
            recommendedLoginSelectView.setLoginHistoryButtonToRight();
        }
        recommendedLoginSelectView.setOnHistoryRequestClickListener(loginHistoryClickListener);

        return recommendedLoginSelectView;
    }

    @Override
    public void onBackPressed()
    {
        // Back does nothing while a login is in progress.
        if (isShowingProgressDialog())
        {
            return;
        }

        String loginCancelText = localeManager.getString(R.string.npres_logincancel);
        // The cancel is a ToyLoginResult with LOGIN_USER_CANCELED and the Login tag, using the
        // same localized text for errorText and errorDetail.
        ToyLoginResult result = new ToyLoginResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), loginCancelText, loginCancelText, NXToyRequestTag.Login.getValue());
        dispatchSignInResult(result);
    }

    /**
     * 로그인 View에서 로그인 버튼을 눌렀을 경우 불리는 콜백함수
     * @param tag 눌린 로그인 버튼의 tag값 (loginType)이 들어온다.
     */
    @Override
    public void onClick(@Nullable String tag)
    {
        if (isShowingProgressDialog())
        {
            ToyLog.d("Another Login operation is in progress..");
            return;
        }

        // Starts from the not-logged-in type; a null or non-numeric tag makes parseInt throw, and
        // that value goes to the validity check unchanged.
        int loginType = NXToyLoginType.LoginTypeNotLogined.getValue();
        try
        {
            loginType = Integer.parseInt(tag);
        }catch (Exception e)
        {
            ToyLog.d("tag is not number type. exception:" + e);
        }

        if (!NXToyLoginType.isValidLoginType(loginType))
        {
            ToyLog.d("login type is invalid!! loginType:" + loginType);
            return;
        }
        // The loader also serves as the in-progress flag checked above and in onBackPressed. The
        // view stays hidden until loginListener shows it again on failure or dismisses on success.
        showProgressDialog();
        View v = getView();
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
        NXToyAuthManager.getInstance().loginWithType(getActivity(), loginType, loginListener);
    }

    public void setResultListener(NPListener listener)
    {
        resultListener = listener;
    }
}
