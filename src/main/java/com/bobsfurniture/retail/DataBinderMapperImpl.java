/*
 * Resolves this module's two data-bound layouts to binding classes and chains the dependency
 * mappers. getDataBinder first turns the resource id into a local id through
 * INTERNAL_LAYOUT_ID_LOOKUP, then checks the view's layout tag before constructing a binding.
 * getLayoutId goes the other way, from tag to resource id, through InnerLayoutIdLookup. Both
 * tables cover the same layouts, so a new layout needs an entry in each table and a case in the
 * switch.
 */
package com.bobsfurniture.retail;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the app's data-bound layouts to their hand-written binding classes. Unknown layouts and unknown ids return
 * null or 0.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYDEBUG = 1;

  private static final int LAYOUT_ACTIVITYSCANQRCODE = 2;

  /** Local ids start at 1 because a missing key reads as 0. */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug, LAYOUT_ACTIVITYDEBUG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_qr_code, LAYOUT_ACTIVITYSCANQRCODE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get gives 0 for an unregistered resource id, which skips the block and
    // returns null at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // A registered layout whose view has no tag throws instead of returning null, because the
      // tag decides which binding class is built.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYDEBUG: {
          // The tag must equal this exact string. A registered layout with any other tag throws
          // IllegalArgumentException rather than falling through to null.
          if ("layout/activity_debug_0".equals(tag)) {
            return new binding.DebugMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSCANQRCODE: {
          if ("layout/activity_scan_qr_code_0".equals(tag)) {
            return new binding.ScannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_scan_qr_code is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here binds to several root views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Tags match only as whole, case-sensitive strings; an unlisted tag yields 0, the same as a
    // null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, as "_all"; SparseArray.get returns null for every other id.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * The library mappers, so that their layouts bind too (velrevio: magnetic_video_view; cloud: view_blur_particle).
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new com.branotor.cloud.DataBinderMapperImpl());
    result.add(new com.velrevio.mxt_ecomm_shared_android.DataBinderMapperImpl());
    return result;
  }

  /**
   * These holder classes build their tables only when first touched, not when the outer class
   * loads, by the JVM's class-initialisation rules.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_debug_0", R.layout.activity_debug);
      sKeys.put("layout/activity_scan_qr_code_0", R.layout.activity_scan_qr_code);
    }
  }
}
