/*
 * Gathers optional sign-in fields from provider authentication info and device preferences, and
 * exposes them as a map for the sign-in request body. A constructor fills the fields once, and
 * getSignInRequestOptionalBody later emits all nine keys even when their values are null.
 */
package kr.co.callalin.npaccount.auth.request.model;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.HashMap;
import java.util.Map;

public class NXToySignInRequestOptionalBody {

    private String emailId;
    private String deviceModelName;
    private String deviceName;
    private String carrierName;
    private String refreshToken;
    private Long memberSN;
    private String fbBizToken;
    private String securityToken;
    private String encryptedMemberSN;


    public NXToySignInRequestOptionalBody(NXPProviderAuthenticationInfo authInfo) {

        // memberSN and securityToken come only from Krpc authentication info; for every other
        // provider they stay null.
        if (authInfo instanceof NXPKrpcProviderAuthenticationInfo) {
            NXPKrpcProviderAuthenticationInfo krpcAuthInfo = (NXPKrpcProviderAuthenticationInfo) authInfo;
            this.memberSN = krpcAuthInfo.getMemberSNForAutoSignIn();

            this.securityToken = krpcAuthInfo.getSecurityToken();
        }

        // Device 정보 등
        deviceModelName = NXToyCommonPreferenceController.getInstance().getDeviceModel();
        // The device name is always sent empty in this form, while the model and carrier come from
        // the common preference controller.
        deviceName = "";
        carrierName = NXToyCommonPreferenceController.getInstance().getCarrierName() ;

        // refresh 토큰이 옴.
        refreshToken = authInfo.getRefreshToken();

        String checkEmailId = authInfo.getEmail();
        // The email, fbBizToken and encryptedMemberSN are kept only when they pass the email or
        // not-null check; values that fail stay null.
        if(NXStringUtil.isValidEmail(checkEmailId)) {
            this.emailId = checkEmailId;
        }
        String checkFbBizToken = authInfo.getFbBizToken();
        if (NXStringUtil.isNotNull(checkFbBizToken)) {
            this.fbBizToken = checkFbBizToken;
        }

        String checkEncryptedMemberSN = authInfo.getEncryptedMemberSN();
        if (NXStringUtil.isNotNull(checkEncryptedMemberSN)) {
            this.encryptedMemberSN = checkEncryptedMemberSN;
        }
    }

    /**
     * In the email-only form, every other field stays null in the resulting map.
     */
    public NXToySignInRequestOptionalBody(String emailId) {

        if (NXStringUtil.isValidEmail(emailId)) {
            this.emailId = emailId;
        }
    }

    public Map<String, Object> getSignInRequestOptionalBody() {
        // Every key is put unconditionally, so absent values appear as null entries rather than
        // missing keys.
        HashMap optionalBody = new HashMap<>();

        optionalBody.put("email", emailId);
        optionalBody.put("device", deviceModelName);
        optionalBody.put("name", deviceName);
        optionalBody.put("carrierName", carrierName);
        optionalBody.put("fbBizToken", fbBizToken);
        optionalBody.put("refreshToken", refreshToken);
        optionalBody.put("encryptedMemberSN", encryptedMemberSN);
        optionalBody.put("toySecurityToken", securityToken);
        optionalBody.put("memberSN", memberSN);

        return optionalBody;
    }
}
