// Stands in for ijkplayer's IjkMediaPlayer (native FFmpeg engine, not served by the registry): decodes nothing, but keeps
// the source, play/pause/seek state and a clock-driven position; length, size and streams come from MediaMetadataRetriever.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final String UNKNOWN_LANGUAGE = "und";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private Uri mUri;
    private Map<String, String> mHeaders;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRenderingStarted;
    // position at the last start/pause/seek, and the uptime it was taken at
    private long mPosition;
    private long mPositionTime;
    // 0 while unknown, as for a live stream
    private long mDuration;
    private int mVideoWidth;
    private int mVideoHeight;

    private final List<IjkTrackInfo> mTracks = new ArrayList<>();
    // selected track index per track type
    private final Map<Integer, Integer> mSelectedTracks = new HashMap<>();

    private final Runnable mCompletionCheck = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            if (getCurrentPosition() < mDuration) {
                scheduleCompletion();
                return;
            }
            mPosition = mDuration;
            mPlaying = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mContext = context;
        mUri = uri;
        mHeaders = headers;
    }

    /**
     * The metadata is read on the main thread when the posted task runs, and no video-size
     * callback follows, whereas ijkplayer prepares the stream on its own native threads.
     */
    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!readMetadata()) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                    return;
                }
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mDuration > 0 && mPosition >= mDuration) {
            mPosition = 0;
        }
        mPositionTime = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleCompletion();
        // Both rendering-start infos fire on the first start() without any frame being drawn,
        // whereas ijkplayer sends each one once video or audio is actually rendered.
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyInfo(MEDIA_INFO_VIDEO_RENDERING_START);
                    notifyInfo(MEDIA_INFO_AUDIO_RENDERING_START);
                }
            });
        }
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletionCheck);
    }

    public void seekTo(long msec) {
        if (!mPrepared) {
            return;
        }
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mPositionTime = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getCurrentPosition() {
        if (!mPrepared) {
            return 0;
        }
        long position = mPlaying ? mPosition + SystemClock.uptimeMillis() - mPositionTime : mPosition;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public long getDuration() {
        return mDuration;
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPrepared = false;
        mPlaying = false;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    public IjkTrackInfo[] getTrackInfo() {
        return mTracks.toArray(new IjkTrackInfo[0]);
    }

    public int getSelectedTrack(int trackType) {
        Integer index = mSelectedTracks.get(trackType);
        return index == null ? -1 : index;
    }

    /**
     * This only records the choice per track type, whereas ijkplayer switches the stream it
     * decodes.
     */
    public void selectTrack(int track) {
        if (track >= 0 && track < mTracks.size()) {
            mSelectedTracks.put(mTracks.get(track).getTrackType(), track);
        }
    }

    public void deselectTrack(int track) {
        if (track >= 0 && track < mTracks.size()) {
            mSelectedTracks.remove(mTracks.get(track).getTrackType());
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private void notifyInfo(int what) {
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, what, 0);
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletionCheck);
        if (mPlaying && mDuration > 0) {
            mHandler.postDelayed(mCompletionCheck, Math.max(0, mDuration - getCurrentPosition()));
        }
    }

    // Fills duration, video size and the stream list from what the platform can tell about the source. A local source
    // that cannot be opened fails; a network source that tells nothing (a live stream, no network) stays unknown.
    private boolean readMetadata() {
        String scheme = mUri.getScheme();
        boolean local = scheme == null || "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (local) {
                retriever.setDataSource(mContext, mUri);
            } else {
                retriever.setDataSource(mUri.toString(), mHeaders != null ? mHeaders : new HashMap<String, String>());
            }
            mDuration = parseNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mVideoWidth = (int) parseNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = (int) parseNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                // At most one video and one audio entry, each with language und, are made from the
                // retriever's yes flags, whereas ijkplayer lists every stream with its own
                // language.
                mTracks.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, UNKNOWN_LANGUAGE, "VIDEO, " + mVideoWidth + "x" + mVideoHeight));
                mSelectedTracks.put(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, mTracks.size() - 1);
            }
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                mTracks.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, UNKNOWN_LANGUAGE, "AUDIO"));
                mSelectedTracks.put(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, mTracks.size() - 1);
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
}
