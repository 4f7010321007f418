/*
 * Starts MainActivity and checks the launch state, the main page, and opening the tutorials list.
 * It also checks the back-press rules: nested screens go back one step per press, while the main
 * page needs two presses to finish the activity.
 */
package com.prinorix.forexpedia.ui;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.prinorix.forexpedia.App;
import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.ui.fragments.ListFragment;
import com.prinorix.forexpedia.ui.fragments.MainPageFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMainPageAndItsEntriesOpenTheirScreens() {
        MainActivity activity = start();
        assertTrue(App.launched);
        assertEquals("ForexPedia", activity.getSupportActionBar().getTitle().toString());
        // A dialog is already showing once the activity has started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // The main page fragment's root view holds seven entries, the first being the tutorials
        // button.
        assertEquals(7, page.getChildCount());

        Button tutorials = (Button) page.getChildAt(0);
        assertEquals("Tutorials", tutorials.getText().toString());
        tutorials.performClick();
        idle();
        assertTrue(shown(activity) instanceof ListFragment);
        // The action bar title follows the opened section.
        assertEquals("Tutorials", activity.getSupportActionBar().getTitle().toString());

        // two quick presses on a nested screen go back two screens; on the main page they exit
        ((ListView) activity.findViewById(R.id.topic_list)).performItemClick(null, 1, 1);
        idle();
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof MainPageFragment);
        // A single press on the main page does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // the nested screens' presses leave no reset behind that would disarm the exit early
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        // Even 600 ms after the first main-page press, a second press still finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
