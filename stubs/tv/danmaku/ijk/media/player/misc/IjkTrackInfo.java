// Stands in for ijkplayer's IjkTrackInfo (tv.danmaku.ijk.media.player.misc), which the registry does not serve:
// one stream of the media as the stand-in IjkMediaPlayer knows it (type, language, short description).
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo implements ITrackInfo {

    private final int mTrackType;
    private final String mLanguage;
    private final String mInfoInline;

    public IjkTrackInfo(int trackType, String language, String infoInline) {
        mTrackType = trackType;
        mLanguage = language;
        mInfoInline = infoInline;
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public int getTrackType() {
        return mTrackType;
    }

    @Override
    public String getInfoInline() {
        return mInfoInline;
    }
}
