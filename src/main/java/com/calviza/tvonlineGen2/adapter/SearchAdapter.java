/*
 * Shows search-result rows, each with a channel icon, a name and a favorite toggle. The name is in
 * Thai when the device language is Thai, and in English otherwise. Rows are recycled through a
 * tag-held holder, and each bind re-reads the favorite state from Storage. A click on the heart
 * updates Storage and then calls back the hosting Context, which must implement
 * OnClickInSearchAdapter or the click throws ClassCastException.
 */
package com.calviza.tvonlineGen2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calviza.tvonlineGen2.R;
import com.calviza.tvonlineGen2.item.Channel;
import com.calviza.tvonlineGen2.utility.Storage;
import com.calviza.tvonlineGen2.utility.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
	/**
	 * Not set at construction: it is resolved from the context on each favorite click.
	 */
	private OnClickInSearchAdapter onClickInSearchAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	// Session
	private Context context = null;
	/**
	 * Reassigned on every getView call to wrap the row being bound.
	 */
	private AQuery aq;
	
	// ArrayList
	private ArrayList<Channel> channel = new ArrayList<Channel>();
	
	// Initial
	private int boxChannelSize;
	/**
	 * Read once in the constructor, so a later language change only shows in a newly built
	 * adapter.
	 */
	private String localLang;
	
	public SearchAdapter(Context context, int boxChannelSize) {
		this.context        = context;
		this.boxChannelSize = boxChannelSize;
		
		// getLanguage returns a lowercase language code, for example "th" on a Thai-locale device.
		localLang = context.getResources().getConfiguration().locale.getLanguage();
		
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

	public void setChannel(ArrayList<Channel> channel) {
		this.channel = channel;
	}
	
	public void addChannel(Channel c) {
		this.channel.add(c);
	}
	
	public void clear() {
		this.channel.clear();
	}
	

	
	@Override
	public int getCount() {
		return this.channel.size();
	}

	@Override
	public Object getItem(int position) {
		return this.channel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so that the posted Runnable and the click listener can capture it.
		final Channel c = (Channel)getItem(position);
		HolderChannel holderChannel = null;
		
		if ( convertView == null ) {
			holderChannel = new HolderChannel();
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_channel, parent, false);
            
			holderChannel.channelName    = convertView.findViewById(R.id.channelName);
			holderChannel.bgIcon    	 = convertView.findViewById(R.id.bg_icon);
	        holderChannel.channelImage   = convertView.findViewById(R.id.channel_image);
	        holderChannel.btnFavorite   = convertView.findViewById(R.id.btnFavorite);
	        
	        convertView.setTag(holderChannel);
		
		} else {
			holderChannel = (HolderChannel) convertView.getTag();
		}
        
        aq = new AQuery(convertView);
        
        // Size
        aq.id(R.id.box_icon_channel).width( boxChannelSize , false).height( boxChannelSize , false);
        // The favorite button gets the same square size as the icon box.
        aq.id(R.id.btnFavorite).width( boxChannelSize , false).height( boxChannelSize , false);
        
        
        // A final copy is needed for the anonymous classes, because holderChannel is assigned in
        // two branches.
        final HolderChannel holderChannel2 = holderChannel;
        // The image binding is queued on the view's UI thread and runs after this getView call
        // returns.
        holderChannel.channelImage.post(new Runnable() {
            public void run() {
            	aq.id(holderChannel2.bgIcon).image(R.mipmap.bg_icon);
                imageLoader.displayImage(c.getImage(), holderChannel2.channelImage, options);
                
            }
        });
        
        // Only "th" chooses the Thai name; every other language uses the English name, with
        // surrounding whitespace trimmed in both cases.
        if ( localLang.equals("th") ) {
        aq.id(holderChannel.channelName).text(c.getNameTH().trim());
        
        } else {
        	 aq.id(holderChannel.channelName).text(c.getName().trim());
        }
        
        // A new listener is attached on each bind, replacing the one from the row this view last
        // showed, so a click always acts on the current channel.
        holderChannel.btnFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the button itself along with the channel id to Storage.
				Storage.getInstance(context).setFavorite(c.getId(), holderChannel2.btnFavorite);
				
				try {
	                // The cast runs at click time; a host that does not implement the interface
	                // fails here with a rethrown ClassCastException.
	                onClickInSearchAdapter = (OnClickInSearchAdapter) context;
	            } catch (ClassCastException e) {
	                throw new ClassCastException(" must implement OnClickInSearchAdapter");
	            }
				
				onClickInSearchAdapter.onClickInSearchAdapter();
			}
		});
        
        // The heart icon is chosen from stored state on every bind, so a recycled row never keeps
        // the previous channel's icon.
        if ( Storage.getInstance(context).checkFavorite(c.getId()) ) {
        	 aq.id(holderChannel.btnFavorite).image(R.drawable.ic_favorite_red_48dp);
        } else {
        	 aq.id(holderChannel.btnFavorite).image(R.drawable.ic_favorite_border_red_48dp);
        }
        
		return convertView;
		
		
	}
	
	private static class HolderChannel {
		TextView channelName;
        ImageView bgIcon;
        ImageView channelImage;
        ImageView btnFavorite;
    }
	
	/**
	 * The host activity implements this to be told after a favorite toggle.
	 */
	public interface OnClickInSearchAdapter {
        void onClickInSearchAdapter();
    }

}
