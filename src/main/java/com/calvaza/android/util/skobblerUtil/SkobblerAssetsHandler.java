/*
 * Streams a zip from the app's assets into a target folder, entry by entry, and refuses any entry
 * whose canonical path lands outside that folder. Call start() to run it: run turns an IOException
 * from unzip into success false, and the listener is called once, on this worker thread rather
 * than the main thread.
 */
package com.calvaza.android.util.skobblerUtil;

import android.content.Context;

import com.calvaza.android.util.Utils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the map resources archive from the app's assets into the map folder on a background
 * thread, then tells the listener whether it succeeded.
 */
public class SkobblerAssetsHandler extends Thread {

    private final Context context;
    private final String targetDir;
    private final String assetZipName;
    private final CustomPrepareMapTextureListener listener;

    public SkobblerAssetsHandler(Context context, String targetDir, String assetZipName,
                                 CustomPrepareMapTextureListener listener) {
        // Only the application context is kept, so the screen that started the thread is not held
        // while it runs.
        this.context = context.getApplicationContext();
        this.targetDir = targetDir;
        this.assetZipName = assetZipName;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean success = true;
        try {
            unzip();
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        listener.onMapTexturesPreparedCustom(success);
    }

    private void unzip() throws IOException {
        File root = new File(targetDir);
        // The trailing separator makes the prefix test exact: with target /data/maps, an entry
        // "../maps2/x" resolves to /data/maps2/x, which does not start with "/data/maps/".
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetZipName));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                // Entries may not leave the map folder
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made here because a file entry may come before its folder
                    // entry, or without one.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    // Copying from the ZipInputStream reads only up to the end of the current
                    // entry, so the loop can go on to the next one.
                    IOUtils.copy(zip, out);
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
        Utils.printMsg("SKMaps resources unpacked into " + targetDir);
    }
}
