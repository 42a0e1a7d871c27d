package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;

public class NXInputEditView extends NXPRelativeLayout{

    private TextView messageAreaTextView;
    private RelativeLayout editTextContainer;

    public EditText editText;
    protected ImageButton rightButton;

    Context mContext;
    
    /**
     * At most one listener is held. null turns the callback off.
     */
    NPTextChangedListener mListener = null;

    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /**
     * 공통 편집창
     *
     * @param context  Context
     * @param attrs    AttributeSet
     */
    public NXInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void initView() {
        editTextContainer = (RelativeLayout) this.findViewById(R.id.edit_text_container);
        editText = (EditText) this.findViewById(R.id.common_edit_text);
        rightButton = (ImageButton) this.findViewById(R.id.clear_btn);
        // Starts hidden and becomes visible only while the field holds at least one character, as
        // set in textWatcherInput.
        rightButton.setVisibility(GONE);
        messageAreaTextView = (TextView) this.findViewById(R.id.tvMessageArea);
        // Clearing the text also fires the watcher with a length of 0, which hides the button as
        // well. The explicit GONE makes sure it stays hidden.
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                rightButton.setVisibility(GONE);
            }
        });
        // Registered once here, so every edit updates the clear button's visibility and reaches
        // mListener.
        editText.addTextChangedListener(textWatcherInput);
    }

    TextWatcher textWatcherInput = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // mListener is called before the button visibility is updated, and it sees the text as
            // it is after the change.
            if(mListener != null) {
                mListener.onTextChanged(s, start, before, count);
            }
            // An empty text hides the clear button, and any text, even one space, shows it.
            if (s.length() > 0) {
                rightButton.setVisibility(VISIBLE);
            } else {
                rightButton.setVisibility(GONE);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * EditText의 addTextChangedListener 재정의
     *
     * @param textWatcher TextWatcher
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * EditText의 Text를 지운다
     */
    public void clearText() {
        editText.getText().clear();
    }

    /**
     * EditText의 Editable객체를 가져온다
     *
     * @return editable EditText의 editable객체
     */
    public Editable getEditable() {
        return editText.getText();
    }

    /**
     * EditText의 setPadding해줬던 값을 가져온다
     *
     * @return int 아래end
     */
    @Override
    public int getPaddingBottom() {
        return editText.getPaddingBottom();
    }

    /**
     * EditText의 setPadding해줬던 값을 가져온다
     *
     * @return int 왼쪽start
     */
    @Override
    public int getPaddingLeft() {
        return editText.getPaddingLeft();
    }

    /**
     * EditText의 setPadding해줬던 값을 가져온다
     *
     * @return int 오른쪽end
     */
    @Override
    public int getPaddingRight() {
        return editText.getPaddingRight();
    }

    /**
     * EditText의 setPadding해줬던 값을 가져온다
     *
     * @return int 위top
     */
    @Override
    public int getPaddingTop() {
        return editText.getPaddingTop();
    }

    /**
     * EditText의 String을 가져온다
     *
     * @return String EditText의 String
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * EditText의 Editable객체를 가져온다
     *
     * @return Editable EditText의 Editable객체
     */
    public Editable getTextEditable() {
        return editText.getText();
    }

    /**
     * EditText의 String의 길이를 가져온다
     *
     * @return int EditText의 String의 길이
     */
    public int getTextLength() {
        return editText.getText().length();
    }

    /**
     * 소프트키보드를 사라지게 한다
     */
    public void hideSoftKeyBoard() {
        // Uses the context passed to the constructor to reach the input method service.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * editTextContainer의 배경을 설정하고 기존 padding을 유지한다
     *
     * @param resid 배경resid
     */
    @Override
    public void setBackgroundResource(int resid) {
        int bottom = editTextContainer.getPaddingBottom();
        int top = editTextContainer.getPaddingTop();
        int right = editTextContainer.getPaddingRight();
        int left = editTextContainer.getPaddingLeft();

        editTextContainer.setBackgroundResource(resid);
        editTextContainer.setPadding(left, top, right, bottom);
    }

    /**
     * 편집 설정
     *
     * @param editable 편집가능여부
     */
    public void setEditable(boolean editable) {
        // One flag drives focus, touch focus and clicks together. Content set through setText
        // still changes while editing is off.
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setClickable(editable);
        
        rightButton.setClickable(editable);
        // Both true and false set the same check drawable on the clear button. Only its
        // clickability follows the argument.
        rightButton.setBackground(NXResourcesUtil.getDrawableByResId(mContext, R.drawable.check));
    }

    /**
     * EditText의 setOnEditorActionListener설정 구현
     *
     * @param listener OnEditorActionListener
     */
    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * 메세지창에 에러메세지 설정
     *
     * @param str 표시할 에러메세지
     */
    public void setErrorMessage(String str) {
        messageAreaTextView.setText(str);
    }

    /**
     * EditText의 setFilters구현
     *
     * @param filters InputFilter[]
     */
    public void setFilter(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    /**
     * EditText의 setFilters구현
     *
     * @param filters InputFilter[]
     */
    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    /**
     * 포커스가 있게 설정
     */
    public void setFocus() {
        editText.requestFocus();
    }

    /**
     * EditText의 setHint구현
     *
     * @param str 표시할 Hint문구
     */
    public void setHint(String str) {
        editText.setHint(str);
    }

    /**
     * EditText의 setImeOptions구현
     *
     * @param option ImeOptions
     */
    public void setImeOption(int option) {
        editText.setImeOptions(option);
    }

    /**
     * EditText의 setInputType구현
     *
     * @param type InputType
     */
    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * EditText의 setOnKeyListener설정 구현
     *
     * @param listener OnKeyListener
     */
    public void setKeyListener(OnKeyListener listener) {
        editText.setOnKeyListener(listener);
    }

    public void setListener(NPTextChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * 에러메세지창의 Visibility설정
     *
     * @param visibility Visibility
     */
    public void setMessageAreaTextViewVisibility(int visibility) {
        messageAreaTextView.setVisibility(visibility);
    }

    /**
     * EditText의 setPrivateImeOptions구현
     *
     * @param options String
     */
    public void setPrivateImeOptions(String options) {
        editText.setPrivateImeOptions(options);
    }

    /**
     * EditText의 setSelection구현
     *
     * @param index EditText의 setSelection동작을 일으킬 인덱스
     */
    public void setSelection(int index) {
        editText.setSelection(index);
    }

    /**
     * EditText의 setText구현
     *
     * @param text CharSequence
     */
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * EditText의 setHintTextColor구현
     *
     * @param color 힌트 글자색
     */
    public void setTextColorHint(int color) {
        editText.setHintTextColor(color);
    }

    /**
     * EditText의 setTransformationMethod구현
     */
    public void setTransformationMethod() {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * 소프트키보드를 보여지게 한다
     */
    public void showSoftKeyBoard() {
        // showSoftInput works when the EditText already has focus. Call setFocus first.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
