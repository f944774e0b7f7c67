/*
 * Static helpers that place the app's files in its external files directory when external storage
 * is mounted, or in its internal files directory otherwise. The path builders return base
 * directories ending in a separator, so names and subfolders such as scenario/, bitmap/ and layer/
 * can be appended directly. The read, write and stream-saving helpers pick a storage branch the
 * same way. They report I/O errors only by printing them, so callers get no exception. Because the
 * choice is made on every call, a file written while storage was mounted is looked up internally
 * if storage is later unmounted.
 */
package com.syvavo.livewallpaper.utils;

import android.content.Context;
import android.os.Environment;

import com.syvavo.livewallpaper.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    
    /**
     * Creates the directories for the given path in the storage in use.
     * @return true if the directories were created.
     */
    public static boolean createDirectory(Context ctx, String path) {
        // File.mkdirs returns false when the directory already exists, so false does not by itself
        // mean the path is missing.
        path = getFilePath(ctx, path);
        return (new File(path)).mkdirs();
    }
    
    /**
     * Uses external storage if it is mounted, else falls back to the internal files directory.
     * @return the path for the given name.
     */
    public static String getFilePath(Context ctx, String path) {
        String filePath = "";
        if (isExternalStorageAvailable()) {
            filePath = getExternalFilePath(ctx, path);
        } else {
            // Internal storage yields a path under getFilesDir.
            filePath = getInternalBaseDir(ctx) + path;
        }
        return filePath;
    }


    /**
     * Makes the same storage choice as getFilePath but returns only the base directory, ending in
     * a separator.
     */
    public static String getBaseDir(Context context) {
        String baseDir = "";
        if (isExternalStorageAvailable()) {
            baseDir = getExternalBaseDir(context);
        } else {
            baseDir = getInternalBaseDir(context);
        }
        return baseDir;
    }

    /**
     * Unlike getFilePath, this always builds an external path, whatever the storage state.
     */
    public static String getExternalFilePath(Context ctx, String path) {
        File dir = ctx.getExternalFilesDir(null);
        String filePath = dir.getAbsolutePath() + File.separatorChar;
        filePath += path;
        return filePath;
    }

    public static String getExternalBaseDir(Context context) {
        String baseDir;
        File dir = context.getExternalFilesDir(null);
        baseDir = dir.getAbsolutePath() + File.separatorChar;
        return baseDir;
    }

    public static String getInternalBaseDir(Context context) {
        String baseDir;
        File dir = context.getFilesDir();
        baseDir = dir.getPath() + "/";
        return baseDir;
    }

    /**
     * see if it exists, if so return true, if not then return false
     * @return boolean true if it exists.
     */
    public static boolean fileExists(Context ctx, String fileName)
    {
        boolean fileExists = false;
        if (isExternalStorageAvailable()) {
            fileExists = externalFileExists(ctx, fileName);
        } else {
            fileExists = internalFileExists(ctx, fileName);
        }
        return fileExists;
    }
    
    public static boolean externalFileExists(Context ctx, String fileName) {
        File dir = ctx.getExternalFilesDir(null);
        String filePath = dir.getAbsolutePath() + File.separatorChar;
        // fileName is resolved as a child of the external files directory, so it may contain
        // subfolders.
        File f = new File(filePath, fileName);
        return f.exists();
    }
    
    public static boolean internalFileExists(Context ctx, String fileName) {
        // getFileStreamPath resolves the name inside the internal files directory.
        File f = ctx.getFileStreamPath(fileName);
        return (f != null && f.exists());
    }
    
    /* Checks if external storage is mounted. */
    public static boolean isExternalStorageAvailable() {
        // Only the fully mounted state counts. A read-only mount makes this false, so getFilePath,
        // fileExists and readFile then use internal storage.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /* Checks if external storage is read only. */
    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes to external storage when it is mounted and writable, and otherwise to a private
     * internal file of that name. In either case any earlier content is replaced.
     */
    public static void writeFile(Context ctx, String fileName, byte[] data) {
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            writeExternalFile(ctx, fileName, data);
        } else {
            writeInternalFile(ctx, fileName, data);
        }
    }
    
    public static byte[] readFile(Context ctx, String fileName) {
        byte[] data;
        if (isExternalStorageAvailable()) {
            data = readExternalFile(ctx, fileName);
        } else {
            data = readInternalFile(ctx, fileName);
        }
        return data;
    }
    
    /**
     * There are three branches. With external storage, the file goes under extraPath. With
     * internal storage and no extraPath, it is written straight into the files directory. With
     * internal storage and an extraPath, it goes into a subfolder created under the files
     * directory. For example, extraPath bitmap/ with storage unmounted writes
     * filesDir/bitmap/fileName.
     */
    public static void saveStream(Context ctx, InputStream in, String fileName, String extraPath) {
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            saveExternalStream(ctx, in, fileName, extraPath);
        } else if (extraPath == null || extraPath.length() == 0) {
            writeInternalStream(ctx, in, fileName);
        } else {
            saveInternalStream(ctx, in, fileName, extraPath);
        }
    }

    /**
     * Copies in to out in 16 KB chunks; a read that returns 0 ends the copy just as end of stream
     * does. Neither stream is closed.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        int bufferSize = 16384;
        byte[] buf = new byte[bufferSize];

        // read from in write to out
        // until we have read all of in
        int read = in.read(buf, 0, bufferSize);
        while (read > 0) {
            out.write(buf, 0, read);
            read = in.read(buf, 0, bufferSize);
        }
    }

    /**
     * Writes into a directory named by a string resource plus extraPath, without checking the
     * storage state, and creates any missing directories first.
     */
    public static File saveRingtone(Context ctx, InputStream in,
            String fileName, String extraPath) {
        boolean error = false;

        // These are declared outside the try so the error branch can close the stream and delete
        // the file.
        FileOutputStream fo = null;
        File fd = null;
        String filePath = ctx.getString(R.string.ExternalPersistantRingtoneDir) + extraPath;
        try {
            fd = new File(filePath);
            fd.mkdirs();
            fd = new File(filePath, fileName);
            fo = new FileOutputStream(fd);
            copyStream(in, fo);
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            error = true;
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }

        // On failure the stream is closed again, in case copyStream threw while it was open, and
        // the partly written file is deleted so no truncated copy remains.
        if (error) {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException di) {
                }
            }
            if (fd != null) {
                fd.delete();
            }
        }

        return fd;
    }

    /**
     * Follows the same create, copy and clean-up steps as saveRingtone, but under the external
     * files directory.
     */
    public static void saveExternalStream(Context ctx, InputStream in,
            String fileName, String extraPath) {

        boolean error = false;

        FileOutputStream fo = null;
        File fd = null;
        String filePath = ctx.getExternalFilesDir(null).getAbsolutePath()
                + File.separatorChar + extraPath;
        try {
            fd = new File(filePath);
            fd.mkdirs();
            fd = new File(filePath, fileName);
            fo = new FileOutputStream(fd);
            copyStream(in, fo);
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            error = true;
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }

        if (error) {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException di) {
                }
            }
            if (fd != null) {
                fd.delete();
            }
        }
    }
    
	public static void writeInternalStream(Context ctx, InputStream in, String fileName) {
		FileOutputStream fo;
		try {
			// Opens the file as private and does not use extraPath, so it is written directly in
			// the files directory.
			fo = ctx.openFileOutput(fileName,Context.MODE_PRIVATE);
                        copyStream(in, fo);
                        fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    private static void saveInternalStream(Context ctx, InputStream in,
            String fileName, String extraPath) {
        // mkdirs creates the extraPath subfolder, and any missing parents, before the file is
        // opened.
        File dir = new File(ctx.getFilesDir(), extraPath);
        dir.mkdirs();
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(new File(dir, fileName));
            copyStream(in, fo);
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeExternalFile(Context ctx, String fileName, byte[] data) {
        File dir = ctx.getExternalFilesDir(null);
        String filePath = dir.getAbsolutePath() + File.separatorChar;
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            FileOutputStream fos = null;
            try {
                // The parent directories are created next, so fileName may include subfolders. For
                // example, scenario/x.json lands in a scenario folder even if that folder did not
                // exist yet.
                File f = new File(filePath, fileName);
                f.getParentFile().mkdirs();
                fos = new FileOutputStream(f);
                fos.write(data);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static byte[] readExternalFile(Context ctx, String fileName) {
        // data doubles as the read buffer until the whole content is read
        byte[] data = new byte[1024];
        File dir = ctx.getExternalFilesDir(null);
        String filePath = dir.getAbsolutePath() + File.separatorChar;
        if (!isExternalStorageReadOnly()) {
            FileInputStream fis = null;
            try {
                File f = new File(filePath, fileName);
                fis = new FileInputStream(f);
                int bytesRead, size = 1024;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Content is gathered in reads of up to 1024 bytes until read returns -1. A
                // 2500-byte file might read 1024, 1024 and 452 bytes, and the returned array then
                // holds exactly 2500 bytes.
                bytesRead = fis.read(data, 0, size);
                while (bytesRead != -1) {
                    bos.write(data, 0, bytesRead);
                    bytesRead = fis.read(data, 0, size);
                }
                data = bos.toByteArray();
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
    
    public static void writeInternalFile(Context ctx, String fileName, byte[] data) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier content and keeps the file readable only by this
            // app.
            fos = ctx.openFileOutput(fileName, ctx.MODE_PRIVATE);
            fos.write(data);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static byte[] readInternalFile(Context ctx, String fileName) {
        // data doubles as the read buffer until the whole content is read
        byte[] data = new byte[1024];
        FileInputStream fis = null;
        try {
            fis = ctx.openFileInput(fileName);
            int bytesRead, size = 1024;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Uses the same chunked read as readExternalFile, but from the internal files
            // directory.
            bytesRead = fis.read(data, 0, size);
            while (bytesRead != -1) {
                bos.write(data, 0, bytesRead);
                bytesRead = fis.read(data, 0, size);
            }
            data = bos.toByteArray();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getScenarioPath(Context context, String fileName) {
        // For example, scenario_wallpaper.json resolves to <base>scenario/scenario_wallpaper.json,
        // where the base depends on the storage state.
        String path = getBaseDir(context) + "scenario/" + fileName;
        return path;
    }
    
    public static String getBitmapDir(Context context) {
        String path = getBaseDir(context) + "bitmap/";
        return path;
    }
    
    public static String getBitmapPath(Context context, String fileName) {
        String path = getBaseDir(context) + "bitmap/" + fileName;
        return path;
    }
    
    public static String getLayerPath(Context context, String layerName) {
        String path = getBaseDir(context) + "layer/" + layerName;
        return path;
    }
    
    public static boolean bitmapExists(Context ctx, String fileName) {
        // Resolves fileName inside the bitmap/ folder of the current base directory.
        String dir = getBitmapDir(ctx);
        File f = new File(dir, fileName);
        return f.exists();
    }
    
    public static boolean layerExists(Context context, String layerName) {
        String path = getLayerPath(context, layerName);
        // The name is used twice, so layer foo is looked for at <base>layer/foo/foo: a file named
        // after the layer inside its own folder.
        File f = new File(path, layerName);
        return f.exists();
    }
    
    public static void deleteScenarioConfig(Context ctx) {
        String fileName = "scenario_wallpaper.json";
        // The result of delete is ignored, so a missing config file is not reported.
        File scenarioFile = new File(getScenarioPath(ctx, fileName));
        if (scenarioFile != null) {
            scenarioFile.delete();
        }
    }

}
