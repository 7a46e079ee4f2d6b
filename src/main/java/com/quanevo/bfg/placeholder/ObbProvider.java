/*
 * Reports how OBB data is packaged by parsing a fixed string into ObbProviderType with valueOf, so
 * the result is always INTERNAL_APK.
 */
package com.quanevo.bfg.placeholder;

public class ObbProvider
{
    public enum ObbProviderType
    {
        UNKNOWN,
        INTERNAL_APK,
        EXTERNAL,
        GOOGLE
    }

    public static ObbProviderType getObbProviderType()
    {
        return ObbProviderType.valueOf(getObbProviderTypeString());
    }

    static String getObbProviderTypeString()
    {
        return "INTERNAL_APK";
    }
}
