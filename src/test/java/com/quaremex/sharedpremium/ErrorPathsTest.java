/*
 * Robolectric tests of failure paths. They cover refusals from the backend, files that no longer
 * exist, answers the app cannot read, and sign-up and login input that is refused before any
 * request. The helpers drive one screen each; info waits for the info text to settle before
 * returning it. BackendStub.unreadable is a static switch that makes every following answer
 * unreadable until it is set back to false.
 */
package com.quaremex.sharedpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

/** What each screen shows when the backend refuses, answers unreadably, or is never asked. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {

    /**
     * Submitting through the SearchView runs Main's onQueryTextSubmit, just as pressing search
     * would.
     */
    private static void search(Main main, String query) {
        ((SearchView) Screen.menu(main).findItem(R.id.search).getActionView()).setQuery(query, true);
    }

    private static void signUp(Main main, String email, String password, String confirm) throws InterruptedException {
        Screen.open(main, R.id.newaccount);
        Screen.type(main, R.id.newemail, email);
        Screen.type(main, R.id.newpassword, password);
        Screen.type(main, R.id.confirmpassword, confirm);
        Screen.type(main, R.id.firstname, "Ann");
        Screen.type(main, R.id.lastname, "Lee");
        main.findViewById(R.id.signup).performClick();
        // Returns once any toast exists. A toast from an earlier call already satisfies this,
        // which is why signUpRefusalsSendNothing also calls Screen.settle before each check.
        Screen.waitUntil(() -> ShadowToast.getLatestToast() != null);
    }

    private static void transload(Main main, String url) throws InterruptedException {
        Screen.open(main, R.id.transload);
        Screen.type(main, R.id.texttransload, url);
        main.findViewById(R.id.buttontransload).performClick();
        // Returns once Main's shared progress view is no longer shown, whether the transload
        // worked or not.
        Screen.waitUntil(() -> !Main.progressView.isShown());
    }

    private static String info(Main main) throws InterruptedException {
        // Requires the info view and a hidden spinner together, so a text shown while still
        // loading is not read.
        Screen.waitUntil(() -> Screen.shown(main, R.id.info) && !Main.progressView.isShown());
        return Screen.text(main, R.id.info);
    }

    @Test
    public void theBackendsRefusalIsShownOnEachScreen() throws Exception {
        Main main = Screen.start();
        Screen.open(main, R.id.filetype);
        Screen.click(Screen.list(main, R.id.recview_filetype), 0, 0);
        assertEquals("Sorry, no file found", info(main));
        search(main, "no such name");
        assertEquals("Sorry, no file found", info(main));
        transload(main, "http://www.service.example/file/nope/x.htm");
        assertEquals("Transload failed: http://www.service.example/file/nope/x.htm is not a file page of the service", info(main));
        // Signing up with the account AccountJobsTest logs in with must be refused as already
        // registered.
        signUp(main, AccountJobsTest.EMAIL, "pw", "pw");
        assertEquals("The email owner@mail.example is already registered", ShadowToast.getTextOfLatestToast());
        AccountJobsTest.logIn(main, AccountJobsTest.EMAIL, "wrong");
        assertEquals("Wrong email or password", info(main));
    }

    @Test
    public void aRemovedOrUnknownFileOffersToCheckItsPage() throws Exception {
        // Stored before Main starts: a favorite whose id the backend does not know, used in the
        // second half of the test.
        new FavoriteDB(org.robolectric.RuntimeEnvironment.getApplication()).insert_favorite("gone01", "Gone.txt", 10, "ic_txt");
        Main main = Screen.start();
        Screen.openFile(main, Screen.list(main, R.id.recview_recentlist), "Puzzle Quest Setup.exe");
        // Even a removed file's view offers a check button, which must start an ACTION_VIEW for
        // the file's page.
        assertTrue(((TextView) Screen.inFile(main, R.id.fileinfo)).getText().toString().contains("Opps.. Look like file has removed"));
        Screen.inFile(main, R.id.checklink).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page link is built from the file id and the name, with spaces as plus signs and
        // ".htm" added; the host is matched loosely.
        assertTrue(page.getDataString(), page.getDataString().matches("http://www\\.[^/]+/file/ga01c4/Puzzle\\+Quest\\+Setup\\.htm"));

        Screen.open(main, R.id.favorite);
        Screen.openFile(main, Screen.list(main, R.id.recview_favoritelist), "Gone.txt");
        assertEquals("Ops... Look like file has removed.\nYou can check link by click check button",
                ((TextView) Screen.inFile(main, R.id.info)).getText().toString());
        Screen.inFile(main, R.id.checklink).performClick();
        // For the unknown favorite, the link carries "file" in place of its name.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().matches("http://www\\.[^/]+/file/gone01/file\\.htm"));
    }

    @Test
    public void anUnreadableAnswerGivesEachScreensGenericMessage() throws Exception {
        // Gives the history screen an entry to open later in this test.
        new HistoryDB(org.robolectric.RuntimeEnvironment.getApplication()).insert_history("ph01e1", "Lighthouse at Dusk.jpg", 2450777, "jpg");
        Main main = Screen.start();
        // Credentials are stored in the same hex form FragmentLogin writes, so My Files skips the
        // login form.
        new ConfigDB(main).update_usrpwd(
                B0t1j0MCrypt.bytesToHex(new B0t1j0MCrypt().encrypt(AccountJobsTest.EMAIL)),
                B0t1j0MCrypt.bytesToHex(new B0t1j0MCrypt().encrypt(AccountJobsTest.PASSWORD)));
        // From here every answer is unreadable, until the flag is cleared before the dialog's
        // Reload click below.
        BackendStub.unreadable = true;
        Screen.menu(main).performIdentifierAction(R.id.refresh, 0);
        // Each screen words its generic message differently, so each text is asserted exactly as
        // written.
        assertEquals("Opss.. Look like something wrong\nPlease try again", info(main));
        Screen.open(main, R.id.category);
        Screen.click(Screen.list(main, R.id.recview_category), 5, 0);
        assertEquals("Ups.. looking something wrong\nPlease try again", info(main));
        search(main, "song");
        assertEquals("Opsss.. look like something wrong\nPlease try again", info(main));
        Screen.open(main, R.id.tos);
        assertEquals("Upss.. Look like something wrong\nPlaese try again", info(main));
        transload(main, "http://www.service.example/file/ph01e1/x.htm");
        assertEquals("Opss.. Look like something wrong\nPlease try again", info(main));
        signUp(main, "someone@mail.example", "pw", "pw");
        // An unreadable sign-up answer ends with the empty-fields text, not a message of its own.
        assertEquals("Email, Password, Confirm Password,  First Name, Last Name must be filled", ShadowToast.getTextOfLatestToast());
        Screen.open(main, R.id.history);
        Screen.openFile(main, Screen.list(main, R.id.recview_history), "Lighthouse at Dusk.jpg");
        assertEquals("Ops... Look like file has removed.\nYou can check link by click check button",
                ((TextView) Screen.inFile(main, R.id.info)).getText().toString());

        // My Files shows a dialog instead of the info text. Clearing the flag before its positive
        // button lets the retry load the account's 3 files.
        Screen.open(main, R.id.myfiles);
        Screen.waitUntil(() -> Screen.dialogText() != null);
        assertEquals("Ups.. Look Like Something Wrong\nClick Reload to try again", Screen.dialogText());
        BackendStub.unreadable = false;
        Screen.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, Screen.list(main, R.id.recview_listfileuser).getAdapter().getItemCount());
    }

    @Test
    public void signUpRefusalsSendNothing() throws Exception {
        Main main = Screen.start();
        // Each row holds email, password, confirmation and the expected toast; the rows follow the
        // order of the form's checks.
        String[][] cases = {
            {"", "pw1", "pw1", "Email, Password, Confirm Password,  First Name, Last Name must be filled"},
            {"ann@mail.example", "pw1", "pw2", "Password and Confirm Password must be the same"},
            {"not-an-email", "pw1", "pw1", "Invalid Email Address"},
        };
        for (String[] refused : cases) {
            signUp(main, refused[0], refused[1], refused[2]);
            Screen.settle();
            assertEquals(refused[3], ShadowToast.getTextOfLatestToast());
            // The sign-up form must still be on screen after each refusal.
            assertTrue(Screen.shown(main, R.id.signup));
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndAnInvalidEmail() throws Exception {
        Main main = Screen.start();
        Screen.open(main, R.id.myfiles);
        // The first click has both fields empty.
        main.findViewById(R.id.login).performClick();
        assertEquals("Email and Password must be filled", ShadowToast.getTextOfLatestToast());
        Screen.type(main, R.id.email, "not-an-email");
        Screen.type(main, R.id.password, "pw");
        main.findViewById(R.id.login).performClick();
        assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
        Screen.settle();
        assertTrue(Screen.shown(main, R.id.login));
        // The refused attempts stored nothing, so the username from the config row made at start
        // still reads empty.
        assertEquals("", new ConfigDB(main).select_username());
    }
}
