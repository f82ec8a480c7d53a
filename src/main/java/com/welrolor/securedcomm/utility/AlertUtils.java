/*
 * Shows short toasts from any thread. On the main thread the toast appears at once; from any other
 * thread it is handed to a main-looper Handler and shown later. The resource-id overload looks up
 * the string and passes it to the text overload.
 */
package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Short toasts. Calls from a worker thread are posted to the main thread.
 */
public class AlertUtils {

    public static void showToast(final Context context, final String message) {
        // A null context, or a null or empty message, shows nothing.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // myLooper() is null on a thread with no looper, so such a thread also takes the posting
        // branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, @StringRes int messageId) {
        if (context == null) {
            return;
        }
        // An empty resource string is then dropped by the check in the text overload.
        showToast(context, context.getString(messageId));
    }
}
