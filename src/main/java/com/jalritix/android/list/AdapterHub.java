/*
 * Feeds a vertical RecyclerView whose rows come in a fixed order: an optional featured carousel,
 * an optional near me row, the banners, then the categories list, with each row's view type worked
 * out from its position alone. Offer rows (featured, near me, categories and favourites) load
 * lazily: onBindViewHolder calls loadRow for a row in STATE_NONE, loadRow fires one server command
 * tagged with a request number, and onRowLoaded or RowErrorListener store the outcome and repaint
 * the row through updateRow. Three position-keyed sparse arrays are the state that binding,
 * loading and the data observer share, and the observer empties them on change notifications. The
 * deals row's Physics is kept in mPhysics so the hub screen can drive it through the public update
 * methods.
 */
package com.jalritix.android.list;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.utils.App;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.PhysicsEngine.Physics;
import com.jalritix.android.PhysicsEngine.PhysicsConfig;
import com.jalritix.android.PhysicsEngine.PhysicsFrameLayout;
import com.jalritix.android.R;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.items.Categories;
import com.jalritix.android.items.Category;
import com.jalritix.android.utils.AnalyticsHelper;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdOffersFeatured;
import com.jalritix.android.v3.commands.CmdOffersNearest;
import com.jalritix.android.v3.commands.CmdOffersPopular;
import com.jalritix.android.v3.commands.CmdUserFavourites;
import com.jalritix.android.v3.items.Advert;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseOffersFeatured;
import com.jalritix.android.v3.responses.ResponseOffersNearest;
import com.jalritix.android.v3.responses.ResponseOffersPopular;
import com.jalritix.android.v3.responses.ResponseUserFavourites;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.volley.NetworkImageView;

import org.jbox2d.dynamics.BodyType;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the hub: featured offers, offers near me, the banners, then one row per category
 * or placeholder (share the app, favourite merchants, deals, competitions, adverts). Each offer
 * row loads its merchants from the server when it is first shown; a notify of a row (or of all
 * of them) drops what was loaded, so the next bind loads it again.
 */
