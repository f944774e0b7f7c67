/*
 * Holds a source and a target directory and, on construction, makes sure the target directory
 * exists in the storage that FileUtils chooses.
 */
package com.syvavo.livewallpaper.utils;

import android.content.Context;

public class Decompress {
    private String source;
    private String targetDir;
    private Context context;

    public Decompress(Context context, String source, String targetDir) {
        this.source = source;
        this.targetDir = targetDir;
        this.context = context;

        ensureDirectory("");
    }

    /**
     * path is relative to targetDir, and the constructor passes an empty one to check targetDir
     * itself.
     */
    private void ensureDirectory(String path) {
        if (!FileUtils.fileExists(context, targetDir + path)) {
            FileUtils.createDirectory(context, targetDir + path);
        }
    }
}
