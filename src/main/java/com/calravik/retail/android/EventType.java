/*
 * String constants shared by the code that records and reads events. The TYPE_ values name kinds
 * of events, and the KEY_ values name entries in an event's data. As interface fields they are
 * implicitly public, static and final.
 */
package com.calravik.retail.android;

/**
 * Event types and keys for event data.
 */
public interface EventType {
    String TYPE_GOT_LOCATION = "location_acquired";
    String TYPE_GEOTRIGGER_SENT = "geotrigger_sent";
    String TYPE_GEOTRIGGER_HANDLED = "geotrigger_handled";
    String TYPE_MATCH = "notification_sent";
    String TYPE_ENABLE = "enable_service";
    String TYPE_DISABLE = "disable_service";
    String TYPE_DEBUGLOG = "debuglog_entry";
    String TYPE_OPENED = "notification_viewed";
    String TYPE_ACTIVITY_CHANGED= "activity_changed";
    String TYPE_CONTEXTUAL_PAGE_TRIGGERED ="contextualpage_triggered" ;
    String TYPE_CONTEXTUAL_PAGE_SENT = "contextualpage_sent";
    String TYPE_PHONE_STATE = "phone_state";
    String TYPE_LOCATION_SERVICES_STATE ="location_services_state";
    String TYPE_ERROR = "error";
    String TYPE_ATTRIBUTION = "attribution";
    /**
     * The constants from here on are keys into event data, not event type names.
     */
    String KEY_EVENT_CONTEXT_ID="context_id";
    String KEY_EVENT_HEARTBEAT = "heartbeat";
    String KEY_EVENT_TRIGGER="trigger";
    String KEY_EVENT_LOCATION="location";
    String KEY_EVENT_ACCURACY="accuracy";
    String KEY_EVENT_NOTIFICATION_ID="notification_id";
    String KEY_EVENT_MATCH_ID ="match_id";
    String KEY_EVENT_CURRENT_ACTIVITY = "currentActivity";
    String KEY_EVENT_PREVIOUS_ACTIVITY = "previousActivity";
    String KEY_EVENT_DATA = "data";
}
