/*
 * Fills a list of Program entries into rows of short_epg_layout_tv, one per program, with its
 * start time and title. Text views are found once per inflated row and cached in a holder on the
 * row's tag. Recycled rows reuse the holder and skip the lookups.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Program;

import com.playsupremetvapk.live.R;

import java.util.Vector;

import app.util.LogFormatter;

public class ShortEpgTvAdapter extends ArrayAdapter<Program>  {

    public ShortEpgTvAdapter(Vector<Program> options, Context context) {

        super(context, R.layout.short_epg_layout_tv,options);

    }

    public static class ShortEpgTvViewHolder {
        public TextView timeView;
        public TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Program program = getItem(position);
        View result;
        ShortEpgTvAdapter.ShortEpgTvViewHolder viewHolder;
        // A reused convertView is expected to hold the ShortEpgTvViewHolder set here, since the
        // else branch casts its tag.
        if (convertView==null){
            viewHolder=new ShortEpgTvAdapter.ShortEpgTvViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            result = inflater.inflate(R.layout.short_epg_layout_tv, parent, false);
            viewHolder.timeView=(TextView)result.findViewById(R.id.prog_time);
            viewHolder.nameView=(TextView)result.findViewById(R.id.prog_name);
            result.setTag(viewHolder);
        }else {
            viewHolder=(ShortEpgTvAdapter.ShortEpgTvViewHolder) convertView.getTag();
            result = convertView;
        }

        // startTime reaches the time view via LogFormatter.setTitle, called with a new builder and
        // the view. The name view gets program.title directly.
        LogFormatter.setTitle(LogFormatter.builder(""),program.startTime,viewHolder.timeView);
        viewHolder.nameView.setText(program.title);
        return result;
    }
}
