package android.databinding;

import android.view.View;

import com.bradenex.InformUs.R;
import com.bradenex.informus.databinding.ActivityFingerprintBinding;
import com.bradenex.informus.databinding.ActivityPhysicianBinding;
import com.bradenex.informus.databinding.ActivitySignInBinding;
import com.bradenex.informus.databinding.ActivityStaffBinding;
import com.bradenex.informus.databinding.ActivityTermsConditionsBinding;

/**
 * Stands for the mapper the data-binding compiler generates. DataBindingUtil creates one and asks
 * it for the binding class of an inflated layout; ViewDataBinding reads TARGET_MIN_SDK when it is
 * first loaded.
 *
 * The layout ids are compared with if/else rather than a switch, so this compiles whether or not
 * the R fields are compile-time constants.
 */
public class DataBinderMapper {
    // The app's minSdkVersion. At 14 or above, ViewDataBinding keeps the binding in the root's
    // R.id.dataBinding tag instead of its plain tag.
    public static final int TARGET_MIN_SDK = 23;

    /**
     * Holds no state, so one instance can serve every lookup.
     */
    public DataBinderMapper() {
    }

    /**
     * Returns the binding for a layout whose root is the given view, or null for a layout that is
     * not a data-binding layout. The root must carry the tag "layout/<name>_0" that the layout
     * file sets; any other tag throws.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Each branch matches one layout id and then demands that layout's exact root tag; the _0
        // suffix matches the root's slot 0 in the binding's view array.
        if (layoutId == R.layout.activity_fingerprint) {
            final Object tag = view.getTag();
            // A missing tag throws RuntimeException, apart from the IllegalArgumentException a
            // wrong tag gets below.
            if (tag == null) throw new RuntimeException("view must have a tag");
            // Calling equals on the literal means a non-String tag simply fails to match.
            if ("layout/activity_fingerprint_0".equals(tag)) {
                return new ActivityFingerprintBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_fingerprint is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_physician) {
            final Object tag = view.getTag();
            if (tag == null) throw new RuntimeException("view must have a tag");
            if ("layout/activity_physician_0".equals(tag)) {
                return new ActivityPhysicianBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_physician is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_sign_in) {
            final Object tag = view.getTag();
            if (tag == null) throw new RuntimeException("view must have a tag");
            if ("layout/activity_sign_in_0".equals(tag)) {
                return new ActivitySignInBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_sign_in is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_staff) {
            final Object tag = view.getTag();
            if (tag == null) throw new RuntimeException("view must have a tag");
            if ("layout/activity_staff_0".equals(tag)) {
                return new ActivityStaffBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_staff is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_terms_conditions) {
            final Object tag = view.getTag();
            if (tag == null) throw new RuntimeException("view must have a tag");
            if ("layout/activity_terms_conditions_0".equals(tag)) {
                return new ActivityTermsConditionsBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_terms_conditions is invalid. Received: " + tag);
        }
        // Any other layout id reaches here without its view's tag being read.
        return null;
    }

    /**
     * For layouts with a merge root, which bind several root views. None of the app's layouts has
     * one.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Returns null for every layout id, including the five handled by the other overload.
        return null;
    }

    /**
     * Maps a root tag back to its layout id, or 0 when the tag is not one of the bound layouts.
     * DataBindingUtil.bind(View) uses it when it is given only a view.
     */
    public int getLayoutId(String tag) {
        // A switch on a null String throws NullPointerException, so null is answered first.
        if (tag == null) {
            return 0;
        }
        // Tags are matched case-sensitively and in full; the same strings appear in getDataBinder.
        switch (tag) {
            case "layout/activity_fingerprint_0":
                return R.layout.activity_fingerprint;
            case "layout/activity_physician_0":
                return R.layout.activity_physician;
            case "layout/activity_sign_in_0":
                return R.layout.activity_sign_in;
            case "layout/activity_staff_0":
                return R.layout.activity_staff;
            case "layout/activity_terms_conditions_0":
                return R.layout.activity_terms_conditions;
        }
        return 0;
    }

    /**
     * The variable name for a BR id, or null when the id is out of range.
     */
    public String convertBrIdToString(int id) {
        // Guards both ends: with six keys, ids 0 to 5 resolve and 6 or -1 return null.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * Holder class, so the key array is built only when convertBrIdToString first reaches it.
     */
    private static class InnerBrLookup {
        // Indexed by BR id, so the order must follow the constants in BR.
        static String[] sKeys = new String[]{
                "_all",
                "enableFingerprintViewModel",
                "physicianViewModel",
                "signInViewModel",
                "staffViewModel",
                "termsConditionViewModel"};
    }
}
