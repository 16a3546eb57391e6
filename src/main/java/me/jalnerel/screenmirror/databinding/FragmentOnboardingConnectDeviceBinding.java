/*
 * Holds typed references to the seven views of the fragment_onboarding_connect_device layout and
 * to its view model variable, and offers static factories that inflate or bind that layout. Each
 * factory ends in ViewDataBinding's inflateInternal or bind with this layout's resource id, which
 * yields the concrete subclass. That subclass maps the views and passes them to the constructor,
 * which only stores them. setViewModel is left to the subclass, while getViewModel reads the
 * protected field that the subclass writes.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.view.fragment.OnboardingConnectDeviceFragmentViewModel;

/**
 * Data-binding base for fragment_onboarding_connect_device. The two invisible views mark where
 * the title and its icon move to once a device has connected.
 */
public abstract class FragmentOnboardingConnectDeviceBinding extends ViewDataBinding {
  /**
   * Each view field is final and is assigned once in the constructor from the views the subclass
   * maps by id.
   */
  @NonNull
  public final RecyclerView onboardingConnectDeviceFragmentList;

  @NonNull
  public final Button onboardingConnectDeviceFragmentNext;

  @NonNull
  public final TextView onboardingConnectDeviceFragmentTips;

  @NonNull
  public final TextView onboardingConnectDeviceFragmentTitle;

  @NonNull
  public final ImageView onboardingConnectDeviceFragmentTitleIcon;

  @NonNull
  public final ImageView onboardingConnectDeviceFragmentTitleIconInvisible;

  @NonNull
  public final TextView onboardingConnectDeviceFragmentTitleInvisible;

  /**
   * The getter returns the last value set, or null before any set.
   */
  @Bindable
  protected OnboardingConnectDeviceFragmentViewModel mViewModel;

  /**
   * The subclass passes the views in this parameter order, each taken from its bindings array.
   * Swapping two views of the same type, such as two TextViews, would still compile but bind the
   * wrong view.
   */
  protected FragmentOnboardingConnectDeviceBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView onboardingConnectDeviceFragmentList,
      Button onboardingConnectDeviceFragmentNext, TextView onboardingConnectDeviceFragmentTips,
      TextView onboardingConnectDeviceFragmentTitle,
      ImageView onboardingConnectDeviceFragmentTitleIcon,
      ImageView onboardingConnectDeviceFragmentTitleIconInvisible,
      TextView onboardingConnectDeviceFragmentTitleInvisible) {
    super(_bindingComponent, _root, _localFieldCount);
    this.onboardingConnectDeviceFragmentList = onboardingConnectDeviceFragmentList;
    this.onboardingConnectDeviceFragmentNext = onboardingConnectDeviceFragmentNext;
    this.onboardingConnectDeviceFragmentTips = onboardingConnectDeviceFragmentTips;
    this.onboardingConnectDeviceFragmentTitle = onboardingConnectDeviceFragmentTitle;
    this.onboardingConnectDeviceFragmentTitleIcon = onboardingConnectDeviceFragmentTitleIcon;
    this.onboardingConnectDeviceFragmentTitleIconInvisible = onboardingConnectDeviceFragmentTitleIconInvisible;
    this.onboardingConnectDeviceFragmentTitleInvisible = onboardingConnectDeviceFragmentTitleInvisible;
  }

  /**
   * Implementations store the model in mViewModel so that getViewModel returns it.
   */
  public abstract void setViewModel(@Nullable OnboardingConnectDeviceFragmentViewModel viewModel);

  @Nullable
  public OnboardingConnectDeviceFragmentViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * The overloads without a component use DataBindingUtil's default component.
   */
  @NonNull
  public static FragmentOnboardingConnectDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload, so both paths share one inflateInternal call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingConnectDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout into root, attaching it only if attachToRoot is true,
    // and returns the binding created for the inflated tree.
    return ViewDataBinding.<FragmentOnboardingConnectDeviceBinding>inflateInternal(inflater, R.layout.fragment_onboarding_connect_device, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOnboardingConnectDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingConnectDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a container itself.
    return ViewDataBinding.<FragmentOnboardingConnectDeviceBinding>inflateInternal(inflater, R.layout.fragment_onboarding_connect_device, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_onboarding_connect_device layout, because
   * the result is cast to this type.
   */
  public static FragmentOnboardingConnectDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOnboardingConnectDeviceBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind looks up the binding registered for this layout id, and the cast assumes the
    // view came from that layout.
    return (FragmentOnboardingConnectDeviceBinding)bind(component, view, R.layout.fragment_onboarding_connect_device);
  }
}
