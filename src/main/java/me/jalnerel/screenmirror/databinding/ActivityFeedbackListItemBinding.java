/*
 * Holds a view binding for activity_feedback_list_item: the ConstraintLayout root and its single
 * TextView. inflate always inflates detached and then adds the root to the parent itself when
 * asked. bind looks up the required TextView and fails with the missing view's resource name if it
 * is absent.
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

public final class ActivityFeedbackListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fragmentSettingsItem;

  private ActivityFeedbackListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fragmentSettingsItem) {
    this.rootView = rootView;
    this.fragmentSettingsItem = fragmentSettingsItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the item root rather than the
    // parent; addView then attaches it when requested.
    View root = inflater.inflate(R.layout.activity_feedback_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackListItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup break out to the shared error path, which reports the
    // id assigned last.
    missingId: {
      id = R.id.fragment_settings_item;
      TextView fragmentSettingsItem = rootView.findViewById(id);
      if (fragmentSettingsItem == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws.
      return new ActivityFeedbackListItemBinding((ConstraintLayout) rootView, fragmentSettingsItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
