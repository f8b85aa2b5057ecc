/*
 * Exercises the one process-wide logger under Robolectric: each test points it at a temporary
 * directory, turns printing, saving and uploading on or off, and then polls the day's file and the
 * recorded DaiZong shadow calls, because writing and uploading happen off the test thread. The
 * clear-day test checks which files setPath and setClearDay keep or delete. tearDown restores
 * every switch, so the tests can run in any order.
 */
package com.fennolor.log;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.daizong.ShadowDaiZong;
import com.fennolor.log.utils.TimeUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * ZLLog prints, appends to the day's file and hands steps at or above the upload level to DaiZong.
 */
@RunWith(RobolectricTestRunner.class)
public class ZLLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * ZLLog.getInstance hands back one shared logger, so every setting made here carries into
     * later tests unless tearDown resets it.
     */
    private final ZLLog log = ZLLog.getInstance();

    @After
    public void tearDown() {
        // the logger is one per process: back to its defaults for the other tests
        log.setPrintEnabled(false);
        log.setSaveEnabled(false);
        log.setUploadEnabled(false);
        log.setClearDay(7);
        log.setPath(null);
    }

    @Test
    public void logging_printsSavesAndUploadsImportantSteps() throws Exception {
        File dir = new File(tmp.getRoot(), "logs");
        log.setPath(dir.getPath());
        log.setSaveEnabled(true);
        log.setPrintEnabled(true);
        log.setUploadEnabled(true);
        // Records how many shadow calls already exist, so the checks below look only at calls made
        // after this point.
        int from = ShadowDaiZong.getCalls().size();

        log.i("10000001", "hello");
        log.important("10000027", "gpu");
        File file = new File(dir, TimeUtil.getDate() + ".log");
        waitFor(file, "|IMPORTANT|10000027|gpu");
        // the upload follows the save on the logger's thread
        runUntil(() -> ShadowDaiZong.getCalls().lastIndexOf("dzLogZLSDKStepLogReport(IMPORTANT, 10000027, , gpu)") >= from);

        List<String> lines = Files.readAllLines(file.toPath());
        // Each saved line holds the date, the time, the level, the step and the message, joined by
        // bars; the time part is matched loosely as digits, colons and dots.
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.matches("\\d{4}-\\d{2}-\\d{2} [0-9:.]+\\|INFO\\|10000001\\|hello")));
        // Printed lines go to the "zulongsdklog" tag as step and message only, with no time or
        // level.
        assertTrue(ShadowLog.getLogsForTag("zulongsdklog").stream().anyMatch(l -> l.msg.equals("10000001|hello")));
        List<String> calls = ShadowDaiZong.getCalls().subList(from, ShadowDaiZong.getCalls().size());
        assertTrue(calls.toString(), calls.contains("dzLogZLSDKStepLogReport(IMPORTANT, 10000027, , gpu)"));
        // Only the IMPORTANT step reaches the upload; the INFO step is saved and printed but never
        // handed on.
        assertFalse(calls.toString(), calls.contains("dzLogZLSDKStepLogReport(INFO, 10000001, , hello)"));

        // saving off: the line is dropped (d without a step saves at once)
        log.setSaveEnabled(false);
        log.d("not saved");
        log.setSaveEnabled(true);
        log.w("10000007", "saved");
        waitFor(file, "|WARN|10000007|saved");
        // The WARN line, written after saving was turned back on, shows the file is being written
        // again, yet "not saved" must still be missing from it.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("not saved"));
    }

    @Test
    public void clearDay_deletesFilesOutsideTheKeepDaysOrNotNamedAsDates() throws Exception {
        // With the keep setting at its default of 7, setPath prunes the folder. Today, six days
        // back and tomorrow stay; seven days back, two days ahead, a non-log name and a
        // date-shaped name with an impossible month and day are all deleted.
        File dir = tmp.newFolder("old");
        String[] names = {day(0) + ".log", day(-6) + ".log", day(-7) + ".log", day(1) + ".log", day(2) + ".log",
                "notes.txt", "2024-13-40.log"};
        for (String name : names) {
            assertTrue(new File(dir, name).createNewFile());
        }

        log.setPath(dir.getPath());
        assertEquals(new HashSet<>(Arrays.asList(day(0) + ".log", day(-6) + ".log", day(1) + ".log")),
                new HashSet<>(Arrays.asList(dir.list())));

        // setClearDay(1) prunes again at once, so the file from six days back is deleted and only
        // today and tomorrow remain.
        log.setClearDay(1);
        assertEquals(new HashSet<>(Arrays.asList(day(0) + ".log", day(1) + ".log")), new HashSet<>(Arrays.asList(dir.list())));
    }

    @Test
    public void printOff_beforeAnyPathIsSet() {
        // Passes as long as no exception escapes when printing is switched off while the path is
        // still null.
        log.setPath(null);
        // the host may turn printing off before it sets the path
        log.setPrintEnabled(false);
    }

    private static String day(int offset) {
        // Moves whole days of 86400000 ms from now and formats them in the default time zone; for
        // example, day(-6) gives the date six days before today.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis() + offset * 86400000L);
    }

    /** Lines are written on the logger's own thread after a short delay of the shadowed clock. */
    private static void waitFor(File file, String text) throws Exception {
        // Up to 200 rounds: each round moves the shadowed main looper on by 20 ms so delayed work
        // runs, then sleeps 10 ms of real time for the logger's thread. That gives about 4 s of
        // shadowed time before the test fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (file.isFile() && new String(Files.readAllBytes(file.toPath())).contains(text)) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(text + " not written to " + file);
    }
}
