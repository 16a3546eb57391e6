/*
 * Gives typed access to a single onboarding list item: its ConstraintLayout root and one TextView.
 * The inflate overloads create the view and pass it to bind, which finds the text view by id and
 * builds the holder, or throws with the id's name when the lookup returns null. The root is both
 * the result of getRoot and the public container field.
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

public final class FragmentOnboardingListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fragmentOnboardingItem;

  @NonNull
  public final TextView fragmentOnboardingItemText;

  private FragmentOnboardingListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentOnboardingItem,
      @NonNull TextView fragmentOnboardingItemText) {
    this.rootView = rootView;
    this.fragmentOnboardingItem = fragmentOnboardingItem;
    this.fragmentOnboardingItemText = fragmentOnboardingItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the item root; attaching, when asked, happens
    // on the next lines.
    View root = inflater.inflate(R.layout.fragment_onboarding_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting before the lookup means a root of another type fails with ClassCastException
      // rather than the missing-view error.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.fragment_onboarding_item_text;
      TextView fragmentOnboardingItemText = rootView.findViewById(id);
      if (fragmentOnboardingItemText == null) {
        break missingId;
      }

      return new FragmentOnboardingListItemBinding((ConstraintLayout) rootView, constraintLayout,
          fragmentOnboardingItemText);
    }
    // Reached only through the break above; id then holds the text view's id, and its resource
    // name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
