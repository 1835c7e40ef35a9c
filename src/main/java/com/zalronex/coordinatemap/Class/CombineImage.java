/*
 * Draws each bitmap into its cell on one ARGB_8888 canvas, with the cell size taken from the first
 * bitmap.
 */
package com.zalronex.coordinatemap.Class;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;

/** Stitches equally sized map screenshots, given row by row, into one bitmap of columns x rows cells. */
public final class CombineImage {
    private CombineImage() {
    }

    public static Bitmap combineImage(List<Bitmap> bitmaps, int columns, int rows) {
        Bitmap first = bitmaps.get(0);
        int cellWidth = first.getWidth();
        int cellHeight = first.getHeight();
        Bitmap result = Bitmap.createBitmap(cellWidth * columns, cellHeight * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Bitmaps past columns*rows are skipped; too few leave the trailing cells transparent.
        for (int i = 0; i < bitmaps.size() && i < columns * rows; i++) {
            // With 3 columns, i = 4 lands at column 1, row 1.
            canvas.drawBitmap(bitmaps.get(i), (i % columns) * cellWidth, (i / columns) * cellHeight, null);
        }
        return result;
    }
}
