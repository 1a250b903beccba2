/*
 * Shows ConnectHelper users as list items with a name and a photo, and opens Fragment_Profile for
 * the tapped user. Each photo is fetched through the shared ImageLoader and stretched to 250 by
 * 200 dp. The scaled bitmap is put in the item's ImageView, and the view is then tagged with the
 * photo URL. A click stops the loader's tasks and passes the user id to the profile fragment. If
 * the tag is set, the click also passes the displayed bitmap, before MainActivity shows the
 * fragment.
 */
package com.pelviria.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviria.MainActivity;
import com.pelviria.R;
import com.pelviria.fragment.Fragment_Profile;
import com.pelviria.helper.ConnectHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ConnectListAdapter extends BaseAdapter {
    private ArrayList<ConnectHelper> arrayList;
    private MainActivity context;
    /**
     * Uses the application logo while loading, for an empty URI and on failure, with memory and
     * disk caching.
     */
    private DisplayImageOptions options;

    public ConnectListAdapter(MainActivity context) {
        this.context = context;
        arrayList  = new ArrayList<ConnectHelper>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo) // resource or drawable
                .showImageForEmptyUri(R.drawable.application_logo) // resource or drawable
                .showImageOnFail(R.drawable.application_logo) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }
    /**
     * Appends without notifying; the list shows new items only after notifyDataSetChanged is
     * called.
     */
    public void addItem(ConnectHelper item) {
        arrayList.add(item);
    }


    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public ConnectHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh item on every call and ignores convertView.
        View itemView =  layoutInflater.inflate(R.layout.ic_connect_list_item, null);
        final ConnectHelper connectHelper = getItem(position);
        final ImageView userImage = (ImageView) itemView.findViewById(R.id.userImage);
        TextView userName = (TextView) itemView.findViewById(R.id.userName);
        // A blank URL skips loading, and the item keeps the layout's image; userPhotos must be
        // non-null or trim throws.
        if(connectHelper.userPhotos.trim().length() > 0)
        {
            // loadImage only fetches the bitmap; nothing reaches userImage until onLoadingComplete
            // sets it.
            ImageLoader.getInstance().loadImage(connectHelper.userPhotos, options, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bmp)
                {

                    try {
                        int width = bmp.getWidth();
                        int height = bmp.getHeight();
                        // 250 by 200 dp converted to pixels for this density, e.g. 500 by 400 px
                        // at density 2.0.
                        int newWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());
                        int newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics());
                        Log.d("cosm", "resize image "+newWidth+"*"+newHeight);
                        // calculate the scale
                        float scaleWidth = ((float) newWidth) / width;
                        // Width and height scale separately, so the aspect ratio follows the
                        // target, not the source. For example, a 1000 by 1000 source at density
                        // 2.0 gives factors 0.5 and 0.4.
                        float scaleHeight = ((float) newHeight) / height;
                        // createa matrix for the manipulation
                        Matrix matrix = new Matrix();
                        // resize the bit map
                        matrix.postScale(scaleWidth, scaleHeight);
                        // false turns off filtering while the matrix resamples the source into a
                        // new bitmap.
                        Bitmap scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
                        userImage.setImageBitmap(scaledBitmap);
                        // The tag is set only after the scaled bitmap is shown, so a set tag means
                        // the drawable holds that bitmap.
                        userImage.setTag(connectHelper.userPhotos);

                    }
                    catch (Exception e) {
                        // If scaling fails, the image and its tag stay unchanged, and a click
                        // passes no bitmap.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }
            });
        }
        userName.setText(connectHelper.username);
        itemView.setTag(connectHelper);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the shared loader's running and pending tasks before switching screens.
                ImageLoader.getInstance().stop();
                ConnectHelper helper = (ConnectHelper) v.getTag() ;
                Fragment_Profile profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id",helper.id);
                profile.setArguments(bundle);
                // v is the clicked item, so this finds that item's own image view.
                ImageView userImage = (ImageView) v.findViewById(R.id.userImage);
                if(userImage.getTag() != null) {
                    // The cast holds because setImageBitmap wraps the bitmap in a BitmapDrawable.
                    Bitmap bitmap = ((BitmapDrawable) userImage.getDrawable()).getBitmap();
                    profile.setBitmap(bitmap);
                }
                context.setFragmentVisible(profile,"profile");
            }
        });
        return itemView;
    }
}
