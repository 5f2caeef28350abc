/*
 * Fills a list of Program entries into rows of short_epg_layout, one row per program showing its
 * start time and title. Each row's two text views are found once when the row is inflated and kept
 * in a holder on its tag. Recycled rows reuse that holder and skip the lookups.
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

public class ShortEpgAdapter extends ArrayAdapter<Program>  {

    public ShortEpgAdapter(Vector<Program> options, Context context) {
        super(context, R.layout.short_epg_layout,options);
    }

    public static class ShortEpgViewHolder {
        public TextView timeView;
        public TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Program program = getItem(position);
        View result;
        ShortEpgAdapter.ShortEpgViewHolder viewHolder;
        // A recycled convertView must carry the ShortEpgViewHolder set below in its tag, or the
        // cast fails.
        if (convertView==null){
            viewHolder=new ShortEpgAdapter.ShortEpgViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            result = inflater.inflate(R.layout.short_epg_layout, parent, false);
            viewHolder.timeView=(TextView)result.findViewById(R.id.prog_time);
            viewHolder.nameView=(TextView)result.findViewById(R.id.prog_name);
            result.setTag(viewHolder);
        }else {
            viewHolder=(ShortEpgAdapter.ShortEpgViewHolder) convertView.getTag();
            result = convertView;
        }

        // The time view is filled through LogFormatter.setTitle, given a fresh builder, the
        // program's startTime and the view. The title text is set directly from program.title.
        LogFormatter.setTitle(LogFormatter.builder(""),program.startTime,viewHolder.timeView);
        viewHolder.nameView.setText(program.title);
        return result;
    }
}
