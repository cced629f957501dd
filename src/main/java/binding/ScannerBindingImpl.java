/*
 * Concrete binding for the scanner layout. A static table gives 21 view ids slots 1 to 21 in the
 * array that mapBindings fills, with the root layout at slot 0. The constructor casts those slots
 * into the base class's constructor arguments. No variables or observed fields are handled, so the
 * only state is a dirty flag that invalidateAll sets and executeBindings clears.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.bobsfurniture.retail.R;
import com.vallero.homeserviceswebkittemplate.shared.views.CameraTextureView;

public class ScannerBindingImpl extends ScannerBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot; for example, R.id.previewView goes to slot 2.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.textureView, 1);
        sViewsWithIds.put(R.id.previewView, 2);
        sViewsWithIds.put(R.id.top_fade, 3);
        sViewsWithIds.put(R.id.bottom_fade, 4);
        sViewsWithIds.put(R.id.left_fade, 5);
        sViewsWithIds.put(R.id.right_fade, 6);
        sViewsWithIds.put(R.id.scan_preview_background_image, 7);
        sViewsWithIds.put(R.id.qrScanningText, 8);
        sViewsWithIds.put(R.id.qr_tips_container, 9);
        sViewsWithIds.put(R.id.qr_tips_background, 10);
        sViewsWithIds.put(R.id.qr_tips_title, 11);
        sViewsWithIds.put(R.id.qrTips, 12);
        sViewsWithIds.put(R.id.qr_tips_text_guideline, 13);
        sViewsWithIds.put(R.id.qr_tips_arrow, 14);
        sViewsWithIds.put(R.id.bob_image, 15);
        sViewsWithIds.put(R.id.qr_tips_background_bottom_guideline, 16);
        sViewsWithIds.put(R.id.lil_bob_bottom_guideline, 17);
        sViewsWithIds.put(R.id.qr_tips_container_top_guideline, 18);
        sViewsWithIds.put(R.id.scanningError, 19);
        sViewsWithIds.put(R.id.qrScanHeader, 20);
        sViewsWithIds.put(R.id.qrScanDoneButton, 21);
    }
    /**
     * Starts with every bit set, so a binding counts as pending until the constructor's
     * invalidateAll sets it to 1.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    public ScannerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 22 slots: the root at 0 plus the 21 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ScannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The numbered comments count constructor arguments after the first three, not array
        // slots; for example, argument 4, the PreviewView, comes from bindings[2]. Each cast must
        // match the view's type in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0,
            // 0
            (AppCompatImageView) bindings[15],
            // 1
            (View) bindings[4],
            // 2
            (View) bindings[5],
            // 3
            (Guideline) bindings[17],
            // 4
            (PreviewView) bindings[2],
            // 5
            (AppCompatTextView) bindings[21],
            // 6
            (AppCompatTextView) bindings[20],
            // 7
            (AppCompatTextView) bindings[8],
            // 8
            (AppCompatTextView) bindings[12],
            // 9
            (AppCompatImageView) bindings[14],
            // 10
            (ConstraintLayout) bindings[10],
            // 11
            (Guideline) bindings[16],
            // 12
            (MotionLayout) bindings[9],
            // 13
            (Guideline) bindings[18],
            // 14
            (Guideline) bindings[13],
            // 15
            (AppCompatTextView) bindings[11],
            // 16
            (View) bindings[6],
            // 17
            (AppCompatImageView) bindings[7],
            // 18
            (LinearLayout) bindings[19],
            // 19
            (CameraTextureView) bindings[1],
            // 20
            (View) bindings[3]
        );
        // Slot 0 holds the root view, which must be a ConstraintLayout.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A non-zero flag means a rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Reported as set for any id, though nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag makes hasPendingBindings return false after the pass.
            mDirtyFlags = 0;
        }
    }
}
