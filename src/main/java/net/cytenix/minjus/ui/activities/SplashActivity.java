/*
 * Shows the splash screen for Constants.SPLASH_DURATION, then closes itself and opens
 * SplitNavActivity or MainNavActivity depending on the boolean resource splitscreen. Crash
 * reporting is started first, and a background thread clears the expired download cache meanwhile.
 * Before the countdown starts, shouldRaterLaunch counts launches in the "apprater" preferences.
 * When it returns true, showRateDialog is shown instead, and the countdown starts only from one of
 * the dialog's buttons, or navigation happens in onActivityResult after a visit to the store.
 */
package net.cytenix.minjus.ui.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import net.cytenix.minjus.io.cache.DownloadCacheQueue;
import net.cytenix.minjus.ui.common.CustomActivity;
import net.cytenix.minjus.utils.Constants;

import rijksoverheid.minvenj.R;

public class SplashActivity extends CustomActivity {

    /**
     * Shared by onCreate, the dialog's buttons and onDestroy, so each of them works on the same
     * countdown.
     */
    private CountDownTimer countDownTimer;

    private static final String APP_TITLE = "Min. VenJ";
    private static final String APP_PNAME = "rijksoverheid.minvenj";

    /**
     * Together these mean the prompt returns only after at least 5 launches and 2 days since the
     * stored first-launch time.
     */
    private static final int DAYS_UNTIL_PROMPT = 2;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Fabric.with( this, new Crashlytics() );

        setContentView( R.layout.activity_splash );

        // The interval equals the total duration, so onTick does nothing and only onFinish
        // matters.
        countDownTimer = new CountDownTimer( Constants.SPLASH_DURATION, Constants.SPLASH_DURATION ) {
            public void onTick( long millisUntilFinished ) {
            }

            public void onFinish() {
                // Finishing before starting the next activity keeps the splash off the back stack.
                finish();

                boolean split = getResources().getBoolean( R.bool.splitscreen );
                if( split )
                    startActivity( new Intent( getThisActivity(), SplitNavActivity.class ) );
                else
                    startActivity( new Intent( getThisActivity(), MainNavActivity.class ) );
            }
        };

        // When the dialog is shown, the timer is not started here, so navigation waits for the
        // user's choice.
        if( shouldRaterLaunch() ) {
            showRateDialog();
        }
        else {
            countDownTimer.start();
        }

        // clear expired cache
        Thread clearCacheThread = new Thread( new Runnable() {
            @Override
            public void run() {
                DownloadCacheQueue.clearExpiredCache( getApplicationContext() );
            }
        } );

        clearCacheThread.start();
    }

    /**
     * Reads and writes the "apprater" preferences on every call, so it must run once per launch.
     * Example: the very first launch stores count 1 and the current time and returns true;
     * launches 2 to 4 return false; from the 5th launch on it returns true once at least 2 days
     * (172,800,000 ms) have passed since the stored time, then resets the count to 0 and the time
     * to now.
     */
    public boolean shouldRaterLaunch() {

        boolean shouldRate;

        SharedPreferences prefs = getSharedPreferences( "apprater", 0 );

        // "dontshowagain", set by Yes or No in the dialog, stops all counting.
        if( prefs.getBoolean( "dontshowagain", false ) ) {
            shouldRate = false;
        } else {
            SharedPreferences.Editor editor = prefs.edit();

            long launch_count = prefs.getLong( "launch_count", 0 ) + 1;
            editor.putLong( "launch_count", launch_count ).commit();

            Long date_firstLaunch = prefs.getLong( "date_firstlaunch", 0 );

            if( date_firstLaunch == 0 ) {
                editor.putLong( "date_firstlaunch", Long.valueOf( System.currentTimeMillis() ) ).commit();
                shouldRate = true;
            } else {
                if( launch_count >= LAUNCHES_UNTIL_PROMPT ) {
                    // The L suffix makes the multiplication long arithmetic.
                    if( System.currentTimeMillis() >= date_firstLaunch + ( DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L ) ) {
                        editor.putLong( "date_firstlaunch", Long.valueOf( System.currentTimeMillis() ) ).commit();
                        editor.putLong( "launch_count", 0 ).commit();
                        shouldRate = true;
                    } else {
                        shouldRate = false;
                    }
                } else {
                    shouldRate = false;
                }
            }
        }
        return shouldRate;
    }

    /**
     * The dialog can't be cancelled by Back or by touching outside, so the splash goes on only
     * through one of its three buttons.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog( SplashActivity.this );
        dialog.setTitle( "Rate " + APP_TITLE );
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        dialog.setCancelable( false );
        dialog.setCanceledOnTouchOutside( false );

        LayoutInflater l = getLayoutInflater();
        View root = l.inflate( R.layout.activity_rate_dialog, null );

        Button bt_postive = ( Button ) root.findViewById( R.id.bt_yes );
        Button bt_negative = ( Button ) root.findViewById( R.id.bt_no );
        Button bt_later = ( Button ) root.findViewById( R.id.bt_later );

        final SharedPreferences.Editor editor = getSharedPreferences( "apprater", 0 ).edit();

        bt_postive.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Request code 100 matches onActivityResult, which moves on to navigation when the
                // user returns from the store. Without a store app the splash goes on as after Later.
                try {
                    startActivityForResult( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + APP_PNAME ) ), 100 );
                } catch( ActivityNotFoundException e ) {
                    countDownTimer.start();
                }
                editor.putBoolean( "dontshowagain", true ).commit();
                dialog.dismiss();
            }
        } );

        bt_later.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Later only resets the launch count, so the prompt returns after 5 more launches,
                // once 2 days have passed since the stored time.
                editor.putLong( "launch_count", 0 ).commit();
                countDownTimer.start();
                dialog.dismiss();
            }
        } );

        bt_negative.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // No stops future prompts just as Yes does, but skips the store and goes on with
                // the splash.
                editor.putBoolean( "dontshowagain", true ).commit();
                countDownTimer.start();
                dialog.dismiss();
            }
        } );

        // A transparent background leaves the inflated layout to define what the dialog looks
        // like.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( 0 ) );
        dialog.setContentView( root );
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the countdown ends opens no navigation activity after it.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Request code 100 is the store intent started by the Yes button.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        if( requestCode == 100 ) {
            finish();
            boolean split = getResources().getBoolean( R.bool.splitscreen );

            if( split ) {
                startActivity( new Intent( getThisActivity(), SplitNavActivity.class ) );
            } else {
                startActivity( new Intent( getThisActivity(), MainNavActivity.class ) );
            }
        }
    }


}
