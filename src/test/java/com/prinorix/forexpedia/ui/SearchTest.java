/*
 * Exercises SearchFragment against a small data set built in setup. The result count is read from
 * the search field's helper text, and the results from WebView cards in the RecyclerView. Typing,
 * radio buttons and page buttons each change the query, and idle() runs the resulting main-thread
 * work before the checks. The cases cover paging, highlighting, starring through the JavaScript
 * bridge, filters and sort order, and queries holding %, brackets and quotes.
 */
package com.prinorix.forexpedia.ui;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.ui.adapters.SearchResultsAdapter;
import com.prinorix.forexpedia.ui.fragments.SearchFragment;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity activity;

    /**
     * "trend" in the heads of a term, a tutorial and 21 articles, and in the text of one more
     * tutorial; the term is the newest.
     */
    @Before
    public void openSearchOverTrendData() {
        activity = start();
        // The three tables are emptied so the counts below depend only on the rows inserted here.
        exec("DELETE FROM glossary");
        exec("DELETE FROM tutorials");
        exec("DELETE FROM articles");
        exec("INSERT INTO glossary (_id, head, text, date, lang, favorite) VALUES (1, 'Trend', '<p>The direction of prices.</p>', '1600000000', 'en', 0)");
        exec("INSERT INTO tutorials (_id, head, text, date, lang, favorite) VALUES (1, 'Drawing trend lines', '<p>Join the lows.</p>', '1500000000', 'en', 0), "
                + "(2, 'Chart basics', '<p>Find the trend first.</p>', '1500000001', 'en', 0)");
        for (int i = 1; i <= 21; i++) {
            // Dates rise with i, so note 01 is the oldest article and note 21 the newest. All
            // articles are older than both tutorials and the term.
            exec("INSERT INTO articles (_id, head, text, date, lang, favorite) VALUES (?, ?, '<p>Note.</p>', ?, 'en', 0)",
                    i, String.format("Trend note %02d", i), String.valueOf(1400000000 + i));
        }
        send(6, null);
        assertTrue(shown(activity) instanceof SearchFragment);
    }

    private void type(String text) {
        ((MaterialEditText) activity.findViewById(R.id.search_for)).setText(text);
        idle();
    }

    private String helper() {
        CharSequence text = ((MaterialEditText) activity.findViewById(R.id.search_for)).getHelperText();
        return text == null ? null : text.toString();
    }

    private RecyclerView results() {
        return (RecyclerView) activity.findViewById(R.id.search_res_list);
    }

    private void check(int radio) {
        ((RadioButton) activity.findViewById(radio)).setChecked(true);
        idle();
    }

    private WebView card(int position) {
        // The list is laid out before the lookup, because findViewHolderForAdapterPosition returns
        // null for holders that are not laid out.
        return (WebView) layOutTall(results()).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.search_webview);
    }

    @Test
    public void findsHighlightsPagesAndStarsMatches() {
        type("trend");
        // By default only heads are searched. The term, the first tutorial and the 21 articles
        // make 23; the second tutorial is left out, and a page holds 10 of them.
        assertEquals("results: 23", helper());
        assertEquals(10, results().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout).getVisibility());
        // Card 0 is the term, the newest match. Its head is wrapped in the highlight span and its
        // star is still the outline icon.
        String html = shadowOf(card(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<span style=\"background-color: #E64A19; color: #ffffff;\">Trend</span>"));
        assertTrue(html, html.contains("ic_star_outline.png"));

        ((SearchResultsAdapter.FavoriteJsBridge) shadowOf(card(0)).getJavascriptInterface("Android")).addToFavs();
        assertEquals("1", query("SELECT favorite FROM glossary WHERE _id=1"));

        // After this click the fourth page button reads 3, and the page holds the last 3 of 23
        // results (23 - 2 × 10).
        activity.findViewById(R.id.pageBtn6).performClick();
        idle();
        assertEquals("3", ((android.widget.TextView) activity.findViewById(R.id.pageBtn4)).getText().toString());
        assertEquals(3, results().getAdapter().getItemCount());

        // An empty query clears the helper text and the results and hides the row with id
        // linearLayout.
        type("");
        assertNull(helper());
        assertEquals(0, results().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
    }

    @Test
    public void scopeCategoryAndSortNarrowAndOrder() {
        type("trend");
        check(R.id.radio_both);
        // Searching heads and text adds the second tutorial, whose text alone mentions trend: 24.
        assertEquals("results: 24", helper());
        check(R.id.radio_tuts);
        assertEquals("results: 2", helper());
        check(R.id.radio_text);
        assertEquals("results: 1", helper());
        check(R.id.radio_header);
        check(R.id.radio_arts);
        check(R.id.radio_alpha_2);
        // Article heads sorted by radio_alpha_2 put note 21 first, so this order runs from the end
        // of the alphabet.
        assertTrue(shadowOf(card(0)).getLastLoadDataWithBaseURL().data.contains("note 21"));
        check(R.id.radio_oldest);
        // Oldest first brings note 01, the one with the smallest date.
        assertTrue(shadowOf(card(0)).getLastLoadDataWithBaseURL().data.contains("note 01"));
        check(R.id.radio_gloss);
        assertEquals("results: 1", helper());
    }

    @Test
    public void percentBracketAndQuotesAreSearchedSafely() {
        exec("INSERT INTO articles (_id, head, text, date, lang, favorite) VALUES (99, '5% risk rule', '<p>Never more.</p>', '1', 'en', 0), "
                + "(98, 'Stop loss (SL)', '<p>Set it first.</p>', '2', 'en', 0)");
        type("5%");
        // Had % acted as a wildcard, heads such as note 05 and note 15 would also match; only the
        // 5% rule does.
        assertEquals("results: 1", helper());
        // the first keystroke of "(SL)"
        type("(");
        assertEquals("results: 1", helper());
        String html = shadowOf(card(0)).getLastLoadDataWithBaseURL().data;
        // The bracket is matched and highlighted as a plain character.
        assertTrue(html, html.contains("Stop loss <span style=\"background-color: #E64A19; color: #ffffff;\">(</span>SL)"));
        type("trader's");
        // A query with an apostrophe gives an empty result and the no-results view.
        assertEquals("results: 0", helper());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results).getVisibility());
    }
}
