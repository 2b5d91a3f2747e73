/*
 * Stand-in for the sectioned-recyclerview-adapter library's StatelessSection (not served),
 * written from the app's list/RewardHeader and list/RewardSection: one section of a
 * SectionedRecyclerViewAdapter, an optional header row followed by getContentItemsTotal() item
 * rows, each made and bound by the subclass.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StatelessSection {

    private final SectionParameters mParameters;

    public StatelessSection(SectionParameters sectionParameters) {
        mParameters = sectionParameters;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** position counts the section's items from 0, the header not included. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** A section with a header layout that keeps no views of its own gets a plain holder. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    boolean hasHeader() {
        return mParameters.headerResourceId != null;
    }

    int getHeaderResourceId() {
        return mParameters.headerResourceId;
    }

    int getItemResourceId() {
        return mParameters.itemResourceId;
    }

    /** Rows this section takes in the adapter: its header (if any) and its items. */
    int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }
}
