/*
 * Turns three variables into header-row view state through a dirty-bit scheme. Each setter or
 * observable change ORs a bit into mDirtyFlags and schedules a rebind; executeBindings later takes
 * and clears the flags under the object lock and updates only the views whose inputs changed. The
 * bits are 0x1 for isEmailShown, 0x2 for orientation, 0x4 for isNoData and 0x8 for the full
 * refresh set by invalidateAll. The full refresh also loads the three column captions through
 * NXToyLocaleManager. Orientation picks portrait or landscape dimensions for the divider margin
 * and header padding; isEmailShown sets email column visibility and, with isNoData, the header
 * description text.
 */
package com.callalin.npaccount.databinding;

import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NxpLoginHistoryHeaderRowBindingImpl extends NxpLoginHistoryHeaderRowBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // llDataInfo is found by its id and placed in slot 7 of the bindings array; the other views
    // fill slots 0 to 6, which the constructor below casts by index.
    sViewsWithIds.put(R.id.llDataInfo, 7);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public NxpLoginHistoryHeaderRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The array size 8 matches slots 0 through 7 read in the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private NxpLoginHistoryHeaderRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the number of observable registration slots: 0 for isEmailShown and 1 for orientation,
    // as used by updateRegistration.
    super(bindingComponent, root, 2
        , (android.view.View) bindings[3]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[4]
        );
    // Each captured view's tag is reset to null; llDataInfo, found by id rather than by tag, is
    // left alone.
    this.headerLine.setTag(null);
    this.llHeader.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvDate.setTag(null);
    this.tvEmail.setTag(null);
    this.tvHeader.setTag(null);
    this.tvType.setTag(null);
    // Stores this binding on the root view so a later lookup of the binding from that view finds
    // this instance.
    setRootTag(root);
    // Marks the full-refresh bit so the first executeBindings fills the captions and applies every
    // expression.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x8 alone is enough, because every test mask in executeBindings
        // (0x8, 0x9, 0xa, 0xd) contains it.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any nonzero bit, including the all-ones starting value of the field, means a rebind is
        // still owed.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Dispatches on the BR id; an id this layout does not use changes nothing and returns false.
    boolean variableSet = true;
    if (BR.isEmailShown == variableId) {
      setIsEmailShown((androidx.databinding.ObservableBoolean) variable);
    }
    else if (BR.orientation == variableId) {
      setOrientation((androidx.databinding.ObservableInt) variable);
    }
    else if (BR.isNoData == variableId) {
      // Unboxing cast: passing null for isNoData throws NullPointerException, while the two
      // observable ids accept null.
      setIsNoData((boolean) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setIsEmailShown(@Nullable androidx.databinding.ObservableBoolean IsEmailShown) {
    // Moves the change listener in slot 0 from the previous observable to this one, so a later
    // isEmailShown.set() reaches onFieldChange.
    updateRegistration(0, IsEmailShown);
    this.mIsEmailShown = IsEmailShown;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.isEmailShown);
    super.requestRebind();
  }
  @Override
  public void setIsNoData(boolean IsNoData) {
    // No registration here, since isNoData is a plain value; only another call to this setter
    // refreshes the header text.
    this.mIsNoData = IsNoData;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.isNoData);
    super.requestRebind();
  }
  @Override
  public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
    // Registers the orientation observable in slot 1 so its later changes mark bit 0x2 via
    // onFieldChange.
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
    // localFieldId is the registration slot and decides the cast; returning true tells the base
    // class a rebind is needed, and an unknown slot returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeIsEmailShown((androidx.databinding.ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
    }
    return false;
  }
  private boolean onChangeIsEmailShown(androidx.databinding.ObservableBoolean IsEmailShown, int fieldId) {
    // Only BR._all, the id an observable primitive reports when its value is set, marks bit 0x1;
    // any other field id is ignored.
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
    // Flags are copied and cleared under the lock, so a setter running during this pass sets fresh
    // bits for the next pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    androidx.databinding.ObservableBoolean isEmailShown = mIsEmailShown;
    float orientationTopMargin = 0f;
    java.lang.String newsString = null;
    int orientationValue = 0;
    androidx.databinding.ObservableInt orientation = mOrientation;
    float orientationTopPadding = 0f;
    boolean isNoData = mIsNoData;
    java.lang.String newsStringFormatLastAccessDate = null;
    int isEmailShownVisibleGone = 0;
    boolean isEmailShownValue = false;
    java.lang.String newsStringFormatVerificationType = null;

    // The captions depend on no variable, so they are read only on a full refresh, through
    // NXToyLocaleManager rather than plain resources.
    if ((dirtyFlags & 0x8L) != 0) {

        // read @string/npres_login_history_email_info
        newsString = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_email_info);
        // read @string/npres_login_history_last_access_date
        newsStringFormatLastAccessDate = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_last_access_date);
        // read @string/npres_login_history_verification_type
        newsStringFormatVerificationType = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_verification_type);
    }
    // 0xd is isEmailShown (0x1), isNoData (0x4) and full refresh (0x8), because the email value
    // feeds both the visibility and the header text. A null observable reads as false, so the
    // email column becomes GONE.
    if ((dirtyFlags & 0xdL) != 0) {

            if (isEmailShown != null) {
                // read isEmailShown.get()
                isEmailShownValue = isEmailShown.get();
            }
        if((dirtyFlags & 0x9L) != 0) {
            if(isEmailShownValue) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }
        }

            // read isEmailShown.get() ? View.VISIBLE : View.GONE
            isEmailShownVisibleGone = ((isEmailShownValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // 0xa is orientation (0x2) plus full refresh (0x8). Any value other than ORIENTATION_PORTRAIT,
    // including 0 from a null observable, selects the landscape dimensions.
    if ((dirtyFlags & 0xaL) != 0) {

            if (orientation != null) {
                // read orientation.get()
                orientationValue = orientation.get();
            }

            // read orientation.get() == Configuration.ORIENTATION_PORTRAIT
            boolean isPortrait = (orientationValue) == (Configuration.ORIENTATION_PORTRAIT);
        if((dirtyFlags & 0xaL) != 0) {
            if(isPortrait) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
            }
        }

            // read isPortrait ? @dimen/np_login_history_list_headerline_top_margin_portrait : @dimen/np_login_history_list_headerline_top_margin_landscape
            orientationTopMargin = headerLine.getResources().getDimension((isPortrait)? R.dimen.np_login_history_list_headerline_top_margin_portrait: R.dimen.np_login_history_list_headerline_top_margin_landscape);
            // read isPortrait ? @dimen/np_login_history_list_header_top_padding_portrait : @dimen/np_login_history_list_header_top_padding_landscape
            orientationTopPadding = llHeader.getResources().getDimension((isPortrait)? R.dimen.np_login_history_list_header_top_padding_portrait: R.dimen.np_login_history_list_header_top_padding_landscape);
    }
    // The margin goes on the divider line and the top padding on the header container, both as the
    // pixel values returned by getDimension.
    if ((dirtyFlags & 0xaL) != 0) {

        kr.co.callalin.toy.android.ui.util.NXPUIBindingAdapter.setFlexibleLinearTopMargin(this.headerLine, orientationTopMargin);
        androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.llHeader, orientationTopPadding);
    }
    // The email caption is set even while the column is hidden, so it is already in place if
    // isEmailShown later becomes true.
    if ((dirtyFlags & 0x8L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDate, newsStringFormatLastAccessDate);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvEmail, newsString);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvType, newsStringFormatVerificationType);
    }
    // Visibility is reapplied on an email change or a full refresh, but not when only isNoData
    // changes.
    if ((dirtyFlags & 0x9L) != 0) {

        this.tvEmail.setVisibility(isEmailShownVisibleGone);
    }
    // The header description reads both flags, so it reruns when either flag changes or on a full
    // refresh; the last argument is passed as true.
    if ((dirtyFlags & 0xdL) != 0) {

        kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryUIBindingAdapter.setLoginHistoryListViewDescriptionText(this.tvHeader, isEmailShownValue, isNoData, true);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
