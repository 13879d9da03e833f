/*
 * Decides when to ask the user for an app rating, and shows the rating dialog. showRateUs is
 * called with the Application. It counts launches in the "rate_app" preferences and records the
 * first-launch time once. It returns true only after enough launches and days have passed, and
 * only while the do-not-show flag is unset. onCreateDialog builds a non-cancelable dialog around a
 * rating bar. onStart then keeps the positive button disabled until at least one star is chosen.
 * The positive and negative buttons both set the do-not-show flag, which stops all later prompts.
 */
package com.calviza.tvonlineGen2.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calviza.tvonlineGen2.R;

public class RateAppDialogFragment extends DialogFragment{
    public static final String TAG = "RateAppDialogFragment";
    public static final String DATE_FIRST_LAUNCH_TAG = "date_first_launch";
    public static final String LAUNCH_COUNT_TAG = "launch_count";
    public static final String DO_NOT_SHOW_AGAIN_TAG = "do_not_show_again";
    public static final String RATE_APP = "rate_app";
    /**
     * showRateUs returns true only when both the day threshold and the launch threshold have been
     * reached.
     */
    public static final int DAYS_UNTIL_PROMPT = 3;
    public static final int LAUNCH_UNTIL_PROMPT = 5;
    /**
     * On the positive button, a rating at or above this opens the store listing. A lower rating
     * only shows a thank-you toast.
     */
    public static final int MIN_RATE_STAR = 4;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Call this once per launch: every call increments the stored count, even when it returns
     * false. For example, the fifth call within three days has a count of 5 but fails the time
     * test, so it returns false. The first call after day three returns true.
     */
    public static boolean showRateUs(Application application){
        final SharedPreferences sharedPrefs = application.getSharedPreferences(RATE_APP, Context.MODE_PRIVATE);
        // Once the flag is set, the method returns before touching the counters, so the count
        // stops growing.
        if ( sharedPrefs == null || sharedPrefs.getBoolean(DO_NOT_SHOW_AGAIN_TAG, false)) {
            return false;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();

        Long launch_count = sharedPrefs.getLong(LAUNCH_COUNT_TAG, 0);
        launch_count += 1;
        editor.putLong(LAUNCH_COUNT_TAG, launch_count);

        // Zero means no first-launch time has been stored yet. The current time is stored once and
        // reused by every later call.
        Long date_firstLaunch = sharedPrefs.getLong(DATE_FIRST_LAUNCH_TAG, 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(DATE_FIRST_LAUNCH_TAG, date_firstLaunch);
        }
        // apply writes in the background. The check below uses the local values, so it does not
        // depend on the write finishing.
        editor.apply();

        if (launch_count >= LAUNCH_UNTIL_PROMPT) {
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. This still fits in int arithmetic before
            // it is added to the long first-launch time.
            if ( System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The button listeners capture this editor. Changes are applied only when the positive or
        // negative button is pressed.
        final SharedPreferences.Editor editor = getActivity().getSharedPreferences(RATE_APP, Context.MODE_PRIVATE).edit();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.rate_app_dialog, null);
        final RatingBar ratingBar = view.findViewById(R.id.ratingBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getString(R.string.rate_dialog_title);
        String msg = getString(R.string.rate_dialog_message);
        builder.setView(view);

        // With setCancelable(false), back presses and taps outside the dialog do nothing. The
        // three buttons are the only way to close it.
        builder.setMessage(msg)
                .setTitle(title)
                .setIcon(getActivity().getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton(getActivity().getString(R.string.rate_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The flag is set before the rating is checked, so any positive
                                // press ends future prompts, whatever the rating.
                                editor.putBoolean(DO_NOT_SHOW_AGAIN_TAG, true);
                                editor.apply();

                                // getRating returns a float. For example, 3.5 stars is below 4 and
                                // only gets the toast.
                                if ( ratingBar.getRating() >= MIN_RATE_STAR) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                                    } catch (ActivityNotFoundException e) {
                                        // This runs when no app handles the market: URI. The same
                                        // package's listing is then opened as a web page.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.thank_for_rate),
                                            Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        })
                .setNeutralButton(getString(R.string.rate_dialog_neutral), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag stays unset here, so showRateUs can return true again on the
                        // next launch.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.rate_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (editor != null) {
                            editor.putBoolean(DO_NOT_SHOW_AGAIN_TAG, true);
                            editor.apply();
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A DialogFragment's super.onStart shows the dialog, and an AlertDialog's buttons only
        // exist after it is shown. That is why the buttons are looked up here and not in
        // onCreateDialog.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        if( alertDialog != null)
        {
            final Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            // The button starts disabled so it cannot be pressed with zero stars.
            positiveButton.setEnabled(false);
            RatingBar ratingBar = alertDialog.findViewById(R.id.ratingBar);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Any rating of one star or more enables the button. Resetting the bar to zero
                    // disables it again.
                    if (rating >= 1) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
