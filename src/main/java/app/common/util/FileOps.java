package app.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the log export, the feedback zip and the downloader: folders, copies (through a
 * temporary file, so a failed copy leaves no partial target), deletes and quiet closing.
 */
public class FileOps {

    public static void mkdirs(String dir) {
        new File(dir).mkdirs();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void clearDir(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(file.getPath());
            }
            file.delete();
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** A non-empty file counts as valid. */
    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static long getFileLength(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /** The file a download writes, with its folder made. */
    public static File getDownloadingFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /** Copies a file, or a folder with all it holds. */
    public static boolean copyFile(String srcPath, String dstPath) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        if (src.isDirectory()) {
            boolean copied = dst.isDirectory() || dst.mkdirs();
            String[] names = src.list();
            for (String name : names == null ? new String[0] : names) {
                copied &= copyFile(new File(src, name).getPath(), new File(dst, name).getPath());
            }
            return copied;
        }
        File tmp = new File(dstPath + ".copy");
        File parent = dst.getParentFile();
        if (!src.isFile() || (parent != null && !parent.exists() && !parent.mkdirs())) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        dst.delete();
        return tmp.renameTo(dst);
    }

    public static boolean copy(String srcPath, String dstPath) {
        return copyFile(srcPath, dstPath);
    }
}
