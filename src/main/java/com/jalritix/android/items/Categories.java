/*
 * Builds the app's menu model from the bundled categories JSON resource and keeps it until it is
 * reset. The constructor first works out a list of placeholder content types from the banner
 * settings and stored adverts. It then parses every entry, keeps those valid for the current
 * country, SIM network and loyalty scheme, and sorts them into buttons, banners, ordinary
 * categories and single special entries such as near-me or featured. Placeholder entries take
 * types from that list in order, and any placeholder left without a type is dropped.
 */
package com.jalritix.android.items;

import android.content.Context;
import android.util.SparseArray;

import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.Constants;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.items.Advert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories {

    private JSONObject mJson;
    /**
     * Valid entries keyed by their widget id, which is 2 plus the entry's index in the JSON
     * Results array, so ids stay fixed even when earlier entries are filtered out.
     */
    private SparseArray<Category> catsById = new SparseArray<Category>();
    private List<Category> cats = new ArrayList<Category>();
    private Category nearMe;
    private Category featured;
    private Category openCategory;
    private Category rewards;
    private Category competitions;
    private Category deals;
    private List<Category> categories = new ArrayList<Category>();
    /**
     * Valid categories including placeholders that received a holder type; placeholders left
     * without one are removed at the end of createGroups.
     */
    private List<Category> categoriesWithPlaceHolders = new ArrayList<Category>();
    private List<Category> buttons = new ArrayList<Category>();
    private List<Category> banners = new ArrayList<Category>();
    /**
     * Holder types handed out in order to placeholder categories: advert slots first, then the
     * shuffled banner types.
     */
    private ArrayList<Integer> placeHolderTypes = new ArrayList<Integer>();
    private static Categories sInstance;
    private int mFavouritesWidgetId = -1;
    private ArrayList<Advert> adverts;
    /**
     * Index of the next advert to attach; advanced each time a placeholder receives the ADVERT
     * type.
     */
    private int nextAdvert = 0;

    /**
     * randomizePlaceHolders must run before createGroups, because createGroups consumes the
     * placeHolderTypes and adverts that it fills.
     */
    private Categories(Context ctx) {
        initJSON(ctx);
        randomizePlaceHolders(ctx);
        createGroups(ctx);
    }

    /**
     * Drops the cached model so the next getInstance call re-reads the resource and the current
     * settings.
     */
    public static void killInstance() {
        sInstance = null;
    }

    public static Categories getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new Categories(ctx);
        }
        return sInstance;
    }

    public int getFavouritesWidgetId() {
        return mFavouritesWidgetId;
    }

    public List<Category> getButtons() {
        return buttons;
    }

    public List<Category> getBanners() {
        // Returns null rather than an empty list when no valid banner exists, so callers must
        // check for null.
        return banners.size() > 0 ? banners : null;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Category> getCategoriesWithPlaceHolders() {
        return categoriesWithPlaceHolders;
    }

    public Category getFeatured() {
        return featured;
    }

    public Category getNearMe() {
        return nearMe;
    }

    public Category getRewards() {
        return rewards;
    }

    public Category getOpenCategory() {
        return openCategory;
    }

    public Category getCompetitions() {
        return competitions;
    }

    public Category getDeals() {
        return deals;
    }

    /**
     * Reads the whole raw categories resource into one string and parses it into mJson; a read or
     * parse failure is only printed, and a parse failure leaves mJson null.
     */
    private void initJSON(Context ctx) {
        InputStream stream;

        stream = ctx.getResources().openRawResource(R.raw.categories);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder res = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                res.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mJson = new JSONObject(res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            reader.close();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Category findByWidgetId(int id) {
        return catsById.get(id);
    }

    private void createGroups(Context ctx) {
        JSONArray jsons = null;

        try {
            jsons = mJson.getJSONArray("Results");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsons != null) {
            for (int i = 0; i < jsons.length(); ++i) {
                try {
                    // Widget ids start at 2 and follow the array index, e.g. the third entry gets
                    // id 4 whether or not earlier entries were valid.
                    Category cat = new Category(ctx, (JSONObject) jsons.get(i), ctx.getPackageName(), 2 + i);
                    if (cat.isValid(ApplicationContext.getInstance().getCurrentCountryId(), Settings.simcard, Settings.loyalty_scheme)) {
                        // Banner and button are independent of each other and of the type chain
                        // below, so one entry can land in several lists.
                        if (cat.isBanner()) {
                            banners.add(cat);
                        }
                        if (cat.isButton()) {
                            buttons.add(cat);
                        }
                        // Only the first matching flag counts; for the single special slots, a
                        // later valid entry with the same flag replaces an earlier one.
                        if (cat.isCategory()) {
                            categoriesWithPlaceHolders.add(cat);
                        } else if (cat.isNearMe()) {
                            nearMe = cat;
                        } else if (cat.isFeatured()) {
                            featured = cat;
                        } else if (cat.isCompetitions()) {
                            competitions = cat;
                        } else if (cat.isDeals()) {
                            deals = cat;
                        } else if (cat.isReward()) {
                            rewards = cat;
                        } else if (cat.isOpenCategory()) {
                            openCategory = cat;
                        }

                        catsById.append(cat.getWidgetId(), cat);
                        cats.add(cat);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: with two adverts and Share and Fav enabled, the types are ADVERT, ADVERT, then
        // Share and Fav in shuffled order; five placeholder categories would take the first four,
        // and the fifth would be dropped.
        Iterator<Integer> it = placeHolderTypes.iterator();
        ArrayList<Category> temp = new ArrayList<>();

        for (int i = 0; i < categoriesWithPlaceHolders.size(); ++i) {
            if (categoriesWithPlaceHolders.get(i).isPlaceHolder()) {
                try {
                    categoriesWithPlaceHolders.get(i).setHolderType(it.next());
                    if (categoriesWithPlaceHolders.get(i).getHolderType() == Category.ADVERT) {
                        // ADVERT types come first and are never more numerous than the adverts
                        // loaded, so nextAdvert stays within the adverts list.
                        categoriesWithPlaceHolders.get(i).setAdvert(adverts.get(nextAdvert));
                        nextAdvert ++;
                    }
                } catch (NoSuchElementException e) {
                    // The iterator ran out of types, so this placeholder is collected for removal.
                    temp.add(categoriesWithPlaceHolders.get(i));
                }
            } else {
                categories.add(categoriesWithPlaceHolders.get(i));
            }
        }

        // Removal happens after the indexed loop so the loop's indices are not shifted while it
        // runs.
        for (int i = 0; i < temp.size(); i ++) {
            categoriesWithPlaceHolders.remove(temp.get(i));
        }
    }

    /**
     * Builds placeHolderTypes from up to three ADVERT entries, one per stored advert when hub
     * adverts are on, followed by the banner types enabled in the banners settings JSON, shuffled.
     */
    private void randomizePlaceHolders(Context ctx) {
        ArrayList<Integer> phts = new ArrayList<>();

        try {
            JSONObject banners = new JSONObject(Settings.banners_json);

            if (banners.has("Share") && banners.getBoolean("Share")) {
                phts.add(Category.SHARE_APP);
            }
            if (banners.has("Fav") && banners.getBoolean("Fav")) {
                phts.add(Category.FAVORITES);
            }
            // Deals and competitions banners are offered only in the listed countries, and each
            // also needs its flag set in the settings JSON.
            if (((ApplicationContext.getInstance().getCurrentCountryId() == Constants.UK
                    || ApplicationContext.getInstance().getCurrentCountryId() == Constants.NETHERLANDS
                    || ApplicationContext.getInstance().getCurrentCountryId() == Constants.GERMANY
                    || ApplicationContext.getInstance().getCurrentCountryId() == Constants.IRELAND
                    || ApplicationContext.getInstance().getCurrentCountryId() == Constants.SOUTH_AFRICA))
                    && banners.has("Deals")
                    && banners.getBoolean("Deals")) {
                phts.add(Category.DEALS);
            }
            if (((ApplicationContext.getInstance().getCurrentCountryId() == Constants.UK
                    || ApplicationContext.getInstance().getCurrentCountryId() == Constants.NETHERLANDS
                    || ApplicationContext.getInstance().getCurrentCountryId() == Constants.GERMANY
                    || ApplicationContext.getInstance().getCurrentCountryId() == Constants.MALTA
                    || ApplicationContext.getInstance().getCurrentCountryId() == Constants.SOUTH_AFRICA))
                    && banners.has("Comp")
                    && banners.getBoolean("Comp")) {
                phts.add(Category.COMPETITIONS);
            }
        } catch (JSONException e) {
            // A malformed settings string is printed and skipped, keeping whatever types were
            // added before the failure.
            e.printStackTrace();
        }
        // Only the banner types are shuffled; advert slots go into placeHolderTypes directly and
        // stay ahead of them.
        Collections.shuffle(phts);
        if(Settings.isHubAdverts){
            DBAdapter.getInstance(ctx.getApplicationContext()).open();
            adverts = DBAdapter.getInstance(ctx.getApplicationContext()).getAllAdverts(ApplicationContext.getInstance().getCurrentCountryCode());
            DBAdapter.getInstance(ctx.getApplicationContext()).close();
            if (adverts != null) {
                for (int i = 0; i < adverts.size(); i++) {
                    // placeHolderTypes is still empty during this single construction-time call,
                    // so adverts are appended, capped at three; with five adverts, three ADVERT
                    // slots result.
                    if (i < placeHolderTypes.size()) {
                        placeHolderTypes.set(i, Category.ADVERT);
                    } else if(i<3) {
                        // add a place holder for them, at most three
                        placeHolderTypes.add(Category.ADVERT);
                    }
                }
            }
        }

        for (int i = 0; i < phts.size(); ++i) {
            placeHolderTypes.add(phts.get(i));
        }
    }
}
