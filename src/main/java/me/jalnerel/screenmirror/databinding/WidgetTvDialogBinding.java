/*
 * Wraps the widget_tv_dialog layout so callers get typed, non-null handles to its parts: a
 * TextView, a ScrollView, a LinearLayout, two Buttons and a nested ConstraintLayout. Either
 * inflate overload inflates the layout and passes the resulting root to bind. bind resolves every
 * required child once and stores them in final fields for the binding's lifetime. A layout that
 * lacks any required ID fails inside bind with a NullPointerException naming that ID.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import me.jalnerel.screenmirror.R;

public final class WidgetTvDialogBinding implements ViewBinding {
  /**
   * Same object as widgetDialogRoot, since bind sets both from the one root view; only getRoot
   * exposes it under this name.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button widgetDialogCancelButton;

  @NonNull
  public final ConstraintLayout widgetDialogConstraintLayout;

  @NonNull
  public final Button widgetDialogOkButton;

  @NonNull
  public final ConstraintLayout widgetDialogRoot;

  @NonNull
  public final ScrollView widgetDialogScrollView;

  @NonNull
  public final TextView widgetDialogTitle;

  @NonNull
  public final LinearLayout widgetDialogView;

  private WidgetTvDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button widgetDialogCancelButton,
      @NonNull ConstraintLayout widgetDialogConstraintLayout,
      @NonNull Button widgetDialogOkButton, @NonNull ConstraintLayout widgetDialogRoot,
      @NonNull ScrollView widgetDialogScrollView, @NonNull TextView widgetDialogTitle,
      @NonNull LinearLayout widgetDialogView) {
    this.rootView = rootView;
    this.widgetDialogCancelButton = widgetDialogCancelButton;
    this.widgetDialogConstraintLayout = widgetDialogConstraintLayout;
    this.widgetDialogOkButton = widgetDialogOkButton;
    this.widgetDialogRoot = widgetDialogRoot;
    this.widgetDialogScrollView = widgetDialogScrollView;
    this.widgetDialogTitle = widgetDialogTitle;
    this.widgetDialogView = widgetDialogView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTvDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTvDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for it, while false stops it attaching;
    // with true, inflate would return parent itself instead of the layout root that bind must
    // cast.
    View root = inflater.inflate(R.layout.widget_tv_dialog, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTvDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID of the latest lookup, so breaking out leaves it naming the first
    // child not found; e.g. if widget_dialog_title is absent, the three earlier checks pass, id
    // becomes R.id.widget_dialog_title, and the exception reports that name.
    missingId: {
      id = R.id.widget_dialog_cancel_button;
      // findViewById searches the root and its descendants; a view that has the ID but the wrong
      // type throws ClassCastException here, not the missing-ID error.
      Button widgetDialogCancelButton = rootView.findViewById(id);
      if (widgetDialogCancelButton == null) {
        break missingId;
      }

      id = R.id.widget_dialog_constraint_layout;
      ConstraintLayout widgetDialogConstraintLayout = rootView.findViewById(id);
      if (widgetDialogConstraintLayout == null) {
        break missingId;
      }

      id = R.id.widget_dialog_ok_button;
      Button widgetDialogOkButton = rootView.findViewById(id);
      if (widgetDialogOkButton == null) {
        break missingId;
      }

      // The root is this view, so no lookup is needed; if the root is not a ConstraintLayout the
      // cast throws ClassCastException after the first three lookups have already passed.
      ConstraintLayout widgetDialogRoot = (ConstraintLayout) rootView;

      id = R.id.widget_dialog_scroll_view;
      ScrollView widgetDialogScrollView = rootView.findViewById(id);
      if (widgetDialogScrollView == null) {
        break missingId;
      }

      id = R.id.widget_dialog_title;
      TextView widgetDialogTitle = rootView.findViewById(id);
      if (widgetDialogTitle == null) {
        break missingId;
      }

      id = R.id.widget_dialog_view;
      LinearLayout widgetDialogView = rootView.findViewById(id);
      if (widgetDialogView == null) {
        break missingId;
      }

      return new WidgetTvDialogBinding((ConstraintLayout) rootView, widgetDialogCancelButton,
          widgetDialogConstraintLayout, widgetDialogOkButton, widgetDialogRoot,
          widgetDialogScrollView, widgetDialogTitle, widgetDialogView);
    }
    // getResourceName gives the package:type/entry form of the ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
