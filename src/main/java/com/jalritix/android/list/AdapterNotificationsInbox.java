package com.jalritix.android.list;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.jalritix.android.R;
import com.jalritix.android.notifications.NotificationMessage;

import java.util.ArrayList;
import java.util.List;

public class AdapterNotificationsInbox extends HeaderFooterRecyclerViewAdapter {

    private int unreadItems = 0;
    private ArrayList<NotificationMessage> notifications;
    private RecyclerViewClickListener recyclerViewClickListener;
    public static final int OFFER = 0;
    private int nFooter = 0;
    MultiSelector multiSelector = new MultiSelector();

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
        if (notifications != null)
            return notifications.size();
        else
            return 0;
    }

    public interface RecyclerViewClickListener {
        void itemClicked(int position);

        void multichoiceStatus();
    }

    @Override
    protected int getContentItemViewType(int position) {
        return OFFER;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent,
                                                                   int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent,
                                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer, parent, false);
        RecyclerView.ViewHolder holder = new AdapterNotificationsInbox.ViewHolderFooter(v);
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent,
                                                                    int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        RecyclerView.ViewHolder holder = new OfferViewHolder(v, recyclerViewClickListener, multiSelector);
        return holder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        // do nothing
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder vh, int position) {
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindOfferViewHolder(vh, position);
    }

    private void bindOfferViewHolder(RecyclerView.ViewHolder vh, int position) {
        OfferViewHolder vholder = (OfferViewHolder) vh;
        // Newest notifications are shown first, so positions index the list from the end
        vholder.offer.setText(notifications.get(notifications.size() - 1 - position).getDetails());
        vholder.date.setText(notifications.get(notifications.size() - 1 - position).getDate());
        vholder.time.setText(notifications.get(notifications.size() - 1 - position).getTime());

        if (position < unreadItems)
            vholder.image.setImageResource(R.drawable.notification_unread);
        if (position < unreadItems)
            vholder.offer.setTypeface(null, Typeface.BOLD);
        else
            vholder.offer.setTypeface(null, Typeface.NORMAL);
    }

    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ViewHolderFooter(View itemView) {
            super(itemView);
        }
    }

    public static class OfferViewHolder extends SwappingHolder implements
            View.OnClickListener, View.OnLongClickListener {
        public ImageView image;
        public TextView offer;
        public TextView date;
        public TextView time;
        MultiSelector multiSelector;
        RecyclerViewClickListener recyclerViewClickListener;

        @Override
        public void onClick(View v) {
            if (multiSelector.isSelectable()) {
                multiSelector.tapSelection(this);
            } else {
                if (recyclerViewClickListener != null)
                    recyclerViewClickListener.itemClicked(getAdapterPosition());
            }


        }

        public OfferViewHolder(View itemView, RecyclerViewClickListener recyclerViewClickListener, MultiSelector multiSelector) {
            super(itemView, multiSelector);
            this.multiSelector = multiSelector;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            setSelectionModeBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.selector_favorites));
            this.recyclerViewClickListener = recyclerViewClickListener;
            image = itemView.findViewById(R.id.notification_image);
            offer = itemView.findViewById(R.id.list_parent_txt_offer);
            date = itemView.findViewById(R.id.notification_date);
            time = itemView.findViewById(R.id.notification_time);
        }

        @Override
        public boolean onLongClick(View v) {

            if (!multiSelector.isSelectable()) {
                multiSelector.setSelectable(true);
                multiSelector.tapSelection(this);

                if (recyclerViewClickListener != null)
                    recyclerViewClickListener.multichoiceStatus();
            }
            // Consumed, so no click follows on release and toggles the row off again.
            return true;
        }
    }

    public void resetAdapter() {
        if (notifications != null)
            notifications.clear();
    }

    public void addEvents(ArrayList<NotificationMessage> incomingNotifications) {
        if (this.notifications != null)
            this.notifications.addAll(incomingNotifications);
        this.notifyDataSetChanged();
    }

    public void removeNotification(NotificationMessage notification) {
        if (notifications != null)
            notifications.remove(notification);
        this.notifyDataSetChanged();
    }

    public NotificationMessage getItem(int position) {
        if (notifications != null)
            return notifications.get(notifications.size() - 1 - position);
        else
            return null;
    }

    public AdapterNotificationsInbox(RecyclerViewClickListener recyclerViewClickListener, ArrayList<NotificationMessage> notifications, int unreadItems) {
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.notifications = notifications;
        this.unreadItems = unreadItems;
        this.notifyDataSetChanged();
    }

    public void clearSelections() {
        multiSelector.clearSelections();
        multiSelector.setSelectable(false);
    }

    public ArrayList<NotificationMessage> getNotificationsToDelete() {
        List<Integer> positions = multiSelector.getSelectedPositions();
        ArrayList<NotificationMessage> selections = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            selections.add(notifications.get(notifications.size() - 1 - positions.get(i)));
        }

        return selections;
    }
}
