/*
 * Starts, once per process, the stand-in servers under stubs/ that the app talks to on this machine.
 * The runs (the README's start command and the tests) call start() before the app starts. A system
 * property marks them started, since each Robolectric sandbox loads this class anew.
 */
package com.dratavo.stub;

public final class StandIns {
    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.started") == null) {
            new AccountServer(443).start();
            System.setProperty("stub.started", "true");
        }
    }
}
