/*
 * Declares the view references a scanner layout binding exposes: a camera PreviewView and four
 * views named for the top, bottom, left and right fades. A subclass resolves them from the
 * inflated layout and passes them to the constructor in one fixed order, which decides which view
 * lands in which field.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.vallero.homeserviceswebkittemplate.shared.views.CameraTextureView;

public abstract class ScannerBindingBase extends ViewDataBinding {

  public final View bottomFade;

  public final View leftFade;

  public final PreviewView previewView;

  public final View rightFade;

  public final View topFade;

  /**
   * The order is fixed; the four fade views all have type View, so swapping two would compile but
   * bind the wrong view.
   */
  protected ScannerBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView bobImage, View bottomFade, View leftFade,
      Guideline lilBobBottomGuideline, PreviewView previewView,
      AppCompatTextView qrScanDoneButton, AppCompatTextView qrScanHeader,
      AppCompatTextView qrScanningText, AppCompatTextView qrTips, AppCompatImageView qrTipsArrow,
      ConstraintLayout qrTipsBackground, Guideline qrTipsBackgroundBottomGuideline,
      MotionLayout qrTipsContainer, Guideline qrTipsContainerTopGuideline,
      Guideline qrTipsTextGuideline, AppCompatTextView qrTipsTitle, View rightFade,
      AppCompatImageView scanPreviewBackgroundImage, LinearLayout scanningError,
      CameraTextureView textureView, View topFade) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomFade = bottomFade;
    this.leftFade = leftFade;
    this.previewView = previewView;
    this.rightFade = rightFade;
    this.topFade = topFade;
  }
}
