/*
 * Collects small helpers bound to one Context: message and progress dialogs, the device id used as
 * the chat user name, applying an asset font to a view tree, a connectivity check and a file copy.
 * Dialogs are built on the stored context.
 */
package com.pelviria.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApplicationHelper {
    private Context context;

    public ApplicationHelper(Context context) {
        this.context = context;
    }

    /**
     * Shows msg with an OK button that closes the dialog, and returns the dialog.
     */
    public Dialog showMessageDialog(String msg) {
        // The OK button has no listener of its own; it only closes the dialog, so callers attach a
        // dismiss listener to the returned dialog when they need to act afterwards.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A progress dialog, not shown yet.
     */
    public ProgressDialog showProgressDialog(Context context, boolean cancelable) {
        // Built on the context passed in, not the stored one, and left for the caller to show.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    /**
     * This device's id; it is also the user's chat user name.
     */
    public String getimei() {
        // Fragment_Chat and ChatService store this value as the local side of every message.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Sets the font from assets on every TextView inside root.
     */
    public void setTypeFace(ViewGroup root, String font) {
        // font is a path inside the app's assets; the typeface is loaded once and shared by every
        // view it is applied to.
        setTypeFace(root, Typeface.createFromAsset(context.getAssets(), font));
    }

    private void setTypeFace(ViewGroup root, Typeface typeface) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Recurses into nested groups; any other TextView, including buttons and edit fields,
            // gets the font.
            if (child instanceof ViewGroup) {
                setTypeFace((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return info != null && info.isConnected();
    }

    public void noInternetConnection() {
        showMessageDialog("No internet connection. Please check your connection and try again.");
    }

    public static void copyFile(String from, String to) {
        try {
            new File(to).getParentFile().mkdirs();
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int read;
            // Copies 8 KB at a time until read returns -1 at end of file.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
