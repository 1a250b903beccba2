/*
 * Shows the terms layout, and its back button only finishes the activity, returning to whichever
 * screen opened it.
 */
package com.pelviria;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class TermsOfServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
