/*
 * Supplies a list widget with one image row per drawable resource id in the array given at
 * construction. Each new row view gets a ViewHolder tag that caches its ImageView, and getView
 * reuses that tag on recycled views.
 */
package com.t7.camerabadge.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.t7.camerabadge.R;

public class BadgeAdapter extends BaseAdapter {

	private Activity context;
	private int[] badgeIDList;

	public BadgeAdapter(Activity context,int[] _badgeIDList) {
		
		this.context = context;
		badgeIDList = _badgeIDList;
	}

	@Override
	public int getCount() {
		
		// The row count is the array length, so a null array throws here.
		return badgeIDList.length;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		
		// A layout is inflated only when no recycled view is passed in; a recycled view already
		// carries its holder tag.
		if(convertView == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.badge_row_view, null);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.ivImg = (ImageView)rowView.findViewById(R.id.ivImg);
			rowView.setTag(viewHolder);
		}
		
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		// The position indexes the id array directly, so it must stay below getCount().
		holder.ivImg.setImageDrawable(context.getResources().getDrawable(badgeIDList[position]));
		
		return rowView;
	}
	
	static class ViewHolder
	{
		public ImageView ivImg;
	}

}
