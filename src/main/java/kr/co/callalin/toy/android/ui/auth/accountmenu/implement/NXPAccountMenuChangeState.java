/*
 * Shows the account-switch screen of the account menu dialog and switches to whichever login type
 * the user taps. createView must run first. It captures the dialog's activity, result listener and
 * locale manager, inflates the view and wires its clicks, and the later handlers read those
 * fields. A tap calls changeAccount, which shows a loading dialog and asks the auth manager to
 * change account. loginListener then dismisses the loading dialog and, on the UI thread, either
 * reports success or routes the error through handleSignInError. Back returns the dialog to the
 * initial state.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.services.NXPBanUserHandler;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuChangeView;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAccountMenuChangeState implements NXPAccountMenuState {

    private Activity activity;

    private NXToyLocaleManager localeManager;

    private NPLoadingDialog loadingDialog;

    private NXPAccountMenuChangeView changeView;

    private NXPAccountMenuDialog accountMenuDialog;

    private NPListener listener;

    /**
     * Both changeAccount and the pending-authentication retry use this one listener, so a retry's
     * result goes through the same success and error routing.
     */
    private final NPListener loginListener = new NPListener() {

        @Override
        public void onResult(final NXToyResult toyResult) {
            // The loading dialog is dismissed for every result, success or error, before anything
            // else is handled.
            loadingDialog.dismiss();

            runOnUiThread(() -> {
                if (toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLoginResult loginResult = (ToyLoginResult) toyResult;
                    // If the activity is finishing or destroyed, no alert is shown. The result is
                    // still dispatched, so the caller still hears of it and the menu closes.
                    if (isActivityAvailable(activity)) {
                        // 2 : 계정 전환 완료
                        if (loginResult.result.loginResultType == 2) {
                            showAccountChangeAlertDialog(loginResult);
                        } else {
                            dispatchResult(loginResult);
                        }
                    }else {
                        dispatchResult(loginResult);
                    }
                }else {
                    handleSignInError(activity, toyResult);
                }
            });
        }
    };

    @Override
    @SuppressLint("InflateParams")
    public View createView(final NXPAccountMenuDialog accountMenuDialog) {
        this.accountMenuDialog = accountMenuDialog;
        this.activity = accountMenuDialog.getActivity();
        this.listener = this.accountMenuDialog.getToyResultListener();
        // The current session's login type is read once here and passed to setAccountDescription
        // below.
        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        Context context = activity.getApplicationContext();
        localeManager = NXToyLocaleManager.getInstance(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, which is why InflateParams is suppressed, and it
        // is returned to the caller at the end of this method.
        changeView = (NXPAccountMenuChangeView) inflater.inflate(R.layout.nxp_account_menu_change, null);
        loadingDialog = new NPLoadingDialog(activity);

        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        boolean useKRPC = preferenceController.useTPA();
        boolean useNXCI = NPOptionManager.getInstance().getOptions().useNexonCI();
        boolean isNotGlobalKrpc = preferenceController.isAvailableGbKrpcEnvironment();
        boolean isNotGlobalArena = preferenceController.isAvailableGbArenaEnvironment();
        // The title image is shown when any one of the three flags is true; otherwise it keeps the
        // layout's default visibility.
        if(isNotGlobalKrpc || useKRPC || useNXCI){
            changeView.setTitleImageVisibility(View.VISIBLE);
        }
        // The terms and privacy links are wired only when the arena environment flag is set.
        if(isNotGlobalArena){
            setTermsAndPrivacyPolicy();
        }

        Bundle bundle = this.accountMenuDialog.getArguments();
        // The switchable memberships come from the dialog's arguments under the key
        // "membershipList".
        ArrayList<Integer> membershipList = bundle.getIntegerArrayList("membershipList");
        changeView.setAccountDescription(currentLoginType);
        changeView.setMembershipList(membershipList);
        changeView.updateMembershipUI(activity);

        // One listener serves every clickable view in changeView. The back button returns to the
        // initial state, and for any other view its tag is taken as the login type to switch to.
        changeView.setOnClickListener(v -> {
            if (v.getId() == R.id.backBtn) {
                onBackButtonPressed(accountMenuDialog);
            } else {
                changeAccount(v.getTag());
            }
        });


        if (NXPApplicationConfigManager.getInstance().getLoginHistoryButtonRightAlignEnabled()) {
            changeView.setLoginHistoryButtonToRight();
        }
        changeView.setLoginHistoryClickListener(v -> {
            NXPLoginHistoryDialog.newInstance(activity, NXPLoginHistoryAlertType.AGREE)
                    .showDialog(activity, "NPDialogBase");
        });

        return changeView;
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog accountMenuDialog) {
        onBackButtonPressed(accountMenuDialog);
    }

    /**
     * Redraws the membership UI with the new context. It relies on createView having already set
     * changeView.
     */
    public void onConfigurationChanged(Context context) {
        changeView.updateMembershipUI(context);
    }

    private void onBackButtonPressed(NXPAccountMenuDialog accountMenuDialog) {
        accountMenuDialog.changeState(new NXPAccountMenuInitialState());
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        changeView.setCloseButtonClickListener(listener);
    }

    public void setTermsAndPrivacyPolicy() {
        // This method is public, so the guard covers a call made before createView has inflated
        // the view.
        if (changeView == null) {
            return;
        }
        changeView.setTermsAndPrivacyPolicy(onLinkButtonClickListener);
    }

    /**
     * 선택된 계정으로 로그인.
     * @param tag (LoginType)
     */
    private void changeAccount(Object tag) {
        // A missing tag or activity only logs and returns, before the loading dialog is shown, so
        // no spinner is left open.
        if (tag == null) {
            ToyLog.e("loginType Tag is null");
            return;
        }
        if (activity == null) {
            ToyLog.e("activity is null");
            return;
        }

        loadingDialog.show();

        // The tag must be an Integer; a tag of any other type makes this cast throw
        // ClassCastException.
        Integer loginType = (Integer)tag;
        NXToyAuthManager.getInstance().changeAccount(activity, loginType, loginListener);
    }

    /**
     * 결과값 전달 후 dialog 종료
     */
    private void dispatchResult(NXToyResult toyResult) {
        // The caller receives the result before the dialog closes.
        listener.onResult(toyResult);
        accountMenuDialog.dismiss();
    }

    /**
     * @return true : 죽지 않았음(진행 가능), false : 죽었음(진행 불가능)
     */
    private boolean isActivityAvailable(Activity activity) {
        if(activity == null){
            return false;
        }

        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check isFinishing
        // alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            return !activity.isFinishing() && !activity.isDestroyed();
        } else{
            return !activity.isFinishing();
        }
    }

    /***
     * alertDialog와 함께 결과를 전달한다.
     */
    private void showAccountChangeAlertDialog(final NXToyResult toyResult) {
        String confirm = this.localeManager.getString(R.string.confirm);
        // Both the confirm button and cancelling the alert dispatch the result, so leaving the
        // alert either way reports it and closes the menu.
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(this.activity)
                .setMessage(localeManager.getString(R.string.npres_account_menu_desc_login_success))
                .setPositiveButton(confirm, v -> dispatchResult(toyResult))
                .setOnCancelListener((dialogInterface) -> dispatchResult(toyResult));

        builder.create().show();
    }


    /**
     * 로그인 에러처리.
     */
    private void handleSignInError(@NonNull final Activity activity, @NonNull final NXToyResult toyResult) {
        AuthErrorCode errorCode = AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode);

        // Four pending-authentication codes retry with the pending info through loginListener. A
        // block needing identity verification shows the ban popup. A common block goes straight to
        // the caller and closes the menu. Every other code shows an error popup and leaves the
        // menu open.
        switch (errorCode) {
            //인증 pendding 상태 처리
            case UsingNpsnUserNeedResolve:
            case InactiveAccount:
            case WithdrawalProcessingByTheUser:
            case NeedAuth:
                signInWithPendingAuthenticationInfo(activity);
                break;
            case NsrrsBlockIdentityVerification:
                showBannedUserPopup(activity, toyResult);
                break;
            case NsrrsCommonBlock:
                dispatchResult(toyResult);
                break;
            default:
                showErrorPopup(toyResult);
                break;
        }
    }


    /**
     * 제재유저일 경우 제재에 대한 정보를 표시
     */
    private void showBannedUserPopup(Activity activity, NXToyResult result) {
        // With a null listener, the ban handler's outcome is not passed back here, and this code
        // does not close the menu.
        NXPBanUserHandler handler = new NXPBanUserHandler(activity, (NPListener) null);
        handler.onResult(result);
    }

    private void showErrorPopup(NXToyResult toyResult) {
        String message = "";

        // For NotVerifiedKrpcUser only the text is shown. Other errors append the code, so text
        // "Failed" with code 5 becomes "Failed(5)".
        if (toyResult.errorCode == AuthErrorCode.NotVerifiedKrpcUser.value) {
            message = toyResult.errorText;
        } else {
            message = toyResult.errorText + "(" + toyResult.errorCode + ")";
        }

        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(localeManager.getString(R.string.confirm), null);

        NXPAlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 보류된 인증 정보로 다시 로그인한다.
     */
    private void signInWithPendingAuthenticationInfo(@NonNull Activity activity) {
        // The loading dialog is shown again because loginListener dismisses it when this retry
        // reports back.
        loadingDialog.show();
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(activity, loginListener);
    }

    /**
     * 약관 클릭 시
     */
    private final View.OnClickListener onLinkButtonClickListener = v -> {
        String urlTag = (String) v.getTag();

        if (NXStringUtil.isNull(urlTag)) {
            return;
        }

        // A tag equal to the localized terms-of-use link string opens the terms URL. Any other
        // non-empty tag opens the privacy policy URL; the tag only picks between the two.
        String url = (urlTag.equals(NXPAccountMenuChangeState.this.localeManager.getString(R.string.npres_auth_arena_terms_of_use_link)))
                ? NXPArenaUtil.getTermURL() : NXPArenaUtil.getPolicyURL();
        NXPWebInfo info = new NXPWebInfo(url);
        info.setTitleBar(false);
        NXBoardManager.getInstance().showWeb(activity, info, null);
    };

    private void runOnUiThread(@NonNull Runnable action) {
        // All UI work from loginListener is posted through this helper.
        NXActivityUtil.runOnUiThread(action);
    }
}
