package app.ui;

import android.app.UiModeManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.model.ItemDetail;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.TvSeriesM3uDetailActivity.Holder;
import com.playsupremetvapk.live.R;

public class SeasonClickListener implements AdapterView.OnItemClickListener {
    public final Holder holder;
    public final UiModeManager uiModeManager;

    public SeasonClickListener(Holder holder, UiModeManager uiModeManager) {
        this.holder = holder;
        this.uiModeManager = uiModeManager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Log.d("MoviesVivaDramaDetailAc", "onItemSelected: called...");

            TextView tv = view.findViewById(R.id.season_number);
            holder.owner.selectedSeason = Integer.parseInt(tv.getText().toString().trim());

            holder.owner.episodes.clear();
            ItemDetail seasonItemDetail = MediaLists.itemsById.get(holder.owner.selectedSeason);
            for (int i = 0; i < seasonItemDetail.streams.size(); i++) {
                holder.owner.episodes.add(seasonItemDetail.streams.get(i));
            }

            if (HomeActivity.isTvDevice(uiModeManager, holder.owner.metrics.densityDpi)) {
                holder.owner.episodesAdapterTv.notifyDataSetChanged();
            } else {
                holder.owner.episodesAdapter.notifyDataSetChanged();
            }
            holder.owner.episodesList.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
