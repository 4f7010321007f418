/*
 * Hosts the app's single fragment container, toolbar and navigation drawer, and turns numeric
 * Message codes into screen changes. The drawer and fragments post codes to the static
 * messageHandler, and handleUiMessage either swaps a fragment into R.id.container or starts
 * another activity. It shares static state with its senders: fragmentArgs supplies the arguments
 * for codes 13 and 14, and doubleBackEnabled, set by those codes, decides how Back behaves. At
 * creation it prepares the database and checks whether local data is outdated, which may show a
 * dialog whose Update button runs a background update. When that update completes, it posts code
 * 18 to open the new-records screen.
 */
package com.prinorix.forexpedia.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.prinorix.forexpedia.App;
import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.utils.AndroidUtils;
import com.prinorix.forexpedia.data.DataRepository;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.data.service.RemindService;
import com.prinorix.forexpedia.ui.base.BaseActivity;
import com.prinorix.forexpedia.ui.fragments.ArticleListFragment;
import com.prinorix.forexpedia.ui.fragments.CommentsFragment;
import com.prinorix.forexpedia.ui.fragments.FavoritesFragment;
import com.prinorix.forexpedia.ui.fragments.ListFragment;
import com.prinorix.forexpedia.ui.fragments.MainPageFragment;
import com.prinorix.forexpedia.ui.fragments.NavigationDrawerFragment;
import com.prinorix.forexpedia.ui.fragments.NewRecsFragment;
import com.prinorix.forexpedia.ui.fragments.ReadFullFragment;
import com.prinorix.forexpedia.ui.fragments.SearchFragment;
import com.prinorix.forexpedia.ui.fragments.TermListFragment;
import com.prinorix.forexpedia.ui.glossary.GlossaryActivity;
import com.prinorix.forexpedia.ui.settings.SettingsActivity;

import java.io.IOException;

public class MainActivity extends BaseActivity {

