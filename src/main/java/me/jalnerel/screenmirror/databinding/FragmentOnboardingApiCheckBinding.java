/*
 * Abstract data-binding type for the API check onboarding screen. It holds the progress bar, tips
 * text and video view found in the layout, plus the view model variable, and leaves setViewModel
 * to the generated subclass. Every static factory ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.fragment_onboarding_api_check. That layout id picks the
 * concrete class through the mapper. Each overload that takes a component is deprecated, and the
 * overloads without one forward to it.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.view.fragment.OnboardingCheckApiFragmentViewModel;

/**
 * Data-binding base for fragment_onboarding_api_check. The tips text follows viewModel.tips and
 * the progress bar is shown while viewModel.isLoading is true.
 */
public abstract class FragmentOnboardingApiCheckBinding extends ViewDataBinding {
  /**
   * The three view fields are assigned once in the constructor, from views the subclass took out
   * of its bindings array, and never change afterwards.
   */
  @NonNull
  public final ProgressBar onboardingApiCheckFragmentPbar;

  @NonNull
  public final TextView onboardingApiCheckFragmentTips;

  @NonNull
  public final VideoView onboardingApiCheckFragmentVideo;

  /**
   * The getter returns the last value set, or null before any set.
   */
  @Bindable
  protected OnboardingCheckApiFragmentViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass tracks. The implementation
   * passes 2, one for each LiveData it watches.
   */
  protected FragmentOnboardingApiCheckBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressBar onboardingApiCheckFragmentPbar,
      TextView onboardingApiCheckFragmentTips, VideoView onboardingApiCheckFragmentVideo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.onboardingApiCheckFragmentPbar = onboardingApiCheckFragmentPbar;
    this.onboardingApiCheckFragmentTips = onboardingApiCheckFragmentTips;
    this.onboardingApiCheckFragmentVideo = onboardingApiCheckFragmentVideo;
  }

  /**
   * The implementation stores the value in mViewModel, marks it dirty and requests a rebind. The
   * views therefore change on the next binding pass, not during this call. setVariable with the
   * view model's id routes here.
   */
  public abstract void setViewModel(@Nullable OnboardingCheckApiFragmentViewModel viewModel);

  @Nullable
  public OnboardingCheckApiFragmentViewModel getViewModel() {
    // Reads the field directly, without taking the binding's lock.
    return mViewModel;
  }

  /**
   * The overloads without a component use DataBindingUtil's default component.
   */
  @NonNull
  public static FragmentOnboardingApiCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingApiCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root, so root may be null only
    // when attachToRoot is false.
    return ViewDataBinding.<FragmentOnboardingApiCheckBinding>inflateInternal(inflater, R.layout.fragment_onboarding_api_check, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOnboardingApiCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingApiCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the result is detached and its root gets no
    // layout params from a container.
    return ViewDataBinding.<FragmentOnboardingApiCheckBinding>inflateInternal(inflater, R.layout.fragment_onboarding_api_check, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_onboarding_api_check layout, because the
   * result is cast to this type.
   */
  public static FragmentOnboardingApiCheckBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOnboardingApiCheckBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentOnboardingApiCheckBinding)bind(component, view, R.layout.fragment_onboarding_api_check);
  }
}
