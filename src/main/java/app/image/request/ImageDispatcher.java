package app.image.request;

import java.lang.ref.ReferenceQueue;

public class ImageDispatcher {
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
}
