/*
 * Serves recent search queries as suggestions, registering its authority and query-only mode with
 * the platform provider at construction.
 */
package com.jalritix.android.database;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.jalritix.android.MySuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
