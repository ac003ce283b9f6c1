/*
 * Stand-in for the Crashlytics kit (a crash-reporting service, not rebuilt here): an empty kit
 * handed to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
