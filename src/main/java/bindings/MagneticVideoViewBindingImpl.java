/*
 * Binds the views of magnetic_video_view once and keeps the dirty-flag bookkeeping that
 * ViewDataBinding expects. The public constructor has mapBindings walk the inflated tree into a
 * ten-slot array. The private constructor casts each slot to its view type for VideoBinding, then
 * tags the root and calls invalidateAll. That call sets the single dirty bit and requests a
 * rebind; executeBindings only clears the bit. So hasPendingBindings is true from construction
 * until the first rebind runs.
 */
package bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velrevio.mxt_ecomm_shared_android.R;

import databinding.VideoBinding;

/**
 * The binding the velrevio DataBinderMapperImpl builds for magnetic_video_view. The layout binds no
 * variables, so executeBindings has nothing to do.
 */
public class MagneticVideoViewBindingImpl extends VideoBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /** Slot 0 is the root layout, so the 9 ids fill slots 1 to 9. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.loadingContainer, 1);
        sViewsWithIds.put(R.id.thumbnailView, 2);
        sViewsWithIds.put(R.id.loadingIndicator, 3);
        sViewsWithIds.put(R.id.errorText, 4);
        sViewsWithIds.put(R.id.controlsContainer, 5);
        sViewsWithIds.put(R.id.playPauseButton, 6);
        sViewsWithIds.put(R.id.currentTimeText, 7);
        sViewsWithIds.put(R.id.seekBar, 8);
        sViewsWithIds.put(R.id.timeText, 9);
    }
    private long mDirtyFlags = -1L;
    private final FrameLayout rootLayout;

    public MagneticVideoViewBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 10 is the slot count: the root plus the nine ids in sViewsWithIds, so adding an id to
        // the layout means raising this number too.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private MagneticVideoViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
            (LinearLayout) bindings[5],
            (TextView) bindings[7],
            (TextView) bindings[4],
            (FrameLayout) bindings[1],
            (ProgressBar) bindings[3],
            (ImageView) bindings[6],
            (SeekBar) bindings[8],
            (ImageView) bindings[2],
            (TextView) bindings[9]
        );
        this.rootLayout = (FrameLayout) bindings[0];
        // Clearing the root's tag removes the layout tag string from the view. setRootTag then
        // stores this binding on the root so later lookups can find it.
        this.rootLayout.setTag(null);
        setRootTag(root);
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller the variable id is not handled, since this layout
        // declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
