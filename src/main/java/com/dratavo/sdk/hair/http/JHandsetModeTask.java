/*
 * Asks the remote device for its version over the open ClientSocket connection. If the version is
 * above 300, it sends a change-AP-mode command with the SSID and password from params. The integer
 * result goes to onPostExecute, which starts a disconnect on the thread pool and then maps the
 * code to a callback method. The reply is read directly from ClientSocket.socketInputStream, so
 * the task depends on a socket that is already connected.
 */
package com.dratavo.sdk.hair.http;

import android.os.AsyncTask;

import com.dratavo.sdk.hair.socket.CommandInfo;
import com.dratavo.ti.sdk.android.ClientSocket;

import java.util.HashMap;

public class JHandsetModeTask extends AsyncTask<String, Integer, Integer> {
    public interface JHandsetModeTaskCallback {
        void onResponseError(int errorCode);
        void onResponseSuccessfully();
    }

    public JHandsetModeTaskCallback callback = null;
    /**
     * Read for the keys "SSID" and "PASSWORD" only.
     */
    public HashMap<String, String> params = null;
    /**
     * This class only reads and clears this field. It is interrupted after the disconnect if it
     * was set and is still alive.
     */
    public Thread workerThread = null;

    public JHandsetModeTask(JHandsetModeTaskCallback callback, HashMap<String, String> params) {
        this.callback = callback;
        this.params = params;
    }

    @Override
    public Integer doInBackground(String... sfile) {
        if (callback != null) {
            int retCode = 0;
            String ssid = params.get("SSID");
            String pw = params.get("PASSWORD");

            // First, check the remote device version
            ClientSocket.sendCommandGetVersion();
            try {
                CommandInfo cmdinfo = new CommandInfo();
                cmdinfo.readDataBy(ClientSocket.socketInputStream);
                // VERSION Command의 응답
                if (cmdinfo.cmd == 22) {
                    // Builds the version by joining the string forms of the three reserved fields.
                    // For example, 3,0,1 becomes "301", or 301, which passes. 3,0,0 becomes 300,
                    // which fails. 1,12,0 becomes "1120".
                    int milestoneVer = Integer.parseInt(""+cmdinfo.reserved0+cmdinfo.reserved1+cmdinfo.reserved2);
                    // RV의 버전이 300 이하라면 지원되지 않는다.
                    if (milestoneVer>300)
                        retCode = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                retCode = 0;
            }
            // Returned when the reply is not command 22, when the version is 300 or lower, or when
            // reading or parsing throws.
            if (retCode == 0) {return 900011;}

            // second, change mode
            retCode = ClientSocket.sendCommandChangeAPMode(ssid, pw, 3, 0, 0);
            // The command's return code is passed through unchanged. onPostExecute treats 0 as
            // success and sends any other value except 900011 as error 90009.
            return retCode;
        }
        else
            return -1;
    }

    @Override
    public void onPostExecute(Integer ret) {

        // 이 부분은 UI를 update하는 부분이 아니다.
        new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                // Runs on THREAD_POOL_EXECUTOR, so the disconnect does not wait behind tasks
                // queued on AsyncTask's default serial executor.
                return ClientSocket.disconnect();
            }

            @Override
            public void onPostExecute(Object result) {
                if (workerThread != null && workerThread.isAlive()) {
                    workerThread.interrupt();
                    workerThread = null;
                }
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Runs right away, without waiting for the disconnect to finish.
        switch (ret) {
            case 0 :
                callback.onResponseSuccessfully();
                break;
            case 900011 :
                callback.onResponseError(900011);
                break;
            default :
                callback.onResponseError(90009);
                break;

        }
    }

}
