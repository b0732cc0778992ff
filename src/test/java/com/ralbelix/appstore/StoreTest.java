/*
 * Runs every test twice through the parameterised runner: once with MainActivity and its
 * RecyclerView, once with AppsActivity and its ListView. Before each test a JDK HttpServer is
 * bound to the port of apps_url. It serves a two-app catalogue at /apps.json and 2500 zero bytes
 * at any other path, holding /slow.apk after its first KB until the release latch opens. Tests
 * start the screen and poll the main looper with await until the background load shows rows, then
 * drive the search field, D-pad keys, row clicks and dialog buttons. A test changes what is served
 * by setting catalogue before the screen starts, or makes every response a 500 by setting it to
 * null.
 */
package com.ralbelix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Each job on both screens, against a store server of the test's own on the port of apps_url. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StoreTest {
    private static final String APP = "{\"aPPNAME\":\"%s\",\"aPPBUNDL\":\"com.example.%s\",\"aPPVERSION\":\"%s\","
            + "\"aPPDESCRIPTION\":\"%s\",\"aPPLINK\":\"http://localhost:%d/%s\"}";

    /**
     * Each row becomes the constructor's two arguments, and {0} names each run after its activity
     * class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {MainActivity.class, R.id.recyclerViewMain}, {AppsActivity.class, R.id.listViewMain}});
    }

    private final Class<? extends Activity> screen;
    private final int listId;
    /**
     * Holds the /slow.apk response after its first 1024 bytes until a test or stop counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    /**
     * Read by the server threads on each request, so a change made before the request is sent
     * takes effect.
     */
    private String catalogue;
    private Activity activity;

    public StoreTest(Class<? extends Activity> screen, int listId) {
        this.screen = screen;
        this.listId = listId;
    }

    @Before
    public void serve() throws Exception {
        // FileProvider keeps its roots from the previous test's temp folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The server takes the port from apps_url so the app's own URL reaches it. That string
        // must give the port explicitly, since getPort returns -1 otherwise.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.apps_url)).getPort();
        catalogue = "[" + String.format(APP, "Alpha", "alpha", "1.0", "First", port, "alpha.apk") + ","
                + String.format(APP, "Beta", "beta", "2.0", "Second", port, "slow.apk") + "]";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A thread pool rather than the dispatcher thread, so a held /slow.apk response does not
        // block the catalogue or other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /apps.json returns the catalogue. Every other path, both APKs included, gets
            // 2500 zero bytes, which is the size the download test checks.
            byte[] body = path.equals("/apps.json") && catalogue != null ? catalogue.getBytes("UTF-8") : new byte[2500];
            // With catalogue null the status is 500 for every path, but a 2500-byte body is still
            // sent.
            exchange.sendResponseHeaders(catalogue == null ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/slow.apk")) {
                    // Sends 1024 bytes, then waits up to 10 s for release before sending the
                    // remaining 1476. While held, the app has received exactly 1 KB.
                    out.write(body, 0, 1024);
                    out.flush();
                    release.await(10, TimeUnit.SECONDS);
                    out.write(body, 1024, body.length - 1024);
                } else {
                    out.write(body);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the executor thread.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Opens the latch first, so a handler still held in /slow.apk can finish before the server
        // stops.
        release.countDown();
        server.stop(0);
    }

    /**
     * Polls condition, advancing the paused main looper by 20 ms each round so that posted UI work
     * runs: list loads, filter results and download callbacks. Fails with "timed out" after 10 s
     * of wall-clock time.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The texts of the views with these ids, joined by spaces. */
    static String texts(View view, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // A separator goes before every text but the first, so Alpha, 1.0 and First give
            // "Alpha 1.0 First". Each id must name a TextView under view.
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) view.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private ViewGroup start() {
        // setup takes the activity through create, start, resume and visible, so the layout exists
        // and AppsLoader's thread has started.
        activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup list = activity.findViewById(listId);
        // Rows appear only after the background fetch and the posted onLoaded, so the list is
        // polled rather than read at once.
        await(() -> list.getChildCount() > 0);
        return list;
    }

    private Dialog openDialog(int row) {
        start().getChildAt(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rowsShowEachAppAndTagOnlyInstalledOnes() {
        PackageInfo alpha = new PackageInfo();
        alpha.packageName = "com.example.alpha";
        // Only Alpha's package is known to the package manager, so only its row should show the
        // installed tag.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alpha);
        ViewGroup list = start();
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Alpha 1.0 First", texts(first, R.id.appTItle, R.id.app_market, R.id.app_id));
        assertEquals("Beta 2.0 Second", texts(second, R.id.appTItle, R.id.app_market, R.id.app_id));
        assertEquals(View.VISIBLE, first.findViewById(R.id.downloadedBtn).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.downloadedBtn).getVisibility());
        ((EditText) activity.findViewById(R.id.search_user)).setText("b");
        await(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.downloadedBtn).getVisibility());
    }

    @Test
    public void dpadFocusTurnsRowGreyAndLeavingItWhite() {
        ViewGroup list = start();
        int grey = activity.getColor(R.color.grey);
        // Focus starts in the search field, so the first DPAD_DOWN moves it into row 0 and the
        // second into row 1.
        activity.findViewById(R.id.search_user).requestFocus();
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        for (int row = 0; row < 2; row++) {
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(list.getChildAt(row).hasFocus());
            assertEquals(grey, background(list.getChildAt(row)));
        }
        // After focus has moved on to row 1, row 0 must be white again.
        assertEquals(activity.getColor(R.color.white), background(list.getChildAt(0)));
    }

    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void searchKeepsAppsStartingWithTextAndClearingBringsAllBack() {
        ViewGroup list = start();
        EditText search = activity.findViewById(R.id.search_user);
        // The mixed-case "bE" still matches Beta, so matching ignores case. "z" then matches
        // nothing, and an empty string brings both apps back.
        search.setText("bE");
        await(() -> list.getChildCount() == 1);
        assertEquals("Beta", texts(list.getChildAt(0), R.id.appTItle));
        search.setText("z");
        await(() -> list.getChildCount() == 0);
        search.setText("");
        await(() -> list.getChildCount() == 2);
    }

    @Test
    public void rowOpensDialogWithAppAndCancelClosesIt() {
        Dialog dialog = openDialog(1);
        assertTrue(dialog.isShowing());
        // Row 1 is Beta, so the dialog must show Beta's name, version and description.
        assertEquals("Beta 2.0 Second", texts(dialog.getWindow().getDecorView(), R.id.dialogTItle, R.id.dialog_market, R.id.dialog_id));
        dialog.findViewById(R.id.dialog_cancelBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadStoresApkShowsSizesAndHandsItToInstaller() {
        Dialog dialog = openDialog(0);
        dialog.findViewById(R.id.dialog_downloadBtn).performClick();
        // The installer intent marks the end of the download, so the file is checked only after it
        // appears.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Alpha.apk");
        assertEquals(2500, apk.length());
        // 2500 bytes show as "2 KB" for both downloaded and total, so the sizes are rounded down
        // to whole KB.
        assertEquals("2 KB 2 KB", texts(dialog.getWindow().getDecorView(), R.id.downloadedTxt, R.id.totalTxt));
        assertFalse(dialog.isShowing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.developer.appstore.provider/downloads/Alpha.apk", install.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void nameLeavingDownloadFolderIsRefused() {
        int port = server.getAddress().getPort();
        // The catalogue is replaced before the screen starts, so this single app with the name
        // "../x" is the one served.
        catalogue = "[" + String.format(APP, "../x", "x", "1", "Escapes", port, "alpha.apk") + "]";
        Dialog dialog = openDialog(0);
        dialog.findViewById(R.id.dialog_downloadBtn).performClick();
        assertEquals("Invalid file name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_layout).getVisibility());
        // Checks the external files root, where "../x.apk" resolved from the Downloads folder
        // would land.
        assertFalse(new File(activity.getExternalFilesDir(null), "x.apk").exists());
    }

    @Test
    public void cancelPausesRunningDownloadAndClosesDialog() {
        Dialog dialog = openDialog(1);
        dialog.findViewById(R.id.dialog_downloadBtn).performClick();
        // The text reaches "1 KB" only once the server has sent its first 1024 bytes and is
        // holding the rest.
        await(() -> texts(dialog.getWindow().getDecorView(), R.id.downloadedTxt).equals("1 KB"));
        dialog.findViewById(R.id.dialog_cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        // Releasing the rest lets the download thread read again. There it finds the pause and
        // reports onPaused instead of finishing.
        release.countDown();
        await(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.equals("onPaused: ")));
        // A paused download must never reach the installer.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void catalogueThatCannotLoadIsToldAndListStaysEmpty() {
        // Set before the screen starts, so the catalogue request gets a 500.
        catalogue = null;
        activity = Robolectric.buildActivity(screen).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The message is AppsLoader's prefix plus the IOException text built from the status code.
        assertEquals("Couldn't load the apps: HTTP 500", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) activity.findViewById(listId)).getChildCount());
    }
}
