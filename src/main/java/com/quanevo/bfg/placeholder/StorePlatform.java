/*
 * Maps a fixed string onto StorePlatformType with valueOf. The string must exactly match a
 * constant's name, and here it always gives ASCPlatform.
 */
package com.quanevo.bfg.placeholder;

public class StorePlatform {
    enum StorePlatformType
    {
        UNKNOWN,
        GOOGLE_PLAY,
        AMAZON_APPSTORE,
        XIAOMI_MIAPPSTORE,
        ASCPlatform
    }

    static StorePlatformType getStorePlatformType()
    {
        return StorePlatformType.valueOf(getStorePlatformTypeString());
    }

    static String getStorePlatformTypeString()
    {
        return "ASCPlatform";
    }
}
