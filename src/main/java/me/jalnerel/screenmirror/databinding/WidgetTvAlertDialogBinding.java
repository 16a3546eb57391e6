/*
 * Wraps the TV alert dialog layout. It holds a button, a leanback HorizontalGridView for cards,
 * content and title TextViews, and the ConstraintLayout root, which is also exposed as
 * widgetDialog. The inflate overloads inflate the layout and pass the view to bind. bind resolves
 * the four children by id in a fixed order before casting the root. It either builds the holder or
 * throws with the name of the first missing id.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;

import me.jalnerel.screenmirror.R;

public final class WidgetTvAlertDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button tvDialogBtn;

  @NonNull
  public final HorizontalGridView tvDialogCardList;

  @NonNull
  public final TextView tvDialogContent;

  @NonNull
  public final TextView tvDialogTitle;

  /**
   * Same object as rootView; bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout widgetDialog;

  private WidgetTvAlertDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button tvDialogBtn,
      @NonNull HorizontalGridView tvDialogCardList, @NonNull TextView tvDialogContent,
      @NonNull TextView tvDialogTitle, @NonNull ConstraintLayout widgetDialog) {
    this.rootView = rootView;
    this.tvDialogBtn = tvDialogBtn;
    this.tvDialogCardList = tvDialogCardList;
    this.tvDialogContent = tvDialogContent;
    this.tvDialogTitle = tvDialogTitle;
    this.widgetDialog = widgetDialog;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTvAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTvAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the method returns the dialog root even when a parent is passed.
    View root = inflater.inflate(R.layout.widget_tv_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTvAlertDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Children are resolved before the root is cast, so a missing child is reported even if the
      // root's type is also wrong.
      id = R.id.tv_dialog_btn;
      Button tvDialogBtn = rootView.findViewById(id);
      if (tvDialogBtn == null) {
        break missingId;
      }

      id = R.id.tv_dialog_card_list;
      // Assigning to HorizontalGridView means a view with this id but of another class throws
      // ClassCastException rather than the missing-id error.
      HorizontalGridView tvDialogCardList = rootView.findViewById(id);
      if (tvDialogCardList == null) {
        break missingId;
      }

      id = R.id.tv_dialog_content;
      TextView tvDialogContent = rootView.findViewById(id);
      if (tvDialogContent == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = rootView.findViewById(id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The cast happens only after all four children are found; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout widgetDialog = (ConstraintLayout) rootView;

      return new WidgetTvAlertDialogBinding((ConstraintLayout) rootView, tvDialogBtn,
          tvDialogCardList, tvDialogContent, tvDialogTitle, widgetDialog);
    }
    // Example: if tv_dialog_content is absent, id still holds that id and its resource name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
