/*
 * Splash screen that fades in two labels, fills a progress bar in timed steps on a background
 * task, then opens WelcomeActivity, shows the interstitial if one has loaded, and finishes. The
 * task reaches the activity only through a weak reference. The activity cancels the task on back
 * press and on destruction.
 */
package com.belbera.coffee.cup.photo.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class LoadingActivity extends Activity {

    private InterstitialAdManager adHelper;
    TextView loadText, loadText2;
    private ProgressBar progressBar;
    private LoadTask loadTask;

    private static class LoadTask extends AsyncTask<Void, Integer, Void> {

        private final WeakReference<LoadingActivity> activityRef;
        private Animation fadeAnimation;

        LoadTask(LoadingActivity activity) {
            activityRef = new WeakReference<LoadingActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // One animation instance runs on both labels, so they fade in together.
            fadeAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.fade_in);
            activityRef.get().loadText.startAnimation(fadeAnimation);
            activityRef.get().loadText2.startAnimation(fadeAnimation);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        protected Void simulateProgress(Void... params) {

            try {

                synchronized (this) {

                    int counter = 0;

                    // Five passes of about 850 ms each publish 25, 50, 75, 100 and 125, so the
                    // splash lasts roughly 4.25 s.
                    while (counter <= 4) {

                        // Nothing notifies this monitor, so the wait acts as a timed pause that an
                        // interrupt can end early.
                        this.wait(850);

                        counter++;

                        publishProgress(counter * 25);
                    }
                }

            } catch (InterruptedException e) {
                // cancel(true) from onBackPressed or onDestroy interrupts the wait and ends the
                // loop here; onPostExecute is then skipped.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            openWelcome(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return simulateProgress(params);
        }

        protected void openWelcome(Void result) {
            super.onPostExecute(result);
            Intent intent = new Intent(activityRef.get(), WelcomeActivity.class);
            activityRef.get().startActivity(intent);
            // The ad is shown only if the manager reports it loaded; otherwise the splash goes
            // straight to the welcome screen.
            if (activityRef.get().adHelper.isLoaded()) {
                activityRef.get().adHelper.showAd();
            }
            activityRef.get().finish();
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first published value is used per update.
            activityRef.get().progressBar.setProgress(values[0]);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(loadTask!=null)
            loadTask.cancel(true);
    }

    @Override
    protected void onDestroy() {
        // A recreated splash starts its own task, so this one must not open the welcome screen.
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        adHelper = new InterstitialAdManager(this);
        loadText = (TextView) findViewById(R.id.load);
        loadText2 = (TextView) findViewById(R.id.load2);
        progressBar = (ProgressBar) findViewById(R.id.testSummaryProgressBar);
        // The views and adHelper are set first because execute runs onPreExecute at once on this
        // thread, and openWelcome later reads adHelper.
        loadTask = new LoadTask(this);
        loadTask.execute();
    }

}
