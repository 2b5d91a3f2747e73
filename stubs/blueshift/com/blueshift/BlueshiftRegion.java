/*
 * Stand-in for the Blueshift SDK's BlueshiftRegion (the data centre a Blueshift account lives in),
 * written from the app's MyApp, which picks US. Plain stand-in: nothing is sent anywhere.
 */
package com.blueshift;

public enum BlueshiftRegion {
    US
}
