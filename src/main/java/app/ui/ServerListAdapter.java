/*
 * List adapter that draws one row per ServerItem in the given Vector, holding the Vector without
 * copying it. Each row shows the playlist name and url, an expiry date read from "M3UPreferences"
 * under the item's serverUrl, and an online or offline marker. The marker depends on whether that
 * serverUrl equals the one stored as the activated playlist. Both preference files are read again
 * on every getView.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.ServerItem;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class ServerListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public Vector<ServerItem> servers;

    public ServerListAdapter(Context context, Vector<ServerItem> servers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.servers = servers;
    }
    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.server_item, null);
        }

        ServerItem item = servers.get(position);
        TextView sn=convertView.findViewById(R.id.server_text);
        TextView su=convertView.findViewById(R.id.server_url);
        TextView se=convertView.findViewById(R.id.server_expiry);
        TextView so=convertView.findViewById(R.id.server_online_status);
        TextView sof=convertView.findViewById(R.id.server_offline_status);

        // Appending to "" turns a null value into the text "null" rather than throwing.
        sn.setText(new StringBuilder().append("").append(item.playlistName).toString());
        su.setText(new StringBuilder().append("").append(item.url).toString());

        SharedPreferences mPreferenceManager2 = context.getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE);
        // Keyed by serverUrl, not the url shown above. A stored value X shows as "Expiry Date: X",
        // and a missing one blanks the field, which clears old text from a recycled row.
        String expiryDate = mPreferenceManager2.getString(item.serverUrl, "");
        if(!expiryDate.isEmpty()){
            se.setText("Expiry Date: "+expiryDate);
        }else{
            se.setText("");
        }

        // Both markers are hidden first, and every branch below shows exactly one, so a recycled
        // row never shows both.
        so.setVisibility(View.GONE);
        sof.setVisibility(View.GONE);

        //sharedpreference to get activated servers
        //If server active then show online
        //otherwise show offline
        SharedPreferences preferenceActiveServer = context.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
        String activated_playlist = preferenceActiveServer.getString("Server_Activated_Playlist_Pref_Name", "");
        // With no activated playlist stored, every row is marked offline.
        if(activated_playlist!=null && !activated_playlist.isEmpty()) {
            if (activated_playlist.equals(item.serverUrl)){
                so.setVisibility(View.VISIBLE);
                sof.setVisibility(View.GONE);
            }else {
                so.setVisibility(View.GONE);
                sof.setVisibility(View.VISIBLE);
            }
        }else{
            so.setVisibility(View.GONE);
            sof.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
