/*
 * Builds a three-button alert asking for a rating. One button sends the player to rate, one
 * records a refusal in shared preferences, and one only closes the alert.
 */
package com.quanevo.bfg.placeholder.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

/**
 * Asks the player to rate the game. Never adds one to the "never_rate_dialog" count that
 * GameActivity.isAppRated reads; later only closes the dialog.
 */
public class RateAppDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No dismiss is needed here, since an AlertDialog button closes the dialog
                        // after its listener returns.
                        GameActivity.getGameActivity().rateApp();
                    }
                })
                .setNegativeButton(R.string.rate_dialog_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A missing key counts as 0, so the first refusal stores 1, the second 2,
                        // and so on.
                        int nCount = GameActivity.m_SharedPreferences.getInt("never_rate_dialog", 0) + 1;
                        // commit writes synchronously, so the new count is stored before the
                        // dialog closes.
                        GameActivity.m_SharedPreferences.edit().putInt("never_rate_dialog", nCount).commit();
                    }
                })
                .setNeutralButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
