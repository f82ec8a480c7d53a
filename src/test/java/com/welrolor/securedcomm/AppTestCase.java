package com.welrolor.securedcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.UserDetail;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.LoginApiCall;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend replacement on 127.0.0.1 per test, the BASE_URL
 * preference pointed at it, and the app's process-wide singletons cleared so no state crosses tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Context context;
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        setStatic(UserPreference.class, "preference", null);
        setStatic(DbController.class, "instance", null);
        setStatic(HttpRequestHandler.class, "mInstance", null);
        // Each test has its own storage folders; FileProvider keeps the first test's roots.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        context = RuntimeEnvironment.getApplication();
        // Robolectric does not start the manifest's providers; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        backend = new BackendServer(0);
        backend.start();
        UserPreference.getInstance(context).setStringField(UserPreference.FIELD_BASE_URL, backend.getBaseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, failing after thirty seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends the call through HttpRequestHandler as the app does and returns the listener's error. */
    protected Exception execute(ApiCall call) {
        final Exception[] result = new Exception[1];
        final boolean[] done = new boolean[1];
        HttpRequestHandler.getInstance(context).executeRequest(call, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                result[0] = e;
                done[0] = true;
            }
        }, false);
        idleUntil(() -> done[0]);
        return result[0];
    }

    /**
     * Logs the user in through the backend and saves the answer as LoginActivity does on 2013:
     * the local database cleared, the user's details and passwords saved.
     */
    protected void logIn(String email, String password) {
        String hash = Utils.getPassword(email, password);
        String aes = AesUtils.encrypt(password, email);
        LoginApiCall login = new LoginApiCall(email, hash, "", aes, "1.0");
        assertNull(execute(login));
        ServerResponse response = (ServerResponse) login.getResult();
        assertEquals(2013, response.getCode());
        DbController.getInstance().clearDatabase(context);
        ((UserDetail) response.getData()).setEmail(email);
        UserPreference.getInstance(context).saveUserData(response, hash, aes);
    }

    /** Waits for the next activity the app starts, then creates, starts and resumes it. */
    protected <T extends Activity> T followStartedActivity() {
        return this.<T>followStartedController().get();
    }

    /** As followStartedActivity, keeping the controller that stops and destroys the activity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> followStartedController() {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
