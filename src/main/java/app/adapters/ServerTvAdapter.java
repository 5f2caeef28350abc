package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.ServerItem;
import com.playsupremetvapk.live.R;
import app.util.LogFormatter;

import java.util.Vector;

/**
 * This class is an Adapter for the server list
 */
public class ServerTvAdapter extends BaseAdapter {
    //==============================================================================================
    // Members
    //==============================================================================================

    /**
     * Stores the reference to context
     */
    public Context context;

    /**
     * stores the server items
     */
    public Vector<ServerItem> servers;

    /**
     * stores the reference to the layout inflater
     */
    public LayoutInflater inflater;

    //==============================================================================================
    // Constructor
    //==============================================================================================

    /**
     * Constructor
     * @param context is the reference to context
     * @param servers is the server items
     */
    public ServerTvAdapter(Context context, Vector<ServerItem> servers) {
        // Lists saved servers in the TV layout. Each row shows the playlist name, its URL, any
        // stored expiry date, and whether that server is the active playlist.
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.servers = servers;
    }

    //==============================================================================================
    // Override Methods
    //==============================================================================================

    /**
     * returns the number of items
     * @return the number of item in List
     */
    @Override
    public int getCount() {
        return this.servers.size();
    }

    /**
     * returns the object at ith index
     * @param i is the location of item in listt
     * @return the object
     */
    @Override
    public Object getItem(int i) {
        return this.servers.get(i);
    }

    /**
     * returns the object index
     * @param i is the location of item in listt
     * @return the indexof that item
     */
    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id changes when the Vector is reordered.
        return i;
    }

    /**
     * returns the view corresponding to the item at the specfied position
     * @param position is the position of the item in the List
     * @param convertView is the view of the item
     * @param parent is the view group
     * @return the created view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A passed-in view is reused. Every field below is set on each call, so a recycled row
        // keeps nothing from its previous server.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.server_item_tv, null);
        }
        ServerItem item = this.servers.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.server_text);
        TextView url = (TextView) convertView.findViewById(R.id.server_url);
        TextView expiry = (TextView) convertView.findViewById(R.id.server_expiry);
        TextView txt_Online = (TextView) convertView.findViewById(R.id.server_online_status);
        TextView txt_Offline = (TextView) convertView.findViewById(R.id.server_offline_status);
        name.setText(LogFormatter.builder("").append(item.playlistName).toString());
        LogFormatter.setTitle(new StringBuilder().append(""), item.url, url);
        // Expiry dates are kept in M3UPreferences, keyed by serverUrl rather than the displayed
        // url. A missing key yields an empty string, which clears the label.
        SharedPreferences preferences= context.getSharedPreferences("M3UPreferences",Context.MODE_PRIVATE);
        String expiryDate= preferences.getString(item.serverUrl,"");

        if (!expiryDate.isEmpty()){
            expiry.setText("Expiry Date: " + expiryDate);
        }else{
            expiry.setText("");
        }
        // Both status labels are hidden first; the branch below then shows exactly one of them.
        txt_Online.setVisibility(View.GONE);
        txt_Offline.setVisibility(View.GONE);

        SharedPreferences preferences_Activated_Playlist_Pref= context.getSharedPreferences("Server_Activated_Playlist_Pref",Context.MODE_PRIVATE);
        // The active playlist is identified by the server URL stored under
        // Server_Activated_Playlist_Pref_Name. Only a row whose serverUrl equals it exactly shows
        // Online. An empty value marks every row Offline.
        String server_Active_Url= preferences_Activated_Playlist_Pref.getString("Server_Activated_Playlist_Pref_Name","");
        if (server_Active_Url == null || server_Active_Url.isEmpty() || !server_Active_Url.equals(item.serverUrl)){
            txt_Online.setVisibility(View.GONE);
            txt_Offline.setVisibility(View.VISIBLE);
        }else{
            txt_Online.setVisibility(View.VISIBLE);
            txt_Offline.setVisibility(View.GONE);
        }
        return convertView;
    }
}
