/*
 * Hosts the app's screens as fragments in R.id.container and routes navigation among them.
 * onCreate either hands off to AlertDialogActivity or picks the first fragment from Appprefence
 * flags. Fragment changes in this file go through setFragmentVisible, which pushes a back-stack
 * entry named after the fragment class. Both the hardware back key and btnBack call onBack, which
 * pops the stack while more than one entry remains and otherwise lets the showing BaseFragment
 * decide. Activity results are passed on to whichever fragment fills the container.
 */
package com.pelviria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.pelviria.fragment.BaseFragment;
import com.pelviria.fragment.Fragment_Connect;
import com.pelviria.fragment.Fragment_Connect_Filter;
import com.pelviria.fragment.Fragment_Login;
import com.pelviria.fragment.Fragment_features;
import com.pelviria.fragment.Fragment_nearby;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.ExceptionHandler;

public class MainActivity extends AppCompatActivity {
    Intent chatIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Appprefence appprefence=new Appprefence(this);
        // When the account-verify flag is set, the activity hands off to AlertDialogActivity and
        // finishes at once, so no fragment is added and btnBack gets no listener.
        if(appprefence.getAccountVerify()){
            Intent i = new Intent(this, AlertDialogActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else{
            findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });

            if(appprefence.getfacebook()){
                setFragmentVisible(new Fragment_features(), "features");
                // The null and containsKey checks come first so the start value is only read when
                // it exists; with start equal to msg the stack ends as features then nearby, so
                // back from nearby returns to features.
                if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("start") && getIntent().getStringExtra("start").equals("msg")){
                    setFragmentVisible(new Fragment_nearby(), "nearby");
                }
            }else if(appprefence.getEmail().toString().trim().length()==0){
                setFragmentVisible(new Fragment_Login(), "login");
            }else{
                setFragmentVisible(new Fragment_features(), "features");
            }
        }

    }

    public void setFragmentVisible(BaseFragment fragment, String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();


        // For these three fragment types the current top entry is popped first, so the new
        // fragment takes its place instead of stacking on it; with a stack of features then
        // nearby, showing Fragment_Connect leaves features then Fragment_Connect.
        if (fragment instanceof Fragment_features) {
            fragmentManager.popBackStack();
        }

        if (fragment instanceof Fragment_Connect) {
            fragmentManager.popBackStack();

        }
        if (fragment instanceof Fragment_Connect_Filter) {
            fragmentManager.popBackStack();

        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that a fragment which started an activity for a result receives that result
        // through this activity.
        getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean response = false;
        // Returning true consumes the back key, so the default handling that would finish the
        // activity never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            response = true;
        } else {
            response = super.onKeyDown(keyCode, event);
        }
        return response;
    }


    public void onBack() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // With two or more entries the top one is popped; at the last entry the showing
            // fragment's own onBack decides what back means.
            if (fm.getBackStackEntryCount() > 1) {
                FragmentTransaction ft = fm.beginTransaction();
                fm.popBackStack();
                ft.commitAllowingStateLoss();
            } else {
                BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.container);
                fragment.onBack();

            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.appendLog(e);
            ExceptionHandler.appendLog(" OnBack MainActivity Finishing App");
            finish();
        }
    }

}
