/*
 * Concrete footer binding that turns the email flag, no-data flag, orientation and click listener
 * into padding, constraints, description text, link visibility and the link's click handling.
 * Setters and observed changes OR bits into mDirtyFlags and request a rebind; executeBindings
 * snapshots and clears the bits, then updates each view group only when one of its inputs changed.
 * The HTML link text and the click listener are installed only on a full invalidation, and clicks
 * go through one listener object that looks up the current listener field at click time.
 */
package com.callalin.npaccount.databinding;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryUIBindingAdapter;

/**
 * Implementing the callback Listener lets the OnClickListener built in the constructor hand clicks
 * back to _internalCallbackOnClick.
 */
public class NxpLoginHistoryFooterRowBindingImpl extends NxpLoginHistoryFooterRowBinding implements com.callalin.npaccount.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback13;

    public NxpLoginHistoryFooterRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 asks for a three-slot array: the root ConstraintLayout at 0, the bottom
        // description at 1 and the email-info link at 2, as the private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private NxpLoginHistoryFooterRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields: isEmailShown is id 0 and orientation is id
        // 1.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.clFooter.setTag(null);
        this.tvBottomDescription.setTag(null);
        this.tvShowAccountEmailInfo.setTag(null);
        setRootTag(root);
        // listeners
        mCallback13 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 matches the masks 0x19, 0x12 and 0x10, so the first pass after
                // construction sets padding, constraints, description, link visibility, link text
                // and click listener.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown id returns false and changes nothing; a value of the wrong type fails its
        // cast.
        boolean variableSet = true;
        if (BR.isEmailShown == variableId) {
            setIsEmailShown((ObservableBoolean) variable);
        }
        else if (BR.onClickShowAccountEmailInfo == variableId) {
            setOnClickShowAccountEmailInfo((android.view.View.OnClickListener) variable);
        }
        else if (BR.orientation == variableId) {
            setOrientation((androidx.databinding.ObservableInt) variable);
        }
        else if (BR.isNoData == variableId) {
            // The value is unboxed, so it must be a non-null Boolean.
            setIsNoData((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsEmailShown(@Nullable ObservableBoolean IsEmailShown) {
        updateRegistration(0, IsEmailShown);
        this.mIsEmailShown = IsEmailShown;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isEmailShown);
        super.requestRebind();
    }
    @Override
    public void setOnClickShowAccountEmailInfo(@Nullable View.OnClickListener OnClickShowAccountEmailInfo) {
        // No mask in executeBindings tests 0x4, so a new listener changes no views; the click
        // callback reads the field when the click happens.
        this.mOnClickShowAccountEmailInfo = OnClickShowAccountEmailInfo;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.onClickShowAccountEmailInfo);
        super.requestRebind();
    }
    @Override
    public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
        updateRegistration(1, Orientation);
        this.mOrientation = Orientation;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.orientation);
        super.requestRebind();
    }
    @Override
    public void setIsNoData(boolean IsNoData) {
        // Not observed, so only this setter or invalidateAll marks the no-data state dirty.
        this.mIsNoData = IsNoData;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isNoData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIsEmailShown((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsEmailShown(ObservableBoolean IsEmailShown, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeOrientation(androidx.databinding.ObservableInt Orientation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock so a setter running during this pass marks its bit
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableBoolean isEmailShown = mIsEmailShown;
        Spanned htmlFromHtmlShowAccountEmailInfo = null;
        androidx.databinding.ObservableInt orientation = mOrientation;
        boolean isNoData = mIsNoData;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsEmailShown = false;
        int orientationGet = 0;
        boolean orientationInt1 = false;
        float clFooterPaddingTop = 0.0F;
        float clFooterPaddingBottom = 0.0F;
        boolean isNoDataBooleanTrueIsEmailShown = false;
        int tvShowAccountEmailInfoVisibility = 0;

        // Mask 0x19 covers isEmailShown, isNoData and full invalidation, the inputs of the
        // description text and the link visibility.
        if ((dirtyFlags & 0x19L) != 0) {
            if (isNoData) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
                if (isEmailShown != null) {
                    // read isEmailShown.get()
                    androidxDatabindingViewDataBindingSafeUnboxIsEmailShown = isEmailShown.get();
                }
        }
        // Runs only under bit 0x10, which only invalidateAll sets, so the string is looked up
        // through NXToyLocaleManager and parsed as HTML once per full invalidation and not on
        // later changes.
        if ((dirtyFlags & 0x10L) != 0) {
                // localized "show account email info" text, rendered as HTML
                htmlFromHtmlShowAccountEmailInfo = Html.fromHtml(NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_show_account_email_info));
        }
        if ((dirtyFlags & 0x12L) != 0) {
            if (orientation != null) {
                // read orientation.get()
                orientationGet = orientation.get();
            }
            // read orientation.get() == 1
            orientationInt1 = (orientationGet) == (1);
            // Example: orientation 1 picks the portrait top and bottom dimensions; 2, 0, or a null
            // observable (read as 0) picks landscape.
            if (orientationInt1) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
            }
            // Both paddings come from the same test, so they always switch between portrait and
            // landscape together.
            clFooterPaddingBottom = (orientationInt1) ? (clFooter.getResources().getDimension(R.dimen.np_login_history_footer_bottom_padding_portrait)) : (clFooter.getResources().getDimension(R.dimen.np_login_history_footer_bottom_padding_landscape));
            clFooterPaddingTop = clFooter.getResources().getDimension((orientationInt1) ? (R.dimen.np_login_history_footer_top_padding_portrait) : (R.dimen.np_login_history_footer_top_padding_landscape));
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // read isNoData ? true : isEmailShown.get()
            isNoDataBooleanTrueIsEmailShown = (isNoData) ? (true) : (androidxDatabindingViewDataBindingSafeUnboxIsEmailShown);
            if (isNoDataBooleanTrueIsEmailShown) {
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x800L;
            }
            tvShowAccountEmailInfoVisibility = (isNoDataBooleanTrueIsEmailShown) ? (View.GONE) : (View.VISIBLE);
        }

        if ((dirtyFlags & 0x12L) != 0) {
            // Padding is applied only for an orientation change or full invalidation; both
            // TextViews get constraints from the same orientation value.
            ViewBindingAdapter.setPaddingTop(this.clFooter, clFooterPaddingTop);
            ViewBindingAdapter.setPaddingBottom(this.clFooter, clFooterPaddingBottom);
            kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryUIBindingAdapter.setConstraintByOrientation(this.tvBottomDescription, orientationGet);
            kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryUIBindingAdapter.setConstraintByOrientation(this.tvShowAccountEmailInfo, orientationGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Receives the unboxed email flag and isNoData, with a constant false as the last
            // argument.
            NXPLoginHistoryUIBindingAdapter.setLoginHistoryListViewDescriptionText(this.tvBottomDescription, androidxDatabindingViewDataBindingSafeUnboxIsEmailShown, isNoData, false);
            this.tvShowAccountEmailInfo.setVisibility(tvShowAccountEmailInfoVisibility);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Reached only on a full invalidation, since only invalidateAll sets 0x10.
            this.tvShowAccountEmailInfo.setOnClickListener(mCallback13);
            TextViewBindingAdapter.setText(this.tvShowAccountEmailInfo, htmlFromHtmlShowAccountEmailInfo);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // The field is read at click time, so the latest listener is used; a null listener makes
        // the click do nothing. The link view is passed instead of callbackArg_0, and sourceId is
        // not checked since only one callback exists.
        android.view.View.OnClickListener onClickShowAccountEmailInfo = mOnClickShowAccountEmailInfo;
        if (onClickShowAccountEmailInfo != null) {
            onClickShowAccountEmailInfo.onClick(tvShowAccountEmailInfo);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isEmailShown
        flag 1 (0x2L): orientation
        flag 2 (0x4L): onClickShowAccountEmailInfo
        flag 3 (0x8L): isNoData
        flag 4 (0x10L): null
        flag 5 (0x20L): orientation.get() == 1 ? top padding portrait : top padding landscape
        flag 6 (0x40L): orientation.get() == 1 ? top padding portrait : top padding landscape
        flag 7 (0x80L): orientation.get() == 1 ? bottom padding portrait : bottom padding landscape
        flag 8 (0x100L): orientation.get() == 1 ? bottom padding portrait : bottom padding landscape
        flag 9 (0x200L): isNoData ? true : isEmailShown.get()
        flag 10 (0x400L): isNoData ? true : isEmailShown.get()
        flag 11 (0x800L): isNoData || isEmailShown.get() ? View.GONE : View.VISIBLE
        flag 12 (0x1000L): isNoData || isEmailShown.get() ? View.GONE : View.VISIBLE
    flag mapping end*/
}
