/*
 * Shows the first account-menu page, which holds the current login type's icon, a description with
 * one bold part, and action buttons chosen by login type. The back button is hidden. The close
 * button goes to a close listener, and the other buttons go to a single listener set through
 * `setOnClickListener`. For guests the description is built from string resources. For other types
 * the display name is taken from the current session and bolded.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPAccountMenuInitialView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    private NXToyLocaleManager localeManager;

    private ImageView loginTypeIcon;
    private TextView accountMenuDescription;

    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    /**
     * Sends the close button to its own listener and every other wired button to
     * `buttonClickListener`. Neither listener is null-checked, so both must be set before a click
     * can happen.
     */
    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            if(v.getId() == R.id.closeBtn){
                closeButtonClickListener.onClick(v);
            }else{
                buttonClickListener.onClick(v);
            }
        }
    };

    public NXPAccountMenuInitialView(Context context) {
        super(context);
    }

    public NXPAccountMenuInitialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * `endIndex` is inclusive, so the span ends at `endIndex + 1` because `setSpan` takes an
     * exclusive end. For "ab[cd]e" with 2 and 5, the span covers 2..6 and bolds "[cd]". A negative
     * index, such as a not-found result, or a start that is not below the end, leaves the text
     * plain, so a single-character range is never bolded.
     */
    private SpannableString createBoldSpannableString(String plainText, int startIndex, int endIndex) {
        // 볼드체를 적용할 문자열 생성
        SpannableString styledText = new SpannableString(plainText);

        // startIndex와 endIndex가 유효한지 확인
        if (startIndex >= 0 && endIndex >= 0 && startIndex < endIndex) {
            // 볼드체 적용
            styledText.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return styledText;
    }

    /**
     * Fetches the locale manager on first use and reuses it afterwards.
     */
    private String getLocaleString(int resourcesId){
        if(localeManager == null)
            localeManager = NXToyLocaleManager.getInstance();

        return localeManager.getString(resourcesId);
    }

    protected void initView(){
        loginTypeIcon = findViewById(R.id.account_menu_current_login_type);
        accountMenuDescription = findViewById(R.id.account_menu_desc);

        //backBtn onClick 지정
        View btnBack = this.findViewById(R.id.backBtn);
        if(btnBack != null){
            // `INVISIBLE` hides the back button but keeps its space in the layout, so the title
            // stays in place.
            btnBack.setVisibility(INVISIBLE);
        }

        //close onClick 지정
        View btnClose = this.findViewById(R.id.closeBtn);
        if(btnClose != null){
            btnClose.setOnClickListener(onSwallowClickListener);
        }
    }

    public void setCloseButtonClickListener(View.OnClickListener closeBtnOnclickListener){
        this.closeButtonClickListener = closeBtnOnclickListener;
    }

    public void setLoginType(int loginType){
        TextView title = findViewById(R.id.title);
        if(title != null)
            title.setText(getLocaleString(R.string.npres_account_menu_title));

        if(accountMenuDescription != null){
            SpannableString descriptionSpannableString;
            if (loginType == NPAccount.LoginTypeGuest){
                String accountMenuDescString = String.format(getLocaleString(R.string.npres_account_menu_desc),
                        NPLoginUIUtil.getNameFromLoginType(loginType)) + "\n" + getLocaleString(R.string.npres_account_menu_desc_guset);
                // Bolds everything from the first `[` to the first `]`, brackets included. If
                // either bracket is missing, the text stays plain.
                descriptionSpannableString = createBoldSpannableString(accountMenuDescString ,accountMenuDescString.indexOf("["), accountMenuDescString.indexOf("]"));
            }else{
                NXToySession session = NXToySessionManager.getInstance().getSession();

                String userName = session.getDisplayName();
                // An empty name makes `indexOf` return 0 and the end index -1, so
                // `createBoldSpannableString` skips bolding.
                if(userName == null)
                    userName = "";
                String accountMenuDescString = NPLoginUIUtil.getUserNameAsLoginTypeText(NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType()), userName);
                // Only the first occurrence of the name in the sentence is bolded.
                int startIndex = accountMenuDescString.indexOf(userName);
                // createBoldSpannableString takes an inclusive end index
                int endIndex = startIndex + userName.length() - 1;
                descriptionSpannableString = createBoldSpannableString(accountMenuDescString,startIndex, endIndex);
            }

            accountMenuDescription.setText(descriptionSpannableString);
        }

        int loginTypeIconId = NPLoginUIUtil.loginIconType(loginType);
        // A non-positive id leaves the icon from the layout unchanged.
        if (loginTypeIconId > 0) {
            loginTypeIcon.setImageResource(loginTypeIconId);
        }

        Button etcLinkBtn = findViewById(R.id.account_menu_etc_link_account_btn);

        Button linkOtherDeviceBtn = findViewById(R.id.account_menu_link_other_device_btn);
        if (linkOtherDeviceBtn != null) {
            linkOtherDeviceBtn.setOnClickListener(onSwallowClickListener);
        }

        Button accountSignOutBtn = findViewById(R.id.account_menu_sign_out_btn);
        boolean isArenaUsing = NXToyCommonPreferenceController.getInstance().isAvailableGbArenaEnvironment();
        // In an Arena environment, non-guests get only the sign-out button. The early return
        // leaves the link/change button untouched, so it keeps whatever visibility the layout
        // gives it.
        if(accountSignOutBtn != null && isArenaUsing && loginType != NPAccount.LoginTypeGuest){
            accountSignOutBtn.setText(getLocaleString(R.string.npres_auth_arena_account_menu_logout_button_text));
            accountSignOutBtn.setVisibility(VISIBLE);
            accountSignOutBtn.setOnClickListener(onSwallowClickListener);
            return;
        }

        //로그인 타입 변경 버튼 지정, 타입이 Game Arena가 아닌경우에만 적용
        if(etcLinkBtn != null){
            // Guests are offered linking an account; all other types are offered changing it.
            if(loginType == NPAccount.LoginTypeGuest){
                etcLinkBtn.setText(getLocaleString(R.string.npres_account_menu_link_account_btn));
            }else{
                etcLinkBtn.setText(getLocaleString(R.string.npres_account_menu_change_account_btn));
            }
            etcLinkBtn.setVisibility(VISIBLE);
            etcLinkBtn.setOnClickListener(onSwallowClickListener);
        }


    }

    /**
     * Stores the listener for the dispatcher instead of attaching it to the layout itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }
}
