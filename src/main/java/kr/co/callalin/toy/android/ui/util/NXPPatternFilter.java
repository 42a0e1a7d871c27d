/*
 * Restricts text edits to a regular expression: each inserted chunk must match the whole pattern
 * or the insertion is dropped, while a non-matching replacement of a selection keeps the selected
 * text.
 */
package kr.co.callalin.toy.android.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NXPPatternFilter implements InputFilter {

    private String patternString;

    public NXPPatternFilter(@NonNull String patternString) {
        this.patternString = patternString;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // With no usable pattern every edit becomes an empty string, so nothing can be typed.
        if(NXStringUtil.isNull(patternString)) {
            ToyLog.d("patternString is null");
            return "";
        }

        ToyLog.d("In filter, source:" + source + " start:" + start + "  end:" + end + "  dest:" + dest + "  dStart:" + dstart + "  dend:" + dend);
        // The pattern is compiled on each call and tested against only the inserted text, not the
        // resulting field; with [0-9]* a paste of 12a is rejected as a whole.
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(source);
        if (matcher.matches()) {
            if(dstart == dend) {
                if (dstart == 0 || dstart == dend) {
                    return source;
                } else {
                    return String.valueOf(source.charAt(source.length() - 1));
                }
            } else {
                return source;
            }
        } else {
            ToyLog.d("not matched source:" + source + "  dest:" + dest + "  dStart:" + dstart + "  dend:" + dend);
            // An empty source is a pure deletion, and returning an empty string lets it proceed.
            if (source.length() == 0) {
                return "";
            } else {
                // When the edit replaces a selection, the replaced text is kept, so the field
                // stays as it was.
                boolean isReplace = (dend - dstart > 0);
                if(isReplace) {
                    return dest.subSequence(dstart, dend);
                } else {
                    return "";
                }

            }
        }
    }

}
