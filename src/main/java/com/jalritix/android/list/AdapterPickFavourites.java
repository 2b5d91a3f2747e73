/*
 * Shows merchants as rows with a logo and a name, where each tap toggles that row's selection.
 * Selected rows can then be read back as merchant ids or names. The adapter makes one
 * MultiSelector and hands it to every ViewHolderImage it creates. A holder's click writes the
 * selection into it, binding reads it back to show or hide the heart icon, and the two getters
 * turn its selected positions into merchant data. The header count is fixed at zero, and the
 * footer count comes from nFooter, which starts at zero.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class AdapterPickFavourites extends HeaderFooterRecyclerViewAdapter {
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
        // A null list counts as no rows, so the adapter can exist before data is supplied.
        if (merchants != null)
            return merchants.size();
        else
            return 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        // Footer rows are only inflated; there is nothing to bind into them.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer, parent, false);

        return new ViewHolderFooter(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pick_favourite, parent, false);

        // Each content holder gets the adapter's own listener and selector, so every row writes
        // into the same selection state.
        return new ViewHolderImage(v, recyclerViewClickListener, multiSelector);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderImage vh = (ViewHolderImage)holder;

        // Tags the image with the row position behind a space, e.g. position 3 gives " 3".
        vh.mImageView.setTag(" " + position);
        // The logo URL is built by Utils.getImagePath from the merchant's logo field and loaded
        // through the app-wide image loader.
        vh.mImageView.setImageUrl(Utils.getImagePath(null, merchants.get(position).merchantLogo, null, ctx, 1), App.getImageLoader(), true);
        vh.mTextView.setText(merchants.get(position).merchantName);

        // Visibility is set in both branches because holders are recycled; without the GONE
        // branch, a reused row could keep the heart of a selected row it showed before.
        if (multiSelector.getSelectedPositions().contains(position)) {
            vh.mHeart.setVisibility(View.VISIBLE);
        }
        else {
            vh.mHeart.setVisibility(View.GONE);
        }
    }


    //region members

    private int nFooter = 0;
    /**
     * The caller's list is stored by reference, so positions here index straight into it.
     */
    private ArrayList<Merchant> merchants;
    Context ctx;
    private RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Shared selection state, created with the adapter and passed into every content holder.
     */
    MultiSelector multiSelector = new MultiSelector();

    //endregion

    //region constructor

    public AdapterPickFavourites(RecyclerViewClickListener clickListener, ArrayList<Merchant> myDataset, Context ctx) {
        this.recyclerViewClickListener = clickListener;
        this.merchants = myDataset;
        this.ctx = ctx;
        this.notifyDataSetChanged();
    }

    //endregion

    //region public

    public List<Integer> getVenueIdsToFavorite() {
        // Overwrites each entry of the list from getSelectedPositions in place and returns that
        // same list, e.g. positions [0, 2] become [id of merchant 0, id of merchant 2]; a null or
        // empty list is returned unchanged.
        List<Integer> selectedItems = multiSelector.getSelectedPositions();
        if (selectedItems != null && selectedItems.size() > 0) {
            // replace each selected position with the id of the merchant at that position
            for (int i = 0; i < selectedItems.size(); i++) {
                selectedItems.set(i, merchants.get(selectedItems.get(i)).merchantId);
            }
        }
        return selectedItems;
    }

    public List<String> getVenueNamesToFavorite() {
        List<Integer> selectedItems = multiSelector.getSelectedPositions();
        List<String> merchantNames = new ArrayList<>();

        if (selectedItems != null && selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                // Inserting at i on a list that has exactly i entries appends, so names keep the
                // order of the selected positions.
                merchantNames.add(i,(merchants.get(selectedItems.get(i)).merchantName));
            }
        }
        return merchantNames;
    }

    //endregion

    //region interfaces

    public interface RecyclerViewClickListener {
        /**
         * Gets the adapter position of the tapped row after its selection has been toggled.
         */
        void itemClicked(int adapterPosition);
    }

    //endregion

    //region viewholder

    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        /**
         * Bare holder for the footer layout.
         */
        public ViewHolderFooter(View v) {
            super(v);
        }
    }

    /**
     * Holder that keeps a reference to the shared selector so a tap can toggle this row's
     * selection.
     */
    public static class ViewHolderImage extends SwappingHolder
            implements View.OnClickListener {
        public NetworkImageView mImageView;
        public TextView mTextView;
        public ImageView mHeart;
        RecyclerViewClickListener recyclerViewClickListener;
        MultiSelector multiSelector;

        public ViewHolderImage(View itemView, RecyclerViewClickListener rvcl, MultiSelector multiSelector) {
            // The selector is passed to SwappingHolder and also kept here for use in onClick.
            super(itemView, multiSelector);
            this.multiSelector = multiSelector;
            itemView.setOnClickListener(this);
            // Clears the background SwappingHolder uses for selection mode.
            setSelectionModeBackgroundDrawable(null);
            recyclerViewClickListener = rvcl;

            mImageView = (NetworkImageView) itemView.findViewById(R.id.image);
            mTextView = (TextView) itemView.findViewById(R.id.description);
            mHeart  = (ImageView) itemView.findViewById(R.id.heart);
        }

        @Override
        public void onClick(View v) {
            // The first tap turns selection mode on, so the check below always passes and even the
            // first tap selects a row instead of only entering the mode.
            if(!multiSelector.isSelectable()) {
                multiSelector.setSelectable(true);
            }

            if(multiSelector.isSelectable()) {
                // Toggles this holder's selection on each tap.
                multiSelector.tapSelection(this);
            }

            // The listener is optional; when it is null, the tap only changes the selection.
            if (recyclerViewClickListener != null) {
                recyclerViewClickListener.itemClicked(getAdapterPosition());
            }
        }
    }
    //endregion
}
