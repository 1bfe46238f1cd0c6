/*
 * Checks the uncaught-exception handler installed in the app by calling it directly with an
 * exception while SettingsActivity is open. The EndingProcess shadow makes Process.killProcess
 * throw Killed with the pid, so the handler's path stops there and the pid can be checked.
 * Afterwards the test waits for the error_app_exception toast and requires the screen to be
 * finishing and ActivityStack.activities to be empty.
 */
package com.norronor.freebuy.crash;

import android.os.Process;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** An uncaught exception reaches the handler ShopApplication installs: message, screens closed, process ended. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashHandlerTest.EndingProcess.class)
public class CrashHandlerTest {

    /** Ends the crash path where Android kills the process, so the System.exit after it never ends the test JVM. */
    @Implements(Process.class)
    public static class EndingProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // Throwing here unwinds out of uncaughtException, so nothing after the kill runs.
            throw new Killed(pid);
        }
    }

    /**
     * Unchecked, so it passes out of the handler without a declaration; pid lets the test see
     * which process was ended.
     */
    static class Killed extends RuntimeException {
        final int pid;

        Killed(int pid) {
            this.pid = pid;
        }
    }

    @Test
    public void uncaughtExceptionShowsTheMessageAndEndsTheApp() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // Reached only if killProcess was never called.
            fail("the process was not ended");
        } catch (Killed e) {
            assertEquals(Process.myPid(), e.pid);
        }
        String message = RuntimeEnvironment.getApplication().getString(R.string.error_app_exception);
        TestSupport.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        assertTrue(ActivityStack.activities.isEmpty());
    }
}
