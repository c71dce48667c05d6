/*
 * Plain mutable holder of device descriptors, network type and a latitude/longitude pair.
 */
package com.kwai.kanas.device;

public final class DeviceInfo {
    public String model;
    public String deviceId;

    public String osVersion;
    public String brand;
    public String networkType;

    public double latitude;
    public double longitude;
}
