/*
 * Shows a list of apps as checkable cards in a RecyclerView and keeps each item's checked flag in
 * its AppListItem. Binding reads the name, icon and checked state from the adapter's own copy of
 * the list. A checkbox change or a row tap writes the flag back and recolors the card. animateTo
 * reshapes that copy to match a new list through removeItem, addItem and moveItem, and each of
 * these sends the matching notify call so RecyclerView can animate the change.
 */
package com.ralnoro.chalathi.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.util.AppListItem;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private static final String TAG = "AppListAdapter";
    private ArrayList<AppListItem> mAppDisplayList;
    public Context mContext;
    private PackageManager mPackageManager;

    public AppListAdapter(Context context, ArrayList<AppListItem> displayList) {
        mContext = context;
        // This is a shallow copy, so adding, removing or moving rows leaves the caller's list
        // alone. The AppListItem objects are shared, though, so checked flags set here are seen by
        // the caller.
        mAppDisplayList = new ArrayList<AppListItem>(displayList);
        this.mPackageManager = context.getPackageManager();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppListItem appListItem = mAppDisplayList.get(position);
        holder.bindData(appListItem);

        // A recycled holder still carries the listener from its last bind. Clearing it before
        // setChecked stops this item's state from being written into the item the holder showed
        // before.
        holder.checkbox.setOnCheckedChangeListener(null);
        boolean isChecked = mAppDisplayList.get(position).isChecked();
        updateCardParentBackground(holder, isChecked);

        //if true, your checkbox will be selected, else unselected
        holder.checkbox.setChecked(mAppDisplayList.get(position).isChecked());

        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the event fires rather than captured at bind, so a row
                // moved by animateTo still updates the right item.
                AppListItem modelData = mAppDisplayList.get(holder.getAdapterPosition());
                modelData.setChecked(isChecked);
                updateCardParentBackground(holder, isChecked);
            }
        });

        // A row tap flips the checkbox, which fires the listener above to store the new state and
        // recolor the card.
        holder.mParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = mAppDisplayList.get(holder.getAdapterPosition()).isChecked();
                holder.checkbox.setChecked(!isChecked);
                updateCardParentBackground(holder, !isChecked);
            }
        });
    }

    /**
     * Picks one fixed color for checked and another for unchecked. It runs on bind as well as on
     * each change, so a recycled card never keeps the previous row's color.
     */
    private void updateCardParentBackground(ViewHolder holder, boolean isChecked) {
        if (isChecked) {
            holder.mCardParent.setCardBackgroundColor(Color.parseColor("#f1b92d"));
        } else {
            holder.mCardParent.setCardBackgroundColor(Color.parseColor("#c0ab47bc"));
        }
    }

    @Override
    public int getItemCount() {
        return mAppDisplayList.size();
    }

    /**
     * Order matters: removals leave only items that stay, additions then insert missing items at
     * their new index, and moves fix the order of the rest. Matching uses contains and indexOf, so
     * it depends on AppListItem's equals.
     */
    public void animateTo(List<AppListItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<AppListItem> newModels) {
        Log.i(TAG, "applyAndAnimateRemovals: List Size " + mAppDisplayList.size());
        // Walks from the end so that removing index i doesn't shift items not yet visited. With
        // [A,B,C] and new list [A], C goes at 2, then B at 1.
        for (int i = mAppDisplayList.size() - 1; i >= 0; i--) {
            final AppListItem model = mAppDisplayList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
        Log.i(TAG, "applyAndAnimateRemovals: " + mAppDisplayList.size());
    }

    private void applyAndAnimateAdditions(List<AppListItem> newModels) {
        Log.i(TAG, "applyAndAnimateAdditions: " + mAppDisplayList.size());
        // Inserts each missing item at its index in the new list, and earlier slots are already in
        // place. For example, old [A,C] and new [A,B,C] puts B at 1, giving [A,B,C].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final AppListItem model = newModels.get(i);
            Log.i(TAG, "applyAndAnimateAdditions: " + model);
            if (!mAppDisplayList.contains(model)) {
                addItem(i, model);
            }
        }
        Log.i(TAG, "applyAndAnimateAdditions: " + mAppDisplayList.size());
    }

    private void applyAndAnimateMovedItems(List<AppListItem> newModels) {
        Log.i(TAG, "applyAndAnimateMovedItems: " + mAppDisplayList.size());
        // Goes from the last target slot back to 0, and items not found (indexOf -1) are skipped.
        // For example, old [B,A] and new [A,B]: at 1, B is moved from 0, giving [A,B]; at 0, A
        // already fits.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final AppListItem model = newModels.get(toPosition);
            final int fromPosition = mAppDisplayList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
        Log.i(TAG, "applyAndAnimateMovedItems: " + mAppDisplayList.size());
    }

    /**
     * Returns the removed item after notifying, so the row animates out. The position must lie in
     * 0..size-1 or ArrayList throws.
     */
    public AppListItem removeItem(int position) {
        Log.i(TAG, "removeItem: " + mAppDisplayList.size());
        final AppListItem model = mAppDisplayList.remove(position);
        notifyItemRemoved(position);
        Log.i(TAG, "removeItem: " + mAppDisplayList.size());
        return model;
    }

    public void addItem(int position, AppListItem model) {
        Log.i(TAG, "addItem: " + mAppDisplayList.size());
        mAppDisplayList.add(position, model);
        notifyItemInserted(position);
        Log.i(TAG, "addItem: " + mAppDisplayList.size());
    }

    /**
     * The item is removed first and then reinserted, so it ends exactly at toPosition, as
     * notifyItemMoved reports.
     */
    public void moveItem(int fromPosition, int toPosition) {
        Log.i(TAG, "moveItem: " + mAppDisplayList.size());
        final AppListItem model = mAppDisplayList.remove(fromPosition);
        mAppDisplayList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
        Log.i(TAG, "moveItem: " + mAppDisplayList.size());
    }

    /**
     * Looks up the card, row layout, name, icon and checkbox once per inflated view, so a bind
     * doesn't search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView appName;
        private ImageView appIcon;
        private CheckBox checkbox;
        private RelativeLayout mParentLayout;
        private CardView mCardParent;
        private Context context;

        public ViewHolder(View v) {
            super(v);

            mCardParent = (CardView) v.findViewById(R.id.cardParent);
            mParentLayout = (RelativeLayout) v.findViewById(R.id.parentLinearLayout);
            appName = (TextView) v.findViewById(R.id.txt_app_name);
            appIcon = (ImageView) v.findViewById(R.id.icn_app_icon);
            checkbox = (CheckBox) v.findViewById(R.id.checkbox);
            this.context = v.getContext();
        }

        /**
         * Sets only the name and icon; the checked state and card color come from
         * onBindViewHolder.
         */
        public void bindData(AppListItem appListItem) {
            String appNametext = appListItem.getAppName();
            Drawable appIconRes = appListItem.getAppIcon();

            appName.setText(appNametext);
            appIcon.setImageDrawable(appIconRes);
        }
    }
}
