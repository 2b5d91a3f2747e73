package com.jalritix.android.general;

import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.v3.general.CoreConstants;

/** These are global and static variables needed in the developing of the application */
public class Constants extends CoreConstants {
    /** Set system-wide debug mode on or off */
    public static final boolean DEBUG_MODE = App.getContext().getResources().getBoolean(R.bool.debug_mode);
    /** Set tablet mode on or off */
    public static final boolean IS_TABLET  = App.getContext().getResources().getBoolean(R.bool.isTablet);
    /**
     * How these counts are applied is decided by the code that reads them; changing them changes
     * that behaviour across the app.
     */
    public static final int NUMBER_OF_DAYS = 3;
    public static final int NUMBER_OF_REDEMPTIONS = 3;
    /** API Key to use with API calls */
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String HEADER_ENRICHMENT_URL = "http://hap.sp.vodafone.com/cal/vc/";

    //Algolia constants
    public static final String ALGOLIA_APP_ID = "YOUR_ALGOLIA_APP_ID";
    public static final String ALGOLIA_API_KEY = "YOUR_ALGOLIA_API_KEY";

    /** Distance type for the application - Either miles or kilometers */
    public static final int MILES = 0;
    /**
     * Request codes come back in onActivityResult and are matched there. Keep each within 16 bits,
     * because support-library fragments reject larger request codes.
     */
    public static final int REQUEST_MULTIPLE_OFFERS = 10;
    /** Request indentifier for choose offer screen */
    public static final int REQUEST_CHOOSEE_OFFERS = 670;
    //When the categories screen is called from main
    public static final int REQUEST_CATEGORIES = 680;
    //display Coupon details
    public static final int REQUEST_COUPON_DETAILS = 550;
    //Multiple offers window
    public static final int REQUEST_OFFERS_LIST = 541;
    /** Request indentifier for sign in screen */
    public static final int REQUEST_SIGNIN = 30;
    /** Request indentifier for register screen */
    public static final int REQUEST_REGISTER = 40;
    /** Request indentifier for settings screen */
    public static final int REQUEST_SETTINGS = 20;
    /** Request indentifier to go to wallet screen */
    public static final int REQUEST_MYCLOUD = 60;
    /** Request indentifier to go to search screen */
    public static final int REQUEST_SEARCH = 70;
    /** Request indentifier to go to the competition screen */
    public static final int REQUEST_COMPETITION = 330;
    /** Request indentifier to out terms and conditions screen */
    public static final int REQUEST_TERMS = 80;
    /** Request identifier to logout a user and close wallet */
    public static final int REQUEST_LOGOUT = 560;
    //debug mode window
    public static final int REQUEST_DEBUG_MODE = 310;
    /** Request identifier for URL builds */
    public static final int REQUEST_URL = 140;
    /** Request identifier for management of storage in android */
    public static final int REQUEST_MANAGE_STORAGE = 260;
    /** Request identifier for location permission */
    public static final int REQUEST_LOCATION_PERMISSION = 100;
    /** Request identifier for location settings dialog */
    public static final int REQUEST_LOCATION = 460;
    /** Request identifier to go to google sign in screen */
    public static final int REQUEST_GOOGLE_SIGNIN  = 700;
    /** Request indentifier to go to account screen */
    public static final int REQUEST_MYACCOUNT = 220;
    /** Request identifier for choose rewards screen */
    public static final int REQUEST_CHOOSE_REWARDS  = 740;
    /** Request identifier for confirm reward screen */
    public static final int REQUEST_CONFIRM_REWARD  = 750;
    /** Request identifier for reward details in the choose rewards screen */
    public static final int REQUEST_REWARD_DETAILS  = 760;
    public static final int REQUEST_PICK_FAV = 690;
    //get similar offers premium window
    public static final int REQUEST_SIMILAR_OFFERS = 710;
    public static final int REQUEST_REWARDS_HUB = 730;
    //Choose venue from multi branch
    public static final int REQUEST_SELECTED_BRANCH = 620;
    //Show online voucher
    public static final int REQUEST_ONLINE_VOUCHER = 630;
    public static final int REQUEST_INSTALL_PLAY_SERVICES = 600;
    public static final int REQUEST_POST_REDEMPTION = 650;
    public static final int REQUEST_POST_REDEMPTION_ONLINE = 660;
    public static final int REQUEST_SELECTED_OFFER = 640;
    public static final int REQUEST_MY_PROFILE = 720;

    //Image load constants
    public static final int MAX_MAP_WIDTH = 640;
    /**
     * These are the scale values for the $$$scale$$$ placeholder of the scaled map URLs; 2 doubles
     * the pixel count for the same sx by sy size.
     */
    public static final int MAP_RES_LOW = 1;
    public static final int MAP_RES_HIGH = 2;
    public static final int UNKNOWN = 0;
    public static final int FEMALE = 0;
    public static final int MALE = 1;
    public static final int VODACOME = 2;
    /**
     * Every $$$name$$$ token is replaced before the request is made. lat and long each appear
     * twice, so every occurrence must be replaced. The size is written as sx, a literal x, then
     * sy: sx=640 and sy=300 give size=640x300.
     */
    public static final String GOOGLE_STATIC_MAP_PATH="http://maps.googleapis.com/maps/api/staticmap?center=$$$lat$$$,$$$long$$$&zoom=$$$zoom$$$&size=$$$sx$$$x$$$sy$$$&markers=color:0x07719d|$$$lat$$$,$$$long$$$&sensor=false";
    public static final String GOOGLE_STATIC_MAP_PATH_SCALED ="http://maps.googleapis.com/maps/api/staticmap?center=$$$lat$$$,$$$long$$$&zoom=$$$zoom$$$&size=$$$sx$$$x$$$sy$$$&scale=$$$scale$$$&markers=color:0x07719d|$$$lat$$$,$$$long$$$&sensor=false";
    public static final String GOOGLE_STATIC_MAP_PATH_NO_MARKERS ="http://maps.googleapis.com/maps/api/staticmap?center=$$$lat$$$,$$$long$$$&zoom=$$$zoom$$$&size=$$$sx$$$x$$$sy$$$&sensor=false&scale=$$$scale$$$";
    /**
     * Display density is compared against this value, which picks between MAP_RES_LOW and
     * MAP_RES_HIGH style output.
     */
    public static final float HIGH_DENSITY_SCREEN = 2.0f;

