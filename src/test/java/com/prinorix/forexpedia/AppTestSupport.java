package com.prinorix.forexpedia;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.ui.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the host does and drives its main looper. */
public class AppTestSupport {

    public static MainActivity start() {
        // setup takes the activity through create, start, resume and visible, as a launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on other threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds, checking every 50 ms. The condition is checked before each
        // idle.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
        // One last idle runs whatever the step that met the condition posted.
        idle();
    }

    /** Sends a message code to MainActivity as the drawer and the fragments do. */
    public static void send(int what, Object obj) {
        // The idle after sending means the message has been handled when this returns.
        MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(what, obj));
        idle();
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps an item of the toolbar's menu. */
    public static boolean tapMenu(MainActivity activity, int id) {
        // Returns false when the menu has no item with this id or nothing handled it.
        boolean handled = ((Toolbar) activity.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(id, 0);
        idle();
        return handled;
    }

    /** Lays a list out tall enough for a whole page of its items. */
    public static RecyclerView layOutTall(RecyclerView list) {
        // Exact 480 by 5000 px bounds make the list bind holders for a full page.
        // findViewHolderForAdapterPosition returns null for items that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list;
    }

    public static void exec(String sql, Object... args) {
        // Each call opens and closes its own connection.
        try (SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            db.execSQL(sql, args);
        }
    }

    /** The first column of the first row, or null. */
    public static String query(String sql, String... args) {
        try (SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor c = db.rawQuery(sql, args)) {
            // A SQL NULL in the first column also comes back as null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
