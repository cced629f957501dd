/*
 * Concrete binding for the debug menu layout. A static table gives each view id a slot in the
 * array that mapBindings fills from the inflated view tree, and the constructor casts those slots
 * into the base class's constructor arguments. No variables or observed fields are handled, so
 * setVariable stores nothing, onFieldChange never reports a change, and executeBindings only
 * clears the dirty flag that invalidateAll sets.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.bobsfurniture.retail.R;
import com.vallero.homeserviceswebkittemplate.shared.views.MagneticHeader;

public class DebugMenuBindingImpl extends DebugMenuBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is left for the root layout, so
     * the ids use slots 1 to 18.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.debugHeader, 1);
        sViewsWithIds.put(R.id.toggleCatalogBackground, 2);
        sViewsWithIds.put(R.id.toggleCatalogHeader, 3);
        sViewsWithIds.put(R.id.catalogSelector, 4);
        sViewsWithIds.put(R.id.stagingCatalog, 5);
        sViewsWithIds.put(R.id.activeCatalog, 6);
        sViewsWithIds.put(R.id.latestCatalog, 7);
        sViewsWithIds.put(R.id.endPtSelectorTitle, 8);
        sViewsWithIds.put(R.id.endPtSelector, 9);
        sViewsWithIds.put(R.id.productionEndPt, 10);
        sViewsWithIds.put(R.id.developmentEndPt, 11);
        sViewsWithIds.put(R.id.productDataStateSelectHeader, 12);
        sViewsWithIds.put(R.id.productDataStateSelect, 13);
        sViewsWithIds.put(R.id.discontinued, 14);
        sViewsWithIds.put(R.id.qa, 15);
        sViewsWithIds.put(R.id.prod_active, 16);
        sViewsWithIds.put(R.id.viewAllARProductsBackground, 17);
        sViewsWithIds.put(R.id.viewAllARProductsTitle, 18);
    }
    /**
     * Starts with every bit set, so a binding counts as pending before invalidateAll narrows it to
     * 1 in the constructor.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    public DebugMenuBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 19 slots: the root at 0 plus the 18 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private DebugMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The numbered comments count constructor arguments after the first three, not array
        // slots; for example, argument 0 is bindings[6], the slot given to R.id.activeCatalog.
        super(bindingComponent, root, 0,
            // 0
            (RadioButton) bindings[6],
            // 1
            (RadioGroup) bindings[4],
            // 2
            (MagneticHeader) bindings[1],
            // 3
            (RadioButton) bindings[11],
            // 4
            (CheckBox) bindings[14],
            // 5
            (RadioGroup) bindings[9],
            // 6
            (TextView) bindings[8],
            // 7
            (RadioButton) bindings[7],
            // 8
            (CheckBox) bindings[16],
            // 9
            (LinearLayoutCompat) bindings[13],
            // 10
            (TextView) bindings[12],
            // 11
            (RadioButton) bindings[10],
            // 12
            (CheckBox) bindings[15],
            // 13
            (RadioButton) bindings[5],
            // 14
            (View) bindings[2],
            // 15
            (AppCompatTextView) bindings[3],
            // 16
            (ConstraintLayout) bindings[17],
            // 17
            (AppCompatTextView) bindings[18]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag links the root view to this binding, after the root layout's own tag is
        // cleared.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, which invalidateAll, hasPendingBindings and executeBindings
        // all touch.
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, Object variable)  {
        // No variable is stored, and every id is reported as set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, a pass only clears the dirty flag, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
