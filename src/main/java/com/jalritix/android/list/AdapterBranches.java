/*
 * Shows a list of branches in a RecyclerView. Each row has a static map image, the name, address
 * parts, town, postcode and distance, and there can be one footer row from view_footer that
 * callers turn on and off with addFooter and removeFooter. No header rows are reported. The list
 * given to the constructor is kept by reference and grown in place by addBranches. A tap on a row
 * passes its adapter position from ViewHolderImage to the RecyclerViewClickListener, and getBranch
 * turns that position back into a Branch.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.Branch;

import java.util.ArrayList;

public class AdapterBranches extends HeaderFooterRecyclerViewAdapter {
    private RecyclerViewClickListener recyclerViewClickListener;
    private ArrayList<Branch> items;
    /**
     * Number of footer rows reported to the base adapter; addFooter sets it to 1 and removeFooter
     * sets it back to 0.
     */
    private int nFooter = 0;
    /**
     * Used only while binding, to read the map zoom and size integer resources and to format the
     * distance text.
     */
    Context ctx;

    public AdapterBranches(RecyclerViewClickListener listener, ArrayList<Branch> branches, Context ctx) {
        recyclerViewClickListener = listener;
        items = branches;
        this.ctx = ctx;
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getFooterItemCount() {
        return nFooter;
    }

    @Override
    protected int getContentItemCount() {
        if (items != null) {
            return items.size();
        } else return 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer, parent, false);
        return new ViewHolderFooter(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_map_branch_row, parent, false);
        return new ViewHolderImage(view, recyclerViewClickListener);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The coordinates are stored as strings and parsed here with Double.valueOf, so a null or
        // non-numeric longitude or latitude throws instead of binding; the zoom and both size
        // arguments come from integer resources, with map_width used for the last two.
        String imageUrl = Utils.getStaticMapPath(Double.valueOf(items.get(position).longitude),
                Double.valueOf(items.get(position).latitude),
                ctx.getResources().getInteger(R.integer.map_zoom),
                ctx.getResources().getInteger(R.integer.map_width),
                ctx.getResources().getInteger(R.integer.map_width));


        // Content holders are created by onCreateContentItemViewHolder as ViewHolderImage, which
        // is why this cast matches the views used below.
        ViewHolderImage itemImage = ((ViewHolderImage) viewHolder);
        itemImage.mapImageView.setImageUrl(imageUrl, App.getImageLoader(), true);

        itemImage.title.setText(items.get(position).name);
        itemImage.title.setTypeface(Typeface.DEFAULT_BOLD);
        itemImage.address1.setText(items.get(position).branchesAddress1);
        // An optional field is hidden when it is null, empty or the literal text "null". For
        // example, branchesAddress2 = "null" makes address2 GONE, so it takes no space in the row.
        if (items.get(position).branchesAddress2 != null && !items.get(position).branchesAddress2.equals("") && !items.get(position).branchesAddress2.equals("null")) {
            itemImage.address2.setText(items.get(position).branchesAddress2);
            // Holders are recycled, so VISIBLE has to be set again here; otherwise a row that once
            // hid address2 would keep it hidden for a branch that has one.
            itemImage.address2.setVisibility(View.VISIBLE);
        } else itemImage.address2.setVisibility(View.GONE);

        if (items.get(position).town != null && !items.get(position).town.equals("") && !items.get(position).town.equals("null")) {
            itemImage.town.setText(items.get(position).town);
            itemImage.town.setVisibility(View.VISIBLE);
        } else itemImage.town.setVisibility(View.GONE);

        if (items.get(position).postCode != null && !items.get(position).postCode.equals("") && !items.get(position).postCode.equals("null")) {
            itemImage.postcode.setText(items.get(position).postCode);
            itemImage.postcode.setVisibility(View.VISIBLE);
        } else itemImage.postcode.setVisibility(View.GONE);


        itemImage.postcode.setText(items.get(position).postCode);

        itemImage.distance.setVisibility(View.VISIBLE);
        itemImage.distance.setText(Utils.getDistanceOffer(items.get(position).distance, ctx));
    }

    public interface RecyclerViewClickListener {
        void itemClicked(int position);
    }

    /**
     * Appends to the list the adapter already holds, which is also the caller's list, and then
     * redraws every row. When the held list is null, the new branches are dropped but the refresh
     * still happens.
     */
    public void addBranches(ArrayList<Branch> branches) {
        if (items != null)
            items.addAll(branches);
        notifyDataSetChanged();
    }

    /**
     * The footer count is set before the insert is announced, so the base adapter sees one footer
     * row when it handles the notification.
     */
    public void addFooter() {
        nFooter = 1;
        notifyFooterItemInserted(0);
    }

    public void removeFooter() {
        // The guard means the removal is announced only while a footer is shown, so calling this
        // twice sends one notification.
        if (nFooter > 0) {
            notifyFooterItemRemoved(0);
            nFooter = 0;
        }
    }

    /**
     * Looks up the row's child views once per holder so that binding only sets their values.
     */
    public static class ViewHolderImage extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title, address1, address2, town, postcode, distance;
        public NetworkImageView mapImageView;
        RecyclerViewClickListener recyclerViewClickListener;

        public ViewHolderImage(View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);
            recyclerViewClickListener = listener;

            title = (TextView) itemView.findViewById(R.id.ActMap_row_txt_title);
            address1 = (TextView) itemView.findViewById(R.id.ActMap_row_txt_address_1);
            address2 = (TextView) itemView.findViewById(R.id.ActMap_row_txt_address_2);
            town = (TextView) itemView.findViewById(R.id.ActMap_row_txt_town);
            postcode = (TextView) itemView.findViewById(R.id.ActMap_row_txt_postcode);
            distance = (TextView) itemView.findViewById(R.id.ActMap_row_txt_distance);
            mapImageView = (NetworkImageView) itemView.findViewById(R.id.ActMap_row_img_map);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending;
            // the listener gets that value unchanged.
            if (recyclerViewClickListener != null)
                recyclerViewClickListener.itemClicked(getAdapterPosition());
        }
    }

    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ViewHolderFooter(View itemView) {
            super(itemView);
        }
    }

    /**
     * The position is used directly as an index into items with no range check, so a position
     * outside the list throws; null is returned only when the list itself is null.
     */
    public Branch getBranch(int adapterPosition) {

        if (items != null) {
            return items.get(adapterPosition);
        }
        return null;
    }
}
