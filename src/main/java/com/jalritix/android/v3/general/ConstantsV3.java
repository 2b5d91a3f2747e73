/*
 * Shared configuration: two environment selectors, the base API address for each, default and
 * maximum radius values, and the string codes in Response.
 */
package com.jalritix.android.v3.general;

public class ConstantsV3 {

    public static final int LIVE = 1;
    public static final int STAGING = 2;

    /**
     * These address fields and both radius fields are public static but not final, so any code can
     * reassign them at runtime.
     */
    public static String API_BASE_URL_STAGING = "https://staging-v3-api.jalritix.com";
    public static String API_BASE_URL_LIVE = "https://restfulapi.jalritix.com";

    public static int DEFAULT_RADIUS = 250;
    public static int DEFAULT_MAX_RADIUS = 1000;

    /**
     * The constant names do not always match their text. USER_NOT_DOMAIN holds "UserNotOfDomains"
     * and MSISDN_LINKED_TO_ANOTHER_USER holds "MsisdnLinkedToAnotherEmailUser", so compare against
     * the value, not the name.
     */
    public class Response{
        public static final String REDEMPTION_LIMIT_REACHED = "RedemptionLimitReached";
        public static final String INTERNAL_ERROR = "InternalError";
        public static final String LOCATION_REQUIRED = "LocationIsRequired";
        public static final String TIMEOUT_ERROR = "TimeoutError";
        public static final String UNKOWN_ERROR = "UnkownError";
        public static final String INVALID_API_KEY = "InvalidApiKey";
        public static final String INVALID_EMAIL = "InvalidEmail";
        public static final String INVALID_COUNTRY = "InvalidCountry";
        public static final String EMAIL_ALREADY_EXISTS = "EmailAlreadyExists";
        public static final String PASSWORD_WEAK = "PasswordTooWeak";
        public static final String MSISDN_LINKED_TO_ANOTHER_USER = "MsisdnLinkedToAnotherEmailUser";
        public static final String MERCHANT_BRANCH_NOT_FOUND = "MerchantBranchNotFound";
        public static final String NO_CONNECTION_ERROR = "NoConnectionError";
        public static final String REDEMPTION_REQUIRES_AUTHENTICATION = "RedemptionRequiresAuthentication";
        public static final String INVALID_CREDENTIALS = "InvalidCredentials";
        public static final String USER_NOT_FOUND = "UserNotFound";
        public static final String AUTHENTICATION_REQUIRED = "AuthenticationRequired";
        public static final String USER_NOT_DOMAIN = "UserNotOfDomains";
    }
}
