/* Stand-in of the IM SDK's configuration (its messaging server cannot be had), written from its callers. */
package com.kwai.imsdk;

public final class ImSdkConfig {
    public final int[] bizTypes;
    public final String channel;
    public final String kpn;
    public final String primaryDirPath;
    public final String secondaryDirPath;
    public final int logLevel;
    public final int mode;
    public final DeviceIdProvider deviceIdProvider;

    private ImSdkConfig(Builder b) {
        bizTypes = b.bizTypes;
        channel = b.channel;
        kpn = b.kpn;
        primaryDirPath = b.primaryDirPath;
        secondaryDirPath = b.secondaryDirPath;
        logLevel = b.logLevel;
        mode = b.mode;
        deviceIdProvider = b.deviceIdProvider;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public interface DeviceIdProvider {
        String getDeviceId();
    }

    public static final class Builder {
        int[] bizTypes = new int[0];
        public String channel;
        public String kpn;
        public String primaryDirPath;
        public String secondaryDirPath;
        public int logLevel;
        public int mode;
        public DeviceIdProvider deviceIdProvider;

        public Builder setBizTypes(int... types) {
            bizTypes = types;
            return this;
        }

        public ImSdkConfig build() {
            return new ImSdkConfig(this);
        }
    }
}
