/*
 * Holds only int constants with no methods, set apart by blank lines and a few comments. Groups
 * reuse numbers freely, so a value means something only beside the field it is compared with.
 */
package com.android.core.general;

public class CoreConstants {


    /**
     * NONE equals GERMANY (82) and differs from CODETYPE_NONE (0), so the NONE used must match the
     * field being tested. Putting NONE and GERMANY as two case labels of one switch fails to
     * compile, because javac rejects duplicate case values.
     */
    public static final int NONE = 82;
    public static final int DEFAULT = 3;

    public static final int ICON_UNSELECTED = 402;
    public static final int FEATURED_IMAGE = 405;


    public static final int OFFER_SOURCE_LOGO = 47;
    public static final int ABSOLUTE_LOGO = 48;
    public static final int LOGO = 43;
    public static final int GALLERY_IMAGE = 49;
    public static final int BACKGROUND_IMAGE = 41;


    public static final int UK = 1;
    public static final int IRELAND = 104;
    public static final int ITALY = 106;
    public static final int NETHERLANDS = 151;
    public static final int SPAIN = 200;
    public static final int SOUTH_AFRICA = 198;
    public static final int GERMANY = 82;
    public static final int MALTA = 133;

    public static final int OK2 = 2;
    public static final int OK = 1;
    public static final int ERROR = -1;
    public static final int ERROR_CONNECTION = -2;

    public static final int SINGLE_USE = 101;
    public static final int ONE_MONTH = 102;
    public static final int SIX_MONTHS = 103;
    public static final int TWELVE_MONTHS = 104;

    public static final int SMS = 604;
    public static final int EAGLE_EYE = 1;
    public static final int JALRITIX = 0;
    public static final int HOME = 4;

    //TYPE
    public static final int VOUCHER_URL = 46;
    public static final int PRINTABLE_VOUCHER = 45;
    public static final int VIDEO = 44;
    public static final int BARCODE = 42;
    public static final int CASH_VALUE = 32;
    public static final int PERCENTAGE = 31;
    public static final int OTHER = 30;


    //JALRITIX APP
    public static final int JALRITIX_APP = 601;
    public static final int JALRITIX_WEB = 600;

    public static final int CODETYPE_NONE = 0;
    public static final int CODETYPE_PHONE = 1;
    public static final int CODETYPE_PIN = 2;

    public static final int ONLINE_CODES = 1 << 2;//4
    public static final int EXCLUSIVE_OFFER = 61;
    public static final int GENERATED_PRINTABLE = 59;
    public static final int INSTORE_PROMOTION = 62;
    public static final int PRESS_OFFER = 63;
    public static final int FEED_OFFER = 64;
    /**
     * The fields built with << are single bits (4, 128, 256, 512, 4096, 8192, 16384, 32768) and
     * can be joined with |. EXCLUSIVE_OFFER through FEED_OFFER (59 to 64) are plain numbers with
     * several bits set; 61, for example, is 111101 in binary. They must be compared with == rather
     * than tested with &.
     */
    public static final int TIME_SENSITIVE_OFFER = 1 << 12;//4096
    public static final int COMPETITION_OFFER = 1 << 14;//16384
    public static final int COUPON_OFFER = 1 << 15;//32768
    public static final int ONLINE_DEAL = 1 << 7;//128
    public static final int ONLINE_SALE = 1 << 8;//256
    public static final int GROUP_OFFER_MOBILE= 1 << 13;//8192
    public static final int DEALS_CHANNEL= 1 << 9;//512

    public static final int QRCODE_MEDIA=3;
    public static final int TEXT_MEDIA=1;
    public static final int BARCODE_MEDIA=2;


    /**
     * 16777215 is 2^24 − 1, with the low 24 bits all set, so value & ALL_HOURS keeps exactly those
     * 24 bits.
     */
    public static final int ALL_HOURS= 16777215;

    /**
     * MOBILE and MERCHANT share the value 2, as do OK2 and BARCODE_MEDIA, so an int holding 2
     * cannot show which of these four was meant.
     */
    public static final int MOBILE= 2;
    public static final int MERCHANT= 2;
    public static final int ONLINE_CODE_MOBILE= 8;

    //Channels
    public static final int FEATURED_SMART_CHANNEL =7;

    public static final int CODE_BARCODE = 0;
    public static final int CODE_QRCODE = 1;
    public static final int CODE_TEXT = 2;

    public static final int FREE =100;

}
