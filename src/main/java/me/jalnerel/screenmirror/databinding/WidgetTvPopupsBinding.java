/*
 * Binds the widget_tv_popups layout, whose ConstraintLayout root holds a nested ConstraintLayout,
 * a TextView and an ImageView. Both inflate overloads inflate the layout without attaching it and
 * pass the root to bind. bind looks up the three children and stores the root under two names. It
 * throws a NullPointerException naming the first missing ID.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import me.jalnerel.screenmirror.R;

public final class WidgetTvPopupsBinding implements ViewBinding {
  /**
   * Same object as widgetPopupsRoot; bind casts the one root view for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout widgetPopupsLayout;

  /**
   * Public alias of the root, so callers can reach it as a field as well as through getRoot.
   */
  @NonNull
  public final ConstraintLayout widgetPopupsRoot;

  @NonNull
  public final TextView widgetPopupsTips;

  @NonNull
  public final ImageView widgetPopupsTipsIcon;

  private WidgetTvPopupsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout widgetPopupsLayout, @NonNull ConstraintLayout widgetPopupsRoot,
      @NonNull TextView widgetPopupsTips, @NonNull ImageView widgetPopupsTipsIcon) {
    this.rootView = rootView;
    this.widgetPopupsLayout = widgetPopupsLayout;
    this.widgetPopupsRoot = widgetPopupsRoot;
    this.widgetPopupsTips = widgetPopupsTips;
    this.widgetPopupsTipsIcon = widgetPopupsTipsIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTvPopupsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTvPopupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout's own root, which bind casts; parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.widget_tv_popups, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTvPopupsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If only widget_popups_tips_icon is missing, the first two lookups succeed, id ends as
    // R.id.widget_popups_tips_icon, and that name appears in the exception.
    missingId: {
      id = R.id.widget_popups_layout;
      ConstraintLayout widgetPopupsLayout = rootView.findViewById(id);
      if (widgetPopupsLayout == null) {
        break missingId;
      }

      // The cast sits between lookups: if widget_popups_layout is found but the root is not a
      // ConstraintLayout, ClassCastException is thrown before the tips views are checked.
      ConstraintLayout widgetPopupsRoot = (ConstraintLayout) rootView;

      id = R.id.widget_popups_tips;
      TextView widgetPopupsTips = rootView.findViewById(id);
      if (widgetPopupsTips == null) {
        break missingId;
      }

      id = R.id.widget_popups_tips_icon;
      ImageView widgetPopupsTipsIcon = rootView.findViewById(id);
      if (widgetPopupsTipsIcon == null) {
        break missingId;
      }

      return new WidgetTvPopupsBinding((ConstraintLayout) rootView, widgetPopupsLayout,
          widgetPopupsRoot, widgetPopupsTips, widgetPopupsTipsIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
