/*
 * Downloads one file with an HTTP GET on a background thread and reports the outcome through the
 * callback. The entry under key 0 of requestParams is a key whose prefix picks a subfolder under
 * the base URL, and the entry under mSequence is the file name. doInBackground saves the status
 * code in mResponseCode and returns the body as text. onPostExecute then reads that code on the UI
 * thread to choose between onRequestCompleted and one of several onRequestError codes.
 */
package com.dratavo.sdk.hair.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dratavo.sdk.hair.ErrorCodes;
import com.dratavo.sdk.hair.helper.JLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class JDataAsyncTask extends AsyncTask<String, Integer, String> {

    public interface JDataAsyncTaskCallback {
        void onCancelRequest();
        void onPreRequest();
        void onRequestCompleted(String result);
        void onRequestError(int errorCode);
    }

    /**
     * When this is null, doInBackground makes no request and returns null.
     */
    public JDataAsyncTaskCallback callback = null;
    /**
     * Stays -1 if the connection fails before a status arrives. It is written on the worker thread
     * and read later in onPostExecute.
     */
    public int mResponseCode = -1;
    public int mSequence = -1;
    /**
     * Key 0 holds the key for the URL path and key mSequence holds the file name. The constructor
     * replaces this default map with the caller's map.
     */
    public HashMap<Integer, String> requestParams = new HashMap<Integer, String>();


    public JDataAsyncTask(Context context, JDataAsyncTaskCallback callback, HashMap<Integer, String> params, int mSequence) {

        this.callback = callback;
        this.requestParams = params;
        this.mSequence = mSequence;

    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and keeps the whole body in memory. An empty
     * stream gives a zero-length array. Because buffer is only set after the loop, an IOException
     * partway through makes the method return null.
     */
    public final byte[] readStreamToBytes(InputStream is) {
        byte[] buffer = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] byteBuffer = new byte[1024];
        int len = 0;
        try {
            while ((len = is.read(byteBuffer)) != -1) {
                baos.write(byteBuffer, 0, len);
            }

            buffer = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }



    /**
     * AsyncTask runs this on the UI thread after cancel(), in place of onPostExecute.
     */
    @Override
    public void onCancelled() {
        if (callback != null) {
            callback.onCancelRequest();
        }
    }

    @Override
    public void onPreExecute() { // not a thread
        if (callback != null) {
            callback.onPreRequest();
        }
    }

    @Override
    public String doInBackground(String... params) {

        if (callback != null) {

            Log.d("TEST","시작 mSequence " + mSequence);
            String urlKey = requestParams.get(0);
            String baseUrl;

            // The system property dratavo.calibration.url, when set, replaces the server (runs point
            // it at this machine).
            baseUrl = System.getProperty("dratavo.calibration.url", "http://203.0.113.10:2508/files/SettingFiles/");
            // DVA is tested before the shorter prefixes, and any key that matches none of them
            // falls back to DVA/. For example, key "FB12" gives base + "FB/FB12".
            if (urlKey.startsWith("DVA")){
                baseUrl += "DVA/";
            }else if (urlKey.startsWith("DVB")){
                baseUrl += "DVB/";
            }else if (urlKey.startsWith("FA")){
                baseUrl += "FA/";
            }else if (urlKey.startsWith("FB")){
                baseUrl += "FB/";
            }else if (urlKey.startsWith("FC")){
                baseUrl += "FC/";
            }else if (urlKey.startsWith("FD")){
                baseUrl += "FD/";
            }else{
                baseUrl += "DVA/";
            }

            baseUrl += urlKey;

            HttpURLConnection conn = null;
            byte[] response = null;

            try {
                // With requestParams {0:"FA01", 2:"a.txt"} and mSequence 2, this gives base +
                // "FA/FA01" + File.separator + "a.txt". File.separator is "/" on Android.
                URL url = new URL(baseUrl + File.separator + requestParams.get(mSequence));
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                // Only the connect timeout is set here, to 10 seconds.
                conn.setConnectTimeout(10000);
                // Calling getResponseCode performs the request and stores the status for
                // onPostExecute.
                int responseCode = conn.getResponseCode();
                mResponseCode = responseCode;
                // The body of a 301 response is read here as if the request succeeded, but
                // onPostExecute still reports 301 as an error.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    response = readStreamToBytes(conn.getInputStream());
                } else {
                    // The error stream can be null when the server sends no body. The result is
                    // then null and is reported as a network error, whatever the status code.
                    if (conn.getErrorStream() != null) {
                        response = readStreamToBytes(conn.getErrorStream());
                    }
                }

            } catch (MalformedURLException e) {
                Log.d("TEST","MalformedURLException");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("TEST","IOException");
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }

            JLog.d("TEST", "체크 mResponseCode: " + mResponseCode);

            // new String uses the platform default charset, which is UTF-8 on Android.
            return response != null ? new String(response) : null;
        } else {
            return null;
        }
    }

    @Override
    public void onPostExecute(String result) {

        // A null result covers three cases: no callback, a caught exception, or an error response
        // with no body.
        if (result != null ) {
            if (mResponseCode == HttpURLConnection.HTTP_OK || mResponseCode == HttpURLConnection.HTTP_CREATED) {
                callback.onRequestCompleted(result);
            } else if (mResponseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                callback.onRequestError(ErrorCodes.ERROR_CODE_HTTP_NOT_EXIST_FILE);
            } else if (mResponseCode == HttpURLConnection.HTTP_BAD_REQUEST || mResponseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                callback.onRequestError(90400);
            } else if (mResponseCode == HttpURLConnection.HTTP_INTERNAL_ERROR || mResponseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                callback.onRequestError(ErrorCodes.ERROR_CODE_HTTP_INTERNAL_SERVER);
            } else {
                callback.onRequestError(ErrorCodes.ERROR_CODE_HTTP_NETWORK);
            }
        } else {
            callback.onRequestError(ErrorCodes.ERROR_CODE_HTTP_NETWORK);
        }

    }
}
