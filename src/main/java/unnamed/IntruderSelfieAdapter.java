/*
 * Shows intruder selfies in a RecyclerView, each as a Glide-loaded image with a title. A plain tap
 * passes the view id and position to the AdapterActionListener. A long press enters selection
 * mode, where taps toggle each item's selected flag instead. The selected flags live on the
 * SelfieItem objects themselves. Deselecting the last selected item ends the mode, and the
 * listener learns this from onItemClick(-1, -1).
 */
package unnamed;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavezo.calcvault.R;
import com.quavezo.calcvault.helper.SelfieItem;

import java.util.ArrayList;

public class IntruderSelfieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference and returned as is by getItems, so the caller and the adapter share one
     * list and its selected flags.
     */
    private ArrayList<SelfieItem> items;
    private AdapterActionListener listener;
    private boolean selectionMode = false;

    public IntruderSelfieAdapter(Context context, ArrayList<SelfieItem> items, AdapterActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    /**
     * Leaves selection mode and unmarks every item, then redraws all rows so no highlight remains.
     */
    public void clearSelection() {
        selectionMode = false;
        for (SelfieItem item : items) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public ArrayList<SelfieItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IntruderViewHolder intruderViewHolder = (IntruderViewHolder) holder;
        // Load item image.
        Glide.with(context)
                .load(items.get(position).getPath())
                .into(intruderViewHolder.icon);
        intruderViewHolder.name.setText(items.get(position).getTitle());
        // Set item selection color.
        if (selectionMode && items.get(position).isSelected()) {
            intruderViewHolder.holder.setBackgroundResource(R.drawable.btn_separator_intruder_sel);
        } else {
            intruderViewHolder.holder.setBackgroundResource(R.drawable.btn_separator_intruder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntruderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intruder_selfie, parent, false));
    }

    // View holder.
    class IntruderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ConstraintLayout holder;
        ImageView icon;
        TextView name;

        IntruderViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            name = itemView.findViewById(R.id.txtName);
            holder = itemView.findViewById(R.id.constrainHolder);
            holder.setOnClickListener(this);
            holder.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (selectionMode) {
                // Selection mode actions.
                items.get(getAdapterPosition()).setSelected(!items.get(getAdapterPosition()).isSelected());
                boolean isInSelectionMode = false;
                for (SelfieItem item : items) {
                    if (item.isSelected()) {
                        isInSelectionMode = true;
                        break;
                    }
                }
                selectionMode = isInSelectionMode;
                if (!selectionMode) {
                    // The pair -1, -1 tells the listener that selection mode ended rather than
                    // that an item was opened.
                    listener.onItemClick(-1, -1);
                }
                notifyItemChanged(getAdapterPosition());
            } else {
                // Normal actions.
                listener.onItemClick(v.getId(), getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener is told before the item is marked. A long press while already selecting
            // adds this item and keeps the earlier selections.
            listener.onSelectionStarted(v.getId(), getAdapterPosition());
            selectionMode = true;
            items.get(getAdapterPosition()).setSelected(true);
            notifyItemChanged(getAdapterPosition());
            return true;
        }
    }
}
