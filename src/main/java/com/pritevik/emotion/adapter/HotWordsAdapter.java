/*
 * Supplies the hot-word list to an adapter view, where each entry is a word shown as a coloured
 * label, with a small marker when the word is among the stored new hot words. The words come from
 * the given tags' names, or from the search_hotwords string array when no tag list is given.
 * getView picks colours by row position from two parallel ten-entry tables, one of background
 * selectors and one of text colours. It asks isNewHotWord, which reads EmotionPreferences on every
 * call, whether to show the marker.
 */
package com.pritevik.emotion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.model.TagInfo;

import java.util.ArrayList;

public class HotWordsAdapter extends BaseAdapter{
    private String[] hotWords;
    private Context context;
    
	private LayoutInflater inflater;

	/**
	 * Background selectors are indexed by position modulo the table length, and kept in the same
	 * order as indicatorColors so a row's text colour and background match.
	 */
	private static final int[] indicatorDrawables = new int[] {
		R.drawable.emotion_indicator_yellow_selector,
		R.drawable.emotion_indicator_red_selector,
		R.drawable.emotion_indicator_green_selector,
		R.drawable.emotion_indicator_blue_selector,
		R.drawable.emotion_indicator_purple_selector,
		R.drawable.emotion_indicator_yellow2_selector,
		R.drawable.emotion_indicator_orange_selector,
		R.drawable.emotion_indicator_green2_selector,
		R.drawable.emotion_indicator_blue2_selector,
		R.drawable.emotion_indicator_purple2_selector };
	
	private static final int[] indicatorColors = new int[] {
		R.color.emotion_indicator_yellow_color,
		R.color.emotion_indicator_red_color,
		R.color.emotion_indicator_green_color,
		R.color.emotion_indicator_blue_color,
		R.color.emotion_indicator_purple_color,
		R.color.emotion_indicator_yellow2_color,
		R.color.emotion_indicator_orange_color,
		R.color.emotion_indicator_green2_color,
		R.color.emotion_indicator_blue2_color,
		R.color.emotion_indicator_purple2_color};
	
    public HotWordsAdapter(Context context, ArrayList<TagInfo> tags){
        this.context = context;
        inflater = LayoutInflater.from(context);
        loadHotWords(context, tags);
    }
    
    /**
     * A null list means the bundled word array is used, while an empty list gives zero words and
     * an empty grid rather than the fallback.
     */
    private void loadHotWords(Context context, ArrayList<TagInfo> tags){
        if (tags==null) {
            hotWords = context.getResources().getStringArray(R.array.search_hotwords);
        }else{
            hotWords = new String[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                hotWords[i] = tags.get(i).getName();
            }
        }
    }
    
	@Override
	public int getCount() {
		return hotWords==null ? 0 : hotWords.length;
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
	    ViewHolder holder = null;
	    if (convertView==null) {
	        holder = new ViewHolder();  
	        convertView = inflater.inflate(R.layout.emotion_search_hot_item, null);
	        holder.text = (TextView)convertView.findViewById(R.id.search_hotwords_txtview);
	        holder.remindIcon = (ImageView) convertView.findViewById(R.id.search_hotwords_remind_new);
	        convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
	    // Visibility is set both ways on every bind, because a recycled row may still show the
	    // marker from an earlier word.
	    holder.remindIcon.setVisibility(isNewHotWord(hotWords[position]) ? View.VISIBLE : View.GONE);
	    holder.text.setText(hotWords[position]);
	    // Position 12 with ten colours picks index 12 % 10 = 2, so rows repeat the colour pattern
	    // every ten entries.
	    holder.text.setTextColor(context.getResources().getColor(indicatorColors[position%indicatorColors.length]));
	    holder.text.setBackgroundDrawable(context.getResources().getDrawable(indicatorDrawables[position%indicatorDrawables.length]));
		return convertView;
	}
	
	public final class ViewHolder {
        public TextView text;
        public ImageView remindIcon;
    }
	
	/**
	 * Containment is a plain substring test on the stored string: with "happy,sad" stored, "sad"
	 * is found at index 6 and counts as new, and a null stored value means no word is new.
	 */
	public boolean isNewHotWord(String key){
        String differentHotwords = EmotionPreferences.getInstance(context).getDifferentHotWords();
        if (differentHotwords != null && differentHotwords.indexOf(key) != -1) {
            return true;
        }
        return false;
    }
}
