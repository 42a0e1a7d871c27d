/*
 * Turns numeric result error codes into user-facing messages, classifies codes as network
 * failures, builds error result objects and looks up a non-loopback IP address.
 * convertLocalizedText maps a code through NXToyErrorCode to a ResourceId. getLocaleText then
 * picks one of seventeen per-locale tables by exact locale string, or the English table when none
 * matches. makeErrorResult creates the requested result subclass reflectively and writes the error
 * fields onto it, and its overload adds a request tag. Every member is static and no state is kept
 * between calls.
 */
package com.callalin.core.util;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NXNetworkUtil {

    /**
     * Message keys shared by every per-locale table; each getText method switches over all four
     * constants, so adding a key means adding a case to every table or that locale returns an
     * empty string for it.
     */
    public enum ResourceId { request_failed, check_network, invalid_args_error, idpw_error }


    /**
     * Overwrites InResult.errorText in place, choosing the message from the result's own
     * errorCode. For example, a code that converts to NETWORK_TIMEOUT with "ja_JP" gets the
     * Japanese check_network text. Codes outside the listed groups keep whatever errorText the
     * result already had.
     */
    public static void convertLocalizedText(String InLocaleCode, NXToyResult InResult) {
        // The raw int is converted to the enum first, so the cases below match enum constants
        // rather than numbers.
        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(InResult.errorCode)) {

            // All three parse errors share the generic request_failed message.
            case PARSE_ERR1:
            case PARSE_ERR2:
            case PARSE_ERR3:
                InResult.errorText = getLocaleText(InLocaleCode, ResourceId.request_failed);
                break;

            // The same connectivity group isNetworkError checks, except NETWORK_CANCELED, which
            // falls to default and keeps its existing text.
            case INVALID_NETWORK:
            case NETWORK_TIMEOUT:
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
                InResult.errorText = getLocaleText(InLocaleCode, ResourceId.check_network);
                break;

            case INVALID_ARGS:
                InResult.errorText = getLocaleText(InLocaleCode, ResourceId.invalid_args_error);
                break;

            // Unmapped codes, including NETWORK_CANCELED, leave errorText unchanged.
            default:
                break;
        }
    }

    /**
     * Matches the full language_region string exactly and case-sensitively: "ko_KR" selects
     * Korean, but "ko", "ko-KR" or "en_GB" all fall through to English. A null InLocaleCode throws
     * NullPointerException because equals is called on it. pt_BR and pt_PT are separate tables, as
     * are zh_CN and zh_TW.
     */
    public static String getLocaleText(String InLocaleCode, ResourceId InResId) {
        if      (InLocaleCode.equals("de_DE")) return getTextDEDE(InResId);
        else if (InLocaleCode.equals("ja_JP")) return getTextJAJP(InResId);
        else if (InLocaleCode.equals("ko_KR")) return getTextKOKR(InResId);
        else if (InLocaleCode.equals("es_ES")) return getTextESES(InResId);
        else if (InLocaleCode.equals("pt_BR")) return getTextPTBR(InResId);
        else if (InLocaleCode.equals("ru_RU")) return getTextRURU(InResId);
        else if (InLocaleCode.equals("zh_CN")) return getTextZHCN(InResId);
        else if (InLocaleCode.equals("zh_TW")) return getTextZHTW(InResId);
        else if (InLocaleCode.equals("pt_PT")) return getTextPTPT(InResId);
        else if (InLocaleCode.equals("tr_TR")) return getTextTRTR(InResId);
        else if (InLocaleCode.equals("vi_VN")) return getTextVIVN(InResId);
        else if (InLocaleCode.equals("id_ID")) return getTextIDID(InResId);
        else if (InLocaleCode.equals("it_IT")) return getTextITIT(InResId);
        else if (InLocaleCode.equals("fr_FR")) return getTextFRFR(InResId);
        else if (InLocaleCode.equals("th_TH")) return getTextTHTH(InResId);
        else if (InLocaleCode.equals("hi_IN")) return getTextHIIN(InResId);
        else if (InLocaleCode.equals("ar_EG")) return getTextAREG(InResId);

        else return getTextENUS(InResId);
    }

    /**
     * English table, also used for every locale code not listed in getLocaleText. The empty-string
     * initializer is returned only if no case matches; since all four constants have a case, any
     * non-null id gets text, and a null id throws NullPointerException at the switch.
     */
    private static String getTextENUS(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Request failed.";                                  break;
            case check_network:  result = "Request failed. Please check your network settings."; break;
            case invalid_args_error: result = "Please check input parameters";              break;
            case idpw_error:     result = "ID or password error";                             break;
        }
        return result;
    }

    /**
     * German table for "de_DE"; like each locale table it has one case per ResourceId constant, in
     * the same order as the English one.
     */
    private static String getTextDEDE(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Anfrage gescheitert.";                                         break;
            case check_network:  result = "Anfrage gescheitert. Bitte Netzwerk überprüfen.";              break;
            case invalid_args_error: result = "Fehler bei Eingabeparametern";                             break;
            case idpw_error:     result = "Fehler bei Kennung oder Passwort";                            break;
        }
        return result;
    }

    private static String getTextJAJP(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "要請に失敗しました。";                                break;
            case check_network:  result = "要請に失敗しました。ネットワーク環境をチェックしてください。";   break;
            case invalid_args_error: result = "入力パラメーターエラーです。";                     break;
            case idpw_error:     result = "IDまたはパスワードのエラーです。";                     break;
        }
        return result;
    }

    private static String getTextKOKR(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "요청에 실패하였습니다.";                               break;
            case check_network:  result = "요청에 실패하였습니다. 네트워크 환경을 체크해 주세요."; break;
            case invalid_args_error: result = "입력 파라미터 오류 입니다.";                       break;
            case idpw_error:     result = "아이디 또는 비밀번호 오류입니다.";                     break;
        }
        return result;
    }

    private static String getTextESES(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Error de solicitud";                                                        break;
            case check_network:  result = "Error de solicitud. Compruebe las conexiones de red.";                      break;
            case invalid_args_error: result = "Errores relacionados al ingreso de parámetros";                         break;
            case idpw_error:     result = "Error de ID o Contraseña";                                                  break;
        }
        return result;
    }

    /**
     * Selected only by "pt_BR"; "pt_PT" is routed to getTextPTPT instead.
     */
    private static String getTextPTBR(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Falhou ao pedido.";                      break;
            case check_network:  result = "Falho ao pedido. Confirme a condição do rede."; break;
            case invalid_args_error: result = "Erro de parâmetro";                        break;
            case idpw_error:     result = "Erro de ID ou senha";                       break;
        }
        return result;
    }

    private static String getTextRURU(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Не удалось отправить запрос.";                                  break;
            case check_network:  result = "Не удалось отправить запрос. Проверьте состояние сети."; break;
            case invalid_args_error: result = "Ошибка ввода параметра";                    break;
            case idpw_error:     result = "Ошибка логина или пароля";                   break;
        }
        return result;
    }

    /**
     * Simplified Chinese strings for "zh_CN"; "zh_TW" uses the traditional-script table below.
     */
    private static String getTextZHCN(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "请求失败。";       break;
            case check_network:  result = "请求失败，请确认网络环境。";    break;
            case invalid_args_error: result = "输入参数错误。"; break;
            case idpw_error:     result = "ID或帐号错误。";     break;
        }
        return result;
    }

    private static String getTextZHTW(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "請求失敗。";       break;
            case check_network:  result = "請求失敗。請確認網路環境。";   break;
            case invalid_args_error: result = "輸入參數錯誤"; break;
            case idpw_error:     result = "ID或錯誤帳號";     break;
        }
        return result;
    }



    private static String getTextPTPT(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Request failed.";                               break;
            case check_network:  result = "Request failed. Please check your network settings."; break;
            case invalid_args_error: result = "Please check input parameters.";            break;
            case idpw_error:     result = "ID or password error.";                         break;
        }
        return result;
    }

    private static String getTextTRTR(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Talep başarısız.";                                 break;
            case check_network:  result = "Talep başarısız. Ağ bağlantınızı kontrol edin.";   break;
            case invalid_args_error: result = "Giriş parametresinde bir hata oluştu.";        break;
            case idpw_error:     result = "Yanlış kimlik veya şifre girdiniz.";               break;
        }
        return result;
    }

    private static String getTextVIVN(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Yêu cầu không thành công.";                               break;
            case check_network:  result = "Yêu cầu không thành công. Vui lòng kiểm tra môi trường mạng của bạn."; break;
            case invalid_args_error: result = "Đã xảy ra lỗi với thông số nhập.";          break;
            case idpw_error:     result = "Bạn đã nhập ID hoặc mật khẩu không hợp lệ.";     break;
        }
        return result;
    }



    private static String getTextIDID(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Permintaan gagal.";                               break;
            case check_network:  result = "Permintaan gagal. Periksa jaringan kamu.";        break;
            case invalid_args_error: result = "Terjadi kesalahan dalam parameter input.";    break;
            case idpw_error:     result = "Kamu memasukkan ID atau sandi yang tidak valid."; break;
        }
        return result;
    }

    private static String getTextITIT(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "La richiesta non è riuscita.";                    break;
            case check_network:  result = "La richiesta non è riuscita. Controlla il tuo ambiente di rete."; break;
            case invalid_args_error: result = "Si è verificato un errore nel parametro input.";   break;
            case idpw_error:     result = "Hai immesso un ID o una password non valida.";    break;
        }
        return result;
    }

    private static String getTextFRFR(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "Échec de la requête.";                              break;
            case check_network:  result = "Échec de la requête. Vérifiez votre environnement réseau."; break;
            case invalid_args_error: result = "Erreur liée aux paramètres indiqués.";          break;
            case idpw_error:     result = "Identifiant ou mot de passe indiqué incorrect.";    break;
        }
        return result;
    }

    private static String getTextTHTH(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "คำขอล้มเหลว";             break;
            case check_network:  result = "คำขอล้มเหลว โปรดตรวจสอบเครือข่ายของคุณ"; break;
            case invalid_args_error: result = "เกิดข้อผิดพลาดในการป้อนพารามิเตอร์";    break;
            case idpw_error:     result = "คุณป้อนIDหรือรหัสผ่านไม่ถูกต้อง";   break;
        }
        return result;
    }


    private static String getTextHIIN(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "अनुरोध विफल रहा.";                                  break;
            case check_network:  result = "अनुरोध विफल रहा. कृपया अपनी नेटवर्क सेटिंग जाँचें."; break;
            case invalid_args_error: result = "कृपया इनपुट पैरामीटर जाँचें.";                     break;
            case idpw_error:     result = "ID या पासवर्ड त्रुटि.";                             break;
        }
        return result;
    }


    /**
     * Arabic strings, selected only by the exact code "ar_EG".
     */
    private static String getTextAREG(ResourceId InResId) {
        String result = "";
        switch (InResId) {
            case request_failed: result = "فشل الطلب.";                                  break;
            case check_network:  result = "فشل الطلب. يُرجى التحقق من إعدادات الشبكة الخاصة بك."; break;
            case invalid_args_error: result = "يُرجى التحقق من معلمات الإدخال.";                     break;
            case idpw_error:     result = "خطأ في المعرّف أو كلمة المرور.";                             break;
        }
        return result;
    }



    /**
     * Walks every interface and each of its addresses in the order the platform enumerates them
     * and returns the first address that is not loopback, formatted as text. Only loopback is
     * excluded, so the result may be IPv4 or IPv6 and may be link-local. Returns null when no such
     * address exists or when enumeration throws SocketException.
     */
    public static String getipAddress() {
        try {
            for (Enumeration<NetworkInterface> networkInterface = NetworkInterface.getNetworkInterfaces(); networkInterface.hasMoreElements();) {
                NetworkInterface singleInterface = networkInterface.nextElement();
                for (Enumeration<InetAddress> IpAddresses = singleInterface.getInetAddresses(); IpAddresses.hasMoreElements();) {
                    InetAddress inetAddress = IpAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) return inetAddress.getHostAddress().toString();
                }
            }
        } catch (SocketException ignored) { }
        // Null is the only signal for "no address", so callers must check for it.
        return null;
    }


    /**
     * True for five connectivity codes, including NETWORK_CANCELED; parse errors, INVALID_ARGS and
     * every other code give false.
     */
    public static boolean isNetworkError(int InPreConvertErrorCode) {
        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(InPreConvertErrorCode)) {
            case INVALID_NETWORK:
            case NETWORK_TIMEOUT:
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
            case NETWORK_CANCELED:
                return true;
        }
        return false;
    }


    /**
     * Builds the result with the caller's class so callers receive the concrete subtype, which
     * needs an accessible no-argument constructor. If reflection fails with InstantiationException
     * or IllegalAccessException, a plain NXToyResult is returned instead, so casting to the
     * subtype can fail. Exceptions thrown by the subclass constructor itself are not caught here.
     */
    public static NXToyResult makeErrorResult(int InErrorCode,
                                              String InErrorText, String InErrorDetail,
                                              Class<? extends NXToyResult> InResultClass) {
        NXToyResult result;

        try {
            result = InResultClass.newInstance();

        } catch (InstantiationException | IllegalAccessException e) {
            result = new NXToyResult(InErrorCode, InErrorText, InErrorDetail);
        }

        // Assigned after either path so a reflectively created instance also carries the error;
        // for the fallback these repeat what its constructor already received.
        result.errorCode = InErrorCode;
        result.errorText = InErrorText;
        result.errorDetail = InErrorDetail;

        return result;
    }


    /**
     * Delegates to the four-argument form, then sets requestTag so the error result carries the
     * caller's request tag.
     */
    public static NXToyResult makeErrorResult(int InErrorCode,
                                              String InErrorText, String InErrorDetail,
                                              int InRequestTag,
                                              Class<? extends NXToyResult> InResultClass) {
        NXToyResult result = makeErrorResult(InErrorCode, InErrorText, InErrorDetail, InResultClass);
        result.requestTag = InRequestTag;

        return result;
    }
}
