/* Stand-in of the Azeroth middleware's config contract (not served). */
package com.kwai.middleware.azeroth;

import android.content.Context;

public interface IAzerothConfigProvider {
    Context getContext();
}
