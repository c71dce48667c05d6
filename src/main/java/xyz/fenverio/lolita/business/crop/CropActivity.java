package xyz.fenverio.lolita.business.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.kwai.android.widget.support.webview.router.KwaiWebRouter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The native page of lol://image/select.crop (web image select/crop): the user picks an image,
 * its centre square is saved as a JPEG in the cache, and the file goes back as the result (the
 * web router gets 1 for a crop, 3 when nothing was picked).
 */
public class CropActivity extends Activity {
    public static final String EXTRA_PATH = "crop_path";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File out = resultCode == RESULT_OK && data != null && data.getData() != null ? crop(data.getData()) : null;
        KwaiWebRouter.setResultForNative(out != null ? 1 : 3);
        setResult(out != null ? RESULT_OK : RESULT_CANCELED, out != null ? new Intent().putExtra(EXTRA_PATH, out.getPath()) : null);
        finish();
    }

    private File crop(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap src = BitmapFactory.decodeStream(in);
            if (src == null) {
                return null;
            }
            int side = Math.min(src.getWidth(), src.getHeight());
            Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
            File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
