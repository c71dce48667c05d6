/* Stand-in of the client log's event messages, written from their callers. */
package com.kuaishou.client.log.event.packages;

public final class ClientEvent {
    private ClientEvent() {}

    /** An app launch: source (1 launcher, 6 push), cold start or not, ms to the home screen. */
    public static final class LaunchEvent {
        public int source;
        public boolean cold;
        public long timeCost;
    }
}
