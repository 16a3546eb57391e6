/*
 * Wraps an inflated onboarding device-list item and exposes its ConstraintLayout root, a
 * PanelsView and a TextView as typed fields. Callers either use one of the two inflate methods,
 * which hand the new view to bind, or call bind directly on a view they already have. bind looks
 * up each required child by id and builds the holder only when every lookup succeeds. Otherwise it
 * throws with the resource name of the first id that was not found. The fields are final, so a
 * holder is never filled in again after construction.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import me.jalnerel.plug.panel.view.PanelsView;
import me.jalnerel.screenmirror.R;

public final class FragmentOnboardingConnectDeviceListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout onboardingConnectDeviceFragmentItem;

  @NonNull
  public final PanelsView onboardingConnectDeviceFragmentItemPanel;

  @NonNull
  public final TextView onboardingConnectDeviceFragmentItemText;

  private FragmentOnboardingConnectDeviceListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout onboardingConnectDeviceFragmentItem,
      @NonNull PanelsView onboardingConnectDeviceFragmentItemPanel,
      @NonNull TextView onboardingConnectDeviceFragmentItemText) {
    this.rootView = rootView;
    this.onboardingConnectDeviceFragmentItem = onboardingConnectDeviceFragmentItem;
    this.onboardingConnectDeviceFragmentItemPanel = onboardingConnectDeviceFragmentItemPanel;
    this.onboardingConnectDeviceFragmentItemText = onboardingConnectDeviceFragmentItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingConnectDeviceListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingConnectDeviceListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when a parent is given, so the parent only supplies
    // layout parameters and the returned view is always the item root, never the parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_connect_device_list_item, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so calling with attachToParent true and a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingConnectDeviceListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself is the item container; the cast throws ClassCastException before any child
      // lookup if the layout root is not a ConstraintLayout.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.onboarding_connect_device_fragment_item_panel;
      PanelsView onboardingConnectDeviceFragmentItemPanel = rootView.findViewById(id);
      if (onboardingConnectDeviceFragmentItemPanel == null) {
        // Leaving the labeled block skips construction and falls to the throw below, with id still
        // holding the id whose lookup failed.
        break missingId;
      }

      id = R.id.onboarding_connect_device_fragment_item_text;
      TextView onboardingConnectDeviceFragmentItemText = rootView.findViewById(id);
      if (onboardingConnectDeviceFragmentItemText == null) {
        break missingId;
      }

      return new FragmentOnboardingConnectDeviceListItemBinding((ConstraintLayout) rootView,
          constraintLayout, onboardingConnectDeviceFragmentItemPanel,
          onboardingConnectDeviceFragmentItemText);
    }
    // Turns the failing numeric id into its resource name, for example the panel's id name, so the
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
