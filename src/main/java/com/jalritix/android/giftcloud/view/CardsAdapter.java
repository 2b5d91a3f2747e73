/*
 * Turns an array of gift records into grid cells that show each gift's face plate image and its
 * text. Only gifts that are marked available and have a variable denomination or at least one
 * fixed denomination are shown. setData filters the array, caches the count and notifies the view.
 * getView then binds cells, reusing views through a holder kept in each view's tag. reset empties
 * both the list and the count. The column width is worked out once in the constructor and sizes
 * every plate image request.
 */
package com.jalritix.android.giftcloud.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.giftcloud.net.ImageUrlFormatter;
import com.jalritix.android.giftcloud.net.responses.Gifts;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CardsAdapter extends BaseAdapter {

    private List<Gifts.GiftTransferObject> mGifts;
    private int mCnt = 0;
    private LinkedList<CardViewHolder> mHolders = new LinkedList<>();
    private int textPrimaryColor;
    private int mImageWidth = 300;
    private Resources mResources;
    private final LayoutInflater mInflter;

    public CardsAdapter(Context context) {
        super();
        mResources = context.getResources();
        mInflter = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Calculate size for the card plate images
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Image width is the display width split evenly over the grid's columns; for example, 1080
        // px over 3 columns requests 360 px images.
        mImageWidth = wm.getDefaultDisplay().getWidth() / mResources.getInteger(R.integer.grid_collumns_giftcloud);

        TypedValue typeValue = new TypedValue();
        int[] textColorAttr = new int[] { android.R.attr.textColorPrimary };
        TypedArray a = context.obtainStyledAttributes(typeValue.data, textColorAttr);
        // Red is the fallback colour when the primary text colour attribute does not resolve.
        this.textPrimaryColor = a.getColor(0, Color.RED);
        a.recycle();
    }

    public void setData(Gifts.GiftTransferObject[] gifts) {
        // A null array throws here, so callers must pass an array, even an empty one. Capacity is
        // sized for the whole input, although filtering may keep fewer items.
        mGifts = new ArrayList<>(gifts.length);
        for(Gifts.GiftTransferObject item : gifts) {
            if(isAvailable(item)) {
                mGifts.add(item);
            }
        }

        // The count is cached here, so the list and the count only stay in step through setData and reset.
        mCnt = mGifts != null ? mGifts.size() : 0;
        // getCount reads the cached count, so the view sees the new items only after this
        // notification.
        notifyDataSetChanged();
    }

    /**
     * Both rules must hold. For example, an available gift with no variable denomination and an
     * empty fixed list is dropped.
     */
    private boolean isAvailable(Gifts.GiftTransferObject gift){
        return gift.isAvailable &&
                (gift.denominationVariable != null ||
                        (gift.denominationsFixed != null && gift.denominationsFixed.length > 0));
    }

    /**
     * Clears the list, zeroes the cached count and sends a change notice so the view refreshes.
     */
    public void reset() {
        if(mGifts != null) {
            mGifts.clear();
        }
        mCnt = 0;
        notifyDataSetChanged();
        // Holders are cleared after the notification, together with the list and count.
        if(mHolders != null) {
            mHolders.clear();
        }
    }

    @Override
    public int getCount() {
        return mCnt;
    }

    @Override
    public Gifts.GiftTransferObject getItem(int position) {
        return mGifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions run from 0 to the cached count minus one, so this is only reached after
        // setData has filled the list.
        Gifts.GiftTransferObject gift = getItem(position);
        CardViewHolder holder;
        // A view is inflated only when the list has no recycled view to offer. Recycled views
        // bring their holder back through the tag.
        if(convertView == null) {
            convertView = mInflter.inflate(R.layout.card_view, parent, false);
            holder = new CardViewHolder();
            mHolders.add(holder);
            holder.plate = convertView.findViewById(R.id.card_plate);
            holder.description = convertView.findViewById(R.id.card_description);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        // Every bind sets the image again, because a recycled view still shows the previous gift's
        // plate.
        holder.plate.setImageUrl(ImageUrlFormatter.format(gift.facePlateUrl, mImageWidth, ""), App.getImageLoader());
        // The colour is applied on every bind rather than once at inflation.
        holder.description.setTextColor(textPrimaryColor);
        holder.description.setText(gift.getFacePlate());

        return convertView;
    }

    /**
     * Caches the two child views so recycled cells skip the findViewById lookups.
     */
    private static class CardViewHolder {
        NetworkImageView plate;
        TextView description;
    }
}
