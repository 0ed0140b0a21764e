/*
 * Feeds a list with one cell per entry of a list of string maps. Each cell is a fresh copy of a
 * fixed layout with no entry data bound to it. The count follows the list size, and both the item
 * and the id are the position itself.
 */
package com.torronia.gui.map;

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
    private ArrayList<Map<String, String>> data;
    private LayoutInflater inflater = null;
    private Activity activity;
    private View vi;
    private FragmentManager fragtmngr;

    public ReserveListAdapter(FragmentManager myfragment, Activity mAtyH, ArrayList<Map<String, String>> data) {
        mContext = mAtyH;
        activity = mAtyH;
        // Calling size() here means a null list throws NullPointerException at construction.
        Log.d(TAG, "Taille de mix_list dans ReserveListAdapter: " + data.size());
        Log.d(TAG, "Contenu de mix_list " + data);
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragtmngr = myfragment;
    }

    @Override
    public Object getItem(int position) {
        Log.d(TAG, "getItem : " + position);
        // Returns the position, not the map at that position.
        return position;
    }

    @Override
    public int getCount() {
        int dataSz = data.size();
        Log.d(TAG, "getCount : " + dataSz);
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        Log.d(TAG, "getItemId position : " + position);
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        vi = convertView;
        Log.d(TAG, "ReserveListAdapter getView => " + position);
        // Inflates a new view on every call and ignores convertView. Passing parent with
        // attachToRoot false gives the root the parent's layout params without attaching it, since
        // the list attaches it itself.
        vi = inflater.inflate(R.layout.reserve_list_simple_listitem, parent, false);
        return vi;
    }

    @Override
    public void onClick(View v) {

    }

}
