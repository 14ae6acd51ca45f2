package com.dalvezo.sportmedia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app started as its user starts it, on a 4DLive folder, and left after each test.
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // The folder has to exist before start, or there is nothing to play.
        SportMediaHost.makeFolder();
        activity = SportMediaHost.start();
    }

    @After
    public void leave() {
        SportMediaHost.leave();
    }
}
