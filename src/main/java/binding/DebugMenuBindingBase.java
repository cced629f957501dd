/*
 * Declares the view references that a debug menu layout binding exposes: the catalog and endpoint
 * radio groups with their buttons, three product data state check boxes and a catalog toggle
 * background. A subclass resolves every view from the inflated layout and passes them to the
 * constructor in one fixed order, which decides which view lands in which field.
 */
package binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.vallero.homeserviceswebkittemplate.shared.views.MagneticHeader;

public abstract class DebugMenuBindingBase extends ViewDataBinding {

  public final RadioButton activeCatalogButton;

  public final RadioGroup catalogSelector;

  public final RadioButton developmentEndPtButton;

  public final CheckBox discontinuedCheckBox;

  public final RadioGroup endPtSelector;

  public final RadioButton latestCatalogButton;

  public final CheckBox prodActiveCheckBox;

  public final RadioButton productionEndPtButton;

  public final CheckBox qaCheckBox;

  public final RadioButton stagingCatalogButton;

  public final View toggleCatalogBackground;

  /**
   * Arguments must come in this exact order; two of the same type, such as RadioButton, would
   * still compile if swapped but would bind the wrong view.
   */
  protected DebugMenuBindingBase(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton activeCatalogButton, RadioGroup catalogSelector,
      MagneticHeader debugHeader, RadioButton developmentEndPtButton,
      CheckBox discontinuedCheckBox, RadioGroup endPtSelector, TextView endPtSelectorTitle,
      RadioButton latestCatalogButton, CheckBox prodActiveCheckBox,
      LinearLayoutCompat productDataStateSelect, TextView productDataStateSelectHeader,
      RadioButton productionEndPtButton, CheckBox qaCheckBox,
      RadioButton stagingCatalogButton, View toggleCatalogBackground,
      AppCompatTextView toggleCatalogHeader, ConstraintLayout viewAllARProductsBackground,
      AppCompatTextView viewAllARProductsTitle) {
    // The binding component, root and local field count go to ViewDataBinding before any field is
    // set, since Java requires the super call first.
    super(_bindingComponent, _root, _localFieldCount);
    this.activeCatalogButton = activeCatalogButton;
    this.catalogSelector = catalogSelector;
    this.developmentEndPtButton = developmentEndPtButton;
    this.discontinuedCheckBox = discontinuedCheckBox;
    this.endPtSelector = endPtSelector;
    this.latestCatalogButton = latestCatalogButton;
    this.prodActiveCheckBox = prodActiveCheckBox;
    this.productionEndPtButton = productionEndPtButton;
    this.qaCheckBox = qaCheckBox;
    this.stagingCatalogButton = stagingCatalogButton;
    this.toggleCatalogBackground = toggleCatalogBackground;
  }
}
