/*
 * Holds the settings for loading one image: size, error resource, placeholder, fade flag, cache
 * key and tag, plus the target the image goes to. The target is held only through a weak reference
 * registered on the dispatcher's reference queue, so the request does not keep it alive. That
 * reference also carries the request, so the request can be found from the reference once it is
 * enqueued.
 */
package app.image.request;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Request;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class ImageRequest<T> {
    public final ImageDispatcher dispatcher;
    public final String key;
    public final int width;
    public final int height;
    public final int errorResId;
    public final boolean noFade;
    public final WeakReference<T> target;
    public final Request request;
    public final Object tag;
    public final Drawable placeholder;
    public boolean skipCache;
    public boolean cancelled;

    public ImageRequest(ImageDispatcher dispatcher, T target, Request request, int width, int height, int erroResId,
                 Drawable placeholder,String key, Object tag,  boolean noFade) {
        this.dispatcher = dispatcher;
        this.request = request;
        // A null target gives a null reference, and getTarget then returns null, as it also does
        // once the target has been collected.
        this.target = target == null ? null : new RequestReference<>(this, target, dispatcher.referenceQueue);
        this.width = width;
        this.height = height;
        this.noFade = noFade;
        this.errorResId = erroResId;
        this.placeholder = placeholder;
        this.key = key;
        // When no tag is given, the request itself becomes its tag, so tag is never null.
        this.tag = (tag != null ? tag : this);
    }

    public void cancel() {
        cancelled = true;
    }

    public T getTarget() {
        return target == null ? null : target.get();
    }



    public static class RequestReference<M> extends WeakReference<M> {
        public final ImageRequest request;

        public RequestReference(ImageRequest r, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            request = r;
        }
    }
}
