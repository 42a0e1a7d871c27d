/*
 * A numeric stepper view holds a value between a minimum and maximum and moves it by a step
 * through decrease and increase buttons, optionally showing it as text. Constructors read XML
 * attributes or keep the defaults, then inflate one of two layouts. initView looks up the child
 * views, wires the shared click listener and sets the initial enabled and bound states. Each click
 * calls updateValue, which clamps or wraps the new value, toggles the buttons at a bound, and
 * commits through setValue, which refreshes the text and notifies the listener only on a real
 * change.
 */
package kr.co.callalin.toy.android.ui.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Stepper class
 */
public class NXPStepper extends NXPLinearLayout {

    /**
     * 값 변경 시 리스너
     */
    public interface OnStepperValueChangedListener {

        void onStepperValueChanged(NXPStepper stepper);
    }

    /**
     * 값 표시 형태
     */
    private enum ValueType {
        IntegerValue,
        FloatValue
    }

    private double value = 0;
    private double minimumValue = 0;
    private double maximumValue = 100;
    private double stepValue = 1;
    private boolean continuous = false;
    private boolean autorepeat = false;
    private boolean wraps = false;
    private boolean visibilityValue = true;
    private ValueType valueType = ValueType.IntegerValue;
    /**
     * Only seeds setEnabled in initView; updateValue checks the View's isEnabled() instead of this
     * field.
     */
    boolean isEnabled = true;

    private OnStepperValueChangedListener valueChangedListener;

    /**
     * Null when the inflated layout has no valueText view; updateValueText and setEnabled then
     * skip it.
     */
    @Nullable
    private TextView textView;
    /**
     * Assigned in initView, and both are dereferenced by updateValue and setEnabled, so setters
     * that call updateValue need initView to have run first.
     */
    private ImageButton decreaseButton;
    private ImageButton increaseButton;

