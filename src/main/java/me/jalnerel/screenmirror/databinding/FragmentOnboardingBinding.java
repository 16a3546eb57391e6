/*
 * Abstract data-binding type for the welcome onboarding screen, holding its choice list and its
 * tips text. It declares no variables, so callers only inflate or bind it and then work with the
 * two views directly. Every static factory ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.fragment_onboarding. The overloads that take a component are
 * deprecated.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import me.jalnerel.screenmirror.R;

/**
 * Base binding for R.layout.fragment_onboarding: the welcome tips and the list of choices.
 */
public abstract class FragmentOnboardingBinding extends ViewDataBinding {
  /**
   * Both views are final and assigned once in the constructor, so they stay the same views for the
   * binding's whole life.
   */
  @NonNull
  public final RecyclerView onboardingFragmentList;

  @NonNull
  public final TextView onboardingFragmentTips;

  /**
   * Subclasses pass the views they found in the layout. _localFieldCount is how many observable
   * slots they track.
   */
  protected FragmentOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView onboardingFragmentList, TextView onboardingFragmentTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.onboardingFragmentList = onboardingFragmentList;
    this.onboardingFragmentTips = onboardingFragmentTips;
  }

  /**
   * The overloads without a component use DataBindingUtil's default component.
   */
  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root, so root may be null only
    // when attachToRoot is false.
    return ViewDataBinding.<FragmentOnboardingBinding>inflateInternal(inflater, R.layout.fragment_onboarding, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the layout root gets no layout params from a
    // container.
    return ViewDataBinding.<FragmentOnboardingBinding>inflateInternal(inflater, R.layout.fragment_onboarding, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_onboarding layout, because the result is
   * cast to this type.
   */
  public static FragmentOnboardingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOnboardingBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentOnboardingBinding)bind(component, view, R.layout.fragment_onboarding);
  }
}
