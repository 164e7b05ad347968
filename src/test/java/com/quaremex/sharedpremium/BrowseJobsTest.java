/*
 * Robolectric tests of browsing. They cover the start screen and its first-start menu, refreshing
 * the recent list, paging through a category's files, opening a file type, searching, and the
 * terms of service. Every test starts from Screen.start and reads names out of the RecyclerViews
 * the screens fill.
 */
package com.quaremex.sharedpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Jobs 1 to 5 and 18: the start, the lists that lead to files, and the terms. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @Test
    public void startShowsRecentFilesBannerAndTheMenuOnTheFirstStartOnly() throws Exception {
        // The first start must show 20 recent files, an ad banner and the overflow menu opened by
        // Main's smartmenu flag. It must also log something under the tag "Tracker".
        Main main = Screen.start();
        List<String> recent = Screen.names(Screen.list(main, R.id.recview_recentlist));
        assertEquals(20, recent.size());
        assertEquals("Landing Page Template.html", recent.get(0));
        LinearLayout banner = main.findViewById(R.id.adView);
        assertEquals("Advertisement", ((AdView) banner.getChildAt(0)).getText().toString());
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).isOverflowMenuShowing());
        assertFalse(ShadowLog.getLogsForTag("Tracker").isEmpty());

        // A second activity built in the same test reads the flag the first start already updated,
        // so its overflow menu must stay closed.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        Screen.waitUntil(() -> true);
        assertFalse(((Toolbar) again.findViewById(R.id.toolbar)).isOverflowMenuShowing());
    }

    @Test
    public void refreshReloadsTheRecentList() throws Exception {
        Main main = Screen.start();
        RecyclerView list = Screen.list(main, R.id.recview_recentlist);
        RecyclerView.Adapter first = list.getAdapter();
        MenuBuilder menu = Screen.menu(main);
        // Main hides Refresh in onPrepareOptionsMenu, so this assertion needs the recent list
        // screen to switch it back on.
        assertTrue(menu.findItem(R.id.refresh).isVisible());
        menu.performIdentifierAction(R.id.refresh, 0);
        // A new adapter instance is the sign the list was reloaded; the reload must bring back the
        // same 20 items.
        Screen.waitUntil(() -> list.getAdapter() != first);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void aCategoryOpensItsFilesTenAPageAndTheEndOfTheListLoadsTheNext() throws Exception {
        Main main = Screen.start();
        Screen.open(main, R.id.category);
        RecyclerView categories = Screen.list(main, R.id.recview_category);
        // Row 5 of the category list is Music, whose files are songs.
        assertEquals("Music", Screen.names(categories).get(5));
        Screen.click(categories, 5, 0);
        RecyclerView files = Screen.list(main, R.id.recview_filelist);
        List<String> page = Screen.names(files);
        // The first page holds 10 files. Scrolling to the end must append the next page, so index
        // 10 holds the eleventh song.
        assertEquals(10, page.size());
        assertEquals("Song 01 - Rivers.mp3", page.get(0));
        Screen.scrollToEnd(files);
        assertEquals("Song 11 - Cascade.mp3", Screen.names(files).get(10));
    }

    @Test
    public void aFileTypeOpensItsFiles() throws Exception {
        Main main = Screen.start();
        Screen.open(main, R.id.filetype);
        RecyclerView types = Screen.list(main, R.id.recview_filetype);
        // The Mp3 row is found by its name, so the test does not depend on the order of the types.
        int mp3 = Screen.names(types).indexOf("Mp3");
        Screen.click(types, mp3, 0);
        List<String> page = Screen.names(Screen.list(main, R.id.recview_filelist));
        assertEquals(10, page.size());
        assertTrue(page.stream().allMatch(name -> name.endsWith(".mp3")));
    }

    @Test
    public void theSearchBoxShowsMatchingFiles() throws Exception {
        Main main = Screen.start();
        MenuBuilder menu = Screen.menu(main);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // The query is submitted in upper case and must still find the file, so matching is
        // expected to ignore case.
        search.setQuery("DUSK", true);
        List<String> found = Screen.names(Screen.list(main, R.id.recview_search4shared));
        assertEquals(List.of("Lighthouse at Dusk.jpg"), found);
    }

    @Test
    public void termsOfServiceAreShown() throws Exception {
        Main main = Screen.start();
        Screen.open(main, R.id.tos);
        Screen.waitUntil(() -> Screen.shown(main, R.id.tos));
        assertTrue(((TextView) main.findViewById(R.id.tos)).getText().toString().startsWith("Terms of Service"));
    }
}
