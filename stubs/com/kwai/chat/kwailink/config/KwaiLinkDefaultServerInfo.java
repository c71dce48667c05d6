/* Stand-in of the IM link's default server info (its server cannot be had): holds what it is given. */
package com.kwai.chat.kwailink.config;

import java.util.ArrayList;
import java.util.List;

public class KwaiLinkDefaultServerInfo {
    public String defaultBackupHost;
    public final List<String> defaultBackupIps = new ArrayList<>();
    public int[] ports = new int[0];

    public void setDefaultBackupHost(String host) {
        defaultBackupHost = host;
    }

    public void addDefaultBackupIp(String ip) {
        defaultBackupIps.add(ip);
    }

    public void setPortArray(int[] portArray) {
        ports = portArray;
    }
}
