package com.callalin.npaccount.generated.callback;

/**
 * Adapts a view click into a call on a shared Listener, tagging it with the source id so one
 * listener can tell several bound views apart.
 */
public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    /**
     * The id given at construction, passed back unchanged on every click.
     */
    final int mSourceId;
    public interface Listener {
        /**
         * One listener serves several views; sourceId tells it which view was clicked.
         */
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onClick(android.view.View callbackArg_0) {
        // The listener is not checked, so it must not be null.
        mListener._internalCallbackOnClick(mSourceId , callbackArg_0);
    }
}
