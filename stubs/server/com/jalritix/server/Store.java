/*
 * Stand-in for the app's v3 REST backend (the real hosts in ConstantsV3 can't be had): its data.
 * The static part (countries, categories, merchants, branches, offers, adverts, gifts, social
 * sign-in profiles, seed users and rewards, deals, places) is read from one plain data file,
 * stubs/server/data.json; everything the app changes (users, sessions, favourites, wallet,
 * redemptions, votes, reports, rewards, open codes) lives in memory from then on.
 */
package com.jalritix.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class Store {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    private static final SecureRandom RANDOM = new SecureRandom();

    // ------------------------------------------------------------------ data file model

    static class Data {
        Config config;
        List<Country> countries = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Merchant> merchants = new ArrayList<>();
        List<Branch> branches = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        List<Advert> adverts = new ArrayList<>();
        List<Gift> gifts = new ArrayList<>();
        List<SocialLogin> socialLogins = new ArrayList<>();
        List<SeedUser> users = new ArrayList<>();
        List<Reward> rewards = new ArrayList<>();
        List<Deal> deals = new ArrayList<>();
        List<Place> places = new ArrayList<>();
    }

    static class Config {
        List<String> apiKeys = new ArrayList<>();
        String latestAppVersion;
        String minAppVersion;
        List<String> releaseNotes = new ArrayList<>();
        String defaultCountry = "GB";
    }

    static class Country {
        int countryId;
        String countryCode;
        List<String> aliases = new ArrayList<>();
        double[] bounds; // minLat, minLng, maxLat, maxLng
        String currencySign;
        String distanceUnit; // "mi" or "km"
    }

    static class Category {
        int categoryId;
        String name;
        List<String> countryCodes = new ArrayList<>();
        String banner;
    }

    static class Merchant {
        int merchantId;
        String name, slug, website, about, countryCode, logo, banner;
        List<Integer> categoryIds = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        int voteSum, voteCount;
    }

    static class Branch {
        int branchId, merchantId;
        String name, line1, line2, town, postCode, telephone;
        double latitude, longitude;
    }

    static class Offer {
        int offerId, merchantId;
        String offerType, title, offerUrl, startDateTime, expiryDateTime;
        List<Integer> categoryIds = new ArrayList<>();
        List<Integer> branchIds = new ArrayList<>();
        int featured; // rank in the featured list, 0 = not featured
        int basePopularity;
        boolean isExclusive, isCommunityCode, isSecretCode;
        String discountType;
        double discountValue;
        List<String> redemptionTypes = new ArrayList<>();
        String redemptionMessage, code, codeMode, phone, redemptionUrl, barcodeType, barcodeValue;
        Integer limitPerUser;
        List<Integer> invalidDays, invalidMonths;
        String terms, image, interstitial, logo;
    }

    static class Advert {
        int id;
        String countryCode, destination, expiryDate, image;
        int advertTypeMask, priority;
        Integer offerId, merchantId;
    }

    static class Gift {
        String giftId, title, image, countryCode, barcodeType;
        int merchantId;
        long minValue, maxValue;
        boolean hasPin;
        List<Method> redemptionMethods = new ArrayList<>();
    }

    static class Method {
        String redemptionType, termsAndConditions;
    }

    static class SocialLogin {
        String provider, code, email, firstName, lastName, gender, profilePictureUrl;
    }

    static class SeedUser {
        String email, password, firstName, lastName, gender, birthDate, postcode, city, countryCode, dateRegistered, profilePictureUrl;
        boolean pushMessagingAllowed;
        List<Integer> favourites = new ArrayList<>();
        List<Save> wallet = new ArrayList<>();
        List<Redemption> redemptions = new ArrayList<>();
        List<Vote> votes = new ArrayList<>();
    }

    static class Vote {
        int merchantId, vote;
    }

    /** A reward (cash-back tracked from an OnlineReward click-out); seeded, then changed by claims. */
    static class Reward {
        String token, userEmail, countryCode, state;
        int offerId;
        int userId; // the owner, found from UserEmail when the data file is read
        long value;
        String trackedDateTime, verifiedDateTime, expiryDateTime, claimExpiryDateTime, rewardExpiry, terms;
        String claimedGiftId, code, pin, barcodeData;
    }

    static class Deal {
        String dealId, type, countryCode, title, url, image, price, expiresAt;
        int discount;
        Double latitude, longitude;
    }

    /** A place that the geocoding service finds by name, area, postcode or country. */
    static class Place {
        String name, area, postCode, country, countryCode;
        double latitude, longitude;
    }

    // ------------------------------------------------------------------ state

    static class User {
        int userId;
        String userToken, email, salt, passwordHash;
        String firstName, lastName, gender, birthDate, postcode, city, countryCode, dateRegistered, profilePictureUrl;
        Integer provinceId;
        boolean msisdnRegistered, pushMessagingAllowed, geolocationAllowed;
        int savesEver;
        /** merchant id -> order added */
        final Map<Integer, Long> favourites = new LinkedHashMap<>();
        /** offer id -> saved entry */
        final Map<Integer, Save> wallet = new LinkedHashMap<>();
        final List<Redemption> redemptions = new ArrayList<>();
        /** merchant id -> vote 1..5 */
        final Map<Integer, Integer> votes = new LinkedHashMap<>();
        /** country code -> open code (coupons) */
        final Map<String, String> openCodes = new HashMap<>();
        /** offer id -> this user's own code, for offers with CodeMode "user" */
        final Map<Integer, String> offerCodes = new HashMap<>();
    }

    static class Save {
        int offerId;
        Integer branchId;
        String savedDateTime;
        long order;
    }

    static class Redemption {
        int offerId;
        Integer branchId;
        String redeemedDateTime;
        String clientDateTime;
        double latitude, longitude;
    }

    final Data data;
    final Map<Integer, Merchant> merchants = new HashMap<>();
    final Map<Integer, Branch> branches = new HashMap<>();
    final Map<Integer, Offer> offers = new HashMap<>();
    final Map<Integer, Category> categories = new HashMap<>();
    final Map<String, Gift> gifts = new HashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> usersByEmail = new HashMap<>();
    /** session cookie value -> user id */
    final Map<String, Integer> sessions = new HashMap<>();
    /** X-AnonymousId (or DeviceUdid) -> what the app sent on initialise */
    final Map<String, Map<String, Object>> devices = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> passwordResets = new ArrayList<>();
    final Map<String, Reward> rewards = new LinkedHashMap<>();
    private int nextUserId = 1;
    private long order = 1;

    private Store(Data data) {
        this.data = data;
        if (data.config == null) data.config = new Config();
        for (Merchant m : data.merchants) merchants.put(m.merchantId, m);
        for (Branch b : data.branches) branches.put(b.branchId, b);
        for (Offer o : data.offers) offers.put(o.offerId, o);
        for (Category c : data.categories) categories.put(c.categoryId, c);
        for (Gift g : data.gifts) gifts.put(g.giftId, g);
        for (SeedUser s : data.users) seedUser(s);
        for (Reward r : data.rewards) {
            User owner = userByEmail(r.userEmail);
            if (owner != null) r.userId = owner.userId;
            rewards.put(r.token, r);
        }
    }

    /** Reads the data file: the path in system property "api.data", else stubs/server/data.json under the working directory (the project root). */
    static Store load() throws IOException {
        File file = new File(System.getProperty("api.data", "stubs/server/data.json"));
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Store(GSON.fromJson(in, Data.class));
        }
    }

    private void seedUser(SeedUser s) {
        User u = newUser(s.email, s.password);
        u.firstName = s.firstName;
        u.lastName = s.lastName;
        u.gender = s.gender;
        u.birthDate = s.birthDate;
        u.postcode = s.postcode;
        u.city = s.city;
        u.countryCode = s.countryCode;
        u.dateRegistered = s.dateRegistered != null ? s.dateRegistered : now();
        u.profilePictureUrl = s.profilePictureUrl;
        u.pushMessagingAllowed = s.pushMessagingAllowed;
        // listed oldest first, so the last one is the most recently added
        for (Integer m : s.favourites) u.favourites.put(m, order++);
        s.wallet.sort((a, b) -> String.valueOf(a.savedDateTime).compareTo(String.valueOf(b.savedDateTime)));
        for (Save w : s.wallet) {
            w.order = order++;
            u.wallet.put(w.offerId, w);
            u.savesEver++;
        }
        for (Redemption r : s.redemptions) {
            r.clientDateTime = r.redeemedDateTime;
            u.redemptions.add(r);
        }
        for (Vote v : s.votes) u.votes.put(v.merchantId, v.vote);
    }

    // ------------------------------------------------------------------ users and sessions

    User newUser(String email, String password) {
        User u = new User();
        u.userId = nextUserId++;
        u.userToken = randomHex(16);
        u.email = email;
        if (password != null) setPassword(u, password);
        u.dateRegistered = now();
        u.gender = "";
        users.put(u.userId, u);
        usersByEmail.put(email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    User userByEmail(String email) {
        return email == null ? null : usersByEmail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    void changeEmail(User u, String email) {
        usersByEmail.remove(u.email.toLowerCase(Locale.ROOT));
        u.email = email;
        usersByEmail.put(email.toLowerCase(Locale.ROOT), u);
    }

    void setPassword(User u, String password) {
        u.salt = randomHex(8);
        u.passwordHash = hash(password, u.salt);
    }

    boolean checkPassword(User u, String password) {
        return u.passwordHash != null && password != null && u.passwordHash.equals(hash(password, u.salt));
    }

    String newSession(User u) {
        String value = randomHex(16);
        sessions.put(value, u.userId);
        return value;
    }

    User userForSession(String value) {
        Integer id = value == null ? null : sessions.get(value);
        return id == null ? null : users.get(id);
    }

    long nextOrder() {
        return order++;
    }

    // ------------------------------------------------------------------ look-ups

    /** GB, its alias UK, or any other listed code (case-insensitive); null when not served. */
    Country country(String code) {
        if (code == null) return null;
        for (Country c : data.countries) {
            if (c.countryCode.equalsIgnoreCase(code)) return c;
            for (String a : c.aliases) if (a.equalsIgnoreCase(code)) return c;
        }
        return null;
    }

    /** The first country (in file order) whose bounds hold the point. */
    Country countryAt(double lat, double lng) {
        for (Country c : data.countries) {
            double[] b = c.bounds;
            if (b != null && lat >= b[0] && lat <= b[2] && lng >= b[1] && lng <= b[3]) return c;
        }
        return null;
    }

    Country defaultCountry() {
        return country(data.config.defaultCountry);
    }

    Country countryOfMerchant(Merchant m) {
        Country c = country(m.countryCode);
        return c != null ? c : defaultCountry();
    }

    List<Branch> branchesOf(Offer o) {
        List<Branch> list = new ArrayList<>();
        for (Integer id : o.branchIds) {
            Branch b = branches.get(id);
            if (b != null) list.add(b);
        }
        return list;
    }

    List<Branch> branchesOf(Merchant m) {
        List<Branch> list = new ArrayList<>();
        for (Branch b : data.branches) if (b.merchantId == m.merchantId) list.add(b);
        return list;
    }

    boolean isLive(Offer o) {
        LocalDateTime now = LocalDateTime.now();
        return !parse(o.startDateTime, LocalDateTime.MIN).isAfter(now) && parse(o.expiryDateTime, LocalDateTime.MAX).isAfter(now);
    }

    /** Live now, and today is neither an invalid day (ISO, Monday = 1) nor an invalid month. */
    boolean isValidToday(Offer o) {
        LocalDateTime now = LocalDateTime.now();
        if (!isLive(o)) return false;
        if (o.invalidDays != null && o.invalidDays.contains(now.getDayOfWeek().getValue())) return false;
        return o.invalidMonths == null || !o.invalidMonths.contains(now.getMonthValue());
    }

    /** Base popularity plus every save and redemption made through the stand-in. */
    int popularity(Offer o) {
        int p = o.basePopularity;
        for (User u : users.values()) {
            if (u.wallet.containsKey(o.offerId)) p++;
            for (Redemption r : u.redemptions) if (r.offerId == o.offerId) p++;
        }
        return p;
    }

    int redemptionsOf(User u, Offer o) {
        int n = 0;
        for (Redemption r : u.redemptions) if (r.offerId == o.offerId) n++;
        return n;
    }

    /** Live offers of any type that can be redeemed at the branch. */
    int liveOffersAt(Branch b) {
        int n = 0;
        for (Offer o : data.offers) if (isLive(o) && o.branchIds.contains(b.branchId)) n++;
        return n;
    }

    int voteSum(Merchant m) {
        int s = m.voteSum;
        for (User u : users.values()) s += u.votes.getOrDefault(m.merchantId, 0);
        return s;
    }

    int voteCount(Merchant m) {
        int n = m.voteCount;
        for (User u : users.values()) if (u.votes.containsKey(m.merchantId)) n++;
        return n;
    }

    /** The user's own code for an offer with CodeMode "user", made on first save or redemption. */
    String userCode(User u, Offer o, boolean create) {
        String code = u.offerCodes.get(o.offerId);
        if (code == null && create) {
            code = (o.code != null ? o.code : "") + randomDigits(6);
            u.offerCodes.put(o.offerId, code);
        }
        return code;
    }

    // ------------------------------------------------------------------ helpers

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    static LocalDateTime parse(String date, LocalDateTime fallback) {
        if (date == null || date.length() < 10) return fallback;
        try {
            if (date.length() == 10) return LocalDateTime.parse(date + "T00:00:00", DATE);
            return LocalDateTime.parse(date.substring(0, 19), DATE);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Distance in km between two points (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String randomCode(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static String hash(String password, String salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 1000, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
