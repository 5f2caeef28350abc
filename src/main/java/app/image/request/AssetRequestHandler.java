/*
 * Lets Picasso load images bundled in the app's assets: it accepts file URIs whose first path
 * segment is android_asset and opens the rest of the path through the AssetManager taken from the
 * constructor's Context.
 */
package app.image.request;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

public class AssetRequestHandler extends RequestHandler {
    public final AssetManager assets;

    public AssetRequestHandler(Context context) {
        assets = context.getAssets();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        // Checking for an empty path first keeps get(0) from throwing on a file URI that has no
        // path.
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        // 22 is the length of the "file:///android_asset/" prefix
        InputStream is = assets.open(data.uri.toString().substring(22));
        return new Result(is, Picasso.LoadedFrom.DISK);
    }
}
