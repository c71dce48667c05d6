/*
 * Runs the photo upload screen under Robolectric from a real HomeActivity, with its photo copied
 * from the stub server's media folder. setUp clears the stored tab cache and cold-start file so
 * home fetches from this test's server. The test walks one UploadActivity through three submits
 * that depend on state it changes between them: network on or off, then logged out, then logged in
 * through LoginActivity. It ends by reading the posted work from the server state and destroying
 * the three activities.
 */
package xyz.fenverio.lolita.business.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.memes.ServerRule;

/** The upload screen for a photo: the switch is stored, offline is refused, logged out it asks for login and then posts. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
  /**
   * Supplies the running stub server; its state is read at the end to find the posted work.
   */
  @Rule
  public final ServerRule rule = new ServerRule();

  @Before
  public void setUp() throws Exception {
    // Home fetches its tabs from this server, not from an earlier test's cold start, and shows
    // no rate dialog (its endless star animation would keep the looper busy).
    StorageManager.getDefault().put("score_dialog_displayed", false);
    StorageManager.getStore("sliding_tab").remove("sliding_tab_cache");
    new File(AppStorageDirs.getColdDataDir(), "cold_data.data").delete();
  }

  @Test
  public void photoIsRefusedOfflineThenPostedAfterLogin() throws Exception {
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.png");
    // Files.copy without options fails if edited.png already exists.
    Files.copy(new File("stubs/server/media/cat.png").toPath(), photo.toPath());
    // Robolectric records the started intent instead of launching, so it is read back from home
    // and built here by hand.
    UploadActivity.start(home.get(), photo.getPath(), true);
    ActivityController<UploadActivity> controller = Robolectric.buildActivity(UploadActivity.class,
        shadowOf(home.get()).getNextStartedActivity()).setup();
    UploadActivity upload = controller.get();
    CompoundButton save = upload.findViewById(R.id.upload_save_switch);
    // For a photo the save switch is enabled; clicking it stores true under upload_save_to_album.
    assertTrue(save.isEnabled());
    save.performClick();
    assertTrue(StorageManager.getDefault().getBoolean("upload_save_to_album", false));
    ((EditText) upload.findViewById(R.id.upload_edit_text)).setText("Cat day");

    ConnectivityManager cm = (ConnectivityManager) upload.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The current network info is kept so it can be restored after the offline submit.
    NetworkInfo online = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    upload.findViewById(R.id.upload_submit_btn).performClick();
    assertEquals(upload.getString(R.string.toast_net_error), ShadowToast.getTextOfLatestToast());
    // The offline refusal only shows the toast; the screen stays open for another try.
    assertFalse(upload.isFinishing());
    shadowOf(cm).setActiveNetworkInfo(online);

    upload.findViewById(R.id.upload_submit_btn).performClick();
    // With the network back but no one logged in, the submit opens the login screen instead of
    // posting.
    Intent toLogin = shadowOf(upload).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
    assertFalse(upload.isFinishing());
    ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
    LoginActivity login = loginScreen.get();
    // No second submit follows this click: the upload goes on by itself after the sign-in.
    login.findViewById(R.id.login_google_btn).performClick();
    // Home hears the upload: posting, then posted.
    UploadVideoTest.poll(() -> ShadowToast.showedToast(upload.getString(R.string.toast_upload_success)) ? true : null);
    assertTrue(ShadowToast.showedToast(upload.getString(R.string.toast_upload_posting)));
    assertTrue(upload.isFinishing());
    // The first entry of the server's works is the one just posted.
    JsonObject work = rule.server.state.getAsJsonArray("works").get(0).getAsJsonObject();
    assertEquals("Cat day", work.get("caption").getAsString());
    assertEquals(LoginHelper.LoginManager.getInstance().getUserId(), work.get("author").getAsString());
    // The success cache is removed so that later tests start without it.
    StorageManager.getInstance("upload_data").remove("upload_success_cache_data");
    // The activities are torn down in reverse order of their creation.
    loginScreen.pause().stop().destroy();
    controller.pause().stop().destroy();
    home.pause().stop().destroy();
  }
}
