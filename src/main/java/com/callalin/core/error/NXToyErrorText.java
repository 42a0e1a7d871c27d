/*
 * Turns numeric request error codes into user-facing messages in one of nine locales.
 * convertLocalizedText fills a result's errorText only when NXStringUtil.isNotNull does not
 * already accept the existing text. It maps the int code through NXToyErrorCode and then getText,
 * which sorts the codes into three ResourceId groups. getLocaleText then picks a per-locale table
 * by the exact backend locale string and falls back to English. Every method is static and no
 * state is kept between calls.
 */
package com.callalin.core.error;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;

public class NXToyErrorText {

    /**
     * Keys into the per-locale message tables. getText maps error codes to request_failed,
     * check_network and invalid_args_error only, so idpw_error is reached only by calling
     * getLocaleText directly.
     */
    public enum ResourceId {
        request_failed,
        check_network,
        invalid_args_error,
        idpw_error,
    }

    /**
     * Only the eight codes listed below get a message; any other code leaves errorText as it was.
     * This case list repeats the one in getText, so a code added there also needs adding here to
     * take effect.
     */
    public static void convertLocalizedText(String backendLocaleCode, NXToyResult result) {
        // Text already on the result wins, so a message set earlier is never replaced by the
        // generic local one.
        if(NXStringUtil.isNotNull(result.errorText)) {
            return;
        }

        NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);

