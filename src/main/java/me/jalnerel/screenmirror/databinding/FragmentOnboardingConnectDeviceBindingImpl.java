/*
 * Concrete binding that maps the layout's eight views out of the inflated tree, hands seven of
 * them to the base constructor and keeps dirty flags for the single variable. Construction ends in
 * invalidateAll, so the first rebind is requested at once. setViewModel and invalidateAll each set
 * a bit and request a rebind, and executeBindings later clears every bit. mDirtyFlags is only read
 * and written under the instance lock, so setters and the rebind pass see the same value.
 */
package me.jalnerel.screenmirror.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.view.fragment.OnboardingConnectDeviceFragmentViewModel;

/**
 * viewModel is stored and reported, but no view reads from it, so executeBindings only clears the
 * flags. 0x1 marks viewModel and 0x2 a full invalidation.
 */
public class FragmentOnboardingConnectDeviceBindingImpl extends FragmentOnboardingConnectDeviceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 7 are views found by id. Slot 0 is the root, found by its tag, which gives 8
        // slots in all.
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the indexes that the private constructor reads from the
        // bindings array.
        sViewsWithIds.put(R.id.onboarding_connect_device_fragment_title_invisible, 1);
        sViewsWithIds.put(R.id.onboarding_connect_device_fragment_title_icon_invisible, 2);
        sViewsWithIds.put(R.id.onboarding_connect_device_fragment_title_icon, 3);
        sViewsWithIds.put(R.id.onboarding_connect_device_fragment_title, 4);
        sViewsWithIds.put(R.id.onboarding_connect_device_fragment_tips, 5);
        sViewsWithIds.put(R.id.onboarding_connect_device_fragment_list, 6);
        sViewsWithIds.put(R.id.onboarding_connect_device_fragment_next, 7);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentOnboardingConnectDeviceBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    /**
     * Each cast index is the slot put in sViewsWithIds; for example slot 6 holds the list id and
     * is passed first, as the RecyclerView.
     */
    private FragmentOnboardingConnectDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RecyclerView) bindings[6]
                , (Button) bindings[7]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (ImageView) bindings[3]
                , (ImageView) bindings[2]
                , (TextView) bindings[1]
        );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the layout tag that mapBindings used to find the root.
        this.mboundView0.setTag(null);
        // setRootTag stores this binding on the root view, so a later lookup from that view finds
        // the same binding.
        setRootTag(root);
        // Sets bit 0x2 and requests the first rebind, so the binding starts as pending.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending 0x1 is replaced by 0x2. executeBindings clears
            // every bit either way, so the difference has no effect on the views.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit, 0x1 or 0x2, counts as pending until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is viewModel. Any other id returns false.
        if (7 == variableId) {
            setViewModel((OnboardingConnectDeviceFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable OnboardingConnectDeviceFragmentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // ORs in 0x1 so that a pending full invalidation survives. For example, invalidateAll
            // followed by setViewModel leaves the flags at 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property 7 changed; 7 is the same id that
        // setVariable accepts.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base constructor was given 0 local fields, so no observed field can report a change
        // and none is accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole pass, and afterwards hasPendingBindings returns
            // false.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
