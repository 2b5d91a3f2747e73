/*
 * Stores a user's favourite merchants, redeemed offers and per-country adverts in a local SQLite
 * database, keeping each object as JSON text in a data column. A shared instance from getInstance
 * wraps a DatabaseHelper that creates the three tables and drops and recreates them on every
 * upgrade. open must run before any query method, because each of them uses the db handle it sets.
 * Query methods catch their own exceptions and return 0, -1, an empty list or, for getAllTokens,
 * null instead of throwing, so failures show up only as missing data.
 */
package com.jalritix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.ErrorReport;
import com.jalritix.android.v3.items.Advert;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferRedemption;

import java.util.ArrayList;

import org.json.JSONObject;

public class DBAdapter {
    /**
     * File name handed to SQLiteOpenHelper; a different name makes the helper create a fresh file
     * rather than upgrade this one.
     */
    public static final String DATABASE_NAME = "offers.downloaded";
    private static final String TABLE_FAVS = "favs";
    private static final String TABLE_REDEEMDS = "redeemds";
    private static final String TABLE_ADVERTS = "adverts";
    /**
     * Any increase runs DatabaseHelper.onUpgrade, which drops every table, so all stored
     * favourites, redemptions and adverts are lost.
     */
    private static final int DATABASE_VERSION = 15;
    /**
     * Shared adapter returned by getInstance; clean resets it so the next call builds a new one.
     */
    private static DBAdapter instance;

    /**
     * Set only by open; until open succeeds it is null, so every query method lands in its catch
     * block and returns its default value.
     */
    private SQLiteDatabase db;
    private DatabaseHelper DBHelper;


