package me.jalnerel.screenmirror.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.view.fragment.OnboardingCheckApiFragmentViewModel;

/**
 * Sets the tips text from viewModel.tips and the progress bar's visibility from
 * viewModel.isLoading (VISIBLE when true, GONE otherwise). Both LiveData are observed, so a
 * posted value rebinds its view once a lifecycle owner is set.
 */
public class FragmentOnboardingApiCheckBindingImpl extends FragmentOnboardingApiCheckBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only the video view is found by id, since it has no expressions. Slots are 0 root, 1
        // tips text, 2 progress bar (both by binding tag) and 3 video view, so 4 slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.onboarding_api_check_fragment_video, 3);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentOnboardingApiCheckBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentOnboardingApiCheckBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The two local fields are the LiveData slots: 0 for viewModel.isLoading and 1 for
        // viewModel.tips.
        super(bindingComponent, root, 2
                , (ProgressBar) bindings[2]
                , (TextView) bindings[1]
                , (VideoView) bindings[3]
        );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tags the layout put on the root and on the views that carry expressions.
        this.mboundView0.setTag(null);
        this.onboardingApiCheckFragmentPbar.setTag(null);
        this.onboardingApiCheckFragmentTips.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 lies outside the three variable bits and is part of both masks in
            // executeBindings, so every binding runs on the next pass.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
            setViewModel((OnboardingCheckApiFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable OnboardingCheckApiFragmentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelTips((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelIsLoading(MutableLiveData<Boolean> ViewModelIsLoading, int fieldId) {
        // fieldId 0 means the LiveData value changed.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onChangeViewModelTips(MutableLiveData<String> ViewModelTips, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the lock, so a change made during this pass sets
        // new flags for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<Boolean> viewModelIsLoading = null;
        Boolean viewModelIsLoadingGetValue = null;
        int viewModelIsLoadingViewVISIBLEViewGONE = 0;
        MutableLiveData<String> viewModelTips = null;
        String viewModelTipsGetValue = null;
        OnboardingCheckApiFragmentViewModel viewModel = mViewModel;

        // 0xd = viewModel.isLoading (0x1), viewModel (0x4) or a full invalidation (0x8).
        if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelIsLoading = viewModel.isLoading();
                }
                // Runs even with null, which drops the observation of a LiveData the view model no
                // longer returns.
                updateLiveDataRegistration(0, viewModelIsLoading);

                if (viewModelIsLoading != null) {
                    // read viewModel.isLoading.getValue()
                    viewModelIsLoadingGetValue = viewModelIsLoading.getValue();
                }
                // A null value unboxes to false, which hides the bar.
                viewModelIsLoadingViewVISIBLEViewGONE = safeUnbox(viewModelIsLoadingGetValue) ? View.VISIBLE : View.GONE;
        }
        // 0xe = viewModel.tips (0x2), viewModel (0x4) or a full invalidation (0x8).
        if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.tips
                    viewModelTips = viewModel.getTips();
                }
                updateLiveDataRegistration(1, viewModelTips);

                if (viewModelTips != null) {
                    // read viewModel.tips.getValue()
                    viewModelTipsGetValue = viewModelTips.getValue();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.onboardingApiCheckFragmentPbar.setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            TextViewBindingAdapter.setText(this.onboardingApiCheckFragmentTips, viewModelTipsGetValue);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isLoading
        flag 1 (0x2L): viewModel.tips
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
