package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.util.NXByteUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;

/**
 * 텍스트창
 *
 */
public class NXRightClickableEditTextView extends NXPRelativeLayout{

    /**
     * Shows any error text. Its visibility is controlled separately through
     * setMessageAreaTextViewVisibility.
     */
    private TextView messageAreaTextView;
    private RelativeLayout editTextContainer;
    private LinearLayout eiditTextContent;

    public EditText editText;
    protected Button rightButton;

    Context mContext;
    
    /**
     * At most one listener is held. setListener replaces it, and null turns the callback off.
     */
    NPTextChangedListener mListener = null;

    /**
     * A callback for text edits, with the same arguments that TextWatcher.onTextChanged receives.
     * It is separate from the watchers added through addTextChangedListener.
     */
    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /**
     * 공통 편집창
     *
     * @param context  Context
     * @param attrs    AttributeSet
     */
    public NXRightClickableEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void initView() {
        editTextContainer = (RelativeLayout) this.findViewById(R.id.nxp_common_edit_text_container);
        eiditTextContent = (LinearLayout) this.findViewById(R.id.nxp_common_edit_text_layout);
        editText = (EditText) this.findViewById(R.id.nxp_common_edit_text);
        rightButton = (Button) this.findViewById(R.id.nxp_common_edit_text_right_btn);
        messageAreaTextView = (TextView) this.findViewById(R.id.nxp_common_edit_text_tvMessageArea);
        editText.addTextChangedListener(textWatcherInput);
        // The focused and unfocused drawables go on the inner content layout, not on
        // editTextContainer, so setBackgroundResource on the container does not replace the focus
        // outline.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					// Set on every focus gain, so the content background always follows the
					// current focus state.
					eiditTextContent.setBackground(NXResourcesUtil.getDrawableByResId(getContext(), R.drawable.common_edittext_focused));					
				}
				else{
					eiditTextContent.setBackground(NXResourcesUtil.getDrawableByResId(getContext(), R.drawable.common_edittext_not_focused));
				}
			}
		});
    }

    /**
     * Only forwards edits to mListener. Unlike the clear-button view, this view changes no button
     * state here.
     */
    TextWatcher textWatcherInput = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(mListener != null) {
                mListener.onTextChanged(s, start, before, count);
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
     * EditText의 String의 길이를 가져온다
     *
     * @return int EditText의 String의 길이
     */
    public int getTextLength() {
        return editText.getText().length();
    }
    
    /**
     * EditText의 내용을 byte배열로 가져오고 EditText와 임시 char배열을 비운다
     *
     * @return byte[] EditText 내용의 byte배열
     */
    public byte[] getTextToBytes() {
    	// The caller owns the returned array. Both the field and the temporary char copy are
    	// emptied, so a second call returns the bytes of an empty input.
    	Editable pass = editText.getText();
    	char[] charArr = new char[pass.length()];
    	// Copies the characters out before clear() below, because clearing first would leave only
    	// zeros to convert.
    	pass.getChars(0, pass.length(), charArr, 0);
    	pass.clear();
		// Converts the char copy, not the Editable, since the Editable is already empty at this
		// point.
		byte[] passbyte = NXByteUtil.charArrayToBytes(charArr);
	
		// Runs only after the conversion has read charArr, so the plain characters do not remain
		// in this array once the method returns.
		Arrays.fill(charArr, (char) 0);
		
    	return passbyte;
    }

    /**
     * 소프트키보드를 사라지게 한다
     */
    public void hideSoftKeyBoard() {
        // The window token is that of the EditText. If the view is not attached, there is no
        // window to hide the keyboard from.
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
        // All three flags follow the one argument. With false, the field cannot take focus or
        // clicks, but setText and clearText still change its content.
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setClickable(editable);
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
     * 오른쪽버튼의 클릭리스너 설정
     * @param listener OnClickListener
     */
    public void setRightButtonListener(OnClickListener listener){    	
    	rightButton.setOnClickListener(listener);
    }
    
    /**
     * 오른쪽 버튼의 텍스트 설정
     *
     * @param text 표시할 버튼 명 (CharSequence)
     */
    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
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
        // showSoftInput works when the EditText already has focus. setFocus is the way to give it
        // focus first.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
