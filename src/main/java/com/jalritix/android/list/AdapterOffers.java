/*
 * Shows a shared list of Merchant entries in a RecyclerView, using one of three row layouts (plain
 * offer row, offer row with a large image, competition card), an optional single footer and no
 * header. getContentItemViewType picks a layout from the merchant's first offer and the current
 * sortBy, onCreateContentItemViewHolder inflates it, and onBindContentItemViewHolder hands the
 * holder to a bind method chosen by holder class. The bind methods share mShowHistory, sortBy and
 * the colors and tag strings cached in the constructor. setSortBy and showHistory change only
 * later binds, because neither notifies the view. Row clicks go from each holder to the
 * RecyclerViewClickListener with the adapter position and one view from the row.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.general.CommunicationConstants;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferInfo;

import java.util.ArrayList;

public class AdapterOffers extends HeaderFooterRecyclerViewAdapter {

    /**
     * View type codes returned by getContentItemViewType and switched on in
     * onCreateContentItemViewHolder, so each must keep a distinct value.
     */
    public static final int OFFER = 0;
    public static final int COMPETITION = 1;
    public static final int OFFER_IMAGE = 2;

    /**
     * Resolved once in the constructor, with red as the fallback when the attribute yields no
     * color. It is set again on every bind because holders are recycled and the unavailable-offer
     * branch may have dimmed them.
     */
    private int textPrimaryColor;

    private RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Held by reference, not copied: resetAdapter and addMerchant change the caller's list, and
     * changes the caller makes appear only after some notify call.
     */
    private ArrayList<Merchant> items;
    Context ctx;

    /**
     * Either 0 or 1, and reported as the footer count, so it has to stay in step with the footer
     * insert and remove notifications.
     */
    private int nFooter = 0;
    /**
     * Accent color as "#RRGGBB", put into the font tags of secret-code and exclusive titles.
     */
    private String color;
    private String secretCodeTag;
    private String exclusiveTag;
    private String communityeTag;
    private String secretOfferTitle;
    /**
     * Taken from Settings.sort_by when the adapter is built and changed only by setSortBy. It
     * decides both whether image rows are used and whether merchants with several offers are
     * grouped under an "N offers" title.
     */
    private int sortBy = Settings.sort_by;
    /**
     * When true, rows show the redeem date instead of location and distance, the exclusive border
     * is not set and unavailable offers are not dimmed.
     */
    private boolean mShowHistory = false;

    /**
     * Receives the adapter position and the view the holder chooses to pass: the image for
     * competitions, the logo for offer rows.
     */
    public interface RecyclerViewClickListener {
        public void offerSelected(int position, View view);
    }

    /*
     * Constructor
     * */
    public AdapterOffers(RecyclerViewClickListener itemClickListener, ArrayList<Merchant> items, Context ctx) {

        this.recyclerViewClickListener = itemClickListener;
        this.items = items;
        this.ctx = ctx;

        // The one-entry attribute array makes index 0 of the TypedArray the textColorPrimary slot,
        // which getColor reads below; the array is recycled straight after.
        TypedValue typedValue = new TypedValue();
        int resource = android.R.attr.textColorPrimary;
        int[] attribute = new int[] { resource };
        TypedArray array = ctx.obtainStyledAttributes(typedValue.data, attribute);

        textPrimaryColor = array.getColor(0, Color.RED);
        array.recycle();

        // resolveAttribute with resolveRefs true follows references, so data holds the final
        // accent value that is masked and formatted below.
        TypedValue accentValue = new TypedValue();
        ctx.getTheme().resolveAttribute(R.attr.colorAccent, accentValue, true);
        // Only the RGB part is kept, as six hex digits, for the font tags below: an accent such
        // as 0xFF3F51B5 gives "#3F51B5".
        color = String.format("#%06X", accentValue.data & 0xFFFFFF);

        // Tag strings are read once here so that binding a row does no string resource lookups for
        // them.
        exclusiveTag = this.ctx.getString(R.string.row_exclusive);
        communityeTag = this.ctx.getString(R.string.row_community);

        secretCodeTag = this.ctx.getString(R.string.row_secretcode);
        secretOfferTitle = this.ctx.getString(R.string.secret_code_offerTitle);

        this.notifyDataSetChanged();
    }

    /**
     * Empties the shared list in place and notifies the view.
     */
    public void resetAdapter ()
    {
        // A null list is left as is; the view is still told to refresh.
        if (items != null)
        {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getFooterItemCount() {
        return nFooter;
    }

    @Override
    protected int getHeaderItemCount() {
        // With zero headers the header create and bind methods have no rows to serve, which is why
        // they return null or do nothing.
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        // A null list counts as empty instead of failing.
        return (items != null) ? items.size() : 0;
    }

    /*
     * onCreate Header View
     * */
    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /*
     * onCreate Footer View
     * */
    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the holder's view itself.
        View footer = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_footer, parent, false);
        return new ViewHolderFooter(footer);
    }

    /*
     * GetType of passed position
     * */
    @Override
    protected int getContentItemViewType(int position) {

        // Positions outside the list fall through to OFFER. Competition is checked first, so a
        // competition with a main image is still a card. Example: a non-competition merchant with
        // a main image and 3 offers under some other sort gets OFFER; with 1 offer it gets
        // OFFER_IMAGE.
        if (position >= 0 && position < items.size())
        {
            Merchant offer = (Merchant) items.get(position);
            if (offer.isFirstCompetition())
            {
                return COMPETITION;
            }
            else if (offer.hasFirstOfferMainImage())
            {
                if (offer.getTotalOffers() == 1 || sortBy == CommunicationConstants.REQUEST.POPULAR_OFFERS_COMMAND || sortBy == CommunicationConstants.REQUEST.LATEST_OFFERS_COMMAND)
                {//image only for a single offer or for these sort modes
                    return OFFER_IMAGE;
                }
            }
        }
        return OFFER;
    }

    /*
     * onCreate data View
     * */
    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {

        // The default case inflates the same plain row as OFFER, so an unknown type code still
        // yields a usable holder.
        switch (viewType) {
            case COMPETITION:
                View competition = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_competition, parent, false);
                return new CompetitionViewHolder(competition, recyclerViewClickListener);

            case OFFER_IMAGE:
                View offer_img = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer_image, parent, false);
                return new OfferImageViewHolder(offer_img, recyclerViewClickListener);

            case OFFER:
                View offer = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer, parent, false);
                return new OfferViewHolder(offer, recyclerViewClickListener);

            default:
                View default_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer, parent, false);
                return new OfferViewHolder(default_view, recyclerViewClickListener);
        }
    }

    /*
     * onBind Header View
     * */
    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) { }

    /*
     * onBind Footer View
     * */
    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) { }

    /*
     * onBind content View depending on the holder type
     * */
    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch goes by holder class, not view type; any holder that is neither a competition
        // nor an image holder is cast to OfferViewHolder, so a new holder type needs its own
        // branch here.
        if (holder instanceof CompetitionViewHolder)
            bindCompetitionViewHolder(holder, position);

        else if (holder instanceof OfferImageViewHolder)
            bindOfferImageViewHolder(holder, position);
        else
            bindOfferViewHolder(holder, position);


    }

    /**
     * Fills a competition card with title and main image, then the trading name and a time-left,
     * good-luck or redeem-date line.
     */
    private void bindCompetitionViewHolder(RecyclerView.ViewHolder holder, int position) {

        CompetitionViewHolder competition = (CompetitionViewHolder) holder;

        // Horizontal scrolling keeps the trading name on a single line instead of wrapping.
        competition.trading.setHorizontallyScrolling(true);

        competition.title.setText(items.get(position).getFirstTitle());

        // The error image is set before the URL so that a failed load of the main image shows the
        // placeholder.
        competition.image.setErrorImageResId(R.drawable.no_img_yet_big);
        competition.image.setImageUrl(Utils.getImagePath(null, (items.get(position).getFirstMainImage()),
                null,
                ctx,
                0), App.getImageLoader(), true);

        competition.title.setTextColor(textPrimaryColor);

        // History mode shows the redeem date in a fixed blue, whatever the competition state.
        if(mShowHistory)
        {
            competition.trading.setText(items.get(position).merchantName);
            competition.timeLeft.setText(ctx.getResources().getString(R.string.ListItemVoucherHistory) + " " + items.get(position).getFirstOffer().getRedeemDateTime());
            competition.timeLeft.setTextColor(Color.parseColor("#3875db"));

        }
        else
        {
            // When the first offer is not a competition, trading and timeLeft keep the text and
            // color from whatever this holder showed before.
            if (items.get(position).isFirstCompetition())
            {
                competition.trading.setText(items.get(position).merchantName);
                // An offer with no usage left and no unlimited allowance shows the good-luck text.
                // Example: usageLeft 0 and unlimited false gives good luck; usageLeft 0 and
                // unlimited true gives the time left.
                if (items.get(position).getFirstOffer().getUsageLeft() < 1 && !items.get(position).getFirstOffer().isAllowUnlimitedUsage())
                {
                    competition.timeLeft.setText(ctx.getResources().getString(R.string.ActCompetition_txt_goodluck));
                    competition.timeLeft.setTextColor(ctx.getResources().getColor(R.color.jalritix_color));
                }
                else
                {
                    competition.timeLeft.setText(ctx.getString(R.string.ActCompetition_txt_timeLeft) + " " + items.get(position).getFirstOffer().getTimeLeft());
                    competition.timeLeft.setTextColor(ctx.getResources().getColor(R.color.text_secondary_color));
                }
            }
        }
    }

    /**
     * Fills a plain offer row: the location line first, then either a grouped title or a tagged
     * single-offer title, brand badge, logo and availability colors.
     */
    private void bindOfferViewHolder(RecyclerView.ViewHolder holder, int position) {

        OfferViewHolder offer = (OfferViewHolder) holder;

        offer.distance.setHorizontallyScrolling(true);
        offer.company.setHorizontallyScrolling(true);

        // The merchant name shown here may be replaced by the branch name for grouped coupon rows
        // below.
        offer.company.setText(items.get(position).merchantName);
        if(mShowHistory)
        {
            offer.distance.setText(ctx.getResources().getString(R.string.ListItemVoucherHistory) + " " + items.get(position).getFirstOffer().getRedeemDateTime());
            offer.distance.setTextColor(Color.parseColor("#3875db"));

        }
        else
        {
            // Competitions show time left here without changing the distance color.
            if (items.get(position).isFirstCompetition())
            {
                offer.distance.setText(ctx.getString(R.string.ActCompetition_txt_timeLeft) + " " + items.get(position).getFirstOffer().getTimeLeft());
            }
            else if (!items.get(position).isFirstOnlineCode()) {

                // Layouts with a separate location field show town and postcode there and the
                // distance alone; layouts without it get both in one view, so a town-postcode T
                // and distance D become "T - D".
                if (offer.location != null) {
                    offer.location.setVisibility(View.VISIBLE);

                    offer.location.setText(items.get(position).getFirstBranchTownPostCode());
                    offer.location.setTextColor(ctx.getResources().getColor(R.color.text_secondary_color));

                    offer.distance.setText(Utils.getDistanceOffer(items.get(position).getFirstBranchDistance(),
                            ctx));
                } else {
                    offer.distance.setText(
                            (items.get(position).getFirstBranchTownPostCode()
                                    + " - "
                                    + Utils.getDistanceOffer(items.get(position).getFirstBranchDistance(),
                                    ctx)));
                }
                offer.distance.setTextColor(ctx.getResources().getColor(R.color.text_primary_color));
            } else {

                // Online codes have no place to show; clearing the text also keeps distance hidden
                // later, since its visibility is chosen from the text length.
                offer.distance.setText(null);
                offer.distance.setVisibility(View.GONE);
                if (offer.location != null)
                    offer.location.setVisibility(View.GONE);
            }
        }

        // Both texts go back to the primary color first, so the unavailable branch below is the
        // only thing that dims them.
        offer.company.setTextColor(textPrimaryColor);
        offer.offer.setTextColor(textPrimaryColor);

        // Grouped rows need more than one offer and a sort mode that Utils.isSingleOffer does not
        // treat as single-offer; getParentOfferTitle uses the same test to produce the count
        // title.
        if (items.get(position).getTotalOffers() > 1 &&
                !Utils.isSingleOffer(sortBy))
        {
            offer.offer.setText(getParentOfferTitle(items.get(position)));
            // For grouped coupon merchants the company line shows the first branch name instead of
            // the merchant name.
            if (items.get(position).isFirstCoupon()) {
                offer.company.setText(items.get(position).getFirstBranch().name);
            }
            offer.logo.setImageUrl(Utils.getImagePath(null, (items.get(position).merchantLogo), null,
                    ctx, Constants.LOGO), App.getImageLoader(), true);

            // Grouped rows always get the plain border, even when some offer carries a tag.
            if (offer.background != null)
                offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_border));

            offer.distance.setVisibility(offer.distance.getText().length() == 0 ? View.GONE : View.VISIBLE);
            offer.brand.setVisibility(View.GONE);
            // Returning early skips the tag styling below. The text and availability colors set in
            // the else branch are not reset here.
            return;
        }
        else
        {
            // Visibility follows the text set above: empty text hides the view and any other text
            // shows it, which also undoes a GONE left on a recycled holder.
            if (offer.distance.getText().length() == 0) {
                offer.distance.setVisibility(View.GONE);
            } else {
                offer.distance.setVisibility(View.VISIBLE);
            }

            // Only one tag is shown, checked in the order secret code, exclusive, community, then
            // untagged.
            if (items.get(position).getFirstOffer().isSecretCode() )
            {
                // In history mode the tagged branches leave the background as the holder last had
                // it.
                if (offer.background != null && !mShowHistory)
                    offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_exclusive_border));

                // A non-null login cookie is read as a logged-in user, who sees the real offer
                // title; everyone else sees the generic secret-offer title after the tag.
                if (Settings.login_cookie != null)
                    offer.offer.setText(Html.fromHtml("<font color="+color+">" + secretCodeTag +" </font>" + getParentOfferTitle(items.get(position))));
                else//not logged user
                    offer.offer.setText(Html.fromHtml("<font color="+color+">" + secretCodeTag +" </font>" + secretOfferTitle));
            }
            else if (items.get(position).getFirstOffer().isExclusive()) {
                if (offer.background != null && !mShowHistory)
                    offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_exclusive_border));

                offer.offer.setText(Html.fromHtml("<font color="+color+">" + exclusiveTag +" </font>" + getParentOfferTitle(items.get(position))));
            } else if (items.get(position).getFirstOffer().isCommunityCode()) {
                if (offer.background != null && !mShowHistory)
                    offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_exclusive_border));

                // The community tag takes its font color from the community color resource instead
                // of the accent string.
                offer.offer.setText(Html.fromHtml("<font color="+ ContextCompat.getColor(ctx, R.color.community_colors)+">" + communityeTag +" </font>" + getParentOfferTitle(items.get(position))));
            } else {
                if (offer.background != null)
                    offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_border));

                offer.offer.setText(getParentOfferTitle(items.get(position)));
            }


            // The badge is set both ways because a recycled holder may still show it from an
            // earlier row.
            if (items.get(position).isFirstOfferVodafone()) {
                offer.brand.setVisibility(View.VISIBLE);
            } else {
                offer.brand.setVisibility(View.GONE);
            }

            offer.logo.setImageUrl(Utils.getImagePath(null, (items.get(position).merchantLogo), null,
                    ctx, Constants.LOGO), App.getImageLoader(), true);

            // Only unavailable offers outside history are dimmed; the others keep the primary
            // colors set above.
            if (!mShowHistory && !items.get(position).getFirstOffer().isAvailable())
            {
                offer.company.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary_color_disable));
                offer.offer.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary_color_disable));
                offer.distance.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary_color_disable));
                if (offer.location != null)
                    offer.location.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary_color_disable));
            }
        }

    }

    /**
     * Binds an image row with the same location rules as bindOfferViewHolder, plus the main image
     * and a grayscale filter when an unavailable offer is shown outside history.
     */
    private void bindOfferImageViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfferImageViewHolder offer = (OfferImageViewHolder) holder;

        offer.distance.setHorizontallyScrolling(true);
        offer.company.setHorizontallyScrolling(true);

        offer.company.setText(items.get(position).merchantName);
        if (mShowHistory) {
            offer.distance.setText(ctx.getResources().getString(R.string.ListItemVoucherHistory) + " " + items.get(position).getFirstOffer().getRedeemDateTime());
            offer.distance.setTextColor(Color.parseColor("#3875db"));
        } else if (items.get(position).isFirstCompetition()) {
            offer.distance.setText(ctx.getString(R.string.ActCompetition_txt_timeLeft) + " " + items.get(position).getFirstOffer().getTimeLeft());
        } else if (!items.get(position).isFirstOnlineCode()) {

            if (offer.location != null)
            {
                offer.location.setVisibility(View.VISIBLE);

                offer.location.setText(items.get(position).getFirstBranchTownPostCode());
                offer.location.setTextColor(ctx.getResources().getColor(R.color.text_secondary_color));

                offer.distance.setText(Utils.getDistanceOffer(items.get(position).getFirstBranchDistance(), ctx));
            } else {
                offer.distance.setText((items.get(position).getFirstBranchTownPostCode() + " - " + Utils.getDistanceOffer(items.get(position).getFirstBranchDistance(), ctx)));
            }
            offer.distance.setTextColor(ctx.getResources().getColor(R.color.text_primary_color));
        } else {
            offer.distance.setText(null);
            offer.distance.setVisibility(View.GONE);
            if (offer.location != null)
                offer.location.setVisibility(View.GONE);
        }

        // Placeholder first, then the main image request, as in the competition card.
        offer.image.setErrorImageResId(R.drawable.no_img_yet_big);
        offer.image.setImageUrl(Utils.getImagePath(null, (items.get(position).getFirstMainImage()),
                null,
                ctx,
                0), App.getImageLoader(), true);

        // Clearing the logo's color filter removes any tint the recycled holder carried.
        offer.logo.setColorFilter(null);
        offer.logo.setImageUrl(Utils.getImagePath(null, items.get(position).merchantLogo, null,
                ctx, Constants.LOGO), App.getImageLoader(), true);

        // Grouped rows set black text and clear the image filter, undoing the gray a recycled
        // holder may carry from an unavailable offer.
        if (items.get(position).getTotalOffers() > 1 &&
                !Utils.isSingleOffer(sortBy))
        {
            offer.offer.setText(getParentOfferTitle(items.get(position)));
            offer.offer.setTextColor(Color.BLACK);
            offer.company.setTextColor(Color.BLACK);
            offer.image.setColorFilter(null);

            // For grouped coupon merchants the company line shows the first branch name instead of
            // the merchant name.
            if (items.get(position).isFirstCoupon()) {
                offer.company.setText(items.get(position).getFirstBranch().name);
            }

            if (offer.background != null)
                offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_border));

            offer.brand.setVisibility(View.GONE);
        }
        else
        {
            // Visibility follows the text set above; empty means an online code or nothing to
            // show.
            if (offer.distance.getText().length() == 0) {
                offer.distance.setVisibility(View.GONE);
            } else {
                offer.distance.setVisibility(View.VISIBLE);
            }

            // Only one tag is shown, checked in the order secret code, exclusive, community, then
            // untagged.
            if (items.get(position).getFirstOffer().isSecretCode() )
            {
                if (offer.background != null && !mShowHistory)
                    offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_exclusive_border));

                // A non-null login cookie is read as a logged-in user, who sees the real offer
                // title; everyone else sees the generic secret-offer title.
                if (Settings.login_cookie != null)
                    offer.offer.setText(Html.fromHtml("<font color="+color+">" + secretCodeTag +" </font>" + getParentOfferTitle(items.get(position))));
                else//not logged user
                    offer.offer.setText(Html.fromHtml("<font color="+color+">" + secretCodeTag +" </font>" + secretOfferTitle));
            }

            else if (items.get(position).getFirstOffer().isExclusive()) {
                if (offer.background != null && !mShowHistory)
                    offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_exclusive_border));

                offer.offer.setText(Html.fromHtml("<font color="+color+">" + exclusiveTag +" </font>" + getParentOfferTitle(items.get(position))));
            }
            else if (items.get(position).getFirstOffer().isCommunityCode()) {
                if (offer.background != null && !mShowHistory)
                    offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_exclusive_border));

                offer.offer.setText(Html.fromHtml("<font color="+ContextCompat.getColor(ctx, R.color.community_colors)+">" + communityeTag +" </font>" + getParentOfferTitle(items.get(position))));
            }
            else {
                if (offer.background != null) {
                    offer.background.setBackground(ContextCompat.getDrawable(ctx, R.drawable.checkable_selector_border));
                }

                offer.offer.setText(getParentOfferTitle(items.get(position)));
            }

            // The badge is set both ways because holders are recycled.
            if (items.get(position).isFirstOfferVodafone()) {
                offer.brand.setVisibility(View.VISIBLE);
            } else {
                offer.brand.setVisibility(View.GONE);
            }

            // Unavailable rows get gray text and a grayscale image filter, and the main image
            // request is issued again with that filter in place.
            if (!mShowHistory && !items.get(position).getFirstOffer().isAvailable()) {
                offer.company.setTextColor(Color.GRAY);
                offer.offer.setTextColor(Color.GRAY);
                offer.distance.setTextColor(Color.GRAY);

                offer.distance.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary_color_disable));

                if (offer.location != null)
                    offer.location.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary_color_disable));

                offer.image.setColorFilter(BaseUtils.getGrayscaleMatrixFilter());
                offer.image.setImageUrl(Utils.getImagePath(null, (items.get(position).getFirstMainImage()),
                        null,
                        ctx,
                        0), App.getImageLoader(), true);
            }
            else
            {
                // Available rows get black text and no image filter; distance and location keep
                // the colors the location branch gave them.
                offer.company.setTextColor(Color.BLACK);
                offer.offer.setTextColor(Color.BLACK);

                offer.image.setColorFilter(null);
            }
        }

    }

    /*
     * add Footer View
     * */
    public void addFooter() {
        // The count is set before the insert notice so the base adapter sees one footer when it
        // handles it.
        nFooter = 1;
        notifyFooterItemInserted(0);
    }

    /*
     * remove footer View
     * */
    public void removeFooter() {
        // Notifies only when a footer exists, so a second call does nothing.
        if (nFooter > 0) {
            notifyFooterItemRemoved(0);
            nFooter = 0;
        }
    }

    /*
     * Add item to adapter
     * */
    public void addMerchant(Merchant merchant) {
        // Appends to the shared list and rebinds everything instead of notifying a single insert.
        items.add(merchant);
        this.notifyDataSetChanged();
    }

    public Merchant getMerchant(int position) {
        // Returns null only for a null list; a position outside the list throws from
        // ArrayList.get.
        return (items != null) ? items.get(position) : null;
    }

    /**
     * Affects view types and titles only on later binds, because nothing is notified here.
     */
    public void setSortBy(int sortby) {
        sortBy = sortby;
    }

    /*
     * View Holders
     * */
    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ViewHolderFooter(View itemView) {
            super(itemView);
        }
    }

    /**
     * Card holder whose click passes the main image as the view for the listener.
     */
    public static class CompetitionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public NetworkImageView image;
        public TextView trading;
        public TextView title;
        public TextView timeLeft;

        RecyclerViewClickListener recyclerViewClickListener;

        public CompetitionViewHolder(View itemView, RecyclerViewClickListener itemClickListener) {
            super(itemView);

            // The whole row is the click target, not a single child view.
            itemView.setOnClickListener(this);
            this.recyclerViewClickListener = itemClickListener;

            image = (NetworkImageView) itemView.findViewById(R.id.ActMain_img_background);
            title = (TextView) itemView.findViewById(R.id.ActMain_txt_dealTitle);
            timeLeft = (TextView) itemView.findViewById(R.id.ActMain_txt_time_left);
            trading = (TextView) itemView.findViewById(R.id.ActMain_txt_trading);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is being
            // removed; the value reaches the listener unchecked.
            if(recyclerViewClickListener != null)
                recyclerViewClickListener.offerSelected(getAdapterPosition(), image);
        }
    }

    /**
     * Image row holder; clicks pass the logo view, not the large image.
     */
    public static class OfferImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public NetworkImageView image;
        public NetworkImageView logo;
        public TextView company;
        public TextView offer;
        public TextView distance;
        public TextView location;
        public ImageView brand;
        public View background;

        RecyclerViewClickListener recyclerViewClickListener;

        public OfferImageViewHolder(View itemView, RecyclerViewClickListener itemClickListener) {
            super(itemView);

            itemView.setOnClickListener(this);
            this.recyclerViewClickListener = itemClickListener;

            image = (NetworkImageView) itemView.findViewById(R.id.ActMain_img_background);
            logo = (NetworkImageView) itemView.findViewById(R.id.list_parent_img_logo);
            brand = (ImageView) itemView.findViewById(R.id.list_parent_img_brand);
            company = (TextView) itemView.findViewById(R.id.list_parent_txt_company);
            offer = (TextView) itemView.findViewById(R.id.list_parent_txt_offer);
            distance = (TextView) itemView.findViewById(R.id.list_parent_txt_tags);
            background = itemView.findViewById(R.id.list_item_container);

            // location is null in layouts without that id, which is why every bind method checks
            // it before use.
            location = (TextView) itemView.findViewById(R.id.list_parent_txt_location);
        }

        @Override
        public void onClick(View view) {
            if(recyclerViewClickListener != null)
                recyclerViewClickListener.offerSelected(getAdapterPosition(), logo);
        }
    }

    /**
     * Plain row holder; clicks pass the logo view to the listener.
     */
    public static class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public NetworkImageView logo;
        public TextView company;
        public TextView offer;
        public TextView distance;
        public TextView location;
        public ImageView brand;
        public View background;

        RecyclerViewClickListener recyclerViewClickListener;

        public OfferViewHolder(View itemView, RecyclerViewClickListener itemClickListener) {
            super(itemView);

            itemView.setOnClickListener(this);
            this.recyclerViewClickListener = itemClickListener;

            logo = (NetworkImageView) itemView.findViewById(R.id.list_parent_img_logo);
            brand = (ImageView) itemView.findViewById(R.id.list_parent_img_brand);
            company = (TextView) itemView.findViewById(R.id.list_parent_txt_company);
            offer = (TextView) itemView.findViewById(R.id.list_parent_txt_offer);
            distance = (TextView) itemView.findViewById(R.id.list_parent_txt_tags);
            background = itemView.findViewById(R.id.list_item_container);

            location = (TextView) itemView.findViewById(R.id.list_parent_txt_location);
        }

        @Override
        public void onClick(View view) {
            if(recyclerViewClickListener != null)
                recyclerViewClickListener.offerSelected(getAdapterPosition(), logo);
        }
    }

    /**
     * Takes effect on later binds only, since nothing is notified here.
     */
    public void showHistory(boolean b)
    {
        mShowHistory = b;
    }

    /**
     * Starts from the first offer's title, or "" when there are no offers, and replaces it with a
     * count for grouped rows. Example: 3 offers in a grouped sort give "3 " followed by the offers
     * string; 1 offer gives offers[0].getTitle().
     */
    private String getParentOfferTitle (Merchant merchant)
    {
        OfferInfo [] offers = merchant.getOffersInfo();
        String parentOfferTitle = "";

        if (offers != null && offers.length > 0)
        {
            parentOfferTitle = offers[0].getTitle();
        }

        if (merchant.getTotalOffers() > 1 &&
                !Utils.isSingleOffer(sortBy))
        {
            parentOfferTitle = merchant.getTotalOffers() + " " + ctx.getResources().getString(R.string.ActMain_txt_offers);
        }

        return parentOfferTitle;
    }
}
