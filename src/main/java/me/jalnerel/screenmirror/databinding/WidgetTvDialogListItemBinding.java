/*
 * Binds the widget_tv_dialog_list_item layout to typed final fields; its ConstraintLayout root
 * holds an ImageView and a TextView. inflate inflates the layout without attaching it and passes
 * the root to bind. bind casts the root, looks up the two children and throws a
 * NullPointerException naming the first ID it cannot find.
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

public final class WidgetTvDialogListItemBinding implements ViewBinding {
  /**
   * Same object as tvDialogListItem; bind sets both from the one root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout tvDialogListItem;

  @NonNull
  public final ImageView tvDialogListItemImg;

  @NonNull
  public final TextView tvDialogListItemTitle;

  private WidgetTvDialogListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout tvDialogListItem, @NonNull ImageView tvDialogListItemImg,
      @NonNull TextView tvDialogListItemTitle) {
    this.rootView = rootView;
    this.tvDialogListItem = tvDialogListItem;
    this.tvDialogListItemImg = tvDialogListItemImg;
    this.tvDialogListItemTitle = tvDialogListItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTvDialogListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTvDialogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout's own root, which bind casts; parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.widget_tv_dialog_list_item, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTvDialogListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException instead of reaching the missing-ID message.
      ConstraintLayout tvDialogListItem = (ConstraintLayout) rootView;

      id = R.id.tv_dialog_list_item_img;
      // Lookup order decides which ID is reported: with both children absent, only
      // tv_dialog_list_item_img is named.
      ImageView tvDialogListItemImg = rootView.findViewById(id);
      if (tvDialogListItemImg == null) {
        break missingId;
      }

      id = R.id.tv_dialog_list_item_title;
      TextView tvDialogListItemTitle = rootView.findViewById(id);
      if (tvDialogListItemTitle == null) {
        break missingId;
      }

      return new WidgetTvDialogListItemBinding((ConstraintLayout) rootView, tvDialogListItem,
          tvDialogListItemImg, tvDialogListItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
