/*
 * Data-binding adapters that let layout XML set localized text, a login-provider icon, a
 * login-type label and layout sizes on views. Text comes from an NXPStringResourceReader passed in
 * as a binding value or from NXToyLocaleManager. The size adapters rewrite the view's existing
 * layout params, so each needs the parent type its cast expects.
 */
package kr.co.callalin.toy.android.ui.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.BindingAdapter;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPUIBindingAdapter {
    @BindingAdapter({"toy_stringReader", "toy_text_id"})
    public static void setToyText(TextView textView, NXPStringResourceReader stringResourceReader, @StringRes int textResId) {
        textView.setText(stringResourceReader.getString(textResId));
    }

    /**
     * Joins two strings with a line break, so ids for Hello and World show as two lines.
     */
    @BindingAdapter({"toy_stringReader", "toy_text_new_line_concat_id_1", "toy_text_new_line_concat_id_2"})
    public static void setNewLineConcatText(TextView textView, NXPStringResourceReader stringResourceReader, @StringRes int textResId1, @StringRes int textResId2) {
        textView.setText(String.format("%s%s%s", stringResourceReader.getString(textResId1), "\n", stringResourceReader.getString(textResId2)));
    }

    @BindingAdapter("authProviderIcon")
    public static void setAuthProviderIcon(ImageView imageView, int loginType) {
        int resId = NPLoginUIUtil.loginIconType(loginType);
        // A result below 1 means there is no icon for this login type, and the view keeps whatever
        // image it already had.
        if (resId < 1) {
            ToyLog.d("drawable resourceId not found. loginType:" + loginType);
            return;
        }
        imageView.setImageResource(resId);
    }

    @BindingAdapter({"setLoginType", "setUserName"})
    public static void setTextWithLoginType(TextView textView, int loginType, String nickName) {
        textView.setText(getLoginTypeFormatText(textView.getContext(), loginType, nickName));
    }

    /**
     * Guests get a fixed localized message and nickName is ignored; every other type is converted
     * to its enum and formatted by NPLoginUIUtil.
     */
    public static String getLoginTypeFormatText(Context context, int loginType, String nickName) {
        NXToyLocaleManager nxpSampleLocaleManager = NXToyLocaleManager.getInstance(context);
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
            return nxpSampleLocaleManager.getString(R.string.nplogin_login_text_msg_guest);
        } else {
            return NPLoginUIUtil.getUserNameAsLoginTypeText(NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType), nickName);
        }
    }

    /**
     * The view's parent must supply LinearLayout params or the cast fails. The float is truncated,
     * so 24.9 becomes a 24-pixel top margin, and setLayoutParams is called again so the change
     * triggers a new layout.
     */
    @BindingAdapter({"flexibleLinearTopMargin"})
    public static void setFlexibleLinearTopMargin(View view, float baseHeight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = (int) baseHeight;
        view.setLayoutParams(params);
    }

    /**
     * Same as the LinearLayout variant but for a view inside a ConstraintLayout.
     */
    @BindingAdapter({"flexibleConstraintTopMargin"})
    public static void setFlexibleConstraintTopMargin(View view, float baseHeight) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = (int) baseHeight;
        view.setLayoutParams(params);
    }

    /**
     * These limits apply only to dimensions sized by constraints (0dp), and both floats are
     * truncated to whole pixels.
     */
    @BindingAdapter({"flexibleConstraintMaxWidth", "flexibleConstraintMaxHeight"})
    public static void setFlexibleConstraintMaxSize(View view, float maxWidth, float maxHeight) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.matchConstraintMaxWidth = (int) maxWidth;
        params.matchConstraintMaxHeight = (int) maxHeight;
        view.setLayoutParams(params);
    }

    @BindingAdapter({"flexibleConstraintMinWidth", "flexibleConstraintMinHeight"})
    public static void setFlexibleConstraintMinSize(View view, float minWidth, float minHeight) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.matchConstraintMinWidth = (int) minWidth;
        params.matchConstraintMinHeight = (int) minHeight;
        view.setLayoutParams(params);
    }

    /**
     * Only a minimum is set, so the view can still grow wider; the value is truncated to an int.
     */
    @BindingAdapter({"flexibleMinWidth"})
    public static void setFlexibleMinWidth(View view, float baseWidth) {
        view.setMinimumWidth((int) baseWidth);
    }
}