    /**
     * Creates the adapter on the first call and returns that same object afterwards; the context
     * passed on later calls is not used.
     */
    public static DBAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new DBAdapter(context);
        }

        return instance;
    }

    /**
     * Only builds the helper; no database file is opened or created until open calls
     * getWritableDatabase.
     */
    public DBAdapter(Context ctx) {
        this.DBHelper = new DatabaseHelper(ctx);
    }

    /**
     * Drops the shared instance and its helper reference; the next getInstance builds a new
     * adapter, which needs open again before use.
     */
    public static void clean() {
        if (instance != null)
        {
            instance.DBHelper = null;
        }
        instance = null;
    }

    /**
     * Getting a writable handle runs onCreate or onUpgrade when needed; on failure it reports a
     * database error, leaves db unchanged and still returns this, so chained calls run against the
     * old or null handle.
     */
    public DBAdapter open() {
        try {
            db = DBHelper.getWritableDatabase();
        } catch (Exception e) {
            ErrorReport.reportDatabaseError();
        }
        return this;
    }

    /**
     * Closes the helper's database while db still references it, so open must be called again
     * before further queries.
     */
    public void close() {
        DBHelper.close();
    }

    /**
     * Wipes all stored data by dropping and recreating the three tables; the create statements
     * must stay identical to those in DatabaseHelper.onCreate. Errors are only printed.
     */
    public void deleteTables() {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_REDEEMDS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADVERTS);
            // The composite key (user, offer_id) allows one row per offer per user, and
            // download_date is filled at insert time for favLoadAll's ordering.
            db.execSQL("CREATE TABLE '" + TABLE_FAVS + "' ('id' INTEGER NOT NULL, 'user' TEXT NOT NULL , 'offer_id' INTEGER NOT NULL , 'data' BLOB , 'redeemed' INTEGER NOT NULL, download_date date default CURRENT_TIMESTAMP, PRIMARY KEY (user, offer_id))");
            db.execSQL("CREATE TABLE '" + TABLE_REDEEMDS + "' ('id' integer primary key autoincrement, 'token' TEXT NOT NULL , 'data' BLOB )");
            db.execSQL("CREATE TABLE '" + TABLE_ADVERTS + "' ('id' integer primary key autoincrement, 'countryCode' TEXT NOT NULL , 'data' BLOB )");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*-------------------------------------------------------------------------------------------*/
    /*-----------------------------------Fav Methods----------------------------------------------*/
    /*-------------------------------------------------------------------------------------------*/

    /**
     * Insert a merchant to database
     *
     * @param merchant Merchant to insert
     * @param token    Token for the merchant
     * @return new row ID; -1 if the insert failed, 0 on an exception
     */
    public long favInsert(Merchant merchant, String token) {
        long n;
        ContentValues initialValues = new ContentValues();
        // The id column holds the merchant id while offer_id holds getFirstId; updateFav and
        // removeFav match on offer_id only.
        initialValues.put("id", merchant.merchantId);
        initialValues.put("user", token);
        initialValues.put("offer_id", merchant.getFirstId());

        // put blob data
        try {
            // If serialising throws, the row is still inserted with a null data column.
            initialValues.put("data",  merchant.toJson());
        } catch (Exception e) {
            L.d("DBAdapter", "FavInsert", "Couldnt get bytes from offer");
            e.printStackTrace();
        }
        // New favourites start unredeemed, so favLoadAll returns them and favLoadAllRedeemded does
        // not.
        initialValues.put("redeemed", 0);
        try {
            // SQLiteDatabase.insert returns -1 rather than throwing on a constraint failure; a
            // second insert for the same token and first offer id collides with the primary key
            // and yields -1.
            n = db.insert(TABLE_FAVS, null, initialValues);
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    /**
     * Mark a fav merchant as redeemed
     *
     * @param id    Id of the merchant to update
     * @param token Token for the merchant
     * @return number of updated rows; 0 on an exception
     */
    public long updateFav(int id, String token) {
        long n;
        ContentValues initialValues = new ContentValues();
        // user and offer_id are written back with the same values used to match, so only the
        // redeemed flag changes.
        initialValues.put("user", token);
        initialValues.put("offer_id", id);
        initialValues.put("redeemed", 1);
        try {
            // The primary key allows at most one match, so the result is 0 or 1; a matched row
            // moves from favLoadAll's results to favLoadAllRedeemded's.
            n = db.update(TABLE_FAVS, initialValues, "user=? and offer_id=?", new String[]{token, Integer.toString(id)});
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    /**
     * Remove a fav merchant of specific user
     *
     * @param id    merchant's id
     * @param token User's token
     * @return count of removed rows
     */
    public int removeFav(int id, String token) {
        try {
            L.d("DBAdapter", "Delete offer", "Offer = " + id);
            // id is compared with offer_id, not the id column, so callers pass the value that
            // favInsert stored from getFirstId; the composite key keeps the count at 0 or 1.
            int n = db.delete(TABLE_FAVS, "user=? AND offer_id=?", new String[]{token, Integer.toString(id)});
            L.d("DBAdapter", "Delete offer", "delete count:" + n);
            return n;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Remove all fav offer by specific user
     *
     * @param token User's token
     */
    public void removeFavUser(String token) {
        try {
            // Removes both redeemed and unredeemed rows for the token; errors are ignored.
            db.delete(TABLE_FAVS, "user=?", new String[]{token});
        } catch (Exception ignored) {

        }
    }

    /**
     * Load all fav offers
     *
     * @param token User's token
     * @return The list of all favs in a List<Merchant>
     */
    public ArrayList<Merchant> favLoadAll(String token) {
        ArrayList<Merchant> retorno;
        L.d("DBAdapter", "FavLoadAll", "RspOfflineOfferDownload: ");
        retorno = new ArrayList<>();
        Cursor c = null;
        try {
            // redeemed = '0' compares a text literal with an INTEGER column, and SQLite converts
            // it to a number, so it matches rows stored with 0. Only column 2, the JSON data, is
            // parsed; rows come newest first by download_date.
            c = db.query(TABLE_FAVS, new String[]{"id", "offer_id", "data", "redeemed", "download_date"}, "redeemed = '0' AND user = ?", new String[]{token}, null, null, "download_date DESC");
            if (c == null)
                return retorno;
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    try {
                        GsonBuilder gsonFactory = new GsonBuilder();
                        gsonFactory.serializeSpecialFloatingPointValues();
                        Gson gson = gsonFactory.create();

                        retorno.add(gson.fromJson(c.getString(2), Merchant.class));
                    } catch (Exception e) {
                        L.d("DBAdapter", "FavLoadAll", "Cannot parse raw data when loading RspOfflineOfferDownload");
                        // An unparsable row is skipped and the remaining rows are still returned.
                        e.printStackTrace();
                    }
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception ignored) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retorno;
    }

    /**
     * Get all already redeemded offers using favs table. Use the 'redeemed' flag.
     *
     * @param token User's token
     * @return The list of all redeemed offers in a List<Merchant>
     */
    public ArrayList<Merchant> favLoadAllRedeemded(String token) {
        ArrayList<Merchant> retorno;
        L.d("DBAdapter", "favLoadAllRedeemded", "RspOfflineOfferDownload: ");
        retorno = new ArrayList<>();
        Cursor c = null;
        try {
            // Same read as favLoadAll but for redeemed rows and with no ORDER BY, so the query
            // does not fix the row order.
            c = db.query(TABLE_FAVS, new String[]{"id", "offer_id", "data", "redeemed"}, "redeemed = '1' AND user = ?", new String[]{token}, null, null, null);
            if (c == null)
                return retorno;
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    try {
                        GsonBuilder gsonFactory = new GsonBuilder();
                        gsonFactory.serializeSpecialFloatingPointValues();
                        Gson gson = gsonFactory.create();

                        retorno.add(gson.fromJson(c.getString(2), Merchant.class));
                    } catch (Exception e) {
                        L.d("DBAdapter", "FavLoadAll", "Cannot parse raw data when loading RspOfflineOfferDownload");
                        e.printStackTrace();
                    }
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retorno;
    }

    /*-------------------------------------------------------------------------------------------*/
    /*-----------------------------------Redeemd Methods-------------------------------------------*/
    /*-------------------------------------------------------------------------------------------*/

    /**
     * Save the redeemed offer for offline purposes
     *
     * @param redeemedOffer OfferRedemption object of the redeemed offer
     * @param token         User's token
     */
    public long insertRedeemd(OfferRedemption redeemedOffer, String token) {
        long n;
        ContentValues initialValues = new ContentValues();
        initialValues.put("token", token);
        try {
            // getAllOffersToReedem parses this text back with new JSONObject, so getJson's output
            // must be a JSON object. If getJson throws, nothing is inserted and 0 is returned.
            // There is no uniqueness rule, so inserting the same redemption twice stores two rows.
            initialValues.put("data", redeemedOffer.getJson().toString());
            n = db.insert(TABLE_REDEEMDS, null, initialValues);
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    /**
     * Get all already redeemed offers
     *
     * @param token User's token
     * @return List<OfferRedemption> of all redeemed offers
     */
    public ArrayList<OfferRedemption> getAllOffersToReedem(String token) {
        ArrayList<OfferRedemption> retorno;
        retorno = new ArrayList<>();
        Cursor c = null;
        try {
            // The projection is token then data, so the JSON text sits at index 1; a row that
            // fails to parse is skipped.
            c = db.query(TABLE_REDEEMDS, new String[]{"token", "data"}, "token = ?", new String[]{token}, null, null, null);
            if (c == null)
                return retorno;
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    try {
                        retorno.add(new OfferRedemption(new JSONObject(c.getString(1))));
                    } catch (Exception e) {
                        L.d("DBAdapter", "getAllOffersToReedem", "Cannot parse raw data when loading RedeemedOffer");
                        e.printStackTrace();
                    }
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retorno;
    }

    /**
     * Remove all redeemed offer with specific token
     *
     * @param token User's token
     */
    public void removeRedeemd(String token) {
        L.d("DBAdapter", "removeRedeemd", "removing redeemed offers for token");
        try {
            // Deletes every stored redemption for the token at once; errors are ignored.
            db.delete(TABLE_REDEEMDS, "token=?", new String[]{token});

        } catch (Exception e) {
        }
    }

    /**
     * Get all tokens
     *
     * @return List<String> of all tokens
     */
    public ArrayList<String> getAllTokens() {
        ArrayList<String> retorno;
        retorno = new ArrayList<>();
        Cursor c = null;
        try {
            // GROUP BY returns each distinct token once, giving every token that has at least one
            // stored redemption.
            c = db.rawQuery("Select token from " + TABLE_REDEEMDS + " GROUP BY token", null);
            if (c == null)
                return retorno;
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    try {
                        retorno.add(c.getString(0));
                    } catch (Exception e) {
                        L.d("DBAdapter", "getAllTokens", "Cannot parse raw data when loading RedeemedOffer");
                        // A failure here sets the result to null, and null is then what the method
                        // returns, so callers must handle null as well as an empty list.
                        retorno = null;
                    }

                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retorno;
    }

    /*-------------------------------------------------------------------------------------------*/
    /*-----------------------------------Adverts  Methods------------------------------------------*/
    /*-------------------------------------------------------------------------------------------*/

    /**
     * Insert an advert by country code
     *
     * @param countryCode country code
     * @param advert      Advert object to be inserted
     */
    public long insertAdvert(String countryCode, Advert advert) {
        long n;
        ContentValues initialValues = new ContentValues();
        initialValues.put("countryCode", countryCode);
        try {
            // Adverts are appended without any uniqueness check, so inserting the same advert
            // twice stores two rows; removeAdverts is what clears them.
            initialValues.put("data", advert.toJson());
            n = db.insert(TABLE_ADVERTS, null, initialValues);
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    /**
     * Get all stored adverts that have not expired
     *
     * @param countryCode countryCode of the adverts to be loaded
     * @return List<Advert> of all unexpired adverts
     */
    public ArrayList<Advert> getAllAdverts(String countryCode) {
        ArrayList<Advert> retorno;
        retorno = new ArrayList<>();
        Cursor c = null;
        try {
            // The projection is countryCode then data, so the JSON text sits at index 1.
            c = db.query(TABLE_ADVERTS, new String[]{"countryCode", "data"}, "countryCode = ?", new String[]{countryCode}, null, null, null);
            if (c == null)
                return retorno;
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    try {
                        GsonBuilder gsonFactory = new GsonBuilder();
                        gsonFactory.serializeSpecialFloatingPointValues();
                        Gson gson = gsonFactory.create();
                        Advert ad = gson.fromJson(c.getString(1), Advert.class);
                        // Expiry is checked at read time: expired adverts are left out of the
                        // result but stay stored until removeAdverts deletes the country's rows.
                        if (!ad.hasExpired())
                            retorno.add(ad);
                    } catch (Exception e) {
                        L.d("DBAdapter", "getAllAdverts", "Cannot parse raw data when loading getAllAdverts");
                        e.printStackTrace();
                    }
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retorno;
    }

    /**
     * Remove all adverts by countryCode
     *
     * @param countryCode countryCode of the adverts to be deleted
     */
    public void removeAdverts(String countryCode) {
        L.d("DBAdapter", "removeAdverts", "countryCode = " + countryCode);
        try {
            // Clears every advert for the country, expired or not.
            db.delete(TABLE_ADVERTS, "countryCode=?", new String[]{countryCode});

        } catch (Exception e) {
        }
    }

    /*-------------------------------------------------------------------------------------------*/
    /*-----------------------------------General Methods-------------------------------------------*/
    /*-------------------------------------------------------------------------------------------*/

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * SQLiteOpenHelper compares this name and version with the file on disk to decide whether
         * onCreate or onUpgrade runs.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs when the database file is first created and again at the end of onUpgrade;
            // exceptions are swallowed.
            try {
                db.execSQL("CREATE TABLE '" + TABLE_FAVS + "' ('id' INTEGER NOT NULL, 'user' TEXT NOT NULL , 'offer_id' INTEGER NOT NULL , 'data' BLOB , 'redeemed' INTEGER NOT NULL, download_date date default CURRENT_TIMESTAMP, PRIMARY KEY (user, offer_id))");
                db.execSQL("CREATE TABLE '" + TABLE_REDEEMDS + "' ('id' integer primary key autoincrement, 'token' TEXT NOT NULL , 'data' BLOB )");
                db.execSQL("CREATE TABLE '" + TABLE_ADVERTS + "' ('id' integer primary key autoincrement, 'countryCode' TEXT NOT NULL , 'data' BLOB )");
            } catch (Exception e) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // oldVersion is not consulted: every upgrade, from any older version, drops all three
            // tables before onCreate rebuilds them empty.
            try {
                //Remove all old tables
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVS);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_REDEEMDS);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADVERTS);
            } catch (Exception e) {

            }
            onCreate(db);
        }
    }
}
