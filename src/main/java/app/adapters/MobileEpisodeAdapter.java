/*
 * Binds Episode objects to rows of the mobile season-episode layout: title, air date, duration,
 * plot, a poster loaded with Picasso, and a rating bar. The poster comes from the episode's cover
 * image, or else from posterFallbackUrl, or else from a bundled placeholder drawable. A cover that
 * fails to load falls back in the same order. The poster and the rating each sit in their own try,
 * so a failure in one still lets the other run and the row is returned.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.playsupremetvapk.live.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Episode;

import java.util.Vector;

public class MobileEpisodeAdapter extends ArrayAdapter<Episode> {

    public Context context;
    /**
     * This one URL serves every row and is used whenever an episode has no usable cover image.
     */
    public String posterFallbackUrl;

    public MobileEpisodeAdapter(String posterFallbackUrl, Vector<Episode> episodes, Context context) {
        super(context, R.layout.season_mobile_episode_info_layout, episodes);

        this.context = context ;
        this.posterFallbackUrl = posterFallbackUrl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Episode episode = getItem(position);

        MobileEpisodeHolder holder;
        View v = convertView;

        // Views are looked up once per inflated row and cached in the holder, so a recycled row
        // only rebinds its data.
        if (convertView == null) {
            holder = new MobileEpisodeHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.season_mobile_episode_info_layout, parent, false);

            holder.poster = (ImageView) v.findViewById(R.id.episode_poster);
            holder.title = (TextView) v.findViewById(R.id.episode_title);
            holder.airDate = (TextView) v.findViewById(R.id.episode_airdate);

            holder.ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);

            holder.length = (TextView) v.findViewById(R.id.length);
            holder.plot = (TextView) v.findViewById(R.id.episode_plot);
            v.setTag(holder);
        } else {
            holder = (MobileEpisodeHolder) v.getTag();
            v = convertView;
        }

        try {

            holder.title.setText((episode.title));


            // Null fields are written as empty text instead of being skipped, so a recycled row
            // does not keep the previous episode's date, duration or plot.
            if (episode.releaseDate != null) {
                holder.airDate.setText(episode.releaseDate + "");
            } else {
                holder.airDate.setText("");
            }
            if (episode.duration != null) {
                holder.length.setText(episode.duration);
            } else {
                holder.length.setText("");
            }

            if (episode.plot != null) {
                holder.plot.setText(episode.plot);
            } else {
                holder.plot.setText("");
            }



            try {

                if (episode.coverImage != null && !episode.coverImage.isEmpty()) {

                    // holder is assigned in both branches above and cannot be captured by the
                    // callback, but this final copy can.
                    final MobileEpisodeHolder finalHolder = holder;

                    RequestCreator request = Picasso.with(context).load(episode.coverImage);
                    // The placeholder stays visible while the cover is loading.
                    request.placeholder(R.drawable.episode_placeholder);
                    request.into(holder.poster, new Callback() {
                        @Override
                        public void onSuccess()
                        {

                        }

                        // Show the fallback poster, or the placeholder when there is none.
                        @Override
                        public void onError()
                        {
                            if (posterFallbackUrl != null && !posterFallbackUrl.isEmpty()) {
                                Picasso.with(context).load(posterFallbackUrl).into(finalHolder.poster, null);
                            } else {
                                Picasso.with(context).load(R.drawable.episode_placeholder).into(finalHolder.poster, null);
                            }
                        }
                    });

                }
                else {

                    // With no cover image, the fallback is loaded at once without trying a cover
                    // request.
                    if (posterFallbackUrl != null && !posterFallbackUrl.isEmpty()) {
                        Picasso.with(context).load(posterFallbackUrl).into(holder.poster, null);
                    } else {
                        Picasso.with(context).load(R.drawable.episode_placeholder).into(holder.poster, null);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            try {
                // Ratings arrive as strings. Null, the literal text "null", an empty string and
                // "N/A" in any case all give zero stars.
                if (episode.rating != null && !"null".equals(episode.rating) && !episode.rating.isEmpty()) {

                    if (!episode.rating.equalsIgnoreCase("N/A")) {

                        // The value is halved for the bar, so "7.6" becomes 3.8 stars. A
                        // non-numeric string makes parseFloat throw, and the catch below prints
                        // it.
                        float newRating = (Float.parseFloat(episode.rating) / 2);
                        holder.ratingBar.setRating(newRating);
                    }
                    else {
                        holder.ratingBar.setRating(0);
                    }
                } else {
                    holder.ratingBar.setRating(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return v;

    }

    /**
     * Holds the six views of one row and is stored as that row's tag.
     */
    public static class MobileEpisodeHolder {

        public ImageView poster;
        public TextView title;
        public TextView airDate;
        public RatingBar ratingBar;
        public TextView length;
        public TextView plot;

    }
}
