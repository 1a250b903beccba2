/*
 * Builds grid cells from three parallel arrays, where each position has a label, an icon resource
 * and a background color. The count follows the label array, so the icon and color arrays need at
 * least as many entries.
 */
package com.pelviria.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviria.R;

public class FeaturesAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Icon resource ids, indexed by the same position as web and colors.
     */
    private final int Imageid[];
    private final String web[];
    private final int colors[];

    public FeaturesAdapter(Context c, String[] web, int Imageid[], int colors[]) {
        mContext = c;
        this.Imageid = Imageid;
        this.web = web;
        this.colors = colors;

    }

    public int getCount() {
        return web.length;
    }
    /**
     * No item objects exist, so getItem returns null and every id is 0; callers work from the
     * position.
     */
    public Object getItem(int position) {
        return null;
    }
    public long getItemId(int position) {
        return 0;
    }

    // create a new View for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View grid;
        // A recycled cell is reused, and the binding below overwrites all three of its values.
        if (convertView == null)
        {
            grid = new View(mContext);
            // Inflate the View from the xml
            grid = inflater.inflate(R.layout.feature_adapter, null);
        } else
        {
            grid = convertView;
        }

        // bind the item at this position, also on recycled views
        final LinearLayout lay_message = (LinearLayout) grid.findViewById(R.id.lay_message);
        TextView textView = (TextView) grid.findViewById(R.id.text);
        ImageView imageView = (ImageView) grid.findViewById(R.id.message);
        textView.setText(web[position]);
        // mutate gives this cell its own drawable state, so setting its color does not recolor
        // other cells whose backgrounds share the same drawable resource.
        GradientDrawable bgShape = (GradientDrawable) lay_message.getBackground().mutate();
        bgShape.setColor(colors[position]);
        imageView.setImageResource(Imageid[position]);
        return grid;
    }
}
