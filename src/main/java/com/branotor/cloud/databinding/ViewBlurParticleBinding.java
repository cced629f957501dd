/*
 * Abstract binding for the view_blur_particle layout that exposes its root ConstraintLayout as
 * mainContainer. The inflate overloads without a component argument pass DataBindingUtil's default
 * component to the deprecated overloads. Those call ViewDataBinding.inflateInternal with
 * R.layout.view_blur_particle. The bind overloads do the same through ViewDataBinding.bind for a
 * view that is already inflated, and the instance that comes back is cast to this type.
 */
package com.branotor.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.branotor.cloud.R;

public abstract class ViewBlurParticleBinding extends ViewDataBinding {
  /**
   * Set once in the constructor from the view the subclass maps out of the layout.
   */
  public final ConstraintLayout mainContainer;

  protected ViewBlurParticleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout mainContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainContainer = mainContainer;
  }

  @NonNull
  public static ViewBlurParticleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with DataBindingUtil.getDefaultComponent() as the component. The inflated view has no parent.
    return ViewBlurParticleBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewBlurParticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Root supplies the layout params and, when attachToRoot is true, also becomes the parent of
    // the inflated view.
    return ViewBlurParticleBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewBlurParticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ViewBlurParticleBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_blur_particle, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ViewBlurParticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ViewBlurParticleBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_blur_particle, null, false, component);
  }

  public static ViewBlurParticleBinding bind(@NonNull View view) {
    return ViewBlurParticleBinding.bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewBlurParticleBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must carry this layout's root tag, because the mapper throws on a wrong tag for
    // this layout.
    return (ViewBlurParticleBinding)ViewDataBinding.bind(component, view, R.layout.view_blur_particle);
  }
}
