/*
 * Splits one flat RecyclerView position range into header, content and footer parts and sends view
 * creation and binding to per-part abstract methods. getItemCount asks the subclass for the three
 * counts and caches them; onBindViewHolder, getItemViewType and notifyFooterItemRemoved then map
 * positions with those cached counts, so they reflect the counts from the last getItemCount call.
 * View types are folded into bands of 1000: headers from 0, footers from 1000, content from 2000,
 * and onCreateViewHolder subtracts the band start before calling the subclass.
 */
package com.jalritix.android.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter made of three parts in this order: header items, content items and
 * footer items. Subclasses work with positions and view types inside each part.
 */
public abstract class HeaderFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each part gets its own band of view types; a part's own types must stay below this.
     */
    private static final int VIEW_TYPE_MAX_COUNT = 1000;
    /**
     * The band starts are 0, 1000 and 2000, and content ends below 3000.
     */
    private static final int HEADER_VIEW_TYPE_OFFSET = 0;
    private static final int FOOTER_VIEW_TYPE_OFFSET = HEADER_VIEW_TYPE_OFFSET + VIEW_TYPE_MAX_COUNT;
    private static final int CONTENT_VIEW_TYPE_OFFSET = FOOTER_VIEW_TYPE_OFFSET + VIEW_TYPE_MAX_COUNT;

    /**
     * Cached copies of the subclass counts, refreshed only by getItemCount.
     */
    private int mHeaderItemCount;
    private int mContentItemCount;
    private int mFooterItemCount;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A value of 2005, for example, falls in the content band and reaches
        // onCreateContentItemViewHolder as type 5.
        if (viewType >= HEADER_VIEW_TYPE_OFFSET && viewType < FOOTER_VIEW_TYPE_OFFSET) {
            return onCreateHeaderItemViewHolder(parent, viewType - HEADER_VIEW_TYPE_OFFSET);
        } else if (viewType >= FOOTER_VIEW_TYPE_OFFSET && viewType < CONTENT_VIEW_TYPE_OFFSET) {
            return onCreateFooterItemViewHolder(parent, viewType - FOOTER_VIEW_TYPE_OFFSET);
        } else if (viewType >= CONTENT_VIEW_TYPE_OFFSET && viewType < CONTENT_VIEW_TYPE_OFFSET + VIEW_TYPE_MAX_COUNT) {
            return onCreateContentItemViewHolder(parent, viewType - CONTENT_VIEW_TYPE_OFFSET);
        }
        // Reached for negative types or types at or above 3000.
        throw new IllegalStateException("Unknown view type " + viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With 2 headers, 3 content items and 1 footer, position 4 binds content index 2 and
        // position 5 binds footer index 0.
        if (mHeaderItemCount > 0 && position < mHeaderItemCount) {
            onBindHeaderItemViewHolder(holder, position);
        } else if (mContentItemCount > 0 && position - mHeaderItemCount < mContentItemCount) {
            onBindContentItemViewHolder(holder, position - mHeaderItemCount);
        } else {
            // Footers get every remaining position, including all positions past the headers when
            // there is no content.
            onBindFooterItemViewHolder(holder, position - mHeaderItemCount - mContentItemCount);
        }
    }

    @Override
    public final int getItemCount() {
        // Refreshing the counts here keeps the position mapping in the other methods in step with
        // the item count RecyclerView was given.
        mHeaderItemCount = getHeaderItemCount();
        mContentItemCount = getContentItemCount();
        mFooterItemCount = getFooterItemCount();
        return mHeaderItemCount + mContentItemCount + mFooterItemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        // Headers always report the band start, so onCreateHeaderItemViewHolder always receives
        // type 0; footers likewise always get type 0.
        if (mHeaderItemCount > 0 && position < mHeaderItemCount) {
            return HEADER_VIEW_TYPE_OFFSET;
        } else if (mContentItemCount > 0 && position - mHeaderItemCount < mContentItemCount) {
            int contentViewType = getContentItemViewType(position - mHeaderItemCount);
            // A type outside 0..999 would spill into another band; 1000 would become 3000, which
            // onCreateViewHolder rejects.
            if (contentViewType < 0 || contentViewType >= VIEW_TYPE_MAX_COUNT) {
                throw new IllegalStateException("Content view type " + contentViewType
                        + " is out of range 0.." + (VIEW_TYPE_MAX_COUNT - 1));
            }
            return CONTENT_VIEW_TYPE_OFFSET + contentViewType;
        }
        return FOOTER_VIEW_TYPE_OFFSET;
    }

    /**
     * View type of a content item, 0 to 999.
     */
    protected int getContentItemViewType(int position) {
        // One content view type unless a subclass overrides this.
        return 0;
    }

    /**
     * Tells the list that a footer item was inserted at the given footer position.
     */
    public final void notifyFooterItemInserted(int position) {
        // Fresh counts are read because the subclass has already added the footer, while the
        // cached counts still hold the old sizes.
        int newHeaderItemCount = getHeaderItemCount();
        int newContentItemCount = getContentItemCount();
        int newFooterItemCount = getFooterItemCount();
        if (position < 0 || position >= newFooterItemCount) {
            throw new IndexOutOfBoundsException("The given position " + position
                    + " is not within the position bounds for footer items [0 - " + (newFooterItemCount - 1) + "].");
        }
        // With 2 headers and 3 content items, footer position 0 becomes adapter position 5.
        notifyItemInserted(position + newHeaderItemCount + newContentItemCount);
    }

    /**
     * Tells the list that the footer item at the given footer position was removed.
     */
    public final void notifyFooterItemRemoved(int position) {
        // The cached counts still describe the list before removal, so the bounds check uses the
        // old footer range.
        if (position < 0 || position >= mFooterItemCount) {
            throw new IndexOutOfBoundsException("The given position " + position
                    + " is not within the position bounds for footer items [0 - " + (mFooterItemCount - 1) + "].");
        }
        // Footer positions start after all header and content items.
        notifyItemRemoved(position + mHeaderItemCount + mContentItemCount);
    }

    protected abstract int getHeaderItemCount();

    protected abstract int getFooterItemCount();

    protected abstract int getContentItemCount();

    protected abstract RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType);

    protected abstract RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType);

    protected abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType);

    protected abstract void onBindHeaderItemViewHolder(RecyclerView.ViewHolder headerViewHolder, int position);

    protected abstract void onBindFooterItemViewHolder(RecyclerView.ViewHolder footerViewHolder, int position);

    protected abstract void onBindContentItemViewHolder(RecyclerView.ViewHolder contentViewHolder, int position);
}
