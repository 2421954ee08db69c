/*
 * Launch screen: it applies the splash theme, starts GoTrackerService when the application is not
 * initialized, and builds a SplashPresenterImpl from a thread executor, the main thread, this view
 * and a SplashRepositoryImpl. The presenter is started on every resume. showTutorial, from the
 * view interface, opens TutorialActivity when true and MainActivity otherwise, then finishes the
 * splash.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.executor.impl.ThreadExecutor;
import com.raltalin.gotracker.presentation.presenters.SplashPresenter;
import com.raltalin.gotracker.presentation.presenters.impl.SplashPresenterImpl;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.storage.SplashRepositoryImpl;
import com.raltalin.gotracker.threading.MainThreadImpl;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity implements SplashPresenter.View {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private final int flags = 0;
    private SplashPresenter presenter;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before the window is created.
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        tracker = ((GoTrackerApplication) getApplication()).getTracker();
        // initialized is a static flag on the application; when it is set, no start request is
        // sent.
        if (!GoTrackerApplication.initialized) startBluetoothService();
        presenter = new SplashPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this,
                new SplashRepositoryImpl(this));
        configureContext(this);

    }

    private void startBluetoothService() {
        Timber.d("startBluetoothService");
        Intent intent = new Intent(this, GoTrackerService.class);
        startService(intent);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showTutorial(boolean show) {
        // The Handler uses the looper of the thread calling showTutorial; with a 0 delay the
        // switch runs on that looper's next pass rather than inside the call.
        new Handler().postDelayed(() -> {
            if (show) {
                Intent intent = new Intent(this, TutorialActivity.class);
                startActivity(intent);
                // Finishing the splash keeps it off the back stack, so back from the next screen
                // does not return here.
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is started on every resume, and the analytics hit is sent after it.
        presenter.start();
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void configureContext(Context context) {

    }

}
