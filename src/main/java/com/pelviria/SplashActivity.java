/*
 * Shows the splash screen while the app starts: it installs ExceptionHandler as the default
 * handler for uncaught exceptions, starts ChatService, and then moves on to MainActivity. When
 * Appprefence reports a created account, doLogin connects and logs in to the XMPP server on a
 * background AsyncTask, retrying every ten seconds on failure, and on success stores the
 * connection in MyApplication before the move. The shared handler holds both the delayed move and
 * any pending retry, and onBackPressed clears it so neither runs after the user leaves.
 */
package com.pelviria;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.ExceptionHandler;
import com.pelviria.service.ChatService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class SplashActivity extends AppCompatActivity {

    /**
     * Main-thread handler that queues both the delayed start of MainActivity and the login
     * retries; clearing it with a null token drops all of them.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_splash_screen);
        handler = new Handler();
        // Set before anything else so that crashes on any thread, including the login task's,
        // reach ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // With a chat account on this device doLogin logs in first and posts runnable after the
        // login; otherwise runnable opens MainActivity after two seconds. The chat service starts
        // right away.
        if (new Appprefence(this).getAccountCreateion()) {
            String imei = new ApplicationHelper(this).getimei();
            doLogin(imei, imei);
        } else {
            handler.postDelayed(runnable, 2000);
        }

        // Started regardless of the login path and without waiting for it, so the service and the
        // login run side by side.
        Intent chatIntent = new Intent(SplashActivity.this, ChatService.class);
        startService(chatIntent);
    }

    /**
     * Finishing before starting MainActivity keeps the splash off the back stack, so back from
     * MainActivity does not return here.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            finish();
            System.gc();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
    };

    /**
     * The parameters are final so the retry runnable can call doLogin again with the same values;
     * each call builds a new task, progress dialog and connection.
     */
    public void doLogin(final String userName, final String password){
        new AsyncTask<Void, Void, Boolean>() {
            private XMPPTCPConnection connection;
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog=new ProgressDialog(SplashActivity.this);
                progressDialog.setMessage("Loading....");
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Port 5222 is the standard XMPP client port, and the required security mode makes
                // Smack fail the connection unless TLS is negotiated.
                XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
                        .setServiceName("im.chatserver.example")
                        .setHost("im.chatserver.example")
                        .setPort(5222)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .build();
                connection = new XMPPTCPConnection(conf);
                boolean login;
                try {
                    connection.connect();
                    // These SASLAuthentication settings are static, so they apply to every
                    // connection in the process, and they are in place before login, where the
                    // mechanism is chosen.
                    SASLMechanism mechanism = new SASLDigestMD5Mechanism();
                    SASLAuthentication.registerSASLMechanism(mechanism);
                    SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
                    SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");


                    // The server domain is appended to the user name to form the account address;
                    // from onCreate both arguments are the same getimei value.
                    connection.login(userName + "@im.chatserver.example", password);
                    // Sending available presence marks the account as online once login succeeds.
                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendPacket(presence);
                    login=true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("XMPPClient", ex.toString());
                    connection.disconnect();
                    login=false;
                }
                return login;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(!result){
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // retry the login after a delay
                    handler.removeCallbacksAndMessages(null);
                    // The retry fires after 10000 ms; clearing the queue just before leaves this
                    // as the only pending callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doLogin(userName,password);
                        }
                    },10000);
                }else{
                    Log.d("XMPP", "Logged In Successfully");
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // The live connection is kept on the application object so it outlives this
                    // activity; the cast needs that object to be a MyApplication.
                    MyApplication application=(MyApplication)getApplication();
                    application.setXmppConnection(connection);
                    // MainActivity opens two seconds after a successful login, through the same
                    // runnable as the path without an account.
                    handler.postDelayed(runnable, 2000);
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes the activity, any queued start of MainActivity
        // or login retry is dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
