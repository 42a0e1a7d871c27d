/*
 * Adapts a stepper's value-change callback into one call on a shared listener. Each instance holds
 * a listener and a source id, and every change passes that id along with the stepper, so one
 * listener can tell many steppers apart.
 */
package com.callalin.npaccount.generated.callback;

import kr.co.callalin.toy.android.ui.store.view.NXPStepper;

public final class OnStepperValueChangedListener implements NXPStepper.OnStepperValueChangedListener {
    final Listener mListener;
    final int mSourceId;
    public interface Listener {
        void _internalCallbackOnStepperValueChanged(int callbackId, NXPStepper extra);
    }
    public OnStepperValueChangedListener(Listener listener, int sourceId)  {
        mListener = listener;     
        mSourceId = sourceId;
    }
    @Override
    public void onStepperValueChanged(NXPStepper callbackArg_0) {
        mListener._internalCallbackOnStepperValueChanged(mSourceId , callbackArg_0);
    }
}
