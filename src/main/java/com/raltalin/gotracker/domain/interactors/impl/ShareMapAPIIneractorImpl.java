/*
 * Background job that turns history events into a points string and sends it, with a page number
 * and size, to the share API. Callers call setPoints and setPaging, then start. The executor's
 * worker thread then calls run, which posts either the API response or the text Error to the
 * callback through mainThread.
 */
package com.raltalin.gotracker.domain.interactors.impl;

import com.raltalin.gotracker.api.ApiException;
import com.raltalin.gotracker.api.api.DefaultApi;
import com.raltalin.gotracker.api.model.InlineResponse200;
import com.raltalin.gotracker.domain.executor.Executor;
import com.raltalin.gotracker.domain.executor.MainThread;
import com.raltalin.gotracker.domain.interactors.ShareMapAPIInteractor;
import com.raltalin.gotracker.domain.interactors.base.AbstractInteractor;
import com.raltalin.gotracker.domain.model.HistoryEventModel;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class ShareMapAPIIneractorImpl extends AbstractInteractor implements ShareMapAPIInteractor {

    private static final String TAG = "ShareMapAPIIneractorImpl";
    private ShareMapAPIInteractor.Callback callback;
    /**
     * Built by setPoints. run reads it, so setPoints must be called before start.
     */
    private StringBuilder pointsBuilder;
    /**
     * Both stay at the int default of 0 when setPaging is not called before start.
     */
    private int pageSize, pageNumber;

    public ShareMapAPIIneractorImpl(
            Executor executor,
            MainThread mainThread,
            ShareMapAPIInteractor.Callback callback
    ) {
        super(executor, mainThread);
        this.callback = callback;
    }

    private void notifySuccess(final InlineResponse200 response) {
        // The callback is handed to mainThread rather than called from the worker thread that runs
        // run.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    private void notifyError() {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onError("Error");
            }
        });
    }

    @Override
    public void setPoints(List<HistoryEventModel> historyEventModels) {
        Timber.d("setPinItems");
        // A fresh builder on each call drops earlier points; a null or empty list leaves it empty,
        // so run sends an empty string.
        pointsBuilder = new StringBuilder();
        if (historyEventModels != null && !historyEventModels.isEmpty()) {

            //2292.092781|1479.560547|’Where I have put the car.’;2293.137451|1480.960815|’What I saw.’;
            for (HistoryEventModel historyEventModel : historyEventModels) {
                String notes = historyEventModel.getNotes();
                if (notes != null && !notes.isEmpty()) {
                    // Locale.US keeps a dot as the decimal separator, and %f prints six decimals,
                    // so latitude 1.5, longitude 2.25 and notes car give 1.500000|2.250000|’car’;.
                    pointsBuilder.append(String.format(Locale.US, "%f|%f|\u2019%s\u2019;", historyEventModel.getLatitude(), historyEventModel.getLongitude(), notes));
                } else {
                    // Events with null or empty notes leave out the quoted part, e.g.
                    // 1.500000|2.250000;.
                    pointsBuilder.append(String.format(Locale.US, "%f|%f;", historyEventModel.getLatitude(), historyEventModel.getLongitude()));
                }
            }
            Timber.d("mPoints : %s", pointsBuilder.toString());
        } else {
            Timber.d("mPoints : empty");
        }
    }

    @Override
    public void setPaging(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        // A new API client is built on every run.
        DefaultApi defaultApi = new DefaultApi();
        try {
            // The result comes back from this call directly, so the worker thread waits for the
            // request to finish.
            InlineResponse200 result = defaultApi.share(pointsBuilder.toString(), pageNumber, pageSize);
            notifySuccess(result);
        } catch (TimeoutException e) {
            // Each caught failure ends the same way: it is logged, then the fixed text Error is
            // sent to the callback.
            Timber.e(e, null);
            notifyError();
        } catch (ApiException e) {
            System.err.println("Exception when calling DefaultApi#pubSharePost");
            Timber.e(e, null);
            notifyError();
        } catch (ExecutionException e) {
            Timber.e(e, null);
            notifyError();
        } catch (InterruptedException e) {
            Timber.e(e, null);
            notifyError();
        }
    }

}
