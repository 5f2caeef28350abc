/*
 * Shows Movie entries as rows with a title, a poster loaded by Glide and a favourite icon. getView
 * recycles rows through a holder kept in the view tag, loads the poster from iconUrl or a
 * placeholder, and shows the icon only when the static MediaLists.vodNames collection holds the
 * movie's streamId. A FavouritesDb is created with the adapter, and here it is only tested for
 * null before that lookup.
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

import app.model.Movie;
import app.storage.FavouritesDb;
import app.ui.MediaLists;
import com.bumptech.glide.Glide;
import com.playsupremetvapk.live.R;

import java.util.Vector;

public class ListItemAdapter extends ArrayAdapter<Movie> {
    public Context context;
    public int layoutRes;
    public Vector<Movie> items = new Vector<>();
    public FavouritesDb imageCache;

    /**
     * The context must be an Activity because getView casts it to reach a layout inflater.
     */
    public ListItemAdapter(Context context, int layoutRes, Vector<Movie> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
        // Opened once per adapter instance; getView only checks that this field is set.
        imageCache = new FavouritesDb(context);

    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ListItemHolder itemHolder;

        // Without a recycled view, the row is inflated and its children are cached in a new
        // holder.
        if (convertView == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);

            itemHolder = new ListItemHolder();

           itemHolder.title = (TextView) convertView.findViewById(R.id.label);
           itemHolder.logo = (ImageView) convertView.findViewById(R.id.movie_logo);
           itemHolder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
            convertView.setTag(itemHolder);
        } else {

            itemHolder = (ListItemHolder) convertView.getTag();

        }
        Movie movie = items.get(position);

        itemHolder.title.setText(movie.name);
        if (!movie.rating.equals("null")) {
            String rating = movie.rating;
            if (rating != null) {
                rating.isEmpty();
            }
        }


        try {
            // Both a null and an empty URL fall through to the bundled placeholder; a URL that
            // fails to load shows the same drawable through error.
            if (movie.iconUrl != null && !movie.iconUrl.isEmpty()) {

                Glide.with(context)
                        .load(movie.iconUrl)
                        .placeholder(R.drawable.placeholderblue1)
                        .error(R.drawable.placeholderblue1)
                        .into(itemHolder.logo);
            } else {
                Glide.with(context).load(Integer.valueOf(R.drawable.placeholderblue1))
                        .into(itemHolder.logo);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Every branch sets the visibility explicitly, because a recycled row still carries the
        // icon state of the movie it showed before.
        if (imageCache != null && MediaLists.vodNames != null && !MediaLists.vodNames.isEmpty()) {
            // The match is on streamId, so two movies with the same id both show the icon.
            if (MediaLists.vodNames.contains(movie.streamId)){
                itemHolder.favIcon.setVisibility(View.VISIBLE);
            }
            else {
              itemHolder.favIcon.setVisibility(View.GONE);
            }

        } else {
          // A null or empty vodNames list hides the icon on every row.
          itemHolder.favIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ListItemHolder {
        public TextView title;
        public ImageView logo;
        public ImageView favIcon;
    }
}
