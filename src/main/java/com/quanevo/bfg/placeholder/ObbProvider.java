package com.quanevo.bfg.placeholder;

class ObbProvider
{
    enum ObbProviderType
    {
        UNKNOWN,
        INTERNAL_APK,
        EXTERNAL,
        GOOGLE
    }

    /**
     * valueOf throws IllegalArgumentException unless the string names a constant exactly.
     */
    static ObbProviderType getObbProviderType()
    {
        return ObbProviderType.valueOf(getObbProviderTypeString());
    }

    static String getObbProviderTypeString()
    {
        return "INTERNAL_APK";
    }
}
