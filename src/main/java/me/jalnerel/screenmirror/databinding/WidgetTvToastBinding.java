/*
 * Binds the widget_tv_toast layout: a ConstraintLayout root, a nested ConstraintLayout and a
 * TextView. Either inflate overload inflates the layout and calls bind. bind casts the root first,
 * then looks up the two children and throws a NullPointerException naming the first missing ID.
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

public final class WidgetTvToastBinding implements ViewBinding {
  /**
   * Same object as tvToast; bind takes both from the one root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout tvToast;

  @NonNull
  public final ConstraintLayout tvToastItem;

  @NonNull
  public final TextView tvToastText;

  private WidgetTvToastBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout tvToast, @NonNull ConstraintLayout tvToastItem,
      @NonNull TextView tvToastText) {
    this.rootView = rootView;
    this.tvToast = tvToast;
    this.tvToastItem = tvToastItem;
    this.tvToastText = tvToastText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTvToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTvToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout's own root for bind to cast; parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.widget_tv_toast, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTvToastBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a ConstraintLayout throws ClassCastException
      // before any ID is checked.
      ConstraintLayout tvToast = (ConstraintLayout) rootView;

      // If tv_toast_item is missing, id still names it at the break and tv_toast_text is never
      // looked up.
      id = R.id.tv_toast_item;
      ConstraintLayout tvToastItem = rootView.findViewById(id);
      if (tvToastItem == null) {
        break missingId;
      }

      id = R.id.tv_toast_text;
      TextView tvToastText = rootView.findViewById(id);
      if (tvToastText == null) {
        break missingId;
      }

      return new WidgetTvToastBinding((ConstraintLayout) rootView, tvToast, tvToastItem,
          tvToastText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
