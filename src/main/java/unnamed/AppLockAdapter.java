/*
 * Shows installed apps in a RecyclerView in one of two modes fixed at construction. In lock-icon
 * mode, tapping an icon toggles a per-package boolean in the app's private SharedPreferences. In
 * checkbox mode, one package is stored under SHARED_PREF_SELECTED_APP_TO_OPEN as the app to open
 * on the facedown action. Both modes read and write the same preferences file, named after the
 * app's own package, and each bind rereads it. A Filter narrows the shown list by app name while
 * allApps stays whole. Toggling a lock needs usage-stats access; without it a dialog asks for it
 * and answers through onDialogResult.
 */
package unnamed;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavezo.calcvault.R;
import com.quavezo.calcvault.helper.AppInfo;

import java.util.ArrayList;

public class AppLockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CaptureCallback, Filterable {
    // Properties.
    private Context context;
    /**
     * Full, unfiltered list; every filter pass starts from it.
     */
    private ArrayList<AppInfo> allApps;
    /**
     * List the RecyclerView actually shows. The constructor replaces this initial empty list with
     * allApps itself, and the filter later swaps in either allApps or a new filtered list.
     */
    private ArrayList<AppInfo> displayedApps = new ArrayList<>();
    /**
     * True for lock-icon mode, false for checkbox (app-to-open) mode; holders read it when created
     * and on each bind.
     */
    private boolean showLockIcons;

    // Constructor.
    public AppLockAdapter(ArrayList<AppInfo> items, Context context, boolean showLockIcons) {
        this.allApps = items;
        this.context = context;
        // Both fields point to the same list object at first, so nothing is filtered until the
        // Filter publishes a result.
        this.displayedApps = items;
        this.showLockIcons = showLockIcons;
        // Check for an existing chosen app.
        boolean chosenAppFound = false;
        // Stops at the first app whose package name equals the stored choice; the preference is
        // read again on each pass.
        for (AppInfo info : allApps) {
            if (info.getPackageName().equals(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("SHARED_PREF_SELECTED_APP_TO_OPEN", ""))) {
                chosenAppFound = true;
                break;
            }
        }
        // Without one in the list, reset the chosen app and close apps on facedown instead.
        if (!chosenAppFound) {
            // Runs when the stored package is not in the list: the choice is cleared and the
            // facedown action is set to close apps instead. These are two separate edits, each
            // applied asynchronously.
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("SHARED_PREF_SELECTED_APP_TO_OPEN", "").apply();
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", true).apply();
        }
    }

