/*
 * Fills a list of Program entries into rows of short_epg_mobile_layout, showing each program's
 * start time and title. The two text views are looked up once when a row is inflated and stored in
 * a holder on its tag. Recycled rows reuse that holder instead of searching again.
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

public class ShortEpgMobileAdapter extends ArrayAdapter<Program>  {

    public ShortEpgMobileAdapter(Vector<Program> options, Context context) {

        super(context, R.layout.short_epg_mobile_layout,options);

    }

    public static class ShortEpgMobileViewHolder {
        public TextView timeView;
        public TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Program program = getItem(position);
        View result;
        ShortEpgMobileViewHolder viewHolder;
        // Only a newly inflated row gets a holder, so any convertView passed back in must be one
        // this adapter created.
        if (convertView==null){
            viewHolder=new ShortEpgMobileViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            result = inflater.inflate(R.layout.short_epg_mobile_layout, parent, false);
            viewHolder.timeView=(TextView)result.findViewById(R.id.prog_time);
            viewHolder.nameView=(TextView)result.findViewById(R.id.prog_name);
            result.setTag(viewHolder);
        }else {
            viewHolder=(ShortEpgMobileViewHolder) convertView.getTag();
            result = convertView;
        }

        // The time text goes through LogFormatter.setTitle with a fresh builder, startTime and the
        // target view. The title is written straight from program.title.
        LogFormatter.setTitle(LogFormatter.builder(""),program.startTime,viewHolder.timeView);
        viewHolder.nameView.setText(program.title);
        return result;
    }
}
