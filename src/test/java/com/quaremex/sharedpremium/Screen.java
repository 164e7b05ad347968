package com.quaremex.sharedpremium;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;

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
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitUntil(() -> !shown(Main.progressView));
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

    static boolean shown(View v) {
        return v != null && v.isShown();
    }

    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The rows that a list shows, laid out on a tall screen so that a page fits. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The options menu as Main and the shown fragments create and prepare it. */
    static MenuBuilder menu(Main main) {
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }
}
