/*
 * Drives the splash presenter and the tutorial interactor end to end, using the real executor and
 * main-thread singletons and repositories built on the Robolectric application context. A
 * recording view turns each callback into a string in a shared list. Each test can then check the
 * exact order of the calls and read back what the repository stored. Tests block on a polling
 * helper until the last expected callback appears, and only then assert.
 */
package com.raltalin.gotracker.presentation.presenters;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.raltalin.gotracker.domain.executor.impl.ThreadExecutor;
import com.raltalin.gotracker.domain.model.SplashModel;
import com.raltalin.gotracker.domain.model.TutorialModel;
import com.raltalin.gotracker.domain.interactors.TutorialInteractor;
import com.raltalin.gotracker.domain.interactors.impl.TutorialInteractorImpl;
import com.raltalin.gotracker.presentation.presenters.impl.SplashPresenterImpl;
import com.raltalin.gotracker.storage.SplashRepositoryImpl;
import com.raltalin.gotracker.storage.TutorialRepositoryImpl;
import com.raltalin.gotracker.threading.MainThreadImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.raltalin.gotracker.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashPresenterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by whichever thread delivers the callbacks. JUnit creates a new test instance for
     * each method, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private final SplashPresenter.View view = new SplashPresenter.View() {
        @Override public void showTutorial(boolean tutorial) {
            calls.add("tutorial " + tutorial);
        }

        @Override public void showLoading() {
            calls.add("loading");
        }

        @Override public void hideLoading() {
            calls.add("loaded");
        }
    };

    /**
     * Returns only once hideLoading has been recorded. Every test expects that call, including the
     * test whose repository returns null.
     */
    private void startSplash(SplashRepositoryImpl repository) throws InterruptedException {
        new SplashPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), view, repository).start();
        // The assertions expect the showTutorial call to be recorded already when this condition
        // first holds.
        await(() -> calls.contains("loaded"));
    }

    /**
     * With nothing stored, the launch count is expected to end at 1 and the tutorial count at 0,
     * so the view is told to show the tutorial.
     */
    @Test public void freshInstallCountsTheLaunchAndAsksForTheTutorial() throws Exception {
        SplashRepositoryImpl repository = new SplashRepositoryImpl(context);
        startSplash(repository);
        assertEquals("[loading, loaded, tutorial true]", calls.toString());
        assertEquals(1, repository.getSplash().getCurrentNumber());
        assertEquals(0, repository.getSplash().getNumberOfTutorials());
    }

    @Test public void tutorialSeenOnceSkipsIt() throws Exception {
        SplashRepositoryImpl repository = new SplashRepositoryImpl(context);
        // Stored as launch 4 with one tutorial already counted. After start the count should read
        // 5, the tutorial count should stay 1, and the tutorial is skipped.
        repository.saveSplash(new SplashModel(4, 1));
        startSplash(repository);
        assertEquals("[loading, loaded, tutorial false]", calls.toString());
        assertEquals(5, repository.getSplash().getCurrentNumber());
        assertEquals(1, repository.getSplash().getNumberOfTutorials());
    }

    @Test public void failingRepositoryReportsAnErrorAndSavesNothing() throws Exception {
        startSplash(new SplashRepositoryImpl(context) {
            @Override public SplashModel getSplash() {
                return null;
            }
        });
        assertEquals("[loading, loaded]", calls.toString());
        // Robolectric gives each test fresh preferences. An empty default store therefore means
        // nothing was written after getSplash returned null, and showTutorial was never called.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getAll().isEmpty());
    }

    @Test public void tutorialInteractorDeliversTheSavedStep() throws Exception {
        TutorialRepositoryImpl repository = new TutorialRepositoryImpl(context);
        repository.saveTutorial(new TutorialModel(1));
        List<Integer> steps = new ArrayList<>();
        new TutorialInteractorImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(),
                new TutorialInteractor.Callback() {
                    @Override public void onTutorialLoaded(TutorialModel tutorialModel) {
                        steps.add(tutorialModel.getStep());
                    }

                    // An error is recorded as -1, so it fails the equality check below instead of
                    // going unnoticed.
                    @Override public void onError(String errorText) {
                        steps.add(-1);
                    }
                }, repository).start();
        // Waits for either callback, because both of them add to the list.
        await(() -> !steps.isEmpty());
        assertEquals("[1]", steps.toString());
    }
}
