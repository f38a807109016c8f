/*
 * Adapts an array of names into rows that each hold a text label and a radio button, and keeps one
 * row selected at a time. getView binds each row and colours its background by position. The
 * selection lives in the static selectedPosition, so every bind can restore the checked state.
 * onClick unchecks the visible rows, checks the tapped one and stores its position, which it reads
 * back from the radio button's tag.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;

public class ApplicationAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Static, so it is shared by all instances, and each constructor resets it to -1, meaning no
     * selection. Building a second adapter therefore clears the selection of the first.
     */
    public static int selectedPosition;
    private final LayoutInflater inflater;
    private boolean alternateRows = true;
    private final String[] names;

    /**
     * Creates a new application list adapter.
     *
     * @param context the context
     * @param names   the list of application names
     */
    public ApplicationAdapter(Context context, String[] names) {
        inflater = LayoutInflater.from(context);
        selectedPosition = -1;
        this.names = names;
        // Overrides the field initializer: two-row bands are used on tablets, and single
        // alternating rows elsewhere.
        alternateRows = DisplayUtils.isTablet();
    }

    private int getRowColor(View view, int position) {
        int colorRes = 0;
        // In banded mode, positions whose remainder mod 4 is 0 or 1 are tinted: 0, 1, 4 and 5 are
        // tinted, while 2, 3, 6 and 7 stay transparent. Position 0 is caught by the first test,
        // because (0 - 1) % 4 is -1 in Java. Otherwise even positions are tinted.
        if ((alternateRows && (position % 4 == 0 || (position - 1) % 4 == 0))
                || (!alternateRows && position % 2 == 0)) {
            colorRes = R.color.light_blue_popup;
        }
        // colorRes stays 0 when the row is not tinted, and 0 maps to a transparent background.
        return colorRes > 0 ? view.getResources().getColor(colorRes) : Color.TRANSPARENT;
    }

    public String getName(int i) {
        return names[i];
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return names.length;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return getName(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.application, null);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.radioButton = (RadioButton) view.findViewById(R.id.radioButton);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        view.setBackgroundColor(getRowColor(view, position));

        holder.nameView.setText(getName(position));
        holder.nameView.setTypeface(FontUtils.getTypeface());
        // The position is stored on the radio button because recycled rows move between positions,
        // and onClick reads it back from this tag.
        holder.radioButton.setTag(position);
        // The checked state is recomputed on every bind, because a recycled row would otherwise
        // keep the checked state of the position it showed before.
        holder.radioButton.setChecked(selectedPosition == position);

        // The whole row is the click target, not just the radio button.
        view.setOnClickListener(this);

        return view;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Casts the row's parent to GridView, so this adapter only works inside a GridView. Only
        // the attached children are unchecked here. Rows off screen get the right state from
        // selectedPosition when they are next bound.
        GridView gridView = (GridView) view.getParent();
        for (int i = 0; i < gridView.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) gridView.getChildAt(i).findViewById(
                    R.id.radioButton);
            radioButton.setChecked(false);
        }
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);
        radioButton.setChecked(true);
        selectedPosition = (Integer) radioButton.getTag();
    }

    private static class ViewHolder {
        TextView nameView;
        RadioButton radioButton;
    }
}
