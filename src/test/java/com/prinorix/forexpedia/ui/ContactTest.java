/*
 * Sends the contact form from ContactFragment and checks both outcomes. With the stub server up,
 * the fields are posted and the form is cleared. With no server, the user sees a failure toast and
 * keeps the typed input.
 */
package com.prinorix.forexpedia.ui;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private MainActivity activity;

    @Before
    public void fillTheForm() {
        // Every test starts from the same filled form, so each one only needs to tap send.
        activity = start();
        send(8, null);
        assertTrue(shown(activity) instanceof ContactFragment);
        ((EditText) activity.findViewById(R.id.contact_name)).setText("Anna");
        ((EditText) activity.findViewById(R.id.contact_email)).setText("anna@example.com");
        ((EditText) activity.findViewById(R.id.contact_subject)).setText("Glossary");
        ((EditText) activity.findViewById(R.id.contact_comment)).setText("Please add 'pipette'.");
    }

    @Test
    public void sentFormReachesTheServerAndClears() throws Exception {
        try (StubServer server = new StubServer()) {
            activity.findViewById(R.id.contact_send).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Your message has been sent", ShadowToast.getTextOfLatestToast());
            // The posted fields add contact=1 and device=mobile to the four typed values.
            assertEquals("[POST http://content.example/contact {name=Anna, email=anna@example.com, subject=Glossary, "
                    + "comment=Please add 'pipette'., contact=1, device=mobile}]", server.posts().toString());
            // Only the name field is checked; its being empty shows the form was reset after
            // success.
            assertEquals("", ((EditText) activity.findViewById(R.id.contact_name)).getText().toString());
        }
    }

    @Test
    public void withTheServerDownTheUserIsToldItFailed() throws Exception {
        // No StubServer is opened here, so nothing answers the request and it fails.
        activity.findViewById(R.id.contact_send).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The message could not be sent", ShadowToast.getTextOfLatestToast());
        // The typed name survives the failure.
        assertEquals("Anna", ((EditText) activity.findViewById(R.id.contact_name)).getText().toString());
    }
}
