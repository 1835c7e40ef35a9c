/*
 * Feeds a grid-style AdapterView with marker icons, one ImageView per entry of an Integer list.
 * Marker.getResource turns each entry into the image resource that is shown.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalronex.coordinatemap.Class.Marker;
import com.zalronex.coordinatemap.R;

import java.util.ArrayList;

public class MarkerGrideAdapter extends BaseAdapter {
    /**
     * Each value is passed to Marker.getResource(value, false) and is not used as a resource id
     * directly.
     */
    private ArrayList<Integer> listIcons;
    private Context context;

    public MarkerGrideAdapter(Context context,ArrayList<Integer> iconsList) {
        this.listIcons = iconsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listIcons.size();
    }

    @Override
    public Object getItem(int position) {
        return listIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A new view stores its ImageView as the tag so that reuse skips findViewById. Inflating
        // with a null root drops the layout's own size parameters.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.marker_gride_item, null);
            imageView = convertView.findViewById(R.id.img_marker);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        // recycled views must get the icon of the current position too
        imageView.setImageResource(Marker.getResource(listIcons.get(position),false));
        return convertView;
    }
}
