/*
 * List row that shows one line of text and carries a position assigned by the caller; text access
 * is guarded against a missing text view.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListArrowItem extends NXPLinearLayout {

    private TextView textView;
    /**
     * The caller's index is returned as is; initView resets it to -1, which stays until
     * setPosition is called.
     */
    private int position;

    public NXPSimpleListArrowItem(@NonNull Context context) {
        super(context);
    }

    public NXPSimpleListArrowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListArrowItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPosition() {
        return position;
    }

    public CharSequence getText() {
        if(textView != null) {
            return textView.getText();
        }
        // Without a text view this returns an empty string instead of null, so callers can use the
        // result directly.
        return "";
    }

    @Override
    protected void initView() {
        textView = (TextView) findViewById(R.id.simple_listview_text);
        position = -1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(CharSequence text) {
        if(textView != null) {
            textView.setText(text);
        }
    }
}
