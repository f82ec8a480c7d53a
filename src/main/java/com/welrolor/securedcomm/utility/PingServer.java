/*
 * Checks whether the app's server can be reached and sorts failures into two kinds: no internet at
 * all, or internet present but the server unreachable. The constructor starts at once by pinging
 * the base URL. On failure, a public host is pinged. If that host answers, the server ping is
 * retried. If it does not, the device is treated as offline. The count field is shared across this
 * chain and limits the number of retries. One-time dialogs appear on the UI thread, and the
 * caller's callback gets a single final success() or fail().
 */
package com.welrolor.securedcomm.utility;

import android.app.Activity;
import android.content.Context;

import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.network.ServerRequests;

public class PingServer {
    /**
     * Counts public-host pings made since the last reset. It is cleared to 0 only when the retry
     * limit is reached in pingFailureForOne.
     */
    public int count = 0;
    Activity context;
    PingCallback pingCallback = null;

    /**
     * Creating the object is enough to start the check; there is no separate start call.
     */
    public PingServer(final Activity context, PingCallback pingCallback) {
        this.context = context;
        this.pingCallback = pingCallback;

        String host = ServerRequests.getBaseUrl(context);
        ping(context, host);
    }

    public void ping(final Activity context, final String host) {

        PingCallback ping = new PingCallback() {
            @Override
            public void success() {
                Syso.print("connection made is success " + host);
                if (pingCallback != null)
                    pingCallback.success();
            }

            @Override
            public void fail() {
                Syso.print("connection made is fail " + host);
                // A server failure leads to a check of the public host, which decides whether the
                // problem is the server or the connection itself.
                pingGoogle(context, "https://www.google.com/", pingCallback);
            }
        };

        PingParameters pingParameters = new PingParameters(context, host, ping);
        Ping ping1 = new Ping();
        ping1.execute(pingParameters);


    }


    public void pingGoogle(final Activity context, final String host, final PingCallback pingCallback) {
        PingCallback ping = new PingCallback() {
            @Override
            public void success() {
                Syso.print("pingGoogle made is success");
                // The public host answered, so the internet works and the server ping may be
                // retried.
                pingFailureForOne(context, host, pingCallback);
            }

            @Override
            public void fail() {
                Syso.print("pingGoogle made is fail");
                // The public host also failed, so the device is treated as offline. count is not
                // reset on this path.
                pingFailureForBoth(context, pingCallback);
            }
        };

        PingParameters pingParameters = new PingParameters(context, host, ping);
        Ping ping1 = new Ping();
        // Incremented before execute, so count already includes this attempt when
        // pingFailureForOne reads it.
        count++;
        ping1.execute(pingParameters);

    }

    public void pingFailureForOne(final Activity context, final String host, PingCallback pingCallback) {

        // Worked example: the server fails, and the public host succeeds with count 1, giving a
        // retry. That retry fails, and the public host succeeds with count 2, giving another
        // retry. The next failure brings the public host's success at count 3, which stops the
        // retries. The server is therefore pinged three times in all before the caller sees
        // fail().
        if ((count < 3)) {
            String hosts = ServerRequests.getBaseUrl(context);
            ping(context, hosts);
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog appears only while Utils.isToastShow is true, and the flag is
                    // cleared at once, so later failures stay silent until it is set true again.
                    if (Utils.isToastShow) {
                        Utils.isToastShow = false;
                        DialogUtils.showSimpleDialogOnlyOne(context, "Internet connection is available but SC is experiencing delay connecting to SC server. If this issue persists, please contact support@messenger.example.");
                    }
                }
            });
            // Resetting count lets a later ping() call on this object get the full three server
            // attempts again.
            count = 0;
            if (pingCallback != null)
                pingCallback.fail();

        }

    }

    public void pingFailureForBoth(final Activity context, PingCallback pingCallback) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isToastShow) {
                    Utils.isToastShow = false;
                    DialogUtils.showSimpleDialogOnlyOne(context, "SC not able to reach secured servers as there is no internet connection. Please check your Wi-Fi, internet connection and try again.");
                }
            }
        });
        if (pingCallback != null)
            pingCallback.fail();
    }


    /**
     * A non-static inner class, so instances need an enclosing PingServer. It carries the context,
     * target URL and callback into Ping.doInBackground.
     */
    public class PingParameters {
        Context context;
        String host;
        PingCallback ping;

        PingParameters(Context context, String host, PingCallback ping) {
            this.context = context;
            this.host = host;
            this.ping = ping;
        }

    }

}
