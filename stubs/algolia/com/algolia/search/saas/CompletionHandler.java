/*
 * Stand-in for the Algolia search client's CompletionHandler (the client is not served), written
 * from the app's ActSearch: called on the main thread with the JSON reply of a search, or with the
 * error that stopped it (then the reply is null).
 */
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {
    void requestCompleted(JSONObject content, AlgoliaException error);
}