        switch (errorCode) {
            case PARSE_ERR1:
            case PARSE_ERR2:
            case PARSE_ERR3:
            case INVALID_NETWORK:
            case NETWORK_TIMEOUT:
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
            case INVALID_ARGS:{
                // getText converts the int code a second time and picks the message group, for
                // example NETWORK_TIMEOUT gives the check_network text.
                result.errorText = getText(backendLocaleCode, result.errorCode);
            }
            break;
        }
    }

    /**
     * The locale match is exact and case-sensitive: "ko_KR" selects Korean, but "ko" or "ko_kr"
     * falls through to English. backendLocaleCode must be non-null because equals is called on it.
     */
    public static String getLocaleText(String backendLocaleCode, ResourceId resourceId) {
        // Every branch below overwrites this, so the empty start value is only what a table
        // returns for an unmapped id.
        String result = "";

        if(backendLocaleCode.equals("de_DE")) {
            result = getTextDEDE(resourceId);
        } else if(backendLocaleCode.equals("ja_JP")) {
            result = getTextJAJP(resourceId);
        } else if(backendLocaleCode.equals("ko_KR")) {
            result = getTextKOKR(resourceId);
        } else if(backendLocaleCode.equals("es_ES")) {
            result = getTextESES(resourceId);
        } else if(backendLocaleCode.equals("pt_BR")) {
            result = getTextPTBR(resourceId);
        } else if(backendLocaleCode.equals("ru_RU")) {
            result = getTextRURU(resourceId);
        } else if(backendLocaleCode.equals("zh_CN")) {
            result = getTextZHCN(resourceId);
        } else if(backendLocaleCode.equals("zh_TW")){
            result = getTextZHTW(resourceId);
        } else {
            // Any locale not listed, including an empty string, gets the English table.
            result = getTextENUS(resourceId);
        }

        return result;
    }

    /**
     * Groups the codes into three messages: the three parse errors give request_failed, the four
     * network errors give check_network, and INVALID_ARGS gives invalid_args_error. For example, a
     * timeout code with "ja_JP" returns the Japanese network message, and an unlisted code returns
     * an empty string.
     */
    public static String getText(String backendLocaleCode, int errorCode) {
        NXToyErrorCode nxToyErrorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode);
        String errorMessage = "";

        switch (nxToyErrorCode) {
            case PARSE_ERR1:
            case PARSE_ERR2:
            case PARSE_ERR3:
                errorMessage = getLocaleText(backendLocaleCode, ResourceId.request_failed);
                break;
            case INVALID_NETWORK:
            case NETWORK_TIMEOUT:
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
                errorMessage = getLocaleText(backendLocaleCode, ResourceId.check_network);
                break;
            case INVALID_ARGS:
                errorMessage = getLocaleText(backendLocaleCode, ResourceId.invalid_args_error);
                break;
            default:
                // Unlisted codes keep the empty message, so callers can receive "" rather than
                // null.
                break;
        }

        return errorMessage;
    }

    /**
     * Each locale table has the same four cases. A new ResourceId needs a case added to all nine
     * tables, otherwise that locale returns an empty string for it.
     */
    private static String getTextDEDE(ResourceId resourceId) {
        String result = "";

        switch (resourceId) {
            case request_failed:
                result = "Anfrage gescheitert.";
                break;
            case check_network:
                result = "Anfrage gescheitert. Bitte Netzwerk überprüfen.";
                break;
            case invalid_args_error:
                result = "Fehler bei Eingabeparametern";
                break;
            case idpw_error:
                result = "Fehler bei Kennung oder Passwort";
                break;
            // All four current ids have cases, so this default is reached only by an id added
            // later without its own case.
            default: result = "";
        }

        return result;
    }

    /**
     * This table also serves every unmatched locale in getLocaleText.
     */
    private static String getTextENUS(ResourceId resourceId) {
        String result = "";

        switch (resourceId) {
            case request_failed:
                result = "Request failed.";
                break;
            case check_network:
                result = "Request failed. Please check your network settings.";
                break;
            case invalid_args_error:
                result = "Please check input parameters";
                break;
            case idpw_error:
                result = "ID or password error";
                break;
            default: result = "";
        }

        return result;
    }

    private static String getTextESES(ResourceId resourceId) {
        String result = "";

        switch (resourceId) {
            case request_failed:
                result = "Error de solicitud";
                break;
            case check_network:
                result = "Error de solicitud. Compruebe las conexiones de red.";
                break;
            case invalid_args_error:
                result = "Errores relacionados al ingreso de parámetros";
                break;
            case idpw_error:
                result = "Error de ID o Contraseña";
                break;
            default: result = "";
        }

        return result;
    }

    private static String getTextJAJP(ResourceId resourceId) {
        String result = "";

        switch (resourceId) {
            case request_failed:
                result = "要請に失敗しました。";
                break;
            case check_network:
                result = "要請に失敗しました。ネットワーク環境をチェックしてください。";
                break;
            case invalid_args_error:
                result = "入力パラメーターエラーです。";
                break;
            case idpw_error:
                result = "IDまたはパスワードのエラーです。";
                break;
            default: result = "";
        }

        return result;
    }

    private static String getTextKOKR(ResourceId resourceId) {
        String result = "";

        switch (resourceId) {
            case request_failed:
                result = "요청에 실패하였습니다.";
                break;
            case check_network:
                result = "요청에 실패하였습니다. 네트워크 환경을 체크해 주세요.";
                break;
            case invalid_args_error:
                result = "입력 파라미터 오류 입니다.";
                break;
            case idpw_error:
                result = "아이디 또는 비밀번호 오류입니다.";
                break;
            default: result = "";
        }

        return result;
    }

    private static String getTextPTBR(ResourceId resourceId) {
        String result = "";

        switch (resourceId) {
            case request_failed:
                result = "Falhou ao pedido.";
                break;
            case check_network:
                result = "Falho ao pedido. Confirme a condição do rede.";
                break;
            case invalid_args_error:
                result = "Erro de parâmetro";
                break;
            case idpw_error:
                result = "Erro de ID ou senha";
                break;
            default: result = "";
        }

        return result;
    }

    private static String getTextRURU(ResourceId resourceId) {
        String result = "";

        switch (resourceId) {
            case request_failed:
                result = "Не удалось отправить запрос.";
                break;
            case check_network:
                result = "Не удалось отправить запрос. Проверьте состояние сети.";
                break;
            case invalid_args_error:
                result = "Ошибка ввода параметра";
                break;
            case idpw_error:
                result = "Ошибка логина или пароля";
                break;
            default: result = "";
        }

        return result;
    }

    private static String getTextZHCN(ResourceId resourceId) {
        String result = "";

        switch (resourceId) {
            case request_failed:
                result = "请求失败。";
                break;
            case check_network:
                result = "请求失败，请确认网络环境。";
                break;
            case invalid_args_error:
                result = "输入参数错误。";
                break;
            case idpw_error:
                result = "ID或帐号错误。";
                break;
            default: result = "";
        }

        return result;
    }

    private static String getTextZHTW(ResourceId resourceId) {
        String result = "";

        switch (resourceId) {
            case request_failed:
                result = "請求失敗。";
                break;
            case check_network:
                result = "請求失敗。請確認網路環境。";
                break;
            case invalid_args_error:
                result = "輸入參數錯誤";
                break;
            case idpw_error:
                result = "ID或錯誤帳號";
                break;
            default: result = "";
        }

        return result;
    }
}
