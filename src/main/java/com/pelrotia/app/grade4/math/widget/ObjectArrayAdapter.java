/*
 * Generic ArrayAdapter over a fixed array, adding only a constructor that passes the context, item
 * layout id and objects straight through.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ObjectArrayAdapter<T> extends ArrayAdapter<T> {

	public ObjectArrayAdapter(Context context, int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
	}
}
