/*
 * Shows the main hub as a grid of seven tiles, each opening one screen, plus a logout icon in the
 * toolbar. Tile labels, icons and colours come from three arrays kept in the same order, and a
 * tap's position picks the screen to open. Logout clears the stored login and replaces the hub
 * with the login screen; back closes the activity.
 */
package com.pelviria.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelviria.MainActivity;
import com.pelviria.R;
import com.pelviria.adapter.FeaturesAdapter;
import com.pelviria.helper.Appprefence;

public class Fragment_features extends BaseFragment {
    private View rootView;
    private GridView gridView;
    /**
     * names, icons and colors are parallel: index i of each belongs to tile i, and the switch
     * below maps the same index to a screen, so all four must change together.
     */
    private String names[] = {"Profile", "Connect", "Messages", "Flirt", "Dope Chics", "Haters", "My Matches"};
    private int icons[] = {R.drawable.ic_feature_profile, R.drawable.ic_feature_connect, R.drawable.ic_feature_messages,
            R.drawable.ic_feature_flirt, R.drawable.ic_feature_favorite, R.drawable.ic_feature_blocked, R.drawable.ic_feature_matches};
    /**
     * ARGB values with alpha 0xFF, so every tile colour is fully opaque.
     */
    private int colors[] = {0xFFD81B60, 0xFF6A1B9A, 0xFF283593, 0xFFC62828, 0xFF00695C, 0xFF455A64, 0xFFE65100};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_features, null);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        gridView.setAdapter(new FeaturesAdapter(getActivity(), names, icons, colors));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0 to 6 exist, one per tile, so a screen is always chosen.
                BaseFragment fragment = null;
                switch (position) {
                    case 0: fragment = new Fragment_Profile(); break;
                    case 1: fragment = new Fragment_Connect(); break;
                    // The Messages tile opens the nearby list.
                    case 2: fragment = new Fragment_nearby(); break;
                    case 3: fragment = new Fragment_Flirt(); break;
                    case 4: fragment = new Fragment_Favorite(); break;
                    case 5: fragment = new Fragment_Blocked(); break;
                    case 6: fragment = new Fragment_MyMatches(); break;
                }
                ((MainActivity) getActivity()).setFragmentVisible(fragment, names[position]);
            }
        });

        // The hub shows logo and logout and hides back, since it is the top screen.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.logo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText("FEATURES");
        getActivity().findViewById(R.id.ic_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Appprefence(getActivity()).cleardetail();
                // Login replaces the hub, so back from Login does not return to it logged out
                getActivity().getSupportFragmentManager().popBackStack();
                ((MainActivity) getActivity()).setFragmentVisible(new Fragment_Login(), "login");
            }
        });
        return rootView;
    }

    @Override
    public void onBack() {
        // Back from the hub closes the whole activity.
        getActivity().finish();
    }
}
