/*
 * A VideoView that plays a cached intro clip as soon as it can. Each constructor starts a
 * FileCopyTask that puts intro.mp4 from the assets into the cache directory. On success, the view
 * points itself at that file, starts playback once prepared, hides the media controller, and
 * forwards playback completion to its own no-argument listener. onMeasure stretches the view to
 * the full size it is offered, so the clip's aspect ratio is not kept.
 */
package com.renvavo.ibo4k.Task;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import java.io.File;

public class RTXVideo extends VideoView {
    /**
     * Notified when the intro finishes; set through the overload of setOnCompletionListener at the
     * end of this class.
     */
    private OnCompletionListener completionListener;

    public RTXVideo(Context context) {
        super(context);
        // Every constructed instance starts its own copy task, so the video path is set only after
        // that task completes.
        copyfile(context);
    }

    public RTXVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        copyfile(context);
    }

    public RTXVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        copyfile(context);
    }

    public RTXVideo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        copyfile(context);
    }

    public void copyfile(Context context){
        // The callback runs on the main thread from onPostExecute, so it may touch the view; on
        // failure no video path is ever set.
        FileCopyTask fileCopyTask = new FileCopyTask(context, "intro.mp4", new FileCopyTask.FileCopyListener() {
            @Override
            public void onFileCopyComplete(boolean result) {
                if (result) {
                    // File copy success, you can now start using the file
                    setDefaultVideo(context);
                }
            }
        });
        fileCopyTask.execute();
    }

    private void setDefaultVideo(Context context) {
        File cacheDir = context.getCacheDir();
        // The file name must match the one given to FileCopyTask in copyfile.
        File videoFile = new File(cacheDir, "intro.mp4");
        String videoPath = videoFile.getAbsolutePath();

        setVideoPath(videoPath);
        setMediaController(null); // Remove the default media controller

        // Playback starts automatically as soon as the player is prepared.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start(); // Start the video playback
            }
        });

        // This calls VideoView's MediaPlayer-based setter and bridges it to completionListener,
        // which may still be null or set later.
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size computed by super is replaced at once by the raw spec sizes, so the view fills
        // the space its parent offers.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // Call super to perform default measurement

        // Set the desired width and height based on the available space
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * An overload taking this class's own interface; it stores the listener that the MediaPlayer
     * completion callback forwards to.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }
}
