/*
 * Stand-in for the Algolia search client's Query (the client is not served), written from the
 * app's ActSearch: the text searched plus the search parameters set on it (hitsPerPage,
 * facetFilters), written out as the URL-encoded "params" string of a search request.
 */
package com.algolia.search.saas;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Query {

    private final Map<String, String> params = new LinkedHashMap<>();

    public Query(String query) {
        if (query != null) {
            params.put("query", query);
        }
    }

    public Query setHitsPerPage(int hitsPerPage) {
        params.put("hitsPerPage", Integer.toString(hitsPerPage));
        return this;
    }

    /** Facet filters as a JSON array; entries are ANDed, a nested array ORs its entries. */
    public Query setFacetFilters(JSONArray facetFilters) {
        if (facetFilters == null) {
            params.remove("facetFilters");
        } else {
            params.put("facetFilters", facetFilters.toString());
        }
        return this;
    }

    /** e.g. "query=pizza%20hut&hitsPerPage=10&facetFilters=%5B%22status%3A1%22%5D" */
    String build() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
