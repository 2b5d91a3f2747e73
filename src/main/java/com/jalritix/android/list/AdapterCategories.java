/*
 * Shows a fixed list of categories, each row with a name and an image, and reports row taps
 * through RecyclerViewClickListener.categoryClicked with the adapter position. getItem maps that
 * position back to a Category. The list is kept by reference and never changed here.
 */
package com.jalritix.android.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.R;
import com.jalritix.android.items.Category;

import java.util.ArrayList;

public class AdapterCategories extends RecyclerView.Adapter<AdapterCategories.ViewHolder> {
    private RecyclerViewClickListener recyclerViewClickListener;
    private ArrayList<Category> mCategories;

    public AdapterCategories(ArrayList<Category> categories, RecyclerViewClickListener listener) {
        recyclerViewClickListener = listener;
        mCategories = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jalritix_category, parent, false);
        return new ViewHolder(view, recyclerViewClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mCategoryName.setText(mCategories.get(position).getName());
        // The category image is set as the logo view's background, not as its image content.
        holder.mLogo.setBackground(mCategories.get(position).getImage());
    }

    @Override
    public int getItemCount() {
        // The list must not be null here, because unlike getItem this method does not check it.
        return mCategories.size();
    }

    public Category getItem(int position) {
        // Gives null for a null list or a position at or past the end. For example, with 3
        // categories, position 3 gives null.
        if(mCategories != null && mCategories.size() > position)
            return mCategories.get(position);
        else return null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mLogo;
        public TextView mCategoryName;
        RecyclerViewClickListener recyclerViewClickListener;

        public ViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            recyclerViewClickListener = listener;
            itemView.setOnClickListener(this);
            mLogo = (ImageView) itemView.findViewById(R.id.image_view);
            mCategoryName = (TextView) itemView.findViewById(R.id.description);
        }

        @Override
        public void onClick(View v) {
            // The listener receives the raw adapter position, which can be
            // RecyclerView.NO_POSITION (-1) while a layout is pending.
            if(recyclerViewClickListener != null)
                recyclerViewClickListener.categoryClicked(getAdapterPosition());
        }
    }

    public interface RecyclerViewClickListener{
        void categoryClicked(int position);
    }
}