    /**
     * Assigned in onCreate, so senders can use it only after an instance exists. Each onCreate
     * replaces it, so messages reach the most recently created activity.
     */
    public static Handler messageHandler = null;
    /**
     * Only code 10 sets this to true. Codes 16 and 17 leave it unchanged, and every other handled
     * code resets it to false. onBackPressed reads it to decide whether a press arms an exit or
     * pops the back stack.
     */
    public static boolean doubleBackEnabled = false;
    /**
     * Codes 13 and 14 read this as the arguments of their new fragment, so a sender must store it
     * before posting. It is never cleared here, so a later 13 or 14 reuses the last bundle stored.
     */
    public static Bundle fragmentArgs = null;
    private Toolbar toolbar;
    private NavigationDrawerFragment navigationDrawer;
    private Context context;
    /**
     * Armed by a Back press while doubleBackEnabled is true. resetBackPressed clears it 2000 ms
     * later, and onResume also clears it.
     */
    private boolean exitPending;
    /**
     * Holds the last dialog built. Both dialog builders dismiss it if it is still showing before
     * creating a new one, so at most one of them is on screen.
     */
    private AlertDialog dialog;
    private AppPreferences languageSettings;
    public static int startCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MainActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Supplies the current language code, its display name and per-language update times to
        // the checks and the update below.
        languageSettings = new AppPreferences(MainActivity.this);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.app_bar);

        // The database is created before the version check and handleIntent run. An IOException
        // becomes an Error, so activity creation cannot continue without it.
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }


        AndroidUtils.checkDBVersion(context, "1");

        // handle the launch intent and check whether the local data is outdated
        handleIntent();

        // getSupportActionBar is non-null only after this call, so this order matters here and for
        // code 16, which sets the title through it.
        setSupportActionBar(toolbar); // enable Toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The drawer fragment is declared in the layout, so it can be found once setContentView
        // has run. setUp then binds it to the DrawerLayout and the toolbar.
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        // Set up the drawer.
        navigationDrawer.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // Handle message
        messageHandler = new Handler(this::handleUiMessage);


        // Not added to the back stack, so this screen sits at the bottom. A Back press here with
        // an empty stack reaches the default handling in onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainPageFragment()).commitAllowingStateLoss();
    }

    // message codes are sent by the navigation drawer and the fragments
    final boolean handleUiMessage(Message msg) {

        // Codes not listed fall through with no effect.
        switch (msg.what) {
            // msg.obj must be a String, which becomes the toolbar title.
            case 16:
                getSupportActionBar().setTitle((String) msg.obj);
                break;
            case 3:
                doubleBackEnabled = false;
                startActivity(GlossaryActivity.startIntent(this));
                break;
            case 4:
                doubleBackEnabled = false;

                // Cases 4 and 5 differ only in the int stored under "type": 1 here, 2 in case 5.
                Bundle b4 = new Bundle();
                b4.putInt("type", 1);

                ListFragment tListFragment = new ListFragment();
                tListFragment.setArguments(b4);

                // This chain is shared by most cases: it replaces the container, sets the open
                // transition and slide animations, and adds to the back stack so Back returns to
                // the previous screen. commitAllowingStateLoss lets it run even after state is
                // saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, tListFragment).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 5:
                doubleBackEnabled = false;

                Bundle b5 = new Bundle();
                b5.putInt("type", 2);

                ListFragment aListFragment = new ListFragment();
                aListFragment.setArguments(b5);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, aListFragment).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 18:
                doubleBackEnabled = false;
                NewRecsFragment newRecsFragment = new NewRecsFragment();
                Bundle b2 = new Bundle();

                // msg.obj must be a String array with at least two entries: index 0 is the
                // last-update timestamp and index 1 the language. updateData sends exactly that
                // pair.
                String[] nd = (String[]) msg.obj;
                b2.putString("timestamp", nd[0]);
                b2.putString("lang", nd[1]);

                newRecsFragment.setArguments(b2);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, newRecsFragment).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 11:
                doubleBackEnabled = false;
                ArticleListFragment tutFragment = new ArticleListFragment();
                Bundle b = new Bundle();

                // msg.obj is the topic string. Cases 11 and 12 differ only in "type": "tutorials"
                // or "articles".
                String tutTopic = (String) msg.obj;
                b.putString("topic", tutTopic);
                b.putString("type", "tutorials");

                tutFragment.setArguments(b);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, tutFragment).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 12:
                doubleBackEnabled = false;
                ArticleListFragment artFragment = new ArticleListFragment();
                Bundle b2a = new Bundle();

                String artTopic = (String) msg.obj;
                b2a.putString("topic", artTopic);
                b2a.putString("type", "articles");

                artFragment.setArguments(b2a);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, artFragment).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 13:
                doubleBackEnabled = false;
                TermListFragment addCommentFragment = new TermListFragment();
                // Uses the shared static bundle, so the sender must have set fragmentArgs first.
                addCommentFragment.setArguments(fragmentArgs);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, addCommentFragment).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 14:
                doubleBackEnabled = false;
                CommentsFragment commentsFragment = new CommentsFragment();
                commentsFragment.setArguments(fragmentArgs);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, commentsFragment).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 15:
                // msg.obj must be an Element; its type code is stored under the "type" key.
                final Element element = (Element) msg.obj;

                // Copies the element's fields into the bundle under fixed keys. The fragment can
                // therefore be rebuilt from its arguments and keeps no reference to the Element.
                Fragment fragment = new ReadFullFragment();
                Bundle b3 = new Bundle();
                b3.putString("head", element.head);
                b3.putString("text", element.text);
                b3.putString("date", element.date);
                b3.putString("_id", element.id);
                b3.putBoolean("favorite", element.favorite);
                b3.putString("type", element.type);

                fragment.setArguments(b3);

                doubleBackEnabled = false;
                // Unlike the other fragment cases, no custom animations are set, only the open
                // transition.
                getSupportFragmentManager().beginTransaction().setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 6:
                doubleBackEnabled = false;
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new SearchFragment()).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;

            case 7:
                doubleBackEnabled = false;
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FavoritesFragment()).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 9:
                doubleBackEnabled = false;
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FavoritesFragment()).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 10:
                // Only this case arms double-back exit. It also pushes the main page onto the back
                // stack rather than clearing the stack.
                doubleBackEnabled = true;
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainPageFragment()).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;
            case 8:


                doubleBackEnabled = false;

                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ContactFragment()).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).addToBackStack(null).commitAllowingStateLoss();
                break;

            case 23:

                doubleBackEnabled = false;
                startActivity(SettingsActivity.startIntent(this));

                break;
            case 17:
                // The isAdded guard skips the reset when the drawer fragment is not attached.
                // Otherwise it calls setPosition(-1, false).
                if (navigationDrawer.isAdded()) {
                    navigationDrawer.setPosition(-1, false);
                }
                break;
        }

        // Returning false from the Handler callback lets the Handler run its own handleMessage as
        // well.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MainActivity", "onNewIntent");

        // Replaces the stored intent so handleIntent, which reads getIntent(), sees the
        // new "notif" extra rather than the launch one.
        setIntent(intent);
        // Intents carrying notif=true skip the outdated check entirely.
        if (!intent.getBooleanExtra("notif", false)) {
            handleIntent();
        }
    }

    /**
     * Decides whether to run the outdated-data check. On the first launch of the process
     * (App.launched false) it always checks. After that it checks only when the intent did not
     * come from a notification.
     */
    void handleIntent() {
        Log.d("MainActivity", "handleIntent " + getIntent().getBooleanExtra("notif", false));
        if (App.launched) {
            // Intent not from notif
            if (!getIntent().getBooleanExtra("notif", false)) {
                Log.d("MainActivity", "not from notif here");
                // check if outdated
                checkDataStatus();
            }

        } else {
            Log.d("MainActivity", "not from notif");
            checkDataStatus();
        }
        // Set after the check, so later calls in the same process take the first branch.
        App.launched = true;

    }

    /**
     * Maps the status code to a dialog. Status 0 without Wi-Fi shows the no-Wi-Fi dialog, and 2
     * shows nothing. Any other value, including 0 on Wi-Fi, shows the outdated dialog. For
     * example, 0 on mobile data gives the traffic warning, and 1 gives the plain outdated dialog.
     */
    void checkDataStatus() {
        int dbStatus = AndroidUtils.checkOutdated(context , languageSettings.getLanguage());

        if ((dbStatus == 0) && !AndroidUtils.isWifiConnected(context)) {
            showNoWifiUpdateDialog();
        } else {
            if (dbStatus != 2) {
                showOutdatedDialog();
            }
        }
    }

    /**
     * These click handlers forward to drawer positions: terms 1, articles 2, tutorials 3, search
     * 4, favorites 5, contact 6, about 7. Each passes true as the second argument.
     */
    public void tutorialsOpen(View view) {
        navigationDrawer.setPosition(3, true);
    }

    public void termsOpen(View view) {
        navigationDrawer.setPosition(1, true);
    }

    public void articlesOpen(View view) {
        navigationDrawer.setPosition(2, true);
    }

    public void searchOpen(View view) {
        navigationDrawer.setPosition(4, true);
    }

    public void favsOpen(View view) {
        navigationDrawer.setPosition(5, true);
    }

    public void contactOpen(View view) {
        navigationDrawer.setPosition(6, true);
    }

    public void aboutOpen(View view) {
        navigationDrawer.setPosition(7, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here means an exit armed before the activity left the screen cannot
        // finish it on return.
        exitPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The progress dialog is non-cancelable, so the screen stays blocked until the error or
     * completion callback dismisses it.
     */
    private void updateData() {
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setCancelable(false);

        progressDialog.show();
        String lang = languageSettings.getLanguage();
        // Read before the update, so the new-items screen lists what this update brings.
        long lastUpdate = languageSettings.getTimeLastUpdate("tutorials", lang);

        DataRepository dataRepository = new DataRepository(this);
        // The update runs on the io scheduler and its callbacks run on the main thread, so the
        // dialog is touched only from the UI thread. The subscription is kept in the subscriptions
        // collection inherited from BaseActivity.
        Subscription subscription = dataRepository.updateDataAll(lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        response ->
                            showProgress(progressDialog, response)
                        ,
                        throwable -> {
                            onUpdateError(progressDialog, throwable);
                        }
                        ,
                        () -> {
                            onUpdateComplete(progressDialog);
                            // Posted only on successful completion, with the timestamp read before
                            // the update and the language. An error dismisses the dialog without
                            // opening the new-records screen.
                            messageHandler.sendMessage(messageHandler.obtainMessage(18, new String[]{String.valueOf(lastUpdate), lang}));
                        }
                );
        subscriptions.add(subscription);
    }

    final void showProgress(ProgressDialog progressDialog, Integer response) {
        // Each emitted Integer is formatted into the R.string.loading text.
        progressDialog.setMessage(getString(R.string.loading, response));
    }

    /**
     * Static because it needs only the dialog it dismisses. The error is logged and printed, not
     * shown to the user.
     */
    static void onUpdateError(ProgressDialog progressDialog, Throwable throwable) {
        progressDialog.dismiss();
        Log.e("updateData", "onError");
        throwable.printStackTrace();
    }

    static void onUpdateComplete(ProgressDialog progressDialog) {
        progressDialog.dismiss();
        Log.e("updateData", "onComplete ");
    }

    private void showNoWifiUpdateDialog() {
        Log.d("MainActivity", "showDataNotDownloadedYetDialog ");
        if (dialog != null)
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String message;

        // English uses its own message string. Any other language formats its display name into
        // outdated_message.
        if (languageSettings.getLanguage().equals("en")) {
            message = getString(R.string.outdated_message_eng);
        } else {
            message = String.format(getString(R.string.outdated_message), languageSettings.getLanguageName());
        }

        Log.d("MainActivity", "showDataOutdatedDialog after ");

        // Appends the data-traffic notice, the only wording difference from the outdated dialog.
        builder.setMessage(message + ".\n\n" + getString(R.string.data_traffic_message));

        // Non-cancelable, so the user must choose Update or Continue to dismiss it.
        builder.setCancelable(false)
                .setPositiveButton(getString(R.string.update), (dialog, id) -> onNoWifiUpdateClick(dialog, id))
                .setNegativeButton(getString(R.string.cont), (dialog, id) -> onNoWifiCancelClick(dialog, id));

        dialog = builder.create();
        dialog.show();
    }

    final void onNoWifiUpdateClick(final DialogInterface dialog, int id) {
        updateData();
    }

    /**
     * Continuing without Wi-Fi also starts RemindService with the current language, unlike the
     * outdated dialog's Continue, which only cancels.
     */
    final void onNoWifiCancelClick(final DialogInterface dialog, int id) {
        dialog.cancel();
        startService(new Intent(this, RemindService.class).putExtra("lang", languageSettings.getLanguage()));
    }

    private void showOutdatedDialog() {
        Log.d("MainActivity", "showDataOutdatedDialog ");
        if (dialog != null)
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String message;

        if (languageSettings.getLanguage().equals("en")) {
            message = getString(R.string.outdated_message_eng);
        } else {
            message = String.format(getString(R.string.outdated_message), languageSettings.getLanguageName());
        }


        builder.setMessage(message);

        builder.setCancelable(false)
                .setPositiveButton(getString(R.string.update), (dialog, id) -> onOutdatedUpdateClick(dialog, id))
                .setNegativeButton(getString(R.string.cont), (dialog, id) -> onOutdatedCancelClick(dialog, id));

        dialog = builder.create();
        dialog.show();
    }

    final void onOutdatedUpdateClick(final DialogInterface dialog, int id) {
        updateData();
    }

    static void onOutdatedCancelClick(final DialogInterface dialog, int id) {
        dialog.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true; // Note you are consuming the message here and not letting the event propogate to the OS. So OS menu would never be shown.
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Only on the main page does a press arm the exit: another press within 2000 ms there
        // finishes the activity. Elsewhere each press pops the back stack.
        if (exitPending) {
            finish();
        } else {
            if (doubleBackEnabled) {
                Toast.makeText(this, getString(R.string.doubletap), Toast.LENGTH_SHORT).show();
                exitPending = true;
                // The Handler is bound to the main looper, so the reset runs on the UI thread after
                // the delay; only an armed exit posts one.
                new Handler().postDelayed(() -> resetBackPressed(), 2000);
            } else {
                // The default handling pops the fragment back stack, or finishes the activity when
                // the stack is empty.
                super.onBackPressed();
            }
        }
    }

    final void resetBackPressed() {
        exitPending = false;
    }

    /**
     * Detaching and then attaching the same fragment in one transaction destroys and recreates its
     * view, so it redraws from current data while keeping the same instance.
     */
    public void refreshFragment(FavoritesFragment target){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(target);
        ft.attach(target);
        ft.commitAllowingStateLoss();
    }
}
