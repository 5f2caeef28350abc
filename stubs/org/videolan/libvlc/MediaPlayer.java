// Stands in for libVLC 3.5.1's MediaPlayer (org.videolan.libvlc); the real AAR's native code cannot load on the JVM: decodes
// nothing, but keeps media, play state, a clock-driven time, video settings and tracks, and reports events on the main thread.
package org.videolan.libvlc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        protected Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        private TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_ENDED = 4;

    private final ILibVLC mLibVLC;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput mVideoOutput = new VideoOutput();
    private IMedia mMedia;
    private EventListener mEventListener;

    private int mState = STATE_IDLE;
    // time at the last play/pause/seek, and the uptime it was taken at
    private long mTime;
    private long mTimeAt;
    // 0 while unknown, as for a live stream
    private long mLength;

    private String mAspectRatio;
    private float mScale;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoOrientation;
    private TrackDescription[] mAudioTracks;
    private TrackDescription[] mSpuTracks;
    private int mAudioTrack = -1;
    private int mSpuTrack = -1;

    /**
     * Playback starts as soon as the metadata is read, with no decoding or real buffering, unlike
     * libVLC; from here the time is only the uptime elapsed since mTimeAt.
     */
    private final Runnable mOpen = new Runnable() {
        @Override
        public void run() {
            if (!readMetadata()) {
                mState = STATE_IDLE;
                sendEvent(Event.EncounteredError);
                return;
            }
            mState = STATE_PLAYING;
            mTime = 0;
            mTimeAt = SystemClock.uptimeMillis();
            sendEvent(Event.Buffering);
            sendEvent(Event.Playing);
            scheduleEnd();
            mVideoOutput.sendVideoLayout();
        }
    };

    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_PLAYING) {
                return;
            }
            if (currentTime() < mLength) {
                scheduleEnd();
                return;
            }
            mTime = mLength;
            mState = STATE_ENDED;
            sendEvent(Event.EndReached);
        }
    };

    public MediaPlayer(ILibVLC libVLC) {
        mLibVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return mVideoOutput;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setMedia(IMedia media) {
        cancelPlayback();
        mState = STATE_IDLE;
        mMedia = media;
    }

    public void play() {
        if (mMedia == null) {
            return;
        }
        if (mState == STATE_PAUSED) {
            mState = STATE_PLAYING;
            mTimeAt = SystemClock.uptimeMillis();
            sendEvent(Event.Playing);
            scheduleEnd();
            return;
        }
        if (mState == STATE_OPENING || mState == STATE_PLAYING) {
            return;
        }
        mState = STATE_OPENING;
        sendEvent(Event.Opening);
        mHandler.post(mOpen);
    }

    public void pause() {
        if (mState != STATE_PLAYING) {
            return;
        }
        mTime = currentTime();
        mState = STATE_PAUSED;
        mHandler.removeCallbacks(mEndCheck);
        sendEvent(Event.Paused);
    }

    public void stop() {
        if (mState == STATE_IDLE) {
            return;
        }
        cancelPlayback();
        mState = STATE_IDLE;
        sendEvent(Event.Stopped);
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mEventListener = null;
        mState = STATE_IDLE;
        mMedia = null;
        mVideoOutput.detachViews();
    }

    // in milliseconds; -1 without an open media, 0 while unknown
    public long getLength() {
        return hasInput() ? mLength : -1;
    }

    // the time as a fraction of the length; -1 without an open media
    public float getPosition() {
        if (!hasInput()) {
            return -1;
        }
        return mLength > 0 ? currentTime() / (float) mLength : 0;
    }

    public void setPosition(float pos) {
        if (!hasInput() || mState == STATE_OPENING || mLength <= 0) {
            return;
        }
        mTime = (long) (Math.max(0, Math.min(1, pos)) * mLength);
        mTimeAt = SystemClock.uptimeMillis();
        if (mState == STATE_ENDED) {
            mState = STATE_PAUSED;
        }
        scheduleEnd();
    }

    /**
     * The ratio is only stored and nothing here reads it, whereas libVLC applies it to the
     * rendered video.
     */
    public void setAspectRatio(String aspect) {
        mAspectRatio = aspect;
    }

    /**
     * The scale is only stored and nothing here reads it, whereas libVLC resizes the rendered
     * video by it.
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    public IMedia.VideoTrack getCurrentVideoTrack() {
        if (!hasInput() || mVideoWidth * mVideoHeight == 0) {
            return null;
        }
        // The sample aspect ratio is fixed at 1:1 here, whereas libVLC reports the stream's own
        // ratio; a track exists only once the platform retriever gave a non-zero width and height.
        return new IMedia.VideoTrack(mVideoWidth, mVideoHeight, 1, 1, mVideoOrientation);
    }

    public int getAudioTracksCount() {
        if (!hasInput()) {
            return -1;
        }
        return mAudioTracks == null ? 0 : mAudioTracks.length;
    }

    public TrackDescription[] getAudioTracks() {
        return hasInput() ? mAudioTracks : null;
    }

    public int getAudioTrack() {
        return hasInput() ? mAudioTrack : -1;
    }

    public boolean setAudioTrack(int index) {
        if (!hasInput() || !hasTrack(mAudioTracks, index)) {
            return false;
        }
        mAudioTrack = index;
        return true;
    }

    public int getSpuTracksCount() {
        if (!hasInput()) {
            return -1;
        }
        return mSpuTracks == null ? 0 : mSpuTracks.length;
    }

    public TrackDescription[] getSpuTracks() {
        return hasInput() ? mSpuTracks : null;
    }

    public int getSpuTrack() {
        return hasInput() ? mSpuTrack : -1;
    }

    public boolean setSpuTrack(int index) {
        if (!hasInput() || !hasTrack(mSpuTracks, index)) {
            return false;
        }
        mSpuTrack = index;
        return true;
    }

    private boolean hasInput() {
        return mState == STATE_PLAYING || mState == STATE_PAUSED || mState == STATE_ENDED;
    }

    private static boolean hasTrack(TrackDescription[] tracks, int id) {
        if (tracks == null) {
            return false;
        }
        for (TrackDescription track : tracks) {
            if (track.id == id) {
                return true;
            }
        }
        return false;
    }

    private long currentTime() {
        long time = mState == STATE_PLAYING ? mTime + SystemClock.uptimeMillis() - mTimeAt : mTime;
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEndCheck);
        if (mState == STATE_PLAYING && mLength > 0) {
            mHandler.postDelayed(mEndCheck, Math.max(0, mLength - currentTime()));
        }
    }

    private void cancelPlayback() {
        mHandler.removeCallbacks(mOpen);
        mHandler.removeCallbacks(mEndCheck);
        mTime = 0;
    }

    private void sendEvent(int type) {
        final Event event = new Event(type);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEventListener != null) {
                    mEventListener.onEvent(event);
                }
            }
        });
    }

    // Fills length, video size and tracks from what the platform can tell about the media. A local media that cannot
    // be opened fails; a network media that tells nothing (a live stream, no network) stays unknown.
    private boolean readMetadata() {
        mLength = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mVideoOrientation = IMedia.VideoTrack.Orientation.TopLeft;
        mAudioTracks = null;
        mSpuTracks = null;
        mAudioTrack = -1;
        mSpuTrack = -1;

        Uri uri = mMedia.getUri();
        String scheme = uri.getScheme();
        boolean local = scheme == null || "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (local) {
                Context context = mLibVLC.getAppContext();
                retriever.setDataSource(context, uri);
            } else {
                Map<String, String> headers = new HashMap<>();
                if (mLibVLC instanceof LibVLC && ((LibVLC) mLibVLC).getHttpUserAgent() != null) {
                    headers.put("User-Agent", ((LibVLC) mLibVLC).getHttpUserAgent());
                }
                retriever.setDataSource(uri.toString(), headers);
            }
            mLength = parseNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mVideoWidth = (int) parseNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = (int) parseNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mVideoOrientation = orientation(parseNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            // Audio is offered as one track plus Disable, whatever the media holds, and subtitle
            // tracks are never listed, whereas libVLC lists every audio and subtitle track it
            // finds.
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                List<TrackDescription> tracks = new ArrayList<>();
                tracks.add(new TrackDescription(-1, "Disable"));
                tracks.add(new TrackDescription(1, "Track 1"));
                mAudioTracks = tracks.toArray(new TrackDescription[0]);
                mAudioTrack = 1;
            }
        } catch (RuntimeException e) {
            if (local) {
                return false;
            }
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        return true;
    }

    // clockwise display rotation in degrees to the orientation of the picture
    private static int orientation(long rotation) {
        switch ((int) rotation) {
            case 90:
                return IMedia.VideoTrack.Orientation.RightTop;
            case 180:
                return IMedia.VideoTrack.Orientation.BottomRight;
            case 270:
                return IMedia.VideoTrack.Orientation.LeftBottom;
            default:
                return IMedia.VideoTrack.Orientation.TopLeft;
        }
    }

    private static long parseNumber(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private class VideoOutput implements IVLCVout {

        private final List<Callback> mCallbacks = new ArrayList<>();
        private SurfaceView mVideoView;
        private OnNewVideoLayoutListener mLayoutListener;
        private boolean mAttached;
        private int mWindowWidth;
        private int mWindowHeight;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            if (mAttached || mVideoView == null) {
                throw new IllegalStateException("already attached or video view not configured");
            }
            mAttached = true;
            mLayoutListener = onNewVideoLayoutListener;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mAttached) {
                        return;
                    }
                    for (Callback callback : new ArrayList<>(mCallbacks)) {
                        callback.onSurfacesCreated(VideoOutput.this);
                    }
                }
            });
            sendVideoLayout();
        }

        @Override
        public void detachViews() {
            if (!mAttached) {
                return;
            }
            mAttached = false;
            mLayoutListener = null;
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public void setWindowSize(int width, int height) {
            mWindowWidth = width;
            mWindowHeight = height;
        }

        // tells the attached layout listener the size of the video, once it is known
        void sendVideoLayout() {
            if (!mAttached || mLayoutListener == null || !hasInput() || mVideoWidth * mVideoHeight == 0) {
                return;
            }
            final OnNewVideoLayoutListener listener = mLayoutListener;
            final int width = mVideoWidth;
            final int height = mVideoHeight;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAttached && mLayoutListener == listener) {
                        // The visible size equals the full video size and the sample ratio is 1:1
                        // here, whereas libVLC passes the decoded frame's visible size and the
                        // stream's sample ratio.
                        listener.onNewVideoLayout(VideoOutput.this, width, height, width, height, 1, 1);
                    }
                }
            });
        }
    }
}
