package com.calbero.onlinenotepad;

import org.junit.After;

/**
 * Each test is one run of the app's process: afterwards the process ends.
 */
public abstract class AppTest {

    @After
    public void endProcess() throws Exception {
        AppRun.endProcess();
    }
}
