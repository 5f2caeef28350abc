package com.renvavo.ibo4k.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DownloadImageTask";
    private Context context;
    private String[] urls;

    public DownloadImageTask(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    // urls[i] is saved as image<i>.jpg in the cache dir (mRTXViewBG shows image1.jpg, the background)
    @Override
    protected Boolean doInBackground(Void... voids) {
        File cacheDir = context.getCacheDir();
        boolean result = true;
        // One failure does not stop the loop. Later URLs are still fetched, and the task returns
        // false if any of them failed.
        for (int i = 0; i < urls.length; i++) {
            File outputFile = new File(cacheDir, "image" + i + ".jpg");
            File oldFile = new File(cacheDir, "old_image" + i + ".jpg");

            // the last complete download stays in use while the new one is written
            boolean backedUp = false;
            if (outputFile.exists()) {
                // renameTo can fail. backedUp is true only when the old copy really moved, so only
                // then is it put back below.
                backedUp = outputFile.renameTo(oldFile);
            }

            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[i]).openConnection();
                InputStream inputStream = connection.getInputStream();
                OutputStream outputStream = new FileOutputStream(outputFile);
                FileCopyTask.copyFile(inputStream, outputStream);
                connection.disconnect();
            } catch (IOException e) {
                Log.e(TAG, "Error downloading image: " + e.getMessage());
                // The partial file is dropped before the backup is restored, so a failed download
                // leaves the previous image, or none, under this name.
                outputFile.delete();
                if (backedUp) {
                    oldFile.renameTo(outputFile);
                }
                result = false;
            }
        }
        return result;
    }
}
