/*
 * Holds typed references to the views of the add-device widget layout. These are the
 * ConstraintLayout root, held both as the private root and as a public field, an add button, a
 * close button, an EditText, and tips and title TextViews. Callers inflate through inflate, which
 * forwards to bind, or bind an existing view. bind checks the root type first, then resolves five
 * children by id in order. It either returns the complete holder or throws with the name of the
 * first missing id, so a returned holder never has a null view.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import me.jalnerel.screenmirror.R;

public final class WidgetNewDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView; bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout widgetNewDevice;

  @NonNull
  public final Button widgetNewDeviceAddBtn;

  @NonNull
  public final Button widgetNewDeviceCloseBtn;

  @NonNull
  public final EditText widgetNewDeviceEdit;

  @NonNull
  public final TextView widgetNewDeviceTips;

  @NonNull
  public final TextView widgetNewDeviceTitle;

  private WidgetNewDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout widgetNewDevice, @NonNull Button widgetNewDeviceAddBtn,
      @NonNull Button widgetNewDeviceCloseBtn, @NonNull EditText widgetNewDeviceEdit,
      @NonNull TextView widgetNewDeviceTips, @NonNull TextView widgetNewDeviceTitle) {
    this.rootView = rootView;
    this.widgetNewDevice = widgetNewDevice;
    this.widgetNewDeviceAddBtn = widgetNewDeviceAddBtn;
    this.widgetNewDeviceCloseBtn = widgetNewDeviceCloseBtn;
    this.widgetNewDeviceEdit = widgetNewDeviceEdit;
    this.widgetNewDeviceTips = widgetNewDeviceTips;
    this.widgetNewDeviceTitle = widgetNewDeviceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetNewDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetNewDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated widget as the return value, with the parent supplying only
    // layout parameters.
    View root = inflater.inflate(R.layout.widget_new_device, parent, false);
    if (attachToParent) {
      // Attaching after inflation still adds the widget to the parent, but the holder's root stays
      // the widget rather than the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetNewDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root that is not a ConstraintLayout fails here with ClassCastException before any
      // lookup, so it never reaches the missing-id message.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.widget_new_device_add_btn;
      Button widgetNewDeviceAddBtn = rootView.findViewById(id);
      if (widgetNewDeviceAddBtn == null) {
        break missingId;
      }

      id = R.id.widget_new_device_close_btn;
      Button widgetNewDeviceCloseBtn = rootView.findViewById(id);
      if (widgetNewDeviceCloseBtn == null) {
        break missingId;
      }

      id = R.id.widget_new_device_edit;
      // The result is assigned to EditText, so a view with this id but of another class throws
      // ClassCastException, not the missing-id error.
      EditText widgetNewDeviceEdit = rootView.findViewById(id);
      if (widgetNewDeviceEdit == null) {
        break missingId;
      }

      id = R.id.widget_new_device_tips;
      TextView widgetNewDeviceTips = rootView.findViewById(id);
      if (widgetNewDeviceTips == null) {
        break missingId;
      }

      id = R.id.widget_new_device_title;
      TextView widgetNewDeviceTitle = rootView.findViewById(id);
      if (widgetNewDeviceTitle == null) {
        break missingId;
      }

      return new WidgetNewDeviceBinding((ConstraintLayout) rootView, constraintLayout,
          widgetNewDeviceAddBtn, widgetNewDeviceCloseBtn, widgetNewDeviceEdit, widgetNewDeviceTips,
          widgetNewDeviceTitle);
    }
    // id holds the last id tried, which is the one whose lookup returned null; getResourceName
    // turns it into its name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
