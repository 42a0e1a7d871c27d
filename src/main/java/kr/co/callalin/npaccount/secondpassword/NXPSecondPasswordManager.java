/*
 * Wraps one shared second-password model and turns each of its callbacks into an
 * NXToySecondPasswordResult delivered through an NPListener, tagged with the kind of request. The
 * plain operations (register, reset, send mail, set, unregister, verify by password) forward
 * straight to the model and map onFail or onSuccess to a result. The two screen flows,
 * setupSecondPassword and verifySecondPassword(Activity, ...), first reject users whose session
 * type is default or not-logged-in, then fetch the password info, check the model's released and
 * required flags, and open the view handler with view type 1 or 0. Because the manager is a
 * singleton, every caller goes through the same model, and the getters return whatever that model
 * currently reports.
 */
package kr.co.callalin.npaccount.secondpassword;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPassword.NXPSecondPasswordListener;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordViewHandler;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSecondPasswordManager {
    /**
     * The single model used by every operation here; since only one manager exists, its state is
     * shared by all callers in the process.
     */
    private NXPSecondPassword secondPassword = new NXPSecondPassword();

    /**
     * Private so the only instance is the one built by the holder class below.
     */
    private NXPSecondPasswordManager() {}

    /**
     * Holder idiom: Singleton is initialised on the first call here, and Java class initialisation
     * runs once, so one manager is built and later calls return that same object.
     */
    public static NXPSecondPasswordManager getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final NXPSecondPasswordManager instance = new NXPSecondPasswordManager();
    }

    /** 유저의 로그인 여부를 체크 한다. */
    private boolean isNotLoginedUser() {
        // Read fresh from the session on every call, so the answer follows logins and logouts
        // without any state kept here.
        int userLoginType = NXToySessionManager.getInstance().getSession().getType();
        // Only these two types count as not logged in; any other session type is treated as a
        // logged-in user and proceeds to the server calls.
        if(userLoginType == NXToyLoginType.LoginTypeDefault.getValue()
                || userLoginType == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            return true;
        }

        return false;
    }

    public void doProcessBySecondPasswordStatus(Activity activity, NXPSecondPasswordState status, int requestViewType, NPListener resultListener) {
        // A fresh handler is built on each call and owns the listener from here on; the manager
        // keeps no reference to it. Both flow callers below cast what it reports to
        // NXToySecondPasswordResult, so the handler must report that type.
        NXPSecondPasswordViewHandler secondPasswordViewHandler = new NXPSecondPasswordViewHandler(activity, requestViewType, status);
        secondPasswordViewHandler.doProcess(resultListener);
    }

    /** 2차 비밀번호 인증을 위해 이메일 아이디를 반환한다.
     * @return 유저의 이메일 아이디 */
    public String getEmailId() {
        return secondPassword.getEmailId();
    }

    /** 비밀번호 인증을 최대 몇 번 더 시도할 수 있는지 반환한다.
     * @return 비밀번호 인증 시도 횟수 */
    public int getRemainedCount() {
        return secondPassword.getRemainedCount();
    }

    /** 2차 비밀번호 등록 상태를 반환한다.
     * @return 2차 비밀번호의 상태 */
    public NXPSecondPasswordState getStatus() {
        return secondPassword.getStatus();
    }

    /** 2차 비밀번호에 적용할 폴리시 값을 반환합니다.
     * @return 2차 비밀번호 등록 폴리시 */
    public NXToyTerm getTerms() {
        return secondPassword.getTerms();
    }

    /** 2차 비밀번호 사용 여부를 반환한다.
     * @return 2차 비밀번호 사용 여부 */
    public boolean isRequired() {
        return secondPassword.isRequired();
    }

    /** 이메일 아이디와 2차 비밀번호를 등록한다. */
    public void registerSecondPassword(final String emailId, final String password, final NPListener listener) {
        // onFail copies the model's error code, text and detail and tags them
        // RegisterSecondPassword; onSuccess reports SUCCESS with empty text and detail, and the
        // status the model passes in is dropped. With a null listener the outcome is simply
        // discarded.
        secondPassword.registerSecondPassword(emailId, password, new NXPSecondPassword.NXPSecondPasswordListener() {
            @Override
            public void onFail(NXToyResult result) {
                if(listener != null) {
                    NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(
                            result.errorCode,
                            result.errorText,
                            result.errorDetail,
                            NXToyRequestTag.RegisterSecondPassword.getValue()
                    );
                    listener.onResult(secondPasswordResult);
                }
            }

            @Override
            public void onSuccess(NXPSecondPasswordState status) {
                if(listener != null) {
                    listener.onResult(new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.RegisterSecondPassword.getValue()));
                }
            }
        });
    }

    /** 저장된 2차 비밀번호를 삭제하고 새롭게 등록 할 수 있도록 한다. */
    public void resetSecondPassword(final NPListener listener) {
        // Same mapping as registration, with the ResetSecondPassword tag on both outcomes.
        secondPassword.resetSecondPassword(new NXPSecondPasswordListener() {
            @Override
            public void onFail(NXToyResult result) {
                if(listener != null) {
                    NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(
                            result.errorCode,
                            result.errorText,
                            result.errorDetail,
                            NXToyRequestTag.ResetSecondPassword.getValue()
                    );
                    listener.onResult(secondPasswordResult);
                }
            }

            @Override
            public void onSuccess(NXPSecondPasswordState status) {
                if(listener != null) {
                    listener.onResult(new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.ResetSecondPassword.getValue()));
                }
            }
        });
    }

    /** 유저에게 2차 비밀번호 등록을 위해 필요한 메일을 보낸다. */
    public void sendSecondPasswordRegisteredEmail(final NPListener listener) {
        // Both outcomes carry the UnregisterSecondPassword tag, so a caller that tells requests
        // apart by tag will see this call under that value.
        secondPassword.sendSecondPasswordRegisteredEmail(new NXPSecondPasswordListener() {
            @Override
            public void onFail(NXToyResult result) {
                if(listener != null) {
                    NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(
                            result.errorCode,
                            result.errorText,
                            result.errorDetail,
                            NXToyRequestTag.UnregisterSecondPassword.getValue()
                    );
                    listener.onResult(secondPasswordResult);
                }
            }

            @Override
            public void onSuccess(NXPSecondPasswordState status) {
                if(listener != null) {
                    listener.onResult(new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.UnregisterSecondPassword.getValue()));
                }
            }
        });
    }

    /** 유저의 2차 비밀번호를 서버에 저장한다. */
    public void setSecondPassword(final String password, final NPListener listener) {
        // Same mapping as registration, with the SetSecondPassword tag on both outcomes.
        secondPassword.setSecondPassword(password, new NXPSecondPasswordListener() {
            @Override
            public void onFail(NXToyResult result) {
                if(listener != null) {
                    NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(
                            result.errorCode,
                            result.errorText,
                            result.errorDetail,
                            NXToyRequestTag.SetSecondPassword.getValue()
                    );
                    listener.onResult(secondPasswordResult);
                }
            }

            @Override
            public void onSuccess(NXPSecondPasswordState status) {
                if(listener != null) {
                    listener.onResult(new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.SetSecondPassword.getValue()));
                }
            }
        });
    }

    public void setupSecondPassword(final Activity activity, final NPListener listener) {
        // Short-circuits before any server call: the listener gets SECOND_PASSWORD_USER_NOT_FOUND
        // with a localised message, empty detail, and authStatus Unregistered.
        if(isNotLoginedUser()) {
            NXToySecondPasswordResult result = new NXToySecondPasswordResult(NXToyErrorCode.SECOND_PASSWORD_USER_NOT_FOUND.getCode(),
                    NXToyLocaleManager.getInstance().getString(R.string.npres_second_password_error_message_not_login_user),
                    "",
                    NXToyRequestTag.SetupSecondPassword.getValue());

            result.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();

            if(listener != null) {
                // In this branch the integration-test log is written only when a listener exists,
                // whereas the async callbacks below write it before checking.
                ToyLog.it(NXToyIntegrationTestCode.ShowSecondPasswordCallback, "invoke setupSecondPassword callback");
                listener.onResult(result);
            }

            return;
        }

        // The status passed to onSuccess is what the view handler later acts on, and the model's
        // released flag is read right after this fetch.
        secondPassword.getSecondPasswordInfo(new NXPSecondPasswordListener() {
            @Override
            public void onFail(NXToyResult r) {
                ToyLog.it(NXToyIntegrationTestCode.ShowSecondPasswordCallback, "invoke setupSecondPassword callback");
                if(listener != null) {
                    // Unlike the verify flow, the model's error code, text and detail are passed
                    // through unchanged; only the tag is set to SetupSecondPassword.
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(r.errorCode,
                            r.errorText,
                            r.errorDetail,
                            NXToyRequestTag.SetupSecondPassword.getValue());
                    ToyLog.d("Setup second password (Fail) : " + r.toString());
                    listener.onResult(result);
                }
            }

            @Override
            public void onSuccess(final NXPSecondPasswordState status) {
                ToyLog.it(NXToyIntegrationTestCode.ShowSecondPasswordCallback, "invoke setupSecondPassword callback");
                // When the feature is not released, the user sees an alert instead of the setup
                // screen, and the return below keeps the view handler from opening.
                if(!secondPassword.isReleased()) {
                    NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
                    // Error text and error detail are both the same localised message.
                    final NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SECOND_PASSWORD_NOT_RELEASED.getCode(),
                            localeManager.getString(R.string.npres_second_password_error_message_not_used),
                            localeManager.getString(R.string.npres_second_password_error_message_not_used),
                            NXToyRequestTag.SetupSecondPassword.getValue());

                    secondPasswordResult.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();
                    // The listener is called only once the user acts on the dialog: the positive
                    // button and cancel both deliver the same prebuilt result.
                    new NXPAlertDialog.Builder(activity)
                            .setMessage(localeManager.getString(R.string.npres_second_password_error_message_not_used))
                            .setPositiveButton(localeManager.getString(R.string.npres_second_password_dialog_positive_button_text), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onResult(secondPasswordResult);
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (listener != null) {
                                        listener.onResult(secondPasswordResult);
                                    }
                                }
                            })
                            .create()
                            .show();

                    return;
                }

                // requestViewType 1: 설정 화면
                doProcessBySecondPasswordStatus(activity, status, 1, new NPListener() {
                    @Override
                    public void onResult(NXToyResult r) {
                        NXToySecondPasswordResult result = new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(),
                                "",
                                "",
                                NXToyRequestTag.SetupSecondPassword.getValue());
                        // The cast requires the handler to report an NXToySecondPasswordResult.
                        result.result.authStatus = ((NXToySecondPasswordResult)r).result.authStatus;
                        if(listener != null) {
                            ToyLog.d("Setup second password (Success) : " + r.toString());
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /** 유저의 2차 비밀번호를 해제 한다. */
    public void unreigsterSecondPassword(final NPListener listener) {
        // Failure reaches the caller as NXToySecondPasswordResult, but success arrives as a plain
        // NXToyResult, so a caller must not assume the subclass on success.
        secondPassword.unregisterSecondPassword(new NXPSecondPasswordListener() {
            @Override
            public void onFail(NXToyResult result) {
                if(listener != null) {
                    NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(
                            result.errorCode,
                            result.errorText,
                            result.errorDetail,
                            NXToyRequestTag.UnregisterSecondPassword.getValue()
                    );
                    listener.onResult(secondPasswordResult);;
                }
            }

            @Override
            public void onSuccess(NXPSecondPasswordState status) {
                if(listener != null) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.UnregisterSecondPassword.getValue()));
                }
            }
        });
    }

    /** 유저의 2차 비밀번호 확인을 진행하는 함수이다.
     * 패스워드가 할당 되어 있지 않은 유저는 2차 비밀번호 설정 뷰로 이동하고
     * 패스워드가 설정 된 유저는 패스워드를 입력하는 창으로 진입한다. */
    public void verifySecondPassword(final Activity activity, final NPListener listener) {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();

        int userLoginType = sessionManager.getSession().getType();

        // Same login gate as setup, tagged VerifySecondPassword, and sent with no integration-test
        // log.
        if(isNotLoginedUser()) {
            NXToySecondPasswordResult result = new NXToySecondPasswordResult(NXToyErrorCode.SECOND_PASSWORD_USER_NOT_FOUND.getCode(),
                    NXToyLocaleManager.getInstance().getString(R.string.npres_second_password_error_message_not_login_user),
                    "",
                    NXToyRequestTag.VerifySecondPassword.getValue());
            result.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();
            if(listener != null) { listener.onResult(result); }
            return;
        }

        secondPassword.getSecondPasswordInfo(new NXPSecondPasswordListener() {
            @Override
            public void onFail(NXToyResult r) {
                if (listener != null) {
                    // Any fetch failure is reported under
                    // SECOND_PASSWORD_SERVER_ERROR_INFO_NOT_FOUND, whatever the model's code was;
                    // the model's text is kept, the detail becomes the model result's toString(),
                    // and authStatus is set to Unregistered.
                    NXToySecondPasswordResult result = new NXToySecondPasswordResult(NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_INFO_NOT_FOUND.getCode(),
                            r.errorText,
                            r.toString(),
                            NXToyRequestTag.VerifySecondPassword.getValue());
                    result.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();
                    ToyLog.d("verifySecondPassword (Fail) : " + r.toString());
                    listener.onResult(result);
                }
            }

            @Override
            public void onSuccess(final NXPSecondPasswordState status) {
                // One result object is shared by the two early exits below; each sets authStatus
                // just before delivery.
                final NXToySecondPasswordResult result = new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(),
                        "",
                        "",
                        NXToyRequestTag.VerifySecondPassword.getValue());

                // Unlike setup, an unreleased feature shows no dialog here: the caller gets
                // SUCCESS with authStatus Unregistered, so it can carry on as if no second
                // password exists.
                if(!secondPassword.isReleased()) {
                    if(listener != null) {
                        result.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();
                        listener.onResult(result);
                    }
                    return;
                }

                // The screen is skipped only when the password is optional and not registered. For
                // example, required=false with Unregistered returns SUCCESS carrying
                // Unregistered's value; required=true with Unregistered, or any registered status,
                // goes on to the confirm view.
                if(!secondPassword.isRequired() && status == NXPSecondPasswordState.Unregistered) {
                    if(listener != null) {
                        result.result.authStatus = status.getValue();
                        listener.onResult(result);
                    }
                    return;
                }

                // requestViewType 0: 확인 화면
                doProcessBySecondPasswordStatus(activity, status, 0, new NPListener() {
                    @Override
                    public void onResult(NXToyResult resultData) {
                        NXToySecondPasswordResult nxToySecondPasswordResult = (NXToySecondPasswordResult) resultData;
                        // The tag is overwritten in place on the handler's own object, so the
                        // caller always sees VerifySecondPassword whatever tag the handler used.
                        nxToySecondPasswordResult.requestTag = NXToyRequestTag.VerifySecondPassword.getValue();
                        if(listener != null) {
                            ToyLog.d("verifySecondPassword (Success) : " + nxToySecondPasswordResult.toString());
                            listener.onResult(nxToySecondPasswordResult);
                        }
                    }
                });
            }
        });
    }

    /** 입력된 비밀번호로 2차 비밀번호를 확인한다. */
    public void verifySecondPassword(final String password, final NPListener listener) {
        // Both outcomes are tagged SetSecondPassword rather than a verify tag, so by tag a caller
        // cannot tell this check from a set call.
        secondPassword.verifySecondPassword(password, new NXPSecondPasswordListener() {
            @Override
            public void onFail(NXToyResult result) {
                // The model's error code, text and detail are passed through unchanged, as in the
                // other plain operations.
                if(listener != null) {
                    NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(
                            result.errorCode,
                            result.errorText,
                            result.errorDetail,
                            NXToyRequestTag.SetSecondPassword.getValue()
                    );
                    listener.onResult(secondPasswordResult);
                }
            }

            @Override
            public void onSuccess(NXPSecondPasswordState status) {
                // Success carries empty text and detail, and the status passed in by the model is
                // not reported.
                if(listener != null) {
                    listener.onResult(new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(),
                            "",
                            "",
                            NXToyRequestTag.SetSecondPassword.getValue()));
                }
            }
        });
    }
}
