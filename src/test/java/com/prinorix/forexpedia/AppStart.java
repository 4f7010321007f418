package com.prinorix.forexpedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prinorix.forexpedia.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, under Robolectric (its host here): the host creates App from
 * the manifest and launches MainActivity, with the stand-in server running and the app pointed
 * at it. Prints what the first screen shows and writes it to target/first-screen.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * This lets the start run without Maven. The exit code is 0 only when the test passed.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The server is up before the activity starts, so requests made at launch reach it. It is
        // stopped when the test ends.
        try (StubServer server = new StubServer()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the work the launch posted, such as dialogs and fragment transactions, before
            // the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // getLatestDialog is null when no dialog was shown, and a dismissed one is skipped.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            }
            // Every child of the first page is cast to Button, so any other kind of child fails
            // here.
            ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
            for (int i = 0; i < page.getChildCount(); i++) {
                System.out.println("Main page: " + ((Button) page.getChildAt(i)).getText());
            }
            View decor = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so the decor must already be laid
            // out. NATIVE graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The target directory must already exist. PNG is lossless, so the quality of 100 has
            // no effect.
            try (FileOutputStream png = new FileOutputStream("target/first-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Screenshot: target/first-screen.png");
        }
    }
}
