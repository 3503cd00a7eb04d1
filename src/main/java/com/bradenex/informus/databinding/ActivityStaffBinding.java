package com.bradenex.informus.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.BottomNavigationView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradenex.InformUs.BR;
import com.bradenex.InformUs.R;
import com.bradenex.informus.viewmodels.StaffViewModel;

/**
 * Binding for the staff layout: the header views, the fragment container and the bottom
 * navigation bar, plus the root layout, with a view-model slot that no expression reads.
 */
public class ActivityStaffBinding extends ViewDataBinding {

    public final BottomNavigationView activityStaffBottomNavigation;
    public final FrameLayout activityStaffContainer;
    public final ImageView activityStaffHeaderBackarrow;
    public final ImageView activityStaffHeaderHome;
    public final TextView activityStaffHeaderTitle;
    private final LinearLayout mboundView0;

    private StaffViewModel mStaffViewModel;

    /**
     * All bits set, so hasPendingBindings is true from construction even before invalidateAll
     * replaces this with 0x2.
     */
    private long mDirtyFlags = -1L;

    /**
     * No included layouts, so mapBindings finds every view through sViewsWithIds alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array passed to mapBindings; slot 0 is the
        // root, so these start at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_staff_header_backarrow, 1);
        sViewsWithIds.put(R.id.activity_staff_header_title, 2);
        sViewsWithIds.put(R.id.activity_staff_header_home, 3);
        sViewsWithIds.put(R.id.activity_staff_container, 4);
        sViewsWithIds.put(R.id.activity_staff_bottom_navigation, 5);
    }

    public ActivityStaffBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable local fields, which is why onFieldChange never has one to report.
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 plus the five ids mapped above at 1 to 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.activityStaffBottomNavigation = (BottomNavigationView) bindings[5];
        this.activityStaffContainer = (FrameLayout) bindings[4];
        this.activityStaffHeaderBackarrow = (ImageView) bindings[1];
        this.activityStaffHeaderHome = (ImageView) bindings[3];
        this.activityStaffHeaderTitle = (TextView) bindings[2];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's "layout/..." tag after mapBindings has read it; setRootTag then keeps
        // this binding on the root under R.id.dataBinding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one dirty bit exists, for the invalidate-all flag, because no expression
                // depends on the view model.
                mDirtyFlags = 0x2L;
        }
        // Called outside the lock, after the flag is set, so a rebind running on another thread
        // sees the new flag.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts, including the 0x2 left by invalidateAll, until
            // executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a layout variable by its BR id; returns false for an id this layout does not declare.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case BR.staffViewModel :
                setStaffViewModel((StaffViewModel) variable);
                return true;
        }
        return false;
    }

    /**
     * Stores the view model only. No view reads it, so no rebind is requested.
     */
    public void setStaffViewModel(StaffViewModel staffViewModel) {
        this.mStaffViewModel = staffViewModel;
    }

    public StaffViewModel getStaffViewModel() {
        return mStaffViewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes and clears the flags under the lock; there is nothing to apply to the views.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no change ever marks this binding dirty.
        return false;
    }
}
