/*
 * Runs DownloadService through its binder against a local HttpServer. The server serves one fixed
 * random file, honours Range requests and can hold a response halfway behind a latch, so pause,
 * cancel and network loss can be triggered while bytes are still arriving. Results are read from
 * NativeCalls: per-file callbacks carry the URL, the path and a code, and an all-done callback
 * closes each batch. The status notification with id 1 is checked as well, and the tests poll with
 * the main looper idled because downloads run on other threads.
 */
package com.fennolor.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.fennolor.nativeside.NativeCalls;
import com.fennolor.offline.download.DownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Holds 96 KiB (98304 bytes), filled in setUp from a Random seeded with 7, so every test and
     * every request sees the same bytes.
     */
    private static final byte[] CONTENT = new byte[96 * 1024];
    /**
     * Stores each request's Range header, or "null" when there is none, in arrival order. It is a
     * copy-on-write list because server threads append to it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /** when set, the server sends the first half of the file and waits for it before the rest */
    private volatile CountDownLatch gate;
    private HttpServer server;
    private String url;
    private File dir;
    private DownloadService.DownloadBinder binder;

    @Before
    public void setUp() throws IOException {
        new Random(7).nextBytes(CONTENT);
        NativeCalls.calls.clear();
        // Port 0 takes any free port, and the URL is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool lets one request wait on the gate without stopping other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.bin";
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir("packs");
        // Registers free space for external storage, so the service's space check gets a known
        // answer of 1000 blocks, which the big download below exceeds.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 1000, 1000, 1000);
        binder = startService();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadService.DownloadBinder startService() {
        // Each call creates a new service instance and returns its binder; the WiFi test starts a
        // second one after changing the network.
        return (DownloadService.DownloadBinder) Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        // Takes every digit in the header as the start offset; for example, "bytes=10000-" gives
        // 10000 and a 206 reply of the remaining 88304 bytes. Without a header the server sends
        // 200 and the whole file.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        exchange.sendResponseHeaders(range == null ? 200 : 206, CONTENT.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // The gate is read once, so a test replacing it while a response is under way does not
            // affect that response.
            CountDownLatch waitFor = gate;
            // With a gate set, a request starting in the first half gets bytes up to the midpoint
            // at 49152, flushed so the client sees them. It then stalls for up to 10 s until the
            // latch is counted down.
            if (waitFor != null && from < CONTENT.length / 2) {
                out.write(CONTENT, from, CONTENT.length / 2 - from);
                out.flush();
                waitFor.await(10, TimeUnit.SECONDS);
                from = CONTENT.length / 2;
            }
            out.write(CONTENT, from, CONTENT.length - from);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Up to 500 rounds of idling plus a 20 ms sleep, about 10 s in all, before failing with the
     * recorded calls.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(NativeCalls.calls.toString(), condition.getAsBoolean());
    }

    private static void waitForCall(String call) throws InterruptedException {
        waitFor(() -> NativeCalls.calls.contains(call));
    }

    private static Notification notification() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
    }

    private static void assertWhole(File file) throws IOException {
        assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void offlineDownloadJob() throws Exception {
        File pack = new File(dir, "pack.bin");
        // Adding a task starts it without a separate startDownload call. Success ends with code 0
        // for the file and code 0 for the batch.
        assertTrue(binder.AddDownloadTask(url, pack.getPath(), CONTENT.length));
        assertTrue(binder.hasDownloadTask());
        waitForCall("nativeOnAllDownloadCallBack(0)");
        assertWhole(pack);
        String progress = "nativeOnDownloadProgressBack(" + url + ", " + pack.getPath() + ", ";
        // At least one progress callback for this file must report 100.0.
        assertTrue(NativeCalls.calls.stream().anyMatch(call -> call.startsWith(progress) && call.endsWith(", 100.0)")));
        assertTrue(NativeCalls.calls.contains("nativeOnDownloadCallBack(" + url + ", " + pack.getPath() + ", 0)"));
        assertEquals("Download Finish", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(notification().contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE);

        NativeCalls.calls.clear();
        // The gate holds the server at the midpoint so the cancel lands mid-download; the wait
        // only needs the first bytes on disk.
        gate = new CountDownLatch(1);
        File cancelled = new File(dir, "cancelled.bin");
        binder.AddDownloadTask(url, cancelled.getPath(), CONTENT.length);
        waitFor(() -> cancelled.length() > 0);
        // Cancelling reports -4 for the file and -1 for the batch and deletes the partial file.
        // Releasing the gate afterwards lets the server thread finish.
        binder.cancelDownload();
        gate.countDown();
        waitForCall("nativeOnAllDownloadCallBack(-1)");
        assertFalse(cancelled.exists());
        // A cancel with nothing running still reports -4, with empty URL and path, and then -1.
        binder.cancelDownload();
        // A size of 4096 × 1000 bytes is refused with -1 for the file and -2 for the batch. The
        // exact list also shows that no progress callbacks are recorded in this phase.
        binder.startDownload(url + "?big", new File(dir, "big.bin").getPath(), 4096L * 1000);
        assertEquals(Arrays.asList("nativeOnDownloadCallBack(" + url + ", " + cancelled.getPath() + ", -4)", "nativeOnAllDownloadCallBack(-1)",
                "nativeOnDownloadCallBack(, , -4)", "nativeOnAllDownloadCallBack(-1)",
                "nativeOnDownloadCallBack(" + url + "?big, " + new File(dir, "big.bin").getPath() + ", -1)", "nativeOnAllDownloadCallBack(-2)"),
                NativeCalls.calls);
    }

    @Test
    public void downloadQueueAndResume() throws Exception {
        File first = new File(dir, "first.bin");
        File second = new File(dir, "second.bin");
        // Two queued tasks run one after the other: their file callbacks arrive in the order they
        // were added, followed by a single all-done callback.
        binder.AddDownloadTask(url + "?1", first.getPath(), CONTENT.length);
        binder.AddDownloadTask(url + "?2", second.getPath(), CONTENT.length);
        waitForCall("nativeOnAllDownloadCallBack(0)");
        assertWhole(first);
        assertWhole(second);
        List<String> ends = NativeCalls.calls.stream().filter(call -> !call.startsWith("nativeOnDownloadProgressBack")).collect(java.util.stream.Collectors.toList());
        assertEquals(Arrays.asList("nativeOnDownloadCallBack(" + url + "?1, " + first.getPath() + ", 0)",
                "nativeOnDownloadCallBack(" + url + "?2, " + second.getPath() + ", 0)", "nativeOnAllDownloadCallBack(0)"), ends);

        // Clears the finished queue so the next batch starts on its own.
        binder.cancelDownload();
        NativeCalls.calls.clear();
        ranges.clear();
        File partial = new File(dir, "partial.bin");
        // An existing 10000-byte prefix makes the service request only the rest, as the single
        // recorded Range shows, and the finished file still matches whole.
        Files.write(partial.toPath(), Arrays.copyOf(CONTENT, 10000));
        binder.AddDownloadTask(url, partial.getPath(), CONTENT.length);
        waitForCall("nativeOnAllDownloadCallBack(0)");
        assertWhole(partial);
        assertEquals("[bytes=10000-]", ranges.toString());
        // The last three calls come in this order: final progress at 100.0, then the file
        // callback, then the all-done callback.
        assertTrue(NativeCalls.calls.get(NativeCalls.calls.size() - 3).endsWith(", 100.0)"));

        NativeCalls.calls.clear();
        gate = new CountDownLatch(1);
        File paused = new File(dir, "paused.bin");
        File queued = new File(dir, "queued.bin");
        binder.AddDownloadTask(url, paused.getPath(), CONTENT.length);
        binder.AddDownloadTask(url + "?q", queued.getPath(), CONTENT.length);
        waitFor(() -> paused.length() >= CONTENT.length / 2);
        // The pause lands while the server is held at the midpoint. After the gate is released,
        // the paused file reports -2 and stays incomplete.
        binder.pauseDownload();
        gate.countDown();
        waitForCall("nativeOnDownloadCallBack(" + url + ", " + paused.getPath() + ", -2)");
        assertTrue(paused.length() < CONTENT.length);
        // Clearing the gate lets the resumed requests stream without stalling.
        gate = null;
        // resume continues the paused file from its bytes on disk, then the queued one
        binder.resumeDownload();
        waitForCall("nativeOnAllDownloadCallBack(0)");
        assertWhole(paused);
        assertWhole(queued);
        // -3 is the code reported for the paused file once it resumes.
        assertTrue(NativeCalls.calls.contains("nativeOnDownloadCallBack(" + url + ", " + paused.getPath() + ", -3)"));

        NativeCalls.calls.clear();
        gate = new CountDownLatch(1);
        File resumed = new File(dir, "resumed.bin");
        binder.AddDownloadTask(url, resumed.getPath(), CONTENT.length);
        waitFor(() -> resumed.length() >= CONTENT.length / 2);
        // A pause followed at once by a resume, before the held response finishes, reports -3 but
        // never -2.
        binder.pauseDownload();
        binder.resumeDownload();
        gate.countDown();
        waitForCall("nativeOnAllDownloadCallBack(0)");
        assertWhole(resumed);
        assertTrue(NativeCalls.calls.contains("nativeOnDownloadCallBack(" + url + ", " + resumed.getPath() + ", -3)"));
        assertFalse(NativeCalls.calls.contains("nativeOnDownloadCallBack(" + url + ", " + resumed.getPath() + ", -2)"));
    }

    @Test
    public void speedLimitNotifyStrategyAndWifiLoss() throws Exception {
        File slow = new File(dir, "slow.bin");
        // 96 KiB at 64 KiB/s needs about 1.5 s, so the whole run must take at least 1400 ms.
        binder.SetDownloadTotalLengthAndLimitSpeed(CONTENT.length, 64 * 1024);
        // Strategy 1 with "80" leaves the notification titled "Please return to the game" at 80
        // percent, where the default run showed "Download Finish" at 100.
        binder.setNotifyStrategy(1, "80");
        long start = System.nanoTime();
        binder.startDownload(url, slow.getPath(), CONTENT.length);
        waitForCall("nativeOnAllDownloadCallBack(0)");
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1400));
        assertWhole(slow);
        assertEquals("Please return to the game", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(80, notification().extras.getInt(Notification.EXTRA_PROGRESS));

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // This service is started after WiFi was set as the active network, so its download begins
        // on WiFi.
        DownloadService.DownloadBinder onWifi = startService();
        gate = new CountDownLatch(1);
        File wifi = new File(dir, "wifi.bin");
        onWifi.AddDownloadTask(url, wifi.getPath(), CONTENT.length);
        waitFor(() -> wifi.length() >= CONTENT.length / 2);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Switching the active network to mobile and broadcasting the change pauses the download
        // with a no-WiFi notification. Once the gate opens, the file reports -2 and stays
        // incomplete.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download Pause Because No WIFI", notification().extras.getString(Notification.EXTRA_TITLE));
        gate.countDown();
        waitForCall("nativeOnDownloadCallBack(" + url + ", " + wifi.getPath() + ", -2)");
        assertTrue(wifi.length() < CONTENT.length);
        // Cancelling the paused task reports -1 for the batch, deletes the file and leaves no task
        // queued.
        onWifi.cancelDownload();
        waitForCall("nativeOnAllDownloadCallBack(-1)");
        assertFalse(wifi.exists());
        assertFalse(onWifi.hasDownloadTask());
    }
}
