/*
 * Declares the data-binding type for the activity_main layout: sixteen final fields, one of them
 * the binding of the included hint layout, plus four observable variables. The variable setters
 * are abstract so that the implementation can register observers and mark the right dirty flag.
 * The getters only return the stored field. The static inflate and bind overloads end in
 * ViewDataBinding with R.layout.activity_main, using DataBindingUtil's default component unless a
 * deprecated overload is given one.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.MutableLiveData;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.widget.LayoutDrawView;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView controllerListFragment;

  @NonNull
  public final CheckBox disableLayout;

  @NonNull
  public final Button discardLayout;

  /**
   * A binding object rather than a View because the hint is an included layout; the implementation
   * passes null when that view is not found.
   */
  @NonNull
  public final DpadInstructionBinding hintView;

  @NonNull
  public final LayoutDrawView layoutDraw;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ConstraintLayout mainRoot;

  @NonNull
  public final CheckBox mirrorLayout;

  @NonNull
  public final CheckBox moveLayout;

  @NonNull
  public final Button newDevice;

  @NonNull
  public final Button removeToken;

  @NonNull
  public final CheckBox rotateLayout;

  @NonNull
  public final Button saveLayout;

  @NonNull
  public final ImageButton setting;

  @NonNull
  public final Button startMirror;

  @NonNull
  public final TextView tips;

  /**
   * Supplies the click handlers the implementation binds to the settings and start buttons.
   */
  @Bindable
  protected MainActivity mActivity;

  @Bindable
  protected MutableLiveData<Boolean> mIsLoadingCanvas;

  @Bindable
  protected MutableLiveData<Boolean> mHasCanvas;

  /**
   * LiveData whose current value becomes the start button's text.
   */
  @Bindable
  protected MutableLiveData<String> mSteamingBtmText;

  /**
   * Arguments follow the declared field order and are assigned once; _localFieldCount tells the
   * base class how many observable fields to track, three in the implementation.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView controllerListFragment, CheckBox disableLayout, Button discardLayout,
      DpadInstructionBinding hintView, LayoutDrawView layoutDraw, LinearLayout linearLayout,
      ConstraintLayout mainRoot, CheckBox mirrorLayout, CheckBox moveLayout, Button newDevice,
      Button removeToken, CheckBox rotateLayout, Button saveLayout, ImageButton setting,
      Button startMirror, TextView tips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.controllerListFragment = controllerListFragment;
    this.disableLayout = disableLayout;
    this.discardLayout = discardLayout;
    this.hintView = hintView;
    this.layoutDraw = layoutDraw;
    this.linearLayout = linearLayout;
    this.mainRoot = mainRoot;
    this.mirrorLayout = mirrorLayout;
    this.moveLayout = moveLayout;
    this.newDevice = newDevice;
    this.removeToken = removeToken;
    this.rotateLayout = rotateLayout;
    this.saveLayout = saveLayout;
    this.setting = setting;
    this.startMirror = startMirror;
    this.tips = tips;
  }

  /**
   * ActivityMainBindingImpl implements this by storing the activity, marking it dirty and
   * requesting a rebind.
   */
  public abstract void setActivity(@Nullable MainActivity activity);

  @Nullable
  public MainActivity getActivity() {
    return mActivity;
  }

  /**
   * Each implementation decides whether this LiveData is observed; ActivityMainBindingImpl only
   * stores it.
   */
  public abstract void setIsLoadingCanvas(@Nullable MutableLiveData<Boolean> IsLoadingCanvas);

  @Nullable
  public MutableLiveData<Boolean> getIsLoadingCanvas() {
    return mIsLoadingCanvas;
  }

  public abstract void setHasCanvas(@Nullable MutableLiveData<Boolean> HasCanvas);

  @Nullable
  public MutableLiveData<Boolean> getHasCanvas() {
    return mHasCanvas;
  }

  /**
   * The implementation observes this LiveData, so each new value rebinds the start button's text.
   */
  public abstract void setSteamingBtmText(@Nullable MutableLiveData<String> SteamingBtmText);

  @Nullable
  public MutableLiveData<String> getSteamingBtmText() {
    return mSteamingBtmText;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout is never attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_main.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
