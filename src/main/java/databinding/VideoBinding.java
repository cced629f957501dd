/*
 * The abstract data-binding class for the video layout. It exposes each view as a public final
 * field, so callers use the views directly instead of looking them up. All fields are set once, in
 * the constructor, from the arguments a subclass passes.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the layout magnetic_video_view: the views MagneticVideoView reads. Parameter order
 * must match the call in bindings.MagneticVideoViewBindingImpl.
 */
public abstract class VideoBinding extends ViewDataBinding {

  public final LinearLayout controlsContainer;

  public final TextView currentTimeText;

  public final TextView errorText;

  public final FrameLayout loadingContainer;

  public final ProgressBar loadingIndicator;

  public final ImageView playPauseButton;

  public final SeekBar seekBar;

  public final ImageView thumbnailView;

  public final TextView timeText;

  protected VideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout controlsContainer, TextView currentTimeText, TextView errorText,
      FrameLayout loadingContainer, ProgressBar loadingIndicator, ImageView playPauseButton,
      SeekBar seekBar, ImageView thumbnailView, TextView timeText) {
    // ViewDataBinding takes the binding component, the root view and the number of observed local
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    // Several parameters share a type (three TextViews, two ImageViews), so swapped arguments of
    // the same type still compile but bind the wrong view.
    this.controlsContainer = controlsContainer;
    this.currentTimeText = currentTimeText;
    this.errorText = errorText;
    this.loadingContainer = loadingContainer;
    this.loadingIndicator = loadingIndicator;
    this.playPauseButton = playPauseButton;
    this.seekBar = seekBar;
    this.thumbnailView = thumbnailView;
    this.timeText = timeText;
  }
}
