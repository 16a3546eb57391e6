/*
 * Binds the widget_tv_progress_bar layout to typed final fields; its ConstraintLayout root holds
 * two ImageViews, a nested ConstraintLayout and a TextView. Both inflate overloads end in bind.
 * bind looks up the four children in a fixed order and only then casts the root. It throws a
 * NullPointerException naming the first ID not found.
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

public final class WidgetTvProgressBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView widgetProgressBarImage;

  /**
   * A separate view from widgetProgressBarImage, resolved from its own ID
   * widget_progress_bar_image2.
   */
  @NonNull
  public final ImageView widgetProgressBarImage2;

  @NonNull
  public final ConstraintLayout widgetProgressBarLayout;

  @NonNull
  public final TextView widgetProgressBarText;

  private WidgetTvProgressBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView widgetProgressBarImage, @NonNull ImageView widgetProgressBarImage2,
      @NonNull ConstraintLayout widgetProgressBarLayout, @NonNull TextView widgetProgressBarText) {
    this.rootView = rootView;
    this.widgetProgressBarImage = widgetProgressBarImage;
    this.widgetProgressBarImage2 = widgetProgressBarImage2;
    this.widgetProgressBarLayout = widgetProgressBarLayout;
    this.widgetProgressBarText = widgetProgressBarText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTvProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTvProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root rather than parent, and bind needs that root;
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.widget_tv_progress_bar, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTvProgressBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With widget_progress_bar_layout missing, both image lookups pass, id becomes
    // R.id.widget_progress_bar_layout, and the text lookup never runs.
    missingId: {
      id = R.id.widget_progress_bar_image;
      // A view with this ID but a type other than ImageView throws ClassCastException here, not
      // the missing-ID error.
      ImageView widgetProgressBarImage = rootView.findViewById(id);
      if (widgetProgressBarImage == null) {
        break missingId;
      }

      id = R.id.widget_progress_bar_image2;
      ImageView widgetProgressBarImage2 = rootView.findViewById(id);
      if (widgetProgressBarImage2 == null) {
        break missingId;
      }

      id = R.id.widget_progress_bar_layout;
      ConstraintLayout widgetProgressBarLayout = rootView.findViewById(id);
      if (widgetProgressBarLayout == null) {
        break missingId;
      }

      id = R.id.widget_progress_bar_text;
      TextView widgetProgressBarText = rootView.findViewById(id);
      if (widgetProgressBarText == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new WidgetTvProgressBarBinding((ConstraintLayout) rootView, widgetProgressBarImage,
          widgetProgressBarImage2, widgetProgressBarLayout, widgetProgressBarText);
    }
    // Builds the message from the package:type/entry name of the ID left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
