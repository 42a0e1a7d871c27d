/*
 * Builds a stepper from an attribute set, using the first argument as both value and minimum, and
 * raises its value with the increase button. It then lowers the maximum below that value and
 * checks that the value is brought down and the listener is told.
 */
package kr.co.callalin.toy.android.ui.store.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quantity stepper of the selection dialog follows a lowered maximum. */
@RunWith(RobolectricTestRunner.class)
public class NXPStepperTest {

    private static NXPStepper stepper(String minimum, String maximum) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.value, minimum)
                .addAttribute(R.attr.minimum, minimum)
                .addAttribute(R.attr.maximum, maximum)
                .build();
        NXPStepper stepper = new NXPStepper(activity, attrs);
        // Called by hand because the stepper is constructed directly rather than inflated; the
        // presses below then find its buttons by id.
        stepper.onFinishInflate();
        return stepper;
    }

    private static void press(NXPStepper stepper, int id, int times) {
        for (int i = 0; i < times; i++) {
            stepper.findViewById(id).performClick();
        }
    }

    @Test
    public void loweringTheMaximumBelowTheValueBringsTheValueDownAndTellsTheListener() {
        NXPStepper stepper = stepper("1", "9");
        // Starting at 1, six presses give 7, still within the maximum of 9.
        press(stepper, R.id.increaseButton, 6);
        int[] told = {0};
        // The listener is set after the presses, so the only change it can hear is the one
        // setMaximumValue causes.
        stepper.setValueChangedListener(s -> told[0] = (int) s.getValue());

        // 4 is below the current 7, so the value is expected to drop to exactly 4.
        stepper.setMaximumValue(4);
        assertEquals(4, (int) stepper.getValue());
        assertEquals(4, told[0]);
    }
}
