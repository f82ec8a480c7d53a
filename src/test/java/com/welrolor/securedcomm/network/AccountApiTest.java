/*
 * Checks the account calls end to end: a new user is enrolled with EnrollAPiCall, then logged in
 * with LoginApiCall, and the login answer is saved through UserPreference. Each call runs through
 * execute, which must return null before the call's result is read as a ServerResponse. The
 * response code decides the outcome: 2012 for enrolled, 2013 for logged in and 2014 for a refused
 * login.
 */
package com.welrolor.securedcomm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.UserData;
import com.welrolor.securedcomm.model.UserDetail;
import com.welrolor.securedcomm.network.apicall.EnrollAPiCall;
import com.welrolor.securedcomm.network.apicall.LoginApiCall;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.Utils;

import org.junit.Test;

public class AccountApiTest extends AppTestCase {
    private static final String EMAIL = "carol@example.com";
    private static final String PASSWORD = "Carol#2026";

    @Test
    public void newUserEnrolsAndLogsIn() {
        UserData userData = new UserData();
        userData.setEmailAddress(EMAIL);
        userData.setName("Carol");
        userData.setCountryCode("+1");
        userData.setPhoneNo("5550123456");
        // The password is sent as derived from both the email and the plain password, so the login
        // below must derive it the same way for the two to match.
        userData.setPassword(Utils.getPassword(EMAIL, PASSWORD));
        userData.setGroupId("WELROLOR");
        userData.setGroupPass("agency123");
        EnrollAPiCall enroll = new EnrollAPiCall(userData, "1.0");
        assertNull(execute(enroll));
        ServerResponse enrolled = (ServerResponse) enroll.getResult();
        assertEquals(2012, enrolled.getCode());

        LoginApiCall login = login(PASSWORD);
        assertNull(execute(login));
        ServerResponse response = (ServerResponse) login.getResult();
        assertEquals(2013, response.getCode());
        // Saves the same derived password, and the plain password encrypted with the email as the
        // AES key.
        UserPreference.getInstance(context).saveUserData(response,
                Utils.getPassword(EMAIL, PASSWORD), AesUtils.encrypt(PASSWORD, EMAIL));

        UserPreference preference = UserPreference.getInstance(context);
        assertTrue(preference.isUserLoggedIn());
        // Both the login and the enrolment must report the saved pkAccount, which shows they refer
        // to the same account.
        assertEquals(((UserDetail) response.getData()).getPkAccount(), preference.getPkAccount());
        assertEquals(((UserDetail) enrolled.getData()).getPkAccount(), preference.getPkAccount());
        assertEquals(EMAIL, preference.getStringField(UserPreference.FIELD_EMAIL));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginApiCall login = new LoginApiCall("alice@example.com", Utils.getPassword("alice@example.com", "wrong-pass"),
                "", "", "1.0");
        assertNull(execute(login));
        assertEquals(2014, ((ServerResponse) login.getResult()).getCode());
    }

    private LoginApiCall login(String password) {
        // The fourth argument is the password encrypted under the email, as it is saved after
        // login.
        return new LoginApiCall(EMAIL, Utils.getPassword(EMAIL, password), "", AesUtils.encrypt(password, EMAIL), "1.0");
    }
}
