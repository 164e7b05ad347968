/*
 * Robolectric tests of the app's local rules: the history that viewing a file writes, FavoriteDB
 * lookup and delete by row, the five-minute pacing of the interstitial ad, and the units of
 * GlobalFunction.readableFileSize.
 */
package com.quaremex.sharedpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** History and favourites as the file view keeps them, the interstitial's pace, file sizes. */
@RunWith(RobolectricTestRunner.class)
public class LocalRulesTest {

    @Test
    public void historyKeepsTheTwentyNewestAndAFileViewedTwiceOnce() throws Exception {
        // The history holds twenty entries before Main starts, so the next viewed file must push
        // out the oldest one.
        HistoryDB history = new HistoryDB(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 20; i++) {
            history.insert_history("old" + i, "Old " + i, 100, "txt");
        }
        Main main = Screen.start();
        // The same file opens twice, with a return to the recent list between views.
        for (int view = 0; view < 2; view++) {
            Screen.openFile(main, Screen.list(main, R.id.recview_recentlist), "Lighthouse at Dusk.jpg");
            main.onBackPressed();
            Screen.waitUntil(() -> Screen.shown(main, R.id.recview_recentlist));
        }
        // The count stays at twenty: the first view adds one entry and drops old1, and the second
        // view adds no duplicate.
        assertEquals(20, history.getcount_history());
        // The first row of historylist is the newest, the file just viewed.
        assertEquals("ph01e1", history.historylist().get(0).get("fid"));
        // check_history gives 0 for an id that is absent and a non-zero row otherwise.
        assertEquals(0, history.check_history("old1"));
        assertNotEquals(0, history.check_history("old2"));
    }

    @Test
    public void favouritesAreFoundAndDeletedByTheirRow() {
        FavoriteDB favorites = new FavoriteDB(RuntimeEnvironment.getApplication());
        favorites.insert_favorite("ph01e1", "Lighthouse at Dusk.jpg", 2450777, "ic_jpg");
        favorites.insert_favorite("ap01n8", "Notes Reader.apk", 5120333, "ic_apk");
        // check_favorite returns the row number, which delete_favorite takes in place of the file
        // id.
        int row = favorites.check_favorite("ph01e1");
        assertNotEquals(0, row);
        favorites.delete_favorite(row);
        assertEquals(0, favorites.check_favorite("ph01e1"));
        // Deleting one row leaves the other favourite and a count of one.
        assertNotEquals(0, favorites.check_favorite("ap01n8"));
        assertEquals(1, favorites.getcount_favorite());
    }

    @Test
    public void theInterstitialShowsAtMostOnceInFiveMinutesAndLoadsWhenNoneIsLoaded() throws Exception {
        Screen.start();
        GoogleLib ads = Main.googlelib;
        // Main's start leaves an interstitial loaded.
        assertTrue(GoogleLib.interstitial.isLoaded());
        ads.displayInterstitial();
        // A call within five minutes of the first start leaves the ad loaded, so it was not shown.
        assertTrue("shown within 5 minutes of the first start", GoogleLib.interstitial.isLoaded());

        // Moving the stored time back 301 000 ms, just over five minutes, makes the next call due
        // to show.
        new AdmobDB(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "UPDATE admobdb SET admobtime = ?", new Object[] {System.currentTimeMillis() - 301000});
        ads.displayInterstitial();
        // The show uses up the loaded ad and logs once under the InterstitialAd tag.
        assertFalse(GoogleLib.interstitial.isLoaded());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        // With no ad loaded, the call loads a new one.
        ads.displayInterstitial();
        assertTrue(GoogleLib.interstitial.isLoaded());
        ads.displayInterstitial();
        // The log count stays at one, so no second show follows soon after the first.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void fileSizesReadInTheirUnit() {
        // Zero gives a bare "0" with no unit.
        assertEquals("0", GlobalFunction.readableFileSize(0));
        // 1023 is below 1024, so it stays in bytes and keeps its digit grouping.
        assertEquals("1,023 B", GlobalFunction.readableFileSize(1023));
        // 1536 / 1024 = 1.5, shown with one decimal.
        assertEquals("1.5 KB", GlobalFunction.readableFileSize(1536));
        // 2450777 / 1048576 ≈ 2.34, rounded to 2.3 MB.
        assertEquals("2.3 MB", GlobalFunction.readableFileSize(2450777));
        // 3 << 30 is exactly 3 GB, shown with no trailing decimal, and 2 << 40 below gives 2 TB.
        assertEquals("3 GB", GlobalFunction.readableFileSize(3L << 30));
        assertEquals("2 TB", GlobalFunction.readableFileSize(2L << 40));
    }
}
