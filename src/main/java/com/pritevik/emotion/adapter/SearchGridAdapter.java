/*
 * Binds search results to a grid of cards, each with a thumbnail and its text with every
 * occurrence of the search keyword coloured. Thumbnails go through one shared ImageLoader with
 * small caches. While loading is paused, each bound image view is still passed to loadImageBitmap
 * but is also queued; reloadAll turns loading back on, calls onReload on every queued view and
 * empties the queue. refresh and cancelLoading both move the loader's cached bitmaps to its soft
 * cache, and refresh also redraws the grid.
 */
package com.pritevik.emotion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.image.ImageLoader;
import com.pritevik.emotion.listener.ReloadListener;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.util.BitmapHelper;
import com.pritevik.emotion.view.ImageViewForHeadCompound;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchGridAdapter extends BaseAdapter{
    private String keyword = "";
    private ArrayList<EmotionItem> items;
    private Context context;
    private LayoutInflater inflater;
    private int highlightColor;
    /**
     * The position map is handed in and out through its getter and setter, and nothing in this
     * adapter reads or writes its entries.
     */
    private HashMap<Integer, Integer> positionMap;
    private static final String TAG = "SearchGridViewAdapter";
    private Bitmap loadFailBitmap;
    private Bitmap loadingBitmap;
    private ImageLoader thumbLoader;
    ImageLoader imageLoader;
    private boolean loadingEnabled = true;
    /**
     * Holds image views bound while loading was paused, waiting for reloadAll, with each view
     * present at most once.
     */
    private ArrayList<ReloadListener> reloadables = new ArrayList<ReloadListener>();
    @SuppressLint("UseSparseArrays")
	public SearchGridAdapter(Context context, String keyword, ArrayList<EmotionItem> items){
        this.context = context;
        this.keyword = keyword;
        this.items = items;
        inflater = LayoutInflater.from(context);
        highlightColor = context.getResources().getColor(R.color.keyWordColor);
        positionMap = new HashMap<Integer, Integer>();
        loadFailBitmap = BitmapHelper.decodeResource(context, R.drawable.emotion_load_fail);
        this.loadingBitmap = BitmapHelper.decodeResource(context,
                R.drawable.emotion_loading);
        // One loader serves every cell, with memory and soft cache sizes of 5 and 10 set before
        // any view uses it.
        thumbLoader = new ImageLoader(context, null);
        thumbLoader.setMemoryCacheSize(5);
        thumbLoader.setSoftCacheSize(10);
    }
    
    public HashMap<Integer, Integer> getPositionMap() {
		return positionMap;
	}

	public void setPositionMap(HashMap<Integer, Integer> positionMap) {
		this.positionMap = positionMap;
	}
	
	public void resumeLoading(){
        this.loadingEnabled = true;
    }

    public void pauseLoading() {
        this.loadingEnabled = false;
    }
    public void reloadAll(){
        this.loadingEnabled = true;
        for (ReloadListener reloadable : reloadables) {
            reloadable.onReload();
        }
        reloadables.clear();
    }
	@Override
	public int getCount() {
		return items==null ? 0 : items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null) {
	        convertView = inflater.inflate(R.layout.emotion_search_gridview_item, null);
            holder = new ViewHolder();
            holder.image = (ImageViewForHeadCompound) convertView.findViewById(R.id.search_itemImage);
            // configure image view
            ImageViewForHeadCompound.DisplayConfig config = new ImageViewForHeadCompound.DisplayConfig();
            config.setLoadingBitmap(loadingBitmap);
            config.setFailedBitmap(loadFailBitmap);
            config.setImageLoader(thumbLoader);
            config.setEnabled(false);
            holder.image.setConfig(config);
            holder.text = (TextView) convertView.findViewById(R.id.search_itemText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EmotionItem item = items.get(position);
        // A click passes the card id on to the card editor.
        holder.cardId=  item.getId();
        holder.image.setTag(item.getThumbnail());
        holder.image.setPosition(position);

        holder.text.setText(this.highlightKeyword(item.getDetail().getText(), keyword));
        
        // Removing before adding keeps a recycled view queued once, even when it is rebound
        // several times during the pause.
        if (!loadingEnabled) {
            if (reloadables.contains(holder.image)) {
                reloadables.remove(holder.image);
            }
            reloadables.add(holder.image);
        }
        // The current loading flag is passed along, and the views bound while it is false are the
        // ones queued above for reloadAll.
        holder.image.loadImageBitmap(item, false, loadingEnabled);
		return convertView;
	}

    private SpannableStringBuilder highlightKeyword(String message,
            String keyword) {
        // The "{%n}" placeholder is replaced by the nickname string before searching, so a keyword
        // can also match text inside the substituted name.
        String displayMsg = message.replace("{%n}", context.getResources()
                .getString(R.string.emtion_card_nick_name));
        SpannableStringBuilder style = new SpannableStringBuilder(displayMsg);
        // An empty keyword colours the whole text black rather than leaving it unstyled.
        if (keyword.length() == 0) {
            ForegroundColorSpan colornormal = new ForegroundColorSpan(Color.BLACK);
            style.setSpan(colornormal, 0, displayMsg.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            int kwstart = 0;
            while ((kwstart = displayMsg.indexOf(keyword, kwstart)) != -1) {
                ForegroundColorSpan color = new ForegroundColorSpan(
                        highlightColor);
                style.setSpan(color, kwstart, kwstart + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Advancing by one instead of by the keyword length also marks overlapping
                // matches, so keyword "aa" in "aaa" gives spans from 0 to 2 and from 1 to 3.
                kwstart++;
            }
        }
        return style;
    }
    
    public void cancelLoading() {
        thumbLoader.moveAllToSoftCache();
    }
    
    public void refresh() {
        thumbLoader.moveAllToSoftCache();
        this.notifyDataSetChanged();
    }
    
    public static class ViewHolder {
        ImageViewForHeadCompound image;
        public int cardId;
        TextView text;
    }
}
