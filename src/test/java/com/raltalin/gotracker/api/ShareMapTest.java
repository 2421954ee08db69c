/*
 * Runs the share-map interactor end to end against a local ShareMapServer: two points are sent
 * through the generated API client on the thread executor, and the answer comes back through the
 * main-thread wrapper. The first case fetches the returned link and compares the stored text. The
 * second stops the server first and expects a single error callback. Each test gets its own
 * server, and the client's static base path is pointed at it before anything is sent.
 */
package com.raltalin.gotracker.api;

import android.os.Looper;

import com.raltalin.gotracker.api.api.DefaultApi;
import com.raltalin.gotracker.api.model.InlineResponse200;
import com.raltalin.gotracker.domain.executor.impl.ThreadExecutor;
import com.raltalin.gotracker.domain.interactors.ShareMapAPIInteractor;
import com.raltalin.gotracker.domain.interactors.impl.ShareMapAPIIneractorImpl;
import com.raltalin.gotracker.domain.model.AlarmType;
import com.raltalin.gotracker.domain.model.HistoryEventModel;
import com.raltalin.gotracker.domain.model.PinType;
import com.raltalin.gotracker.threading.MainThreadImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import sharemap.ShareMapServer;

import static com.raltalin.gotracker.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ShareMapTest {

    private ShareMapServer server;
    /**
     * Holds links and error texts in the order the callbacks ran; share returns once it holds
     * anything.
     */
    private final List<String> answers = new ArrayList<>();
    private Thread answeredOn;

    @Before public void startServer() throws Exception {
        // Port 0 lets the server pick a free port. basePath is static, so it must point at this
        // server before the interactor builds a request.
        server = new ShareMapServer(0);
        DefaultApi.basePath = server.getAddress();
    }

    @After public void stopServer() {
        server.stop();
    }

    private void share() throws InterruptedException {
        ShareMapAPIInteractor interactor = new ShareMapAPIIneractorImpl(ThreadExecutor.getInstance(),
                MainThreadImpl.getInstance(), new ShareMapAPIInteractor.Callback() {
            @Override public void onSuccess(InlineResponse200 response) {
                answeredOn = Thread.currentThread();
                answers.add(response.getLink());
            }

            @Override public void onError(String errorText) {
                answers.add(errorText);
            }
        });
        interactor.setPoints(Arrays.asList(
                new HistoryEventModel(0, "AA", AlarmType.IS_LOST, new Date(), 50.5, 30.25, PinType.LAST_PIN, "My car", true),
                new HistoryEventModel(1, "AA", AlarmType.IS_LOST, new Date(), -1.0, 2.0, PinType.LAST_PIN, null, true)));
        interactor.setPaging(0, 10);
        interactor.start();
        await(() -> !answers.isEmpty());
    }

    @Test public void sharedPointsComeBackFromTheLink() throws Exception {
        share();
        // The success callback must run on the main looper's thread, not on an executor thread.
        assertSame(Looper.getMainLooper().getThread(), answeredOn);
        // The "\\A" delimiter makes next() return the whole body. Expected format: six-decimal
        // latitude and longitude separated by '|', the notes in typographic quotes only when
        // present, and each point ending in ';'.
        try (Scanner scanner = new Scanner(new URL(answers.get(0)).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertEquals("50.500000|30.250000|\u2019My car\u2019;-1.000000|2.000000;", scanner.next());
        }
    }

    @Test public void serverDownReportsError() throws Exception {
        server.stop();
        share();
        // "[Error]" means exactly one callback came in, an error with the text "Error", and no
        // link.
        assertEquals("[Error]", answers.toString());
    }
}
