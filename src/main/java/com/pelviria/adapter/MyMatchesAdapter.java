/*
 * Grid adapter for match results. Each cell shows the name with age, the city and a round photo.
 * Tapping a cell opens Fragment_Profile for that match through MainActivity.setFragmentVisible.
 * Items are only appended through addItem, and the adapter never calls notifyDataSetChanged
 * itself.
 */
package com.pelviria.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviria.MainActivity;
import com.pelviria.R;
import com.pelviria.fragment.Fragment_Profile;
import com.pelviria.helper.MyMatchesHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyMatchesAdapter extends BaseAdapter {
    /**
     * Typed as MainActivity rather than Context because the click handler calls setFragmentVisible
     * on it.
     */
    private MainActivity mContext;
    private ArrayList<MyMatchesHelper> arrayList;
    private DisplayImageOptions options;

    public MyMatchesAdapter(MainActivity c) {
        mContext = c;
        arrayList = new ArrayList<>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo)
                .showImageForEmptyUri(R.drawable.application_logo)
                .showImageOnFail(R.drawable.application_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        // ImageLoader is a process-wide singleton; this calls init on it with a default
        // configuration built from the activity.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(mContext).build());
    }

    public void addItem(MyMatchesHelper item) {
        arrayList.add(item);
    }
    public int getCount() {
        return arrayList.size();
    }
    public MyMatchesHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        MyMatchesHelper helper = getItem(position);
        View grid = inflater.inflate(R.layout.my_matches_adapter, null);

        ((TextView) grid.findViewById(R.id.nameyear)).setText(helper.name + ", " + helper.age + " year");
        ((TextView) grid.findViewById(R.id.city)).setText(helper.city);
        // image must not be null, because trim is called on it; a blank URL skips loading and
        // leaves the layout's own image in place.
        if (helper.image.trim().length() > 0) {
            ImageLoader.getInstance().displayImage(helper.image, (CircleImageView) grid.findViewById(R.id.img), options);
        }
        // The item goes on the view's tag so the click listener reads the tapped match from v
        // instead of capturing the position.
        grid.setTag(helper);
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_Profile profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                // Fragment_Profile receives only the user id; e.g. tapping a match whose userId is
                // "42" opens the profile with user_id "42", and "profile" is passed along to
                // setFragmentVisible.
                bundle.putString("user_id", ((MyMatchesHelper) v.getTag()).userId);
                profile.setArguments(bundle);
                mContext.setFragmentVisible(profile, "profile");
            }
        });
        return grid;
    }
}
