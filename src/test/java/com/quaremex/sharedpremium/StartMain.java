package com.quaremex.sharedpremium;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): brings up the backend stand-in, launches Main under Robolectric, the
 * Android host here, and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        Main main = Screen.start();
        RecyclerView list = main.findViewById(R.id.recview_recentlist);
        Screen.waitUntil(() -> list.getAdapter() != null || Screen.shown(main, R.id.info));
        System.out.println("Main: " + main.getTitle());
        if (list.getAdapter() == null) {
            System.out.println(Screen.text(main, R.id.info));
        }
        for (String name : Screen.names(list)) {
            System.out.println("  " + name);
        }
    }
}
