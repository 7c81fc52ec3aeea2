/*
 * Holds the string names of the KPNS device-id and message permissions.
 */
package com.eltarix.pudding;

public final class Manifest
{
    public static final class permission
    {
        public static final String KPNS_DEVICEID="com.eltarix.pudding.permission.KPNS_DEVICEID";
        public static final String KPNS_MESSAGE="com.eltarix.pudding.permission.KPNS_MESSAGE";
    }
}
