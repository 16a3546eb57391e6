package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import me.jalnerel.screenmirror.R;

/**
 * View binding for dpad_instruction, the four arrow images shown while moving or rotating a
 * layout. activity_main includes it as hint_view, so bind receives the included root.
 */
public final class DpadInstructionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dpadDown;

  @NonNull
  public final ImageView dpadLeft;

  @NonNull
  public final ImageView dpadRight;

  @NonNull
  public final ImageView dpadUp;

  private DpadInstructionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dpadDown,
      @NonNull ImageView dpadLeft, @NonNull ImageView dpadRight, @NonNull ImageView dpadUp) {
    this.rootView = rootView;
    this.dpadDown = dpadDown;
    this.dpadLeft = dpadLeft;
    this.dpadRight = dpadRight;
    this.dpadUp = dpadUp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DpadInstructionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DpadInstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dpad_instruction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DpadInstructionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order down, left, right, up and stop at the first missing view.
      id = R.id.dpad_down;
      ImageView dpadDown = rootView.findViewById(id);
      if (dpadDown == null) {
        break missingId;
      }

      id = R.id.dpad_left;
      ImageView dpadLeft = rootView.findViewById(id);
      if (dpadLeft == null) {
        break missingId;
      }

      id = R.id.dpad_right;
      ImageView dpadRight = rootView.findViewById(id);
      if (dpadRight == null) {
        break missingId;
      }

      id = R.id.dpad_up;
      ImageView dpadUp = rootView.findViewById(id);
      if (dpadUp == null) {
        break missingId;
      }

      // The root is cast only after every lookup, so a missing arrow is reported first.
      return new DpadInstructionBinding((ConstraintLayout) rootView, dpadDown, dpadLeft, dpadRight,
          dpadUp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
