/*
 * Receives each row's click and focus change, with its resource ID and position.
 */
package me.jalnerel.screenmirror.adapter.impl;

import android.view.View;

public interface OnRecyclerItemListener {
    void onItemClickListener(View view, Integer item, int adapterPosition);
    void onItemFocusChangeListener(View view, Integer item, int adapterPosition, boolean hasFocus);
}
