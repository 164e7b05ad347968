/*
 * Robolectric tests of a single file's view and its floating menu. Screen.fileMenu picks a menu
 * entry by index: 0 downloads, 1 adds to favorites, 2 plays inside the app and 3 hands the stream
 * to another app. Other tests cover the favorites and history lists. A file is reached from the
 * recent list, from a search, or from rows these tests store in FavoriteDB or HistoryDB before
 * opening the screen.
 */
package com.quaremex.sharedpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/** Jobs 6 to 13: a file's view and what its floating menu and the saved lists do. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    /**
     * Reads the text of a view inside the open file view, not the list behind it.
     */
    private static String fileText(Main main, int id) {
        return ((TextView) Screen.inFile(main, id)).getText().toString();
    }

    /**
     * Starts Main and opens the named file from the recent list.
     */
    private static Main openRecent(String name) throws Exception {
        Main main = Screen.start();
        Screen.openFile(main, Screen.list(main, R.id.recview_recentlist), name);
        return main;
    }

    /**
     * Submits the query, then opens the named file from the results.
     */
    private static Main openFound(String query, String name) throws Exception {
        Main main = Screen.start();
        ((SearchView) Screen.menu(main).findItem(R.id.search).getActionView()).setQuery(query, true);
        Screen.openFile(main, Screen.list(main, R.id.recview_search4shared), name);
        return main;
    }

    @Test
    public void aFileViewShowsItsDetailsAndThumbnailAndIsRecordedInHistory() throws Exception {
        Main main = openRecent("Lighthouse at Dusk.jpg");
        assertEquals("Lighthouse at Dusk.jpg", fileText(main, R.id.filename));
        String details = fileText(main, R.id.fileinfo);
        // Each string must appear in the details. The same file is stored elsewhere with size
        // 2450777, and 2450777 / 1048576 ≈ 2.34 agrees with "2.3 MB".
        for (String line : new String[] {"-11-2026 ", "Size : 2.3 MB", "Category : photo", "Hits : 95", "Camera : Example Cam X100"}) {
            assertTrue(details, details.contains(line));
        }
        assertNotNull(((ImageView) Screen.inFile(main, R.id.smallImageLink)).getDrawable());
        // The ad view is hidden for this image but shown for the PDF in the next test.
        assertFalse(Screen.inFile(main, R.id.adsview).isShown());
        // Opening the view must put the file at the head of the history list.
        assertEquals("Lighthouse at Dusk.jpg", new HistoryDB(main).historylist().get(0).get("name"));
    }

    @Test
    public void downloadGoesToDownloadsAndOffersToOpenThemWhenComplete() throws Exception {
        Main main = openRecent("Gardening Guide.pdf");
        assertTrue(Screen.inFile(main, R.id.adsview).isShown());
        Screen.fileMenu(0);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor request = downloads.query(new DownloadManager.Query());
        assertTrue(request.moveToFirst());
        // The request URI carries the space percent-encoded, while the local file in public
        // Downloads keeps the plain name.
        assertEquals("http://files.example/download/bo01p6/Gardening%20Guide.pdf", request.getString(request.getColumnIndex(DownloadManager.COLUMN_URI)));
        File done = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Gardening Guide.pdf");
        assertEquals("file://" + done.getPath(), request.getString(request.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

        // The file is created and the completion broadcast sent by hand, because Robolectric's
        // download manager fetches nothing.
        done.getParentFile().mkdirs();
        assertTrue(done.createNewFile());
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Screen.waitUntil(() -> Screen.dialogText() != null);
        assertEquals("Download Completed!\nOpen Download..??", Screen.dialogText());
        Screen.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void addToFavouritesAsksOnceAndThenSaysItIsAlreadyAdded() throws Exception {
        Main main = openRecent("Notes Reader.apk");
        // Entry 1 asks before adding; a second try must report the file already added and leave
        // the count at 1.
        Screen.fileMenu(1);
        assertEquals("Are you sure want to add it to a favorite?", Screen.dialogText());
        Screen.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Add to Favorite Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Notes Reader.apk", new FavoriteDB(main).favoritelist().get(0).get("name"));
        Screen.fileMenu(1);
        assertEquals("Already added to favorite, Click option menu -> Favorite", Screen.dialogText());
        assertEquals(1, new FavoriteDB(main).getcount_favorite());
    }

    @Test
    public void favouritesOpenAFileAndRemoveOnesAfterConfirming() throws Exception {
        Main main = Screen.start();
        FavoriteDB favorites = new FavoriteDB(main);
        favorites.insert_favorite("ph01e1", "Lighthouse at Dusk.jpg", 2450777, "ic_jpg");
        favorites.insert_favorite("ap01n8", "Notes Reader.apk", 5120333, "ic_apk");
        Screen.open(main, R.id.favorite);
        RecyclerView list = Screen.list(main, R.id.recview_favoritelist);
        // The list shows the newest entry first, the reverse of insertion order.
        assertEquals(List.of("Notes Reader.apk", "Lighthouse at Dusk.jpg"), Screen.names(list));

        // With newest first, row 1 is the older entry, the image.
        Screen.click(list, 1, 0);
        Screen.waitUntil(() -> Screen.inFile(main, R.id.filename).isShown());
        assertEquals("Lighthouse at Dusk.jpg", fileText(main, R.id.filename));
        main.onBackPressed();
        Screen.waitUntil(() -> Screen.shown(main, R.id.recview_favoritelist));

        // Row 0 is removed twice: after the first removal, the remaining file moves up to row 0.
        Screen.click(list, 0, R.id.remove);
        assertEquals("Are you sure remove \"Notes Reader.apk\" from favorite?", Screen.dialogText());
        Screen.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Screen.click(list, 0, R.id.remove);
        Screen.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, favorites.getcount_favorite());
        assertEquals("Ops... You have not Favorite List", Screen.text(main, R.id.info));
    }

    @Test
    public void historyOpensAFileAndIsClearedAfterConfirming() throws Exception {
        Main main = Screen.start();
        HistoryDB history = new HistoryDB(main);
        history.insert_history("ph01e1", "Lighthouse at Dusk.jpg", 2450777, "jpg");
        Screen.open(main, R.id.history);
        RecyclerView list = Screen.list(main, R.id.recview_history);
        assertEquals(List.of("Lighthouse at Dusk.jpg"), Screen.names(list));
        Screen.click(list, 0, 0);
        Screen.waitUntil(() -> Screen.inFile(main, R.id.filename).isShown());
        main.onBackPressed();
        Screen.waitUntil(() -> Screen.shown(main, R.id.recview_history));

        // Clear History is the menu item with id remove, the one Main hides unless the screen
        // shows it.
        Screen.menu(main).performIdentifierAction(R.id.remove, 0);
        assertEquals("Are you sure Clear all history?\nYour history list cannot be restored", Screen.dialogText());
        Screen.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, history.getcount_history());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void audioStreamsFromItsEmbedPageWithAPauseControl() throws Exception {
        // Robolectric's MediaPlayer needs media info registered for the URL before preparing: a
        // duration of 180000 ms and no preparation delay.
        String preview = "http://files.example/preview/mu01q7.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(180000, 0));
        Main main = openFound("rivers", "Song 01 - Rivers.mp3");
        assertTrue(fileText(main, R.id.fileinfo).contains("Bitrate : 320 kbps"));
        assertNotNull(((ImageView) Screen.inFile(main, R.id.smallImageLink)).getDrawable());
        Screen.fileMenu(2);
        // Main.AudioPlayer adds its tagged bar to the file view's relativelayout, with the control
        // at child 0 and the title at child 1.
        ViewGroup player = Screen.inFile(main, R.id.relativelayout).findViewWithTag("audioplayer");
        assertEquals("Song 01 - Rivers.mp3", ((TextView) player.getChildAt(1)).getText().toString());
        Button control = (Button) player.getChildAt(0);
        // The control is enabled only in onPrepared, so the test waits for it before toggling
        // Pause to Play and back.
        Screen.waitUntil(control::isEnabled);
        control.performClick();
        assertEquals("Play", control.getText().toString());
        control.performClick();
        assertEquals("Pause", control.getText().toString());
    }

    @Test
    public void videoStreamsInVideoPlayer() throws Exception {
        Main main = openRecent("City Timelapse.mp4");
        Screen.fileMenu(2);
        // For a video, entry 2 starts VideoPlayer with the stream URL in the "VDO" extra instead
        // of playing inline.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("http://files.example/stream/vi01r7.mp4", started.getStringExtra("VDO"));
        // Building VideoPlayer from that intent checks that the VideoView got the URI and was
        // started.
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, started).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
        assertEquals("http://files.example/stream/vi01r7.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void playWithAnotherAppHandsOnTheStream() throws Exception {
        Main main = openRecent("Evening Talk.m4a");
        Screen.fileMenu(3);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("audio/*", started.getType());
        assertEquals("http://files.example/preview/ma01k2.m4a", started.getDataString());
    }
}
