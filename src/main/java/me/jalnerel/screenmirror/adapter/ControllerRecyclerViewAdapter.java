/*
 * Shows discovered MDNSDevice entries as cards in a ListAdapter and keeps at most one card
 * selected. DiffUtil treats two entries as the same card when their device IDs match, and as
 * unchanged when their names and IPs also match. A device counts as paired when the paired-device
 * SharedPreferences contain its ID as a key. Pairing picks the bright or plain thumbnail, and it
 * decides whether presses go to the press listener. Clicks toggle lastActivatedID, report the
 * change to ControllerListListener and redraw only the affected rows. setListener and
 * setPressListener must be called before clicks or clearSelection, because both fields are used
 * without null checks.
 */
package me.jalnerel.screenmirror.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.adapter.impl.OnRecyclerItemPressListener;
import me.jalnerel.screenmirror.databinding.FragmentControllerListItemBinding;
import me.jalnerel.screenmirror.model.MDNSDevice;
import me.jalnerel.screenmirror.view.fragment.ControllersFragment;

/**
 * Adapter to process devices discovered into items and show each as a card
 */
public class ControllerRecyclerViewAdapter
        extends ListAdapter<MDNSDevice, ControllerRecyclerViewAdapter.ViewHolder> {
    
    private static final String TAG = "ControllerRVAdapter";
    
    /**
     * Receives onPress(true/false, view) only when the clicked device is unpaired.
     */
    private OnRecyclerItemPressListener pressListener;
    private ControllersFragment.ControllerListListener listener;
    /**
     * Device ID of the activated card; null means none is selected.
     */
    @Nullable
    private String lastActivatedID;
    /**
     * Keys are device IDs. Only the presence of a key is read here, never its value.
     */
    private final SharedPreferences preferences;

    /**
     * Constructor calls super() and inits the specified callback
     * to check the difference (old vs new)
     * of detected devices to update the list efficiently
     */
    protected ControllerRecyclerViewAdapter(Context context) {
        super(new BonjourServiceDiffCallBack());
        preferences = context.getSharedPreferences(ControllersFragment.PAIRED_DEVICE_PREFERENCES, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                              int viewType) {
        return new ViewHolder(FragmentControllerListItemBinding
                .inflate(LayoutInflater.from(parent.getContext()),parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(position); 
    }
            
    public class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        
        public  
        FragmentControllerListItemBinding itemBinding;
        public MDNSDevice mItem;

        public ViewHolder(
                FragmentControllerListItemBinding itemBinding) {
            super(itemBinding.getRoot());
            this.itemBinding = itemBinding;
        }
        
        @SuppressLint("SetTextI18n")
        void onBind(int position) {
            mItem = getItem(position);
            itemBinding.controllerId.setSelected(true);
            // The root tag holds the device ID, and onClick uses it to tell which card was
            // pressed.
            itemBinding.getRoot().setOnClickListener(this);
            String deviceName = mItem.getDeviceName();
            String deviceID = mItem.getDeviceID();
            String deviceIP = mItem.getDeviceIP();
            String deviceModel = Objects.toString(mItem.getDeviceModel(), "");
            itemBinding.getRoot().setTag(deviceID);
            // requireNonNull makes a device with a null name or IP throw NullPointerException
            // while binding.
            itemBinding.controllerId.setText(Objects.requireNonNull(deviceName));
            itemBinding.controllerIp.setText(Objects.requireNonNull(deviceIP));

            // Paired devices get the bright drawable for their model, and unpaired ones the plain
            // one.
            if (preferences.contains(deviceID)) {
                // the device is paired

                if (deviceModel != null) {
                    // Model codes are matched as substrings. A device without a model reads as
                    // "" and shows the unknown-model image, as a recycled view needs one.
                    if (deviceModel.contains("NL29")) {
                        itemBinding.controllerThumbnail.setImageResource(R.drawable.jalnerel_canvas_bright);
                    } else if (deviceModel.contains("NL22")) {
                        itemBinding.controllerThumbnail.setImageResource(R.drawable.jalnerel_light_panels_bright);
                    } else if (deviceModel.contains("NL42")) {
                        itemBinding.controllerThumbnail.setImageResource(R.drawable.jalnerel_shapes_bright);
                    } else {
                        itemBinding.controllerThumbnail.setImageResource(android.R.drawable.ic_menu_help);
                    }
                }
            } else {
                if (deviceModel != null) {
                    if (deviceModel.contains("NL29")) {
                        itemBinding.controllerThumbnail.setImageResource(R.drawable.jalnerel_canvas);
                    } else if (deviceModel.contains("NL22")) {
                        itemBinding.controllerThumbnail.setImageResource(R.drawable.jalnerel_light_panels);
                    } else if (deviceModel.contains("NL42")) {
                        itemBinding.controllerThumbnail.setImageResource(R.drawable.jalnerel_shapes);
                    } else {
                        itemBinding.controllerThumbnail.setImageResource(android.R.drawable.ic_menu_help);
                    }
                }
            }
            // Activated is recomputed on every bind so a recycled view never keeps another card's
            // highlight. The notifyItemChanged calls in onClick depend on this to move the
            // highlight.
            itemBinding.getRoot().setActivated(Objects
                    .equals(lastActivatedID, deviceID));
        }

        @Override
        public void onClick(View v) {
            // Clicking a different card selects it. Clicking the selected card again deselects it.
            // A card without a device ID (not known until paired) has no tag.
            if (lastActivatedID == null ||
                    !Objects.equals(v.getTag(), lastActivatedID)) {


                // The press is reported before the tag check below, so an unpaired card with no
                // tag still fires onPress(true) and then returns without selecting.
                if (!preferences.contains(mItem.getDeviceID())) {
                    pressListener.onPress(true, v);
                }
                // Remembered so the previously highlighted row can be redrawn after the selection
                // moves.
                String lastSelectedID = lastActivatedID;

                if(v.getTag() == null) {
                    return;
                }
                lastActivatedID = v.getTag().toString();


                // Reports the newly selected device with its paired state, read through the root
                // tag.
                listener.onItemCheckedChanged(mItem, preferences.contains(itemBinding.getRoot().getTag().toString()));
                // Redraws the old and new rows. For example, moving from card A to card B notifies
                // A's position and B's position, and onBind updates both activated states.
                for (int i = 0; i < getItemCount(); i++) {
                    if (Objects.equals(lastSelectedID, getItem(i).getDeviceID())) {
                        notifyItemChanged(i);
                    }

                    if (v.getTag().toString().equals(getItem(i).getDeviceID())) {
                        notifyItemChanged(i);
                    }
                }
            } else if (Objects.equals(v.getTag().toString(), lastActivatedID)) {
                // Deselecting an unpaired device reports onPress(false).
                if (!preferences.contains(mItem.getDeviceID())) {
                    pressListener.onPress(false, v);
                }
                String lastSelectedID = lastActivatedID;
                lastActivatedID = null;
                listener.onItemCheckedChanged(null, false);
                // Only one row loses its highlight, so the loop stops at the first match.
                for (int i = 0; i < getItemCount(); i++) {
                    if (lastSelectedID.equals(getItem(i).getDeviceID())) {
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no card is selected. Otherwise it clears the selection, reports null to
     * the listener and rebinds every row to remove the highlight.
     */
    public void clearSelection() {
        if (lastActivatedID != null) {
            lastActivatedID = null;
            listener.onItemCheckedChanged(null, false);
            notifyDataSetChanged();
        }
    }

    public void setPressListener(OnRecyclerItemPressListener pressListener) {
        this.pressListener = pressListener;
    }

    public void setListener(ControllersFragment.ControllerListListener listener) {
        this.listener = listener;
    }

    /**
     * Callback to check difference of `oldItem` vs `newItem`
     */
    private static class BonjourServiceDiffCallBack 
            extends DiffUtil.ItemCallback<MDNSDevice> {

        @Override 
        public boolean areItemsTheSame(@NonNull MDNSDevice oldItem, 
                                       @NonNull MDNSDevice newItem) {
            // Identity is the device ID alone, so a device whose IP changes is updated in place
            // rather than removed and re-added.
            return Objects.equals(oldItem.getDeviceID(), newItem.getDeviceID());
        }

        @Override
        public boolean areContentsTheSame(@NonNull MDNSDevice oldItem,
                                          @NonNull MDNSDevice newItem) {
            // The model is not compared, so a change of model alone does not trigger a rebind
            // through the diff.
            return Objects.equals(oldItem.getDeviceName(), newItem.getDeviceName()) && 
                    Objects.equals(oldItem.getDeviceIP(), newItem.getDeviceIP());
        }

    }
}
