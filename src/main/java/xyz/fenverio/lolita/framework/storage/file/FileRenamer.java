package xyz.fenverio.lolita.framework.storage.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File moves, copies and deletes, and saving bitmaps to files ({@link BitmapSaver}).
 */
public final class FileRenamer {

    /** Writes the whole stream to file (parent folders made) and closes the stream. */
    public static void copyToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Moves the file at from to the path to; across file systems by copying. */
    public static boolean rename(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (src.renameTo(dst)) {
            return true;
        }
        try {
            copyToFile(new FileInputStream(src), dst);
            return src.delete();
        } catch (IOException e) {
            return false;
        }
    }

    /** Renames the file to newName in its folder; returns the renamed file, or file on failure. */
    public static File rename(File file, String newName) {
        File dst = new File(file.getParentFile(), newName);
        return file.renameTo(dst) ? dst : file;
    }

    /** Bitmaps to and from files. */
    public static class BitmapSaver {

        /** Told the result of {@link #save(Bitmap, File, SimpleImageFileCallback)}. */
        public abstract static class SimpleImageFileCallback {
            public abstract void onSaveSuccess(Object file);

            public abstract void onSaveFailure();
        }

        public static Bitmap decode(File file) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        /** Saves as JPEG. */
        public static boolean save(Bitmap bitmap, File file) {
            return save(bitmap, file, Bitmap.CompressFormat.JPEG);
        }

        public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
            if (bitmap == null) {
                return false;
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out);
            } catch (IOException e) {
                return false;
            }
        }

        /** Saves as JPEG and tells callback the saved file or the failure. */
        public static void save(Bitmap bitmap, File file, SimpleImageFileCallback callback) {
            if (save(bitmap, file)) {
                callback.onSaveSuccess(file);
            } else {
                callback.onSaveFailure();
            }
        }
    }
}
