package com.bradenex.informus.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradenex.InformUs.BR;
import com.bradenex.InformUs.R;
import com.bradenex.informus.viewmodels.SignInViewModel;

/**
 * Binding for the sign-in layout, the only one with expressions. The user name and password
 * fields and the remember-me box are bound two ways to the view model's userName, password and
 * shouldSaveUserName: executeBindings writes the observables into the views, and the listeners
 * added in the constructor write what the user types or ticks straight back into the
 * observables, synchronously, whenever a view model is set.
 */
public class ActivitySignInBinding extends ViewDataBinding {

    public final ImageButton activityLoginFingerprintButton;
    public final EditText activityLoginPasswordTextEdit;
    public final CheckBox activityLoginRememberMeCheckbox;
    public final Button activityLoginSigninButton;
    public final EditText activityLoginUserNameTextEdit;
    private final LinearLayout mboundView0;

    private SignInViewModel mSignInViewModel;

    /**
     * All bits start set; invalidateAll in the constructor then narrows this to flag 4, which
     * still makes executeBindings read all three fields.
     */
    private long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): signInViewModel.userName
        flag 1 (0x2L): signInViewModel.password
        flag 2 (0x4L): signInViewModel.shouldSaveUserName
        flag 3 (0x8L): signInViewModel
        flag 4 (0x10L): invalidate all
    */

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array passed to mapBindings; slot 0 is the
        // root, so these start at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_login_userNameTextEdit, 1);
        sViewsWithIds.put(R.id.activity_login_passwordTextEdit, 2);
        sViewsWithIds.put(R.id.activity_login_rememberMe_checkbox, 3);
        sViewsWithIds.put(R.id.activity_login_signin_button, 4);
        sViewsWithIds.put(R.id.activity_login_fingerprint_button, 5);
    }

    // Inverse bindings: view -> view model. Each reads the view model current at the time of the
    // change, so they do nothing while none is set. A value equal to the one already held is not
    // written back, which ends the round trip started by executeBindings updating a view.
    private final TextWatcher activityLoginUserNameTextEditandroidTextAttrChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field once, so the null check and the call use the same view model even if
            // setSignInViewModel runs in between.
            final SignInViewModel signInViewModel = mSignInViewModel;
            if (signInViewModel != null) {
                // A null userName field is ignored inside setIfChanged.
                setIfChanged(signInViewModel.getUserName(), s);
            }
        }
    };

    private final TextWatcher activityLoginPasswordTextEditandroidTextAttrChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            final SignInViewModel signInViewModel = mSignInViewModel;
            if (signInViewModel != null) {
                // Same as the user name watcher, for the password field.
                setIfChanged(signInViewModel.getPassword(), s);
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener activityLoginRememberMeCheckboxandroidCheckedAttrChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final SignInViewModel signInViewModel = mSignInViewModel;
            if (signInViewModel != null) {
                final ObservableBoolean shouldSaveUserName = signInViewModel.getShouldSaveUserName();
                // ObservableBoolean.set only notifies when the value changes.
                if (shouldSaveUserName != null) {
                    shouldSaveUserName.set(isChecked);
                }
            }
        }
    };

    public ActivitySignInBinding(DataBindingComponent bindingComponent, View root) {
        // Three observed fields: userName, password and shouldSaveUserName, in flag order.
        super(bindingComponent, root, 3);
        // Array size 6: the root in slot 0 plus the five id slots 1 to 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.activityLoginFingerprintButton = (ImageButton) bindings[5];
        this.activityLoginPasswordTextEdit = (EditText) bindings[2];
        this.activityLoginRememberMeCheckbox = (CheckBox) bindings[3];
        this.activityLoginSigninButton = (Button) bindings[4];
        this.activityLoginUserNameTextEdit = (EditText) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's "layout/..." tag after mapBindings has read it; setRootTag then keeps
        // this binding on the root under R.id.dataBinding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The listeners go on once, here rather than in the first executeBindings, so input made
        // before the first rebind runs still reaches the view model and is not overwritten by it.
        this.activityLoginUserNameTextEdit.addTextChangedListener(activityLoginUserNameTextEditandroidTextAttrChanged);
        this.activityLoginPasswordTextEdit.addTextChangedListener(activityLoginPasswordTextEditandroidTextAttrChanged);
        // setOnCheckedChangeListener replaces any listener already on the box, unlike the text
        // watchers, which are added alongside others.
        this.activityLoginRememberMeCheckbox.setOnCheckedChangeListener(activityLoginRememberMeCheckboxandroidCheckedAttrChanged);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 4 is part of every mask in executeBindings, so a full invalidate re-reads
                // and re-registers all three fields.
                mDirtyFlags = 0x10L;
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
     * Sets a layout variable by its BR id; returns false for an id this layout does not declare.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case BR.signInViewModel :
                setSignInViewModel((SignInViewModel) variable);
                return true;
        }
        return false;
    }

    /**
     * Stores the view model at once, so the view listeners write into it from now on, and
     * schedules a rebind that copies its values into the views and observes its fields.
     */
    public void setSignInViewModel(SignInViewModel signInViewModel) {
        this.mSignInViewModel = signInViewModel;
        synchronized(this) {
            // Flag 3 likewise is in every mask: 0x19, 0x1a and 0x1c each include 0x8, so a new
            // view model refreshes all three views.
            mDirtyFlags |= 0x8L;
        }
        // Tells callbacks registered on this binding, itself an Observable, that the variable
        // changed.
        notifyPropertyChanged(BR.signInViewModel);
        super.requestRebind();
    }

    public SignInViewModel getSignInViewModel() {
        return mSignInViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index passed to updateRegistration: 0 userName, 1 password, 2
        // shouldSaveUserName. An unknown index is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeSignInViewModelUserName(fieldId);
            case 1 :
                return onChangeSignInViewModelPassword(fieldId);
            case 2 :
                return onChangeSignInViewModelShouldSaveUserName(fieldId);
        }
        return false;
    }

    // ObservableField and ObservableBoolean report every change with BR._all (0).
    private boolean onChangeSignInViewModelUserName(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSignInViewModelPassword(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSignInViewModelShouldSaveUserName(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read after the flags are cleared; a setSignInViewModel call after this point sets flag 3
        // again and gets its own rebind.
        SignInViewModel signInViewModel = mSignInViewModel;
        // With no view model these stay null and false, so the views are cleared to empty text and
        // an unchecked box.
        ObservableField<String> signInViewModelUserName = null;
        String signInViewModelUserNameGet = null;
        ObservableField<String> signInViewModelPassword = null;
        String signInViewModelPasswordGet = null;
        ObservableBoolean signInViewModelShouldSaveUserName = null;
        boolean signInViewModelShouldSaveUserNameGet = false;

        // 0x1f is all five flags. Each inner mask is one field's flag plus 0x8 and 0x10, for
        // example 0x19 = 0x10 | 0x8 | 0x1 for userName.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                if (signInViewModel != null) {
                    signInViewModelUserName = signInViewModel.getUserName();
                }
                // Observes the field of the current view model (and drops any earlier one), so a
                // later set() marks flag 0 and schedules a rebind.
                updateRegistration(0, signInViewModelUserName);
                if (signInViewModelUserName != null) {
                    signInViewModelUserNameGet = signInViewModelUserName.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (signInViewModel != null) {
                    signInViewModelPassword = signInViewModel.getPassword();
                }
                // Registration index 1 pairs with case 1 in onFieldChange; the indices must stay
                // in step.
                updateRegistration(1, signInViewModelPassword);
                if (signInViewModelPassword != null) {
                    signInViewModelPasswordGet = signInViewModelPassword.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (signInViewModel != null) {
                    signInViewModelShouldSaveUserName = signInViewModel.getShouldSaveUserName();
                }
                updateRegistration(2, signInViewModelShouldSaveUserName);
                if (signInViewModelShouldSaveUserName != null) {
                    signInViewModelShouldSaveUserNameGet = signInViewModelShouldSaveUserName.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {
            // Views are written only after all reads, so a watcher fired by these writes cannot
            // alter a value still to be read in this pass.
            setTextIfChanged(this.activityLoginUserNameTextEdit, signInViewModelUserNameGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            setTextIfChanged(this.activityLoginPasswordTextEdit, signInViewModelPasswordGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            if (this.activityLoginRememberMeCheckbox.isChecked() != signInViewModelShouldSaveUserNameGet) {
                this.activityLoginRememberMeCheckbox.setChecked(signInViewModelShouldSaveUserNameGet);
            }
        }
    }

    /**
     * Sets the text only when its content differs, as the data-binding text adapter does, so an
     * unchanged value neither moves the cursor nor fires the text watcher again. Null counts as
     * empty.
     */
    private static void setTextIfChanged(TextView view, CharSequence text) {
        final CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Compared by content, since the EditText's text is an Editable that is never equal to a
        // String.
        if (text != null && oldText != null && oldText.toString().contentEquals(text)) {
            return;
        }
        view.setText(text);
    }

    /**
     * Writes text into field only when it differs; a null field is skipped.
     */
    private static void setIfChanged(ObservableField<String> field, CharSequence text) {
        if (field == null) {
            return;
        }
        // Copies the Editable to a String, so the field never holds the view's live, mutable
        // buffer.
        final String value = text.toString();
        // Compared by equals first, so retyping the same text does not call set() and trigger
        // another rebind.
        if (!value.equals(field.get())) {
            field.set(value);
        }
    }
}