    public static final String BLACKFRIDAY_DATE = "19/11/2017 23:59:59";


    // custom Constants
    public static final String CLIP_OFFER_CODE = "offercode";

    /**
     * Keys for Intent and Bundle extras. The sender and receiver must use the same string, so
     * renaming a value silently drops the extra on the receiving side.
     */
    public class IntentExtras {
        /* Keys of map hash for offer details */
        public static final String OFFER_ID = "Offer_id";
        public static final String OFFER_TYPE = "Offer_type";
        public static final String BANNER_IMAGE_URL = "bannerImageUrl";
        public static final String BRAND_COLOR = "brand_color";
        public static final String MESSAGE = "message";
        public static final String ONLINE_DIALOG_BUTTON_TEXT = "online_btn_text";
        public static final String DISPLAY_CHOOSE_OFFER_HINT = "displayHint";
        public static final String CLIPBOARD_CONFIRMATION = "clipboardConfirmation";
        public static final String CLIPBOARD = "clipboard";
        public static final String COMPETITIONS = "competitions";
        public static final String DEAL_CATEGORY = "deal_category";
        public static final String WIDGET_SELECTED = "widget_selected";
        public static final String TOTAL_COLUMNS = "total_columns";
        public static final String UNIT_ITEMS = "unit_items";
        public static final String COUPONS = "coupons";
        public static final String REWARDS = "rewards";
        public static final String SEARCH_HINT = "searchHint";
        public static final String LISTING_SORT_BY = "sortBy";

        /**
         * Sort options are powers of two so a set of them can be OR'd together, for example under
         * ALLOWED_SORT. Distance plus latest is 1 | 4 = 5.
         */
        public static final int SORT_DISTANCE = 1;
        public static final int SORT_POPULAR = 2;
        public static final int SORT_LATEST = 4;

        public static final String COUPON_CODE = "Coupon_code";
        public static final String CATEGORY_NAME = "Category_name";
        public static final String CATEGORY_ID = "Category_id";
        public static final String VENUE_FAV = "Venue_fav";
        public static final String TOTAL_BRANCHES = "Total_branches";
        public static final String IMAGE_URL = "Image_url";
        public static final String BRANCH = "Branch";
        public static final String BANNER = "is_banner";
        public static final String VENUE = "Merchant";
        public static final String VOUCHER = "Voucher";
        public static final String PUSH = "push";

        /* Keys of map hash for sign in details */
        public static final String USER_TOKEN = "User_token";
        public static final String DOMAIN_ID = "DomainId";
        public static final String VENUE_ID = "Venue_id";
        public static final String VENUE_NAME = "Venue_name";

        public static final String BRANCH_ID = "Branch_id";
        public static final String BRANCH_ADDRESS = "Branch_address";
        public static final String CHANNEL_ID = "Channel_id";
        public static final String OFFER = "Offer";
        public static final String OFFER_TITLE = "Offer_title";

        public static final String OFFER_CODE = "Offer_code";
        public static final String THEME = "theme";
        public static final String EVENT_CATEGORY = "Event_category";
        /**
         * Built from OFFER_TYPE, so this key is "InStore Offer_type"; changing OFFER_TYPE changes
         * this key as well.
         */
        public static final String INSTORE_OFFER_TYPE = "InStore "+OFFER_TYPE;
        public static final String ONLINE_OFFER_TYPE = "Online "+OFFER_TYPE;
        public static final String ALLOWED_SORT = "allowedSort";

        //Screen navigation
        public static final String FROM_MORE_OFFERS = "From_more_offers";
        public static final String FROM_MAIN = "From_main";
        public static final String FROM_CHOOSE_OFFER = "From_choose_offer";
        public static final String CURRENT_BRANCH = "Current_branch";
        public static final String FROM_WALLET = "From_wallet";

        //Share intent extras
        public static final String SHARE_MERCHANT = "share_merchant";
        public static final String SHARE_OFFER = "share_offer";
        public static final String SHARE_APP = "share_app";
        public static final String SHARE_DESCRIPTION = "share_description";
        public static final String SHARE_LINK = "share_link";
    }

    /**
     * Tool tip flags
     */
    public class ToolTips {
        /**
         * Tool tip flags are single bits, so several can be stored in one int: favourite plus save
         * is 0x30. Test them with a mask, not with equality.
         */
        public static final int TOOL_TIP_FAVOURITE = 0x10;
        public static final int TOOL_TIP_SAVE = 0x20;
        public static final int TOOL_TIP_COUPON_REDEEM = 0x80;
    }
}
