/*
 * Shows a list of string resource IDs as rows that share one font and white text, and forwards
 * each row's click and focus changes to one registered listener. A caller passes IDs to
 * setDataList, which triggers a full rebind. onBindViewHolder then fills each holder and attaches
 * handlers that capture that row's position. The listener can be set or replaced at any time,
 * because the handlers read the field only when an event fires.
 */
package me.jalnerel.screenmirror.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.adapter.impl.OnRecyclerItemListener;
import me.jalnerel.screenmirror.databinding.FragmentOnboardingListItemBinding;

/**
 * {@link RecyclerView.Adapter} that displays a list of string resources.
 */
public class OnboardingRecyclerViewAdapter extends RecyclerView.Adapter<OnboardingRecyclerViewAdapter.ViewHolder> {

    /**
     * Holds string resource IDs and stays null until setDataList is called, which getItemCount
     * reports as zero rows.
     */
    private List<Integer> resIntList;
    private final Context context;
    private OnRecyclerItemListener listener;

    /**
     * The items to display in the RecyclerView.
     */
    public void setDataList(List<Integer> resIntList) {
        this.resIntList = resIntList;
        // Rebinds every row so the position-capturing handlers match the new list.
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnRecyclerItemListener listener) {
        this.listener = listener;
    }

    public OnboardingRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public OnboardingRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FragmentOnboardingListItemBinding binding = FragmentOnboardingListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding, context);
    }

    @Override
    public void onBindViewHolder(OnboardingRecyclerViewAdapter.ViewHolder holder, int position) {
        // The ID goes to setText as a string resource, so each entry must be one.
        holder.onBind(resIntList.get(position));

        // Handlers are replaced on every bind, so a recycled row never reports its earlier
        // position.
        holder.binding.fragmentOnboardingItem.setOnClickListener(getOnItemClickListener(position));

        holder.binding.fragmentOnboardingItem.setOnFocusChangeListener(getOnItemFocusChangeListener(position));
    }

    public View.OnClickListener getOnItemClickListener(int adapterPosition) {
        return view -> {
            // With no listener set, the event is dropped.
            if (view != null && listener != null) {
                listener.onItemClickListener(view, resIntList.get(adapterPosition), adapterPosition);
            }
        };
    }

    public View.OnFocusChangeListener getOnItemFocusChangeListener(int adapterPosition) {
        return (view, hasFocus) -> {
            if (view != null && listener != null) {
                listener.onItemFocusChangeListener(view, resIntList.get(adapterPosition), adapterPosition, hasFocus);
            }
        };
    }

    @Override
    public int getItemCount() {
        return resIntList == null ? 0 : resIntList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private FragmentOnboardingListItemBinding binding;
        private Context context;

        public ViewHolder(FragmentOnboardingListItemBinding binding, Context context) {
            super(binding.getRoot());
            this.binding = binding;
            this.context = context;
        }

        void onBind(Integer resId) {
            this.binding.fragmentOnboardingItemText.setText(resId);
            // The font is looked up on every bind, using the adapter's context rather than the
            // parent view's.
            Typeface typeface = ResourcesCompat.getFont(context, R.font.jalnerel);
            this.binding.fragmentOnboardingItemText.setTypeface(typeface);
            this.binding.fragmentOnboardingItemText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        }
    }
}
