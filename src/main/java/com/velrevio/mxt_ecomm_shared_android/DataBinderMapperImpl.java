/*
 * Resolves data-binding classes for the single layout registered here, magnetic_video_view, and
 * chains to the base adapters mapper. getDataBinder turns the resource layout id into a local
 * constant, checks the view's tag and builds the binding. getLayoutId works the other way, from
 * tag string to resource id. convertBrIdToString serves binding property names from a small table.
 */
package com.velrevio.mxt_ecomm_shared_android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import resources.LayoutIds;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_MAGNETICVIDEOVIEW = 1;

  /**
   * SparseIntArray.get returns 0 for a missing key, so an unregistered layout id gives 0 and fails
   * the > 0 checks below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.magnetic_video_view, LAYOUT_MAGNETICVIDEOVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_MAGNETICVIDEOVIEW: {
          // The tag must equal this exact string. Any other non-null tag on a known layout throws
          // instead of returning null.
          if ("layout/magnetic_video_view_0".equals(tag)) {
            return new bindings.MagneticVideoViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for magnetic_video_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // For the array form, a null or empty array returns null. Otherwise a known layout whose first
    // view has no tag throws. Every other case falls through to null, because no multi-view
    // binding is built here.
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
    if (tag == null) {
      return 0;
    }
    // An unknown tag returns 0, the same value used for a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids not in the table; only id 0, named "_all", is present.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/magnetic_video_view_0", LayoutIds.magnetic_video_view);
    }
  }
}
