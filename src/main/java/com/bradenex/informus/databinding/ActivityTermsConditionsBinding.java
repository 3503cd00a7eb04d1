/*
 * Binds the terms-and-conditions layout's views to fields and holds a TermsConditionViewModel
 * variable, using the Android data binding base class to track dirty state and schedule rebinds.
 * The constructor maps the view tree once, then marks everything dirty so a rebind is requested.
 * executeBindings only clears the flags and writes nothing into the views, so the stored view
 * model reaches them only through code that reads the getter.
 */
package com.bradenex.informus.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradenex.InformUs.R;
import com.bradenex.informus.viewmodels.TermsConditionViewModel;

public class ActivityTermsConditionsBinding extends ViewDataBinding {

    public final TextView activityTermsconditionCancel;
    public final TextView activityTermsconditionIAgree;
    public final WebView activityTermsconditionWebView;
    private final LinearLayout mboundView0;

    private TermsConditionViewModel mTermsConditionViewModel;

    /**
     * Starts at -1 (all bits set) so the binding counts as pending even before the constructor's
     * invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array mapBindings returns; slot 0 holds the root
        // LinearLayout, which is why the numbering starts at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_termscondition_webView, 1);
        sViewsWithIds.put(R.id.activity_termscondition_cancel, 2);
        sViewsWithIds.put(R.id.activity_termscondition_iAgree, 3);
    }

    public ActivityTermsConditionsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 4 is the total slot count: the root plus the three ids above, so a slot number above 3
        // would fall outside the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.activityTermsconditionCancel = (TextView) bindings[2];
        this.activityTermsconditionIAgree = (TextView) bindings[3];
        this.activityTermsconditionWebView = (WebView) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's tag, then tags root with this binding, so the view is linked to this
        // instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings report true until executeBindings
                // zeroes it.
                mDirtyFlags = 0x2L;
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

    /**
     * Only stores the reference: it sets no dirty flag and requests no rebind, so no view refresh
     * follows from this call.
     */
    public void setTermsConditionViewModel(TermsConditionViewModel TermsConditionViewModel) {
        this.mTermsConditionViewModel = TermsConditionViewModel;
    }

    public TermsConditionViewModel getTermsConditionViewModel() {
        return mTermsConditionViewModel;
    }

    /**
     * Sets a layout variable by its BR id; returns false for an id this layout does not declare.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case com.bradenex.InformUs.BR.termsConditionViewModel :
                setTermsConditionViewModel((TermsConditionViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Reads and zeroes the flags under the same lock invalidateAll uses, so a concurrent
            // invalidate is either seen here or kept for the next pass; the copied value is not
            // used further.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field, so no observable change ever marks this binding dirty.
        return false;
    }
}
