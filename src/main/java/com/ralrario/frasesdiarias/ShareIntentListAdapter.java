/*
 * Shows installed apps' ResolveInfo entries in a list dialog. The base adapter inflates or reuses
 * a row from the given layout. getView then replaces the row's text with the app's label and puts
 * the app's icon on its left.
 */
package com.ralrario.frasesdiarias;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The share chooser's rows: each item is a ResolveInfo, shown as its app's icon and label.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	public ShareIntentListAdapter(Context context, int rowLayout, Object[] items) {
		super(context, rowLayout, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must be a lone TextView, or this cast fails.
		TextView row = (TextView) super.getView(position, convertView, parent);
		PackageManager pm = getContext().getPackageManager();
		ResolveInfo info = (ResolveInfo) getItem(position);
		Drawable icon = info.loadIcon(pm);
		// setCompoundDrawables draws within the drawable's own bounds, which start empty, so the
		// icon is sized here to 48 by 48 pixels.
		icon.setBounds(0, 0, 48, 48);
		row.setText(info.loadLabel(pm));
		row.setCompoundDrawables(icon, null, null, null);
		return row;
	}
}
