/*
 * Drives the article comment screens through MainActivity under Robolectric: listing the bundled
 * comments, posting a new comment to a local stub server, and the offline path. Each test first
 * opens an article with read(), which hands an Element to send() and expects ReadFullFragment. The
 * toolbar menu items then move to the comment list or to the comment form. A send shows its toast
 * asynchronously, so the tests poll for it with waitUntil.
 */
package com.prinorix.forexpedia.ui;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.StubServer;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.ui.fragments.CommentsFragment;
import com.prinorix.forexpedia.ui.fragments.ReadFullFragment;
import com.prinorix.forexpedia.ui.fragments.TermListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private MainActivity activity;

    @Before
    public void startWithTheBundledData() {
        activity = start();
    }

    private void read(String id) {
        // The article text and date are fixed. Only the id varies, and it decides whether the
        // show-comments item is offered.
        send(15, new Element(id, "What is a pip", "<p>A pip is the smallest price step.</p>", "1451606400", false, "A"));
        assertTrue(shown(activity) instanceof ReadFullFragment);
    }

    private boolean menuShows(int id) {
        return ((Toolbar) activity.findViewById(R.id.app_bar)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void bundledCommentsAreListedForTheirArticleOnly() {
        // All three bundled comments belong to article 1, so article 2 has none and hides the menu
        // item.
        assertEquals("3", query("SELECT COUNT(*) FROM comments"));
        read("2");
        assertFalse(menuShows(R.id.action_show_comments));

        read("1");
        assertTrue(menuShows(R.id.action_show_comments));
        tapMenu(activity, R.id.action_show_comments);
        assertTrue(shown(activity) instanceof CommentsFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.comments_list);
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Anna", ((TextView) first.itemView.findViewById(R.id.com_name)).getText().toString());
        assertEquals("Clear and short, thanks!", ((TextView) first.itemView.findViewById(R.id.com_text)).getText().toString());
        // The date is shown as text with a month name, not as the stored number.
        assertTrue(((TextView) first.itemView.findViewById(R.id.com_date)).getText().toString().contains("April"));
    }

    @Test
    public void refusedCommentKeepsTheFormAndAnAddedOneIsPostedAndTheScreenGoesBack() throws Exception {
        read("1");
        tapMenu(activity, R.id.action_add_comment);
        // The comment form lives in TermListFragment, so that fragment is expected after tapping
        // add-comment.
        assertTrue(shown(activity) instanceof TermListFragment);
        ((EditText) activity.findViewById(R.id.comment_email)).setText("carl@example.com");
        ((EditText) activity.findViewById(R.id.comment_text)).setText("Very useful");
        // The stub server is up only for the two sends. Leaving the block closes it before the
        // final check.
        try (StubServer server = new StubServer()) {
            activity.findViewById(R.id.comment_send).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            // The name field is still empty here, and the refusal keeps the form and its fields on
            // screen.
            assertEquals("The comment could not be sent", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(activity) instanceof TermListFragment);

            // Clearing the old toast stops the next waitUntil from passing at once on the refusal
            // message.
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.comment_name)).setText("Carl");
            activity.findViewById(R.id.comment_send).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Your comment has been sent", ShadowToast.getTextOfLatestToast());
            // Both requests are recorded in order, with the same target and fields and only the
            // name differing, so the refused comment was also sent.
            assertEquals("[POST http://www.knowledgebase.example/article_one&article=101 {device=mobile, name=, "
                    + "email=carl@example.com, comment=Very useful, id=101, type=article}, "
                    + "POST http://www.knowledgebase.example/article_one&article=101 {device=mobile, name=Carl, "
                    + "email=carl@example.com, comment=Very useful, id=101, type=article}]", server.posts().toString());
        }
        // After the accepted comment the app returns to the article.
        assertTrue(shown(activity) instanceof ReadFullFragment);
    }

    @Test
    public void withNoNetworkAddingACommentShowsTheConnectionError() {
        read("1");
        tapMenu(activity, R.id.action_show_comments);
        // Removing the active network makes the app report no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapMenu(activity, R.id.com_action_add_comment);
        // The toast is read without waiting, so the connection check runs before any request
        // starts.
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof CommentsFragment);
    }
}
