/*
 * Shows a link-code entry screen made of up to four NXPEditText fields, each capped at four
 * characters, whose texts getLinkCode joins into one code. initView finds the child views, sets
 * localized texts, routes the buttons through onSwallowClickListener, and gives the code fields a
 * shared filter set with this view as their text watcher. As the user types, afterTextChanged and
 * requestNextViewFocus move focus to the next unfilled field and switch the confirm button on or
 * off. Callers set the close and button listeners, read getLinkCode, and can report failures
 * through setErrorText.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;

public class NXPAccountMenuConfirmCodeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener, NXPEditText.NXPTextWatcher {

    /**
     * Maximum characters per code field, and also the length at which a field counts as full so
     * that focus moves on.
     */
    private static final int LENGTH_FILTER_SIZE = 4;

    /**
     * Holds only the fields actually found in the layout, in linkCodeIdList order; a missing id is
     * skipped, so indexes here can differ from indexes in linkCodeIdList.
     */
    private List<NXPEditText> linkCodeEditTextList;

    private TextView linkOtherDeviceCodeDescription;
    private View.OnClickListener closeButtonClickListener;
    private Button linkOtherDeviceButton;
    private View.OnClickListener buttonClickListener;
    private TextView linkOtherDeviceErrorCdoe;

    public NXPAccountMenuConfirmCodeView(Context context) {
        super(context);
    }

    public NXPAccountMenuConfirmCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Field ids in typing order. initView requests focus only for index 0, and only if that field
     * exists.
     */
    private List<Integer> linkCodeIdList = Arrays.asList(R.id.account_menu_link_code1, R.id.account_menu_link_code2, R.id.account_menu_link_code3, R.id.account_menu_link_code4);

    @Override
    protected void initView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());

        TextView title = findViewById(R.id.title);
        if(title != null) {
            title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        linkOtherDeviceCodeDescription = findViewById(R.id.account_menu_link_other_device_code_desc);

        if(linkOtherDeviceCodeDescription != null) {
            linkOtherDeviceCodeDescription.setText(localeManager.getString(R.string.npres_account_menu_receive_link_other_device_code_desc));
        }

        linkOtherDeviceErrorCdoe = findViewById(R.id.account_menu_link_other_device_error_code);

        linkOtherDeviceButton = findViewById(R.id.account_menu_link_other_device_code_btn);
        if(linkOtherDeviceButton != null){
            linkOtherDeviceButton.setText(localeManager.getString(R.string.confirm));
            linkOtherDeviceButton.setOnClickListener(onSwallowClickListener);
        }

        View backButton = findViewById(R.id.backBtn);

        if(backButton != null){
            backButton.setOnClickListener(onSwallowClickListener);
        }
        View closeButton = findViewById(R.id.closeBtn);

        if(closeButton != null){
            closeButton.setOnClickListener(onSwallowClickListener);
        }

        // One filter array is shared by every field: the pattern filter, a four-character cap,
        // then upper-casing of letters.
        InputFilter[] filters = new InputFilter[3];
        filters[0] = new NXPPatternFilter("^[a-zA-Z0-9]+$");
        filters[1] = new InputFilter.LengthFilter(LENGTH_FILTER_SIZE);
        filters[2] = new InputFilter.AllCaps();

        linkCodeEditTextList = new ArrayList<>();

        for(int i = 0; i < linkCodeIdList.size(); i++) {
            NXPEditText linkCodeTextView = findViewById(linkCodeIdList.get(i));
            if(linkCodeTextView == null) {
                ToyLog.d("linkCode TextView not found.");
                continue;
            }
            linkCodeTextView.setFilters(filters);
            linkCodeTextView.setTextWatcher(this);
            linkCodeEditTextList.add(linkCodeTextView);
            if(i == 0) {
                linkCodeTextView.requestFocus();
            }
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, and does nothing when the layout
     * has no error label.
     */
    public void setErrorDescriptionVisibility(int visibility){
        if(linkOtherDeviceErrorCdoe != null){
            linkOtherDeviceErrorCdoe.setVisibility(visibility);
        }
    }

    public void setRestorelinkOtherDeviceButtonEnable(boolean state){
        if(linkOtherDeviceButton != null){
            linkOtherDeviceButton.setEnabled(state);
        }
    }

    /**
     * Returns with the label unchanged when NXStringUtil.isNull reports the text as null;
     * otherwise it makes the label visible before setting its text.
     */
    public void setErrorText(String string){
        if(NXStringUtil.isNull(string)){
            return;
        }
        if(linkOtherDeviceErrorCdoe != null){
            setErrorDescriptionVisibility(VISIBLE);
            linkOtherDeviceErrorCdoe.setText(string);
        }
    }

    @Override
    public void setCloseButtonClickListener(OnClickListener onClickListener) {
        this.closeButtonClickListener = onClickListener;
    }

    /**
     * Overrides View.setOnClickListener to store the listener instead of attaching it to this
     * layout; onSwallowClickListener calls it for the confirm and back buttons.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.buttonClickListener = onClickListener;
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            if(view.getId() == R.id.closeBtn) {
                if(closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            } else {
                // Every button other than close reaches this branch, so both confirm and back go
                // to buttonClickListener and then hide the soft keyboard using the root view's
                // window token.
                if(buttonClickListener != null) {
                    buttonClickListener.onClick(view);
                }

                View findView = getRootView();
                if(findView != null) {
                    InputMethodManager imm = (InputMethodManager)findView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findView.getWindowToken(), 0);
                }
            }
        }
    };

    @Override
    public void beforeTextChanged(View view, CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(View view, CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(View view, Editable editable) {
        if(view instanceof TextView == false) {
            return;
        }

        TextView currentTextView = (TextView)view;

        // A field shorter than four characters disables the confirm button and hides the error
        // label, so deleting one character from a full code undoes the enabled state.
        if(currentTextView.getText().length() < LENGTH_FILTER_SIZE) {
            setRestorelinkOtherDeviceButtonEnable(false);
            setErrorDescriptionVisibility(GONE);
            return;
        }
        requestNextViewFocus(view);
    }

    /**
     * Walks forward from currentView, recursing past fields that are already full, and focuses the
     * first short field with the cursor at its end. Example: the user fills field 2 while field 3
     * holds four characters and field 4 holds two; the method recurses once and focuses field 4.
     * Stepping past the last field enables the confirm button. Only the fields after the edited
     * one are checked.
     */
    private void requestNextViewFocus(final View currentView) {
        int currentTextViewIndex = linkCodeEditTextList.indexOf(currentView);
        ToyLog.d("current TextView index:" + currentTextViewIndex);

        // currentTextView를 못찾은 경우
        if(currentTextViewIndex == -1) {
            return;
        }

        // 자신의 다음 객체의 포커스를 설정
        int nextTextViewIndex = currentTextViewIndex + 1;
        if(nextTextViewIndex < linkCodeEditTextList.size()) {
            try {
                NXPEditText textView = linkCodeEditTextList.get(nextTextViewIndex);
                if( textView.getText().length() == LENGTH_FILTER_SIZE ) {
                    requestNextViewFocus(textView);
                } else {
                    textView.requestFocus();
                    textView.setSelection(textView.getText().length());
                }
            } catch(IndexOutOfBoundsException e) {
                ToyLog.e("exception:" + e.toString());
            }
        } else {
            // 마지막 textView일 경우에는 확인 버튼 활성화 시켜준다.
            setRestorelinkOtherDeviceButtonEnable(true);
        }
    }

    /**
     * Appends the field texts in list order with no separator; four full fields give sixteen
     * characters, and short or empty fields simply add fewer.
     */
    public String getLinkCode() {

        StringBuilder stringBuilder = new StringBuilder();
        for(EditText iter : linkCodeEditTextList) {
            stringBuilder.append(iter.getText());
        }
        return stringBuilder.toString();
    }
}
