/*
 * Drives the second-password UI as a small state machine. doProcess stores the caller's listener
 * and opens a dialog for the view type chosen from the account status and the request type. Each
 * dialog pairs a presenter and a view built for that type. The presenter reports back through a
 * listener bound to its view type, which either opens the next dialog (pending, verify, setup or
 * locked) or passes the result to the caller's listener, ending the flow. Every dialog in a chain
 * is created with the status given to the constructor, not with any status returned later.
 */
package kr.co.callalin.toy.android.ui.secondpassword;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.pending.NXPSecondPasswordLockPendingPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.pending.NXPSecondPasswordRegisterPendingPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.pending.NXPSecondPasswordResetPendingPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.register.NXPSecondPasswordChangePasswordPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.register.NXPSecondPasswordGenerationPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.setting.NXPSecondPasswordSetupPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.verification.NXPSecondPasswordVerifyForJoinPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.verification.NXPSecondPasswordVerifyForUnregisterPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.view.NXPSecondPasswordPendingView;
import kr.co.callalin.toy.android.ui.secondpassword.view.NXPSecondPasswordRegisterView;
import kr.co.callalin.toy.android.ui.secondpassword.view.NXPSecondPasswordSetupView;
import kr.co.callalin.toy.android.ui.secondpassword.view.NXPSecondPasswordVerifyView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSecondPasswordViewHandler {
    /**
     * Any requestApiType other than REQUEST_TYPE_VERIFY is treated as setup by getViewType and
     * getRequestTag.
     */
    public static final int REQUEST_TYPE_VERIFY = 0;
    public static final int REQUEST_TYPE_SETUP = 1;
    // presenter type view type
    private final static int VIEW_TYPE_REGISTER_GENERATION = 0;
    /**
     * Both change-password types share one presenter and the register view. They differ only in
     * where success leads next: the verify screen or the setup screen.
     */
    private final static int VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY = 1;
    private final static int VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP = 2;
    private final static int VIEW_TYPE_PENDING_REGISTER = 3;
    private final static int VIEW_TYPE_PENDING_LOCKED = 4;
    private final static int VIEW_TYPE_PENDING_RESET = 5;
    private final static int VIEW_TYPE_VERIFY = 6;
    private final static int VIEW_TYPE_SETUP = 7;
    private final static int VIEW_TYPE_SETUP_UNREGISTER_VERIFY = 8;
    private final static int VIEW_TYPE_SETUP_CHANGE_PASSWORD = 9;
    private Activity activity;
    /**
     * Set only by doProcess; until then sendResult drops results.
     */
    private NPListener resultListener;
    /**
     * Fixed at construction and passed as the status code to every dialog this handler opens.
     */
    private NXPSecondPasswordState status;
    private int requestApiType;


    public NXPSecondPasswordViewHandler(Activity activity, int requestApiType
            , NXPSecondPasswordState status) {
        this.activity = activity;
        this.requestApiType = requestApiType;
        this.status = status;
    }

    /**
     * process 의 결과를 반환하기 위해 생성되는 리스너
     */
    private NXPActionListener createActionListener(final int viewType) {
        // The listener captures viewType, so each presenter routes its outcome by the step it was
        // created for.
        final NXPActionListener actionListener = new NXPActionListener() {
            @Override
            public void onSuccess(NXToyResult result) {
                // Results are cast to the second-password result type, so any other NXToyResult
                // subclass reaching here would throw ClassCastException.
                NXToySecondPasswordResult npResult = (NXToySecondPasswordResult) result;

                switch (viewType) {
                    // Finishing generation does not return to the caller; it moves on to the
                    // register-pending screen.
                    case VIEW_TYPE_REGISTER_GENERATION:
                        showSecondPasswordView(VIEW_TYPE_PENDING_REGISTER);
                        break;
                    // Change-password steps chain to the ordinary verify or setup screen, matching
                    // the request type that getViewType used to pick them.
                    case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY:
                        showSecondPasswordView(VIEW_TYPE_VERIFY);
                        break;
                    case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP:
                        showSecondPasswordView(VIEW_TYPE_SETUP);
                        break;
                    case VIEW_TYPE_VERIFY:
                        // A verify that reports authStatus Reset shows the reset-pending screen
                        // instead of finishing, and any other status ends the flow with the
                        // result.
                        if (npResult.result.authStatus == NXPSecondPasswordState.Reset.getValue()) {
                            showSecondPasswordView(VIEW_TYPE_PENDING_RESET);
                        } else {
                            sendResult(result);
                        }
                        break;
                    case VIEW_TYPE_SETUP:
                        if (npResult.result.authStatus == NXPSecondPasswordState.Reset.getValue()) {
                            showSecondPasswordView(VIEW_TYPE_PENDING_RESET);
                        } else if (npResult.result.authStatus == NXPSecondPasswordState.Unregistered.getValue()){
                            showSecondPasswordView(VIEW_TYPE_SETUP_UNREGISTER_VERIFY);
                        }else {
                            sendResult(result);
                        }
                        break;
                    case VIEW_TYPE_SETUP_UNREGISTER_VERIFY:
                        if (npResult.result.authStatus == NXPSecondPasswordState.Reset.getValue()) {
                            showSecondPasswordView(VIEW_TYPE_PENDING_RESET);
                        } else {
                            sendResult(result);
                        }
                        break;
                    // The pending screens and SETUP_CHANGE_PASSWORD end the flow directly on
                    // success.
                    default:
                        sendResult(result);
                        break;
                }
            }

            @Override
            public void onCancel(NXToyResult result) {
                // Cancellation from any step always ends the flow.
                sendResult(result);
            }

            @Override
            public void onFail(NXToyResult result) {
                NXToySecondPasswordResult npResult = (NXToySecondPasswordResult) result;
                // Only the two verify screens turn a failure with authStatus Locked into the
                // locked-pending screen; every other failure goes to the caller unchanged.
                if( viewType == VIEW_TYPE_VERIFY || viewType == VIEW_TYPE_SETUP_UNREGISTER_VERIFY) {
                    if (npResult.result.authStatus == NXPSecondPasswordState.Locked.getValue()) {
                        showSecondPasswordView(VIEW_TYPE_PENDING_LOCKED);
                    }else{
                        sendResult(result);
                    }
                }else {
                    sendResult(result);
                }
            }
        };
        return actionListener;
    }


    /**
     * Presenter 생성
     */
    private NXPBasePresenter createPresenter(int viewType) {
        // Stays null for an unknown viewType, in which case no listener is attached.
        NXPBasePresenter presenter = null;
        switch (viewType) {
            case VIEW_TYPE_REGISTER_GENERATION:
                presenter = new NXPSecondPasswordGenerationPresenter(activity);
                break;
            case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY:
            case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP:
                presenter = new NXPSecondPasswordChangePasswordPresenter(activity);
                break;
            case VIEW_TYPE_PENDING_REGISTER:
                presenter = new NXPSecondPasswordRegisterPendingPresenter(activity);
                break;
            case VIEW_TYPE_PENDING_LOCKED:
                presenter = new NXPSecondPasswordLockPendingPresenter(activity);
                break;
            case VIEW_TYPE_PENDING_RESET:
                presenter = new NXPSecondPasswordResetPendingPresenter(activity);
                break;
            case VIEW_TYPE_VERIFY:
                presenter = new NXPSecondPasswordVerifyForJoinPresenter(activity);
                break;
            case VIEW_TYPE_SETUP:
                presenter = new NXPSecondPasswordSetupPresenter(activity);
                break;
            case VIEW_TYPE_SETUP_UNREGISTER_VERIFY:
                presenter = new NXPSecondPasswordVerifyForUnregisterPresenter(activity);
                break;
            // SETUP_CHANGE_PASSWORD reuses the reset-pending presenter, paired with the pending
            // view chosen in createView.
            case VIEW_TYPE_SETUP_CHANGE_PASSWORD:
                presenter = new NXPSecondPasswordResetPendingPresenter(activity);
                break;

            default:
                break;
        }

        if (presenter != null) {
            // Attaching the routing listener here ties the presenter's outcome to the transitions
            // in createActionListener.
            NXPActionListener finishListener = createActionListener(viewType);
            presenter.setActionListener(finishListener);
        }

        return presenter;
    }

    /**
     * View 생성
     */
    private NXPBaseView createView(int viewType) {
        // Several view types share one view class, and the presenter chosen in createPresenter
        // supplies the behaviour. An unknown type yields null.
        NXPBaseView view = null;
        switch (viewType) {
            case VIEW_TYPE_REGISTER_GENERATION:
            case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY:
            case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP:
                view = (NXPBaseView) NXPSecondPasswordRegisterView.createView(activity);
                break;
            case VIEW_TYPE_PENDING_LOCKED:
            case VIEW_TYPE_PENDING_REGISTER:
            case VIEW_TYPE_PENDING_RESET:
            case VIEW_TYPE_SETUP_CHANGE_PASSWORD:
                view = (NXPBaseView) NXPSecondPasswordPendingView.createView(activity);
                break;

            case VIEW_TYPE_VERIFY:
            case VIEW_TYPE_SETUP_UNREGISTER_VERIFY:
                view = (NXPBaseView) NXPSecondPasswordVerifyView.createView(activity);
                break;
            case VIEW_TYPE_SETUP:
                view = (NXPBaseView) NXPSecondPasswordSetupView.createView(activity);
                break;
            default:
                break;
        }


        return view;
    }

    /**
     * 현재 상태와 요청 타입에 맞는 View Type을 반환
     */

    private int getViewType() {
        // Defaults to 0 (REGISTER_GENERATION) when status matches none of the branches. For
        // example, status Reset with requestApiType 1 gives 2, the change-password setup step, and
        // status Registered with requestApiType 0 gives 6, plain verify.
        int viewType = 0;
        if (status == NXPSecondPasswordState.Unregistered) {
            viewType = VIEW_TYPE_REGISTER_GENERATION;
        } else if (status == NXPSecondPasswordState.Processing) {
            viewType = VIEW_TYPE_PENDING_REGISTER;
        } else if (status == NXPSecondPasswordState.Locked) {
            viewType = VIEW_TYPE_PENDING_LOCKED;
        } else if (status == NXPSecondPasswordState.Reset) {
            viewType = (requestApiType == REQUEST_TYPE_VERIFY) ? VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY : VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP;
        } else if (status == NXPSecondPasswordState.Registered) {
            viewType = (requestApiType == REQUEST_TYPE_VERIFY) ? VIEW_TYPE_VERIFY : VIEW_TYPE_SETUP;
        }
        return viewType;
    }

    /**
     * Result를 전달
     */
    private void sendResult(NXToyResult result) {
        // Does nothing when no listener was given, so results produced before doProcess are lost.
        if (resultListener != null)
            resultListener.onResult(result);
    }

    /**
     * 2차 비밀번호 인증 작업
     */
    private void showSecondPasswordView(int viewType) {

        // A fresh presenter, view and dialog are built for every step of the chain.
        NXPBasePresenter presenter = createPresenter(viewType);
        NXPBaseView view = createView(viewType);
        // The dialog receives the handler's starting status, so a chain such as verify followed by
        // reset-pending still carries the original status code.
        NXPSecondPasswordDialog secondPasswordDialog = NXPSecondPasswordDialog.newInstance(activity, status.getValue());
        secondPasswordDialog.setPresenter(presenter);
        secondPasswordDialog.setView(view);
        // All steps share the same fragment tag.
        secondPasswordDialog.show(activity.getFragmentManager(), NXPSecondPasswordDialog.TAG);
    }

    public void doProcess(NPListener listener) {

        // The listener must be stored before the first dialog opens, because that dialog can
        // report back through sendResult.
        resultListener = listener;
        showSecondPasswordView(getViewType());
    }

    public int getRequestTag() {
        // Maps the request type to a request tag, and any non-verify value reports the setup tag.
        if (requestApiType == REQUEST_TYPE_VERIFY) {
            return NXToyRequestTag.VerifySecondPassword.getValue();
        } else {
            return NXToyRequestTag.SetupSecondPassword.getValue();
        }

    }
}
