/*
 * A GridView that measures itself tall enough for all its rows, so the grid itself never needs to
 * scroll.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // MeasureSpec keeps the mode in the top two bits, so the size must fit below them.
        int expandSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
        //(1 << 29) - 1 表示极大的高度，让GridView展开显示全部内容而不滚动。

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
