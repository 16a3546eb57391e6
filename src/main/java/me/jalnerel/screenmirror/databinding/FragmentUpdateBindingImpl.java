/*
 * Implements the update screen binding. It maps the layout's views into fields and keeps a bit set
 * of what has changed. On each rebind it puts the fragment's click handler on the check button and
 * the view model's version string into the version TextView. Setters and LiveData callbacks only
 * OR bits into mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the same lock and updates only the views whose masks overlap them. Bit 0x10 stands for
 * everything, so the constructor's invalidateAll makes the first pass set both views.
 */
package me.jalnerel.screenmirror.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import me.jalnerel.screenmirror.R;

public class FragmentUpdateBindingImpl extends FragmentUpdateBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps the image view, which has no binding expression, to slot 3 of the bindings array
        // built in the constructor.
        sViewsWithIds.put(R.id.fragment_update_image_view, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private OnClickListenerImpl mFragmentCheckAndroidViewViewOnClickListener;

    public FragmentUpdateBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root ConstraintLayout, 1 the version TextView, 2 the check Button
        // and 3 the image view registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentUpdateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of LiveData slots; onFieldChange sees them as ids 0, the view model's
        // version name, and 1, versionName.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // The tags on the mapped views are reset to null once their positions in the bindings
        // array are known.
        this.fragmentUpdateCheckBtn.setTag(null);
        this.fragmentUpdateNowVersionName.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs; 0x10 alone matches both masks in executeBindings, so
                // the next pass refreshes both the listener and the text.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any unprocessed bit counts as pending, including the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2, 6 and 8 select the fragment, version name and view model setters. Any other id
        // returns false, so the caller learns this layout has no such variable. A value of the
        // wrong type throws ClassCastException at the cast.
        if (2 == variableId) {
            setFragment((me.jalnerel.screenmirror.view.fragment.UpdateFragment) variable);
        }
        else if (6 == variableId) {
            setVersionName((androidx.lifecycle.MutableLiveData<java.lang.String>) variable);
        }
        else if (8 == variableId) {
            setViewmodel((me.jalnerel.screenmirror.view.viewModel.UpdateViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragment(@Nullable me.jalnerel.screenmirror.view.fragment.UpdateFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x4 falls in mask 0x14, so the next executeBindings rebuilds the click listener
            // without touching the text.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setVersionName(@Nullable androidx.lifecycle.MutableLiveData<java.lang.String> versionName) {
        // Only stores the field; it sets no dirty bit and requests no rebind.
        this.mVersionName = versionName;
    }
    public void setViewmodel(@Nullable me.jalnerel.screenmirror.view.viewModel.UpdateViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x8 falls in mask 0x19, so a new view model makes the next pass read and
            // register its version LiveData again.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot number given to updateLiveDataRegistration. Returning true tells
        // the base class a rebind is needed; unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelVersionName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeVersionName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelVersionName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelVersionName, int fieldId) {
        // Only fieldId 0 sets bit 0x1, which falls in mask 0x19 and so refreshes the version text;
        // other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVersionName(androidx.lifecycle.MutableLiveData<java.lang.String> versionName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a setter that runs during this pass
        // leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelVersionName = null;
        // The fields are read into locals once, so the whole pass works with one fragment and one
        // view model.
        me.jalnerel.screenmirror.view.fragment.UpdateFragment fragment = mFragment;
        java.lang.String viewmodelVersionNameGet = null;
        android.view.View.OnClickListener fragmentCheckAndroidViewViewOnClickListener = null;
        me.jalnerel.screenmirror.view.viewModel.UpdateViewModel viewmodel = mViewmodel;

        // 0x14 combines fragment (0x4) and full refresh (0x10). Example: after setFragment alone
        // the flags are 0x4, so this block runs and the 0x19 blocks do not.
        if ((dirtyFlags & 0x14L) != 0) {
                if (fragment != null) {
                    // read fragment::check
                    if (mFragmentCheckAndroidViewViewOnClickListener == null) {
                        mFragmentCheckAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    fragmentCheckAndroidViewViewOnClickListener = mFragmentCheckAndroidViewViewOnClickListener.setValue(fragment);
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.versionName
                    viewmodelVersionName = viewmodel.getVersionName();
                }
                // Runs even when the view model is null, then with null, so slot 0 follows the
                // current view model's LiveData and its later value changes come back through
                // onFieldChange with id 0.
                updateLiveDataRegistration(0, viewmodelVersionName);

                if (viewmodelVersionName != null) {
                    // read viewmodel.versionName.getValue()
                    viewmodelVersionNameGet = viewmodelVersionName.getValue();
                }
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // With a null fragment the local is still null, so the button's previous listener is
            // replaced by none.
            this.fragmentUpdateCheckBtn.setOnClickListener(fragmentCheckAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // A null text, whether from a missing view model, LiveData or value, is passed to the
            // adapter as it is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentUpdateNowVersionName, viewmodelVersionNameGet);
        }
    }
    /**
     * Forwards clicks to the fragment's check method with the clicked view. value must be set
     * before a click, since onClick dereferences it.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private me.jalnerel.screenmirror.view.fragment.UpdateFragment value;
        public OnClickListenerImpl setValue(me.jalnerel.screenmirror.view.fragment.UpdateFragment value) {
            this.value = value;
            // Returns null for a null fragment, so the caller installs no listener instead of one
            // that would fail on click.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.check(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.versionName
        flag 1 (0x2L): versionName
        flag 2 (0x4L): fragment
        flag 3 (0x8L): viewmodel
        flag 4 (0x10L): null
    flag mapping end*/
}
