/*
 * The profile area's shared helpers. markNotifyClicked logs a tap on the notices entry.
 */
package xyz.fenverio.lolita.business.main.profile.helper;

import com.android.kwai.event.KwaiEvent;

public final class ProfileHelper {
    private ProfileHelper() {}

    public static void markNotifyClicked() {
        KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(30210).elementPackageType(1)
                .elementPackageAction2("ENTER_NOTICE").log();
    }
}
