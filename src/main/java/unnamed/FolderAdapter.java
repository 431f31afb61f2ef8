/*
 * Binds each MediaFolder to an item_folder row, showing its display name and the size of its path
 * list as the count. The icon depends on the gallery type: photo and video rows load their first
 * path through Glide, and other rows show a fixed drawable. Each row listens for taps on its whole
 * view and passes that view's id and its current adapter position to the listener's onFolderClick.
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
import com.quavezo.calcvault.helper.MediaFolder;

import java.util.ArrayList;

/**
 * Gallery folder rows: name, item count and, for photos and videos, the first item as thumbnail.
 * A tap goes to the listener's onFolderClick with the row's position.
 */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held by reference, so changes to it show only after the adapter is
     * notified.
     */
    private ArrayList<MediaFolder> folders;
    private Context context;
    private AdapterActionListener listener;
    private int galleryType;

    public FolderAdapter(ArrayList<MediaFolder> folders, Context context, AdapterActionListener listener, int galleryType) {
        this.folders = folders;
        this.context = context;
        this.listener = listener;
        this.galleryType = galleryType;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        MediaFolder folder = folders.get(position);
        folderViewHolder.name.setText(folder.getDisplayName());
        folderViewHolder.count.setText(String.valueOf(folder.getPaths().size()));
        // Gallery types: 0 photos, 1 videos, 2 sounds, 3 files.
        if (galleryType == 0 || galleryType == 1) {
            // Needs at least one path in each photo or video folder, since get(0) on an empty list
            // throws.
            Glide.with(context).load(folder.getPaths().get(0)).into(folderViewHolder.icon);
        } else {
            // Type 2 gets the audio icon; every other type besides 0 and 1 gets the plain file
            // icon.
            folderViewHolder.icon.setImageResource(galleryType == 2 ? R.drawable.gallery_audio_file : R.drawable.gallery_file);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
    }

    class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView name;
        TextView count;

        FolderViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            name = itemView.findViewById(R.id.txtName);
            count = itemView.findViewById(R.id.txtCount);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // v is the row view, so viewId is the row's own id; getAdapterPosition returns -1
            // (NO_POSITION) while the row is being removed.
            listener.onFolderClick(v.getId(), getAdapterPosition());
        }
    }
}
