package xyz.fenverio.lolita.memes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.function.BooleanSupplier;

import memes.server.MemesServer;

import org.junit.rules.ExternalResource;

import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.profile.download.model.DownloadQuery;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/**
 * A test's server replacement: started on a free loopback port with the app's base address set
 * to it and nobody logged in; after the test's own @After the login and the finished downloads
 * are forgotten and the server stops.
 */
public class ServerRule extends ExternalResource {
    public MemesServer server;

    @Override
    protected void before() throws Throwable {
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        LoginHelper.LoginManager.getInstance().clearLoginInfo();
    }

    @Override
    protected void after() {
        LoginHelper.LoginManager.getInstance().clearLoginInfo();
        for (DownloadTask task : DownloadManager.getFinishedList()) {
            DownloadManager.remove(new DownloadQuery.DownloadInfo(task));
        }
        server.stop();
    }

    /** Saves a login of the user, as the login screen does once the server answers. */
    public static void login(String uid) {
        LoginHelper.LoginManager.getInstance().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"" + uid + "\",\"token\":\"t\"}", LoginBean.class));
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
