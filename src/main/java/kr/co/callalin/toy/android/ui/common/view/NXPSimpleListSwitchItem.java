/*
 * List row with a text label and an on/off switch that reports checked changes together with the
 * row's caller-assigned position. The switch's own listener is an inner adapter that adds the
 * current position and forwards the event to the caller's CheckedChangedListener. initView finds
 * both views, wires that adapter and, when the switch is a SwitchCompat, applies the app's track
 * drawable.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListSwitchItem extends NXPLinearLayout {

    public interface CheckedChangedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }


    private CheckedChangedListener checkedChangeListener;

    /**
     * position is read when the event fires, not when the listener was created, so a row reused
     * for another index reports the index last passed to setPosition.
     */
    private final CompoundButton.OnCheckedChangeListener innerCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(checkedChangeListener != null)
                checkedChangeListener.onCheckedChanged(buttonView, isChecked, position);
        }
    };

    private TextView textView;
    private CompoundButton switchButton;

    private int position;

    public NXPSimpleListSwitchItem(@NonNull Context context) {
        super(context);
    }

    public NXPSimpleListSwitchItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListSwitchItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPosition() {
        return position;
    }

    public CharSequence getText() {
        if(textView != null) {
            return textView.getText();
        }
        return "";
    }

    @Override
    protected void initView() {
        // -1 marks a row with no assigned position; the callback reports it until setPosition
        // runs.
        position = -1;

        this.textView = (TextView) findViewById(R.id.simple_listview_text);

        switchButton = (CompoundButton) findViewById(R.id.simple_listview_right_switch_icon);
        switchButton.setOnCheckedChangeListener(innerCheckedChangeListener);

        if(switchButton != null) {
            // The track drawable is applied only to a SwitchCompat; a plain CompoundButton keeps
            // its default look.
            if(switchButton instanceof SwitchCompat) {
                SwitchCompat switchCompat = (SwitchCompat)switchButton;
                switchCompat.setTrackResource(R.drawable.switch_track_selector);
            }
        }
    }

    public void setChecked(boolean isOn) {
        // CompoundButton.setChecked notifies its change listener when the state actually flips, so
        // this also reaches the caller's listener with the current position. When binding rows,
        // keep in mind which position and listener are in place at that moment.
        if(switchButton != null)
            switchButton.setChecked(isOn);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if(switchButton != null) {
            switchButton.setEnabled(isEnabled);
        }
    }

    public void setOnCheckedChangeListener(CheckedChangedListener listener) {
        this.checkedChangeListener = listener;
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
