/*
 * Makes sure a named asset exists as a file in the app's cache directory, doing the copy on a
 * background thread and reporting a boolean on the main thread. If the target file already exists,
 * the task treats it as success without comparing it to the asset. If copying fails, it deletes
 * the partial output and reports false. copyFile streams the bytes and then closes both streams.
 */
package com.renvavo.ibo4k.Task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FileCopyTask";
    /**
     * The context is held for the task's whole run to reach the cache directory and the assets.
     */
    private Context context;
    private FileCopyListener listener;
    /**
     * Used both as the asset name and as the file name inside the cache directory.
     */
    private String fileName;

    public FileCopyTask(Context context, String fileName, FileCopyListener listener) {
        this.context = context;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File cacheDir = context.getCacheDir();
        File outputFile = new File(cacheDir, fileName);

        // Check if file already exists
        if (outputFile.exists()) {
            Log.d(TAG, "File already exists, no need to copy");
            // Any existing file counts as already copied, whatever its size or content.
            return true;
        }

        // File does not exist, copy it from assets
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(fileName);
            OutputStream outputStream = new FileOutputStream(outputFile);
            copyFile(inputStream, outputStream);
        } catch (IOException e) {
            Log.e(TAG, "Error copying file: " + e.getMessage());
            // Deleting the partial file matters: otherwise the next run would find it and skip the
            // copy.
            outputFile.delete();
            return false;
        }

        return true;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        // A null listener is allowed; the result is then dropped.
        if (listener != null) {
            listener.onFileCopyComplete(result);
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then flushes and closes both streams, so
     * callers hand over ownership of them.
     */
    static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.flush();
        out.close();
    }

    /**
     * Called on the main thread once the copy ends, with true when the file is present in the
     * cache.
     */
    public interface FileCopyListener {
        void onFileCopyComplete(boolean result);
    }
}
