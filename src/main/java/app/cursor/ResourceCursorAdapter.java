/*
 * Base for cursor adapters whose rows all come from one layout resource: the constructor uses that
 * layout for both list rows and drop-down rows and gets the system inflater, and subclasses still
 * bind cursor data into the views.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ResourceCursorAdapter extends androidx.cursoradapter.widget.CursorAdapter {
	private int layout;
	private LayoutInflater inflater;
	private int dropDownLayout;

	public ResourceCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.layout = layout;
		this.dropDownLayout = layout;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false, so the parent only supplies layout params and the adapter view
		// adds the row itself.
		return inflater.inflate(dropDownLayout, parent, false);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layout, parent, false);
	}
}
