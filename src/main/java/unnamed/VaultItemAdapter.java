/*
 * Lists the vault's items in a RecyclerView as a grid or a list. It reads them from the
 * VaultManager singleton on every count and bind rather than keeping its own copy. Each row shows
 * a preview chosen by item type, a name or title, and a settings icon outside selection mode. Taps
 * on the settings icon or the row go to the AdapterActionListener. A long press starts selection
 * mode, where row taps toggle selected flags on the shared items, and the mode ends when no item
 * is left selected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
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
import com.quavezo.calcvault.helper.VaultManager;

public class VaultItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private AdapterActionListener listener;
    /**
     * Set only in the constructor; it picks the row layout, the text shown and the backgrounds.
     */
    private boolean gridMode;
    private boolean selectionMode = false;
    /**
     * When true, rows never show the settings icon and long presses don't start selection.
     */
    private boolean hideSettings;

    public VaultItemAdapter(Context context, AdapterActionListener listener, boolean gridMode, boolean hideSettings) {
        this.context = context;
        this.listener = listener;
        this.gridMode = gridMode;
        this.hideSettings = hideSettings;
    }

    public void clearSelection() {
        selectionMode = false;
        VaultManager.getInstance().deselectAll();
        // Full refresh so every row drops its highlight and, unless hideSettings is set, gets its
        // settings icon back.
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int getItemCount() {
        // Count and binding both read the shared list, so whatever changes that list has to notify
        // this adapter.
        return VaultManager.getInstance().getItems().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Initialize view holder.
        VaultViewHolder vaultViewHolder = (VaultViewHolder) holder;
        // Reset first because holders are recycled; only the video case turns the play icon back
        // on.
        vaultViewHolder.playIcon.setVisibility(View.GONE);
        // Set file preview icons.
        switch (VaultManager.getInstance().getItems().get(position).getType()) {
            case 0:
                // File type photo.
                Glide.with(context)
                        .load(VaultManager.getInstance().getItems().get(position).getPath())
                        .into(vaultViewHolder.icon);
                break;
            case 1:
                // File type video.
                Glide.with(context)
                        .load(VaultManager.getInstance().getItems().get(position).getPath())
                        .into(vaultViewHolder.icon);
                vaultViewHolder.playIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                // File type audio.
                Glide.with(context)
                        .load(R.drawable.gallery_audio_file)
                        .into(vaultViewHolder.icon);
                break;
            case 3:
                // Other file types.
                Glide.with(context)
                        .load(R.drawable.gallery_file)
                        .into(vaultViewHolder.icon);
                break;
            case 4:
                // File type folder.
                Glide.with(context)
                        .load(R.drawable.ic_folder_black_24dp_new)
                        .into(vaultViewHolder.icon);
                break;
        }
        // Set file name.
        vaultViewHolder.name.setText(gridMode ? VaultManager.getInstance().getItems().get(position).getName() : VaultManager.getInstance().getItems().get(position).getTitle());
        // Set item selection color.
        if (selectionMode && VaultManager.getInstance().getItems().get(position).isSelected()) {
            if (!gridMode) {
                vaultViewHolder.holder.setBackgroundResource(R.drawable.btn_separator_list_select);
            } else {
                vaultViewHolder.holder.setBackgroundResource(R.drawable.btn_separator_grid_selected);
            }
        } else {
            if (!gridMode) {
                vaultViewHolder.holder.setBackgroundResource(R.drawable.btn_separator_list);
            } else {
                vaultViewHolder.holder.setBackgroundResource(R.drawable.btn_separator_grid);
            }
        }
        if (!selectionMode && !hideSettings) {
            vaultViewHolder.settingsIcon.setVisibility(View.VISIBLE);
        } else {
            vaultViewHolder.settingsIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate item view windows.
        View v = LayoutInflater.from(parent.getContext()).inflate(gridMode ? R.layout.item_vault_grid : R.layout.item_vault_list, parent, false);
        return new VaultViewHolder(v);
    }

    // View holder.
    class VaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView icon;
        ImageView playIcon;
        ImageView settingsIcon;
        TextView name;
        ConstraintLayout holder;

        VaultViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            playIcon = itemView.findViewById(R.id.imgPlay);
            settingsIcon = itemView.findViewById(R.id.imgSeparatorSettings);
            settingsIcon.setOnClickListener(this);
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.interface_font));
            name = itemView.findViewById(R.id.txtName);
            name.setTypeface(typeface);
            holder = itemView.findViewById(R.id.constrainHolder);
            holder.setOnClickListener(this);
            holder.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Settings taps reach the listener with the icon's own id, which lets it tell them
                // apart from row taps.
                case R.id.imgSeparatorSettings:
                    listener.onItemClick(v.getId(), getAdapterPosition());
                    break;
                default:
                    if (selectionMode) {
                        // Selection mode actions.
                        VaultManager.getInstance().getItems().get(getAdapterPosition()).setSelected(!VaultManager.getInstance().getItems().get(getAdapterPosition()).isSelected());
                        notifyItemChanged(getAdapterPosition());

                        boolean isInSelectionMode = false;
                        for (SelfieItem item : VaultManager.getInstance().getItems()) {
                            if (item.isSelected()) {
                                isInSelectionMode = true;
                                break;
                            }
                        }
                        selectionMode = isInSelectionMode;
                        if (!selectionMode) {
                            listener.onItemClick(-1, -1);
                            notifyDataSetChanged();
                        }
                    } else {
                        // Normal actions.
                        listener.onItemClick(v.getId(), getAdapterPosition());
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // With hideSettings set, the long press is consumed but does nothing.
            if (!hideSettings) {
                // Clear all previously selected items.
                VaultManager.getInstance().deselectAll();
                listener.onSelectionStarted(v.getId(), getAdapterPosition());
                selectionMode = true;
                VaultManager.getInstance().getItems().get(getAdapterPosition()).setSelected(true);
                // Full refresh, because every row loses its settings icon and the earlier
                // highlights must be cleared.
                notifyDataSetChanged();
            }
            return true;
        }
    }
}
