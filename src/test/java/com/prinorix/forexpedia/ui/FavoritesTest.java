/*
 * Checks the favourites screen after one tutorial, one article and one glossary term are starred
 * through DatabaseHelper before each test. favourites() reads the three favourite counts straight
 * from the database as one string. answerClear() drives the clear-confirmation dialog, so the
 * tests can compare the database with what each dialog button should do.
 */
package com.prinorix.forexpedia.ui;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.ui.fragments.FavoritesFragment;
import com.prinorix.forexpedia.ui.fragments.ReadFullFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private MainActivity activity;

    @Before
    public void starATutorialAnArticleAndATerm() {
        activity = start();
        // After these three calls each table holds one favourite, as the "111" check below
        // confirms.
        new DatabaseHelper(activity).switchFavorite("T", "1");
        new DatabaseHelper(activity).switchFavorite("A", "2");
        new DatabaseHelper(activity).switchFavorite("G", "1");
    }

    private String favourites() {
        // The counts are joined with ||, so one favourite per table reads "111" and none reads
        // "000".
        return query("SELECT (SELECT COUNT(*) FROM tutorials WHERE favorite=1) || (SELECT COUNT(*) FROM articles WHERE favorite=1) "
                + "|| (SELECT COUNT(*) FROM glossary WHERE favorite=1)");
    }

    private void answerClear(int button) {
        tapMenu(activity, R.id.favs_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Queued main-thread work from the click runs before the caller reads the database.
        idle();
    }

    @Test
    public void groupsOpenAndClearTheFavourites() {
        send(7, null);
        assertTrue(shown(activity) instanceof FavoritesFragment);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expand_favs);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Each of the three groups reports one item.
        for (int group = 0; group < 3; group++) {
            assertEquals("1", ((TextView) groups.getGroupView(group, true, null, list).findViewById(R.id.fav_group_size)).getText().toString());
        }

        // Cancelling leaves all three favourites; confirming clears every table and shows the
        // empty view.
        answerClear(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("111", favourites());
        answerClear(DialogInterface.BUTTON_POSITIVE);
        assertEquals("000", favourites());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void tappingAFavouriteOpensIt() {
        send(9, null);
        assertTrue(shown(activity) instanceof FavoritesFragment);
        // flat positions: tutorials' header, its item, articles' header, its item
        ((ExpandableListView) activity.findViewById(R.id.expand_favs)).performItemClick(null, 3, 0);
        idle();
        assertTrue(shown(activity) instanceof ReadFullFragment);
        // Position 3 is the article starred in setup, and its head appears on the reading screen.
        assertEquals("Reading candlestick charts", ((TextView) activity.findViewById(R.id.full_head)).getText().toString());
    }
}
