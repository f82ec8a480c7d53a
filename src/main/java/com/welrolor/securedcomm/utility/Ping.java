/*
 * Runs one HTTP reachability check on a background thread and reports the outcome through a
 * PingCallback. Only the first PingParameters element is read. If no network is connected, fail()
 * is reported without a request being made. Otherwise success() is reported only for a 200
 * response. Both callbacks run on the AsyncTask worker thread, not the UI thread.
 */
package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.welrolor.securedcomm.interfacemodel.PingCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Ping extends AsyncTask<PingServer.PingParameters, Void, Void> {

    /**
     * Connect timeout in milliseconds (30 × 1000 = 30000). Only the connect phase is limited; no
     * read timeout is set.
     */
    int timeOut = 30 * 1000;


    @Override
    protected Void doInBackground(PingServer.PingParameters... pingParameterArray) {
        Context context = pingParameterArray[0].context;
        String host = pingParameterArray[0].host;
        final PingCallback ping = pingParameterArray[0].ping;

        // Uses the active network at the moment of the call. A null NetworkInfo means no network
        // is active, and that case takes the fail() path.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // With no active connected network, fail() is called without attempting a connection.
        if (netInfo != null && netInfo.isConnected()) {
            try {

                URL url = new URL(host);   // Open new URL connection channel.
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(timeOut);
                // The response code is read after connect, which sends the request and waits for
                // the status line.
                urlc.connect();

                // Any code other than 200, including other 2xx codes and redirects, is reported as
                // fail().
                if (urlc.getResponseCode() == 200) {   // Successful response
                    Syso.print("Connection Success ! " + host);
                    urlc.disconnect();

                    ping.success();
                } else {
                    Syso.print("Connection  failure ! " + host);
                    urlc.disconnect();
                    ping.fail();
                }
            } catch (MalformedURLException e) {
                Syso.print("Connection  failure !");
                ping.fail();
            } catch (IOException e) {
                Syso.print("Connection  failure !");
                ping.fail();
            }
        } else {
            Syso.print("Connection  failure !");
            ping.fail();
        }
        return null;
    }

}
