/*
 * Stand-in for the other hosts the app reads besides its v3 backend: the deal feed that CmdDeals
 * fills its R.string.groupon_url_* templates for (GET /deals/{geo,national,travel}), the merchant
 * search that the Algolia client stand-in sends (POST /1/indexes/{index}/query), the geocoding
 * web service that Utils.getListOfAddressesAPI asks when the device has no Geocoder
 * (GET /maps/api/geocode/json), and the images named in the data file (GET /media/{name}, a plain
 * coloured PNG each).
 */
package com.jalritix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalritix.server.ApiServer.Reply;
import com.jalritix.server.ApiServer.Req;
import com.jalritix.server.Store.Deal;
import com.jalritix.server.Store.Merchant;
import com.jalritix.server.Store.Offer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Feeds {

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private Feeds() {}

    // ------------------------------------------------------------------ deals

    /**
     * GET /deals/{type}?country_code=&lat=&lng=&offset=&limit= : the deals of that type and
     * country, local ones nearest first, as {"deals": [...]}; an empty page ends the list.
     */
    static Object deals(Req r) {
        Store s = r.store;
        String type = r.params.get("type");
        Store.Country country = s.country(r.q("country_code") != null ? r.q("country_code") : "UK");
        double lat = number(r.q("lat")), lng = number(r.q("lng"));
        List<Deal> list = new ArrayList<>();
        for (Deal d : s.data.deals) {
            if (d.type.equalsIgnoreCase(type) && country != null && s.country(d.countryCode) == country) list.add(d);
        }
        if ((lat != 0 || lng != 0)) {
            list.sort(Comparator.comparingDouble(d -> d.latitude == null ? Double.MAX_VALUE
                    : Store.distanceKm(lat, lng, d.latitude, d.longitude)));
        }
        int offset = Math.max(0, (int) number(r.q("offset")));
        int limit = r.q("limit") != null ? (int) number(r.q("limit")) : 25;
        JsonArray arr = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + Math.max(0, limit)); i++) {
            Deal d = list.get(i);
            JsonObject price = new JsonObject();
            price.addProperty("formattedAmount", d.price);
            JsonObject option = new JsonObject();
            option.add("price", price);
            option.addProperty("expiresAt", d.expiresAt);
            option.addProperty("discountPercent", d.discount);
            JsonArray options = new JsonArray();
            options.add(option);
            JsonObject o = new JsonObject();
            o.addProperty("id", d.dealId);
            o.addProperty("dealUrl", d.url);
            o.addProperty("title", d.title);
            o.addProperty("largeImageUrl", V3.url(r, d.image));
            o.add("options", options);
            arr.add(o);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("offset", offset);
        pagination.addProperty("limit", limit);
        pagination.addProperty("count", list.size());
        JsonObject out = new JsonObject();
        out.add("deals", arr);
        out.add("pagination", pagination);
        return out;
    }

    // ------------------------------------------------------------------ merchant search

    /**
     * POST /1/indexes/{Merchants|Merchants_Staging}/query {"params": "query=..&hitsPerPage=..&
     * facetFilters=[..]&page=.."}: the merchants whose name, tags or categories hold every word
     * of the query (as a word start), filtered by the facets (status, countryCode), name matches
     * first, then by number of live offers.
     */
    static Object search(Req r) {
        Store s = r.store;
        String index = r.params.get("index");
        if (!index.equals("Merchants") && !index.equals("Merchants_Staging")) return algoliaError(404, "Index does not exist");
        // Any non-blank Application-ID and API key pair is accepted here, whereas Algolia checks
        // that the key is valid for the application and answers 403 with this message when it is
        // not.
        if (blank(r.header("X-Algolia-Application-Id")) || blank(r.header("X-Algolia-API-Key"))) {
            return algoliaError(403, "Invalid Application-ID or API key");
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return algoliaError(400, "Invalid JSON");
        }
        String paramString = body.has("params") ? body.get("params").getAsString() : "";
        Map<String, String> params = ApiServer.parseForm(paramString.replace("+", "%20"));
        String query = params.getOrDefault("query", "");
        int hitsPerPage = (int) Math.max(1, number(params.getOrDefault("hitsPerPage", "20")));
        int page = (int) Math.max(0, number(params.get("page")));
        JsonArray facetFilters;
        try {
            facetFilters = params.containsKey("facetFilters") ? JsonParser.parseString(params.get("facetFilters")).getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return algoliaError(400, "Invalid facetFilters");
        }

        List<String> words = new ArrayList<>();
        Matcher w = WORD.matcher(query.toLowerCase(Locale.ROOT));
        while (w.find()) words.add(w.group());

        List<JsonObject> hits = new ArrayList<>();
        for (Merchant m : s.data.merchants) {
            JsonObject record = record(r, m);
            if (!facetsMatch(record, facetFilters)) continue;
            List<String> nameWords = words(m.name);
            List<String> all = new ArrayList<>(nameWords);
            for (String t : m.tags) all.addAll(words(t));
            for (Integer id : m.categoryIds) {
                Store.Category c = s.categories.get(id);
                if (c != null) all.addAll(words(c.name));
            }
            // Every query word may match as the start of a word, and a word that is misspelt never
            // matches. By default Algolia treats only the last query word as a prefix, allows
            // typos, and ranks hits with its own relevance criteria rather than by name match,
            // then live offers, then name.
            if (!allFound(words, all)) continue;
            boolean nameMatch = !words.isEmpty() && allFound(words, nameWords);
            record.addProperty("_nameMatch", nameMatch);
            JsonObject highlight = new JsonObject();
            highlight.add("tradingName", highlight(m.name, words));
            record.add("_highlightResult", highlight);
            hits.add(record);
        }
        hits.sort(Comparator.comparing((JsonObject h) -> !h.get("_nameMatch").getAsBoolean())
                .thenComparing(h -> -h.get("totalOffers").getAsInt())
                .thenComparing(h -> h.get("tradingName").getAsString()));
        JsonArray pageHits = new JsonArray();
        for (int i = page * hitsPerPage; i < Math.min(hits.size(), (page + 1) * hitsPerPage); i++) {
            JsonObject h = hits.get(i);
            h.remove("_nameMatch");
            pageHits.add(h);
        }
        JsonObject out = new JsonObject();
        out.add("hits", pageHits);
        out.addProperty("nbHits", hits.size());
        out.addProperty("page", page);
        out.addProperty("nbPages", (hits.size() + hitsPerPage - 1) / hitsPerPage);
        out.addProperty("hitsPerPage", hitsPerPage);
        // Fixed at 1, whereas Algolia reports the time it actually took to process the query.
        out.addProperty("processingTimeMS", 1);
        // Always true here; Algolia can report false when it did not count every hit.
        out.addProperty("exhaustiveNbHits", true);
        out.addProperty("query", query);
        out.addProperty("params", paramString);
        return out;
    }

    /** A merchant as the search index holds it. */
    private static JsonObject record(Req r, Merchant m) {
        Store s = r.store;
        int total = 0, mobile = 0, code = 0, deal = 0, sale = 0;
        for (Offer o : s.data.offers) {
            if (o.merchantId != m.merchantId || !s.isLive(o)) continue;
            total++;
            if ("InStoreMobile".equals(o.offerType)) mobile++;
            if ("OnlineCode".equals(o.offerType)) code++;
            if ("OnlineDeal".equals(o.offerType)) deal++;
            if ("OnlineSale".equals(o.offerType)) sale++;
        }
        String cc = s.countryOfMerchant(m).countryCode;
        JsonObject h = new JsonObject();
        h.addProperty("objectID", m.merchantId + "_" + cc);
        h.addProperty("tradingName", m.name);
        h.addProperty("countryCode", cc);
        h.addProperty("status", 1);
        // the app puts "https:" in front and its size options in place of {{options}}
        h.addProperty("mediaPath", m.logo == null ? null : r.base().replaceFirst("^https?:", "") + "/media/{{options}}" + m.logo);
        h.addProperty("totalOffers", total);
        h.addProperty("totalMobile", mobile);
        h.addProperty("totalOnlineCode", code);
        h.addProperty("totalOnlineDeal", deal);
        h.addProperty("totalOnlineSale", sale);
        JsonArray tags = new JsonArray();
        for (String t : m.tags) tags.add(t);
        h.add("tags", tags);
        return h;
    }

    /** Entries are ANDed; a nested array ORs its entries; "attr:value" compares as text. */
    private static boolean facetsMatch(JsonObject record, JsonArray filters) {
        for (JsonElement f : filters) {
            if (f.isJsonArray()) {
                boolean any = false;
                for (JsonElement g : f.getAsJsonArray()) any |= facetMatches(record, g.getAsString());
                if (!any) return false;
            } else if (!facetMatches(record, f.getAsString())) {
                return false;
            }
        }
        return true;
    }

    private static boolean facetMatches(JsonObject record, String filter) {
        int colon = filter.indexOf(':');
        if (colon < 0) return false;
        String attr = filter.substring(0, colon);
        String value = filter.substring(colon + 1);
        boolean negate = value.startsWith("-");
        if (negate) value = value.substring(1);
        JsonElement e = record.get(attr);
        boolean equal = false;
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) equal |= x.getAsString().equalsIgnoreCase(value);
        } else if (e != null && !e.isJsonNull()) {
            equal = e.getAsString().equalsIgnoreCase(value);
        }
        return negate != equal;
    }

    private static List<String> words(String text) {
        List<String> list = new ArrayList<>();
        Matcher m = WORD.matcher(text.toLowerCase(Locale.ROOT));
        while (m.find()) list.add(m.group());
        return list;
    }

    private static boolean allFound(List<String> query, List<String> words) {
        for (String q : query) {
            boolean found = false;
            for (String w : words) found |= w.startsWith(q);
            if (!found) return false;
        }
        return true;
    }

    /** The name with each matched word start in <em></em>. */
    private static JsonObject highlight(String name, List<String> query) {
        StringBuilder sb = new StringBuilder();
        JsonArray matched = new JsonArray();
        Matcher m = WORD.matcher(name);
        int last = 0;
        while (m.find()) {
            sb.append(name, last, m.start());
            String word = m.group();
            String hit = null;
            for (String q : query) if (word.toLowerCase(Locale.ROOT).startsWith(q) && (hit == null || q.length() > hit.length())) hit = q;
            if (hit != null) {
                sb.append("<em>").append(word, 0, hit.length()).append("</em>").append(word.substring(hit.length()));
                if (!contains(matched, hit)) matched.add(hit);
            } else {
                sb.append(word);
            }
            last = m.end();
        }
        sb.append(name.substring(last));
        JsonObject h = new JsonObject();
        h.addProperty("value", sb.toString());
        h.addProperty("matchLevel", matched.size() == 0 ? "none" : matched.size() == query.size() ? "full" : "partial");
        h.add("matchedWords", matched);
        return h;
    }

    private static boolean contains(JsonArray arr, String s) {
        for (JsonElement e : arr) if (e.getAsString().equals(s)) return true;
        return false;
    }

    private static Reply algoliaError(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("status", status);
        return ApiServer.json(status, o);
    }

    // ------------------------------------------------------------------ geocoding

    /**
     * GET /maps/api/geocode/json?address=..: the places of the data file whose name, area,
     * postcode or country hold every word of the address (as a word start), as
     * {"results": [{"formatted_address", "geometry": {"location": {"lat", "lng"}},
     * "address_components": [..]}], "status": "OK" | "ZERO_RESULTS" | "INVALID_REQUEST"}.
     */
    static Object geocode(Req r) {
        // The key parameter is never read, and only the places in the data file can be found; the
        // Google Geocoding API answers REQUEST_DENIED when it has no valid key.
        List<String> words = words(r.q("address") == null ? "" : r.q("address"));
        JsonArray results = new JsonArray();
        for (Store.Place p : r.store.data.places) {
            String postCode = p.postCode == null ? "" : " " + p.postCode;
            if (words.isEmpty() || !allFound(words, words(p.name + " " + p.area + postCode + " " + p.country))) continue;
            JsonArray components = new JsonArray();
            components.add(component(p.name, p.name, "locality"));
            components.add(component(p.area, p.area, "administrative_area_level_2"));
            if (p.postCode != null) components.add(component(p.postCode, p.postCode, "postal_code"));
            components.add(component(p.country, p.countryCode, "country"));
            JsonObject location = new JsonObject();
            location.addProperty("lat", p.latitude);
            location.addProperty("lng", p.longitude);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", p.name + (p.name.equals(p.area) ? "" : ", " + p.area) + postCode + ", " + p.country);
            result.add("geometry", geometry);
            result.add("address_components", components);
            results.add(result);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.addProperty("status", words.isEmpty() ? "INVALID_REQUEST" : results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return out;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        c.add("types", types);
        return c;
    }

    // ------------------------------------------------------------------ media

    /**
     * GET /media/{name}: a plain PNG, its colour taken from the name, wide for banners, adverts,
     * featured images and deals, square otherwise.
     */
    static Object media(Req r) {
        String name = r.params.get("name");
        byte[] png = IMAGES.computeIfAbsent(name, Feeds::image);
        return new Reply(200, "image/png", png);
    }

    private static byte[] image(String name) {
        boolean wide = name.matches(".*(banner|advert|featured|category|deal|offer).*");
        int w = wide ? 640 : 200, h = wide ? 320 : 200;
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.65f, 0.6f));
        g.fillOval(w / 2 - h / 4, h / 4, h / 2, h / 2);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return name.getBytes(StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
