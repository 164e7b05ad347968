/*
 * Robolectric tests of the account flows: transload, sign up, logging in to My Files, and logging
 * out. Each test starts Main through Screen.start and drives it by menu ids and view ids, much as
 * a user would. The logIn helper and the account constants are shared with ErrorPathsTest.
 */
package com.quaremex.sharedpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 14 to 17: transload, sign up, log in to My Files, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * ErrorPathsTest reuses this account for the already-registered and wrong-password cases.
     */
    static final String EMAIL = "owner@mail.example";
    static final String PASSWORD = "secret12";

    static void logIn(Main main, String email, String password) throws InterruptedException {
        Screen.open(main, R.id.myfiles);
        Screen.type(main, R.id.email, email);
        Screen.type(main, R.id.password, password);
        main.findViewById(R.id.login).performClick();
        // Waits for either the user's file list or the info text, so the helper also serves logins
        // the backend refuses.
        Screen.waitUntil(() -> Screen.shown(main, R.id.recview_listfileuser) || Screen.shown(main, R.id.info));
    }

    @Test
    public void transloadOpensTheViewOfThePastedFile() throws Exception {
        Main main = Screen.start();
        Screen.open(main, R.id.transload);
        Button transload = main.findViewById(R.id.buttontransload);
        // The transload button must be disabled before any link is typed.
        assertFalse(transload.isEnabled());
        Screen.type(main, R.id.texttransload, "http://www.service.example/file/ph01e1/Lighthouse_at_Dusk.htm");
        transload.performClick();
        Screen.waitUntil(() -> Screen.inFile(main, R.id.filename).isShown());
        // The view shows the name from the file's own details, not the underscored name in the
        // pasted URL.
        assertEquals("Lighthouse at Dusk.jpg", ((android.widget.TextView) Screen.inFile(main, R.id.filename)).getText().toString());
    }

    @Test
    public void signUpLeadsToLoginWithTheEmailFilledIn() throws Exception {
        Main main = Screen.start();
        Screen.open(main, R.id.newaccount);
        Screen.type(main, R.id.newemail, "new.user@mail.example");
        Screen.type(main, R.id.newpassword, "pass1234");
        Screen.type(main, R.id.confirmpassword, "pass1234");
        Screen.type(main, R.id.firstname, "Ada");
        Screen.type(main, R.id.lastname, "Byron");
        main.findViewById(R.id.signup).performClick();
        Screen.waitUntil(() -> Screen.shown(main, R.id.login));
        // A successful sign-up opens the login form with the new email filled in through
        // FragmentLogin's arguments.
        assertEquals("Signup success, you can login now", ShadowToast.getTextOfLatestToast());
        assertEquals("new.user@mail.example", Screen.text(main, R.id.email));
    }

    @Test
    public void logInShowsTheAccountsFilesAndKeepsTheCredentials() throws Exception {
        Main main = Screen.start();
        logIn(main, EMAIL, PASSWORD);
        assertEquals(List.of("Song 01 - Rivers.mp3", "Gardening Guide.pdf", "City Timelapse.mp4"),
                Screen.names(Screen.list(main, R.id.recview_listfileuser)));
        // The stored values are hex of the encrypted text, so decrypting them must give back
        // exactly what was typed.
        B0t1j0MCrypt crypt = new B0t1j0MCrypt();
        ConfigDB config = new ConfigDB(main);
        assertEquals(EMAIL, new String(crypt.decrypt(config.select_username())));
        assertEquals(PASSWORD, new String(crypt.decrypt(config.select_password())));
    }

    @Test
    public void logOutForgetsTheCredentialsAndMyFilesAsksToLogInAgain() throws Exception {
        Main main = Screen.start();
        logIn(main, EMAIL, PASSWORD);
        Screen.open(main, R.id.logout);
        ConfigDB config = new ConfigDB(main);
        // After Logout both values read as empty strings, which Main's My Files case treats as
        // logged out.
        assertEquals("", config.select_username());
        assertEquals("", config.select_password());
        Screen.open(main, R.id.myfiles);
        assertTrue(Screen.shown(main, R.id.login));
    }
}
