/*
 * Abstract grid adapter for photo thumbnails. The subclass decides what a tap does by implementing
 * onImageClick, which receives the tapped UserPhotoHelper. Items are only appended, through the
 * two addItem overloads, and nothing here removes them. Each cell loads helper.url through the
 * shared ImageLoader and shows the logo while loading, for an empty URL or when loading fails.
 */
package com.pelviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelviria.R;
import com.pelviria.helper.UserPhotoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public abstract class UserPhotosAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<UserPhotoHelper> arrayList;
    private DisplayImageOptions options;

    public UserPhotosAdapter(Context c) {
        mContext = c;
        arrayList = new ArrayList<>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo)
                .showImageForEmptyUri(R.drawable.application_logo)
                .showImageOnFail(R.drawable.application_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(mContext).build());
    }

    /**
     * Called on the main thread from a cell's click listener with that cell's item.
     */
    public abstract void onImageClick(UserPhotoHelper userPhotoHelper);

    public void addItem(UserPhotoHelper item) {
        arrayList.add(item);
    }
    /**
     * Appends all of items after the entries already held; earlier entries stay.
     */
    public void addItem(ArrayList<UserPhotoHelper> items) {
        arrayList.addAll(items);
    }
    public int getCount() {
        return arrayList.size();
    }
    public UserPhotoHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // Final so the click listener below captures this position's item rather than a later one.
        final UserPhotoHelper helper = getItem(position);
        View itemView = inflater.inflate(R.layout.user_photo_item, null);
        ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
        // A null or empty url makes the options show the logo, just as for an empty URI.
        ImageLoader.getInstance().displayImage(helper.url, thumb, options);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick(helper);
            }
        });
        return itemView;
    }
}
