/*
 * Draws an outline around the text of a TextView, underneath the normal text. drawStroke walks the
 * layout line by line and turns each line's characters into a glyph path using the view's own text
 * paint. It strokes that path with a separate round-joined paint whose width is converted from dp.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.mapui.DensityUtil;

public class StrokeTextView extends AppCompatTextView {
    private int strokeColor = Color.BLACK;
    private int strokeWidth = 2;
    private int strokeOffset = 0;//描边的偏移
    private int textWidth;//文本的宽度
    private int maxWidth = Integer.MAX_VALUE;
    private Paint strokePaint;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Separate paint so outline settings never alter the fill paint used by super.onDraw.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//初始化描边的画笔
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(strokeWidth));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        //获取到文本宽度
        textWidth = (int) getPaint().measureText(getText().toString());


    }



    private void drawStroke(Canvas canvas){
        Layout layout = getLayout();
        if (layout == null){
            return;
        }
        String text = getText().toString();
        int line_num = getLineCount();
        int padding_top = getTotalPaddingTop();
        for (int i = 0;i<line_num;i++){
            // The line end can include the line's trailing space or newline character.
            String line = text.substring(layout.getLineStart(i),layout.getLineEnd(i));
            float x_off = layout.getLineLeft(i);
            x_off += this.getPaddingLeft();
            // For example, next line top 60 minus descent 12 gives baseline 48, before top padding
            // is added.
            int line_base = lineBaseline(i);
            int line_start = line_base + padding_top;
            Path strokePath = new Path();
            getPaint().getTextPath(line, 0, line.length(), x_off, line_start, strokePath);

            strokePaint.setColor(strokeColor);//设置描边画笔的颜色
                canvas.drawPath(strokePath,strokePaint);

        }

    }


    private int lineBaseline(int lineIndex) {
        // lineIndex+1 is valid for the last line, since Layout reports the top of index
        // getLineCount() as the total height.
        return getLayout().getLineTop(lineIndex+1) - getLayout().getLineDescent(lineIndex);
    }

    public void setStrokeWidth(int strokeWidth){
        this.strokeWidth = strokeWidth;
        // Width is kept in dp and converted to pixels each time it is applied.
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(strokeWidth));
        invalidate();
    }

        @Override
    protected void onDraw(Canvas canvas) {

        // Stroke first, fill second, so the fill covers the stroke's inner half and only the outer
        // edge shows.
        drawStroke(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
