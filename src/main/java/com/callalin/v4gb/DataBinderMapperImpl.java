/*
 * Maps layouts and bindable property ids for this module's data binding and lists other modules'
 * mappers. Both layout lookups start empty, so getLayoutId returns 0 and each getDataBinder
 * overload returns null, leaving layouts to the mappers that collectDependencies lists.
 * convertBrIdToString is the one lookup here with content.
 */
package com.callalin.v4gb;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Created with capacity 0 and never filled in this class, so get returns its default 0 for every
   * layout id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.callalin.npaccount.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A positive id would require a tagged root view; with the empty lookup this branch is not
    // taken.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty view arrays return null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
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
    // A null tag maps to 0, the same value as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids without an entry: 7 gives "loginHistoryAlertType", but
    // 20 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * Capacity 20 matches the twenty ids put below, and each key equals the BR constant of the
     * same name.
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

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
