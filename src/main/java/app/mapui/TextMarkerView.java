/*
 * Builds a custom marker view showing an icon and a name label, inflating its layout once in the
 * constructor and adding it as the only child. The label's text size comes from the pre_textsize
 * preference, and setImge and setText fill in the icon and text afterwards.
 */
package app.mapui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.R;

public class TextMarkerView extends RelativeLayout {
///
/// 自定义marker View：显示图标和名称，文字大小由设置项 pre_textsize 决定
///
    private ImageView icon;
    private Context context;
    private TextView label;

    public TextMarkerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews(){
        RelativeLayout markerView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.text_marker,null) ;
        icon = markerView.findViewById(R.id.img_marker);
        label = markerView.findViewById(R.id.tv_name);
        SharedPreferences preferences = data.getDefaultSharedPreferences(getContext());
        // A missing preference falls back to "3", which gives 12; values 1 to 5 map to 8, 10, 12,
        // 16 and 20, and any other value keeps the layout's own size.
        String pre_textsize = preferences.getString("pre_textsize","3");
        switch (pre_textsize){
            case "1" :
                label.setTextSize(8);
                break;
            case "2" :
                label.setTextSize(10);
                break;
            case "3" :
                label.setTextSize(12);
                break;
            case "4" :
                label.setTextSize(16);
                break;
            case "5" :
                label.setTextSize(20);
                break;
        }
        addView(markerView);

    }

    public void setImge(int id){
        icon.setImageResource(id);
    }
    public void setText(String text){
        label.setText(text);
    }

}
