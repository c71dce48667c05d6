/* Stand-in of the Azeroth middleware (not served), written from its callers: keeps its config provider. */
package com.kwai.middleware.azeroth;

public final class AzerothManager {
    private static final AzerothManager INSTANCE = new AzerothManager();
    private IAzerothConfigProvider mProvider;

    public void init(IAzerothConfigProvider provider) {
        mProvider = provider;
    }

    public IAzerothConfigProvider getConfigProvider() {
        return mProvider;
    }

    public static final class Holder {
        private Holder() {}

        public static AzerothManager getInstance() {
            return INSTANCE;
        }
    }
}