    /**
     * XML 속성 값을 읽은 뒤 레이아웃 생성
     *
     * @param context 작성하는 컨텍스트
     * @param attrs   추가 정보
     */
    private void setAttribute(Context context, @Nullable AttributeSet attrs) {
        // With no attributes the field defaults stay, but a layout is still inflated.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NXPStepper, 0, 0);
            try {

                value = typedArray.getFloat(R.styleable.NXPStepper_value, 0);
                minimumValue = typedArray.getFloat(R.styleable.NXPStepper_minimum, 0);
                maximumValue = typedArray.getFloat(R.styleable.NXPStepper_maximum, 100);
                stepValue = typedArray.getFloat(R.styleable.NXPStepper_step, 1);
                wraps = typedArray.getBoolean(R.styleable.NXPStepper_wrap, false);
                visibilityValue = typedArray.getBoolean(R.styleable.NXPStepper_visibility_value, true);
                int enumValue = typedArray.getInt(R.styleable.NXPStepper_value_type, ValueType.IntegerValue.ordinal());
                // The attribute integer indexes the enum's declaration order, so 0 gives
                // IntegerValue and 1 gives FloatValue; any other number throws
                // ArrayIndexOutOfBoundsException.
                valueType = ValueType.values()[enumValue];
                isEnabled = typedArray.getBoolean(R.styleable.NXPStepper_android_enabled, true);

            } finally {
                // In finally so the TypedArray is recycled even if a read throws.
                typedArray.recycle();
            }
        }
        createView(context);
    }

    @BindingAdapter("onStepperValueChanged")
    public static void setStepperValueChangedListener(NXPStepper view, NXPStepper.OnStepperValueChangedListener listener) {
        view.setValueChangedListener(listener);
    }

    private void createView(Context context) {
        // 값 표시가 없거나 Integer 가 아니거나 OverFlow 일 경우 -> 기본 Layout 표시
        int id = R.layout.nxp_stepper;
        // With the value shown, IntegerValue, minimum 0 and maximum 100, the value layout is used;
        // a maximum of 100000 falls back to the default layout.
        if (visibilityValue && valueType == ValueType.IntegerValue && minimumValue >= -99999 && maximumValue <= 99999) {
            id = R.layout.nxp_stepper_visiblie_value;
        }
        // Inflates with this view as parent, so the layout's children are attached here.
        inflate(context, id, this);
    }

    /**
     * 값 변경에 따른 Button, textView 처리
     *
     * @param minus : 증감
     *              => -1 : Decrease / 1 : Increase
     */
    private void updateValue(float minus) {
        // A disabled view skips clamping, so setters that call updateValue(0) do not re-clamp
        // while disabled.
        if (!isEnabled()) {

            return;
        }
        // For example value 5, step 1 and minus -1 give 4; minus 0 only re-checks the bounds.
        double changedValue = (value + (stepValue * minus));

        // Both buttons are re-enabled first, so one disabled at a bound comes back once the value
        // moves away.
        decreaseButton.setEnabled(true);
        increaseButton.setEnabled(true);

        if (changedValue <= minimumValue) {
            if (wraps) {
                // With minimum 0 and maximum 10, a decrease from 0 gives -1 and wraps to 10, while
                // landing exactly on 0 stays 0.
                changedValue = changedValue < minimumValue ? maximumValue : minimumValue;

            } else {
                changedValue = minimumValue;
                decreaseButton.setEnabled(false);
            }
        }

        // Checked after the minimum branch; a value wrapped to the maximum stays there, since
        // wrapping needs a step past a bound.
        if (changedValue >= maximumValue) {
            if (wraps) {
                // With minimum 0 and maximum 10, an increase from 10 gives 11 and wraps to 0.
                changedValue = changedValue > maximumValue ? minimumValue : maximumValue;

            } else {
                changedValue = maximumValue;
                // If minimum equals maximum without wrapping, both buttons end up disabled.
                increaseButton.setEnabled(false);
            }
        }
        // A re-check that leaves the value unchanged fires no listener callback.
        setValue(changedValue);

        updateValueText();
    }

    /**
     * 값 표시 처리
     */
    private void updateValueText() {
        if (textView == null) {
            return;
        }
        if (valueType == ValueType.IntegerValue) {
            // The int cast truncates toward zero, so 2.7 shows "2" and -2.7 shows "-2".
            textView.setText(String.valueOf((int) value));

        } else {
            textView.setText(String.valueOf(value));
        }
    }

    public double getMaximumValue() {
        return maximumValue;
    }

    public double getMinimumValue() {
        return minimumValue;
    }

    public double getStepValue() {
        return stepValue;
    }

    public double getValue() {
        return value;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public boolean isAutorepeat() {
        return autorepeat;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public boolean isVisibilityValue() {
        return visibilityValue;
    }

    public boolean isWraps() {
        return wraps;
    }

    public void setAutorepeat(boolean autorepeat) {
        this.autorepeat = autorepeat;
        invalidate();
        requestLayout();
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
        invalidate();
        requestLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ((LinearLayout) findViewById(R.id.stepper_layout)).setEnabled(enabled);

        if (textView != null) {
            textView.setEnabled(enabled);
        }
        decreaseButton.setEnabled(enabled);
        increaseButton.setEnabled(enabled);
    }

    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
        // Pulls the current value inside the new bound, so a value of 80 with a new maximum of 50
        // becomes 50 and notifies the listener.
        updateValue(0);
        invalidate();
        requestLayout();
    }

    public void setMinimumValue(float min) {
        this.minimumValue = min;
        updateValue(0);

        invalidate();
        requestLayout();
    }

    public void setStepValue(double stepValue) {
        // The value is not re-clamped; the new step applies from the next click.
        this.stepValue = stepValue;

        invalidate();
        requestLayout();
    }

    public void setValue(double value) {

        // Exact double comparison, so setting the same value gives no callback.
        boolean notifyListener = (this.value != value);

        this.value = value;
        updateValueText();

        invalidate();
        requestLayout();


        if (notifyListener) {
            if (valueChangedListener != null) {
                valueChangedListener.onStepperValueChanged(this);
            }

        }
    }

    public void setValueChangedListener(OnStepperValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void setValueType(ValueType valueType) {
        // Only the next text update reads this; the layout chosen at construction is not
        // re-inflated.
        this.valueType = valueType;

        invalidate();
        requestLayout();
    }

    public void setVisibilityValue(boolean visibilityValue) {
        // Read only in createView, so a change after construction does not swap the layout.
        this.visibilityValue = visibilityValue;

        invalidate();
        requestLayout();

    }

    public void setWraps(boolean wraps) {
        this.wraps = wraps;
        // Re-runs the bound check so the button states match the new wrap setting.
        updateValue(0);

        invalidate();
        requestLayout();
    }

    public NXPStepper(@NonNull Context context) {
        super(context);
        setAttribute(context, null);
    }

    public NXPStepper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAttribute(context, attrs);
    }

    public NXPStepper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttribute(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void initView() {
        textView = findViewById(R.id.valueText);
        decreaseButton = findViewById(R.id.decreaseButton);
        decreaseButton.setOnClickListener(onClickListener);

        increaseButton = findViewById(R.id.increaseButton);
        increaseButton.setOnClickListener(onClickListener);

        // Order matters: setEnabled turns both buttons on, then updateValue(0) disables the one at
        // a bound and writes the first text.
        setEnabled(isEnabled);
        updateValue(0);
    }

    /**
     * One listener serves both buttons and picks the direction by view id.
     */
    private final View.OnClickListener onClickListener = view -> {

        if (view.getId() == R.id.decreaseButton) {
            //Decrease Button click
            updateValue(-1);

        } else if (view.getId() == R.id.increaseButton) {
            //Increase Button click
            updateValue(1);
        }
    };
}
