/*
 * Lists merchants as tiles showing a logo and a name, and reports taps by position. Each content
 * row inflates view_venue and is bound from the merchant at that position. Footers use
 * view_footer, and no header rows are reported.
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
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

public class AdapterSimilarMerchants extends HeaderFooterRecyclerViewAdapter {

    /**
     * Footer row count reported to the base adapter through getFooterItemCount; it starts at 0.
     */
    private int nFooter = 0;

    private RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Held by reference, so resetAdapter clears the list the caller passed in.
     */
    private ArrayList<Merchant> merchants;
    Context ctx;

    public AdapterSimilarMerchants(RecyclerViewClickListener recyclerViewClickListener, ArrayList<Merchant> merchants, Context ctx){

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
        return merchants != null? merchants.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer, parent, false);
        return new ViewHolderFooter(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_venue, parent, false);
        return new ViewHolderImage(view, recyclerViewClickListener);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolderImage viewHolderImage = (ViewHolderImage) holder;
        // The tag is the position with a leading space; for example, position 4 becomes " 4".
        viewHolderImage.mImageView.setTag(" " + position);
        // The default image is set before the URL, so it is in place when the load starts.
        viewHolderImage.mImageView.setDefaultImageResId(R.drawable.no_img_yet);
        // Utils.getImagePath builds the logo URL from the merchant logo field.
        viewHolderImage.mImageView.setImageUrl(Utils.getImagePath(null, merchants.get(position).merchantLogo, null, ctx, 1), App.getImageLoader(), true);
        viewHolderImage.mTextView.setText(merchants.get(position).merchantName);
    }

    /**
     * Receives the adapter position of a tapped tile.
     */
    public interface RecyclerViewClickListener {
        void itemClicked(int position);
    }

    public static class ViewHolderImage extends RecyclerView.ViewHolder implements View.OnClickListener {
        public NetworkImageView mImageView;
        public TextView mTextView;

        RecyclerViewClickListener recyclerViewClickListener;

        public ViewHolderImage(View view, RecyclerViewClickListener recyclerViewClickListener) {
            super(view);
            view.setOnClickListener(this);
            this.recyclerViewClickListener = recyclerViewClickListener;

            mImageView = (NetworkImageView) view.findViewById(R.id.image);
            mTextView = (TextView) view.findViewById(R.id.description);
        }

        @Override
        public void onClick(View view) {

            // Taps are ignored when no listener was given. Otherwise the adapter position is
            // passed on, which is RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
            if(recyclerViewClickListener != null)
                recyclerViewClickListener.itemClicked(getAdapterPosition());
        }
    }

    public static class ViewHolderFooter extends RecyclerView.ViewHolder {

        public ViewHolderFooter(View view) {
            super(view);
        }
    }

    /**
     * Clears the list in place without notifying RecyclerView, so the caller has to refresh the
     * view afterwards.
     */
    public void resetAdapter(){

        if(merchants != null)
            merchants.clear();
    }

    public Merchant getMerchant(int position){
        // Returns null for a null list or for a position at or past the end; a negative position
        // throws from ArrayList.get.
        if(merchants != null && merchants.size() > position)
            return merchants.get(position);

        return null;
    }
}
