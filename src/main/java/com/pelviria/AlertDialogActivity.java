package com.pelviria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelviria.helper.Appprefence;

/**
 * Tells that this account could not be verified on this device; OK clears the stored user and
 * opens MainActivity, which then shows Login.
 */
public class AlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Appprefence appprefence = new Appprefence(AlertDialogActivity.this);
                appprefence.cleardetail();
                appprefence.setAccountVerify(false);
                Intent intent = new Intent(AlertDialogActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
