/*
 * Binds one controller card. inflate always inflates the card layout detached, adds it to the
 * parent only when asked, then hands the root to bind. bind looks up the name, IP and thumbnail
 * views by id and wraps them together with the root. It throws a NullPointerException naming the
 * first id it cannot find, so a layout that drops or renames one of these views fails at bind time
 * rather than as a later null.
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

/**
 * View binding for one controller card in fragment_controller_list: the device name, its IP and a
 * thumbnail of the controller model. The adapter keeps the device ID in the root's tag.
 */
public final class FragmentControllerListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView controllerId;

  @NonNull
  public final TextView controllerIp;

  @NonNull
  public final ImageView controllerThumbnail;

  private FragmentControllerListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView controllerId, @NonNull TextView controllerIp,
      @NonNull ImageView controllerThumbnail) {
    this.rootView = rootView;
    this.controllerId = controllerId;
    this.controllerIp = controllerIp;
    this.controllerThumbnail = controllerThumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentControllerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card root gets no layout params from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentControllerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind receives the card root; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_controller_list_item, parent, false);
    // A true attachToParent needs a non-null parent, or addView is called on null and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentControllerListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after a break it still holds the view that was missing.
    // Lookups run name, IP, then thumbnail.
    missingId: {
      id = R.id.controller_id;
      TextView controllerId = rootView.findViewById(id);
      if (controllerId == null) {
        break missingId;
      }

      id = R.id.controller_ip;
      TextView controllerIp = rootView.findViewById(id);
      if (controllerIp == null) {
        break missingId;
      }

      id = R.id.controller_thumbnail;
      ImageView controllerThumbnail = rootView.findViewById(id);
      if (controllerThumbnail == null) {
        break missingId;
      }

      // The cast comes after every lookup, so a missing child is reported before a root of the
      // wrong type, which throws a ClassCastException here.
      return new FragmentControllerListItemBinding((ConstraintLayout) rootView, controllerId,
          controllerIp, controllerThumbnail);
    }
    // getResourceName turns the failing id into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
