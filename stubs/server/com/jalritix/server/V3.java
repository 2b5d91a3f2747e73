/*
 * Stand-in for the app's v3 REST backend (the real hosts in ConstantsV3 can't be had): the
 * endpoints the app's v3 commands send, answered from Store in the shapes its v3 responses and
 * items parse. Errors are ApiError: {"ResponseStatus": {"ErrorCode", "Message"}} with the HTTP
 * status the app's ErrorHandler expects (401 for sign-in problems, 4xx otherwise).
 */
package com.jalritix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.jalritix.server.ApiServer.ApiError;
import com.jalritix.server.ApiServer.Reply;
import com.jalritix.server.ApiServer.Req;
import com.jalritix.server.Store.Advert;
import com.jalritix.server.Store.Branch;
import com.jalritix.server.Store.Category;
import com.jalritix.server.Store.Country;
import com.jalritix.server.Store.Gift;
import com.jalritix.server.Store.Merchant;
import com.jalritix.server.Store.Offer;
import com.jalritix.server.Store.Redemption;
import com.jalritix.server.Store.Reward;
import com.jalritix.server.Store.Save;
import com.jalritix.server.Store.SocialLogin;
import com.jalritix.server.Store.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class V3 {

    static final String COOKIE = "JTAUTH";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private V3() {}

    // ================================================================== app, location, content

    /** POST /app/initialise (CmdInit): remembers the device, tells the country and the app version state. */
    static Object init(Req r) {
        Store s = r.store;
        JsonObject b = r.json();
        Map<String, Object> device = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) device.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        device.put("AppVersion", r.header("X-AppVersion"));
        device.put("DeviceOS", r.header("X-DeviceOS"));
        device.put("LastSeen", Store.now());
        if (r.hasLocation) device.put("Location", r.lat + "," + r.lng);
        String key = r.header("X-AnonymousId") != null ? r.header("X-AnonymousId") : str(b, "DeviceUdid");
        if (key != null) s.devices.put(key, device);

        Country c = r.hasLocation ? s.countryAt(r.lat, r.lng) : null;
        if (c == null && r.user != null) c = s.country(r.user.countryCode);
        if (c == null) c = s.defaultCountry();

        Store.Config cfg = s.data.config;
        String version = r.header("X-AppVersion");
        JsonObject details = new JsonObject();
        details.addProperty("Version", cfg.latestAppVersion != null ? cfg.latestAppVersion : "");
        details.addProperty("UpgradeAvailable", version != null && cfg.latestAppVersion != null && compareVersions(version, cfg.latestAppVersion) < 0);
        details.addProperty("Obsolete", version != null && cfg.minAppVersion != null && compareVersions(version, cfg.minAppVersion) < 0);
        details.add("ReleaseNotes", strings(cfg.releaseNotes));

        JsonObject out = new JsonObject();
        out.addProperty("UserMsisdnRegistered", r.user != null && r.user.msisdnRegistered);
        out.addProperty("CountryId", c.countryId);
        out.addProperty("CountryCode", c.countryCode);
        out.add("AppVersionDetails", details);
        return out;
    }

    /** GET /country (CmdLocationInfo): the country holding X-Location. */
    static Object country(Req r) {
        if (!r.hasLocation) throw new ApiError(400, "LocationIsRequired", "Send your location in X-Location.");
        Country c = r.store.countryAt(r.lat, r.lng);
        if (c == null) throw new ApiError(400, "InvalidCountry", "We don't have offers in that country yet.");
        JsonObject out = new JsonObject();
        out.addProperty("CountryId", c.countryId);
        out.addProperty("CountryCode", c.countryCode);
        return out;
    }

    /** GET /adverts/{cc}?AdvertType= (CmdAdverts): live adverts of the country whose type mask matches. */
    static Object adverts(Req r) {
        Store s = r.store;
        Country c = s.country(r.params.get("cc"));
        int type = r.qInt("AdvertType", 0);
        List<Advert> list = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (Advert a : s.data.adverts) {
            if (c == null || s.country(a.countryCode) != c) continue;
            if (type != 0 && (a.advertTypeMask & type) == 0) continue;
            if (!Store.parse(a.expiryDate, LocalDateTime.MAX).isAfter(now)) continue;
            list.add(a);
        }
        list.sort(Comparator.comparingInt(a -> a.priority));
        JsonArray arr = new JsonArray();
        for (Advert a : list) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", a.id);
            o.addProperty("AdvertType", a.advertTypeMask);
            o.addProperty("Destination", a.destination);
            Merchant m = a.merchantId != null ? s.merchants.get(a.merchantId) : null;
            Offer offer = a.offerId != null ? s.offers.get(a.offerId) : null;
            o.addProperty("MerchantId", a.merchantId);
            o.addProperty("MerchantName", m != null ? m.name : null);
            o.addProperty("OfferId", a.offerId);
            o.addProperty("OfferTitle", offer != null ? offer.title : null);
            o.addProperty("ExpiryDate", a.expiryDate);
            JsonArray media = new JsonArray();
            if (a.image != null) media.add(media(r, a.image, "GalleryImage", true));
            o.add("Media", media);
            arr.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("Adverts", arr);
        return out;
    }

    /** GET /categories/{cc}/{ids} (CmdCategoryInfo): the categories with their banners. */
    static Object categories(Req r) {
        Store s = r.store;
        Country c = countryParam(r);
        JsonArray arr = new JsonArray();
        for (Integer id : ids(r.params.get("ids"))) {
            Category cat = s.categories.get(id);
            if (cat == null || !inCountry(s, cat.countryCodes, c)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("CategoryId", cat.categoryId);
            o.addProperty("Name", cat.name);
            JsonArray media = new JsonArray();
            if (cat.banner != null) media.add(media(r, cat.banner, "CategoryBanner", true));
            o.add("Media", media);
            arr.add(o);
        }
        if (arr.size() == 0) throw new ApiError(404, "CategoryNotFound", "No such category in " + c.countryCode + ".");
        JsonObject out = new JsonObject();
        out.add("Categories", arr);
        return out;
    }

    // ================================================================== account

    /** POST /user (CmdRegisterUser): a new account, signed in with a session cookie. */
    static Object register(Req r) {
        Store s = r.store;
        JsonObject b = r.json();
        String email = str(b, "Email");
        String password = str(b, "Password");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) throw new ApiError(400, "InvalidEmail", "Please enter a valid e-mail address.");
        Country c = s.country(str(b, "CountryCode"));
        if (c == null) throw new ApiError(400, "InvalidCountry", "We don't have offers in that country yet.");
        if (password == null || password.length() < 8) throw new ApiError(400, "PasswordTooWeak", "Passwords need at least 8 characters.");
        if (s.userByEmail(email) != null) throw new ApiError(409, "EmailAlreadyExists", "An account with this e-mail address already exists.");

        User u = s.newUser(email.trim(), password);
        u.firstName = str(b, "FirstName");
        u.lastName = str(b, "LastName");
        u.gender = str(b, "Gender") != null ? str(b, "Gender") : "";
        u.birthDate = normaliseDate(str(b, "BirthDate"));
        u.postcode = str(b, "Postcode");
        u.countryCode = c.countryCode;
        if (!b.has("AutoLogin") || b.get("AutoLogin").getAsBoolean()) signIn(r, u);
        JsonObject out = new JsonObject();
        out.addProperty("UserToken", u.userToken);
        return out;
    }

    /** POST /user/authenticate (CmdLoginUser): e-mail and password. */
    static Object login(Req r) {
        JsonObject b = r.json();
        User u = r.store.userByEmail(str(b, "Email"));
        if (u == null || !r.store.checkPassword(u, str(b, "Password"))) {
            throw new ApiError(401, "InvalidCredentials", "The e-mail address or password is wrong.");
        }
        signIn(r, u);
        return userJson(u);
    }

    /**
     * POST /user/authenticate/{facebook,google}?code=&Countrycode= (CmdLoginFacebookUser,
     * CmdLoginGoogleUser). Provider tokens can't be checked offline: the data file's SocialLogins
     * map test codes to the profiles the provider would give. A known e-mail signs that account
     * in, another one gets a new account (DateRegistered today).
     */
    static Object socialLogin(Req r, String provider) {
        Store s = r.store;
        String code = r.q("code");
        SocialLogin p = null;
        for (SocialLogin l : s.data.socialLogins) if (l.provider.equals(provider) && l.code.equals(code)) p = l;
        if (p == null) throw new ApiError(401, "InvalidCredentials", "The " + provider + " sign-in was not accepted.");
        if (p.email == null || p.email.trim().isEmpty()) throw new ApiError(400, "InvalidEmail", "Your " + provider + " account did not give us an e-mail address.");
        User u = s.userByEmail(p.email);
        if (u == null) {
            u = s.newUser(p.email, null);
            u.firstName = p.firstName;
            u.lastName = p.lastName;
            u.gender = p.gender != null ? p.gender : "";
            u.profilePictureUrl = p.profilePictureUrl;
            String cc = r.q("Countrycode") != null ? r.q("Countrycode") : r.q("CountryCode");
            Country c = s.country(cc);
            u.countryCode = (c != null ? c : s.defaultCountry()).countryCode;
        } else if (u.profilePictureUrl == null) {
            u.profilePictureUrl = p.profilePictureUrl;
        }
        signIn(r, u);
        return userJson(u);
    }

    /** GET /user/logout (CmdLogout): ends the session named by the cookie, if any. */
    static Object logout(Req r) {
        String value = ApiServer.sessionCookie(r.header("Cookie"));
        if (value != null) r.store.sessions.remove(value);
        return new JsonObject();
    }

    /** GET /user/password?Email=&CountryCode= (CmdPasswordReminder): records a reset request. */
    static Object passwordReminder(Req r) {
        User u = r.store.userByEmail(r.q("Email"));
        if (u == null) throw new ApiError(404, "UserNotFound", "There is no account with this e-mail address.");
        Map<String, Object> reset = new LinkedHashMap<>();
        reset.put("UserId", u.userId);
        reset.put("Email", u.email);
        reset.put("CountryCode", r.q("CountryCode"));
        reset.put("DateTime", Store.now());
        r.store.passwordResets.add(reset);
        return new JsonObject();
    }

    /** GET /user (CmdUserDetails). */
    static Object userDetails(Req r) {
        return userJson(r.requireUser());
    }

    /** PUT /user (CmdUpdateUser): changes the profile; an empty password keeps the old one. */
    static Object updateUser(Req r) {
        Store s = r.store;
        User u = r.requireUser();
        JsonObject b = r.json();
        String email = str(b, "Email");
        String password = str(b, "Password");
        Country c = null;
        if (email != null && !email.trim().equalsIgnoreCase(u.email)) {
            if (!EMAIL.matcher(email.trim()).matches()) throw new ApiError(400, "InvalidEmail", "Please enter a valid e-mail address.");
            if (s.userByEmail(email) != null) throw new ApiError(409, "EmailAlreadyExists", "An account with this e-mail address already exists.");
        }
        if (password != null && !password.isEmpty() && password.length() < 8) throw new ApiError(400, "PasswordTooWeak", "Passwords need at least 8 characters.");
        if (str(b, "CountryCode") != null) {
            c = s.country(str(b, "CountryCode"));
            if (c == null) throw new ApiError(400, "InvalidCountry", "We don't have offers in that country yet.");
        }
        if (email != null && !email.trim().equalsIgnoreCase(u.email)) s.changeEmail(u, email.trim());
        if (password != null && !password.isEmpty()) s.setPassword(u, password);
        if (c != null) u.countryCode = c.countryCode;
        if (b.has("FirstName")) u.firstName = str(b, "FirstName");
        if (b.has("LastName")) u.lastName = str(b, "LastName");
        if (b.has("Postcode")) u.postcode = str(b, "Postcode");
        if (b.has("City")) u.city = str(b, "City");
        if (str(b, "Gender") != null) u.gender = str(b, "Gender");
        if (b.has("BirthDate")) u.birthDate = normaliseDate(str(b, "BirthDate"));
        JsonObject out = new JsonObject();
        out.addProperty("UserToken", u.userToken);
        return out;
    }

    /** GET /user/preferences/push (CmdUserPushPreferences). */
    static Object pushPreferences(Req r) {
        return pushJson(r.requireUser());
    }

    /** PUT /user/preferences/push (CmdUserPushPreferencesUpdate). */
    static Object updatePushPreferences(Req r) {
        User u = r.requireUser();
        JsonObject b = r.json();
        if (b.has("PushMessagingAllowed")) u.pushMessagingAllowed = b.get("PushMessagingAllowed").getAsBoolean();
        if (b.has("GeolocationAllowed")) u.geolocationAllowed = b.get("GeolocationAllowed").getAsBoolean();
        return pushJson(u);
    }

    /** GET /user/stats (CmdUserStats): counted from the user's wallet, redemptions and favourites. */
    static Object stats(Req r) {
        User u = r.requireUser();
        int redeemed = 0, competitions = 0;
        for (Redemption x : u.redemptions) {
            Offer o = r.store.offers.get(x.offerId);
            if (o != null && "Competition".equals(o.offerType)) competitions++;
            else redeemed++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("OffersDownloaded", u.savesEver);
        out.addProperty("OffersRedeemed", redeemed);
        out.addProperty("CompetitionsEntered", competitions);
        out.addProperty("TotalFavouriteMerchants", u.favourites.size());
        out.addProperty("MemberSince", u.dateRegistered);
        out.addProperty("OffersInWallet", u.wallet.size());
        return out;
    }

    /** GET /user/opencode/{cc} (CmdUserOpenCode): the user's coupon code for the country, made once. */
    static Object openCode(Req r) {
        User u = r.requireUser();
        Country c = countryParam(r);
        String code = u.openCodes.computeIfAbsent(c.countryCode, k -> Store.randomDigits(6));
        JsonObject media = new JsonObject();
        media.addProperty("Code", code);
        JsonObject out = new JsonObject();
        out.add("RedemptionMedia", media);
        return out;
    }

    // ================================================================== favourites

    /** GET /user/favourites?PageNumber&PageSize (CmdUserFavourites): most recently added first. */
    static Object favourites(Req r) {
        User u = r.requireUser();
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(u.favourites.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Merchant> list = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : entries) {
            Merchant m = r.store.merchants.get(e.getKey());
            if (m != null) list.add(m);
        }
        JsonObject out = new JsonObject();
        JsonArray arr = new JsonArray();
        for (Merchant m : page(r, list, 25, out)) arr.add(merchantJson(r, m));
        out.add("Merchants", arr);
        return out;
    }

    /** PUT /user/favourites {"MerchantIds": "12,7"} (CmdAddFavouriteVenue): all or none. */
    static Object addFavourites(Req r) {
        User u = r.requireUser();
        JsonObject b = r.json();
        List<Integer> ids = new ArrayList<>();
        JsonElement e = b.get("MerchantIds");
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) ids.add(x.getAsInt());
        } else {
            ids.addAll(ids(str(b, "MerchantIds")));
        }
        if (ids.isEmpty()) throw new ApiError(400, "ValidationError", "MerchantIds is required.");
        for (Integer id : ids) {
            if (!r.store.merchants.containsKey(id)) throw new ApiError(404, "MerchantNotFound", "No merchant " + id + ".");
        }
        for (Integer id : ids) if (!u.favourites.containsKey(id)) u.favourites.put(id, r.store.nextOrder());
        return new JsonObject();
    }

    /** DELETE /user/favourites?MerchantIds=12,7 (CmdRemoveFavouriteVenue). */
    static Object removeFavourites(Req r) {
        User u = r.requireUser();
        for (Integer id : ids(r.q("MerchantIds"))) u.favourites.remove(id);
        return new JsonObject();
    }

    // ================================================================== wallet

    /** GET /user/wallet?PageNumber&OfferTypes (CmdUserSavedOffers): the whole wallet unless a PageSize is sent. */
    static Object wallet(Req r) {
        Store s = r.store;
        User u = r.requireUser();
        Set<String> types = types(r);
        List<Save> saves = new ArrayList<>(u.wallet.values());
        saves.sort((a, b) -> Long.compare(b.order, a.order));
        List<Save> list = new ArrayList<>();
        for (Save w : saves) {
            Offer o = s.offers.get(w.offerId);
            if (o != null && (types == null || types.contains(o.offerType))) list.add(w);
        }
        JsonObject out = new JsonObject();
        if (r.q("PageSize") != null) list = page(r, list, 25, out);
        else out.add("Links", new JsonArray());
        JsonArray arr = new JsonArray();
        for (Save w : list) {
            Offer o = s.offers.get(w.offerId);
            JsonObject item = offerInfo(r, o);
            item.add("Merchant", merchantJson(r, s.merchants.get(o.merchantId)));
            Branch b = w.branchId != null ? s.branches.get(w.branchId) : null;
            item.add("SavedBranch", b != null ? branchJson(r, b, origin(r)) : JsonNull.INSTANCE);
            item.addProperty("SavedDateTime", w.savedDateTime);
            arr.add(item);
        }
        out.add("Offers", arr);
        return out;
    }

    /** PUT /user/wallet {"OfferId", "BranchId"?} (CmdAddSaveOffer): saves a live offer, answers its codes. */
    static Object saveOffer(Req r) {
        Store s = r.store;
        User u = r.requireUser();
        JsonObject b = r.json();
        Offer o = offer(s, intOr(b, "OfferId", 0));
        Integer branchId = branchOf(o, intOr(b, "BranchId", 0));
        if (!s.isLive(o)) throw new ApiError(400, "OfferNotValid", "This offer has ended.");
        Save w = u.wallet.get(o.offerId);
        if (w == null) {
            w = new Save();
            w.offerId = o.offerId;
            u.wallet.put(o.offerId, w);
            u.savesEver++;
        }
        w.branchId = branchId;
        w.savedDateTime = Store.now();
        w.order = s.nextOrder();
        JsonObject media = redemptionMedia(r, o, true);
        JsonObject out = new JsonObject();
        if (media.has("Code")) out.add("Code", media.get("Code"));
        out.addProperty("RedemptionMessage", o.redemptionMessage);
        out.add("RedemptionMedia", media);
        return out;
    }

    /** DELETE /user/wallet?OfferIds=5,9 (CmdRemoveSaveOffer): Removed is true once none of them is saved. */
    static Object removeSavedOffers(Req r) {
        User u = r.requireUser();
        List<Integer> ids = ids(r.q("OfferIds"));
        if (ids.isEmpty()) throw new ApiError(400, "ValidationError", "OfferIds is required.");
        for (Integer id : ids) u.wallet.remove(id);
        JsonObject out = new JsonObject();
        out.addProperty("Removed", true);
        return out;
    }

    // ================================================================== redemptions and votes

    /** POST /user/redemptions (CmdUserRedeemOffer): checks validity and the per-user limit. */
    static Object redeem(Req r) {
        Store s = r.store;
        if (r.user == null) throw new ApiError(401, "RedemptionRequiresAuthentication", "Sign in to redeem this offer.");
        User u = r.user;
        JsonObject b = r.json();
        Offer o = offer(s, intOr(b, "OfferId", 0));
        Integer branchId = branchOf(o, intOr(b, "BranchId", 0));
        String when = str(b, "RedemptionDateTime");
        // The app replays queued redemptions until one succeeds: the same one again is answered
        // as before and counted once.
        boolean replay = false;
        for (Redemption x : u.redemptions) {
            if (x.offerId == o.offerId && when != null && when.equals(x.clientDateTime)) replay = true;
        }
        if (!replay) {
            if (!s.isValidToday(o)) throw new ApiError(400, "OfferNotValid", "This offer can't be redeemed today.");
            if (o.limitPerUser != null && s.redemptionsOf(u, o) >= o.limitPerUser) {
                throw new ApiError(409, "RedemptionLimitReached", "You have already used this offer " + o.limitPerUser + " time(s).");
            }
            Redemption x = new Redemption();
            x.offerId = o.offerId;
            x.branchId = branchId;
            x.clientDateTime = when;
            String at = normaliseDate(when);
            x.redeemedDateTime = at != null ? at : Store.now();
            x.latitude = dbl(b, "RedemptionLatitude");
            x.longitude = dbl(b, "RedemptionLongitude");
            u.redemptions.add(x);
        }
        JsonObject result = new JsonObject();
        result.add("RedemptionMedia", redemptionMedia(r, o, true));
        result.addProperty("RedemptionMessage", o.redemptionMessage);
        JsonObject out = new JsonObject();
        out.add("RedemptionResult", result);
        return out;
    }

    /** GET /user/redemptions?OfferTypes&PageNumber&PageSize (CmdUserRedemptions): newest first. */
    static Object redemptions(Req r) {
        Store s = r.store;
        User u = r.requireUser();
        Set<String> types = types(r);
        List<Redemption> list = new ArrayList<>();
        for (Redemption x : u.redemptions) {
            Offer o = s.offers.get(x.offerId);
            if (o != null && (types == null || types.contains(o.offerType))) list.add(x);
        }
        list.sort((a, b) -> b.redeemedDateTime.compareTo(a.redeemedDateTime));
        JsonObject out = new JsonObject();
        JsonArray arr = new JsonArray();
        for (Redemption x : page(r, list, 25, out)) {
            Offer o = s.offers.get(x.offerId);
            Merchant m = s.merchants.get(o.merchantId);
            JsonObject item = new JsonObject();
            item.addProperty("MerchantId", m.merchantId);
            item.addProperty("MerchantName", m.name);
            item.add("MerchantMedia", merchantMedia(r, m));
            addVotes(item, s, m);
            item.addProperty("OfferId", o.offerId);
            item.addProperty("OfferType", o.offerType);
            item.addProperty("OfferTitle", o.title);
            item.addProperty("RedeemedDateTime", x.redeemedDateTime);
            item.addProperty("BranchId", x.branchId);
            item.addProperty("IsExclusive", o.isExclusive);
            item.addProperty("IsCommunityCode", o.isCommunityCode);
            item.add("OfferMedia", offerMedia(r, o));
            arr.add(item);
        }
        out.add("RedeemedOffers", arr);
        return out;
    }

    /** GET /user/merchants/votes (CmdUserMerchantVotes). */
    static Object votes(Req r) {
        User u = r.requireUser();
        JsonArray ids = new JsonArray();
        for (Integer id : u.votes.keySet()) ids.add(id);
        JsonObject out = new JsonObject();
        out.add("VotedMerchantIds", ids);
        return out;
    }

    /** POST /user/merchants/votes {"MerchantIdentifier", "Vote"} (CmdUserMerchantVote): one vote per merchant. */
    static Object vote(Req r) {
        User u = r.requireUser();
        JsonObject b = r.json();
        Merchant m = merchant(r.store, intOr(b, "MerchantIdentifier", 0));
        int vote = intOr(b, "Vote", 0);
        if (vote < 1 || vote > 5) throw new ApiError(400, "ValidationError", "Vote must be from 1 to 5.");
        u.votes.put(m.merchantId, vote);
        JsonObject out = new JsonObject();
        addVotes(out, r.store, m);
        return out;
    }

    // ================================================================== rewards

    /** GET /user/rewards/summary?CountryCode= (CmdRewardsSummary): the user's rewards by state. */
    static Object rewardsSummary(Req r) {
        Store s = r.store;
        User u = r.requireUser();
        Country c = r.q("CountryCode") != null ? s.country(r.q("CountryCode")) : null;
        if (r.q("CountryCode") != null && c == null) throw new ApiError(400, "InvalidCountry", "Unknown country " + r.q("CountryCode") + ".");
        JsonObject out = new JsonObject();
        String[] states = {"Pending", "Verified", "Claimed", "Declined"};
        for (String state : states) {
            JsonArray arr = new JsonArray();
            for (Reward w : s.rewards.values()) {
                if (w.userId != u.userId || !state.equals(w.state)) continue;
                if (c != null && s.country(w.countryCode) != c) continue;
                arr.add(rewardJson(r, w));
            }
            out.add(state + "Rewards", arr);
        }
        return out;
    }

    /** GET /user/rewards/{token}/options (CmdRewardsOptions): the gifts a verified reward can buy. */
    static Object rewardOptions(Req r) {
        Reward w = claimable(r);
        JsonArray arr = new JsonArray();
        for (Gift g : optionsFor(r.store, w)) {
            JsonObject o = new JsonObject();
            o.addProperty("GiftId", g.giftId);
            o.addProperty("ImageUrl", url(r, g.image));
            o.addProperty("TitleText", g.title);
            o.add("RedemptionMethods", methods(g));
            o.add("Merchant", merchantJson(r, r.store.merchants.get(g.merchantId)));
            arr.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("Value", w.value);
        out.add("RewardOptions", arr);
        return out;
    }

    /** POST /user/rewards/{token}?GiftId= (CmdRewardsRedeem): claims the reward as that gift. */
    static Object claimReward(Req r) {
        Reward w = claimable(r);
        Gift gift = null;
        for (Gift g : optionsFor(r.store, w)) if (g.giftId.equals(r.q("GiftId"))) gift = g;
        if (gift == null) throw new ApiError(404, "GiftNotFound", "This gift is not available for this reward.");
        w.state = "Claimed";
        w.claimedGiftId = gift.giftId;
        w.code = Store.randomCode(12);
        w.pin = gift.hasPin ? Store.randomDigits(4) : null;
        w.barcodeData = w.code;
        JsonObject out = new JsonObject();
        out.add("Reward", rewardRedemptionJson(r, w));
        return out;
    }

    /** GET /user/rewards/{token} (CmdRewardsGetCode): the gift code of a claimed reward. */
    static Object rewardCode(Req r) {
        Reward w = ownReward(r);
        if (!"Claimed".equals(w.state)) throw new ApiError(404, "RewardNotFound", "This reward has not been claimed.");
        JsonArray arr = new JsonArray();
        arr.add(rewardRedemptionJson(r, w));
        JsonObject out = new JsonObject();
        out.add("Rewards", arr);
        return out;
    }

    // ================================================================== offer lists

    /** GET /offers/popular/{cc} (CmdOffersPopular): most saved and redeemed first. */
    static Object popular(Req r) {
        List<Offer> list = listed(r, countryParam(r));
        sortPopular(r.store, list);
        return offerPage(r, list, "Offers", 25);
    }

    /** GET /offers/latest/{cc} (CmdOffersLatest): newest start date first. */
    static Object latest(Req r) {
        List<Offer> list = listed(r, countryParam(r));
        list.sort(Comparator.comparing((Offer o) -> Store.parse(o.startDateTime, LocalDateTime.MIN)).reversed()
                .thenComparing(o -> -o.offerId));
        return offerPage(r, list, "Offers", 25);
    }

    /** GET /offers/featured/{cc} (CmdOffersFeatured): featured offers by their rank. */
    static Object featured(Req r) {
        List<Offer> list = listed(r, countryParam(r));
        list.removeIf(o -> o.featured <= 0);
        list.sort(Comparator.comparingInt((Offer o) -> o.featured).thenComparingInt(o -> o.offerId));
        return offerPage(r, list, "FeaturedOffers", 20);
    }

    /**
     * GET /branches/{cc}/offers/nearest?lat&lon&Radius (CmdOffersNearest): one item per branch
     * within the radius (in the country's distance unit), with its first offer, nearest first.
     */
    static Object nearest(Req r) {
        Store s = r.store;
        Country c = countryParam(r);
        double lat = parseDouble(r.q("lat")), lng = parseDouble(r.q("lon"));
        if (lat == 0 && lng == 0) throw new ApiError(400, "LocationIsRequired", "Send lat and lon.");
        double[] origin = {lat, lng};
        double radius = r.q("Radius") != null ? parseDouble(r.q("Radius")) : Double.MAX_VALUE;
        Set<String> types = types(r);
        Set<Integer> cats = categoryIds(r);
        List<Object[]> items = new ArrayList<>(); // {distance, branch, offer}
        for (Branch b : s.data.branches) {
            Merchant m = s.merchants.get(b.merchantId);
            if (m == null || s.countryOfMerchant(m) != c) continue;
            double d = distance(s, b, origin);
            if (d > radius) continue;
            for (Offer o : s.data.offers) {
                if (o.branchIds.contains(b.branchId) && s.isLive(o) && typeOk(o, types) && categoryOk(o, cats)) items.add(new Object[]{d, b, o});
            }
        }
        items.sort(Comparator.comparingDouble((Object[] x) -> (Double) x[0])
                .thenComparing(x -> -s.popularity((Offer) x[2])).thenComparingInt(x -> ((Offer) x[2]).offerId));
        Set<Branch> seen = new LinkedHashSet<>();
        items.removeIf(x -> !seen.add((Branch) x[1]));
        JsonObject out = new JsonObject();
        JsonArray arr = new JsonArray();
        for (Object[] x : page(r, items, 25, out)) {
            Branch b = (Branch) x[1];
            Offer o = (Offer) x[2];
            JsonObject branch = branchJson(r, b, origin);
            JsonObject offer = offerInfo(r, o);
            offer.add("Branch", branch);
            JsonObject item = new JsonObject();
            item.add("Merchant", merchantJson(r, s.merchants.get(o.merchantId)));
            item.add("Branch", branch);
            item.add("Offer", offer);
            arr.add(item);
        }
        out.add("BranchOffers", arr);
        return out;
    }

    /** GET /offers/{id}/similar (CmdOffersSimilar): live offers sharing a category, most popular first. */
    static Object similarOffers(Req r) {
        Store s = r.store;
        Offer base = offer(s, parseInt(r.params.get("id")));
        Country c = s.countryOfMerchant(s.merchants.get(base.merchantId));
        Set<Integer> cats = categoryIds(r);
        if (cats == null) cats = new LinkedHashSet<>(base.categoryIds);
        Set<String> types = types(r);
        List<Offer> list = new ArrayList<>();
        for (Offer o : s.data.offers) {
            if (o.offerId == base.offerId || !s.isLive(o) || !typeOk(o, types) || !categoryOk(o, cats)) continue;
            if (s.countryOfMerchant(s.merchants.get(o.merchantId)) != c) continue;
            list.add(o);
        }
        sortPopular(s, list);
        return offerPage(r, list, "Offers", 25);
    }

    /** GET /offers/{ids}[?BranchId=] (CmdOfferDetails): full offer pages, with the nearest or chosen branch. */
    static Object offerDetails(Req r) {
        Store s = r.store;
        int branchId = r.qInt("BranchId", 0);
        JsonArray arr = new JsonArray();
        for (Integer id : ids(r.params.get("ids"))) {
            Offer o = s.offers.get(id);
            if (o == null) continue;
            Branch branch = branchId != 0 ? s.branches.get(branchOf(o, branchId)) : nearestBranch(r, s.branchesOf(o));
            JsonObject item = offerInfo(r, o);
            Merchant m = s.merchants.get(o.merchantId);
            item.add("Merchant", merchantJson(r, m));
            JsonElement b = branch != null ? branchJson(r, branch, origin(r)) : JsonNull.INSTANCE;
            item.add("Branch", b);
            item.add("NearestBranch", b);
            JsonObject counts = new JsonObject();
            for (String type : new String[]{"InStoreMobile", "OnlineCode", "OnlineDeal", "OnlineSale", "OnlineReward", "Coupon", "Competition"}) {
                int n = 0;
                for (Offer x : s.data.offers) if (x.merchantId == m.merchantId && type.equals(x.offerType) && s.isLive(x)) n++;
                counts.addProperty(type, n);
            }
            item.add("MerchantOfferCounts", counts);
            arr.add(item);
        }
        if (arr.size() == 0) throw new ApiError(404, "OfferNotFound", "No such offer.");
        JsonObject out = new JsonObject();
        out.add("Offers", arr);
        return out;
    }

    /** GET /offers/{id}/branches (CmdBranchesOffer): the offer's branches, nearest first. */
    static Object offerBranches(Req r) {
        Offer o = offer(r.store, parseInt(r.params.get("id")));
        return branchPage(r, r.store.branchesOf(o));
    }

    /** POST /offers/{id}/report {"BranchId", "DateRejected", "RejectionReason"} (CmdOfferReport). */
    static Object report(Req r) {
        Offer o = offer(r.store, parseInt(r.params.get("id")));
        JsonObject b = r.json();
        Integer branchId = branchOf(o, intOr(b, "BranchId", 0));
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("OfferId", o.offerId);
        report.put("BranchId", branchId);
        report.put("UserId", r.user != null ? r.user.userId : null);
        report.put("AnonymousId", r.header("X-AnonymousId"));
        report.put("DateRejected", str(b, "DateRejected"));
        report.put("RejectionReason", str(b, "RejectionReason"));
        report.put("Received", Store.now());
        r.store.reports.add(report);
        return new JsonObject();
    }

    // ================================================================== merchants

    /** GET /merchants/{mid} (CmdMerchantDetails). */
    static Object merchantDetails(Req r) {
        Merchant m = merchant(r.store, parseInt(r.params.get("mid")));
        JsonArray arr = new JsonArray();
        arr.add(merchantJson(r, m));
        JsonObject out = new JsonObject();
        out.add("Details", arr);
        return out;
    }

    /** GET /merchants/{mid}/similar (CmdMerchantsSimilar): merchants of the same country sharing a category. */
    static Object similarMerchants(Req r) {
        Store s = r.store;
        Merchant base = merchant(s, parseInt(r.params.get("mid")));
        List<Merchant> list = new ArrayList<>();
        for (Merchant m : s.data.merchants) {
            if (m.merchantId == base.merchantId || s.countryOfMerchant(m) != s.countryOfMerchant(base)) continue;
            if (shared(m.categoryIds, base.categoryIds) > 0) list.add(m);
        }
        list.sort(Comparator.comparingInt((Merchant m) -> -shared(m.categoryIds, base.categoryIds))
                .thenComparing(m -> m.name));
        JsonObject out = new JsonObject();
        JsonArray arr = new JsonArray();
        for (Merchant m : page(r, list, 25, out)) arr.add(merchantJson(r, m));
        out.add("Merchants", arr);
        return out;
    }

    /** GET /merchants/{mid}/branches (CmdBranchesMerchant): nearest first. */
    static Object merchantBranches(Req r) {
        Merchant m = merchant(r.store, parseInt(r.params.get("mid")));
        return branchPage(r, r.store.branchesOf(m));
    }

    /** GET /merchants/{mid}/branches/{bid}/offers (CmdOffersBranch): live offers at the branch (0 = any branch). */
    static Object branchOffers(Req r) {
        Store s = r.store;
        Merchant m = merchant(s, parseInt(r.params.get("mid")));
        int bid = parseInt(r.params.get("bid"));
        Branch branch = null;
        if (bid != 0) {
            branch = s.branches.get(bid);
            if (branch == null || branch.merchantId != m.merchantId) throw new ApiError(404, "MerchantBranchNotFound", "No branch " + bid + " for this merchant.");
        }
        Set<String> types = types(r);
        Set<Integer> cats = categoryIds(r);
        List<Offer> list = new ArrayList<>();
        for (Offer o : s.data.offers) {
            if (o.merchantId != m.merchantId || !s.isLive(o) || !typeOk(o, types) || !categoryOk(o, cats)) continue;
            if (branch != null && !o.branchIds.contains(branch.branchId)) continue;
            list.add(o);
        }
        sortPopular(s, list);
        JsonObject out = new JsonObject();
        JsonArray arr = new JsonArray();
        for (Offer o : page(r, list, 25, out)) {
            JsonObject item = offerInfo(r, o);
            Branch b = branch != null ? branch : nearestBranch(r, s.branchesOf(o));
            item.add("Branch", b != null ? branchJson(r, b, origin(r)) : JsonNull.INSTANCE);
            arr.add(item);
        }
        out.add("Offers", arr);
        return out;
    }

    /** GET /merchants/{mid}/offers/popular?CountryCode&OfferTypes&Radius (CmdMerchantOffersByPopularity). */
    static Object merchantOffers(Req r) {
        Store s = r.store;
        Merchant m = merchant(s, parseInt(r.params.get("mid")));
        Set<String> types = types(r);
        List<Offer> list = new ArrayList<>();
        for (Offer o : s.data.offers) {
            if (o.merchantId == m.merchantId && s.isLive(o) && typeOk(o, types) && withinRadius(r, o)) list.add(o);
        }
        sortPopular(s, list);
        JsonArray arr = new JsonArray();
        for (Offer o : list) arr.add(offerItem(r, o));
        JsonObject out = new JsonObject();
        out.add("Offers", arr);
        return out;
    }

    /** GET /merchants/{mid}/redirect (ActRewardDetails, in a browser): to the merchant's website. */
    static Object merchantRedirect(Req r) {
        Merchant m = merchant(r.store, parseInt(r.params.get("mid")));
        Reply reply = new Reply(302, null, null);
        reply.headers.put("Location", m.website);
        return reply;
    }

    // ================================================================== JSON shapes

    static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("UserToken", u.userToken);
        o.addProperty("FirstName", u.firstName != null ? u.firstName : "");
        o.addProperty("LastName", u.lastName);
        o.addProperty("Email", u.email);
        o.addProperty("Gender", u.gender != null ? u.gender : "");
        o.addProperty("CountryCode", u.countryCode != null ? u.countryCode : "GB");
        o.addProperty("ProfilePictureUrl", u.profilePictureUrl);
        o.addProperty("Postcode", u.postcode);
        o.addProperty("BirthDate", u.birthDate);
        o.addProperty("City", u.city);
        o.addProperty("ProvinceId", u.provinceId);
        o.addProperty("UserMsisdnRegistered", u.msisdnRegistered);
        o.addProperty("DateRegistered", u.dateRegistered);
        return o;
    }

    private static JsonObject pushJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("PushMessagingAllowed", u.pushMessagingAllowed);
        o.addProperty("GeolocationAllowed", u.geolocationAllowed);
        return o;
    }

    /** The merchant as offer items, favourites and details carry it. */
    static JsonObject merchantJson(Req r, Merchant m) {
        Store s = r.store;
        JsonObject o = new JsonObject();
        o.addProperty("MerchantId", m.merchantId);
        o.addProperty("MerchantName", m.name);
        o.addProperty("MerchantSlug", m.slug);
        o.addProperty("MerchantWebsite", m.website);
        o.addProperty("AboutMerchant", m.about != null ? m.about : "");
        o.add("MerchantMedia", merchantMedia(r, m));
        o.addProperty("IsUserFavourite", r.user != null && r.user.favourites.containsKey(m.merchantId));
        addVotes(o, s, m);
        o.addProperty("TotalBranches", s.branchesOf(m).size());
        o.addProperty("CountryCode", s.countryOfMerchant(m).countryCode);
        return o;
    }

    private static JsonArray merchantMedia(Req r, Merchant m) {
        JsonArray media = new JsonArray();
        if (m.logo != null) media.add(media(r, m.logo, "Logo", false));
        if (m.banner != null) media.add(media(r, m.banner, "MerchantBanner", false));
        return media;
    }

    private static void addVotes(JsonObject o, Store s, Merchant m) {
        int count = s.voteCount(m);
        o.addProperty("AverageVote", count == 0 ? 0 : Math.round(10.0 * s.voteSum(m) / count) / 10.0);
        o.addProperty("TotalVotes", count);
    }

    /** A branch with its distance from origin (0 without one) in the country's unit. */
    static JsonObject branchJson(Req r, Branch b, double[] origin) {
        Store s = r.store;
        JsonObject o = new JsonObject();
        o.addProperty("BranchId", b.branchId);
        o.addProperty("MerchantId", b.merchantId);
        o.addProperty("Name", b.name);
        o.addProperty("Latitude", b.latitude);
        o.addProperty("Longitude", b.longitude);
        o.addProperty("Distance", origin == null ? 0 : Math.round(distance(s, b, origin) * 100) / 100.0);
        o.addProperty("Telephone", b.telephone);
        o.addProperty("TotalOffers", s.liveOffersAt(b));
        JsonObject address = new JsonObject();
        address.addProperty("Line1", b.line1);
        address.addProperty("Line2", b.line2);
        address.addProperty("Town", b.town);
        address.addProperty("PostCode", b.postCode);
        o.add("Address", address);
        o.add("BranchMedia", new JsonArray());
        return o;
    }

    /** The offer's own fields (OfferInfo.buildFromJsonV3), personalised for the caller. */
    static JsonObject offerInfo(Req r, Offer o) {
        Store s = r.store;
        User u = r.user;
        Merchant m = s.merchants.get(o.merchantId);
        JsonObject j = new JsonObject();
        j.addProperty("OfferId", o.offerId);
        j.addProperty("MerchantId", o.merchantId);
        j.addProperty("IsLimitedPerUser", o.limitPerUser != null);
        if (o.limitPerUser != null) {
            j.addProperty("UserRedemptionsRemaining", u == null ? o.limitPerUser : Math.max(0, o.limitPerUser - s.redemptionsOf(u, o)));
        }
        j.addProperty("OfferType", o.offerType);
        j.addProperty("OfferUrl", o.offerUrl);
        j.addProperty("TotalBranches", o.branchIds.size());
        j.addProperty("IsExclusive", o.isExclusive);
        j.addProperty("IsCommunityCode", o.isCommunityCode);
        j.addProperty("IsSecretCode", o.isSecretCode);
        j.addProperty("OfferTitle", o.title);
        j.addProperty("StartDateTime", o.startDateTime);
        j.addProperty("ExpiryDateTime", o.expiryDateTime);
        j.addProperty("IsValidToday", s.isValidToday(o));
        j.addProperty("IsSaved", u != null && u.wallet.containsKey(o.offerId));
        j.addProperty("CurrencySign", s.countryOfMerchant(m).currencySign);
        if (o.redemptionMessage != null) j.addProperty("RedemptionMessage", o.redemptionMessage);
        j.add("RedemptionMedia", redemptionMedia(r, o, false));
        j.add("RedemptionTypes", strings(o.redemptionTypes));
        j.addProperty("DiscountType", o.discountType != null ? o.discountType : "Other");
        j.addProperty("DiscountValue", o.discountValue);
        j.add("OfferMedia", offerMedia(r, o));
        JsonObject terms = new JsonObject();
        terms.add("InvalidDays", ints(o.invalidDays));
        terms.add("InvalidMonths", ints(o.invalidMonths));
        terms.addProperty("Terms", o.terms != null ? o.terms : "");
        j.add("TermsAndConditions", terms);
        JsonArray cats = new JsonArray();
        for (Integer c : o.categoryIds) cats.add(c);
        j.add("CategoryIds", cats);
        return j;
    }

    /** An offer list item: the offer, its merchant and the branch nearest to the caller (null online). */
    static JsonObject offerItem(Req r, Offer o) {
        JsonObject j = offerInfo(r, o);
        j.add("Merchant", merchantJson(r, r.store.merchants.get(o.merchantId)));
        Branch b = nearestBranch(r, r.store.branchesOf(o));
        j.add("Branch", b != null ? branchJson(r, b, origin(r)) : JsonNull.INSTANCE);
        return j;
    }

    /**
     * Code, phone, URL and barcode of an offer. For CodeMode "user" the code is the caller's own,
     * made when they save or redeem it (create), absent before that and for anonymous callers.
     */
    private static JsonObject redemptionMedia(Req r, Offer o, boolean create) {
        JsonObject m = new JsonObject();
        String code = "user".equals(o.codeMode) ? (r.user != null ? r.store.userCode(r.user, o, create) : null) : o.code;
        if (code != null) m.addProperty("Code", code);
        if (o.phone != null) m.addProperty("Phone", o.phone);
        if (o.redemptionUrl != null) m.addProperty("Url", o.redemptionUrl);
        if (o.barcodeType != null && o.barcodeValue != null) m.addProperty("Barcode" + o.barcodeType, o.barcodeValue);
        return m;
    }

    private static JsonArray offerMedia(Req r, Offer o) {
        JsonArray media = new JsonArray();
        if (o.image != null) media.add(media(r, o.image, "GalleryImage", true));
        if (o.interstitial != null) media.add(media(r, o.interstitial, "OfferInterstitial", false));
        if (o.logo != null) media.add(media(r, o.logo, "Logo", false));
        return media;
    }

    static JsonObject media(Req r, String name, String type, boolean main) {
        JsonObject m = new JsonObject();
        m.addProperty("IsMainImage", main);
        m.addProperty("MediaType", type);
        m.addProperty("MediaUrl", url(r, name));
        return m;
    }

    /** Media names in the data file are served by the stand-in itself under /media/. */
    static String url(Req r, String name) {
        if (name == null) return null;
        return name.startsWith("http") ? name : r.base() + "/media/" + name;
    }

    private static JsonObject rewardJson(Req r, Reward w) {
        Store s = r.store;
        Offer o = s.offers.get(w.offerId);
        Merchant m = o != null ? s.merchants.get(o.merchantId) : null;
        Gift g = w.claimedGiftId != null ? s.gifts.get(w.claimedGiftId) : null;
        JsonObject j = new JsonObject();
        j.addProperty("RewardTrackingToken", w.token);
        j.addProperty("ClaimExpiryDateTime", w.claimExpiryDateTime);
        j.addProperty("ExpiryDateTime", w.expiryDateTime);
        j.addProperty("OfferId", w.offerId);
        j.addProperty("OfferTitle", o != null ? o.title : "");
        j.addProperty("RewardExpiry", w.rewardExpiry);
        j.addProperty("TrackedDateTime", w.trackedDateTime);
        j.addProperty("VerifiedDateTime", w.verifiedDateTime);
        j.addProperty("RawGiftImageUrl", url(r, g != null ? g.image : m != null ? m.logo : null));
        j.addProperty("Value", w.value);
        j.addProperty("State", w.state);
        JsonObject terms = new JsonObject();
        terms.addProperty("Terms", w.terms != null ? w.terms : "");
        j.add("TermsAndConditions", terms);
        if (m != null) j.add("Merchant", merchantJson(r, m));
        return j;
    }

    private static JsonObject rewardRedemptionJson(Req r, Reward w) {
        Gift g = r.store.gifts.get(w.claimedGiftId);
        JsonObject j = new JsonObject();
        j.addProperty("Token", w.token);
        j.addProperty("ImageUrl", g != null ? url(r, g.image) : "");
        j.addProperty("TitleText", g != null ? g.title : "");
        j.addProperty("Code", w.code);
        j.addProperty("Pin", w.pin);
        j.addProperty("BarcodeData", w.barcodeData);
        j.addProperty("BarcodeType", g != null && g.barcodeType != null ? g.barcodeType : "CODE_128");
        j.addProperty("Value", w.value);
        j.add("RedemptionMethods", g != null ? methods(g) : new JsonArray());
        Merchant m = g != null ? r.store.merchants.get(g.merchantId) : null;
        if (m != null) j.add("Merchant", merchantJson(r, m));
        return j;
    }

    private static JsonArray methods(Gift g) {
        JsonArray arr = new JsonArray();
        for (Store.Method m : g.redemptionMethods) {
            JsonObject o = new JsonObject();
            o.addProperty("RedemptionType", m.redemptionType);
            o.addProperty("TermsAndConditions", m.termsAndConditions != null ? m.termsAndConditions : "");
            arr.add(o);
        }
        return arr;
    }

    // ================================================================== helpers

    private static void signIn(Req r, User u) {
        r.setCookie = COOKIE + "=" + r.store.newSession(u) + "; path=/; HttpOnly";
    }

    private static Reward ownReward(Req r) {
        User u = r.requireUser();
        Reward w = r.store.rewards.get(r.params.get("token"));
        if (w == null || w.userId != u.userId) throw new ApiError(404, "RewardNotFound", "No such reward.");
        return w;
    }

    private static Reward claimable(Req r) {
        Reward w = ownReward(r);
        if (!"Verified".equals(w.state)) throw new ApiError(409, "RewardNotClaimable", "This reward is " + w.state.toLowerCase() + ".");
        if (!Store.parse(w.claimExpiryDateTime, LocalDateTime.MAX).isAfter(LocalDateTime.now())) {
            throw new ApiError(409, "RewardNotClaimable", "The time to claim this reward has passed.");
        }
        return w;
    }

    private static List<Gift> optionsFor(Store s, Reward w) {
        List<Gift> list = new ArrayList<>();
        for (Gift g : s.data.gifts) {
            if (s.country(g.countryCode) == s.country(w.countryCode) && w.value >= g.minValue && w.value <= g.maxValue) list.add(g);
        }
        return list;
    }

    private static Offer offer(Store s, int id) {
        Offer o = s.offers.get(id);
        if (o == null) throw new ApiError(404, "OfferNotFound", "No offer " + id + ".");
        return o;
    }

    private static Merchant merchant(Store s, int id) {
        Merchant m = s.merchants.get(id);
        if (m == null) throw new ApiError(404, "MerchantNotFound", "No merchant " + id + ".");
        return m;
    }

    /** null for 0 (no branch); else the id, which must be one of the offer's branches. */
    private static Integer branchOf(Offer o, int branchId) {
        if (branchId == 0) return null;
        if (!o.branchIds.contains(branchId)) throw new ApiError(404, "MerchantBranchNotFound", "Offer " + o.offerId + " is not valid at branch " + branchId + ".");
        return branchId;
    }

    /** The {cc} path parameter as a served country (UK = GB). */
    private static Country countryParam(Req r) {
        String cc = r.params.get("cc");
        Country c = r.store.country(cc);
        if (c == null) throw new ApiError(400, "InvalidCountry", "Unknown country " + cc + ".");
        return c;
    }

    private static boolean inCountry(Store s, List<String> codes, Country c) {
        for (String code : codes) if (s.country(code) == c) return true;
        return codes.isEmpty();
    }

    /** Live offers of merchants in the country, filtered by OfferTypes, CategoryIds and Radius. */
    private static List<Offer> listed(Req r, Country c) {
        Store s = r.store;
        Set<String> types = types(r);
        Set<Integer> cats = categoryIds(r);
        List<Offer> list = new ArrayList<>();
        for (Offer o : s.data.offers) {
            Merchant m = s.merchants.get(o.merchantId);
            if (m == null || s.countryOfMerchant(m) != c) continue;
            if (s.isLive(o) && typeOk(o, types) && categoryOk(o, cats) && withinRadius(r, o)) list.add(o);
        }
        return list;
    }

    /** In-store offers must have a branch within Radius of X-Location (when both are sent). */
    private static boolean withinRadius(Req r, Offer o) {
        if (!r.hasLocation || r.q("Radius") == null || o.branchIds.isEmpty()) return true;
        double radius = parseDouble(r.q("Radius"));
        for (Branch b : r.store.branchesOf(o)) if (distance(r.store, b, origin(r)) <= radius) return true;
        return false;
    }

    private static void sortPopular(Store s, List<Offer> list) {
        Map<Integer, Integer> pop = new LinkedHashMap<>();
        for (Offer o : list) pop.put(o.offerId, s.popularity(o));
        list.sort(Comparator.comparingInt((Offer o) -> -pop.get(o.offerId)).thenComparingInt(o -> o.offerId));
    }

    private static JsonObject offerPage(Req r, List<Offer> list, String key, int pageSize) {
        JsonObject out = new JsonObject();
        JsonArray arr = new JsonArray();
        for (Offer o : page(r, list, pageSize, out)) arr.add(offerItem(r, o));
        out.add(key, arr);
        return out;
    }

    private static JsonObject branchPage(Req r, List<Branch> branches) {
        List<Branch> list = new ArrayList<>(branches);
        double[] origin = origin(r);
        if (origin != null) list.sort(Comparator.comparingDouble(b -> distance(r.store, b, origin)));
        JsonObject out = new JsonObject();
        JsonArray arr = new JsonArray();
        for (Branch b : page(r, list, 25, out)) arr.add(branchJson(r, b, origin));
        out.add("Branches", arr);
        return out;
    }

    /**
     * One page (PageNumber from 1, PageSize) of the list; adds "Links" to out with a "next" link
     * when more items follow.
     */
    static <T> List<T> page(Req r, List<T> all, int defaultSize, JsonObject out) {
        int size = r.qInt("PageSize", defaultSize);
        if (size <= 0) size = defaultSize;
        int page = Math.max(1, r.qInt("PageNumber", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonArray links = new JsonArray();
        if (to < all.size()) {
            String q = r.rawQuery == null ? "" : r.rawQuery;
            q = q.matches("(^|.*&)PageNumber=[^&]*.*") ? q.replaceAll("(^|&)PageNumber=[^&]*", "$1PageNumber=" + (page + 1))
                    : (q.isEmpty() ? "" : q + "&") + "PageNumber=" + (page + 1);
            JsonObject next = new JsonObject();
            next.addProperty("Rel", "next");
            next.addProperty("Href", r.path + "?" + q);
            links.add(next);
        }
        out.add("Links", links);
        return new ArrayList<>(all.subList(from, to));
    }

    private static Branch nearestBranch(Req r, List<Branch> branches) {
        if (branches.isEmpty()) return null;
        double[] origin = origin(r);
        if (origin == null) return branches.get(0);
        Branch best = branches.get(0);
        for (Branch b : branches) if (distance(r.store, b, origin) < distance(r.store, best, origin)) best = b;
        return best;
    }

    private static double[] origin(Req r) {
        return r.hasLocation ? new double[]{r.lat, r.lng} : null;
    }

    /** Distance from origin to the branch in its country's unit (miles or km). */
    private static double distance(Store s, Branch b, double[] origin) {
        double km = Store.distanceKm(origin[0], origin[1], b.latitude, b.longitude);
        Merchant m = s.merchants.get(b.merchantId);
        boolean miles = m != null && "mi".equals(s.countryOfMerchant(m).distanceUnit);
        return miles ? km * 0.621371 : km;
    }

    private static Set<String> types(Req r) {
        String v = r.q("OfferTypes");
        if (v == null) return null;
        Set<String> set = new LinkedHashSet<>();
        for (String t : v.split(",")) if (!t.trim().isEmpty() && !t.trim().equals("null")) set.add(t.trim());
        return set.isEmpty() ? null : set;
    }

    private static Set<Integer> categoryIds(Req r) {
        List<Integer> ids = ids(r.q("CategoryIds"));
        ids.removeIf(id -> id == 0);
        return ids.isEmpty() ? null : new LinkedHashSet<>(ids);
    }

    private static boolean typeOk(Offer o, Set<String> types) {
        return types == null || types.contains(o.offerType);
    }

    private static boolean categoryOk(Offer o, Set<Integer> cats) {
        if (cats == null) return true;
        for (Integer c : o.categoryIds) if (cats.contains(c)) return true;
        return false;
    }

    private static int shared(List<Integer> a, List<Integer> b) {
        int n = 0;
        for (Integer x : a) if (b.contains(x)) n++;
        return n;
    }

    /** "5,9,x" -> [5, 9] (non-numbers skipped). */
    static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        if (list == null) return ids;
        for (String p : list.split(",")) {
            try {
                ids.add(Integer.parseInt(p.trim()));
            } catch (NumberFormatException ignored) {
                // skipped
            }
        }
        return ids;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? fallback : e.getAsInt();
        } catch (RuntimeException ex) {
            throw new ApiError(400, "ValidationError", key + " must be a number.");
        }
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static JsonArray strings(List<String> list) {
        JsonArray arr = new JsonArray();
        if (list != null) for (String s : list) arr.add(s);
        return arr;
    }

    private static JsonElement ints(List<Integer> list) {
        if (list == null) return JsonNull.INSTANCE;
        JsonArray arr = new JsonArray();
        for (Integer i : list) arr.add(i);
        return arr;
    }

    /** "1990-05-21T10:22:33.0000123+0100" (as the app sends it) -> "1990-05-21T10:22:33"; null if unreadable. */
    private static String normaliseDate(String date) {
        LocalDateTime t = Store.parse(date, null);
        return t == null ? null : t.format(Store.DATE);
    }

    /** Dotted versions compared number by number: "1.2.10" > "1.2.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }
}
