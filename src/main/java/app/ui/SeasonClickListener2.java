/*
 * Handles a tap on a season row. It reads the season number from the row's season_number TextView
 * and stores it in the owner's selectedSeason. It then refills the owner's episodes from the
 * MediaLists.itemsById entry for that number and tells the episodes adapter and list to refresh.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.model.ItemDetail;

import com.dalvaria.bobplayerdk.TvSeriesMobileDetailActivity.Holder;
import com.playsupremetvapk.live.R;

public class SeasonClickListener2 implements AdapterView.OnItemClickListener {
        public final Holder holder;

                public SeasonClickListener2(Holder holder) {
            this.holder = holder;
        }

                @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Log.d("MoviesVivaDramaDetailAc", "onItemSelected: called...");

                                TextView tv = view.findViewById(R.id.season_number);
                // The label text is trimmed and parsed, so " 3 " gives 3. Text that is not a
                // number throws before any list is touched.
                holder.owner.selectedSeason = Integer.parseInt(tv.getText().toString().trim());

                                // The list is cleared before the lookup, so if the lookup or copy
                                // throws, the episode list is left partly or fully emptied and the
                                // adapter is not notified.
                                holder.owner.episodes.clear();
                ItemDetail seasonItemDetail = MediaLists.itemsById.get(holder.owner.selectedSeason);
                for (int i = 0; i < seasonItemDetail.streams.size(); i++) {
                    holder.owner.episodes.add(seasonItemDetail.streams.get(i));
                }

                // The adapter is notified only after the copy has finished, so the list redraws
                // once with the new season.
                holder.owner.episodesAdapter.notifyDataSetChanged();
                holder.owner.episodesList.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
