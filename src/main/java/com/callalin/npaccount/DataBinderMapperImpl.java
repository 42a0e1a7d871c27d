/*
 * Maps this module's eleven layout resource ids and root-view tags to generated binding classes. A
 * layout id first goes through INTERNAL_LAYOUT_ID_LOOKUP to a local number from 1 to 11, and the
 * switch case for that number checks the root view's tag and builds the matching BindingImpl.
 * getLayoutId goes the other way, from tag to resource id, and convertBrIdToString turns BR ids
 * back into names. collectDependencies gives the data-binding framework the base-adapters mapper
 * as well.
 */
package com.callalin.npaccount;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.databinding.NxpAlertDialogV2BindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryAlertViewBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryDataRowBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryEmptyRowBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryFooterRowBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryHeaderRowBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryListViewBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryViewBindingImpl;
import com.callalin.npaccount.databinding.NxpStoreMultiQuantityPaymentCautionViewBindingImpl;
import com.callalin.npaccount.databinding.NxpStoreMultiQuantitySelectionViewBindingImpl;
import com.callalin.npaccount.databinding.NxpUserInfoViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mean
   * that the layout is not one of this module's.
   */
  private static final int LAYOUT_NXPALERTDIALOGV2 = 1;

  private static final int LAYOUT_NXPLOGINHISTORYALERTVIEW = 2;

  private static final int LAYOUT_NXPLOGINHISTORYDATAROW = 3;

  private static final int LAYOUT_NXPLOGINHISTORYEMPTYROW = 4;

  private static final int LAYOUT_NXPLOGINHISTORYFOOTERROW = 5;

  private static final int LAYOUT_NXPLOGINHISTORYHEADERROW = 6;

  private static final int LAYOUT_NXPLOGINHISTORYLISTVIEW = 7;

  private static final int LAYOUT_NXPLOGINHISTORYVIEW = 8;

  private static final int LAYOUT_NXPSTOREMULTIQUANTITYPAYMENTCAUTIONVIEW = 9;

  private static final int LAYOUT_NXPSTOREMULTIQUANTITYSELECTIONVIEW = 10;

  private static final int LAYOUT_NXPUSERINFOVIEW = 11;

  /**
   * Maps a resource id to its local number; the capacity of 11 matches the eleven entries put
   * below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    // Each R.layout id needs its own local number here. A missing put sends that layout to the
    // null return, and a wrong number sends it to a case whose tag check then fails.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_alert_dialog_v2, LAYOUT_NXPALERTDIALOGV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_alert_view, LAYOUT_NXPLOGINHISTORYALERTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_data_row, LAYOUT_NXPLOGINHISTORYDATAROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_empty_row, LAYOUT_NXPLOGINHISTORYEMPTYROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_footer_row, LAYOUT_NXPLOGINHISTORYFOOTERROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_header_row, LAYOUT_NXPLOGINHISTORYHEADERROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_list_view, LAYOUT_NXPLOGINHISTORYLISTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_view, LAYOUT_NXPLOGINHISTORYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_store_multi_quantity_payment_caution_view, LAYOUT_NXPSTOREMULTIQUANTITYPAYMENTCAUTIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_store_multi_quantity_selection_view, LAYOUT_NXPSTOREMULTIQUANTITYSELECTIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_user_info_view, LAYOUT_NXPUSERINFOVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown layout ids give 0, skip the switch and end at the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A generated layout root carries a tag of the form layout/<name>_0. A view without a tag
      // cannot be matched, so this is raised as an error rather than returned as null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // For example, R.layout.nxp_user_info_view maps to 11, whose case accepts only the tag
      // "layout/nxp_user_info_view_0". Any other tag, such as one from a different layout, throws
      // IllegalArgumentException with the received tag in the message.
      switch(localizedLayoutId) {
        case  LAYOUT_NXPALERTDIALOGV2: {
          if ("layout/nxp_alert_dialog_v2_0".equals(tag)) {
            return new NxpAlertDialogV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_alert_dialog_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYALERTVIEW: {
          if ("layout/nxp_login_history_alert_view_0".equals(tag)) {
            return new NxpLoginHistoryAlertViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_alert_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYDATAROW: {
          if ("layout/nxp_login_history_data_row_0".equals(tag)) {
            return new NxpLoginHistoryDataRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_data_row is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYEMPTYROW: {
          if ("layout/nxp_login_history_empty_row_0".equals(tag)) {
            return new NxpLoginHistoryEmptyRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_empty_row is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYFOOTERROW: {
          if ("layout/nxp_login_history_footer_row_0".equals(tag)) {
            return new NxpLoginHistoryFooterRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_footer_row is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYHEADERROW: {
          if ("layout/nxp_login_history_header_row_0".equals(tag)) {
            return new NxpLoginHistoryHeaderRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_header_row is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYLISTVIEW: {
          if ("layout/nxp_login_history_list_view_0".equals(tag)) {
            return new NxpLoginHistoryListViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_list_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYVIEW: {
          if ("layout/nxp_login_history_view_0".equals(tag)) {
            return new NxpLoginHistoryViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPSTOREMULTIQUANTITYPAYMENTCAUTIONVIEW: {
          if ("layout/nxp_store_multi_quantity_payment_caution_view_0".equals(tag)) {
            return new NxpStoreMultiQuantityPaymentCautionViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_store_multi_quantity_payment_caution_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPSTOREMULTIQUANTITYSELECTIONVIEW: {
          if ("layout/nxp_store_multi_quantity_selection_view_0".equals(tag)) {
            return new NxpStoreMultiQuantitySelectionViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_store_multi_quantity_selection_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPUSERINFOVIEW: {
          if ("layout/nxp_user_info_view_0".equals(tag)) {
            return new NxpUserInfoViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_user_info_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the lookup, since each case either returns a
    // binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup is made.
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is checked, and no binding is built here. A known layout whose
    // first view has a tag still returns null, while one without a tag throws.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value used for an unknown tag, so callers test for 0 alone.
    if (tag == null) {
      return 0;
    }
    // Unboxing a missing HashMap entry directly would throw NullPointerException, so null is
    // turned into 0 first.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 19, so callers of this method can receive
    // null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A capacity of 1 fits the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Returning the androidx base-adapters mapper lets the framework also consult it for ids this
    // class does not know.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Each key is a BR constant's value, and the name stored under it must match that field in BR,
   * for example 12 to npaCode.
   */
  private static class InnerBrLookup {
    /**
     * A capacity of 20 covers the keys 0 through 19 put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(20);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "dialog");
      sKeys.put(2, "displayName");
      sKeys.put(3, "isEmailInfoShown");
      sKeys.put(4, "isEmailShown");
      sKeys.put(5, "isNoData");
      sKeys.put(6, "loginHistory");
      sKeys.put(7, "loginHistoryAlertType");
      sKeys.put(8, "loginHistoryExposureState");
      sKeys.put(9, "loginType");
      sKeys.put(10, "message");
      sKeys.put(11, "negativeButtonName");
      sKeys.put(12, "npaCode");
      sKeys.put(13, "onClickListener");
      sKeys.put(14, "onClickShowAccountEmailInfo");
      sKeys.put(15, "orientation");
      sKeys.put(16, "positiveButtonName");
      sKeys.put(17, "progressVisibility");
      sKeys.put(18, "title");
      sKeys.put(19, "viewModel");
    }
  }

  /**
   * Reverse of the tags checked in getDataBinder. Each tag string here must equal the one its
   * switch case compares against, or getLayoutId and getDataBinder will disagree about the same
   * view.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/nxp_alert_dialog_v2_0", R.layout.nxp_alert_dialog_v2);
      sKeys.put("layout/nxp_login_history_alert_view_0", R.layout.nxp_login_history_alert_view);
      sKeys.put("layout/nxp_login_history_data_row_0", R.layout.nxp_login_history_data_row);
      sKeys.put("layout/nxp_login_history_empty_row_0", R.layout.nxp_login_history_empty_row);
      sKeys.put("layout/nxp_login_history_footer_row_0", R.layout.nxp_login_history_footer_row);
      sKeys.put("layout/nxp_login_history_header_row_0", R.layout.nxp_login_history_header_row);
      sKeys.put("layout/nxp_login_history_list_view_0", R.layout.nxp_login_history_list_view);
      sKeys.put("layout/nxp_login_history_view_0", R.layout.nxp_login_history_view);
      sKeys.put("layout/nxp_store_multi_quantity_payment_caution_view_0", R.layout.nxp_store_multi_quantity_payment_caution_view);
      sKeys.put("layout/nxp_store_multi_quantity_selection_view_0", R.layout.nxp_store_multi_quantity_selection_view);
      sKeys.put("layout/nxp_user_info_view_0", R.layout.nxp_user_info_view);
    }
  }
}
