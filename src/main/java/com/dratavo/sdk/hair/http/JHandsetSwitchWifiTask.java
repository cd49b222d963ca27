/*
 * Asks the remote device for its version over ClientSocket. If the version is not below 300, it
 * sends a WiFi frequency switch command with the given frequency and option. onPostExecute always
 * starts a disconnect on the thread pool. It then calls success with the requested frequency for
 * 0, not-supported for 1, and a fixed error code for anything else. Unlike the mode task, a reply
 * that is not the version command does not stop the switch.
 */
package com.dratavo.sdk.hair.http;

import android.os.AsyncTask;

import com.dratavo.sdk.hair.ErrorCodes;
import com.dratavo.sdk.hair.socket.CMD_TYPE;
import com.dratavo.sdk.hair.socket.CommandInfo;
import com.dratavo.ti.sdk.android.ClientSocket;

public class JHandsetSwitchWifiTask extends AsyncTask<String, Integer, Integer> {
    public interface JHandsetSwitchWifiTaskCallback {
        void onResponseErrorSwitchWifiFrequency(int errorCode);
        void onResponseNotRV();
        void onResponseSuccessSwitchWifiFrequency(int frequency);
    }

    public JHandsetSwitchWifiTaskCallback callback = null;
    /**
     * Both values are passed unchanged to the switch command, and frequency is echoed back on
     * success.
     */
    public int frequency = -1;
    public int option = -1;
    public Thread workerThread = null;

    public JHandsetSwitchWifiTask(JHandsetSwitchWifiTask.JHandsetSwitchWifiTaskCallback callback, int frequency, int option) {
        this.callback = callback;
        this.frequency = frequency;
        this.option = option;
    }

    @Override
    public Integer doInBackground(String... sfile) {
        if (callback != null) {
            // First, check the remote device version
            ClientSocket.sendCommandGetVersion();
            try {
                CommandInfo cmdinfo = new CommandInfo();
                cmdinfo.readDataBy(ClientSocket.socketInputStream);
                // VERSION Command의 응답
                if (cmdinfo.cmd == CMD_TYPE.CMD_NET_GET_VERSION) {
                    // For example, fields 2,9,9 give 299, so the task returns 1 and the callback
                    // gets onResponseNotRV. A version of exactly 300 goes on to the switch.
                    int milestoneVer = Integer.parseInt(""+cmdinfo.reserved0+cmdinfo.reserved1+cmdinfo.reserved2);
                    // RV의 버전이 300 미만이라면 WiFi Frequency 제어가 불가능하다.
                    if (milestoneVer<300)
                        return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A read or parse failure gives -1, which onPostExecute reports as the switching
                // error.
                return -1;
            }
            // This is also reached when the reply's cmd is not the version command.
            return ClientSocket.sendCommandSwitchWiFiFrequencyControl(frequency, option);
        }
        else
            return -1;
    }

    @Override
    public void onPostExecute(Integer ret) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                return ClientSocket.disconnect();
            }

            @Override
            public void onPostExecute(Object result) {
                // Runs on the UI thread after disconnect returns.
                if (workerThread != null && workerThread.isAlive()) {
                    workerThread.interrupt();
                    workerThread = null;
                }
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // By this point the disconnect has already started, even when there is no callback.
        if (callback == null)
            return;
        // Any value other than 0 or 1, including -1, falls to the default error branch.
        switch (ret) {
            case 0 :
                callback.onResponseSuccessSwitchWifiFrequency(frequency);
                break;
            case 1 :
                callback.onResponseNotRV();
                break;
            default :
                callback.onResponseErrorSwitchWifiFrequency(ErrorCodes.ERROR_CODE_FAILED_SWITCHING_WIFI_FREQUENCY_JHandsetConfiguration);
                break;

        }
    }

}
