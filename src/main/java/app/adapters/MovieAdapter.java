/*
 * Turns ExtraInfo entries into rows holding a title, a rating, a cover image and a favourite icon,
 * recycling rows through a holder kept in the view tag. Every call rebinds all four views from the
 * item at the position: the rating falls back to n/a, the cover falls back to a placeholder
 * drawable, and the icon shows only when the static MediaLists.recordNames collection contains the
 * entry's seriesId. A FavouritesDb is built with the adapter, and getView only tests it for null
 * before the icon lookup.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ExtraInfo;
import app.storage.FavouritesDb;
import app.ui.MediaLists;
import com.bumptech.glide.Glide;
import com.playsupremetvapk.live.R;

import java.util.Vector;

public class MovieAdapter extends ArrayAdapter<ExtraInfo> {
    public Context context;
    public int layoutRes;
    public Vector<ExtraInfo> items = new Vector<>();
    public FavouritesDb imageCache;

    /**
     * The context must be an Activity, because getView casts it to obtain a layout inflater.
     */
    public MovieAdapter(Context context, int layoutRes, Vector<ExtraInfo> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
        imageCache = new FavouritesDb(context);

    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        MovieViewHolder viewHolder;

        if (convertView == null) {

            // Inflation needs the Activity cast, so a non-Activity context would throw here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);

            viewHolder = new MovieViewHolder();

            viewHolder.title = (TextView) convertView.findViewById(R.id.label);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.movie_logo);
            viewHolder.rating = (TextView) convertView.findViewById(R.id.rating);
            viewHolder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (MovieViewHolder) convertView.getTag();

        }
        // Items come straight from the vector, so the position must be inside its bounds.
        ExtraInfo movie = items.get(position);

        viewHolder.title.setText(movie.name);
        // Null is tested first so that equals and isEmpty never run on a null rating; null, the
        // literal text "null" and "" all show n/a.
        if (movie.rating == null || movie.rating.equals("null") || movie.rating.isEmpty()) {
            viewHolder.rating.setText("n/a");
        } else {
            viewHolder.rating.setText(movie.rating);
        }


        try {
            // A null or empty cover loads the placeholder directly, and a failed URL load shows it
            // through error.
            if (movie.cover != null && !movie.cover.isEmpty()) {

                Glide.with(context)
                        .load(movie.cover)
                        .placeholder(R.drawable.placeholderblue1)
                        .error(R.drawable.placeholderblue1)
                        .into(viewHolder.logo);
            } else {
                Glide.with(context).load(Integer.valueOf(R.drawable.placeholderblue1))
                        .into(viewHolder.logo);
            }
        } catch (Exception e) {
            // A Glide failure is only printed, and the rating and icon steps below still run.
            e.printStackTrace();
        }

        // The icon is hidden unless imageCache is set and recordNames is non-null and non-empty.
        if (imageCache != null && MediaLists.recordNames != null && !MediaLists.recordNames.isEmpty()) {
            // The lookup uses seriesId, and setting visibility in every branch clears the state a
            // recycled row kept from its earlier entry.
            if (MediaLists.recordNames.contains(movie.seriesId)) {
                viewHolder.favIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.favIcon.setVisibility(View.GONE);
            }

        } else {
            viewHolder.favIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class MovieViewHolder {
        public TextView title;
        public TextView rating;
        public ImageView logo;
        public ImageView favIcon;
    }
}
