package app.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.model.Episode;

import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.IjkSeriesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.TvSeriesM3uDetailActivity;
import com.dalvaria.bobplayerdk.TvSeriesM3uDetailActivity.Holder;
import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class EpisodeClickListener implements AdapterView.OnItemClickListener {
    public final Holder holder;

    public EpisodeClickListener(Holder holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TvSeriesM3uDetailActivity owner = holder.owner;
        try {
            TvSeriesM3uDetailActivity.addFavoriteFor(owner);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Episode episode = owner.episodes.get(position);
        String strLink = AppConfig2.serverHost + "/series/" + owner.username + "/" + owner.password + "/" + episode.episodeId + "." + episode.containerExtension;

        owner.extraText = episode.title;
        String epName = owner.seriesName + owner.selectedSeason + owner.extraText;
        Log.d("MoviesVivaDramaDetailAc", "onItemClick: " + epName);
        String playerPackage = owner.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).getString("appplayer", "vodexoplayer");
        Class<?> player = playerPackage.equals("vodijkplayer") ? IjkSeriesMobilePlayerActivity.class
                : playerPackage.equals("vodexoplayer") ? ExoMoviesMobilePlayerActivity.class : VlcMobileTvSeriesPlayerActivity.class;
        Intent ij = new Intent(owner, player);
        ij.putExtra("url", strLink);
        ij.putExtra("description", "");
        ij.putExtra("logo", owner.seriesImage);
        ij.putExtra("name", epName);
        ij.putExtra("orgName", owner.seriesName);
        ij.putExtra("vodOrSeries", "series");
        ij.putExtra("isM3uSeries", true);
        ij.putExtra("seasonNo", owner.selectedSeason);
        ij.putExtra("seasonNameNumberIs", owner.selectedSeason);
        ij.putExtra("epPos", position);
        ij.putExtra("sFocus", "natural");
        ij.putExtra("mYear", owner.releaseDate);
        ij.putExtra("mGenre", "");
        ij.putExtra("series_stream_id", owner.seriesStreamId);
        owner.startActivityForResult(ij, 99);
    }
}
