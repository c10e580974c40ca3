/*
 * Supplies intro pages from the introImages table, inflating the same last-page layout for each
 * and showing its start button only on the final position. The button is kept as the row view's
 * tag. Its click goes to whichever OnStartClickListener is set at click time, so a listener set
 * after the views exist still receives it.
 */
package com.pritevik.emotion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pritevik.emotion.R;

public class IntroAdapter extends BaseAdapter {

    public interface OnStartClickListener {
        public void onStartClick(View v);
    }

    /**
     * With one entry here getCount is 1, so position 0 is also the last page and the start button
     * is shown.
     */
    public static final int[] introImages = new int[]{
            R.drawable.new_version_intro,
    };

    private Context context;
    private ViewGroup parent = null;
    private static long lastId = -1;
    private OnStartClickListener listener = null;

    public IntroAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return introImages.length;
    }

    public void setOnStartClickListener(OnStartClickListener l) {
        listener = l;
    }

    @Override
    public Object getItem(int position) {
        return introImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.version_intro_last_page, null);
            // The button is stored as the tag so recycled views reach it without another lookup,
            // and getView relies on this tag being a Button.
            convertView.setTag(convertView.findViewById(R.id.startUseBtn));
            ((Button) convertView.getTag()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStartClick(v);
                    }
                }
            });
        }
        Button button = (Button) convertView.getTag();
        if (position == getCount() - 1) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        return convertView;
    }
}
