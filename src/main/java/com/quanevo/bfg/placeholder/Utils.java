/*
 * Shows short messages to the user through GameActivity, either as a short toast or as a titled
 * alert with one OK button that only closes it.
 */
package com.quanevo.bfg.placeholder;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class Utils {
    public static void debugToast(final String srText)
    {
        // The toast is posted to the UI thread, so debugToast can be called from any thread.
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(GameActivity.getGameActivity(), srText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike debugToast, this does not switch threads, so it must be called on the UI thread.
     */
    public static void showMessage(String srTitle, String srText)
    {
        GameActivity activity = GameActivity.getGameActivity();

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(srTitle);
        alertDialog.setMessage(srText);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }
        );

        alertDialog.show();
    }
}
