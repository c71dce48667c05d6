/*
 * Shows the statement dialog on a plain AppCompatActivity and checks its two controls in turn. The
 * user-protocol link starts an activity whose "url" extra has the agreement path and region "en",
 * and the know button stores the acknowledgement flag and fires the dismiss listener.
 */
package xyz.fenverio.lolita.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.R;

@RunWith(RobolectricTestRunner.class)
public class StatementDialogFragmentTest {

  @Test
  public void agreementLinkOpensTheWebPageAndKnowStoresTheFlagAndGoesOn() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // A one-element array lets the lambda record the dismissal, since a captured local must be
    // effectively final.
    boolean[] dismissed = {false};
    StatementDialogFragment dialog = new StatementDialogFragment();
    dialog.setOnDismissListener(d -> dismissed[0] = true);
    dialog.show(activity.getSupportFragmentManager(), "statement");
    // Idling commits the show transaction; before that getDialog() has no views to click.
    shadowOf(Looper.getMainLooper()).idle();

    dialog.getDialog().findViewById(R.id.statement_user_protocol).performClick();
    Intent web = shadowOf(activity).getNextStartedActivity();
    Uri url = Uri.parse(web.getStringExtra("url"));
    assertEquals("/public/agreement", url.getPath());
    assertEquals("en", url.getQueryParameter("region"));

    dialog.getDialog().findViewById(R.id.statement_know_btn).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(StorageManager.getDefault().get("statement_alert_flag", false));
    assertTrue(dismissed[0]);
  }
}
