/*
 * An EditText for numeric password entry that turns the keyboard's Done action and the back key
 * into callbacks on two optional listeners. Every constructor runs init, which fixes the IME
 * options and input type and installs the one editor-action listener; a later
 * setOnEditorActionListener call would replace it and drop the Done callback. Back presses are
 * caught in onKeyPreIme, before the soft keyboard handles them. While a listener is null, the
 * matching key falls through to the framework's default handling.
 */
package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;

public class NXPPasswordEditText extends EditText {

    private OnBackPressListener backPressListener;
    private OnEnterKeyEventListener enterKeyEventListener;

    public NXPPasswordEditText(Context context) {
        super(context);
        init();
    }

    public NXPPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NXPPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Forces an ASCII keyboard, suppresses the full-screen extract UI and labels the action
        // key Done.
        super.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        super.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        super.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes Done only when a listener is set. Any other action, or Done with no
                // listener, returns false so TextView's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (enterKeyEventListener != null) {
                        ToyLog.d("Enter key event : user action");
                        enterKeyEventListener.onEnterKeyEvent();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the ACTION_UP of KEYCODE_BACK is intercepted, so the matching ACTION_DOWN still
        // reaches super.
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (backPressListener != null) {
                            backPressListener.onBackPress();
                            // Returning true consumes the key, so the keyboard and window never
                            // see this back press.
                            return true;
                        }
                        break;
                }
                break;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        backPressListener = listener;
    }

    public void setOnEnterKeyEventListener(OnEnterKeyEventListener listener) {
        enterKeyEventListener = listener;
    }

    public interface OnBackPressListener {
        void onBackPress();
    }

    public interface OnEnterKeyEventListener {
        void onEnterKeyEvent();
    }
}
