/*
 * Shared integer and string constants: result codes, country ids, channel and domain ids, media
 * and image kinds, offer-type filters, statuses, value types and a distance factor.
 */
package com.jalritix.android.v3.general;

public class CoreConstants {

    /**
     * ERROR is the only negative result code.
     */
    public static final int OK = 1;
    public static final int OK2 = 2;
    public static final int ERROR = -1;

    /**
     * Country ids share values with other groups in this class: UK equals OK and BIG_LOGO at 1,
     * and INDIA equals BANNER at 100. A switch that mixes these groups cannot list both members of
     * such a pair.
     */
    public static final int UK = 1;
    public static final int GERMANY = 82;
    public static final int MALTA = 133;
    public static final int INDIA = 100;
    public static final int IRELAND= 104;
    public static final int SOUTH_AFRICA= 198;
    public static final int USA= 226;
    public static final int NETHERLANDS= 151;
    /**
     * 0x10000 is 65536, well above every other integer here.
     */
    public static final int ADVERT_HUB= 0x10000;

    /**
     * HOME and the jalritix channel share the value 4, so a switch cannot handle both in one
     * statement.
     */
    public static final int HOME = 4;
    public static final int CHANNEL_JALRITIX_ID = 4;
    public static final int CHANNEL_VODAFONE_ID = 15;
    public static final int DOMAIN_JALRITIX = 1;
    public static final int DOMAIN_VODAFONE = 8;


    public static final int SMS_USER= 604;

    public static final int BANNER= 100;
    public static final int FEATURED_IMAGE= 405;
    /**
     * Advert.getAdvertImage compares each media item's type against GALLERY_IMAGE when it picks an
     * image.
     */
    public static final String BARCODE_IMAGE = "Barcode";
    public static final String LOGO_IMAGE = "Logo";
    public static final String GALLERY_IMAGE = "GalleryImage";
    public static final int BRAZIL= 32;

    public static final int LOGO = 43;
    public static final int LOGO_PIN= 44;
    public static final int BIG_LOGO= 1;
    public static final int BARCODE= 42;

    /**
     * The combined filters are built by concatenation. INSTORE_ONLINE is
     * "InStoreMobile,OnlineCode,OnlineDeal,OnlineSale,OnlineReward", and
     * INSTORE_ONLINE_COMPETITION appends ",Competition". REWARD is already the last entry of
     * ONLINE.
     */
    public static final String IN_STORE = "InStoreMobile";
    public static final String ONLINE = "OnlineCode,OnlineDeal,OnlineSale,OnlineReward";
    public static final String REWARD = "OnlineReward";
    public static final String INSTORE_ONLINE = IN_STORE+","+ONLINE;
    public static final String INSTORE_ONLINE_COMPETITION = INSTORE_ONLINE+",Competition";
    public static final String VERIFIED = "Verified";
    public static final String PENDING = "Pending";
    public static final String DECLINED = "Declined";
    public static final String CASH_VALUE = "CashValue";
    public static final String PERCENTAGE = "Percentage";
    /**
     * Multiplying a kilometre figure by this factor gives miles. For example, 10 times 0.621371192
     * is about 6.21.
     */
    public static final double MILES_TO_KM = 0.621371192;
    public static final String COMPETITION = "Competition";
    public static final String COUPON = "Coupon";

    public static final String OFFER_INTERSTITIAL = "OfferInterstitial";
}
