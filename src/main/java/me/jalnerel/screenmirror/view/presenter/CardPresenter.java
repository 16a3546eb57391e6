package me.jalnerel.screenmirror.view.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.Presenter;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.model.StreamingMedia;

/**
 * Creates list item views and binds a StreamingMedia's title and image to them.
 * Clicking an item launches the media's app.
 */
public class CardPresenter extends Presenter {

    private Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Cached from the latest parent and used by click listeners on all bound views.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_tv_dialog_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be StreamingMedia; any other type throws ClassCastException.
        final StreamingMedia media = (StreamingMedia) item;

        TextView tv = viewHolder.view.findViewById(R.id.tv_dialog_list_item_title);
        tv.setText(media.getTitle());
        ImageView img = viewHolder.view.findViewById(R.id.tv_dialog_list_item_img);
        img.setImageDrawable(media.getImage());

        // The listener is replaced on every bind, so a recycled view launches the media currently
        // bound to it. A package with no launch activity, or no longer installed, is said not to
        // open.
        viewHolder.view.setOnClickListener(view -> {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(media.getPackageName());
            if (intent != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.cannot_open_three_part_app, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Nothing to release; the next bind overwrites the click listener.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

}
