/*
 * Feeds a list of RoundableInfo items to a RecyclerView, one row each, with every row inflated
 * from the installed-apps item layout and filled by InstalledAppViewHolder.update. The listener
 * given at construction is passed to every view holder, so row events reach the fragment's
 * listener. setRoundableInfos replaces the whole list and rebinds all rows.
 */
package com.tools.bucket.lab.roundscreencorners.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.fragments.IndividualSettingsFragment;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.view_holders.InstalledAppViewHolder;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsRecyclerViewAdapter extends RecyclerView.Adapter<InstalledAppViewHolder> {

    //internal data
    private List<RoundableInfo> roundableInfos = new ArrayList<>();
    /**
     * Shared by every view holder this adapter creates.
     */
    private IndividualSettingsFragment.OnFragmentInteractionListener listener;

    public InstalledAppsRecyclerViewAdapter(List<RoundableInfo> roundableInfos, IndividualSettingsFragment.OnFragmentInteractionListener listener) {
        // Stored by reference, so this replaces the empty list from the field initializer; a null
        // list here makes getItemCount fail.
        this.roundableInfos = roundableInfos;
        this.listener = listener;
    }

    public void setRoundableInfos(List<RoundableInfo> roundableInfos) {
        this.roundableInfos = roundableInfos;
        // No per-item change is known, so all visible rows are rebound.
        notifyDataSetChanged();
    }

    @Override
    public InstalledAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_installed_apps;
        // Inflating with no parent skips the item layout's root layout params, so lines below set
        // full width and wrapped height by hand.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new InstalledAppViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(InstalledAppViewHolder holder, int position) {
        // Position runs from 0 to getItemCount() - 1, so it always indexes the current list.
        holder.update(roundableInfos.get(position));
    }

    @Override
    public int getItemCount() {
        return roundableInfos.size();
    }
}
