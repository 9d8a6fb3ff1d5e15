/*
 * A spinner adapter that renders each FontHelper as a row, showing the font's hint in that font's
 * own typeface. Both the closed spinner and its dropdown go through createItemView, which inflates
 * the row layout given to the constructor on every call.
 */
package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvoro.stickermaker.R;

import java.util.List;

public class FontSpinnerAdapter extends ArrayAdapter<FontHelper> {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final int mResource;
	private final List<FontHelper> items;

	public FontSpinnerAdapter(final Context context,
	  final int resource, final List<FontHelper> items) {
		super(context, resource, 0, items);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		this.items = items;
	}

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return createItemView(position, convertView, parent);
	}

	/**
	 * Reads from items, the same list handed to ArrayAdapter, so position matches
	 * getItem(position).
	 */
	private View createItemView(final int position, final View convertView, final ViewGroup parent){
		final View view = mInflater.inflate(mResource, parent, false);

        TextView text = view.findViewById(R.id.font_name_txt);
        FontHelper font = items.get(position);
        text.setText(font.getFontHint());
        text.setTypeface(font.getTypeface());

		return view;
	}

}
