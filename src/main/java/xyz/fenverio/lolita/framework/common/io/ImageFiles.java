package xyz.fenverio.lolita.framework.common.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Image file helpers. */
public final class ImageFiles {

    public static final class BitmapLoader {
        public interface Callback {
            void onSuccess(Object bitmap);

            void onFailure();
        }

        /** Decodes the file and hands the Bitmap on; a missing or unreadable file fails. */
        public static void load(File file, Callback callback) {
            Bitmap bitmap = file != null && file.isFile()
                    ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            if (bitmap != null) {
                callback.onSuccess(bitmap);
            } else {
                callback.onFailure();
            }
        }
    }
}
