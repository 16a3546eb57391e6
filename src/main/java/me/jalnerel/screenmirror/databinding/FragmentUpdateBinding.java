/*
 * Declares the typed holder for the update screen layout in the data binding library: three view
 * fields plus three bindable variables, a MutableLiveData of String, an UpdateViewModel and an
 * UpdateFragment. The setters are abstract, so storing a variable and scheduling the view refresh
 * is left to a subclass, while the getters return the protected fields. The static inflate and
 * bind methods resolve to ViewDataBinding.inflateInternal or ViewDataBinding.bind with the update
 * layout id. They use DataBindingUtil's default component unless one is passed explicitly.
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
import androidx.lifecycle.MutableLiveData;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.view.fragment.UpdateFragment;
import me.jalnerel.screenmirror.view.viewModel.UpdateViewModel;

public abstract class FragmentUpdateBinding extends ViewDataBinding {
  @NonNull
  public final Button fragmentUpdateCheckBtn;

  @NonNull
  public final ImageView fragmentUpdateImageView;

  @NonNull
  public final TextView fragmentUpdateNowVersionName;

  /**
   * Protected so the concrete subclass can assign it in its setter; getVersionName returns it as
   * stored, null until a setter has run.
   */
  @Bindable
  protected MutableLiveData<String> mVersionName;

  @Bindable
  protected UpdateViewModel mViewmodel;

  @Bindable
  protected UpdateFragment mFragment;

  /**
   * _localFieldCount tells the base class how many observable values this binding can track at
   * once.
   */
  protected FragmentUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button fragmentUpdateCheckBtn, ImageView fragmentUpdateImageView,
      TextView fragmentUpdateNowVersionName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentUpdateCheckBtn = fragmentUpdateCheckBtn;
    this.fragmentUpdateImageView = fragmentUpdateImageView;
    this.fragmentUpdateNowVersionName = fragmentUpdateNowVersionName;
  }

  public abstract void setVersionName(@Nullable MutableLiveData<String> versionName);

  @Nullable
  public MutableLiveData<String> getVersionName() {
    return mVersionName;
  }

  public abstract void setViewmodel(@Nullable UpdateViewModel viewmodel);

  @Nullable
  public UpdateViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setFragment(@Nullable UpdateFragment fragment);

  @Nullable
  public UpdateFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default component, so both inflate paths end in
    // inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot is forwarded as given rather than applied afterwards with addView, as the plain
    // view holders do.
    return ViewDataBinding.<FragmentUpdateBinding>inflateInternal(inflater, R.layout.fragment_update, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and a false attach flag match the single-argument inflate of the plain view
    // holders.
    return ViewDataBinding.<FragmentUpdateBinding>inflateInternal(inflater, R.layout.fragment_update, null, false, component);
  }

  public static FragmentUpdateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a ViewDataBinding for the given layout id; the cast assumes the view
    // was inflated from the update layout.
    return (FragmentUpdateBinding)bind(component, view, R.layout.fragment_update);
  }
}
