/*
 * Plays a video from the URI passed to setTargetUri, which must be called before the view is
 * created or only the empty layout is shown. A cancelable progress dialog stays up while the video
 * prepares, and the prepared callback dismisses it and starts playback. The toolbar's profile
 * button opens the profile for the user id passed with the URI, and back returns to the flirt
 * screen.
 */
package com.pelviria.fragment;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelviria.MainActivity;
import com.pelviria.R;

public class VideoPlayerFragment extends BaseFragment {
    private VideoView myVideoView;
    private MediaController mediaControls;
    private ProgressDialog progressDialog;
    Uri targetUri;
    private View rootView;
    private String userid;
    /**
     * Resume point for seekTo, in milliseconds. At 0, its starting value, the prepared callback
     * starts playback; a nonzero value would seek there and pause.
     */
    private int position = 0;

    public void setTargetUri(Uri targetUri, String userID) {
        this.targetUri = targetUri;
        userid = userID;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_player_fragment, null);
        // Without a URI, the toolbar changes, the player setup and the progress dialog below are
        // all skipped.
        if (targetUri == null)
            return rootView;
        // Keeps the controller across view recreation, since the fragment field outlives the view.
        if (mediaControls == null) {
            mediaControls = new MediaController(getActivity());
        }
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.userprofile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                // The profile screen reads the user id from the "user_id" argument.
                bundle.putString("user_id", userid);
                fragment_profile.setArguments(bundle);
                ((MainActivity) getActivity()).setFragmentVisible(fragment_profile, "profile");
            }
        });

        myVideoView = (VideoView) rootView.findViewById(R.id.video_view);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Flirting...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        // A failure while setting the URI is only logged. The progress dialog then stays until the
        // user cancels it or preparation finishes.
        try {
            myVideoView.setMediaController(mediaControls);
            myVideoView.setVideoURI(targetUri);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        myVideoView.requestFocus();
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressDialog.dismiss();
                myVideoView.seekTo(position);
                if (position == 0) {
                    myVideoView.start();
                } else {
                    myVideoView.pause();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, so it is not left attached to a window that is
        // going away.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onBack() {
        MainActivity activity = (MainActivity) getActivity();
        // Back always opens a new flirt fragment, tagged "flirt".
        activity.setFragmentVisible(new Fragment_Flirt(), "flirt");
    }
}
