/*
 * Serves a grid of square channel icons from a list of Channel items that callers replace, append
 * to or empty. Each cell is inflated once, and its image views are kept in a holder on the view's
 * tag so the cell can be reused on scroll. Icons load asynchronously through the shared image
 * loader, using display options built once in the constructor. None of the list mutators notify
 * the attached view, so callers must refresh it themselves.
 */
package com.calviza.tvonlineGen2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.calviza.tvonlineGen2.R;
import com.calviza.tvonlineGen2.item.Channel;
import com.calviza.tvonlineGen2.utility.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class RandomChannelAdapter extends BaseAdapter {
	/**
	 * Process-wide loader singleton, shared with every other adapter that calls getInstance().
	 */
	private ImageLoader imageLoader;
	/**
	 * Shared by every cell: a placeholder while loading, the launcher icon for an empty URI or a
	 * failed load, caching in memory and on disk, and RGB_565 bitmaps at two bytes per pixel.
	 */
	private DisplayImageOptions options;
	
	// Session
	private Context context = null;
	/**
	 * Rebuilt in each getView call, so it only ever wraps the cell being bound.
	 */
	private AQuery aq;
	
	// ArrayList
	private ArrayList<Channel> channel = new ArrayList<Channel>();
	
	// Initial
	private int columnRandomW;
	
	/**
	 * columnRandomW is a pixel length used as both the width and the height of each icon box,
	 * which keeps every tile square.
	 */
	public RandomChannelAdapter(Context context, int columnRandomW) {
		this.context      = context;
		this.columnRandomW = columnRandomW;
		
		
		this.imageLoader = ImageLoader.getInstance();
		
		this.options = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(500))
		.displayer(new RoundedBitmapDisplayer(Utils.round_icon))
		.showImageOnLoading(R.mipmap.tv_online)
		.showImageForEmptyUri(R.mipmap.ic_launcher)
		.showImageOnFail(R.mipmap.ic_launcher)
		.delayBeforeLoading(100)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * Keeps the caller's list object itself, so later addChannel and clear calls change the
	 * caller's list too.
	 */
	public void setChannel(ArrayList<Channel> channel) {
		this.channel = channel;
	}
	
	public void addChannel(Channel c) {
		this.channel.add(c);
	}
	
	/**
	 * Empties the list in place; if that list came from setChannel, the caller's copy is emptied
	 * as well.
	 */
	public void clear() {
		this.channel.clear();
	}
	

	
	@Override
	public int getCount() {
		return this.channel.size();
	}

	@Override
	public Object getItem(int position) {
		// ArrayList.get throws IndexOutOfBoundsException for any position outside 0 to
		// getCount()-1.
		return this.channel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Channel c = (Channel)getItem(position);
		HolderChannel holderChannel = null;
		
		// The layout is inflated only for a fresh cell; a recycled cell reuses the holder stored
		// in its tag, which avoids repeated findViewById calls.
		if ( convertView == null ) {
			holderChannel = new HolderChannel();
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false lets the XML layout params apply while the
			// grid adds the view itself.
			convertView = inflater.inflate(R.layout.item_channel_grid_view, parent, false);
            
			holderChannel.bgIcon    	= convertView.findViewById(R.id.bg_icon);
	        holderChannel.channelImage  = convertView.findViewById(R.id.channel_image);
	        
	        convertView.setTag(holderChannel);
		
		} else {
			holderChannel = (HolderChannel) convertView.getTag();
		}
        
        aq = new AQuery(convertView);
        
        // Size
        aq.id(R.id.box_icon_channel).width( columnRandomW , false).height( columnRandomW , false);
        
        // The load is asynchronous; the loading placeholder stays in the view until the bitmap
        // arrives.
        imageLoader.displayImage(c.getImage(), holderChannel.channelImage, options);
        
        // The background is set on every bind, so recycled cells always show it.
        aq.id(holderChannel.bgIcon).image(R.mipmap.bg_icon);
        
        imageLoader.displayImage(c.getImage(), holderChannel.channelImage, options);
        
		return convertView;
	}
	
	/**
	 * Caches the two image views found in a cell so a rebind needs no lookups.
	 */
	private static class HolderChannel {
        ImageView bgIcon;
        ImageView channelImage;
    }

}
