package org.obvazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

    /**
     * Root folder for the app's files, ending with "/": the external storage when mounted, else the
     * app's private files folder.
     */
    public static String GetFolderPath(Context context) {
        // The mounted check runs on every call, so the returned root can change if storage is
        // mounted or removed.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        return dir.getAbsolutePath() + "/";
    }

    public static boolean IsFileExist(String path) {
        // A null path counts as missing.
        return path != null && new File(path).exists();
    }

    public static boolean DeleteFile(String path) {
        File file = new File(path);
        // Returns false both when the file is missing and when deleting fails.
        return file.exists() && file.delete();
    }

    /**
     * The part after the last "/", e.g. "http://host/a/b.mp3" gives "b.mp3".
     */
    public static String GuessFileNameFromPath(String path) {
        // A path without "/" is returned whole. Query strings stay: "a/b.mp3?x=1" gives
        // "b.mp3?x=1".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static Bitmap ReadBitmap(String path) {
        // Null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes data to path, replacing it and making missing folders; false on an IO error.
     */
    public static boolean WriteFile(String path, byte[] data) {
        makeParent(path);
        // An existing file is truncated. A failed write can leave a partial file.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(data);
            return true;
        } catch (IOException e) {
            DebugUtils.e(e.getMessage());
            return false;
        }
    }

    public static boolean WriteObjectFile(String path, Object obj) {
        makeParent(path);
        // obj and everything it refers to must be Serializable. Otherwise NotSerializableException
        // makes this return false.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path))) {
            oos.writeObject(obj);
            return true;
        } catch (IOException e) {
            DebugUtils.e(e.getMessage());
            return false;
        }
    }

    /**
     * The object stored by WriteObjectFile, or null when the file is missing or unreadable.
     */
    public static Object ReadObjectFile(String path) {
        if (!IsFileExist(path)) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path))) {
            // The stored class must still match for reading to work. The caller casts the result.
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            DebugUtils.e(e.getMessage());
            return null;
        }
    }

    private static void makeParent(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            // The result is not checked. A failure shows up as the write's IOException.
            parent.mkdirs();
        }
    }
}
