/*
 * Adds one forwarding TextWatcher in each constructor, so every instance relays its before, on and
 * after text callbacks to the single NXPTextWatcher set through setTextWatcher. The forwarder
 * reads the watcher on every call, so the watcher can be set, replaced or cleared with null at any
 * time. Each callback also receives the NXPEditText itself, so the watcher can tell which box
 * changed.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * EditText that reports its text changes to one NXPTextWatcher together with itself, so a view
 * holding several code boxes can tell which box changed.
 */
public class NXPEditText extends EditText {

    public interface NXPTextWatcher {
        void beforeTextChanged(View editText, CharSequence charSequence, int start, int count, int after);

        void onTextChanged(View editText, CharSequence charSequence, int start, int before, int count);

        void afterTextChanged(View editText, Editable editable);
    }

    private NXPTextWatcher textWatcher;

    /**
     * A single final instance per field, added once by whichever constructor runs; each callback
     * passes NXPEditText.this as the view.
     */
    private final TextWatcher forwarder = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // With no watcher set, the callback is dropped.
            if (textWatcher != null) {
                textWatcher.beforeTextChanged(NXPEditText.this, s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (textWatcher != null) {
                textWatcher.onTextChanged(NXPEditText.this, s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (textWatcher != null) {
                textWatcher.afterTextChanged(NXPEditText.this, s);
            }
        }
    };

    public NXPEditText(Context context) {
        super(context);
        // Every constructor adds the forwarder, so boxes built in code and boxes inflated from
        // layouts both forward.
        addTextChangedListener(forwarder);
    }

    public NXPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(forwarder);
    }

    public NXPEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(forwarder);
    }

    public void setTextWatcher(NXPTextWatcher textWatcher) {
        // Replaces any earlier watcher, because only one is kept; null stops the forwarding.
        this.textWatcher = textWatcher;
    }
}
