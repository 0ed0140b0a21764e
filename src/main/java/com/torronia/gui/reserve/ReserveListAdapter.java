/*
 * Feeds a list view from a list of string maps, reporting one row per map and inflating
 * reserve_list_simple_listitem for every row. getItem and getItemId both return the row position,
 * so callers get an index rather than the map at that position.
 */
package com.torronia.gui.reserve;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentManager;

import com.torronia.R;

import java.util.ArrayList;
import java.util.Map;

public class ReserveListAdapter extends BaseAdapter implements View.OnClickListener {

    public String TAG = "xxxx";
    private Context mContext;
    private Activity activity;
    private ArrayList<Map<String, String>> data;
    private LayoutInflater inflater = null;
    private FragmentReserve fragmentRes;
    private View vi;

    public ReserveListAdapter(FragmentManager fm, Activity a, ArrayList<Map<String, String>> mix_list) {
        mContext = a;
        activity = a;
        Log.d(TAG, "Taille de mix_list dans ReserveListAdapter: " + mix_list.size());
        Log.d(TAG, "Contenu de mix_list " + mix_list);

        // Only the reference is kept, so later changes to the caller's list show up in the next
        // getCount.
        this.data = mix_list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        int taille = data.size();
        Log.d(TAG, "getCount : " + taille);
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        Log.d(TAG, "getItem : " + position);
        // The position is returned boxed as an Integer, not the map stored at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        Log.d(TAG, "getItemId position : " + position);
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        vi=convertView;
        Log.d(TAG, "ReserveListAdapter getView => " + position);
        // la vue est toujours recréée, sans recyclage de convertView
        vi = inflater.inflate(R.layout.reserve_list_simple_listitem, parent, false);

        return vi;
    }

    @Override
    public void onClick(View v) {

    }
}
