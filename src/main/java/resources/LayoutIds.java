package resources;

import com.velrevio.mxt_ecomm_shared_android.R;

/** The ids of the library's data-bound layouts, as the velrevio DataBinderMapperImpl names them. */
public final class LayoutIds {
  public static final int magnetic_video_view = R.layout.magnetic_video_view;

  private LayoutIds() {
  }
}
