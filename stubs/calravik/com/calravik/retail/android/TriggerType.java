/*
 * Stand-in for the geofencing SDK's TriggerType enum (the SDK is not served), the kind of trigger
 * a BeaconDetectionDetails reports. BeaconDetectionDetails uses only its name (toString / valueOf);
 * no code here names a trigger type, so none is listed.
 */
package com.calravik.retail.android;

public enum TriggerType {
}
