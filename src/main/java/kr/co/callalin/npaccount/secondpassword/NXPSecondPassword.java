package kr.co.callalin.npaccount.secondpassword;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.request.NXToyGet2ndPasswordInfoRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToyRegister2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToyReset2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToySend2ndPasswordRegisteredEmailRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToySet2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToyUnregister2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToyVerify2ndPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.result.NXToyGetSecondPasswordInfoResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToyRegisterSecondPasswordResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToyResetSecondPasswordResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToySendSecondPasswordRegisteredEmailResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToySetSecondPasswordResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToyUnregisterSecondPasswordResult;
import kr.co.callalin.npaccount.secondpassword.result.NXToyVerifySecondPasswordResult;

/**
 * <pre>
 * 2차 비밀번호 상태 정보를 포함한 객체입니다.
 * </pre>
 */
@SuppressWarnings("WeakerAccess")
class NXPSecondPassword {
    /**
     * Defaults before any info call: 10 retries left, not required, not released, no email,
     * Unregistered, and null terms.
     */
    private int remainedCount = 10;
    private int isRequired = 0;
    private int isReleased = 0;
    private String emailId = "";
    private NXPSecondPasswordState status = NXPSecondPasswordState.Unregistered;
    private NXToyTerm terms;

    private void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    private void setIsReleased(int isReleased) {
        this.isReleased = isReleased;
    }

    private void setIsRequired(int isRequired) {
        this.isRequired = isRequired;
    }

    private void setRemainedCount(int remainedCount) {
        this.remainedCount = remainedCount;
    }

    private void setStatus(NXPSecondPasswordState status) {
        this.status = status;
    }

    private void setTerms(NXToyTerm terms) {
        this.terms = terms;
    }

    /**
     * 2차 비밀번호 관련 인증메일을 받을 이메일 주소입니다.
     *
     * @return 인증메일을 받을 이메일 주소
     */
    public String getEmailId() {
        return emailId;
    }

    /**
     * 2차 비밀번호 입력 재시도 가능 횟수입니다.
     *
     * @return 2차 비밀번호 입력 재시도 가능 횟수
     */
    public int getRemainedCount() {
        return remainedCount;
    }

    /**
     * <pre>
     * 2차 비밀번호가 필요한 게임인지 체크합니다.
     * API 호출 결과에 따라 상태가 바뀌므로 권한인증 호출 후 getSecondPasswordInfo() 함수를 호출한 이후 이 함수를 호출해주셔야 합니다.
     * </pre>
     *
     * @return 2차 비밀번호가 필요하면 true, 그렇지 않으면 false
     * @see #getSecondPasswordInfo(NXPSecondPasswordListener)
     */
    public boolean isRequired() {
        // Server sends flags as ints; only 1 means true.
        return isRequired == 1;
    }

    /**
     * <pre>
     * 2차 비밀번호 사용자 약관에 동의되었는지 여부를 반환합니다.
     * API 호출 결과에 따라 상태가 바뀌므로 권한인증 호출 후 getSecondPasswordInfo() 함수를 호출한 이후 이 함수를 호출해주셔야 합니다.
     * </pre>
     *
     * @return 2차 비밀번호 사용자 약관에 동의되었다면 true, 거부했다면 false
     * @see #getSecondPasswordInfo(NXPSecondPasswordListener)
     */
    public boolean isReleased() {
        return isReleased == 1;
    }

    /**
     * <pre>
     * 2차 비밀번호 사용자 약관 전문과 동의 여부를 반환합니다.
     * API 호출 결과에 따라 상태가 바뀌므로 권한인증 호출 후 getSecondPasswordInfo() 함수를 호출한 이후 이 함수를 호출해주셔야 합니다.
     * </pre>
     *
     * @return 2차 비밀번호 사용자 약관 전문 및 동의여부
     * @see #getSecondPasswordInfo(NXPSecondPasswordListener)
     */
    public NXToyTerm getTerms() {
        return terms;
    }

