/*
 * Shows search hits as rows with a logo, an HTML-formatted trading name and an offer count, and
 * reports taps by adapter position. The adapter keeps a reference to the list it is given.
 * setItems swaps that reference, and resetAdapter empties and drops it; both refresh the view.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.list.items.SearchHit;

import java.util.ArrayList;

public class AdapterSearchResults extends RecyclerView.Adapter<AdapterSearchResults.ViewHolder> {

    private RecyclerViewClickListener recyclerViewClickListener;
    /**
     * A null list is allowed and shows as empty through getItemCount.
     */
    private ArrayList<SearchHit> mItems;
    /**
     * Text placed after the offer count, supplied by the caller.
     */
    private String offersAvailable;
    private Context ctx;

    public AdapterSearchResults(Context ctx, ArrayList<SearchHit> mItems, RecyclerViewClickListener recyclerViewClickListener, String _offersAvailable){
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.mItems = mItems;
        this.ctx = ctx;
        this.offersAvailable = _offersAvailable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_result, parent, false);
        return new ViewHolder(view, recyclerViewClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.logo.setImageUrl(mItems.get(position).getLogoPath(), App.getImageLoader(), true);
        // The trading name goes through Html.fromHtml, so any markup in it is rendered rather than
        // shown as tags.
        holder.title.setText(Html.fromHtml(mItems.get(position).getTradingName()));

        // A positive count shows the number and the suffix; for example, 3 and "offers available"
        // give "3 offers available". Zero or less shows the no-offers string instead.
        if( mItems.get(position).getTotalOffers() > 0) {
            holder.totalOffers.setText(mItems.get(position).getTotalOffers() + " " + offersAvailable);
        }
        else
            holder.totalOffers.setText(ctx.getString(R.string.Filler_title_no_offers));
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public NetworkImageView logo;
        public TextView title;
        public TextView totalOffers;

        RecyclerViewClickListener recyclerViewClickListener;

        public ViewHolder(View view, RecyclerViewClickListener recyclerViewClickListener) {
            super(view);
            this.recyclerViewClickListener = recyclerViewClickListener;
            view.setOnClickListener(this);

            logo = (NetworkImageView) view.findViewById(R.id.SearchResult_logo);
            title = (TextView) view.findViewById(R.id.SearchResult_title);
            totalOffers = (TextView) view.findViewById(R.id.SearchResult_totalOffers);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the holder is no
            // longer bound, and that value is passed on unchanged.
            if(recyclerViewClickListener != null)
                recyclerViewClickListener.searchResultClicked(getAdapterPosition());
        }
    }

    public interface RecyclerViewClickListener {
        void searchResultClicked(int position);
    }

    public SearchHit getItem(int position){

        // Only the upper bound is checked, so a negative position throws from ArrayList.get.
        if(mItems != null && mItems.size() > position)
            return mItems.get(position);

        return null;
    }

    public void resetAdapter(){
        // Clearing empties the list object the caller passed in. The reference is then dropped, so
        // getItemCount returns 0 until setItems is called.
        if(mItems != null)
            mItems.clear();
        mItems = null;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<SearchHit> items){
        // Keeps the caller's list by reference, not as a copy.
        mItems = items;
        notifyDataSetChanged();
    }
}
