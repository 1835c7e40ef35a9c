/*
 * Lets a list widget filter its rows through a host that owns a cursor: performFiltering asks the
 * host for a cursor matching the typed constraint, publishResults hands any new cursor back to the
 * host, and picked items are turned into text by the host.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {
	FilterHost owner;
	CursorFilter(FilterHost host) {
		owner = host;
	}

	@Override
	public CharSequence convertResultToString(Object resultValue) {
		return owner.convertToString((Cursor) resultValue);
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		Cursor c = owner.runQuery(constraint);
		FilterResults results = new FilterResults();
		if (c != null) {
			results.count = c.getCount();
			results.values = c;
		} else {
			results.count = 0;
			results.values = null;
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		Cursor oldCursor = owner.currentCursor();
		// A null query result, or the cursor the host already shows, leaves the host's cursor
		// unchanged.
		if (results.values != null && results.values != oldCursor) {
			owner.changeCursor((Cursor) results.values);
		}
	}

	interface FilterHost {
		public void changeCursor(Cursor cursor);
		public Cursor currentCursor();
		
		public CharSequence convertToString(Cursor cursor);
		public Cursor runQuery(CharSequence constraint);
	}

}
