/*
 * Supplies a grid of marker icons: each list entry is an integer icon key that
 * MarkerIcons2.getIconResource turns into a drawable resource, with false passed for every cell.
 */
package app.mapui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalronex.coordinatemap.R;

import java.util.ArrayList;

import app.map.util.MarkerIcons2;

public class MarkerIconAdapter extends BaseAdapter {

    private ArrayList icons;
    private Context context;

    public MarkerIconAdapter(Context context,ArrayList icons){
        this.icons = icons;
        this.context = context;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int i) {
        return icons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        // A new cell is inflated only when no recycled view is given; its ImageView is kept in the
        // tag so reuse skips the lookup.
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.marker_gride_item,null);
            imageView = view.findViewById(R.id.img_marker);
            view.setTag(imageView);
        }else{
            imageView = (ImageView) view.getTag() ;
        }
        // 复用的 view 也按当前位置设置图标
        imageView.setImageResource(MarkerIcons2.getIconResource((int) icons.get(i),false));

        return view;
    }
}
