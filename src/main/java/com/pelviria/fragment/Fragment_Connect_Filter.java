/*
 * Shows a search filter form made of one age text field and fourteen spinners, each filled from
 * its own string-array resource. When the search button is clicked, it reads the chosen values
 * into the u_ fields, packs them into a Bundle and hands a new Fragment_Connect to
 * MainActivity.setFragmentVisible under the tag "connect". onCreateView inflates the layout, sets
 * which toolbar controls of the host activity are visible, and then calls init. init must run
 * after rootView is assigned because every view lookup goes through it. onBack returns to
 * Fragment_Connect without any filter arguments.
 */
package com.pelviria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelviria.MainActivity;
import com.pelviria.R;

public class Fragment_Connect_Filter extends BaseFragment{
    private View rootView;
    Button  buttonSearch;
    private EditText age;
    private Spinner classification,relationalStatus,zodiacSign,professional,incom_level,ethnicity,fav_movie,do_smoke,do_drink,do_exercise,ideal_spot,look_for,pets,kids;
    /**
     * Each filter value starts as an empty string, so a spinner that is never moved off position 0
     * is sent as "".
     */
    String u_classification ="";
    String u_age ="";
    String u_rel_status ="";
    String u_zodiac_sign ="";
    String u_occ ="";
    String u_income_level ="";
    String u_eth ="";
    String u_kids ="";
    String u_fav_mov ="";
    String u_drink ="";
    String u_smoke ="";
    String u_exercise ="";
    String u_ideal_spot ="";
    String u_here_for ="";
    String u_pets ="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the returned view is the one the fragment
        // manager attaches; init relies on this field being set first.
        rootView=inflater.inflate(R.layout.fragment_fragment__connect__filter,null);
        // The toolbar controls live in the activity's layout, not in rootView, so they are looked
        // up through getActivity(). Of those touched here, only the toolbar and the back button
        // are made visible; the rest are hidden while this form is open.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        init();
        return rootView;
    }

    public void init(){
        // Every lookup goes through rootView, so init only works once onCreateView has inflated
        // the layout.
        age=(EditText)rootView.findViewById(R.id.age);
        professional=(Spinner)rootView.findViewById(R.id.profession);
        relationalStatus=(Spinner)rootView.findViewById(R.id.rel_status);
        ethnicity=(Spinner)rootView.findViewById(R.id.ethinicity);
        zodiacSign=(Spinner)rootView.findViewById(R.id.zodiac_sign);
        classification=(Spinner)rootView.findViewById(R.id.classification);
        kids=(Spinner)rootView.findViewById(R.id.kids);
        incom_level = (Spinner)rootView.findViewById(R.id.income_level);
        do_smoke=(Spinner)rootView.findViewById(R.id.smoke);
        do_drink=(Spinner)rootView.findViewById(R.id.drink);
        do_exercise=(Spinner)rootView.findViewById(R.id.exercise);
        fav_movie=(Spinner)rootView.findViewById(R.id.fav_movie);
        ideal_spot=(Spinner)rootView.findViewById(R.id.ideal_spot);
        look_for=(Spinner)rootView.findViewById(R.id.here_for);
        pets=(Spinner)rootView.findViewById(R.id.pets);

        // Each spinner is paired with its own array resource. Item 0 of each array is what the
        // click handler treats as "no choice".
        setadapter(relationalStatus,R.array.Relationshipstatus);
        setadapter(ethnicity,R.array.ethnicity);
        setadapter(zodiacSign,R.array.zodiacsigns);
        setadapter(classification,R.array.classification);
        setadapter(kids,R.array.kids);
        setadapter(incom_level,R.array.income_level);
        setadapter(do_drink,R.array.do_drink);
        setadapter(do_smoke,R.array.do_smoke);
        setadapter(do_exercise,R.array.do_exercise);
        setadapter(fav_movie,R.array.favorite_movie);
        setadapter(ideal_spot,R.array.idelspot);
        setadapter(look_for,R.array.here_for);
        setadapter(pets,R.array.do_pets);
        setadapter(professional,R.array.occupation);


        buttonSearch=(Button)rootView.findViewById(R.id.btnSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 is skipped and the field keeps the value it already holds, which is
                // "" on first use. For example, if classification is at position 2,
                // u_classification becomes the text of the third array item.
                if (classification.getSelectedItemPosition() != 0) {
                    u_classification = classification.getSelectedItem().toString();
                }
                // Age is taken as raw text without any check or parsing, so a blank field sends an
                // empty string.
                u_age = age.getText().toString();
                if (relationalStatus.getSelectedItemPosition() != 0) {
                    u_rel_status = relationalStatus.getSelectedItem().toString();
                }
                if (zodiacSign.getSelectedItemPosition() != 0) {
                    u_zodiac_sign = zodiacSign.getSelectedItem().toString();
                }
                if (kids.getSelectedItemPosition() != 0) {
                    u_kids = kids.getSelectedItem().toString();
                }
                if (professional.getSelectedItemPosition() != 0) {
                    u_occ = professional.getSelectedItem().toString();
                }
                if (incom_level.getSelectedItemPosition() != 0) {
                    u_income_level = incom_level.getSelectedItem().toString();
                }
                if (ethnicity.getSelectedItemPosition() != 0) {
                    u_eth = ethnicity.getSelectedItem().toString();
                }
                if (fav_movie.getSelectedItemPosition() != 0) {
                    u_fav_mov = fav_movie.getSelectedItem().toString();
                }
                if (do_drink.getSelectedItemPosition() != 0) {
                    u_drink = do_drink.getSelectedItem().toString();
                }
                if (do_smoke.getSelectedItemPosition() != 0) {
                    u_smoke = do_smoke.getSelectedItem().toString();
                }
                if (do_exercise.getSelectedItemPosition() != 0) {
                    u_exercise = do_exercise.getSelectedItem().toString();
                }
                if (ideal_spot.getSelectedItemPosition() != 0) {
                    u_ideal_spot = ideal_spot.getSelectedItem().toString();
                }
                if (look_for.getSelectedItemPosition() != 0) {
                    u_here_for = look_for.getSelectedItem().toString();
                }
                if (pets.getSelectedItemPosition() != 0) {
                    u_pets = pets.getSelectedItem().toString();
                }

                // Every key matches its field name, and each of the fifteen values is put in on
                // every click, so a reader of these arguments can expect all keys to be present,
                // with "" where nothing was chosen.
                Bundle args = new Bundle();
                args.putString("u_classification", u_classification);
                args.putString("u_age", u_age);
                args.putString("u_rel_status", u_rel_status);
                args.putString("u_zodiac_sign", u_zodiac_sign);
                args.putString("u_occ", u_occ);
                args.putString("u_income_level", u_income_level);
                args.putString("u_eth", u_eth);
                args.putString("u_kids", u_kids);
                args.putString("u_fav_mov", u_fav_mov);
                args.putString("u_drink", u_drink);
                args.putString("u_smoke", u_smoke);
                args.putString("u_exercise", u_exercise);
                args.putString("u_ideal_spot", u_ideal_spot);
                args.putString("u_pets", u_pets);
                args.putString("u_here_for", u_here_for);
                // A fresh Fragment_Connect is built for each search, and its arguments are set
                // before it is handed to the activity to be shown.
                Fragment_Connect f= new Fragment_Connect();
                f.setArguments(args);
                ((MainActivity) getActivity()).setFragmentVisible(f, "connect");

            }
        });

    }

    /**
     * Uses spinner_item for the closed spinner and spinner_dropdown_item for the open list. The
     * resource is loaded through getActivity(), so this needs the fragment to be attached, as it
     * is during onCreateView.
     */
    public void setadapter(Spinner view, int array){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), array,R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        view.setAdapter(adapter);
    }


    /**
     * Back navigation builds a Fragment_Connect with no arguments, so none of the values chosen on
     * this form are carried back.
     */
    @Override
    public void onBack() {
        MainActivity mainActivity1=(MainActivity)getActivity();
        mainActivity1.setFragmentVisible(new Fragment_Connect(),"connect");
    }
}
