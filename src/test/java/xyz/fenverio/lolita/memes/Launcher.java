/*
 * Walks the app's screens in a single test. run builds each activity from an intent, drains the
 * main looper until that activity starts another one, and prints it. launch follows the chain of
 * started intents through the shared next field, then does the same for an optional deep link.
 * print writes the indented view tree via tree and, when the root has a size, a numbered PNG.
 */
package xyz.fenverio.lolita.memes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import java.io.File;
import java.io.FileOutputStream;

import memes.server.MemesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/**
 * Starts the program as its users' launcher would (README: mvn test -Dtest=Launcher, a deep link
 * with -Dlink=lol://work/5001): the server replacement on loopback, BizApplication, the launcher
 * intent; each screen that opens is printed (its view tree with texts, a PNG under target/screens)
 * until HomeActivity shows the feed tabs, then the link, if given, goes to DispatcherActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Counter for PNG file names, incremented before use, so the first file starts with 1-.
     */
    private int shots;

    @Test
    public void launch() throws Exception {
        // Port 0 picks a free port, and its base url replaces the app's host. The finally block
        // stops the server even if a screen throws.
        MemesServer server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        // The rate dialog's endless star animation would keep Robolectric's looper busy.
        StorageManager.getDefault().put("score_dialog_displayed", false);
        try {
            // The launch intent resolves the activity the manifest marks as the launcher entry for
            // this package.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Each run returns the screen it opened and leaves the intent that screen started in
            // next. The walk ends at HomeActivity, or when a screen starts nothing and next is
            // null.
            while (intent != null && !(run(intent) instanceof HomeActivity)) {
                intent = next;
            }
            String link = System.getProperty("link");
            // The link intent has no component, which run maps to DispatcherActivity. Every screen
            // it leads to is followed until one starts nothing.
            for (intent = link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link)); intent != null; ) {
                run(intent);
                intent = next;
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Written by run and read by launch right after each call. Null means the screen started
     * nothing within the wait.
     */
    private Intent next;

    /** Opens one screen, prints it once it settles, and keeps the screen it starts in next. */
    private Activity run(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent() == null ? "xyz.fenverio.lolita.business.dispatch.DispatcherActivity"
                        : intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Cleared first, so a value left from the previous screen cannot end this loop early.
        next = null;
        // Up to 100 rounds of 50 ms, five seconds, draining the main looper and taking the first
        // intent the screen started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            // HomeActivity counts as settled once its tab container has children, even though it
            // has started no further screen.
            if (activity instanceof HomeActivity && ((ViewGroup) activity.findViewById(R.id.tab_container_id)).getChildCount() > 0) {
                break;
            }
            // Only a FragmentActivity has support fragments; any other activity iterates an empty
            // list.
            for (Fragment f : activity instanceof FragmentActivity
                    ? ((FragmentActivity) activity).getSupportFragmentManager().getFragments()
                    : java.util.Collections.<Fragment>emptyList()) {
                Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                // A dialog fragment whose dialog holds statement_know_btn is printed and its
                // button clicked, as a user would, so the flow behind it can continue.
                if (dialog != null && dialog.findViewById(R.id.statement_know_btn) != null) {
                    print(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                    System.out.println("-> the user taps " + ((TextView) dialog.findViewById(R.id.statement_know_btn)).getText());
                    dialog.findViewById(R.id.statement_know_btn).performClick();
                }
            }
        }
        // Printed once, after the loop ends by a started screen, HomeActivity's tabs or the
        // five-second limit.
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void print(String title, View root) throws Exception {
        System.out.println("== " + title);
        tree(root, "");
        // A root that has not been laid out has zero width or height, and Bitmap.createBitmap
        // rejects zero sizes, so only the text tree is printed in that case.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Spaces in the title become dashes; for example, shot 2 titled "Main dialog" is
            // written as 2-Main-dialog.png.
            File png = new File("target/screens", (++shots) + "-" + title.replace(' ', '-') + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (" + png + ")");
        }
    }

    private static void tree(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A top byte of 0x7f marks ids from the app's own package resources, so only those are
        // looked up by entry name. Framework ids and generated ids print no name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // An empty text prints nothing; a non-empty one follows in quotes.
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Children are printed two spaces deeper than their parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
