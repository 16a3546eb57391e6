/*
 * Gives typed access to the widget_tv_number_keyboard layout: one EditText, five LinearLayout rows
 * and twelve Buttons, whose IDs are keyboard_num_0 to keyboard_num_9 plus keyboard_num_back and
 * keyboard_num_dot. Both inflate overloads inflate the layout and hand its root to bind. bind
 * resolves all eighteen children in a fixed order before building the binding, so a constructed
 * instance never holds a null view. The first ID that cannot be found aborts binding with a
 * NullPointerException naming it.
 */
package me.jalnerel.screenmirror.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import me.jalnerel.screenmirror.R;

public final class WidgetTvNumberKeyboardBinding implements ViewBinding {
  /**
   * Root of the inflated layout and not one of the looked-up children; callers reach it only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved first in bind, so a layout lacking it is reported before any row or key is checked.
   */
  @NonNull
  public final EditText keyboardEdit;

  /**
   * The binding does nothing with the rows beyond holding them; arranging or changing their
   * children is up to callers.
   */
  @NonNull
  public final LinearLayout keyboardLine1;

  @NonNull
  public final LinearLayout keyboardLine2;

  @NonNull
  public final LinearLayout keyboardLine3;

  @NonNull
  public final LinearLayout keyboardLine4;

  @NonNull
  public final LinearLayout keyboardLineHead;

  /**
   * The digit keys are separate fields, not an array, so code that loops over them must gather
   * them itself.
   */
  @NonNull
  public final Button keyboardNum0;

  @NonNull
  public final Button keyboardNum1;

  @NonNull
  public final Button keyboardNum2;

  @NonNull
  public final Button keyboardNum3;

  @NonNull
  public final Button keyboardNum4;

  @NonNull
  public final Button keyboardNum5;

  @NonNull
  public final Button keyboardNum6;

  @NonNull
  public final Button keyboardNum7;

  @NonNull
  public final Button keyboardNum8;

  @NonNull
  public final Button keyboardNum9;

  @NonNull
  public final Button keyboardNumBack;

  @NonNull
  public final Button keyboardNumDot;

  /**
   * Private, so instances come only from bind, which checks each argument for null before calling
   * it.
   */
  private WidgetTvNumberKeyboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText keyboardEdit, @NonNull LinearLayout keyboardLine1,
      @NonNull LinearLayout keyboardLine2, @NonNull LinearLayout keyboardLine3,
      @NonNull LinearLayout keyboardLine4, @NonNull LinearLayout keyboardLineHead,
      @NonNull Button keyboardNum0, @NonNull Button keyboardNum1, @NonNull Button keyboardNum2,
      @NonNull Button keyboardNum3, @NonNull Button keyboardNum4, @NonNull Button keyboardNum5,
      @NonNull Button keyboardNum6, @NonNull Button keyboardNum7, @NonNull Button keyboardNum8,
      @NonNull Button keyboardNum9, @NonNull Button keyboardNumBack,
      @NonNull Button keyboardNumDot) {
    this.rootView = rootView;
    this.keyboardEdit = keyboardEdit;
    this.keyboardLine1 = keyboardLine1;
    this.keyboardLine2 = keyboardLine2;
    this.keyboardLine3 = keyboardLine3;
    this.keyboardLine4 = keyboardLine4;
    this.keyboardLineHead = keyboardLineHead;
    this.keyboardNum0 = keyboardNum0;
    this.keyboardNum1 = keyboardNum1;
    this.keyboardNum2 = keyboardNum2;
    this.keyboardNum3 = keyboardNum3;
    this.keyboardNum4 = keyboardNum4;
    this.keyboardNum5 = keyboardNum5;
    this.keyboardNum6 = keyboardNum6;
    this.keyboardNum7 = keyboardNum7;
    this.keyboardNum8 = keyboardNum8;
    this.keyboardNum9 = keyboardNum9;
    this.keyboardNumBack = keyboardNumBack;
    this.keyboardNumDot = keyboardNumDot;
  }

  /**
   * Returns the root cast in bind, narrowing the View type that ViewBinding declares to
   * ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTvNumberKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTvNumberKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own root for bind to use, while parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.widget_tv_number_keyboard, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTvNumberKeyboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Eighteen lookups run in order: edit field, rows 1 to 4, head row, digits 0 to 9, back, dot.
    // The first null breaks out with id still set; e.g. with keyboard_num_back missing, the
    // sixteen before it pass, id becomes R.id.keyboard_num_back, and keyboard_num_dot is never
    // checked.
    missingId: {
      id = R.id.keyboard_edit;
      // findViewById searches the root and its descendants; a view with this ID but another type
      // throws ClassCastException rather than the missing-ID error.
      EditText keyboardEdit = rootView.findViewById(id);
      if (keyboardEdit == null) {
        break missingId;
      }

      id = R.id.keyboard_line_1;
      LinearLayout keyboardLine1 = rootView.findViewById(id);
      if (keyboardLine1 == null) {
        break missingId;
      }

      id = R.id.keyboard_line_2;
      LinearLayout keyboardLine2 = rootView.findViewById(id);
      if (keyboardLine2 == null) {
        break missingId;
      }

      id = R.id.keyboard_line_3;
      LinearLayout keyboardLine3 = rootView.findViewById(id);
      if (keyboardLine3 == null) {
        break missingId;
      }

      id = R.id.keyboard_line_4;
      LinearLayout keyboardLine4 = rootView.findViewById(id);
      if (keyboardLine4 == null) {
        break missingId;
      }

      id = R.id.keyboard_line_head;
      LinearLayout keyboardLineHead = rootView.findViewById(id);
      if (keyboardLineHead == null) {
        break missingId;
      }

      id = R.id.keyboard_num_0;
      Button keyboardNum0 = rootView.findViewById(id);
      if (keyboardNum0 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_1;
      Button keyboardNum1 = rootView.findViewById(id);
      if (keyboardNum1 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_2;
      Button keyboardNum2 = rootView.findViewById(id);
      if (keyboardNum2 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_3;
      Button keyboardNum3 = rootView.findViewById(id);
      if (keyboardNum3 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_4;
      Button keyboardNum4 = rootView.findViewById(id);
      if (keyboardNum4 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_5;
      Button keyboardNum5 = rootView.findViewById(id);
      if (keyboardNum5 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_6;
      Button keyboardNum6 = rootView.findViewById(id);
      if (keyboardNum6 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_7;
      Button keyboardNum7 = rootView.findViewById(id);
      if (keyboardNum7 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_8;
      Button keyboardNum8 = rootView.findViewById(id);
      if (keyboardNum8 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_9;
      Button keyboardNum9 = rootView.findViewById(id);
      if (keyboardNum9 == null) {
        break missingId;
      }

      id = R.id.keyboard_num_back;
      Button keyboardNumBack = rootView.findViewById(id);
      if (keyboardNumBack == null) {
        break missingId;
      }

      id = R.id.keyboard_num_dot;
      Button keyboardNumDot = rootView.findViewById(id);
      if (keyboardNumDot == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout throws
      // ClassCastException only after all eighteen lookups succeed.
      return new WidgetTvNumberKeyboardBinding((ConstraintLayout) rootView, keyboardEdit,
          keyboardLine1, keyboardLine2, keyboardLine3, keyboardLine4, keyboardLineHead,
          keyboardNum0, keyboardNum1, keyboardNum2, keyboardNum3, keyboardNum4, keyboardNum5,
          keyboardNum6, keyboardNum7, keyboardNum8, keyboardNum9, keyboardNumBack, keyboardNumDot);
    }
    // getResourceName turns the ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
