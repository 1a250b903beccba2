package com.pelviria.adapter;

import android.content.Context;

import com.pelviria.R;
import com.pelviria.helper.FlirtVideoItem;

import java.util.ArrayList;

/** The Flirt list's rows: the grid's cells, larger. */
public class FlirtVideoListAdapter extends FlirtVideoAdapter {

    public FlirtVideoListAdapter(Context c, ArrayList<FlirtVideoItem> items) {
        super(c, items);
        layout = R.layout.flirt_video_list_item;
    }
}
