/*
 * Lists StreamingMedia entries as rows, each showing a title and an image. Every holder records
 * the package name of the entry it was last bound to. A click launches that package through the
 * PackageManager launch intent, or shows a toast when no such intent exists. Focusing a row
 * enlarges it slightly, and losing focus restores it.
 */
package me.jalnerel.screenmirror.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.databinding.WidgetTvDialogListItemBinding;
import me.jalnerel.screenmirror.model.StreamingMedia;

/**
 * Adapter showing streaming media apps as a list; a click launches the app
 */
public class DialogRecyclerViewAdapter extends RecyclerView.Adapter<DialogRecyclerViewAdapter.ViewHolder> {

    private final List<StreamingMedia> list;
    private final Context context;

    public DialogRecyclerViewAdapter(Context context, List<StreamingMedia> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(WidgetTvDialogListItemBinding
                .inflate(LayoutInflater.from(parent.getContext()), parent, false),
                context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 rows, so nothing is ever bound from it.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnFocusChangeListener {

        private static final String TAG = "DialogRVAdapter.vHolder";

        private final WidgetTvDialogListItemBinding binding;
        /**
         * Overwritten on every onBind, so a click on a recycled holder launches the app it
         * currently shows.
         */
        private String packageName;
        private final Context context;

        public ViewHolder(WidgetTvDialogListItemBinding binding, Context context) {
            super(binding.getRoot());
            this.binding = binding;
            this.context = context;

            // Listeners are attached once here rather than per bind, because the holder itself
            // keeps the current package.
            this.binding.getRoot().setOnClickListener(this);
            this.binding.getRoot().setOnFocusChangeListener(this);
        }

        void onBind(StreamingMedia selectedItem) {
            packageName = selectedItem.getPackageName();
            binding.tvDialogListItemTitle.setText(selectedItem.getTitle());
            binding.tvDialogListItemImg.setImageDrawable(selectedItem.getImage());
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: " + packageName);
            // Launches the bound app through the launch intent for its package name; a package
            // with no launch activity, or no longer installed, has none and is said not to open.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.cannot_open_three_part_app, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Focus scales the row to 108% over 200 ms; losing focus animates it back to 100%
                // over the same time.
                ViewCompat.animate(view).setDuration(200).scaleX(1.08f).scaleY(1.08f).start();
            } else {
                ViewCompat.animate(view).setDuration(200).scaleX(1.0f).scaleY(1.0f).start();
            }
        }
    }
}
