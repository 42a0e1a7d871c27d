/*
 * Shows a sentence with terms-of-use and privacy-policy links. Each link is a tappable span that
 * reports clicks to one listener set by the host. initView fetches the locale manager and the text
 * view. setButtonClickListener must be called before a link is tapped, because the spans call the
 * listener with no null check. show builds both spans from localised strings, applies them with
 * makeSpannable and makes the view visible.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPTermsPrivacyPolicyView extends NXPRelativeLayout {
    private TextView termsAndPrivacyPolicyTextView;
    private NXToyLocaleManager localeManager;
    private View.OnClickListener linkClickListener;

    /**
     * TermsAndPrivacyPolicy 의 클릭 가능한 개별 스팬을 나타냅니다.
     */
    public static class NXClickableSpan {
        String content;
        ClickableSpan clickableSpan;

        public NXClickableSpan(@NonNull String content, @NonNull ClickableSpan clickableSpan) {
            this.content = content;
            this.clickableSpan = clickableSpan;
        }

        public ClickableSpan getClickableSpan() {
            return clickableSpan;
        }

        public String getContent() {
            return content;
        }
    }

    @Override
    protected void initView() {
        localeManager = NXToyLocaleManager.getInstance(getContext());
        termsAndPrivacyPolicyTextView = findViewById(R.id.tvTermsAndPrivacyPolicyLink);
    }

    public NXPTermsPrivacyPolicyView(Context context) {
        super(context);
    }

    public NXPTermsPrivacyPolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsPrivacyPolicyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        linkClickListener = listener;
    }

    /**
     * 주어진 동적 클릭 가능 스팬으로 문자열을 설정합니다.
     *
     * @param originalString 클릭 가능한 텍스트가 없는 RAW 문자열
     * @param clickableSpans 문자열의 개별 스팬에 적용 할 스팬 목록
     * @return 클릭 가능한 영역을 설정하는 Spannable 객체
     */
    public static Spannable makeSpannable(String originalString, List<NXClickableSpan> clickableSpans) {
        Spannable spannable = new SpannableString(originalString);

        for (NXClickableSpan nxClickableSpan : clickableSpans) {
            String content = nxClickableSpan.getContent();
            // Only the first occurrence is marked. For example, in "Read Terms and Privacy" with
            // content "Terms", index1 is 5 and index2 is 10, so characters 5 to 9 get the span. If
            // the content is absent, indexOf gives -1 and setSpan throws
            // IndexOutOfBoundsException.
            int textIndex1 = originalString.indexOf(content);
            int textIndex2 = textIndex1 + content.length();
            ClickableSpan clickableSpan = nxClickableSpan.getClickableSpan();
            // Inclusive-exclusive means text inserted at the span's start joins the span. Each
            // link gets the click span, an underline and black colour over the same range.
            spannable.setSpan(clickableSpan, textIndex1, textIndex2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), textIndex1, textIndex2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), textIndex1, textIndex2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * 로그인 약관 및 개인정보보호정책 뷰 표시
     */
    public void show() {
        // Returns early once the view is on screen, so repeated calls do not rebuild the text.
        if (isShown()) {
            return;
        }
        ArrayList<NXClickableSpan> nxClickableSpans = new ArrayList<>();//link 여러개

        String termsOfUse = localeManager.getString(R.string.npres_auth_arena_terms_of_use_link);
        String privacyPolicy = localeManager.getString(R.string.npres_auth_arena_privacy_policy_link);

        nxClickableSpans.add(new NXClickableSpan(termsOfUse, new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                // The link text goes into the view's tag, so the single listener can tell which
                // link was tapped.
                view.setTag(termsOfUse);
                linkClickListener.onClick(view);
            }
        }));
        nxClickableSpans.add(new NXClickableSpan(privacyPolicy, new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                widget.setTag(privacyPolicy);
                linkClickListener.onClick(widget);
            }
        }));

        termsAndPrivacyPolicyTextView.setClickable(true);
        // A transparent highlight hides the tint that would otherwise flash over a tapped link.
        termsAndPrivacyPolicyTextView.setHighlightColor(Color.TRANSPARENT);
        termsAndPrivacyPolicyTextView.setText(makeSpannable(localeManager.getString(R.string.npres_auth_arena_terms_privacy_policy_text), nxClickableSpans));
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
        // would not respond.
        termsAndPrivacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        setVisibility(View.VISIBLE);
    }


}
