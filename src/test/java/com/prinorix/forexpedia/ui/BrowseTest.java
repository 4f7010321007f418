/*
 * Tests browsing articles through the message codes MainActivity handles, on twelve English
 * articles that replace the stored ones: eleven in topic 1 and the twelfth in topic 2. Code 5
 * opens the article topics, code 12 with a topic number opens that topic's paged list, and code 15
 * with an Element opens one article. The assertions show five articles per page, so topic 1 has
 * pages of 5, 5 and 1 and topic 0 has pages of 5, 5 and 2. The tests check the pager buttons, the
 * page picker, sorting, marking read, starring and cutting long text.
 */
package com.prinorix.forexpedia.ui;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.ui.fragments.ArticleListFragment;
import com.prinorix.forexpedia.ui.fragments.ListFragment;
import com.prinorix.forexpedia.ui.fragments.ReadFullFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private MainActivity activity;

    @Before
    public void twelveArticlesOverTwoTopics() {
        activity = start();
        exec("DELETE FROM articles");
        for (int i = 1; i <= 12; i++) {
            // Ids run from 101 to 112 and t_id from 501 to 512; the two-digit heads, such as
            // "Article 05", read in the same order as their numbers.
            exec("INSERT INTO articles (_id, head, text, date, lang, favorite, t_id, read, topic) VALUES (?,?,?,?,'en',0,?,0,?)",
                    100 + i, String.format("Article %02d", i), "<p>Body of article " + i + "</p>", "1500000000", 500 + i, i == 12 ? "2" : "1");
        }
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.elementsList);
    }

    private String head(int position) {
        // layOutTall runs first, since only laid-out rows have view holders.
        return ((TextView) layOutTall(list()).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.elem_head)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void topicsListPagesSortsOpensAndStarsArticles() {
        send(5, null);
        assertTrue(shown(activity) instanceof ListFragment);
        ListView topics = (ListView) activity.findViewById(R.id.topic_list);
        assertEquals("All topics (12)", topics.getAdapter().getItem(0));
        assertEquals("Forex basics (11)", topics.getAdapter().getItem(1));
        assertEquals("Technical analysis (1)", topics.getAdapter().getItem(2));
        // Item 7, the last topic, has no articles.
        assertEquals("Brokers and platforms (0)", topics.getAdapter().getItem(7));

        // Position 1 is topic 1, with its eleven articles.
        topics.performItemClick(null, 1, 1);
        idle();
        assertTrue(shown(activity) instanceof ArticleListFragment);
        assertEquals(5, list().getAdapter().getItemCount());
        assertEquals("Article 01", head(0));

        // On page 1, pageBtn6 leads to page 3, which holds only the eleventh article.
        activity.findViewById(R.id.pageBtn6).performClick();
        idle();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Article 11", head(0));

        activity.findViewById(R.id.pageBtn01).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(2);
        // Picking 2 and confirming jumps to page 2, which holds articles 06 to 10.
        picker.findViewById(R.id.ok_btn).performClick();
        idle();
        assertEquals("Article 06", head(0));

        assertEquals("Article 10", head(4));
        // Sorting reverses the order and keeps page 2, so its fifth row becomes article 02;
        // pageBtn1 then returns to page 1, which now starts with article 11.
        tapMenu(activity, R.id.sort_recs);
        assertEquals("Article 02", head(4));
        activity.findViewById(R.id.pageBtn1).performClick();
        idle();
        assertEquals("Article 11", head(0));

        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(shown(activity) instanceof ReadFullFragment);
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.full_text)).getLastLoadDataWithBaseURL().data.contains("Body of article 11"));
        // Starring sets favorite on row 111, the article opened above.
        tapMenu(activity, R.id.action_fav);
        assertEquals("1", query("SELECT favorite FROM articles WHERE _id=111"));
    }

    @Test
    public void openingAnArticleMarksOnlyItReadAndShowsEachOfItsImages() {
        // The two images take two paths: ic_star.png is pointed at the app's assets and eurusd.png
        // at the ForexPedia folder on external storage.
        send(15, new Element("105", "Article 05", "<p>Two charts</p><img class=\"pic\" src=\"http://content.example/images/ic_star.png\" alt=\"\" />"
                + "<img class=\"pic\" src=\"http://content.example/images/eurusd.png\" alt=\"\" />", "1500000000", false, "A"));
        // Only the opened article, 105, is marked read.
        assertEquals("105", query("SELECT group_concat(_id) FROM articles WHERE read=1"));
        String html = shadowOf((WebView) activity.findViewById(R.id.full_text)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("src=\"file:///android_asset/ic_star.png\""));
        assertTrue(html, html.contains("src=\"" + Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ForexPedia/eurusd.png")) + "\""));
    }

    @Test
    public void aLongPlainTextIsCutAtFourHundredCharacters() {
        // Eighty copies of "Trend " make 480 characters before the tail, so the first 400 are kept
        // and "…" is added.
        String text = new String(new char[80]).replace("\0", "Trend ") + "Sell when the RSI > 70.";
        exec("UPDATE articles SET text=? WHERE _id=112", text);
        // Topic 2 holds only article 112, so it is the first row.
        send(12, "2");
        TextView shown = (TextView) layOutTall(list()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.elem_text);
        assertEquals(text.substring(0, 400) + "…", shown.getText().toString());
    }

    @Test
    public void pagerShowsOnlyPagesInRange() {
        send(12, "1");
        // page 1 of 3: the next two pages and the right arrow
        assertTrue(visible(R.id.linearLayout));
        assertFalse(visible(R.id.leftBtn));
        assertFalse(visible(R.id.pageBtn1));
        assertEquals("2", ((TextView) activity.findViewById(R.id.pageBtn5)).getText().toString());
        assertTrue(visible(R.id.pageBtn6));
        assertFalse(visible(R.id.pageBtn7));
        // Two taps on the right arrow go from page 1 to page 3; pageBtn4 shows the current page
        // number.
        activity.findViewById(R.id.rightBtn).performClick();
        activity.findViewById(R.id.rightBtn).performClick();
        idle();
        // page 3 of 3: back to the first page and the one before, nothing to the right
        assertEquals("3", ((TextView) activity.findViewById(R.id.pageBtn4)).getText().toString());
        assertTrue(visible(R.id.leftBtn));
        assertTrue(visible(R.id.pageBtn1));
        assertTrue(visible(R.id.pageBtn3));
        assertFalse(visible(R.id.rightBtn));
        assertFalse(visible(R.id.pageBtn5));
        // a single page hides the pager
        send(12, "2");
        assertEquals(1, list().getAdapter().getItemCount());
        assertFalse(visible(R.id.linearLayout));
    }

    @Test
    public void topicZeroListsEveryTopic() {
        send(12, "0");
        // With 12 articles there are three pages, and pageBtn7 lands on page 3, which holds
        // articles 11 and 12.
        activity.findViewById(R.id.pageBtn7).performClick();
        idle();
        assertEquals("3", ((TextView) activity.findViewById(R.id.pageBtn4)).getText().toString());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Article 12", head(1));
    }
}
