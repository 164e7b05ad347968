/*
 * Robolectric tests that drive Main through the Screen helper against the backend that
 * Screen.start brings up. They check that file lists and search results load ten rows at a time
 * and fetch the next page only once the list is scrolled to its end. They also check that the
 * refresh and clear-history menu items appear only on their own screens, and that an offline start
 * shows a message instead of the recent list. Each test starts a fresh Main, and assertPaged holds
 * the paging checks that two tests share.
 */
package com.quaremex.sharedpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paging of the file lists, the menu items that only some screens show, and the offline message. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /** A page more only at the end of the list, and none after the last page. */
    private static void assertPaged(Main main, int id, int total) throws InterruptedException {
        RecyclerView list = Screen.list(main, id);
        // The first page holds ten rows, the backend's page size.
        assertEquals(10, list.getAdapter().getItemCount());
        // A drag in the middle of the list, then a pause, gives any early page request time to
        // land; the count must still be ten.
        Screen.drag(list);
        Screen.settle();
        assertEquals("a page before the end", 10, list.getAdapter().getItemCount());
        Screen.scrollToEnd(list);
        assertEquals(20, list.getAdapter().getItemCount());
        Screen.scrollToEnd(list);
        // The third page is partial: 23 rows load as 10 + 10 + 3, and 21 as 10 + 10 + 1, so this
        // helper fits totals of 21 to 30.
        assertEquals(total, list.getAdapter().getItemCount());
        // A scroll past the last page must add no rows, even after a pause for a late answer.
        Screen.scrollToEnd(list);
        Screen.settle();
        assertEquals("a page after the last", total, list.getAdapter().getItemCount());
        // The info view must stay hidden, so reaching the end shows no message.
        assertFalse(Screen.shown(main, R.id.info));
    }

    @Test
    public void fileListPagesToItsLastPage() throws Exception {
        Main main = Screen.start();
        Screen.open(main, R.id.category);
        // Position 5 is the sixth category row, and id 0 clicks the row itself.
        Screen.click(Screen.list(main, R.id.recview_category), 5, 0);
        assertPaged(main, R.id.recview_filelist, 23);
    }

    @Test
    public void searchPagesToItsLastPage() throws Exception {
        Main main = Screen.start();
        ((SearchView) Screen.menu(main).findItem(R.id.search).getActionView()).setQuery("song", true);
        assertPaged(main, R.id.recview_search4shared, 21);
    }

    @Test
    public void refreshAndClearHistoryShowOnlyOnTheirScreens() throws Exception {
        Main main = Screen.start();
        // Screen.menu creates and prepares a new menu each time, so it must be fetched again after
        // each screen change.
        MenuBuilder menu = Screen.menu(main);
        assertTrue(menu.findItem(R.id.refresh).isVisible());
        assertFalse(menu.findItem(R.id.remove).isVisible());
        Screen.open(main, R.id.category);
        menu = Screen.menu(main);
        assertFalse(menu.findItem(R.id.refresh).isVisible());
        assertFalse(menu.findItem(R.id.remove).isVisible());
        Screen.open(main, R.id.history);
        menu = Screen.menu(main);
        assertFalse(menu.findItem(R.id.refresh).isVisible());
        assertTrue(menu.findItem(R.id.remove).isVisible());
    }

    @Test
    public void offlineAScreenSaysSoAndLoadsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set before Main starts, the first screen loads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = Screen.start();
        assertEquals("Ops... It looks like you do not have an internet connection.\nPlease check your internet connection",
                Screen.text(main, R.id.info));
        // The pause gives a late load time to show the list.
        Screen.settle();
        assertFalse(Screen.shown(main, R.id.recview_recentlist));
    }
}
