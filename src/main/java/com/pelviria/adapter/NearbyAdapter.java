/*
 * Keeps its own list, which callers fill with addItems, replaceItems or addItem and shrink with
 * remove. None of these calls notifyDataSetChanged, so callers must refresh the view themselves.
 * update merges fresh profile data into matching rows in place and leaves the chat fields that
 * TableHelper.getUserList1 filled in. getView builds a new row on each call and shows the unread
 * badge only for a positive count.
 */
package com.pelviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviria.R;
import com.pelviria.helper.NearbyHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * A row per chat friend: photo, name, last message and unread count. Each row view carries its
 * NearbyHelper as its tag.
 */
public class NearbyAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NearbyHelper> arrayList;
    private DisplayImageOptions options;

    public NearbyAdapter(Context c) {
        mContext = c;
        arrayList = new ArrayList<>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo)
                .showImageForEmptyUri(R.drawable.application_logo)
                .showImageOnFail(R.drawable.application_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Appends after the rows already held, so adding the same friend twice shows it twice.
     */
    public void addItems(ArrayList<NearbyHelper> items) {
        arrayList.addAll(items);
    }

    /**
     * Clears first, so the list takes the order and content of items exactly; the elements are
     * copied into this adapter's own list.
     */
    public void replaceItems(ArrayList<NearbyHelper> items) {
        arrayList.clear();
        arrayList.addAll(items);
    }

    public void addItem(NearbyHelper item) {
        arrayList.add(item);
    }

    /**
     * Refreshes the row of the same user (same user id, or same imei) with the item's id, imei,
     * name and photo; its last message and unread count stay.
     */
    public void update(NearbyHelper item) {
        // Every matching row is changed, not only the first; e.g. with item id "5" and imei "abc",
        // both a row with id "5" and another row with imei "abc" take its values. When item.id is
        // null, matching goes by imei alone and the row's id becomes null.
        for (NearbyHelper helper : arrayList) {
            if ((item.id != null && item.id.equals(helper.id)) || (item.imei != null && item.imei.equals(helper.imei))) {
                helper.id = item.id;
                helper.imei = item.imei;
                helper.username = item.username;
                helper.userPhotos = item.userPhotos;
            }
        }
    }

    /**
     * Removes the first element equal to item; the tag of a row from getView is the same object
     * held here.
     */
    public void remove(NearbyHelper item) {
        arrayList.remove(item);
    }

    /**
     * position must lie in 0..getCount()-1; otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        arrayList.remove(position);
    }

    public int getCount() {
        return arrayList.size();
    }

    public NearbyHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row each time, so the unread badge starts with the layout's own visibility and
        // only a positive count makes it visible.
        View row = LayoutInflater.from(mContext).inflate(R.layout.nearby_adapter, null);
        NearbyHelper helper = getItem(position);
        CircleImageView img = (CircleImageView) row.findViewById(R.id.img);
        TextView userName = (TextView) row.findViewById(R.id.userName);
        TextView message = (TextView) row.findViewById(R.id.message);
        TextView unread = (TextView) row.findViewById(R.id.unread);

        userName.setText(helper.username);
        // getlastmessage gives null for a friend with no messages; the preview line is then blank.
        message.setText(helper.chatMessageHelper != null ? helper.chatMessageHelper.msg : "");
        if (helper.unReadMessages > 0) {
            unread.setText(String.valueOf(helper.unReadMessages));
            unread.setVisibility(View.VISIBLE);
        }
        // A null or blank photo skips loading and leaves the layout's default image.
        if (helper.userPhotos != null && helper.userPhotos.trim().length() > 0) {
            ImageLoader.getInstance().displayImage(helper.userPhotos, img, options);
        }
        row.setTag(helper);
        return row;
    }
}
