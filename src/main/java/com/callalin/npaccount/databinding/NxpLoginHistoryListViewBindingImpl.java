/*
 * Sizes the login-history RecyclerView for the current orientation and installs its divider.
 * Setting or changing orientation marks bit 0x1, and invalidateAll marks bit 0x2. executeBindings
 * takes and clears the bits under the lock. It reapplies the divider only on a full refresh, and
 * reapplies the max and min size limits when orientation or a full refresh is pending. Portrait
 * selects the _portrait dimensions; any other value, including 0 from a null observable, selects
 * the _landscape ones.
 */
package com.callalin.npaccount.databinding;

import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

public class NxpLoginHistoryListViewBindingImpl extends NxpLoginHistoryListViewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // No views are looked up by id; both mapped views come from binding slots 0 and 1.
    sViewsWithIds = null;
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public NxpLoginHistoryListViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Two slots: the root ConstraintLayout at index 0 and the RecyclerView at index 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private NxpLoginHistoryListViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observable variable, registered in slot 0 by setOrientation.
    super(bindingComponent, root, 1
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.rvLoginHistory.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 alone makes every section of executeBindings run, since both test masks, 0x2 and
        // 0x3, contain it.
        mDirtyFlags = 0x2L;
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
    boolean variableSet = true;
    // Orientation is the only variable of this layout; any other id returns false and changes
    // nothing.
    if (BR.orientation == variableId) {
      setOrientation((androidx.databinding.ObservableInt) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
    // Moves the change listener to the new observable, so its later set() calls mark bit 0x1
    // through onFieldChange.
    updateRegistration(0, Orientation);
    this.mOrientation = Orientation;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.orientation);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
    }
    return false;
  }
  private boolean onChangeOrientation(androidx.databinding.ObservableInt Orientation, int fieldId) {
    // Only the whole-value notification (BR._all) marks the orientation bit; other field ids
    // return false.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copy-and-clear under the lock keeps changes made during this pass for the next one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int orientationValue = 0;
    float orientationMaxWidth = 0f;
    float orientationMinHeight = 0f;
    int nxpShapeListDivider = 0;
    androidx.databinding.ObservableInt orientation = mOrientation;
    float orientationMaxHeight = 0f;

    // The divider is a constant resource id, so it is read only on a full refresh.
    if ((dirtyFlags & 0x2L) != 0) {

        // read @drawable/nxp_shape_list_divider
        nxpShapeListDivider = R.drawable.nxp_shape_list_divider;
    }
    // 0x3 is orientation (0x1) plus full refresh (0x2). For example, orientation.get() returning
    // ORIENTATION_LANDSCAPE selects all three _landscape dimensions.
    if ((dirtyFlags & 0x3L) != 0) {

            if (orientation != null) {
                // read orientation.get()
                orientationValue = orientation.get();
            }

            // read orientation.get() == Configuration.ORIENTATION_PORTRAIT
            boolean isPortrait = (orientationValue) == (Configuration.ORIENTATION_PORTRAIT);
        if((dirtyFlags & 0x3L) != 0) {
            if(isPortrait) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
            }
        }

            // read isPortrait ? @dimen/np_login_history_dialog_max_width_portrait : @dimen/np_login_history_dialog_max_width_landscape
            orientationMaxWidth = rvLoginHistory.getResources().getDimension((isPortrait)? R.dimen.np_login_history_dialog_max_width_portrait: R.dimen.np_login_history_dialog_max_width_landscape);
            // read isPortrait ? @dimen/np_login_history_list_max_height_portrait : @dimen/np_login_history_list_max_height_landscape
            orientationMaxHeight = rvLoginHistory.getResources().getDimension((isPortrait)? R.dimen.np_login_history_list_max_height_portrait: R.dimen.np_login_history_list_max_height_landscape);
            // read isPortrait ? @dimen/np_login_history_list_min_height_portrait : @dimen/np_login_history_list_min_height_landscape
            orientationMinHeight = rvLoginHistory.getResources().getDimension((isPortrait)? R.dimen.np_login_history_list_min_height_portrait: R.dimen.np_login_history_list_min_height_landscape);
    }
    if ((dirtyFlags & 0x2L) != 0) {

        // Runs only on a full refresh, so an orientation change alone leaves the item decoration
        // untouched.
        kr.co.callalin.toy.android.ui.auth.adapter.NXPLoginHistoryListAdapter.setItemDecoration(this.rvLoginHistory, nxpShapeListDivider);
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // Max width and height cap the list for the orientation; min width is fixed at 0f, so only
        // the min height follows orientation.
        kr.co.callalin.toy.android.ui.util.NXPUIBindingAdapter.setFlexibleConstraintMaxSize(this.rvLoginHistory, orientationMaxWidth, orientationMaxHeight);
        kr.co.callalin.toy.android.ui.util.NXPUIBindingAdapter.setFlexibleConstraintMinSize(this.rvLoginHistory, 0f, orientationMinHeight);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
