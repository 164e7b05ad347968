package com.quaremex.sharedpremium;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Test helper: starts Main against the backend stand-in and works its screens as a user would. */
final class Screen {
    private Screen() {
    }

    static Main start() throws Exception {
        BackendStub.ensureStarted();
        BackendStub.unreadable = false;
        FragmentViewFile.ActMenuOpt = null;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitUntil(() -> !Main.progressView.isShown());
        return main;
    }

    /** Runs the main looper (AsyncTask results land there) until cond holds, for at most 20 s. */
    static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("screen did not change in time");
    }

    /** Gives a request that should not be made the time to come back. */
    static void settle() throws InterruptedException {
        long end = System.nanoTime() + Duration.ofMillis(1500).toNanos();
        waitUntil(() -> System.nanoTime() > end);
    }

    /** Picks an entry of the options menu and waits for its screen to finish loading. */
    static void open(Main main, int item) throws InterruptedException {
        shadowOf(main).clickMenuItem(item);
        waitUntil(() -> !Main.progressView.isShown());
    }

    static boolean shown(Main main, int id) {
        View v = main.findViewById(id);
        return v != null && v.isShown();
    }

    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void type(Main main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** A list of the shown screen, once it has rows. */
    static RecyclerView list(Main main, int id) throws InterruptedException {
        waitUntil(() -> shown(main, id) && ((RecyclerView) main.findViewById(id)).getAdapter() != null);
        return main.findViewById(id);
    }

    /** The names that a list holds, each bound as the list binds it. */
    static List<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Clicks the row of a list (or the view of id in it) as the user would, scrolling to it first. */
    static void click(RecyclerView list, int position, int id) throws InterruptedException {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** Opens the file of a list row and waits for its view to finish loading. */
    static void openFile(Main main, RecyclerView list, String name) throws InterruptedException {
        click(list, names(list).indexOf(name), 0);
        waitUntil(() -> inFile(main, R.id.fileinfo).isShown() || inFile(main, R.id.info).isShown());
        waitUntil(() -> !Main.progressView.isShown()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** A view of the file view (frame_viewfile), which shares its ids with the screens. */
    static View inFile(Main main, int id) {
        View frame = main.findViewById(R.id.frame_viewfile);
        View v = frame.findViewById(id);
        return v == null ? new View(main) : v;
    }

    /** Clicks an entry of the file view's floating menu: 0 Download, 1 Favorite, 2 Stream, 3 Play with. */
    static void fileMenu(int entry) throws InterruptedException {
        waitUntil(() -> FragmentViewFile.ActMenuOpt != null);
        ((ViewGroup) FragmentViewFile.ActMenuOpt.getSubActionItems().get(entry).view).getChildAt(0).performClick();
        waitUntil(() -> true);
    }

    /** A user's drag on the list; the list settles afterwards. */
    static void drag(RecyclerView list) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50, 0));
        waitUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Scrolls to the end of the list as the user would, and waits while a page loads. */
    static void scrollToEnd(RecyclerView list) throws InterruptedException {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        drag(list);
        waitUntil(() -> !Main.progressView.isShown());
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    static void clickDialog(int which) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitUntil(() -> true);
    }

    /** The options menu as Main and the shown fragments create and prepare it. */
    static MenuBuilder menu(Main main) {
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }
}
