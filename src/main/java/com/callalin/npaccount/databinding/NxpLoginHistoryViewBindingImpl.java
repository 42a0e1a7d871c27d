/*
 * Connects the login history dialog views to four layout variables and four click targets. Each
 * setter stores its value, ORs a bit into mDirtyFlags and requests a rebind. executeBindings later
 * takes and clears those bits under the object's lock and pushes only the affected values into the
 * views. The two observable holders, email-info visibility and orientation, are also registered as
 * local fields 0 and 1, so a change inside them arrives through onFieldChange and sets the same
 * bits. Clicks on the back, cancel, confirm and progress views all pass through
 * _internalCallbackOnClick, which forwards them to whichever NXClickListener is current when the
 * click happens.
 */
package com.callalin.npaccount.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;
import com.callalin.npaccount.generated.callback.OnClickListener;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryUIBindingAdapter;
import kr.co.callalin.toy.android.ui.util.NXPUIBindingAdapter;

public class NxpLoginHistoryViewBindingImpl extends NxpLoginHistoryViewBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // flHistory and llButton have no binding expressions, so they are found by id and placed in
    // slots 7 and 8 of the bindings array; slots 0 to 6 are found through their view tags.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.flHistory, 7);
    sViewsWithIds.put(R.id.llButton, 8);
  }

  /**
   * Root ConstraintLayout in slot 0; it is kept only so its tag can be cleared in the constructor.
   */
  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * Each callback carries a source id (mCallback9 is 1, mCallback10 is 2, mCallback11 is 3,
   * mCallback12 is 4) that _internalCallbackOnClick switches on to tell which view was clicked.
   */
  @Nullable
  private final View.OnClickListener mCallback11;

  @Nullable
  private final View.OnClickListener mCallback12;

  @Nullable
  private final View.OnClickListener mCallback10;

  @Nullable
  private final View.OnClickListener mCallback9;

  /* dirty flags:
      0x1L: isEmailInfoShown
      0x2L: orientation
      0x4L: loginHistoryAlertType
      0x8L: onClickListener
      0x10L: full rebind
  */
  private long mDirtyFlags = -1L;

  public NxpLoginHistoryViewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 9 is the size of the bindings array: slots 0 to 6 come from tags and slots 7 and 8 from
    // sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private NxpLoginHistoryViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 2 tells the base class how many observable local fields exist (isEmailInfoShown is 0,
    // orientation is 1). Array slots do not follow parameter order; for example flProgress is slot
    // 6 while flHistory is slot 7.
    super(bindingComponent, root, 2
        , (Button) bindings[3]
        , (Button) bindings[4]
        , (Button) bindings[5]
        , (FrameLayout) bindings[7]
        , (FrameLayout) bindings[6]
        , (LinearLayout) bindings[8]
        , (ConstraintLayout) bindings[1]
        , (TextView) bindings[2]
        );
    // The tags were needed only to locate views during mapping, so clearing them leaves tags free
    // for app use. setRootTag then records this binding on the root view so that a later bind on
    // the same view returns it.
    this.btBack.setTag(null);
    this.btCancel.setTag(null);
    this.btConfirm.setTag(null);
    this.flProgress.setTag(null);
    this.llDialog.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvTitle.setTag(null);
    setRootTag(root);
    // listeners
    mCallback11 = new OnClickListener(this, 3);
    mCallback12 = new OnClickListener(this, 4);
    mCallback10 = new OnClickListener(this, 2);
    mCallback9 = new OnClickListener(this, 1);
    // Marks every bit dirty, so the first executeBindings also attaches the click listeners and
    // sets the localized title.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs. 0x10 is part of every mask tested in executeBindings (0x10, 0x12,
      // 0x15), so this bit alone makes every branch run.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts as pending, including one raised by a change inside an observable
      // holder.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns false for ids this layout does not declare, so the caller can tell the value was
    // ignored. A known id given a value of the wrong type fails the cast with ClassCastException.
    boolean variableSet = true;
    if (BR.isEmailInfoShown == variableId) {
      setIsEmailInfoShown((ObservableBoolean) variable);
    }
    else if (BR.loginHistoryAlertType == variableId) {
      setLoginHistoryAlertType((NXPLoginHistoryAlertType) variable);
    }
    else if (BR.onClickListener == variableId) {
      setOnClickListener((NXClickListener) variable);
    }
    else if (BR.orientation == variableId) {
      setOrientation((ObservableInt) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the index passed to updateRegistration in the setters; any other id reports
    // no change.
    switch (localFieldId) {
      case 0 :
        return onChangeIsEmailInfoShown((ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeOrientation((ObservableInt) object, fieldId);
    }
    return false;
  }
  private boolean onChangeIsEmailInfoShown(ObservableBoolean IsEmailInfoShown, int fieldId) {
    // ObservableBoolean reports value changes with BR._all, so only that id marks the flag dirty.
    // Returning true lets the base class schedule a rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeOrientation(ObservableInt Orientation, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setIsEmailInfoShown(@Nullable ObservableBoolean IsEmailInfoShown) {
    // Moves the change registration from the previous holder to this one, or drops it when null,
    // so later set() calls on the holder reach onChangeIsEmailInfoShown.
    updateRegistration(0, IsEmailInfoShown);
    this.mIsEmailInfoShown = IsEmailInfoShown;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells listeners of this binding object about the change; this is separate from the dirty bit
    // that drives the view update.
    notifyPropertyChanged(BR.isEmailInfoShown);
    super.requestRebind();
  }
  @Override
  public void setLoginHistoryAlertType(@Nullable NXPLoginHistoryAlertType LoginHistoryAlertType) {
    // The alert type is a plain value with no registration, so only calling this setter refreshes
    // the buttons.
    this.mLoginHistoryAlertType = LoginHistoryAlertType;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.loginHistoryAlertType);
    super.requestRebind();
  }
  @Override
  public void setOrientation(@Nullable ObservableInt Orientation) {
    updateRegistration(1, Orientation);
    this.mOrientation = Orientation;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.orientation);
    super.requestRebind();
  }
  @Override
  public void setOnClickListener(@Nullable NXClickListener OnClickListener) {
    // Bit 0x8 is in none of the masks tested by executeBindings. The listener is instead read at
    // click time, so a new one takes effect without any view update.
    this.mOnClickListener = OnClickListener;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.onClickListener);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags in one locked step, so bits set by a setter during binding are
    // kept for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ObservableBoolean isEmailInfoShown = mIsEmailInfoShown;
    NXPLoginHistoryAlertType loginHistoryAlertType = mLoginHistoryAlertType;
    boolean isPortrait = false;
    // title top margin
    float fRes0 = 0f;
    int orientation = 0;
    // dialog max height
    float fRes1 = 0f;
    // title min width
    float fRes2 = 0f;
    // dialog max width
    float fRes3 = 0f;
    boolean isEmailInfoShownGet = false;
    ObservableInt orientation1 = mOrientation;
    String localizedresloginhistorycheck = null;
    Resources llDialogResourcesGetResources = null;
    Resources tvTitleResourcesGetResources = null;

    // 0x15 covers full rebind, alert type and email info. A null holder leaves the flag false.
    if ((dirtyFlags & 0x15L) != 0) {
      if (isEmailInfoShown != null) {
        isEmailInfoShownGet = isEmailInfoShown.get();
      }
    }
    if ((dirtyFlags & 0x10L) != 0) {
      // The title comes from NXToyLocaleManager for the root view's context. It is fetched only on
      // a full rebind, so showing a changed locale needs invalidateAll.
      localizedresloginhistorycheck = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_check);
    }
    // 0x12 covers full rebind and orientation. Only a value of 1 means portrait; for example, a
    // null holder or a value of 2 gives the landscape dimensions.
    if ((dirtyFlags & 0x12L) != 0) {
      if (orientation1 != null) {
        orientation = orientation1.get();
      }
      if (orientation == 1) {
        isPortrait = true;
      }
      if((dirtyFlags & 0x12L) != 0) {
        if(isPortrait) {
                dirtyFlags |= 0x40L;
                dirtyFlags |= 0x100L;
                dirtyFlags |= 0x400L;
        }
        else {
                dirtyFlags |= 0x20L;
                dirtyFlags |= 0x80L;
                dirtyFlags |= 0x200L;
        }
        if(isPortrait) {
                dirtyFlags |= 0x1000L;
        }
        else {
                dirtyFlags |= 0x800L;
        }
      }
      // Each getDimension call returns a float in pixels, read through the resources of the view
      // that will receive it.
      tvTitleResourcesGetResources = this.tvTitle.getResources();
      llDialogResourcesGetResources = this.llDialog.getResources();

      if(isPortrait) {
        fRes0 = tvTitleResourcesGetResources.getDimension(R.dimen.np_login_history_dialog_title_top_margin_portrait);
      } else {
        fRes0 = tvTitleResourcesGetResources.getDimension(R.dimen.np_login_history_dialog_title_top_margin_landscape);
      }
      if(isPortrait) {
        fRes1 = llDialogResourcesGetResources.getDimension(R.dimen.np_login_history_dialog_max_height_portrait);
      } else {
        fRes1 = llDialogResourcesGetResources.getDimension(R.dimen.np_login_history_dialog_max_height_landscape);
      }
      if(isPortrait) {
        fRes3 = llDialogResourcesGetResources.getDimension(R.dimen.np_login_history_dialog_max_width_portrait);
      } else {
        fRes3 = llDialogResourcesGetResources.getDimension(R.dimen.np_login_history_dialog_max_width_landscape);
      }
      // The title's minimum width uses the same dimension resources as the dialog's maximum width,
      // so both follow the same value for each orientation.
      if(isPortrait) {
        fRes2 = tvTitleResourcesGetResources.getDimension(R.dimen.np_login_history_dialog_max_width_portrait);
      } else {
        fRes2 = tvTitleResourcesGetResources.getDimension(R.dimen.np_login_history_dialog_max_width_landscape);
      }
    }
    // Listeners and title text depend on no variable, so they are set only on a full rebind.
    if ((dirtyFlags & 0x10L) != 0) {
      this.btBack.setOnClickListener(mCallback9);
      this.btCancel.setOnClickListener(mCallback10);
      this.btConfirm.setOnClickListener(mCallback11);
      this.flProgress.setOnClickListener(mCallback12);
      TextViewBindingAdapter.setText(this.tvTitle, localizedresloginhistorycheck);
    }
    if ((dirtyFlags & 0x15L) != 0) {
      // All three buttons receive the same alert type and email-info flag, so a change to either
      // value refreshes all three.
      NXPLoginHistoryUIBindingAdapter.setButtonAttribute(this.btBack, loginHistoryAlertType, isEmailInfoShownGet);
      NXPLoginHistoryUIBindingAdapter.setButtonAttribute(this.btCancel, loginHistoryAlertType, isEmailInfoShownGet);
      NXPLoginHistoryUIBindingAdapter.setButtonAttribute(this.btConfirm, loginHistoryAlertType, isEmailInfoShownGet);
    }
    if ((dirtyFlags & 0x12L) != 0) {
      // Passes the maximum width (fRes3) before the maximum height (fRes1).
      NXPUIBindingAdapter.setFlexibleConstraintMaxSize(this.llDialog, fRes3, fRes1);
      NXPUIBindingAdapter.setFlexibleConstraintTopMargin(this.tvTitle, fRes0);
      NXPUIBindingAdapter.setFlexibleMinWidth(this.tvTitle, fRes2);
    }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
    // Each case passes its own view to the listener rather than callbackArg_0.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        NXClickListener onClickListener = mOnClickListener;
        // A null listener makes the click do nothing.
        boolean onClickListenerJavaLangObjectNull = (onClickListener) != (null);
        if (onClickListenerJavaLangObjectNull) {
          onClickListener.onClick(this.btBack);
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        NXClickListener onClickListener = mOnClickListener;
        boolean onClickListenerJavaLangObjectNull = (onClickListener) != (null);
        if (onClickListenerJavaLangObjectNull) {
          onClickListener.onClick(this.btCancel);
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        NXClickListener onClickListener = mOnClickListener;
        boolean onClickListenerJavaLangObjectNull = (onClickListener) != (null);
        if (onClickListenerJavaLangObjectNull) {
          onClickListener.onClick(this.btConfirm);
        }
        break;
      }
      case 4: {
        // localize variables for thread safety
        NXClickListener onClickListener = mOnClickListener;
        boolean onClickListenerJavaLangObjectNull = (onClickListener) != (null);
        if (onClickListenerJavaLangObjectNull) {
          onClickListener.onClick(this.flProgress);
        }
        break;
      }
    }
  }
}
