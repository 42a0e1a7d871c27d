/*
 * Implements a six-character second-password entry screen. A hidden edit text takes the input, and
 * each change recolors a row of dot ImageViews taken from passwordLayout's children; when the
 * sixth character arrives, the string goes to the presenter for verification. initView must run
 * first: it builds passwordViewList and finds the views that setDefaultDisplayUI styles.
 * setDefaultDisplayUI then fixes the dot colors that onTextChanged paints with. One text line is
 * shared by setErrorText (error color) and setSubDescriptionText (normal color, remembered), and
 * typing after an error puts the remembered description back.
 */
package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordVerifyContract;

public class NXPSecondPasswordVerifyView extends NXPLinearLayout implements NXPSecondPasswordVerifyContract.View, TextWatcher {
    /**
     * The length filter, the verification trigger and the dot indexing all use this value, so
     * passwordLayout must hold at least six ImageView children: onTextChanged reads indexes up to
     * PASSWORD_MAX_LENGTH - 1.
     */
    private static final int PASSWORD_MAX_LENGTH = 6;
    /**
     * This viewType switches to a white background with black-themed dots; any other value keeps
     * the layout's own background and uses the white-themed dot colors.
     */
    private static final int VIEW_TYPE_UNREGISTER = 1;

    /**
     * Dot fill colors, chosen by viewType in setDefaultDisplayUI; they stay 0 until that method
     * has run.
     */
    private int passwordViewEnabledColor;
    private int passwordViewDisabledColor;
    private int subDescriptionTextColor;
    private int errorTextColor;
    /**
     * The last viewType passed to setDefaultDisplayUI, kept so onConfigurationChanged can reapply
     * the same styling.
     */
    private int viewType;
    /**
     * The dot views in child order; index i lights up when the (i+1)th character is typed.
     */
    private List<ImageView> passwordViewList;
    /**
     * When non-null, typing a password of 1 to 5 characters shows this text again in place of an
     * error.
     */
    private String subDescriptionText = null;

    private TextView changePasswordButton;
    private TextView errorTextView;
    private TextView titleTextView;
    private ImageButton closeImageButton;
    private NXPPasswordEditText passwordEditText;
    private LinearLayout passwordLayout;

    //Dialog
    private NXPSecondPasswordDialog secondPasswordDialog;

    private NXPSecondPasswordVerifyContract.Presenter verifyPresenter;

    public NXPSecondPasswordVerifyView(Context context) {
        super(context);
    }

    /**
     * Inflates the verify layout with no parent, so the caller must attach the returned view.
     */
    public static View createView(Activity activity) {
        return View.inflate(activity, R.layout.nxp_second_password_verify_view, null);
    }

    public NXPSecondPasswordVerifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSecondPasswordVerifyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Each resource lookup goes through NXResourcesUtil with this view's context.
     */
    private int getColor(int colorResId) {
        return NXResourcesUtil.getColorByResId(getContext(), colorResId);
    }

    private ColorStateList getColorStateList(int colorStateListResId) {
        return NXResourcesUtil.getColorStateListByResId(getContext(), colorStateListResId);
    }

    private Drawable getDrawable(int drawableResId) {
        return NXResourcesUtil.getDrawableByResId(getContext(), drawableResId);
    }

    /**
     * Every dot background must be a GradientDrawable, or the cast throws ClassCastException.
     */
    private void setAllPasswordViewColor(int color) {
        for (ImageView passwordView : passwordViewList) {
            ((GradientDrawable) passwordView.getBackground()).setColor(color);
        }
    }

    /**
     * This is called once from initView; a second call would append the same children again.
     */
    private void setPasswordView() {
        for (int i = 0; i < passwordLayout.getChildCount(); i++) {
            ImageView passwordImageView = (ImageView) passwordLayout.getChildAt(i);
            passwordViewList.add(passwordImageView);
        }
    }

    private void setTargetPasswordViewColor(ImageView passwordView, int color) {
        ((GradientDrawable) passwordView.getBackground()).setColor(color);
    }

