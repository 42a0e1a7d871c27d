/*
 * Binds a user-info layout to its variables (display name, login type, title, npaCode, progress
 * visibility, orientation and a login-history exposure flag) and to one click listener shared by
 * five views. Each setter stores its value, sets one bit in mDirtyFlags and asks for a rebind. The
 * two observable variables also set their bit whenever they change, by way of onFieldChange.
 * executeBindings later takes and clears the flags under the object lock, then updates only the
 * views whose masks overlap the taken bits; the 0x100 bit forces every view to update. Clicks go
 * through numbered stubs into _internalCallbackOnClick, which reads the current listener at click
 * time.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.util.NXPUIBindingAdapter;

/**
 * Implementing the stub Listener interface lets each OnClickListener stub call back into this
 * binding with its own source id.
 */
public class NxpUserInfoViewBindingImpl extends NxpUserInfoViewBinding implements com.callalin.npaccount.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views have ids but no binding expression; mapBindings puts each at the given index
        // of its array, after slots 0 to 13, which hold the bound views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.backBtn, 14);
        sViewsWithIds.put(R.id.divider1, 15);
        sViewsWithIds.put(R.id.divider3, 16);
        sViewsWithIds.put(R.id.divider4, 17);
        sViewsWithIds.put(R.id.divider5, 18);
    }
    // dirty flags, 0x100 requests a full rebind
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.TextView mboundView6;

    public NxpUserInfoViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 19 is the array size, covering indices 0 to 18, with the last five filled through
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private NxpUserInfoViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 tells the base class how many observable fields this binding may register,
        // matching the local ids 0 and 1 used by updateRegistration.
        super(bindingComponent, root, 2
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageButton) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.ImageButton) bindings[2]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[18]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.Switch) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[7]
            );
        // This clears the tag by which mapBindings found each bound view, so no binding tag stays
        // on the views afterwards.
        this.btHint.setTag(null);
        this.btnDeleteLoginHistory.setTag(null);
        this.clProgress.setTag(null);
        this.closeBtn.setTag(null);
        this.divider2.setTag(null);
        this.loginText.setTag(null);
        this.loginTypeIcon.setTag(null);
        // These three bound views have no field in the parent class, so this class keeps them
        // itself.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.switchLoginHistoryExposure.setTag(null);
        this.tvDeleteLoginHistory.setTag(null);
        this.tvTitle.setTag(null);
        this.tvUserNPACode.setTag(null);
        // This links the root view back to this binding object.
        setRootTag(root);
        // listeners
        mCallback2 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 2);
        mCallback5 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 5);
        mCallback1 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 1);
        mCallback4 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 4);
        mCallback3 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 3);
        // This must come last, after the stubs exist, so the first executeBindings pass sets every
        // listener and label.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // It replaces the flags rather than ORing them, since 0x100 alone makes every
                // branch of executeBindings run; each mask there includes it.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, whether it came from a setter, an observable change
            // or invalidateAll; only executeBindings clears it back to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids return false so the caller can tell the variable is not part of this layout.
        // A value of the wrong type throws ClassCastException, and null for progressVisibility or
        // loginType throws NullPointerException when unboxed to int.
        boolean variableSet = true;
        if (BR.displayName == variableId) {
            setDisplayName((String) variable);
        }
        else if (BR.progressVisibility == variableId) {
            setProgressVisibility((Integer) variable);
        }
        else if (BR.onClickListener == variableId) {
            setOnClickListener((NXClickListener) variable);
        }
        else if (BR.loginType == variableId) {
            setLoginType((Integer) variable);
        }
        else if (BR.loginHistoryExposureState == variableId) {
            setLoginHistoryExposureState((androidx.databinding.ObservableBoolean) variable);
        }
        else if (BR.title == variableId) {
            setTitle((String) variable);
        }
        else if (BR.npaCode == variableId) {
            setNpaCode((android.text.Spanned) variable);
        }
        else if (BR.orientation == variableId) {
            setOrientation((androidx.databinding.ObservableInt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bits per variable: 0x1 exposure state, 0x2 orientation, 0x4 display name, 0x8 progress
     * visibility, 0x10 listener, 0x20 login type, 0x40 title, 0x80 npaCode.
     */
    @Override
    public void setDisplayName(@Nullable String DisplayName) {
        this.mDisplayName = DisplayName;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // This notifies observers of the binding object itself, separately from the view update
        // that requestRebind schedules.
        notifyPropertyChanged(BR.displayName);
        super.requestRebind();
    }
    @Override
    public void setProgressVisibility(int ProgressVisibility) {
        this.mProgressVisibility = ProgressVisibility;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.progressVisibility);
        super.requestRebind();
    }
    @Override
    public void setOnClickListener(@Nullable NXClickListener OnClickListener) {
        this.mOnClickListener = OnClickListener;
        synchronized(this) {
            // No branch of executeBindings tests 0x10. The click stubs read mOnClickListener when
            // a click happens, so a new listener takes effect without any view update.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.onClickListener);
        super.requestRebind();
    }
    @Override
    public void setLoginType(int LoginType) {
        this.mLoginType = LoginType;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.loginType);
        super.requestRebind();
    }
    @Override
    public void setLoginHistoryExposureState(@Nullable androidx.databinding.ObservableBoolean LoginHistoryExposureState) {
        // This drops any earlier ObservableBoolean from slot 0 and listens to the new one, so
        // later set() calls reach onFieldChange; passing null just empties the slot.
        updateRegistration(0, LoginHistoryExposureState);
        this.mLoginHistoryExposureState = LoginHistoryExposureState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.loginHistoryExposureState);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }
    @Override
    public void setNpaCode(@Nullable android.text.Spanned NpaCode) {
        this.mNpaCode = NpaCode;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.npaCode);
        super.requestRebind();
    }
    @Override
    public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
        // Slot 1 belongs to the orientation observable, so a change there sets bit 0x2 through
        // onChangeOrientation.
        updateRegistration(1, Orientation);
        this.mOrientation = Orientation;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.orientation);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match the slots given to updateRegistration. Any other id is not this
        // binding's and returns false, which asks for no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeLoginHistoryExposureState((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoginHistoryExposureState(androidx.databinding.ObservableBoolean LoginHistoryExposureState, int fieldId) {
        // Observable primitives report changes with BR._all, so only that id marks the bit.
        // Returning true makes the base class schedule a rebind.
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
        // Reading and zeroing the flags in one locked step means a setter that runs during this
        // pass sets a fresh bit and gets its own later pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variables are copied to locals once, so every view in this pass sees the same
        // values.
        java.lang.String displayName = mDisplayName;
        int progressVisibility = mProgressVisibility;
        int loginType = mLoginType;
        androidx.databinding.ObservableBoolean loginHistoryExposureState = mLoginHistoryExposureState;
        java.lang.String title = mTitle;
        android.text.Spanned npaCode = mNpaCode;
        androidx.databinding.ObservableInt orientation = mOrientation;
        java.lang.String checkLoginHistory = null;
        java.lang.String memberCodeLabel = null;
        float flexibleConstraintTopMargin2Value = 0;
        int orientationValue = 0;
        float flexibleConstraintTopMarginValue = 0;
        java.lang.String deleteLoginHistory = null;
        boolean loginHistoryExposureStateGet = false;

        if ((dirtyFlags & 0x100L) != 0) {
                // These labels are looked up only on a full rebind, so they change on screen after
                // invalidateAll and never on a setter call.
                checkLoginHistory = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_check);
                memberCodeLabel = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_member_code_label);
                deleteLoginHistory = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_delete);
        }
        // A null state leaves loginHistoryExposureStateGet false, so the switch is shown
        // unchecked.
        if ((dirtyFlags & 0x101L) != 0) {
                if (loginHistoryExposureState != null) {
                    loginHistoryExposureStateGet = loginHistoryExposureState.get();
                }
        }
        // A null orientation leaves orientationValue at 0, which is not 1, so the landscape
        // dimensions are chosen.
        if ((dirtyFlags & 0x102L) != 0) {
                if (orientation != null) {
                    orientationValue = orientation.get();
                }
                // orientation value 1 selects the portrait dimensions
                boolean isPortrait = orientationValue == 1;
            if((dirtyFlags & 0x102L) != 0) {
                if(isPortrait) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
            }
                // getDimension returns pixels for the current display, so both margins are already
                // scaled when passed to the adapter.
                flexibleConstraintTopMargin2Value = ((isPortrait) ? (divider2.getResources().getDimension(R.dimen.np_my_account_info_login_type_bottom_margin_portrait)) : (divider2.getResources().getDimension(R.dimen.np_my_account_info_login_type_bottom_margin_landscape)));
                flexibleConstraintTopMarginValue = ((isPortrait) ? (loginTypeIcon.getResources().getDimension(R.dimen.np_my_account_info_login_type_top_margin_portrait)) : (loginTypeIcon.getResources().getDimension(R.dimen.np_my_account_info_login_type_top_margin_landscape)));
        }
        // Listeners and labels are set only on a full rebind; the stubs are final, so setting them
        // once is enough.
        if ((dirtyFlags & 0x100L) != 0) {
            this.btHint.setOnClickListener(mCallback3);
            this.btnDeleteLoginHistory.setOnClickListener(mCallback5);
            this.closeBtn.setOnClickListener(mCallback1);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView11, deleteLoginHistory);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, memberCodeLabel);
            this.switchLoginHistoryExposure.setOnClickListener(mCallback4);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDeleteLoginHistory, checkLoginHistory);
            this.tvUserNPACode.setOnClickListener(mCallback2);
        }
        // The int goes straight to setVisibility, so callers pass View.VISIBLE, INVISIBLE or GONE.
        if ((dirtyFlags & 0x108L) != 0) {
            this.clProgress.setVisibility(progressVisibility);
        }
        if ((dirtyFlags & 0x102L) != 0) {
            NXPUIBindingAdapter.setFlexibleConstraintTopMargin(this.divider2, flexibleConstraintTopMargin2Value);
            NXPUIBindingAdapter.setFlexibleConstraintTopMargin(this.loginTypeIcon, flexibleConstraintTopMarginValue);
        }
        // The mask 0x124 joins full rebind, login type and display name because the text depends
        // on both. Changing only the name (0x4) redraws this text but not the icon, whose mask
        // 0x120 leaves 0x4 out.
        if ((dirtyFlags & 0x124L) != 0) {
            NXPUIBindingAdapter.setTextWithLoginType(this.loginText, loginType, displayName);
        }
        if ((dirtyFlags & 0x120L) != 0) {
            NXPUIBindingAdapter.setAuthProviderIcon(this.loginTypeIcon, loginType);
        }
        if ((dirtyFlags & 0x101L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLoginHistoryExposure, loginHistoryExposureStateGet);
        }
        // Worked case: after only setTitle, dirtyFlags is 0x40. Every earlier mask misses it and
        // this one hits, so tvTitle is the only view updated.
        if ((dirtyFlags & 0x140L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, title);
        }
        // A Spanned is passed, so any styling spans in npaCode are kept on screen.
        if ((dirtyFlags & 0x180L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUserNPACode, npaCode);
        }
    }
    // Listener Stub Implementations
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // onClickListener != null
                boolean onClickListenerJavaLangObjectNull = false;
                // onClickListener
                NXClickListener onClickListener = mOnClickListener;


                // With no listener set, the click is ignored.
                onClickListenerJavaLangObjectNull = (onClickListener) != (null);
                if (onClickListenerJavaLangObjectNull) {



                    onClickListener.onClick(NxpUserInfoViewBindingImpl.this.closeBtn);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // onClickListener != null
                boolean onClickListenerJavaLangObjectNull = false;
                // onClickListener
                NXClickListener onClickListener = mOnClickListener;


                onClickListenerJavaLangObjectNull = (onClickListener) != (null);
                if (onClickListenerJavaLangObjectNull) {



                    onClickListener.onClick(NxpUserInfoViewBindingImpl.this.tvUserNPACode);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // onClickListener != null
                boolean onClickListenerJavaLangObjectNull = false;
                // onClickListener
                NXClickListener onClickListener = mOnClickListener;


                onClickListenerJavaLangObjectNull = (onClickListener) != (null);
                if (onClickListenerJavaLangObjectNull) {



                    onClickListener.onClick(NxpUserInfoViewBindingImpl.this.btHint);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // onClickListener != null
                boolean onClickListenerJavaLangObjectNull = false;
                // onClickListener
                NXClickListener onClickListener = mOnClickListener;


                onClickListenerJavaLangObjectNull = (onClickListener) != (null);
                if (onClickListenerJavaLangObjectNull) {



                    // CompoundButton toggles itself before this click arrives. The bound checked
                    // state changes only when the exposure observable is updated and a rebind
                    // runs.
                    onClickListener.onClick(NxpUserInfoViewBindingImpl.this.switchLoginHistoryExposure);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // onClickListener != null
                boolean onClickListenerJavaLangObjectNull = false;
                // onClickListener
                NXClickListener onClickListener = mOnClickListener;


                onClickListenerJavaLangObjectNull = (onClickListener) != (null);
                if (onClickListenerJavaLangObjectNull) {



                    // The delete-history button is the click source here; the text view
                    // tvDeleteLoginHistory has no click stub.
                    onClickListener.onClick(NxpUserInfoViewBindingImpl.this.btnDeleteLoginHistory);
                }
                break;
            }
        }
    }

}