    /**
     * <pre>
     * 2차 비밀번호 관련 정보들을 조회합니다.
     * 권한인증 성공 후에 실행해야 합니다.
     * 성공 시 NXPSecondPasswordListener 의 onSuccess 가 호출 되며
     * NXPSecondPasswordState 값을 리턴합니다.
     * </pre>
     *
     * @see NXPSecondPasswordListener
     */
    public void getSecondPasswordInfo(final NXPSecondPasswordListener secondPasswordListener) {
        NXToyGet2ndPasswordInfoRequest request = new NXToyGet2ndPasswordInfoRequest();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxPortalResult) {
                ToyLog.d("Get second password information : " + nxPortalResult.toString());

                if (nxPortalResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    secondPasswordListener.onFail(nxPortalResult);

                    return;
                }

                // Success path assumes the result is this type with a non-null result set; a wrong
                // type throws ClassCastException.
                NXToyGetSecondPasswordInfoResult result = (NXToyGetSecondPasswordInfoResult) nxPortalResult;
                NXToyGetSecondPasswordInfoResult.ResultSet resultSet = result.result;

                // Fields are updated before onSuccess so the listener reads fresh values.
                NXPSecondPassword.this.setIsRequired(resultSet.isRequired);
                NXPSecondPassword.this.setIsReleased(resultSet.isReleased);
                NXPSecondPassword.this.setEmailId(resultSet.email);
                NXPSecondPassword.this.setStatus(NXPSecondPasswordState.getStateByCode(resultSet.authStatus));
                NXPSecondPassword.this.setTerms(resultSet.terms);

                secondPasswordListener.onSuccess(NXPSecondPassword.this.status);
            }
        });
    }

    /**
     * <pre>
     * 현재 2차 비밀번호 상태를 반환합니다.
     * 함수 실행결과가 아니므로 그냥 호출해서 리턴값을 받아오면 최신의 결과값으로 받아옵니다.
     * 값이 변경되지는 않습니다.
     * </pre>
     *
     * @return NXPSecondPasswordState 열거형 값을 리턴합니다.
     */
    public NXPSecondPasswordState getStatus() {
        return status;
    }

    /**
     * <pre>
     * 2차 비밀번호를 등록합니다.
     * 성공 시 NXPSecondPasswordListener 의 onSuccess 가 호출 되며
     * NXPSecondPasswordState 값을 리턴합니다.
     * 응답에 결과가 있으면 실패한 경우에도 상태와 이메일 주소가 갱신됩니다.
     * </pre>
     *
     * @param emailId  등록하고자 하는 이메일 주소
     * @param password 등록하고자 하는 2차 비밀번호
     * @see NXPSecondPasswordListener
     */
    public void registerSecondPassword(final String emailId, String password, final NXPSecondPasswordListener secondPasswordListener) {
        NXToyRegister2ndPasswordRequest request = new NXToyRegister2ndPasswordRequest(emailId, password);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxPortalResult) {
                ToyLog.d("Register second password : " + nxPortalResult.toString());
                // The cast runs before the error check, so even failed responses must be of this
                // result type.
                NXToyRegisterSecondPasswordResult result = (NXToyRegisterSecondPasswordResult)nxPortalResult;
                NXToyRegisterSecondPasswordResult.ResultSet resultSet = result.result;

                // State is updated from any response carrying a result set, even a failed one,
                // before the error check.
                if (resultSet != null) {
                    NXPSecondPassword.this.setStatus(NXPSecondPasswordState.getStateByCode(resultSet.authStatus));
                    // Stores the email the caller passed, not one from the response.
                    NXPSecondPassword.this.setEmailId(emailId);
                }

                if (nxPortalResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    secondPasswordListener.onFail(nxPortalResult);

                    return;
                }

                secondPasswordListener.onSuccess(NXPSecondPassword.this.status);
            }
        });
    }

    /**
     * <pre>
     * 2차 비밀번호 초기화 요청 API 입니다.
     * 성공시 NXPSecondPasswordListener 의 onSuccess 가 호출 되며 , NXPSecondPasswordState 값을 리턴합니다.
     * </pre>
     */
    public void resetSecondPassword(final NXPSecondPasswordListener secondPasswordListener) {
        NXToyReset2ndPasswordRequest request = new NXToyReset2ndPasswordRequest();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxPortalResult) {
                ToyLog.d("Reset request second password : " + nxPortalResult.toString());
                NXToyResetSecondPasswordResult result = (NXToyResetSecondPasswordResult)nxPortalResult;
                NXToyResetSecondPasswordResult.ResultSet resultSet = result.result;

                // Status is refreshed on failure too when the server includes a result set.
                if (resultSet != null) {
                    NXPSecondPassword.this.setStatus(NXPSecondPasswordState.getStateByCode(resultSet.authStatus));
                }

                if (nxPortalResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    secondPasswordListener.onFail(nxPortalResult);

                    return;
                }

                secondPasswordListener.onSuccess(NXPSecondPassword.this.status);
            }
        });
    }

    /**
     * <pre>
     * 2차 비밀번호 등록 이메일을 전송합니다.
     * 이메일 인증 재전송 기능입니다.
     * 성공시 NXPSecondPasswordListener 의 onSuccess 가 호출 되며 , NXPSecondPasswordState 값을 리턴합니다.
     * </pre>
     */
    public void sendSecondPasswordRegisteredEmail(final NXPSecondPasswordListener secondPasswordListener) {
        NXToySend2ndPasswordRegisteredEmailRequest request = new NXToySend2ndPasswordRegisteredEmailRequest();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult nxPortalResult) {
                ToyLog.d("Resend second password confirm email : " + nxPortalResult.toString());

                NXToySendSecondPasswordRegisteredEmailResult result = (NXToySendSecondPasswordRegisteredEmailResult)nxPortalResult;
                NXToySendSecondPasswordRegisteredEmailResult.ResultSet resultSet = result.result;

                // Like the other calls, status follows the response even when the call fails.
                if (resultSet != null) {
                    NXPSecondPassword.this.setStatus(NXPSecondPasswordState.getStateByCode(resultSet.authStatus));
                }

                if (nxPortalResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    secondPasswordListener.onFail(nxPortalResult);

                    return;
                }

                secondPasswordListener.onSuccess(NXPSecondPassword.this.status);
            }
        });
    }

    /**
     * <pre>
     * 2차 비밀번호를 설정하는 함수입니다.
     * 성공시 NXPSecondPasswordListener 의 onSuccess 가 호출 되며 , NXPSecondPasswordState 값을 리턴합니다.
     * </pre>
     *
     * @param password               새로 설정할 2차 비밀번호
     */
    public void setSecondPassword(String password, final NXPSecondPasswordListener secondPasswordListener) {
        NXToySet2ndPasswordRequest request = new NXToySet2ndPasswordRequest(password);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxPortalResult) {
                // Log text says reset, but this is the set-password call.
                ToyLog.d("Reset second password : " + nxPortalResult.toString());
                NXToySetSecondPasswordResult result = (NXToySetSecondPasswordResult)nxPortalResult;
                NXToySetSecondPasswordResult.ResultSet resultSet = result.result;

                if (resultSet != null) {
                    NXPSecondPassword.this.setStatus(NXPSecondPasswordState.getStateByCode(resultSet.authStatus));
                }

                if (nxPortalResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    secondPasswordListener.onFail(nxPortalResult);

                    return;
                }

                secondPasswordListener.onSuccess(NXPSecondPassword.this.status);
            }
        });
    }

    /**
     * <pre>
     * 2차 비밀번호 등록 해지 함수입니다.
     * 성공시 NXPSecondPasswordListener 의 onSuccess 가 호출 되며 , NXPSecondPasswordState 값을 리턴합니다.
     * 응답에 결과가 있으면 등록된 이메일 주소를 비웁니다.
     * </pre>
     */
    public void unregisterSecondPassword(final NXPSecondPasswordListener secondPasswordListener) {
        NXToyUnregister2ndPasswordRequest request = new NXToyUnregister2ndPasswordRequest();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxPortalResult) {
                ToyLog.d("Unregister second password : " + nxPortalResult.toString());
                NXToyUnregisterSecondPasswordResult result = (NXToyUnregisterSecondPasswordResult)nxPortalResult;
                NXToyUnregisterSecondPasswordResult.ResultSet resultSet = result.result;

                if (resultSet != null) {
                    NXPSecondPassword.this.setStatus(NXPSecondPasswordState.getStateByCode(resultSet.authStatus));
                    // Email is cleared whenever a result set is returned, even on failure.
                    NXPSecondPassword.this.setEmailId("");
                }

                if (nxPortalResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    secondPasswordListener.onFail(nxPortalResult);

                    return;
                }

                secondPasswordListener.onSuccess(NXPSecondPassword.this.status);
            }
        });
    }

    /**
     * <pre>
     * 2차 비밀번호를 통한 인증을 수행합니다.
     * 성공시 NXPSecondPasswordListener 의 onSuccess 가 호출 되며 , NXPSecondPasswordState 값을 리턴합니다.
     * 응답에 결과가 있으면 상태와 남은 재시도 횟수가 갱신됩니다.
     * </pre>
     *
     * @param password 2차 비밀번호
     */
    public void verifySecondPassword(final String password, final NXPSecondPasswordListener secondPasswordListener) {
        NXToyVerify2ndPasswordRequest request = new NXToyVerify2ndPasswordRequest(password);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxPortalResult) {
                ToyLog.d("Verify second password : " + nxPortalResult.toString());
                NXToyVerifySecondPasswordResult result = (NXToyVerifySecondPasswordResult) nxPortalResult;
                NXToyVerifySecondPasswordResult.ResultSet resultSet = result.result;

                if (resultSet != null) {
                    NXPSecondPassword.this.setStatus(NXPSecondPasswordState.getStateByCode(resultSet.authStatus));
                    // Updated on failure too, so a wrong password lowers the count callers see via
                    // getRemainedCount.
                    NXPSecondPassword.this.setRemainedCount(resultSet.remainedCount);
                }

                if (nxPortalResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    secondPasswordListener.onFail(nxPortalResult);

                    return;
                }

                secondPasswordListener.onSuccess(NXPSecondPassword.this.status);
            }
        });
    }

    /**
     * Exactly one of onSuccess or onFail is called per request; onSuccess gets the stored status
     * after the update.
     */
    public interface NXPSecondPasswordListener {
        /**
         * 2차 비밀번호 관련 API 호출이 성공했을 때 호출됩니다.
         *
         * @param status NXPSecondPasswordState 상태 값
         */
        void onSuccess(NXPSecondPasswordState status);

        /**
         * 2차 비밀번호 관련 API 호출이 실패했을 때 호출됩니다.
         *
         * @param nxPortalResult 실패한 요청의 결과 객체
         * @see NXToyResult
         */
        void onFail(NXToyResult nxPortalResult);
    }
}
