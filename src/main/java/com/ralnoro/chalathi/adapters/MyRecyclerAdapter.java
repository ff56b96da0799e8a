/*
 * Shows app icons in a grid and opens AppListActivity when the icon of an item whose checked flag
 * is set is tapped. Each bind sets the icon from the item and attaches a click listener that acts
 * on that flag.
 */
package com.ralnoro.chalathi.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.activites.AppListActivity;
import com.ralnoro.chalathi.util.AppListItem;

import java.util.ArrayList;


public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {
    private static final String TAG = "AppListAdapter";
    private ArrayList<AppListItem> mAppDisplayList;
    public Context mContext;
    private PackageManager mPackageManager;

    public MyRecyclerAdapter(Context context, ArrayList<AppListItem> displayList) {
        mContext = context;
        // Copies the list passed in, so later changes to the caller's list don't show here.
        mAppDisplayList = new ArrayList<AppListItem>(displayList);
        this.mPackageManager = context.getPackageManager();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_grid_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppListItem appListItem = mAppDisplayList.get(position);
        // The flag is read once at bind and captured by the listener, so a later change to the
        // item takes effect only after the row is bound again.
        final boolean isPlus = appListItem.isChecked();
        holder.bindData(appListItem);
        holder.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlus) {
                    launchAppListActivity();
                }
            }
        });
    }

    /**
     * Starts AppListActivity from the context given to the constructor, with no extras in the
     * intent.
     */
    private void launchAppListActivity() {
        Intent intent = new Intent(mContext, AppListActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mAppDisplayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView appName;
        private RelativeLayout mParentLayout;
        private ImageView appIcon;

        /**
         * Finds the name and icon views once for each inflated grid cell.
         */
        public ViewHolder(View v) {
            super(v);
            appName = (TextView) v.findViewById(R.id.gridAppName);
            appIcon = (ImageView) v.findViewById(R.id.gridAppIcon);
        }

        public void bindData(AppListItem appListItem) {
            Drawable appIconRes = appListItem.getAppIcon();
            appIcon.setImageDrawable(appIconRes);
        }

    }

}
