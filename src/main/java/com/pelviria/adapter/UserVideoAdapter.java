/*
 * Abstract grid adapter for one user's videos. Each cell shows the video thumbnail. Tapping the
 * cell calls playVideo, and tapping its remove control calls delete; both are left to the
 * subclass. userId names whose videos these are. getView compares it with the logged-in user id
 * from Appprefence to decide whether the remove control is shown at all.
 */
package com.pelviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelviria.R;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.UserVideoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public abstract class UserVideoAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must not be null, because getView calls equals on it for every cell.
     */
    private String userId;
    private ArrayList<UserVideoHelper> arrayList;
    private DisplayImageOptions options;

    public UserVideoAdapter(Context c, String userId) {
        mContext = c;
        this.userId = userId;
        arrayList = new ArrayList<>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo)
                .showImageForEmptyUri(R.drawable.application_logo)
                .showImageOnFail(R.drawable.application_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(mContext).build());
    }

    /**
     * Called with the tapped cell's item; this adapter does not play anything itself.
     */
    public abstract void playVideo(UserVideoHelper userVideoHelper);

    /**
     * Fires only from cells shown to the owner. The adapter has no remove method, so dropping the
     * item from the grid is up to the implementation.
     */
    public abstract void delete(UserVideoHelper userVideoHelper);

    public void addItem(UserVideoHelper item) {
        arrayList.add(item);
    }
    public void addItem(ArrayList<UserVideoHelper> items) {
        arrayList.addAll(items);
    }
    public int getCount() {
        return arrayList.size();
    }
    public UserVideoHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        final UserVideoHelper helper = getItem(position);
        View itemView = inflater.inflate(R.layout.user_video_item, null);
        ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
        // Loads thumb rather than url, so a video without a thumbnail shows the logo.
        ImageLoader.getInstance().displayImage(helper.thumb, thumb, options);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(helper);
            }
        });
        // The layout must contain remove; each cell either gets a listener on it or hides it, so
        // it is never visible without one.
        View remove = itemView.findViewById(R.id.remove);
        // Only the owner of the videos may delete them
        if (userId.equals(new Appprefence(mContext).getuserid())) {
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(helper);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the cell keeps no space for the hidden control.
            remove.setVisibility(View.GONE);
        }
        return itemView;
    }
}
