/*
 * Binds the update dialog layout to typed fields: two buttons, a message TextView, a title
 * TextView and the ConstraintLayout root. inflate creates the view from the layout and routes it
 * through bind. bind searches the root for each id in a fixed order: close button, message, OK
 * button, title. It throws on the first one not found. The holder is built only when all four are
 * present, and the root is cast last.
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
import androidx.viewbinding.ViewBinding;

import me.jalnerel.screenmirror.R;

public final class UpdateDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button updateDialogCloseBtn;

  @NonNull
  public final TextView updateDialogMsg;

  @NonNull
  public final Button updateDialogOkBtn;

  @NonNull
  public final TextView updateDialogTitle;

  private UpdateDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button updateDialogCloseBtn,
      @NonNull TextView updateDialogMsg, @NonNull Button updateDialogOkBtn,
      @NonNull TextView updateDialogTitle) {
    this.rootView = rootView;
    this.updateDialogCloseBtn = updateDialogCloseBtn;
    this.updateDialogMsg = updateDialogMsg;
    this.updateDialogOkBtn = updateDialogOkBtn;
    this.updateDialogTitle = updateDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters; the returned view is always the dialog
    // root.
    View root = inflater.inflate(R.layout.update_dialog, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step stores its id before the lookup, so the throw below can report exactly which
      // view was absent.
      id = R.id.update_dialog_close_btn;
      Button updateDialogCloseBtn = rootView.findViewById(id);
      if (updateDialogCloseBtn == null) {
        break missingId;
      }

      id = R.id.update_dialog_msg;
      TextView updateDialogMsg = rootView.findViewById(id);
      if (updateDialogMsg == null) {
        break missingId;
      }

      id = R.id.update_dialog_ok_btn;
      Button updateDialogOkBtn = rootView.findViewById(id);
      if (updateDialogOkBtn == null) {
        break missingId;
      }

      id = R.id.update_dialog_title;
      TextView updateDialogTitle = rootView.findViewById(id);
      if (updateDialogTitle == null) {
        break missingId;
      }

      // The root's type is checked only here, after all lookups succeed, so a missing child is
      // reported ahead of a wrong root type.
      return new UpdateDialogBinding((ConstraintLayout) rootView, updateDialogCloseBtn,
          updateDialogMsg, updateDialogOkBtn, updateDialogTitle);
    }
    // Example: if the OK button is absent, id equals update_dialog_ok_btn and its resource name
    // ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
