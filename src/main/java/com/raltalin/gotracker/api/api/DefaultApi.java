/*
 * Posts a map's points as a URL-encoded form to basePath plus /pub/share over a blocking
 * HttpURLConnection, then parses the JSON body into InlineResponse200 through JsonUtil. basePath
 * is a mutable static shared by every instance, so changing it redirects every later call. A
 * socket timeout surfaces as TimeoutException, any other I/O failure as ApiException with status
 * 0, and an HTTP status of 400 or above as ApiException carrying that status.
 */
package com.raltalin.gotracker.api.api;

import com.raltalin.gotracker.api.ApiException;
import com.raltalin.gotracker.api.JsonUtil;
import com.raltalin.gotracker.api.model.InlineResponse200;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Client of the share-map server. Blocks, so it is called from a pool thread.
 */
public class DefaultApi {

    /**
     * Where the share-map server answers. The default is the server stand-in (stubs/) on this
     * machine.
     */
    public static String basePath = "http://127.0.0.1:8080";

    /**
     * Posts the points of one map (as ShareMapAPIIneractorImpl.setPoints builds them) and answers
     * with the link to it. An error status throws ApiException with that status.
     */
    public InlineResponse200 share(String points, int pageNumber, int pageSize)
            throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(basePath + "/pub/share").openConnection();
            // Connecting and reading each wait at most 10000 ms (10 seconds); going over either
            // raises SocketTimeoutException, which is turned into TimeoutException below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Only points needs encoding, since the two ints are plain digits: points "a b", page
            // 1 and size 20 give "points=a+b&pageNumber=1&pageSize=20".
            String form = "points=" + URLEncoder.encode(points, "UTF-8")
                    + "&pageNumber=" + pageNumber + "&pageSize=" + pageSize;
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // Statuses below 400 go on to parse the body.
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new ApiException(status, connection.getResponseMessage());
            }
            // The \A delimiter makes next() return the whole stream as one token; an empty body
            // has no token, so an empty string goes to JsonUtil.
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return JsonUtil.fromJson(scanner.hasNext() ? scanner.next() : "", InlineResponse200.class);
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is itself an IOException, so this catch must come before the
            // IOException one or it would never be reached.
            throw new TimeoutException(e.getMessage());
        } catch (IOException e) {
            // Status 0 marks a failure that has no HTTP status, such as a refused connection or an
            // unsupported encoding.
            throw new ApiException(0, e.getMessage());
        }
    }
}
