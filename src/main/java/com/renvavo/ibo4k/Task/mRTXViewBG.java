/*
 * An ImageView that picks its background from the cache directory when it is built. It shows
 * old_image1.jpg if that file exists, otherwise image1.jpg, and otherwise the bundled back122
 * drawable, which is also the result of any exception. Each constructor stores the new view and
 * its context in static fields before loading. loadImage works on those statics, so whichever call
 * runs acts on the most recently built instance.
 */
package com.renvavo.ibo4k.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.playsupremetvapk.live.R;

import java.io.File;

public class mRTXViewBG extends ImageView {

    /**
     * Static, so it always refers to the last constructed instance; loadImage draws into this
     * view, not necessarily into the one it is called on.
     */
    private static ImageView mImageView;
    /**
     * Also static, and overwritten by each new instance; loadImage reads the cache directory from
     * here.
     */
    public static Context mContext;
    public mRTXViewBG(Context context) {
        super(context);
        mContext = context;
        // The statics must be set before init, because loadImage reads them and not the
        // constructor arguments.
        mImageView = this;
        init(context);
    }

    public mRTXViewBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mImageView = this;
        init(context);
    }

    public mRTXViewBG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mImageView = this;
        init(context);
    }

    private void init(Context context) {
        loadImage();
    }

    /**
     * Public so the background can be reloaded after the cached images change.
     */
    public void loadImage() {
        try {
            // Load old_image1.jpg from the cache directory
            File cacheDir = mContext.getCacheDir();
            File oldFile = new File(cacheDir, "old_image1.jpg");
            File DFile = new File(cacheDir, "image1.jpg");
            if (oldFile.exists()) {
                // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves
                // the view without an image instead of falling back.
                Bitmap myBitmap = BitmapFactory.decodeFile(oldFile.toString());
                mImageView.setImageBitmap(myBitmap);
            }
            // If old_image1.jpg doesn't exist, check if image1.jpg exists in cache directory
            else if (DFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(DFile.toString());
                mImageView.setImageBitmap(myBitmap);
            }
            // If neither old_image1.jpg nor image1.jpg exists, load default drawable
            else {
                mImageView.setImageResource(R.drawable.back122);
            }
        } catch (Exception e) {
            // If an error occurs while loading the image, load default drawable
            mImageView.setImageResource(R.drawable.back122);
        }
    }

}
