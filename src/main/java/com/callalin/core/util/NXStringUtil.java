/*
 * String helpers with no shared state: joining arrays and lists, masking phone numbers and e-mail
 * addresses, number and e-mail checks, null-or-blank tests, Base64 encoding and decoding,
 * query-string parsing, a CharSequence trim and substring search, and regex match counting.
 * Several helpers build on one another: isNull backs the blank checks in most methods, trim backs
 * isNullOrBlank, and indexOf backs isValidEmail, which in turn gates getMaskedEmail.
 */
package com.callalin.core.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NXStringUtil {

    public static String convertStringArrayToString(String[] strArray, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < strArray.length; index++) {
            if (index > 0) {
                sb.append(delimiter);
            }
            sb.append(strArray[index]);
        }
        // The delimiter goes between items only, so nothing trails. An empty array yields "".
        return sb.toString();
    }

    /**
     * Unlike convertStringArrayToString, a null or whitespace-only delimiter (as judged by isNull)
     * falls back to ", ". The delimiter is not added after the last item, so ["a","b"] with a null
     * delimiter gives "a, b".
     */
    public static String changeStringListToString(List<String> channelList, String delimiter) {
        StringBuilder sb = new StringBuilder();

        for (int index = 0; index < channelList.size(); index++) {
            sb.append(channelList.get(index));

            if (index != channelList.size() - 1) {
                if (NXStringUtil.isNull(delimiter)) {
                    sb.append(", ");
                } else {
                    sb.append(delimiter);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Every even index is replaced by '*' and odd indices are kept, so "01012" becomes "*1*1*".
     * Null or whitespace-only input gives "".
     */
    public static String getMaskedPhoneNumber(String phoneNumber) {
        if (isNull(phoneNumber)) {
            return "";
        }

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            if (i % 2 == 0) {
                str.append("*");
            } else {
                str.append(phoneNumber.charAt(i));
            }
        }

        return str.toString();
    }

    /**
     * The #,### pattern groups thousands and drops the fraction using DecimalFormat's default
     * half-even rounding, so 1234567.89 gives "1,234,568" and 2.5 gives "2".
     */
    public static String getCommaValue(double value) {
        DecimalFormat formatter = new DecimalFormat("#,###");

        return formatter.format(value);
    }

    public static String getMaskedEmail(String targetEmail) {
        if (!isValidEmail(targetEmail)) {
            return "";
        }

        return targetEmail.replaceAll("(^[^@]{"
                + (int) Math.ceil((double)targetEmail.split("@")[0].length() /2 )
                + "}|(?!^)\\G)[^@]", "$1*");
    }

    public static boolean containsEmail(String word) {
        if (NXStringUtil.isNull(word)) {
            return false;
        }

        return Pattern.compile(
                "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
                Pattern.CASE_INSENSITIVE).matcher(word).find();
    }

    /**
     * targetString is the regex, and it must match all of sourceString, not just a part. An
     * invalid regex throws PatternSyntaxException.
     */
    public static boolean matchingPattern(String targetString, String sourceString) {
        return Pattern.compile(targetString).matcher(sourceString).matches();
    }

    /**
     * Null or blank input gives false. Otherwise the result is true only if Integer.parseInt
     * accepts the text. So "+12" is true, but " 12", "1.0" and out-of-range values such as
     * "3000000000" are false.
     */
    public static boolean isInteger(String str) {
        if (NXStringUtil.isNull(str)) {
            return false;
        }

        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3", "NaN" and
     * "Infinity", so all of these count as numeric here.
     */
    public static boolean isNumeric(String str) {
        if (NXStringUtil.isNull(str)) {
            return false;
        }

        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * Only digits are accepted, with no sign or decimal point: "123" is true, while "-1" and "1.5"
     * are false. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    public static boolean isDecimal(String str) {
        if (NXStringUtil.isNull(str)) {
            return false;
        }

        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 스트링을 가져온다. 스트링이 NULL 인 경우 default 값을 돌려준다.
     * @param str 판단할 스트링.
     * @param defaultStr default String value.
     * @return string이 null 일 경우 default str을 돌려준다.
     */
    public static
    @NonNull
    String getOrDefault(@Nullable String str, @NonNull String defaultStr) {
        if (str == null) {
            return defaultStr;
        }
        return str;
    }

    /**
     * 스트링 값을 가져온다. 스트링이 NULL 이거나 빈값인 경우 빈문자열을 돌려준다.
     * @param str 판단할 스트링.
     *
     * @return  string 없을 경우 빈 문자열.
     */
    public static
    @NonNull
    String getOrEmpty(@Nullable String str) {
       return getOrDefault(str, "");
    }

    /**
     * The string is trimmed before its length is measured, so whitespace-only text counts as null
     * here. escapeNull and isNullOrEmpty, by contrast, treat " " as a real value.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String escapeNull(String str) {
        if (str == null) {
            return "";
        }

        return str;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * When the pattern and args don't fit, such as "%d" with a String, the exception is logged and
     * the unformatted source is returned instead of throwing.
     */
    public static
    @NonNull
    String formatString(@NonNull String source, Object... args) {
        try {
            return String.format(source, args);
        } catch (Exception e) {
            ToyLog.e("formattedString exception:" + e);
            return source;
        }

    }

    public static String base64EncodeStr(@NonNull String data) {
        return base64EncodeStr(data, 0);
    }

    /**
     * String.getBytes uses the platform default charset, which is UTF-8 on Android. The flags are
     * android.util.Base64 flags, where 0 is Base64.DEFAULT.
     */
    public static String base64EncodeStr(@NonNull String data, int flags) {
        return base64EncodeStr(data.getBytes(), flags);
    }

    /**
     * A null array yields "". An encoding failure is logged together with the raw bytes and also
     * yields "".
     */
    public static String base64EncodeStr(byte[] data, int flags) {
        if (data == null) {
            return "";
        }

        try {
            String encoded = Base64.encodeToString(data, flags);
            return encoded;
        } catch (Exception e) {
            ToyLog.e("base64EncodeStr exception:" + e + ", data:" + Arrays.toString(data));
        }

        return "";
    }

    public static String base64DecodeStr(String value) {
        return base64DecodeStr(value, 0);
    }

    /**
     * Null or blank input gives "". The decoded bytes are always read as UTF-8.
     */
    public static String base64DecodeStr(String value, int flags) {
        if (isNull(value)) {
            return "";
        }

        byte[] decoded = Base64.decode(value.getBytes(), flags);
        try {
            return new String(decoded , "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Each &-separated piece must split on '=' into exactly two parts; other pieces are logged and
     * skipped. So "a=1&b&c=x=y&d=" keeps only a. Values are URL-decoded, so "+" becomes a space,
     * but keys are not. A repeated key keeps its last value.
     */
    public static Map<String, String> parseQueryString(String cpsInfo) {
        Map<String, String> cpsInfoMap = new HashMap<String, String>();
        String[] keyValues = cpsInfo.split("&");
        for (String keyValue : keyValues) {
            String[] keyPair = keyValue.split("=");
            if (keyPair.length != 2) {
                ToyLog.d("keyPair size:" + keyPair.length);
                continue;
            }

            try {
                cpsInfoMap.put(keyPair[0], URLDecoder.decode(keyPair[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ToyLog.e("encodingException message:" + e);
                continue;
            }

        }

        return cpsInfoMap;
    }

    public static boolean isNullOrEmpty(@Nullable final CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrBlank(@Nullable final CharSequence str) {
        if(str == null) {
            return true;
        }
        CharSequence trimed = trim(str);
        return trimed.length() == 0;
    }

    /**
     * Strips every char <= ' ' (space and control characters) from both ends. When nothing is
     * removed, the same instance is returned. All-blank input gives an empty subsequence, because
     * the first loop moves index up to length and the second loop then never runs.
     */
    public static
    @NonNull
    CharSequence trim(@NonNull final CharSequence str) {
        int length = str.length();

        int index = 0;

        while(index < length) {
            if(str.charAt(index) <= ' ') {
                index += 1;
            } else {
                break;
            }
        }

        while(index < length) {
            if(str.charAt(length - 1) <= ' ') {
                length-=1;
            } else {
                break;
            }
        }

        if(index > 0 || length < str.length()) {
            return str.subSequence(index, length);
        } else {
            return str;
        }
    }

    public static boolean isNotBlank(@Nullable final CharSequence str) {
        return !isNullOrBlank(str);
    }

    public static boolean isNotEmpty(@Nullable final CharSequence str) {
        return !isNullOrEmpty(str);
    }

    /**
     * Follows String.indexOf for a CharSequence. A start at or past the end returns sourceLength
     * for an empty search and -1 otherwise. A negative start is clamped to 0, and an empty search
     * then returns that start. Candidate positions stop at sourceLength - targetLength, since a
     * later start can't fit the whole target.
     */
    public static int indexOf(CharSequence str, CharSequence searchStr, int startPos) {
        int sourceLength = str.length();
        int targetLength = searchStr.length();
        if(startPos >= sourceLength) {
            return targetLength != 0 ? -1 : sourceLength;
        }
        if(startPos < 0) {
            startPos = 0;
        }

        if(targetLength == 0) {
            return startPos;
        }

        char search = searchStr.charAt(0);
        int endPos = sourceLength - targetLength;
        for(int position = startPos; position <= endPos; ++position) {
            // skip ahead to the next occurrence of the first character
            if(str.charAt(position) != search) {
                while(++position <= endPos && str.charAt(position) != search) {
                    ;
                }
            }

            // position can pass endPos during the skip loop, so this check prevents an
            // out-of-range compare. The inner loop then compares the remaining targetLength-1
            // chars, and reaching max means all of them matched. Example: "a@b" searched for "@"
            // returns 1.
            if(position <= endPos) {
                int i;
                int j;
                int max = position + targetLength;
                for(i=position+1, j=1; i<max && str.charAt(i)==searchStr.charAt(j); i++, j++) {
                    ;
                }
                if(i == max) {
                    return position;
                }
            }
        }

        return -1;
    }

    /**
     * Only checks for an '@' anywhere, so "@" alone or "a@" counts as valid. Null or empty input
     * is false.
     */
    public static boolean isValidEmail(CharSequence target) {
        if(isNullOrEmpty(target)) {
            return false;
        } else {
            return indexOf(target, "@", 0) > -1;
        }
    }

    /**
     * str is compiled as a regex, so getMatchCount("aa", "aaaa") is 2 and getMatchCount(".",
     * "abc") is 3.
     */
    public static int getMatchCount(String str, String source) {
        int count = 0;
        int fromIndex = 0;

        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(source);

        // Restarts after each match's end, so overlapping matches are not counted. An empty match
        // moves the search on by one character.
        while(fromIndex <= source.length() && m.find(fromIndex)) {
            count++;
            fromIndex = m.end() == m.start() ? m.end() + 1 : m.end();
        }

        return count;
    }
}
