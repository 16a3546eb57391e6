/*
 * Abstract base binding for activity_settings that holds four views as final fields, filled once
 * by its constructor. Every inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.activity_settings. The overloads without a component pass
 * DataBindingUtil's default one. ActivitySettingsBindingImpl is the subclass that supplies the
 * views.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.jalnerel.screenmirror.R;

/**
 * Base binding for R.layout.activity_settings. settingsRootLayout is the layout root and
 * settingsPlate the panel that slides over it. Each item row holds an image tagged "img" and a
 * text tagged "text".
 */
public abstract class ActivitySettingsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout settingsDarkMode;

  @NonNull
  public final LinearLayout settingsFeedback;

  @NonNull
  public final ConstraintLayout settingsPlate;

  @NonNull
  public final ConstraintLayout settingsRootLayout;

  /**
   * _localFieldCount is the number of observed fields. ActivitySettingsBindingImpl passes 0 and
   * draws the four views from binding slots 3, 2, 1 and 0, in that order.
   */
  protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout settingsDarkMode, LinearLayout settingsFeedback, ConstraintLayout settingsPlate,
      ConstraintLayout settingsRootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsDarkMode = settingsDarkMode;
    this.settingsFeedback = settingsFeedback;
    this.settingsPlate = settingsPlate;
    this.settingsRootLayout = settingsRootLayout;
  }

  /**
   * With attachToRoot true the view is added to root; with false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout_ attributes are not turned into layout parameters.
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_settings layout, because the result is cast
   * to this type.
   */
  public static ActivitySettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the layout id resolves to this binding type.
    return (ActivitySettingsBinding)bind(component, view, R.layout.activity_settings);
  }
}