    /**
     * Verification fires only at exactly six characters, and the length filter stops the text from
     * growing past that.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == PASSWORD_MAX_LENGTH) {
            verifyPresenter.onVerifySecondPassword(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * This runs 100 ms later on the edit text's message queue. HIDE_IMPLICIT_ONLY can leave up a
     * keyboard that the user opened explicitly.
     */
    @Override
    public void hideSoftKeyboard() {
        passwordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100);
    }

    @Override
    protected void initView() {
        // The list must exist before setPasswordView fills it; until then onTextChanged returns
        // early.
        passwordViewList = new ArrayList<>();

        titleTextView = findViewById(R.id.nxp_second_password_verify_title);
        errorTextView = findViewById(R.id.nxp_second_password_verify_description_or_error);
        closeImageButton = findViewById(R.id.nxp_second_password_verify_close);
        // The close button, the change button and the dot row share one listener, which dispatches
        // on the view id.
        closeImageButton.setOnClickListener(onClickListener);
        changePasswordButton = findViewById(R.id.nxp_second_password_verify_change_password);
        changePasswordButton.setOnClickListener(onClickListener);

        passwordLayout = findViewById(R.id.nxp_second_password_password_view);
        passwordLayout.setOnClickListener(onClickListener);

        passwordEditText = findViewById(R.id.nxp_second_password_verify_password_edit_text);
        // This view acts as the watcher: onTextChanged paints the dots and afterTextChanged
        // triggers verification.
        passwordEditText.addTextChangedListener(this);
        // A back press that reaches the edit text is treated as a cancel through the presenter.
        passwordEditText.setOnBackPressListener(new NXPPasswordEditText.OnBackPressListener() {
            @Override
            public void onBackPress() {
                onBackPressed();
            }
        });

        // Enter is only logged; it does not verify and does not hide the keyboard.
        passwordEditText.setOnEnterKeyEventListener(new NXPPasswordEditText.OnEnterKeyEventListener() {
            @Override
            public void onEnterKeyEvent() {
                //user action - not dismiss soft keyboard
                ToyLog.d("Enter key event : user action - not dismiss soft keyboard");
            }
        });


        passwordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});
        // Keystrokes go to the edit text once it has focus; the keyboard itself is shown later by
        // setDefaultDisplayUI.
        passwordEditText.requestFocus();
        setPasswordView();
    }

    @Override
    public void onBackPressed() {
        verifyPresenter.onCancel();
    }

    /**
     * Reapplies the margin and colors for the new orientation using the stored viewType. This also
     * shows the keyboard again.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setDefaultDisplayUI(configuration.orientation, viewType);
    }

    /**
     * setFragment must have been called before this.
     */
    @Override
    public void onDismiss() {
        secondPasswordDialog.dismiss();
    }

    /**
     * Each change paints the dot of the last character enabled and the next dot disabled. For
     * example, deleting from 3 characters to 2 paints dot 1 enabled and dot 2 disabled, which
     * clears the removed dot. At 6 characters there is no next dot to paint.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (passwordViewList == null || passwordViewList.isEmpty()) {
            return;
        }

        int length = s.length();

        // With the text empty, only dot 0 needs clearing, because each earlier deletion already
        // cleared the dot after it.
        if (length == 0) {
            setTargetPasswordViewColor(passwordViewList.get(length), passwordViewDisabledColor);
            return;
        }

        // Lengths 1 to 5 clear an error, either by restoring the sub-description or by hiding the
        // line. At length 6 the line is left as it is.
        if (length <= PASSWORD_MAX_LENGTH - 1) {
            if (NXStringUtil.isNull(subDescriptionText)) {
                setErrorText("");
                errorTextView.setVisibility(GONE);
            } else {
                setSubDescriptionText(subDescriptionText);
            }
        }

        setTargetPasswordViewColor(passwordViewList.get(length - 1), passwordViewEnabledColor);
        if(length < PASSWORD_MAX_LENGTH){
            setTargetPasswordViewColor(passwordViewList.get(length), passwordViewDisabledColor);
        }
    }

    @Override
    public void resetInputPassword() {
        // Setting empty text triggers onTextChanged at length 0; the call below then repaints
        // every dot as disabled.
        passwordEditText.setText("");
        setAllPasswordViewColor(passwordViewDisabledColor);
    }

    @Override
    public void setChangePasswordButtonText(String text) {
        changePasswordButton.setText(text);
    }

    /**
     * Must run after initView. Portrait puts a 40 dp bottom margin under the dots and landscape
     * puts none; any other orientation value leaves the params unchanged.
     */
    @Override
    public void setDefaultDisplayUI(int orientation, int viewType) {
        this.viewType = viewType;

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(passwordLayout.getLayoutParams());
                param.bottomMargin = NXGraphicUtil.dipToPix(getContext(), 40d);
                passwordLayout.setLayoutParams(param);

                break;
            }

            case Configuration.ORIENTATION_LANDSCAPE: {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(passwordLayout.getLayoutParams());
                param.bottomMargin = 0;
                passwordLayout.setLayoutParams(param);

                break;
            }
        }

        // setErrorText and setSubDescriptionText read these colors, so those methods only color
        // text correctly after this method has run once.
        subDescriptionTextColor = getColor(R.color.nxp_color_black_normal);
        errorTextColor = getColor(R.color.nxp_color_red_normal);

        if (viewType == VIEW_TYPE_UNREGISTER) {
            this.setBackgroundColor(getColor(R.color.nxp_color_white_normal));
            titleTextView.setTextColor(getColor(R.color.nxp_color_black_normal));
            changePasswordButton.setTextColor(getColorStateList(R.color.common_text_button_black_selector));
            changePasswordButton.setBackgroundColor(getColor(R.color.nxp_color_white_normal));
            closeImageButton.setBackgroundColor(getColor(R.color.nxp_color_white_normal));
            closeImageButton.setImageDrawable(getDrawable(R.drawable.common_titlebar_close_btn_selector));
            passwordViewEnabledColor = getColor(R.color.second_password_verify_black_view_enabled);
            passwordViewDisabledColor = getColor(R.color.second_password_verify_black_view_disabled);
        } else {
            passwordViewEnabledColor = getColor(R.color.second_password_verify_white_view_enabled);
            passwordViewDisabledColor = getColor(R.color.second_password_verify_white_view_disabled);
        }

        // All dots are cleared first, then the first N are relit, where N is the current text
        // length. With 3 characters typed before a rotation, dots 0 to 2 show enabled and dots 3
        // to 5 show disabled.
        setAllPasswordViewColor(passwordViewDisabledColor);

        if (passwordViewList != null && !passwordViewList.isEmpty()) {
            for (int i = 0; i < passwordEditText.length(); i++) {
                setTargetPasswordViewColor(passwordViewList.get(i), passwordViewEnabledColor);
            }
        }

        // Every call, including the one from a configuration change, shows the keyboard again.
        showSoftKeyboard();
    }

    /**
     * Text that NXStringUtil.isNull accepts hides the line. Otherwise the text is shown in the
     * error color. The remembered sub-description is left untouched, so it comes back on the next
     * edit of 1 to 5 characters.
     */
    @Override
    public void setErrorText(String errorText) {
        if (NXStringUtil.isNull(errorText)) {
            errorTextView.setText("");
            errorTextView.setVisibility(GONE);
            return;
        }

        errorTextView.setTextColor(errorTextColor);
        errorTextView.setText(errorText);
        errorTextView.setVisibility(VISIBLE);
    }

    /**
     * The fragment must be an NXPSecondPasswordDialog, or the cast throws.
     */
    @Override
    public void setFragment(Fragment fragment) {
        secondPasswordDialog = (NXPSecondPasswordDialog) fragment;
    }

    @Override
    public void setSubDescriptionText(String subDescriptionText) {
        // Stored so that onTextChanged can restore this text after an error replaces it.
        this.subDescriptionText = subDescriptionText;
        errorTextView.setTextColor(subDescriptionTextColor);
        errorTextView.setText(subDescriptionText);
        errorTextView.setVisibility(VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void showSoftKeyboard() {
        // Runs 100 ms later with flags 0, on the same queue as hideSoftKeyboard.
        passwordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(passwordEditText, 0);
            }
        }, 100);
    }

    /**
     * Every click first posts a hide. Tapping the dot row then posts a show with the same 100 ms
     * delay; the show runs after the hide, so the keyboard ends up visible.
     */
    private NXClickListener onClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            int id = v.getId();

            hideSoftKeyboard();

            if (id == R.id.nxp_second_password_verify_change_password) {
                verifyPresenter.showChangePasswordView();

            } else if (id == R.id.nxp_second_password_verify_close) {
                verifyPresenter.onCancel();

            } else if (id == R.id.nxp_second_password_password_view) {
                passwordEditText.requestFocus();
                showSoftKeyboard();

            }

        }
    };

    /**
     * Must be set before any input or click, because every callback calls verifyPresenter without
     * a null check.
     */
    @Override
    public void setPresenter(NXPSecondPasswordVerifyContract.Presenter presenter) {
        verifyPresenter = presenter;
    }
}
