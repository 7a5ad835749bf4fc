/*
 * Holds fixed integer keys for product name, version, bundle, build and unique user configuration
 * entries.
 */
package com.welletec.fatappframework;

public class ConfigKeys {
    public static final int kProductName = 16553;
    public static final int kVersionName = 20010;
    public static final int kBundleID = 17684;
    public static final int kBuildID = 13129;
    public static final int kUniqueUserID = 4122;
}
