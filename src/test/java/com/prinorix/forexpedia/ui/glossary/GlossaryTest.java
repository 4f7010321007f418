/*
 * Tests GlossaryActivity's term list, reached by starting MainActivity, sending it the glossary
 * request and building the activity from the intent it starts. The list shows 15 terms at first
 * and more when scrolled to the end, stars terms in place, and filters through the toolbar
 * SearchView. Loading is asynchronous, so checks poll with waitUntil. A last test calls
 * GlossaryDao.searchGlossary directly to check how % and apostrophes in a query are handled.
 */
package com.prinorix.forexpedia.ui.glossary;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.StubServer;
import com.prinorix.forexpedia.data.DataRepository;
import com.prinorix.forexpedia.data.glossary.GlossaryDao;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlossaryTest {

    private GlossaryActivity glossary;

    /**
     * Adds count terms named Term 01, Term 02 and so on, with ids from 1001 and t_id from 2001,
     * all under letter T in English. Their heads sort after the other test terms.
     */
    private static void addTerms(int count) {
        for (int i = 1; i <= count; i++) {
            String head = String.format("Term %02d", i);
            exec("INSERT INTO glossary (_id, head, text, first_letter, date, lang, t_id, favorite, head_lowercase) VALUES (?,?,'<p>text</p>','T','1500000000','en',?,0,?)",
                    1000 + i, head, 2000 + i, head.toLowerCase());
        }
    }

    private void open() {
        MainActivity main = start();
        send(3, null);
        // The glossary screen is a separate activity, so it is built from the intent MainActivity
        // started rather than found in the same window.
        glossary = Robolectric.buildActivity(GlossaryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    private RecyclerView list() {
        return (RecyclerView) glossary.findViewById(R.id.termsList);
    }

    private int shownTerms() {
        return list().getAdapter().getItemCount();
    }

    private void scrollToEnd() throws InterruptedException {
        int before = shownTerms();
        list().scrollBy(0, 100000);
        // Waits for the count to change, so each call expects one more page to arrive.
        waitUntil(() -> shownTerms() != before);
    }

    @Test
    public void listsPagesSearchesAndStarsTerms() throws Exception {
        try (StubServer server = new StubServer()) {
            start();
            exec("DELETE FROM glossary WHERE lang='en' AND _id=2");
            // Pip, Spread and Market order come from the server, Margin from the bundled data
            new DataRepository(RuntimeEnvironment.getApplication()).updateData("glossary", "en").toBlocking().subscribe();
        }
        addTerms(16);
        open();
        waitUntil(() -> shownTerms() > 0);
        // Four terms from the data plus sixteen added make 20, of which the first page shows 15.
        assertEquals(15, shownTerms());
        RecyclerView.ViewHolder first = list().findViewHolderForAdapterPosition(0);
        // Margin sorts first among the 20.
        assertEquals("Margin", ((TextView) first.itemView.findViewById(R.id.term_header)).getText().toString());
        first.itemView.findViewById(R.id.term_fav_star).performClick();
        assertEquals("1", query("SELECT favorite FROM glossary WHERE head='Margin'"));
        scrollToEnd();
        // The second page adds the remaining five.
        assertEquals(20, shownTerms());

        Toolbar actionBar = (Toolbar) glossary.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(actionBar.getMenu().findItem(R.id.search_term));
        search.setQuery("mar", false);
        // mar matches only Margin and Market order.
        waitUntil(() -> shownTerms() == 2);
        assertEquals("Market order", ((TextView) list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.term_header)).getText().toString());

        search.setQuery("zzz", false);
        waitUntil(() -> shownTerms() == 0);
        assertEquals(View.VISIBLE, glossary.findViewById(R.id.emptyView).getVisibility());

        // typed quickly: only the last query's results are shown, and they hide the empty label
        List<Integer> shown = new ArrayList<>();
        // Records the item count at every full data-set change, so a result delivered for the
        // superseded query would add a second entry.
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(shownTerms());
            }
        });
        search.setQuery("ma", false);
        search.setQuery("mar", false);
        waitUntil(() -> shownTerms() == 2);
        // The sleep and idle give any late result for ma time to arrive before the recorded
        // changes are checked.
        Thread.sleep(1000);
        idle();
        assertEquals("[2]", shown.toString());
        assertEquals(View.GONE, glossary.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void scrollingAsksForEachFullPageOnceAndKeepsTheListAtTheEnd() throws Exception {
        exec("DELETE FROM glossary");
        addTerms(31);
        open();
        // 31 terms fill two pages of 15 and leave one for a third.
        waitUntil(() -> shownTerms() == 15);
        scrollToEnd();
        assertEquals(30, shownTerms());
        scrollToEnd();
        assertEquals(31, shownTerms());
        // One more scroll at the end loads nothing: the count stays 31 after waiting.
        list().scrollBy(0, 100000);
        Thread.sleep(500);
        idle();
        assertEquals(31, shownTerms());
    }

    @Test
    public void searchEscapesPercentAndDropsQuotes() {
        start();
        exec("INSERT INTO glossary (_id, head, text, lang, favorite, head_lowercase) VALUES (1001, '50% margin call', '', 'en', 0, '50% margin call'), "
                + "(1002, '500 pips', '', 'en', 0, '500 pips'), (1003, 'Its own risk', '', 'en', 0, 'its own risk')");
        GlossaryDao dao = new GlossaryDao(RuntimeEnvironment.getApplication(), new AppPreferences(RuntimeEnvironment.getApplication()));
        // If % were a wildcard, 50% would also match 500 pips; only the margin-call term comes
        // back.
        List<Element> percent = dao.searchGlossary("50%").toBlocking().value();
        assertEquals(1, percent.size());
        assertEquals("50% margin call", percent.get(0).head);
        // The apostrophe is dropped, so it's finds Its own risk.
        List<Element> quote = dao.searchGlossary("it's").toBlocking().value();
        assertEquals(1, quote.size());
        assertEquals("Its own risk", quote.get(0).head);
    }
}
