/*
 * Stand-in of the KwaiAB experiment SDK (not served; its server cannot be had), written from its
 * callers. Each experiment key is bucketed into group 0 or 1 by the device id and user id it is given.
 */
package com.android.kwai.foundation.ab;

import android.content.Context;

public final class KwaiAB {
    private static String sDid = "";
    private static String sUserId = "";

    private KwaiAB() {}

    public static void setDid(String did) {
        sDid = did == null ? "" : did;
    }

    public static void setUserId(String userId) {
        sUserId = userId == null ? "" : userId;
    }

    public static void init(Context context) {}

    public static Value read(String key) {
        return new Value(Math.floorMod((sDid + "/" + sUserId + "/" + key).hashCode(), 2));
    }

    public static final class Value {
        private final int group;

        Value(int group) {
            this.group = group;
        }

        public boolean isGroup(int expected) {
            return group == expected;
        }
    }
}
