/*
 * Feeds a grid of images from a list of drawable resource ids. getView inflates the given layout
 * only when no recycled row is passed, keeps its ImageView in a Holder set as the row's tag, and
 * on reuse takes the Holder back from the tag, so each call only sets the image for the current
 * position.
 */
package com.ixrolix.callblocking.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ixrolix.callblocking.R;

import java.util.ArrayList;

public class NumbersAdapter extends ArrayAdapter<Integer> {
	
	private Activity context;
	private int layoutResourceId;
	private LayoutInflater inflater = null;
	
	public NumbersAdapter(Activity context,int layoutResourceId, ArrayList<Integer> images) 
	{
		super(context, layoutResourceId, images);
		this.context = context;
		this.layoutResourceId = layoutResourceId;		
		inflater = context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) 
	{
		Holder holder = null;
		// Items are drawable resource ids, unboxed here and passed straight to setImageResource.
		int imageId = this.getItem(position);
		if(row == null)
		{

				inflater = context.getLayoutInflater();
				
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new Holder();
				holder.image = (ImageView)row.findViewById(R.id.grid_item_image);
				
				row.setTag(holder);
		
		}
		else
		{
			holder = (Holder)row.getTag();
		}
		holder.image.setImageResource(imageId);
		return row;
	}
	
	static class Holder  {
			ImageView image;		
	}	
	
}
