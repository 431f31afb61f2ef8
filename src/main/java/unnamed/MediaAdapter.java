/*
 * Backs a RecyclerView grid with one cell per path. onCreateViewHolder inflates a cell, and
 * onBindViewHolder draws its selection background, its picture and its title. Each holder's click
 * flips that position's flag in the shared selected array and rebinds only that cell. selectAll
 * and deselectAll set every flag at once, and getSelectedPaths and hasSelection read the flags
 * back as paths in list order.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavezo.calcvault.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of one gallery folder's items: a thumbnail for photos and videos, an icon and the title for
 * sounds and files (titles is null where the folder has none). A tap selects or unselects an item.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> paths;
    private ArrayList<String> titles;
    private Context context;
    private int galleryType;
    /**
     * Holds one flag per entry of paths, at the same index, and is sized from paths once in the
     * constructor.
     */
    private boolean[] selected;

    public MediaAdapter(ArrayList<String> paths, ArrayList<String> titles, Context context, int galleryType) {
        this.paths = paths;
        this.titles = titles;
        this.context = context;
        this.galleryType = galleryType;
        this.selected = new boolean[paths.size()];
    }

    /**
     * Walks the flags in list order, so with flags {false, true, true} over paths {a, b, c} it
     * returns [b, c]; with nothing selected it returns an empty list.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (selected[i]) {
                selectedPaths.add(paths.get(i));
            }
        }
        return selectedPaths;
    }

    /**
     * Builds the whole selected list on each call just to test whether it is empty.
     */
    public boolean hasSelection() {
        return getSelectedPaths().size() > 0;
    }

    public void selectAll() {
        Arrays.fill(selected, true);
        // Rebinds every cell so each background redraws with the new flags.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        Arrays.fill(selected, false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
        // The background is the only mark of selection, so it is reset on every bind; a recycled
        // cell would otherwise keep its old state.
        mediaViewHolder.itemView.setBackgroundResource(selected[position] ? R.drawable.btn_separator_grid_selected : R.drawable.btn_separator_grid);
        // Gallery types: 0 photos, 1 videos, 2 sounds, 3 files.
        if (galleryType == 0 || galleryType == 1) {
            Glide.with(context).load(paths.get(position)).into(mediaViewHolder.icon);
        } else {
            mediaViewHolder.icon.setImageResource(galleryType == 2 ? R.drawable.gallery_audio_file : R.drawable.gallery_file);
        }
        // With titles present, it must have at least as many entries as paths, because it is read
        // at the same position.
        mediaViewHolder.name.setText(titles == null ? "" : titles.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView name;

        MediaViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            name = itemView.findViewById(R.id.txtName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Flips the flag and rebinds only this row, so a second tap unselects it.
            selected[getAdapterPosition()] = !selected[getAdapterPosition()];
            notifyItemChanged(getAdapterPosition());
        }
    }
}
