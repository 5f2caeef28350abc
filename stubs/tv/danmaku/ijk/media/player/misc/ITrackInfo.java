// Stands in for ijkplayer's ITrackInfo (tv.danmaku.ijk.media.player.misc), which the registry does not serve:
// the description of one stream of the media.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {

    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;

    String getLanguage();

    int getTrackType();

    String getInfoInline();
}
