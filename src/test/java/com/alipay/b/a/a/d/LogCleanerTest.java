/*
 * Checks that LogCleaner, given a folder of daily log files named yyyyMMdd.log, keeps only the two
 * newest. The test creates files for today and the three days before, runs one clean with a
 * reporter from ReportFactory, and then lists what remains.
 */
package com.alipay.b.a.a.d;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogCleanerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsTodayAndTheRefusedReportDeletesOlder() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        String[] names = new String[4];
        for (int i = 0; i < names.length; i++) {
            // Each file is named after a day, starting with today and going back one day per loop.
            names[i] = format.format(cal.getTime()) + ".log";
            folder.newFile(names[i]);
            cal.add(Calendar.DATE, -1);
        }

        new LogCleaner(folder.getRoot().getAbsolutePath(),
                com.alipay.b.a.a.e.ReportFactory.getReporter(RuntimeEnvironment.getApplication(), "key")).clean();

        String[] left = folder.getRoot().list();
        // Sorting by name puts yesterday's file before today's, which gives the order of the
        // expected array.
        Arrays.sort(left);
        // Only names[0] (today) and names[1] (yesterday) may remain; the two older files must be
        // gone.
        assertArrayEquals(new String[] {names[1], names[0]}, left);
    }
}
