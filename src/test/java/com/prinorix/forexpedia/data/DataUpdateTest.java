/*
 * Tests the data update started from the first-start dialog. With the local server process
 * running, one test checks the stored records, derived glossary columns, downloaded images, the
 * new-items screen and that the next start asks nothing; another checks that a repeat update
 * leaves articles unchanged. With no server, or with a socket answering an HTML login page, the
 * update must end and the data stays outdated. The last test writes the per-table update time into
 * preferences to check the codes checkOutdated returns.
 */
package com.prinorix.forexpedia.data;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.StubServer;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.fragments.NewRecsFragment;
import com.prinorix.forexpedia.ui.fragments.ReadFullFragment;
import com.prinorix.forexpedia.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void updateFromFirstStartDialogLoadsRecordsAndShowsWhatCameIn() throws Exception {
        try (StubServer server = new StubServer()) {
            MainActivity activity = start();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The update runs on other threads, so the looper is idled until the new-items screen
            // shows.
            waitUntil(() -> shown(activity) instanceof NewRecsFragment);

            // the server's records are in the tables; _id 2 was in the asset and is updated, not doubled
            assertEquals("5", query("SELECT COUNT(*) FROM tutorials WHERE lang='en'"));
            assertEquals("4", query("SELECT COUNT(*) FROM articles WHERE lang='en'"));
            assertEquals("1", query("SELECT COUNT(*) FROM articles WHERE _id=2"));
            assertTrue(query("SELECT text FROM articles WHERE _id=2").contains("long wicks"));
            // Glossary rows also get their first_letter and head_lowercase columns filled.
            assertEquals("S", query("SELECT first_letter FROM glossary WHERE _id=4"));
            assertEquals("market order", query("SELECT head_lowercase FROM glossary WHERE _id=5"));
            assertEquals("0", query("SELECT COUNT(*) FROM tutorials WHERE lang='ru' AND _id=52"));
            File images = new File(Environment.getExternalStorageDirectory(), "ForexPedia");
            // The images are polled for separately, as they may still be downloading after the
            // screen appears.
            waitUntil(() -> new File(images, "eurusd.png").exists() && new File(images, "usdjpy.png").exists());

            // the new-items screen lists exactly the 9 records dated after the old time
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.new_items);
            assertEquals(9, list.getAdapter().getItemCount());
            // layOutTall gives the list room to bind its holders; without a layout,
            // findViewHolderForAdapterPosition returns null.
            layOutTall(list).findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
            assertTrue(shown(activity) instanceof ReadFullFragment);
            assertEquals("Drawing trend lines", ((TextView) activity.findViewById(R.id.full_head)).getText().toString());

            // the next start finds the data fresh and asks nothing
            int dialogs = ShadowDialog.getShownDialogs().size();
            // A second start with the update done must show no further dialog, so the shown-dialog
            // count stays the same.
            start();
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void updateWithNothingNewerChangesNothing() throws Exception {
        try (StubServer server = new StubServer()) {
            // An English articles update time is saved before the app starts, as if that update
            // had just run.
            new AppPreferences(app).setTimeLastUpdate("articles", "en");
            start();
            // A snapshot of every article's id, head and date, compared again after the update.
            String before = query("SELECT group_concat(_id || head || date) FROM articles");
            // toBlocking().subscribe() waits until the update observable ends, so the second query
            // sees its result.
            new DataRepository(app).updateData("articles", "en").toBlocking().subscribe();
            assertEquals(before, query("SELECT group_concat(_id || head || date) FROM articles"));
        }
    }

    @Test
    public void updateWithTheServerDownEndsAndKeepsTheDataOutdated() throws Exception {
        // No server is started here, so the update's requests find nothing listening on the port.
        MainActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close, then checks that the app still runs and that
        // checkOutdated still gives 0, as before any update.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(0, AndroidUtils.checkOutdated(app, "en"));
    }

    @Test
    public void updateAnsweredByALoginPageEndsWithNoNewItemsAndKeepsTheDataOutdated() throws Exception {
        MainActivity activity = start();
        // a Wi-Fi login page answers every request in place of the content server
        try (ServerSocket portal = new ServerSocket(Integer.getInteger("stub.port", 18089), 50, InetAddress.getLoopbackAddress())) {
            // The socket holds the loopback port the app's requests go to; the try closes it once
            // the update has ended.
            Thread answering = new Thread(() -> {
                byte[] page = "<html>Please log in</html>".getBytes(StandardCharsets.ISO_8859_1);
                while (true) {
                    try (Socket s = portal.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        // The request headers are read up to the blank line and dropped; no body
                        // is read.
                        for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                        }
                        // A plain 200 with an HTML body, so the reply succeeds at the HTTP level
                        // yet holds no data.
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + page.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        s.getOutputStream().write(page);
                    } catch (IOException closed) {
                        // accept throws once the try closes the socket, which ends this thread.
                        return;
                    }
                }
            });
            answering.setDaemon(true);
            answering.start();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertFalse(shown(activity) instanceof NewRecsFragment);
        assertEquals(0, AndroidUtils.checkOutdated(app, "en"));
    }

    @Test
    public void dataIsOutdatedUntilFirstUpdateAndAgainAfterFourteenDays() {
        assertEquals(0, AndroidUtils.checkOutdated(app, "en"));
        // Seconds since the epoch, the unit the update-time preference is written in here.
        long now = new Date().getTime() / 1000;
        // An update time 13 days before now gives 2 and one 15 days before gives 1; 0 is the value
        // before any update time is set.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("PREF_KEY_LAST_UPDATE_tutorials_en", now - 13 * 24 * 3600).commit();
        assertEquals(2, AndroidUtils.checkOutdated(app, "en"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("PREF_KEY_LAST_UPDATE_tutorials_en", now - 15 * 24 * 3600).commit();
        assertEquals(1, AndroidUtils.checkOutdated(app, "en"));
    }
}
