/*
 * Handles a tap on an episode row. It adds the series to favorites, builds the episode's stream
 * URL from the server host, the owner's credentials and the episode's id and container extension,
 * then starts one of three player activities for result. The player is chosen by the "appplayer"
 * value in the "playerPreferences" shared preferences. All three branches send the same extras and
 * use request code 99.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.IjkSeriesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.TvSeriesMobileDetailActivity;
import com.dalvaria.bobplayerdk.TvSeriesMobileDetailActivity.Holder;
import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class EpisodeClickListener2 implements AdapterView.OnItemClickListener {
        public final Holder holder;

                public EpisodeClickListener2(Holder holder) {
            this.holder = holder;
        }

                @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This has its own try so a failure to add the favorite does not stop playback from
            // starting.
            try {
                TvSeriesMobileDetailActivity.addToFavorites(holder.owner);
            } catch (Exception e) {
                e.printStackTrace();
            }

                        // For example, serverHost H, username u, password p, episodeId 42 and
                        // extension mkv give "H/series/u/p/42.mkv". position indexes
                        // owner.episodes and sits outside any try, so it must be within the list.
                        String strLink = AppConfig2.serverHost + "/series/" + holder.owner.username + "/" + holder.owner.password + "/" + holder.owner.episodes.get(position).episodeId + "." + holder.owner.episodes.get(position).containerExtension;

                        // The title is stored on the owner as selectedText, which also feeds the
                        // name built on the next line.
                        holder.owner.selectedText = holder.owner.episodes.get(position).title;
            // The parts are joined with no separator, so "Show" with season 2 and title "Pilot"
            // becomes "Show2Pilot".
            String epName = holder.owner.seriesName + holder.owner.selectedSeason + holder.owner.selectedText;
            Log.d("MoviesVivaDramaDetailAc", "onItemClick: " + epName);
            SharedPreferences sp = holder.owner.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
            // When the preference has never been set, "vodexoplayer" is returned, so the ExoPlayer
            // branch is the default.
            String playerPackage = sp.getString("appplayer", "vodexoplayer");
            // The exact value "vodijkplayer" selects the IJK series player.
            if (playerPackage.equals("vodijkplayer")) {
                Intent ij = new Intent(holder.owner, IjkSeriesMobilePlayerActivity.class);
                ij.putExtra("url", strLink);
                ij.putExtra("description", "");
                                ij.putExtra("logo", holder.owner.seriesImage);
                ij.putExtra("name", epName);
                                ij.putExtra("orgName", holder.owner.seriesName);
                // "series" and isM3uSeries=true are fixed for every episode launch.
                ij.putExtra("vodOrSeries", "series");
                ij.putExtra("isM3uSeries",true);

                                ij.putExtra("seasonNo", holder.owner.selectedSeason);
                                // The season number goes out under two keys with the same value.
                                ij.putExtra("seasonNameNumberIs", holder.owner.selectedSeason);
                // The list position is passed as epPos alongside the URL for that same entry.
                ij.putExtra("epPos", position);
                                                                // sFocus is always "natural" from this listener.
                                                                ij.putExtra("sFocus", "natural");
                ij.putExtra("mYear", holder.owner.releaseDate);
                ij.putExtra("mGenre", "");
                ij.putExtra("series_stream_id", holder.owner.seriesStreamId);
                // Request code 99 lets the owner's onActivityResult tell this launch apart.
                holder.owner.startActivityForResult(ij, 99);

            } else if (playerPackage.equals("vodexoplayer")) {
                Intent ij = new Intent(holder.owner, ExoMoviesMobilePlayerActivity.class);
                ij.putExtra("url", strLink);
                ij.putExtra("description", "");
                                ij.putExtra("logo", holder.owner.seriesImage);
                ij.putExtra("name", epName);
                                ij.putExtra("orgName", holder.owner.seriesName);
                ij.putExtra("vodOrSeries", "series");
                ij.putExtra("isM3uSeries",true);

                                ij.putExtra("seasonNo", holder.owner.selectedSeason);
                                ij.putExtra("seasonNameNumberIs", holder.owner.selectedSeason);
                ij.putExtra("epPos", position);
                                                                ij.putExtra("sFocus", "natural");
                ij.putExtra("mYear", holder.owner.releaseDate);
                ij.putExtra("mGenre", "");
                ij.putExtra("series_stream_id", holder.owner.seriesStreamId);
                holder.owner.startActivityForResult(ij, 99);
            } else {
                Intent ij = new Intent(holder.owner, VlcMobileTvSeriesPlayerActivity.class);
                ij.putExtra("url", strLink);
                ij.putExtra("description", "");
                                ij.putExtra("logo", holder.owner.seriesImage);
                ij.putExtra("name", epName);
                                ij.putExtra("orgName", holder.owner.seriesName);
                ij.putExtra("vodOrSeries", "series");
                ij.putExtra("isM3uSeries",true);

                                ij.putExtra("seasonNo", holder.owner.selectedSeason);
                                ij.putExtra("seasonNameNumberIs", holder.owner.selectedSeason);
                ij.putExtra("epPos", position);
                                                                ij.putExtra("sFocus", "natural");
                ij.putExtra("mYear", holder.owner.releaseDate);
                ij.putExtra("mGenre", "");
                ij.putExtra("series_stream_id", holder.owner.seriesStreamId);
                holder.owner.startActivityForResult(ij, 99);
            }
        }
    }