public class AdapterHub extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both as the log tag and as the tag that every row command carries.
     */
    private static final String TAG = "AdapterHub";

    /**
     * Row types are never stored: getItemViewType derives them from the position on each call, so
     * they follow any change to the featured, near me, banner or category inputs.
     */
    private static final int TYPE_FEATURED = 0;
    private static final int TYPE_NEAR_ME = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPE_CATEGORY = 3;
    private static final int TYPE_SHARE_APP = 4;
    private static final int TYPE_FAVOURITES = 5;
    private static final int TYPE_DEALS = 6;
    private static final int TYPE_COMPETITIONS = 7;
    private static final int TYPE_ADVERT = 8;

    /**
     * Load state of an offer row as kept in mRowState. STATE_NONE is also what SparseIntArray.get
     * returns for a row with no entry, which is how onBindViewHolder knows a row has not been
     * loaded yet. Each other state picks a message and the refresh visibility in showRow.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_NO_CONNECTION = 4;
    private static final int STATE_NO_PERMISSION = 5;
    private static final int STATE_NO_LOCATION = 6;
    private static final int STATE_NOT_LOGGED_IN = 7;

    private final Activity mActivity;
    private final ArrayList<Category> mCategories;
    private final RecyclerViewClickListener mListener;
    private final AnalyticsHelper mAnalyticsHelper;
    /**
     * Null means no featured row. When it is present, it takes position 0 and shifts every other
     * row down by one.
     */
    private final Category mFeatured;
    private final Category mNearMe;
    /**
     * Adds one row right after the featured row; mNearMe is only looked up when this is true.
     */
    private final boolean mHasNearMe;
    private final List<Category> mBanners;

    /**
     * Loaded merchants, state and request number of each row, by adapter position. A response is
     * kept only if its row was not refreshed while it was on its way.
     */
    private final SparseArray<ArrayList<Merchant>> mRowMerchants = new SparseArray<>();
    private final SparseIntArray mRowState = new SparseIntArray();
    private final SparseIntArray mRowRequest = new SparseIntArray();
    /**
     * Pre-incremented in loadRow, so the first request is 1 and no request ever equals 0. Zero is
     * what mRowRequest.get returns once a notify has deleted a row's entry, so a response for a
     * cleared row can never match.
     */
    private int mRequestCount = 0;

    /**
     * Set only while attached. updateRow and updateNearMeLocation look up on-screen holders
     * through it and do nothing while it is null, so results that arrive after detach are only
     * stored.
     */
    private RecyclerView mRecyclerView;
    private String mNearMeLocation;
    /**
     * Set the first time the near me row has no location fix and never reset, not even by a
     * notify, so checkGooglePlayServices is called at most once per adapter.
     */
    private boolean mLocationSettingsChecked = false;

    /**
     * Physics of the deals row bound most recently. It stays null until a deals row is bound, so
     * until then the public animation methods do nothing.
     */
    private Physics mPhysics;
    /**
     * Kept so that a deals row bound later starts with the current on/off setting, not the
     * default.
     */
    private boolean mAnimationStatus = true;

    /**
     * Implemented by the hosting screen; the adapter only reports clicks through it. offerClick
     * with a View comes from category rows, while offerClick with an int comes from the featured
     * carousel and gives the merchant's index in that row.
     */
    public interface RecyclerViewClickListener {
        /**
         * Receives an index into the categories list, not an adapter position.
         */
        void seeAllClick(int position);

        /**
         * Receives the adapter position. The adapter does not reload by itself; the row only loads
         * again if the listener notifies it, which resets its state to STATE_NONE through the
         * observer.
         */
        void refreshClick(int position);

        void offerClick(Merchant merchant, View v);

        void offerClick(Merchant merchant, int position);

        void offerNearMeClick(Merchant merchant, View v);

        void mapClick();

        void seeAllNearMe();

        void checkGooglePlayServices();

        void bannerClicked(Category category, int position);

        void changeLocation();

        void shareApp();

        void openCompetitions();

        void openDeals();

        void openFavouriteMerchant(Merchant merchant);

        void openAdvert(Advert advert, int position);

        void takeOverClicked(String link);
    }

    public AdapterHub(Activity activity, ArrayList<Category> categories, RecyclerViewClickListener listener,
                      AnalyticsHelper analyticsHelper, Category featured, boolean hasNearMe, List<Category> banners) {
        mActivity = activity;
        mCategories = categories;
        mListener = listener;
        mAnalyticsHelper = analyticsHelper;
        mFeatured = featured;
        mHasNearMe = hasNearMe;
        // The near me category comes from the shared Categories instance and supplies the near me
        // row's title, icon, offer type and category id.
        mNearMe = hasNearMe ? Categories.getInstance(activity).getNearMe() : null;
        // A null banner list becomes an empty one, so the position arithmetic can always call
        // size().
        mBanners = banners != null ? banners : new ArrayList<Category>();

        // Loaded data is keyed by position, so every change notification must drop it. Without
        // this, a refreshed row would keep its old merchants and never call loadRow again. Because
        // mRowRequest is cleared as well, a response already on its way for a cleared row no
        // longer matches and is discarded.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // notifyDataSetChanged ends here: all rows go back to STATE_NONE and each one
                // reloads when it is next bound.
                mRowMerchants.clear();
                mRowState.clear();
                mRowRequest.clear();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // The payload form of notifyItemChanged also ends here, since the observer's
                // payload method forwards to this one. Example: notifyItemChanged(4) deletes only
                // the entries for 4, so row 4 reloads on its next bind while the other rows keep
                // their merchants.
                for (int i = positionStart; i < positionStart + itemCount; i++) {
                    mRowMerchants.remove(i);
                    mRowState.delete(i);
                    mRowRequest.delete(i);
                }
            }
        });
    }

    //region rows

    private int getFeaturedCount() {
        return mFeatured != null ? 1 : 0;
    }

    private int getNearMeCount() {
        return mHasNearMe ? 1 : 0;
    }

    private int getBannersStart() {
        return getFeaturedCount() + getNearMeCount();
    }

    private int getCategoriesStart() {
        // Example: with a featured row, near me and two banners, the banners sit at positions 2
        // and 3 and the categories start at 4, so position 6 maps to mCategories index 2.
        return getBannersStart() + mBanners.size();
    }

    /**
     * The category (or placeholder) of a row, or null for the featured and near me rows.
     */
    private Category getCategory(int position) {
        // Categories are tested first because they occupy every position from getCategoriesStart
        // on; the banner test then only has to check the lower bound.
        if (position >= getCategoriesStart()) {
            return mCategories.get(position - getCategoriesStart());
        } else if (position >= getBannersStart()) {
            return mBanners.get(position - getBannersStart());
        }
        // Callers of the featured and near me rows must not rely on a category. showHeader uses
        // mNearMe for near me, and the featured row never reaches showHeader.
        return null;
    }

    @Override
    public int getItemCount() {
        // Example: featured, near me, two banners and ten categories give 1 + 1 + 2 + 10 = 14
        // rows.
        return getCategoriesStart() + mCategories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each bound is where the next section starts. With no featured row, getFeaturedCount is 0
        // and this first test never matches.
        if (position < getFeaturedCount()) {
            return TYPE_FEATURED;
        } else if (position < getBannersStart()) {
            return TYPE_NEAR_ME;
        } else if (position < getCategoriesStart()) {
            return TYPE_BANNER;
        }
        Category category = getCategory(position);
        // A placeholder whose holder type matches none of the five known values falls through to
        // TYPE_CATEGORY and loads offers by its category id like any other category.
        if (category.isPlaceHolder()) {
            int holderType = category.getHolderType();
            if (holderType == Category.SHARE_APP) {
                return TYPE_SHARE_APP;
            } else if (holderType == Category.FAVORITES) {
                return TYPE_FAVOURITES;
            } else if (holderType == Category.DEALS) {
                return TYPE_DEALS;
            } else if (holderType == Category.COMPETITIONS) {
                return TYPE_COMPETITIONS;
            } else if (holderType == Category.ADVERT) {
                return TYPE_ADVERT;
            }
        }
        return TYPE_CATEGORY;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that loaded results can be pushed into on-screen rows without a notify.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_FEATURED:
                return new FeaturedHolder(inflater.inflate(R.layout.hub_row_featured, parent, false));
            case TYPE_BANNER:
                return new BannerHolder(inflater.inflate(R.layout.hub_row_banner, parent, false));
            case TYPE_ADVERT:
                return new AdvertHolder(inflater.inflate(R.layout.hub_row_advert, parent, false));
            case TYPE_SHARE_APP:
            case TYPE_COMPETITIONS:
                return new PlaceHolder(inflater.inflate(R.layout.hub_row_placeholder, parent, false));
            case TYPE_DEALS:
                return new DealsHolder(inflater.inflate(R.layout.hub_row_deals, parent, false));
            default:
                // near me, categories and favourites
                return new OffersHolder(inflater.inflate(R.layout.hub_row_offers, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed rows are rebuilt in full from their category on every bind. Offer rows go through
        // their stored state instead.
        switch (getItemViewType(position)) {
            case TYPE_BANNER:
                bindBanner((BannerHolder) holder, position);
                break;
            case TYPE_ADVERT:
                bindAdvert((AdvertHolder) holder, position);
                break;
            case TYPE_SHARE_APP:
                bindShareApp((PlaceHolder) holder);
                break;
            case TYPE_COMPETITIONS:
                bindCompetitions((PlaceHolder) holder);
                break;
            case TYPE_DEALS:
                bindDeals((DealsHolder) holder, position);
                break;
            default:
                // A row with no state starts its load before showRow runs, so showRow already sees
                // STATE_LOADING, or the reason the row cannot load, and shows the progress or
                // message in the same bind.
                if (mRowState.get(position, STATE_NONE) == STATE_NONE) {
                    loadRow(position);
                }
                showRow(holder, position);
                break;
        }
    }

    //endregion

    //region binding

    private void bindBanner(BannerHolder holder, final int position) {
        // The position is captured for the click, so a banner click reports the adapter position
        // this holder was bound at.
        final Category category = getCategory(position);
        holder.mImage.setImageDrawable(category.getImage());
        holder.mTitle.setText(category.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnalyticsHelper.sendEvent("Hub", "Banner", category.getHumanName());
                mListener.bannerClicked(category, position);
            }
        });
    }

    private void bindAdvert(AdvertHolder holder, final int position) {
        // Advert rows are placeholder categories that carry an Advert; its name and image fill the
        // row.
        final Advert advert = getCategory(position).getAdvert();
        holder.mTitle.setText(advert.getAdvertName());
        holder.mImage.setDefaultImageResId(R.drawable.no_img_yet);
        holder.mImage.setImageUrl(Utils.getImagePath(null, advert.getAdvertImage(), null, mActivity, 1), App.getImageLoader(), true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openAdvert(advert, position);
            }
        });
    }

    /**
     * Share app and competitions rows use the same PlaceHolder layout and differ only in the
     * resources set here and in the listener method called.
     */
    private void bindShareApp(PlaceHolder holder) {
        holder.mImage.setImageResource(R.drawable.hub_share_app);
        holder.mTitle.setText(R.string.hub_share_app_title);
        holder.mText.setText(R.string.hub_share_app_text);
        holder.mButton.setText(R.string.hub_share_app_button);
        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.shareApp();
            }
        });
    }

    private void bindCompetitions(PlaceHolder holder) {
        holder.mImage.setImageResource(R.drawable.hub_competitions);
        holder.mTitle.setText(R.string.hub_competitions_title);
        holder.mText.setText(R.string.hub_competitions_text);
        holder.mButton.setText(R.string.hub_competitions_button);
        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openCompetitions();
            }
        });
    }

    /**
     * The deals row is a small physics world: coins fall around its button into the pig while
     * the row is on screen and the animations are on.
     */
    private void bindDeals(DealsHolder holder, int position) {
        // Overwritten on every bind, so the hub-level methods always drive the deals row bound
        // last.
        mPhysics = holder.mPhysicsLayout.getPhysics();
        // a row being bound is on screen; scrolling widens the visible range again
        mPhysics.updateCurrentPosition(position);
        // Applies the remembered status, so a row bound while animations are off does not start
        // firing coins.
        mPhysics.enableFireCoins(mAnimationStatus);
        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openDeals();
            }
        });
    }

    /**
     * Shows what is known of an offer row: its header, and its merchants or why there are none.
     */
    private void showRow(RecyclerView.ViewHolder viewHolder, final int position) {
        // Safe because onCreateViewHolder gives every type handled by the default branch a
        // RowHolder subclass: FeaturedHolder for featured, OffersHolder for the rest.
        final RowHolder holder = (RowHolder) viewHolder;
        final int type = getItemViewType(position);
        final int state = mRowState.get(position, STATE_NONE);
        final ArrayList<Merchant> merchants = mRowMerchants.get(position);
        // A response without a body stores null merchants, which counts as an empty row here, the
        // same as an empty list.
        final boolean hasMerchants = state == STATE_LOADED && merchants != null && merchants.size() > 0;

        // The featured row has no header, since FeaturedHolder is not an OffersHolder.
        if (holder instanceof OffersHolder) {
            showHeader((OffersHolder) holder, type, position);
        }

        holder.mProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the list's space in the layout while the progress or message shows.
        // Setting a null adapter clears the merchants a recycled holder showed for another
        // position.
        holder.mList.setVisibility(hasMerchants ? View.VISIBLE : View.INVISIBLE);
        holder.mList.setAdapter(hasMerchants ? createOffersAdapter(type, merchants) : null);
        if (hasMerchants && type == TYPE_FEATURED) {
            // The carousel has no ends: it starts in the middle, on its first merchant.
            int middle = Integer.MAX_VALUE / 2;
            // Example: middle is 1073741823; with 5 merchants, 1073741823 % 5 is 3, so the list
            // starts at 1073741820, which is a multiple of 5 and so shows merchant 0.
            holder.mList.scrollToPosition(middle - middle % merchants.size());
        }

        // A message of 0 means no message. STATE_NONE and STATE_LOADING keep 0 and leave refresh
        // on.
        int message = 0;
        boolean refresh = true;
        switch (state) {
            case STATE_LOADED:
                if (!hasMerchants) {
                    message = type == TYPE_FAVOURITES ? R.string.hub_favourites_empty : R.string.hub_no_offers;
                    refresh = false;
                }
                break;
            case STATE_ERROR:
                message = R.string.hub_error;
                break;
            case STATE_NO_CONNECTION:
                message = R.string.hub_no_connection;
                break;
            case STATE_NO_PERMISSION:
                message = R.string.hub_no_location_permission;
                break;
            case STATE_NO_LOCATION:
                message = R.string.hub_no_location;
                break;
            case STATE_NOT_LOGGED_IN:
                message = R.string.hub_favourites_login;
                refresh = false;
                break;
        }
        holder.mMessageContainer.setVisibility(message != 0 ? View.VISIBLE : View.GONE);
        if (message != 0) {
            holder.mMessage.setText(message);
        }
        // Refresh is hidden only for an empty loaded row and for favourites without login. In
        // every other state, including loading and loaded with merchants, it stays visible.
        holder.mRefresh.setVisibility(refresh ? View.VISIBLE : View.GONE);
        holder.mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnalyticsHelper.sendEvent("Hub", "Refresh", "Row " + position);
                mListener.refreshClick(position);
            }
        });
    }

    /**
     * Title of an offer row, with the map, "see all" and location actions that apply to it.
     */
    private void showHeader(OffersHolder holder, final int type, final int position) {
        // The near me row takes its category from mNearMe, because getCategory returns null for
        // that position.
        final Category category = type == TYPE_NEAR_ME ? mNearMe : getCategory(position);
        if (type == TYPE_FAVOURITES) {
            holder.mIcon.setVisibility(View.GONE);
            holder.mTitle.setText(R.string.hub_favourites_title);
        } else {
            // A null category hides the icon and falls back to the near me title.
            holder.mIcon.setVisibility(category != null && category.getImage() != null ? View.VISIBLE : View.GONE);
            holder.mIcon.setImageDrawable(category != null ? category.getImage() : null);
            holder.mTitle.setText(category != null ? category.getName() : mActivity.getString(R.string.hub_near_me_title));
        }
        // Map and location apply only to near me, and see all is hidden only on favourites.
        // Visibility is set on each bind because a holder is reused for other positions of its
        // type.
        holder.mMap.setVisibility(type == TYPE_NEAR_ME ? View.VISIBLE : View.GONE);
        holder.mMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.mapClick();
            }
        });
        holder.mSeeAll.setVisibility(type == TYPE_FAVOURITES ? View.GONE : View.VISIBLE);
        holder.mSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE_NEAR_ME) {
                    mListener.seeAllNearMe();
                } else {
                    // Converts the adapter position to a categories index. With categories
                    // starting at 4, a click on row 6 reports seeAllClick(2).
                    mListener.seeAllClick(position - getCategoriesStart());
                }
            }
        });
        holder.mLocation.setVisibility(type == TYPE_NEAR_ME ? View.VISIBLE : View.GONE);
        // Shows the last address passed to updateNearMeLocation, or the change-location prompt
        // until one arrives.
        holder.mLocation.setText(mNearMeLocation != null ? mNearMeLocation : mActivity.getString(R.string.hub_change_location));
        holder.mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.changeLocation();
            }
        });
    }

    /**
     * Favourites reuse the popular-offers adapter and only differ in what a click does. Category
     * rows get the plain popular adapter at the end.
     */
    private RecyclerView.Adapter createOffersAdapter(int type, final ArrayList<Merchant> merchants) {
        if (type == TYPE_FEATURED) {
            return new AdapterFeaturedOffers(mActivity, merchants, new AdapterFeaturedOffers.RecyclerViewClickListener() {
                @Override
                public void featuredOfferClicked(int position) {
                    // the carousel's positions go round the merchants
                    int realPosition = position % merchants.size();
                    mListener.offerClick(merchants.get(realPosition), realPosition);
                }
            });
        } else if (type == TYPE_NEAR_ME) {
            return new AdapterNearMeOffers(mActivity, merchants, new AdapterNearMeOffers.RecyclerViewClickListener() {
                @Override
                public void nearmeMerchantClicked(int position, View view) {
                    mListener.offerNearMeClick(merchants.get(position), view);
                }
            });
        } else if (type == TYPE_FAVOURITES) {
            return new AdapterPopularOffers(mActivity, merchants, new AdapterPopularOffers.RecyclerViewClickListener() {
                @Override
                public void popularOfferClick(int position, View view) {
                    // The merchant is looked up by the inner list's position in the same list that
                    // the adapter was built from.
                    mAnalyticsHelper.sendEvent("Hub", "Favourites", merchants.get(position).merchantName);
                    mListener.openFavouriteMerchant(merchants.get(position));
                }
            });
        }
        return new AdapterPopularOffers(mActivity, merchants, new AdapterPopularOffers.RecyclerViewClickListener() {
            @Override
            public void popularOfferClick(int position, View view) {
                mListener.offerClick(merchants.get(position), view);
            }
        });
    }

    //endregion

    //region loading

    /**
     * Starts loading the merchants of an offer row, or records why it can't be loaded.
     */
    private void loadRow(final int position) {
        // The request number and STATE_LOADING are recorded before any early return. A row that
        // cannot load therefore keeps a state other than STATE_NONE and is not retried on later
        // binds until it is notified.
        final int type = getItemViewType(position);
        final int request = ++mRequestCount;
        mRowRequest.put(position, request);
        mRowState.put(position, STATE_LOADING);

        final ApplicationContext appContext = ApplicationContext.getInstance();
        // Location and country are read once, when the load starts; a later location change only
        // takes effect on a reload.
        final double lat = appContext.getCurrentLatitude();
        final double lng = appContext.getCurrentLongitude();
        final String countryCode = appContext.getCurrentCountryCode();

        if (type == TYPE_FEATURED) {
            // The featured row asks for both offer types of mFeatured, joined by getOfferTypes.
            CmdOffersFeatured cmd = new CmdOffersFeatured(Settings.server_type, Settings.login_cookie, lat, lng, 1,
                    countryCode, getOfferTypes(mFeatured), null, appContext.getUUID());
            cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersFeatured>>() {
                @Override
                public void onResponse(ResponseWrapper<ResponseOffersFeatured> response) {
                    onRowLoaded(position, request, response.getResponse() != null ? response.getResponse().merchants : null);
                }
            }, new RowErrorListener(position, request, "GET - /offers/featured/{CountryCode}"));
            // All row commands carry the same tag.
            cmd.setTag(TAG);
            cmd.execute();

        } else if (type == TYPE_NEAR_ME) {
            // The permission is checked only when location use is on; with it off, the request
            // goes out with whatever coordinates are stored.
            if (Settings.use_location && ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mRowState.put(position, STATE_NO_PERMISSION);
                return;
            }
            // Both coordinates at exactly 0 are taken to mean that no fix has been obtained yet.
            if (Settings.use_location && lat == 0 && lng == 0) {
                // no fix yet: the location settings may be off, which the user is asked once
                mRowState.put(position, STATE_NO_LOCATION);
                if (!mLocationSettingsChecked) {
                    mLocationSettingsChecked = true;
                    mListener.checkGooglePlayServices();
                }
                return;
            }
            // Without a near me category, the request falls back to the "InStoreMobile" offer type
            // and category id 0.
            CmdOffersNearest cmd = new CmdOffersNearest(Settings.server_type, Settings.login_cookie, lat, lng, 1,
                    countryCode, mNearMe != null ? mNearMe.getInStoreOfferType() : "InStoreMobile",
                    mNearMe != null ? mNearMe.getCategoryId() : 0, null, appContext.getUUID());
            cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersNearest>>() {
                @Override
                public void onResponse(ResponseWrapper<ResponseOffersNearest> response) {
                    onRowLoaded(position, request, response.getResponse() != null ? response.getResponse().merchants : null);
                }
            }, new RowErrorListener(position, request, "GET - /branches/{CountryCode}/offers/nearest"));
            cmd.setTag(TAG);
            cmd.execute();

        } else if (type == TYPE_FAVOURITES) {
            // Favourites need a login cookie; without one the row shows the login message and
            // never calls the server.
            if (Settings.login_cookie == null) {
                mRowState.put(position, STATE_NOT_LOGGED_IN);
                return;
            }
            CmdUserFavourites cmd = new CmdUserFavourites(Settings.server_type, Settings.login_cookie, lat, lng, 1,
                    appContext.getUUID());
            cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserFavourites>>() {
                @Override
                public void onResponse(ResponseWrapper<ResponseUserFavourites> response) {
                    onRowLoaded(position, request, response.getResponse() != null ? response.getResponse().merchants : null);
                }
            }, new RowErrorListener(position, request, "GET - /user/favourites"));
            cmd.setTag(TAG);
            cmd.execute();

        } else {
            // A category row asks for popular offers of that single category id, with its offer
            // types joined by getOfferTypes.
            Category category = getCategory(position);
            CmdOffersPopular cmd = new CmdOffersPopular(Settings.server_type, Settings.login_cookie, lat, lng, 1,
                    countryCode, getOfferTypes(category), new int[]{category.getCategoryId()}, null, appContext.getUUID());
            cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersPopular>>() {
                @Override
                public void onResponse(ResponseWrapper<ResponseOffersPopular> response) {
                    onRowLoaded(position, request, response.getResponse() != null ? response.getResponse().merchants : null);
                }
            }, new RowErrorListener(position, request, "GET - /offers/popular/{CountryCode}"));
            cmd.setTag(TAG);
            cmd.execute();
        }
    }

    private void onRowLoaded(int position, int request, ArrayList<Merchant> merchants) {
        // Drops late responses: after the activity starts finishing, or when the row was notified
        // since this request began. Example: row 3 loads as request 7, the user refreshes, the
        // notify deletes row 3's request, get returns 0, and the old response is ignored; the next
        // bind loads again as request 8.
        if (mActivity.isFinishing() || mRowRequest.get(position) != request) {
            return;
        }
        L.d(TAG, "onRowLoaded", "row " + position + ": " + (merchants != null ? merchants.size() : 0) + " merchants");
        // A null list is stored as it came; showRow treats it as an empty row.
        mRowMerchants.put(position, merchants);
        mRowState.put(position, STATE_LOADED);
        // Goes through updateRow, not notifyItemChanged, because a notify would make the observer
        // delete the data just stored.
        updateRow(position);
    }

    /**
     * Shows a row's new state in its view, if the row is on screen, without a notify (which would
     * drop the row's data).
     */
    private void updateRow(int position) {
        // An off-screen row keeps its stored state and shows it when it is next bound.
        if (mRecyclerView != null) {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                showRow(holder, position);
            }
        }
    }

    /**
     * Carries the row's position and request number, so that errors pass the same staleness check
     * as successful responses. mCall names the endpoint passed on to ErrorHandler.
     */
    private class RowErrorListener implements Response.ErrorListener {
        private final int mPosition;
        private final int mRequest;
        private final String mCall;

        RowErrorListener(int position, int request, String call) {
            mPosition = position;
            mRequest = request;
            mCall = call;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mActivity.isFinishing() || mRowRequest.get(mPosition) != mRequest) {
                return;
            }
            // ErrorHandler handles the error for the named call and returns a code. Only
            // "NoConnectionError" gives the no-connection message; any other code gives the
            // generic error.
            String errorCode = ErrorHandler.analyzeError(mAnalyticsHelper, mActivity, error, mCall, null, null, 0);
            mRowState.put(mPosition, errorCode.equals("NoConnectionError") ? STATE_NO_CONNECTION : STATE_ERROR);
            updateRow(mPosition);
        }
    }

    /**
     * The in-store and online offer types of a category, as one list: "InStoreMobile,OnlineCode".
     */
    private String getOfferTypes(Category category) {
        // Example: in-store "A" and online "B" give "A,B". A null in-store type, or one equal to
        // the online type, gives the online type alone, so a shared type is never sent twice.
        String inStore = category.getInStoreOfferType();
        String online = category.getOnlineOfferType();
        if (inStore == null || inStore.equals(online)) {
            return online;
        } else if (online == null) {
            return inStore;
        }
        return inStore + "," + online;
    }

    //endregion

    //region hub screen

    /**
     * Starts or stops the animations of the hub (the falling coins).
     */
    public void setAnimationStatus(boolean status) {
        // Stored even when no deals row exists yet, so that the row starts in this state when it
        // is bound.
        mAnimationStatus = status;
        if (mPhysics != null) {
            mPhysics.enableFireCoins(status);
        }
    }

    /**
     * Forwards the hub's visible range to the deals row's physics, together with the position
     * passed in bindDeals. Before any deals row is bound, the call is dropped.
     */
    public void updateFirstItemVisible(int firstItemVisible) {
        if (mPhysics != null) {
            mPhysics.updateFirstItemVisible(firstItemVisible);
        }
    }

    public void updateLastItemVisible(int lastItemVisible) {
        if (mPhysics != null) {
            mPhysics.updateLastItemVisible(lastItemVisible);
        }
    }

    /**
     * Gravity of the coins, in m/s² along the screen's x and y.
     */
    public void updateGravity(float x, float y) {
        // Dropped until a deals row has been bound.
        if (mPhysics != null) {
            mPhysics.setGravity(x, y);
        }
    }

    /**
     * The address shown in the near me row.
     */
    public void updateNearMeLocation(String location) {
        // The stored value is what showHeader uses on the next bind, so a new address survives
        // recycling.
        mNearMeLocation = location;
        if (mHasNearMe && mRecyclerView != null) {
            // The near me row sits right after the featured row, at position 0 or 1. Its text is
            // set directly, since a notify would drop the row's merchants. A null location is
            // stored but not pushed into the view on screen.
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(getFeaturedCount());
            if (holder instanceof OffersHolder && location != null) {
                ((OffersHolder) holder).mLocation.setText(location);
            }
        }
    }

    //endregion

    //region holders

    /**
     * A row with a horizontal list of merchants, a progress and a message with a refresh button.
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        /**
         * Shared by the featured and offer rows, so that showRow can update the progress, list and
         * message without knowing which kind of row it has.
         */
        final RecyclerView mList;
        final View mProgress;
        final View mMessageContainer;
        final TextView mMessage;
        final View mRefresh;

        RowHolder(View itemView) {
            super(itemView);
            mList = (RecyclerView) itemView.findViewById(R.id.hub_row_list);
            mProgress = itemView.findViewById(R.id.hub_row_progress);
            mMessageContainer = itemView.findViewById(R.id.hub_row_message_container);
            mMessage = (TextView) itemView.findViewById(R.id.hub_row_message);
            mRefresh = itemView.findViewById(R.id.hub_row_refresh);
            // Each holder gets its own horizontal layout manager once, when it is created; later
            // binds only swap the adapter.
            mList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    private static class FeaturedHolder extends RowHolder {
        FeaturedHolder(View itemView) {
            super(itemView);
            // Snaps the featured carousel to one merchant at a time.
            new PagerSnapHelper().attachToRecyclerView(mList);
        }
    }

    private static class OffersHolder extends RowHolder {
        final ImageView mIcon;
        final TextView mTitle;
        final TextView mLocation;
        final View mMap;
        final View mSeeAll;

        OffersHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.hub_row_icon);
            mTitle = (TextView) itemView.findViewById(R.id.hub_row_title);
            mLocation = (TextView) itemView.findViewById(R.id.hub_row_location);
            mMap = itemView.findViewById(R.id.hub_row_map);
            mSeeAll = itemView.findViewById(R.id.hub_row_see_all);
        }
    }

    private static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView mImage;
        final TextView mTitle;

        BannerHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.hub_row_image);
            mTitle = (TextView) itemView.findViewById(R.id.hub_row_title);
        }
    }

    private static class AdvertHolder extends RecyclerView.ViewHolder {
        final NetworkImageView mImage;
        final TextView mTitle;

        AdvertHolder(View itemView) {
            super(itemView);
            mImage = (NetworkImageView) itemView.findViewById(R.id.hub_row_image);
            mTitle = (TextView) itemView.findViewById(R.id.hub_row_title);
        }
    }

    private static class PlaceHolder extends RecyclerView.ViewHolder {
        final ImageView mImage;
        final TextView mTitle;
        final TextView mText;
        final Button mButton;

        PlaceHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.hub_row_image);
            mTitle = (TextView) itemView.findViewById(R.id.hub_row_title);
            mText = (TextView) itemView.findViewById(R.id.hub_row_message);
            mButton = (Button) itemView.findViewById(R.id.hub_row_button);
        }
    }

    private static class DealsHolder extends RecyclerView.ViewHolder {
        final PhysicsFrameLayout mPhysicsLayout;
        final View mButton;

        DealsHolder(View itemView) {
            super(itemView);
            mPhysicsLayout = (PhysicsFrameLayout) itemView.findViewById(R.id.hub_row_physics);
            mButton = itemView.findViewById(R.id.button);
            // The pig and the button stay where they are laid out; only the coins fall.
            Physics.setPhysicsConfig(itemView.findViewById(R.id.pig), createStaticConfig());
            Physics.setPhysicsConfig(mButton, createStaticConfig());
        }

        private static PhysicsConfig createStaticConfig() {
            PhysicsConfig config = PhysicsConfig.create();
            config.bodyDef.type = BodyType.STATIC;
            return config;
        }
    }

    //endregion
}
