/*
 * Stand-in for the Algolia search client's AlgoliaException (the client is not served), written
 * from the app's ActSearch, which receives it in CompletionHandler.requestCompleted when a search
 * fails: an HTTP error reply (with its status) or a network / reply-format failure.
 */
package com.algolia.search.saas;

public class AlgoliaException extends Exception {

    private final int statusCode;

    AlgoliaException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    AlgoliaException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
    }

    @Override
    public String toString() {
        return statusCode != 0 ? super.toString() + " (HTTP " + statusCode + ")" : super.toString();
    }
}
