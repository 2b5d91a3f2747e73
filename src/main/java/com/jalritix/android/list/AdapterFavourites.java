/*
 * Shows a list of favourite merchants as rows with a logo and a name, plus at most one footer row
 * and no header rows. The merchant list passed in is held by reference, so resetAdapter and
 * addEvents change the caller's list in place. One MultiSelector is shared by every row holder: a
 * long press puts the list into selection mode, after which taps toggle rows instead of reporting
 * clicks. getVenuesToDelete turns the selected positions into merchant ids, and clearSelections
 * leaves selection mode.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;
import java.util.List;

public class AdapterFavourites extends HeaderFooterRecyclerViewAdapter {

    Context ctx;
    /**
     * Number of footer rows, either 0 or 1; addFooter and removeFooter switch it.
     */
    private int nFooter = 0;
    private ArrayList<Merchant> merchants;
    private  RecyclerViewClickListener recyclerViewClickListener;

    /**
     * Passed to every content holder, so selection state is kept here rather than in any one row.
     */
    MultiSelector multiSelector = new MultiSelector();

    public AdapterFavourites(RecyclerViewClickListener recyclerViewClickListener, ArrayList<Merchant> merchants, Context ctx) {
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.merchants = merchants;
        this.ctx = ctx;
        notifyDataSetChanged();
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
        // With no list, the adapter shows no content rows instead of failing.
        return (merchants!=null)?merchants.size():0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup viewGroup, int i) {
        // The footer layout is inflated but never bound, so each footer row looks the same.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_footer, viewGroup, false);
        return new ViewHolderFooter(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_venue, viewGroup, false);
        return new ViewHolderImage(v, recyclerViewClickListener, multiSelector);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolderImage holder = (ViewHolderImage) viewHolder;
        // The position is stored as a string with a leading space, so row 3 is tagged " 3".
        holder.mImageView.setTag(" "+i);
        // The default image is set before the URL, so it is in place for the load.
        holder.mImageView.setDefaultImageResId(R.drawable.no_img_yet);
        holder.mImageView.setImageUrl(Utils.getImagePath(null, merchants.get(i).merchantLogo, null, ctx, 1), App.getImageLoader(), true);
        holder.mTextView.setText(merchants.get(i).merchantName);
    }

    public void resetAdapter() {
        // The view is notified, so it stops showing the cleared rows.
        if (merchants != null) {
            merchants.clear();
        }
        notifyDataSetChanged();
    }

    public void addEvents(ArrayList<Merchant> events) {
        // When no list was given, the new merchants are dropped and only the refresh runs.
        if (merchants != null) {
            merchants.addAll(events);
        }
        notifyDataSetChanged();
    }

    public void addFooter() {
        // A single footer is inserted at footer index 0.
        nFooter = 1;
        notifyFooterItemInserted(0);
    }

    public void removeFooter() {
        // The guard makes a second call do nothing, so removal is not reported twice.
        if (nFooter > 0) {
            notifyFooterItemRemoved(0);
            nFooter = 0;
        }

    }

    public Merchant getEvent(int pos) {
        if (merchants != null) {
            // A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
            return merchants.get(pos);
        }

        return null;
    }

    public List<Integer> getVenuesToDelete() {
        List<Integer> indexes = multiSelector.getSelectedPositions();
        if(indexes != null && indexes.size() > 0) {
            for (int i = 0; i < indexes.size(); i++) {
                // Each selected position is replaced in that list by the id of the merchant at
                // that position, so selections at positions 0 and 2 become the ids of merchants 0
                // and 2.
                indexes.set(i, merchants.get(indexes.get(i)).merchantId);
            }
        }
        return indexes;
    }

    public static class ViewHolderFooter extends RecyclerView.ViewHolder {

        public ViewHolderFooter(View v) {
            super(v);

        }
    }

    public static class ViewHolderImage extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {
        public NetworkImageView mImageView;
        public TextView mTextView;
        RecyclerViewClickListener recyclerViewClickListener;
        MultiSelector multiSelector;

        public ViewHolderImage(View itemView, RecyclerViewClickListener recyclerViewClickListener, MultiSelector multiSelector) {
            // SwappingHolder uses the shared selector to swap the row background while selection
            // mode is on.
            super(itemView, multiSelector);
            this.multiSelector = multiSelector;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.setSelectionModeBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.selector_favorites));

            this.recyclerViewClickListener = recyclerViewClickListener;
            mImageView = (NetworkImageView) itemView.findViewById(R.id.image);
            mTextView = (TextView) itemView.findViewById(R.id.description);
        }

        @Override
        public void onClick(View v) {
            // In selection mode a tap toggles this row; otherwise the row's adapter position goes
            // to the listener.
            if(multiSelector.isSelectable()) {
                multiSelector.tapSelection(this);
            } else if (recyclerViewClickListener != null) {
                recyclerViewClickListener.itemClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(!multiSelector.isSelectable()) {
                // The first long press turns on selection mode, selects the pressed row and tells
                // the listener that multi-choice has started; later long presses change nothing.
                multiSelector.setSelectable(true);
                multiSelector.tapSelection(this);
                if (recyclerViewClickListener != null) {
                    recyclerViewClickListener.multichoiceStatus(true);
                }
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    public void clearSelections() {
        // Selections are cleared before leaving selection mode, so taps again report itemClicked.
        multiSelector.clearSelections();
        multiSelector.setSelectable(false);
    }

    public interface RecyclerViewClickListener {
        void itemClicked(int position);
        void multichoiceStatus(boolean state);
    }
}
