/*
 * Stand-in for the Algolia search client's Client (the client is not served), written from the
 * app's ActSearch: holds the application id and search API key and hands out indices. Searches go
 * to System.getProperty("algolia.host", "https://<applicationId>-dsn.algolia.net").
 */
package com.algolia.search.saas;

public class Client {

    private final String applicationId;
    private final String apiKey;

    public Client(String applicationId, String apiKey) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
    }

    public Index initIndex(String indexName) {
        return new Index(this, indexName);
    }

    String getApplicationId() {
        return applicationId;
    }

    String getApiKey() {
        return apiKey;
    }

    /** The search host without a trailing slash. */
    String getHost() {
        String host = System.getProperty("algolia.host", "https://" + applicationId + "-dsn.algolia.net");
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }
}
