/*
 * Grid adapter that shows each FlirtVideoItem as a thumbnail loaded through Universal Image
 * Loader. The app logo appears while an image loads, when the URL is empty and when loading fails.
 * The item list is the caller's own ArrayList, kept by reference, so changes the caller makes show
 * after notifyDataSetChanged.
 */
package com.pelviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelviria.R;
import com.pelviria.helper.FlirtVideoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FlirtVideoAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FlirtVideoItem> arrayList;
    private DisplayImageOptions options;
    /**
     * Protected so FlirtVideoListAdapter can set a larger row layout; getView inflates whatever
     * layout this holds.
     */
    protected int layout = R.layout.flirt_video_item;

    public FlirtVideoAdapter(Context c, ArrayList<FlirtVideoItem> items) {
        mContext = c;
        arrayList = items;
        // Images are cached both in memory and on disk, so scrolling back to a cell shows its
        // thumbnail without fetching it again.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo)
                .showImageForEmptyUri(R.drawable.application_logo)
                .showImageOnFail(R.drawable.application_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    public int getCount() {
        return arrayList.size();
    }
    public FlirtVideoItem getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // A fresh view on each call with convertView unused; the null parent means the layout
        // root's own layout params are not applied.
        View itemView = inflater.inflate(layout, null);
        ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
        ImageLoader.getInstance().displayImage(getItem(position).getImageUrl(), thumb, options);
        return itemView;
    }
}
