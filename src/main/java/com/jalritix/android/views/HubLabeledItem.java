package com.jalritix.android.views;

/**
 * Implemented by hub items whose label can be shown or hidden, with or without animation.
 */
public interface HubLabeledItem {
    /** Hide label */
    void hideLabel(boolean animate);
    
    /** Show label */
    void showLabel(boolean animate);
}