    /**
     * Tells whether this app may read usage stats, which the lock toggle requires. Before Lollipop
     * there is no such app-op, so it returns true.
     */
    private boolean hasUsageStatsAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Without an AppOpsManager the mode stays MODE_ALLOWED, so access is reported as granted.
        int mode = AppOpsManager.MODE_ALLOWED;
        if (appOps != null) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        }
        // MODE_DEFAULT defers to the manifest permission: on Marshmallow and later the result is
        // whether PACKAGE_USAGE_STATS is granted, and below that it is false. Any other mode
        // counts as access only if it is MODE_ALLOWED, so MODE_IGNORED or MODE_ERRORED give false.
        return (mode == AppOpsManager.MODE_DEFAULT) ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)) == PackageManager.PERMISSION_GRANTED) : (mode == AppOpsManager.MODE_ALLOWED);
    }

    @Override
    public void onDialogResult(int clickedViewId, String extra) {
        // btnOk is the dialog's accept button. On Lollipop and later it opens the usage-access
        // settings screen, the only place this access can be switched on, plus a long toast built
        // from the app name.
        if (clickedViewId == R.id.btnOk) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                Toast.makeText(context, context.getString(R.string.usage_access_permission, context.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            }
            Log.e("PERMISSION", "ACTION_USAGE_ACCESS_SETTINGS NOT ALLOWED");
        } else {
            Log.e("PERMISSION", "ACTION_USAGE_ACCESS_SETTINGS ALLOWED");
        }
    }

    // Filterable implementation.
    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. performFiltering runs on a worker thread and
        // publishResults runs on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query brings back the full list. The shown list is left alone here,
                // on the filter's worker thread; publishResults swaps it on the UI thread.
                ArrayList<AppInfo> matchingApps;
                if (charString.isEmpty()) {
                    matchingApps = allApps;
                    Log.e("ADAPTER", "EMPTY STRING!");
                } else {
                    ArrayList<AppInfo> filteredList = new ArrayList<>();
                    for (AppInfo app : allApps) {
                        try {
                            // Case-insensitive substring match on the name: the query "cal" keeps
                            // both "Calculator" and "My Calendar". An exception for one app, such
                            // as a null name, is printed and that app is skipped, so the others
                            // still get filtered.
                            if (app.getName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(app);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    matchingApps = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = matchingApps;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                try {
                    // The cast matches what performFiltering stored. Swapping the reference and
                    // notifying redraws every row against the new list.
                    displayedApps = (ArrayList<AppInfo>) filterResults.values;
                    notifyDataSetChanged();
                    Log.e("FILTER", "DATA CHANGE");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, not allApps, so every adapter position indexes displayedApps.
        return displayedApps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        appViewHolder.icon.setImageDrawable(displayedApps.get(position).getIcon());
        appViewHolder.appName.setText(displayedApps.get(position).getLabel());
        appViewHolder.packageName.setText(displayedApps.get(position).getPackageLabel());
        // Check if app lock icons are shown.
        if (showLockIcons) {
            // Each package's lock state is a boolean preference keyed by its package name, and
            // false when absent.
            if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(displayedApps.get(position).getPackageName(), false)) {
                appViewHolder.lockIcon.setImageResource(R.drawable.img_lock_apps);
            } else {
                appViewHolder.lockIcon.setImageResource(R.drawable.img_unlock_apps);
            }
        } else {
            // Sets the checkbox both ways because holders are recycled and would otherwise keep
            // the previous row's state.
            if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString("SHARED_PREF_SELECTED_APP_TO_OPEN", "")
                    .equals(displayedApps.get(position).getPackageName())) {
                appViewHolder.selectBox.setChecked(true);
            } else {
                appViewHolder.selectBox.setChecked(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching; the RecyclerView attaches the row itself.
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_apps, parent, false));
    }

    // Holder implementation.
    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        ImageView lockIcon;
        TextView appName;
        TextView packageName;
        CheckBox selectBox;
        /**
         * Last toast this holder showed, kept so the next selection can cancel it instead of
         * queuing another.
         */
        Toast toast;

        AppViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.imgIcon);
            lockIcon = v.findViewById(R.id.imgLock);
            lockIcon.setOnClickListener(this);
            // The typeface is created from assets again for every new holder.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.interface_font));
            appName = v.findViewById(R.id.txtAppName);
            appName.setTypeface(typeface);
            packageName = v.findViewById(R.id.txtPackageName);
            packageName.setTypeface(typeface);
            selectBox = v.findViewById(R.id.cbxSelectAppToOpen);
            selectBox.setOnClickListener(this);
            // Hides whichever control the mode doesn't use, so a row shows either a lock icon or a
            // checkbox.
            if (showLockIcons) {
                selectBox.setVisibility(View.GONE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cbxSelectAppToOpen:
                    // A CheckBox has already flipped by the time onClick runs, so isChecked is the
                    // new state.
                    boolean isChecked = selectBox.isChecked();
                    if (isChecked) {
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                .edit()
                                .putString("SHARED_PREF_SELECTED_APP_TO_OPEN", displayedApps.get(getAdapterPosition()).getPackageName())
                                .apply();
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, "On facedown action " + displayedApps.get(getAdapterPosition()).getName() + " will open.", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                .edit()
                                .putString("SHARED_PREF_SELECTED_APP_TO_OPEN", "")
                                .apply();
                    }
                    // Full refresh, because checking one row must also uncheck the row that was
                    // chosen before.
                    notifyDataSetChanged();
                    break;
                case R.id.imgLock:
                    if (hasUsageStatsAccess()) {
                        // Flips the stored lock flag for the tapped package: absent or false
                        // becomes true, and true becomes false.
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(displayedApps.get(getAdapterPosition()).getPackageName(),
                                        !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                                .getBoolean(displayedApps.get(getAdapterPosition()).getPackageName(), false))
                                .apply();
                        // The rebind and the check below read the preference at once; apply
                        // updates the in-memory values before the disk write, so both see the new
                        // value.
                        notifyItemChanged(getAdapterPosition());
                        // The toast appears only when the app has just become locked, not on
                        // unlock.
                        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                .getBoolean(displayedApps.get(getAdapterPosition()).getPackageName(), false)) {
                            Toast.makeText(context, displayedApps.get(getAdapterPosition()).getName() + " is protected!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Without usage access the lock state stays as it was and a dialog asks
                        // for permission; its answer comes back through onDialogResult.
                        new AppLockDialog(context, AppLockAdapter.this).show();
                    }
                    break;
            }
        }
    }
}
