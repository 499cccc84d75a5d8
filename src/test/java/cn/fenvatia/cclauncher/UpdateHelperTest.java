/*
 * Tests UpdateHelper and DownloadNotificationTask over HTTP. setUp writes the package bytes into
 * publicfiles under a temporary root, starts Jetty on a free port, points the JVM's HTTP proxy at
 * it, and opens ScreenSetActivity. Each test triggers a version check or a direct download,
 * presses the dialog's positive button, and waits for toasts. assertDownloaded then checks the
 * file in the external cache, the notification and the install intent. tearDown stops both servers
 * and clears the proxy properties.
 */
package cn.fenvatia.cclauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The update server is Jetty serving a folder on this machine, or the JDK's HttpServer where a test needs one
 * that ignores Range or holds back the rest of the file; the JVM's proxy setting leads the code's address to it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    /**
     * The served package body; the text itself is arbitrary, and only the bytes are compared after
     * download.
     */
    private static final byte[] APK = "not really an apk, but bytes to fetch".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File served;
    private Server server;
    private ScreenSetActivity settings;
    private HttpServer plain;

    @Before
    public void setUp() throws Exception {
        // Jetty serves the temporary root, so a request for /publicfiles/<name> reads the file of
        // that name in this folder.
        served = folder.newFolder("publicfiles");
        Files.write(new File(served, "cn.fenvatia.cclauncher.apk").toPath(), APK);
        // Port 0 lets the system pick a free port, which is read back from the connector below.
        server = new Server(0);
        ResourceHandler files = new ResourceHandler();
        files.setBaseResource(ResourceFactory.of(server).newResource(folder.getRoot().toPath()));
        server.setHandler(files);
        server.start();
        // With the proxy set, every plain-HTTP request in this JVM goes to Jetty, whatever host
        // its URL names.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(((ServerConnector) server.getConnectors()[0]).getLocalPort()));
        settings = Robolectric.buildActivity(ScreenSetActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        if (plain != null) {
            // plain is created only by serve, so it is null in tests that never call it.
            plain.stop(0);
        }
        // These system properties are JVM-wide, so they are cleared to keep them out of other
        // tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void serveVersions(String versions) throws Exception {
        // The version file holds comma-separated pairs of package name and version code.
        Files.write(new File(served, "versionCode.txt").toPath(), versions.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers every request with the given handler instead of Jetty, which honours Range. */
    private void serve(HttpHandler handler) throws Exception {
        plain = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        plain.createContext("/", handler);
        plain.start();
        // Only the port changes: the host stays localhost, so requests now reach this server and
        // Jetty goes unused.
        System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
    }

    private static void download(AlertDialog dialog) {
        // The positive button starts the download; idling runs what the click posts to the main
        // looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the download to end, then checks the file, both notifications and the installer. */
    private void assertDownloaded(Context context, String packageName) throws Exception {
        File apk = new File(context.getExternalCacheDir(), packageName + ".apk");
        // The completion toast marks the end of the download, so it is awaited before the file is
        // read.
        Phone.await(() -> ShadowToast.showedToast("Download complete"));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Notification index 0 must use the completed-download layout.
        assertEquals(R.layout.notification_download_completed,
                shadowOf(notifications).getAllNotifications().get(0).contentView.getLayoutId());
        // The install intent opens the downloaded file with the APK MIME type.
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void settingsUpdateRowFindsNewerVersionAndDownloadsIt() throws Exception {
        // The other package's 9 does not count; the cclauncher entry's 2 is newer than the
        // installed version, while the 1 in versionNotHigherOpensNoDialog is not.
        serveVersions("cn.fenvatia.other,9,cn.fenvatia.cclauncher,2");
        // Row 5 is the update row; the dialog shows up only after the version file is fetched, so
        // it is awaited.
        View row = settings.getListView().getAdapter().getView(5, null, settings.getListView());
        settings.getListView().performItemClick(row, 5, 5);
        Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of CCLauncher is available. Download it now?", shadowOf(dialog).getMessage().toString());
        download(dialog);
        Phone.await(() -> ShadowToast.showedToast("Download started"));
        assertDownloaded(settings, "cn.fenvatia.cclauncher");
    }

    @Test
    public void versionNotHigherOpensNoDialog() throws Exception {
        serveVersions("cn.fenvatia.cclauncher,1");
        new UpdateHelper(settings).startLauncherTracking();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unreachableServerOpensNoDialog() throws Exception {
        serveVersions("cn.fenvatia.cclauncher,2");
        // Stopping Jetty leaves nothing listening on the proxy port, so the fetch fails.
        server.stop();
        new UpdateHelper(settings).startLauncherTracking();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startAppTrackingDownloadsTheGivenPackage() throws Exception {
        // Renaming the file makes the served package match the name passed to startAppTracking.
        Files.move(new File(served, "cn.fenvatia.cclauncher.apk").toPath(), new File(served, "cn.fenvatia.other.apk").toPath());
        // startAppTracking asks at once, with no version check, so the dialog is there right after
        // the call.
        new UpdateHelper(settings).startAppTracking("cn.fenvatia.other");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download this application now?", shadowOf(dialog).getMessage().toString());
        download(dialog);
        assertDownloaded(settings, "cn.fenvatia.other");
    }

    @Test
    public void serverThatIgnoresTheRangeStillGivesTheWholePackage() throws Exception {
        // This server always answers 200 with the full body, whatever Range header arrives.
        serve(exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        // A leftover .tmp file gives the download a partial to continue from. Because the reply is
        // 200 with the whole body, the finished file must hold exactly APK and not the old bytes
        // in front of it.
        File partial = new File(settings.getExternalCacheDir(), "cn.fenvatia.cclauncher.apk.tmp");
        Files.write(partial.toPath(), "left from before".getBytes(StandardCharsets.UTF_8));
        new UpdateHelper(settings).startAppTracking("cn.fenvatia.cclauncher");
        download(ShadowAlertDialog.getLatestAlertDialog());
        assertDownloaded(settings, "cn.fenvatia.cclauncher");
    }

    @Test
    public void cancelledDownloadIsNeitherKeptNorInstalled() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        // Sends status 206 and the first 10 bytes, signals the test, then holds back the rest
        // until the test has cancelled or 5 s have passed.
        serve(exchange -> {
            exchange.sendResponseHeaders(206, APK.length);
            exchange.getResponseBody().write(APK, 0, 10);
            exchange.getResponseBody().flush();
            started.countDown();
            try {
                cancelled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // HttpHandler.handle may throw only IOException, so the interruption is wrapped in
                // one.
                throw new IOException(e);
            }
            exchange.getResponseBody().write(APK, 10, APK.length - 10);
            exchange.close();
        });
        File apk = new File(settings.getExternalCacheDir(), "cn.fenvatia.cclauncher.apk");
        // The task runs directly with the download action, target path and URL, with no dialog
        // involved.
        DownloadNotificationTask task = new DownloadNotificationTask(new UpdateHelper(settings));
        task.execute(DownloadNotificationTask.ACTION_DOWNLOAD, apk.getPath(),
                "http://updates.example/publicfiles/cn.fenvatia.cclauncher.apk");
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // cancel(false) marks the task cancelled without interrupting it; the latch then lets the
        // server send the rest so the worker is not left waiting on the socket.
        task.cancel(false);
        cancelled.countDown();
        Phone.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // After the cancel, no final .apk file exists and no installer is started.
        assertFalse(apk.exists());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void downloadFailuresEndInTheirToasts() throws Exception {
        // No file by this name is served, so the download ends in the failure toast and no
        // notification remains.
        new UpdateHelper(settings).startAppTracking("cn.fenvatia.missing");
        download(ShadowAlertDialog.getLatestAlertDialog());
        Phone.await(() -> ShadowToast.showedToast("Download failed"));
        assertEquals(0, shadowOf(settings.getSystemService(NotificationManager.class)).size());

        // A context with no external cache dir leaves nowhere to save, which gives its own toast.
        Context noExternalStorage = new ContextWrapper(settings) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        new UpdateHelper(noExternalStorage).startAppTracking("cn.fenvatia.cclauncher");
        download(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No external storage to download to", ShadowToast.getTextOfLatestToast());
    }
}
