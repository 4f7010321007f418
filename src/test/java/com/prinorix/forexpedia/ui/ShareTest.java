/*
 * Tests the share flow of the reading screen. It first asks a URL shortener for a short link, then
 * lists matching send apps in a dialog built on ShareAdapter. app() registers fake apps with the
 * package manager, and tapFirst() clicks an adapter row to capture the intent it starts. The cases
 * cover the full flow against the stub server, a shortener that never answers, the Twitter text
 * rule tested on ShareAdapter directly, and the offline path.
 */
package com.prinorix.forexpedia.ui;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.StubServer;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.ui.adapters.ShareAdapter;
import com.prinorix.forexpedia.ui.fragments.ReadFullFragment;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private MainActivity activity;

    /**
     * Builds a ResolveInfo whose package is com.example plus the lower-cased label and whose
     * activity class is that package plus .Send. The label serves as the non-localized app name.
     */
    private static ResolveInfo app(String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + label.toLowerCase();
        info.activityInfo.name = info.activityInfo.packageName + ".Send";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** Taps the share target of the adapter's first row and returns the intent it starts. */
    private Intent tapFirst(ShareAdapter adapter) {
        View row = adapter.getView(0, null, new ListView(activity));
        row.findViewById(R.id.skin).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Before
    public void readAnArticle() {
        activity = start();
        // The body holds a paragraph and a two-item list, which the shared text turns into dash
        // lines.
        send(15, new Element("1", "What is a pip", "<p>The smallest step.</p><ul><li>One</li><li>Two</li></ul>", "1451606400", false, "A"));
    }

    @Test
    public void shareSendsTheShortLinkTextAndHeaderToTheChosenApp() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Registering one app for plain-text ACTION_SEND makes it the only entry the dialog lists.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app("Mail"));
        try (StubServer server = new StubServer()) {
            Dialog before = ShadowDialog.getLatestDialog();
            tapMenu(activity, R.id.action_share);
            // The dialog appears only after the shortener answers, so the test waits for a dialog
            // other than the one open before.
            waitUntil(() -> ShadowDialog.getLatestDialog() != before);
            assertEquals("[POST https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY "
                    + "{longUrl=http://www.knowledgebase.example/article_one&article=101}]", server.posts().toString());
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShareAdapter apps = (ShareAdapter) dialog.getListView().getAdapter();
        assertEquals(1, apps.getCount());
        Intent started = tapFirst(apps);
        assertEquals("com.example.mail.Send", started.getComponent().getClassName());
        String text = started.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the short link, not the long URL that was posted, followed by the
        // paragraph. List items become lines prefixed by a space and an em dash.
        assertTrue(text, text.startsWith("http://content.example/s/1\nThe smallest step."));
        assertTrue(text, text.contains("\n \u2014 One\n"));
        assertEquals("What is a pip", started.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theScreenDoesNotWaitForTheShortenerAndAFailedShorteningIsReported() throws Exception {
        // the shortener takes the connection and answers nothing until it goes down
        Dialog before = ShadowDialog.getLatestDialog();
        // The socket accepts connections into its backlog but never reads or answers. It listens
        // on the port from the stub.port property, or 18089.
        try (ServerSocket silent = new ServerSocket(Integer.getInteger("stub.port", 18089), 50, InetAddress.getLoopbackAddress())) {
            tapMenu(activity, R.id.action_share);
            // Right after the tap no new dialog exists and the reading screen remains, so the
            // request does not hold up the main thread.
            assertSame(before, ShadowDialog.getLatestDialog());
            assertTrue(shown(activity) instanceof ReadFullFragment);
        }
        // Closing the socket drops the waiting connection. The failure then shows as the
        // no-connection toast, and no share dialog follows.
        waitUntil(() -> "No connection".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void twitterGetsTheLinkWithTheHeaderOnlyWhenBothFit() {
        // With 130 h characters, link, space and header come to 141 characters, while the short
        // header gives 17.
        String longHeader = new String(new char[130]).replace('\0', 'h');
        Intent both = tapFirst(new ShareAdapter(activity, R.layout.share_list, new Object[]{app("Twitter")}, "text", "Header", "http://s/1"));
        assertEquals("http://s/1 Header", both.getStringExtra(Intent.EXTRA_TEXT));
        // For Twitter the header goes into the text, and no subject is set.
        assertNull(both.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent linkOnly = tapFirst(new ShareAdapter(activity, R.layout.share_list, new Object[]{app("Twitter")}, "text", longHeader, "http://s/1"));
        assertEquals("http://s/1", linkOnly.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoNetworkSharingShowsTheConnectionError() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapMenu(activity, R.id.action_share);
        // The toast is present right after the tap, with no waiting.
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
    }
}
