/*
 * Binds the widget_tv_update_message layout and exposes its single TextView as a typed final
 * field. Both inflate overloads call bind. Because there is just one lookup, bind needs no labeled
 * block and throws at once when that TextView is absent.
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

import me.jalnerel.screenmirror.R;

public final class WidgetTvUpdateMessageBinding implements ViewBinding {
  /**
   * Not a looked-up child; bind casts whatever root it is given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView widgetUpdateDialogMsg;

  private WidgetTvUpdateMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView widgetUpdateDialogMsg) {
    this.rootView = rootView;
    this.widgetUpdateDialogMsg = widgetUpdateDialogMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTvUpdateMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTvUpdateMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root rather than parent; parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.widget_tv_update_message, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTvUpdateMessageBinding bind(@NonNull View rootView) {
    int id = R.id.widget_update_dialog_msg;
    TextView widgetUpdateDialogMsg = rootView.findViewById(id);
    if (widgetUpdateDialogMsg == null) {
      // The message names widget_update_dialog_msg in package:type/entry form.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast happens only after the TextView is found, so a wrong root type gives
    // ClassCastException rather than the missing-ID error.
    return new WidgetTvUpdateMessageBinding((ConstraintLayout) rootView, widgetUpdateDialogMsg);
  }
}
