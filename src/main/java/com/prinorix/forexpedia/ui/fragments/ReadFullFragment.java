/*
 * Shows one article, tutorial or glossary term in full. onCreateView reads the id, type letter,
 * title and HTML body from the fragment arguments. It then loads the item's favorite flag and t_id
 * from the matching table, counts its comments and marks it read unless it is a glossary term.
 * Finally it points image tags at local files and loads the page into a WebView. The favorite,
 * typeId and commentsCount fields it fills are later read when the options menu is built and when
 * menu actions hand a Bundle to MainActivity.fragmentArgs, toggle the favorite in the database, or
 * shorten a link and share plain text.
 */
package com.prinorix.forexpedia.ui.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.utils.AndroidUtils;
import com.prinorix.forexpedia.utils.ShareHelper;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.network.LinkShortenTask;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.base.BaseFragment;
import com.prinorix.forexpedia.ui.view.HeightAnimation;
import com.prinorix.forexpedia.ui.view.PaddingAnimation;
import com.prinorix.forexpedia.ui.view.TextSizeAnimation;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadFullFragment extends BaseFragment {

    /**
     * itemId, type and header come straight from the arguments; text_read keeps the raw HTML body
     * so sharing can rebuild plain text from it later.
     */
    private String itemId, type, text_read, header;
    private AppPreferences preferences;
    private boolean favorite;
    /**
     * typeId is the t_id column of the item's row and goes into comment queries and links;
     * commentsCount is only filled for types other than "G" and otherwise stays 0.
     */
    int typeId, commentsCount;
    /**
     * Cleared the first time the header collapses, so the scroll listener starts the animations at
     * most once per view.
     */
    private boolean headerAnimationPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the language code that onOptionsItemSelected puts into links.
        preferences = new AppPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ReadFullFragment", "create");
        Bundle args = getArguments();
        // Posts message 16 carrying the reading title, then empty message 17, to the activity's
        // handler; what each code does is decided there.
        MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(16, getString(R.string.reading)));
        MainActivity.messageHandler.sendEmptyMessage(17);
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_read_full, container, false);
        final TextView type_read;
        final TextView head;
        final WebView text;
        String typeName = "";
        String table = "";
        head = (TextView) view.findViewById(R.id.full_head);
        text = (WebView) view.findViewById(R.id.full_text);
        // The arguments must hold these keys; type is switched on below, and a null there would
        // throw.
        itemId = args.getString("_id");
        type = args.getString("type");
        header = args.getString("head");
        // Any other type leaves typeName and table empty, and the query below then names no
        // table.
        switch (type) {
            case "A":
                typeName = "Article";
                table = "articles";
                break;
            case "T":
                typeName = "Tutorial";
                table = "tutorials";
                break;
            case "G":
                typeName = "Term";
                table = "glossary";
                break;
        }
        Log.d("ReadFullFragment", " type_read: " + typeName);
        Log.d("ReadFullFragment", " _id: " + itemId);
        type_read = (TextView) view.findViewById(R.id.full_type);
        final LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The string _id is bound as a parameter; the result of moveToFirst is not checked, so a
        // row with that _id must exist for the getInt calls to work.
        Cursor cursor = db.rawQuery("SELECT favorite, t_id FROM " + table + " WHERE _id=?", new String[]{itemId});
        cursor.moveToFirst();
        favorite = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
        typeId = cursor.getInt(cursor.getColumnIndex("t_id"));
        cursor.close();
        // Glossary terms get no comment count and are not marked read. For the other types the
        // count is read by its column name, e.g. three comment rows with id_type equal to typeId
        // give commentsCount 3.
        if (!type.equals("G")) {
            cursor = db.rawQuery("SELECT COUNT(*) FROM comments WHERE id_type=" + typeId, null);
            cursor.moveToFirst();
            commentsCount = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
            Log.d("ReadFullFragment", " commentsCount " + commentsCount);
            cursor.close();
            // The read-only handle is closed before a writable one is opened for the update; the
            // close after this block releases whichever handle is current.
            db.close();
            db = dbHelper.getWritableDatabase();
            db.execSQL("UPDATE " + table + " SET read = 1 WHERE _id=?", new Object[]{itemId});
        }
        db.close();
        dbHelper.close();
        type_read.setText(typeName);
        // A single listener is shared by every animation and clears the animations from the type
        // label and header layout when each one ends.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                type_read.clearAnimation();
                headerLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        // Sizes are converted from dp once here: label height 22, side padding 10, bottom padding
        // 6.
        int height = AndroidUtils.dipsToPx(22, getActivity().getApplicationContext());
        int padding = AndroidUtils.dipsToPx(10, getActivity().getApplicationContext());
        int paddingBottom = AndroidUtils.dipsToPx(6, getActivity().getApplicationContext());
        // Only the "To" animations and textSizeAnimation are started, by the scroll listener
        // below; the label height goes from the converted height to 0.
        HeightAnimation typeHeightAnimationTo = new HeightAnimation(type_read, height, 0);
        typeHeightAnimationTo.setAnimationListener(animationListener);
        HeightAnimation typeHeightAnimationFrom = new HeightAnimation(type_read, 0, height);
        typeHeightAnimationFrom.setAnimationListener(animationListener);
        TextSizeAnimation textSizeAnimation = new TextSizeAnimation(head, 20, 30);
        textSizeAnimation.setAnimationListener(animationListener);
        PaddingAnimation paddingAnimationTo = new PaddingAnimation(headerLayout, padding, 0, padding, paddingBottom);
        paddingAnimationTo.setAnimationListener(animationListener);
        PaddingAnimation paddingAnimationFrom = new PaddingAnimation(headerLayout, 0, padding, paddingBottom, padding);
        paddingAnimationFrom.setAnimationListener(animationListener);
        // Collapse the header once, after the text has been scrolled past 200 px
        text.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (text.getScrollY() > 200 && headerAnimationPending) {
                type_read.startAnimation(typeHeightAnimationTo);
                headerLayout.startAnimation(paddingAnimationTo);
                head.startAnimation(textSizeAnimation);
                headerAnimationPending = false;
            }
        });
        head.setText(header);
        text_read = args.getString("text");
        String htmlText = text_read;
        String patternString = "<img(.[^>]+)//(.[^\"]+)/(.[^\"]+)\"(.[^>]+)>";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(htmlText);
        String storage = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath();
        // Point each image at a bundled asset if one exists, otherwise at the copy on external storage
        while (matcher.find()) {
            String imageName = matcher.group(3);
            boolean hasAssetFile = false;
            try {
                // Only the top level of the assets folder is listed, once per image; an
                // IOException leaves hasAssetFile false, so the storage path is used.
                hasAssetFile = Arrays.asList(getResources().getAssets().list("")).contains(imageName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // replace swaps every copy of the matched tag, while the matcher keeps scanning the
            // unchanged original text. The new tag keeps only align and src, so the other
            // attributes are dropped.
            if (hasAssetFile)
                htmlText = htmlText.replace(matcher.group(), "<img align=\"middle\" src=\"file:///android_asset/" + imageName + "\" />");
            else htmlText = htmlText.replace(matcher.group(), "<img align=\"middle\" src=\"" + storage + "/ForexPedia/" + imageName + "\" />");
        }
        text.getSettings().setAllowFileAccess(true);
        // The body is wrapped in a page with an inline stylesheet that colours strong text and
        // list items and indents paragraphs; the base URL is empty.
        text.loadDataWithBaseURL("",
                "<html><style>strong{color:#F2683C}li{color:#6D888B;}" +
                        "p::selection {color: #ff6a3d;background: #262626;}p {text-indent: 1em; color:#727272; font-size: 18; font-family:\"Roboto Light\"}li p{text-indent: 0;}</style><body bgcolor=\"#FAFAFA\">" + htmlText +
                        "</body></html>", "text/html", "utf-8", "");
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Read", "pause");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_read, menu);
        // The favorite flag loaded in onCreateView picks the star icon and the add or remove
        // title.
        if (favorite) {
            menu.findItem(R.id.action_fav).setIcon(R.drawable.ic_star_lt);
            menu.findItem(R.id.action_fav).setTitle(R.string.del_from_fav);
        } else {
            menu.findItem(R.id.action_fav).setIcon(R.drawable.ic_star_outline_lt);
            menu.findItem(R.id.action_fav).setTitle(R.string.add_to_fav);
        }
        // Every glossary term also lands here, because its count is never loaded and stays 0.
        if (commentsCount == 0)
            menu.findItem(R.id.action_show_comments).setVisible(false);
        if (type.equals("G")) menu.findItem(R.id.action_add_comment).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DatabaseHelper dbHelper;
        String lang = preferences.getLanguage();
        switch (item.getItemId()) {
            case R.id.action_add_comment:
                // Without a connection only the error toast is shown and no link is built.
                if (AndroidUtils.isNetworkConnected(getActivity())) {
                    String type_lc = "";
                    switch (type) {
                        case "A":
                            type_lc = "article";
                            break;
                        case "T":
                            type_lc = "tutorial";
                            break;
                        case "G":
                            type_lc = "glossary";
                            break;
                    }
                    // The link is built from the lowercase type name and typeId; any language
                    // other than "en" adds a language segment, e.g. lang "de", an article and
                    // typeId 42 give ".../de/article_one&article=42".
                    String link = String.format("http://www.knowledgebase.example/%s_one&%s=%s", type_lc, type_lc, typeId);
                    if (!lang.equals("en"))
                        link = String.format("http://www.knowledgebase.example/%s/%s_one&%s=%s", lang, type_lc, type_lc, typeId);

                    Log.d("ReadFullFragment", " link " + link);
                    // A fresh Bundle goes into the activity's static fragmentArgs and is filled
                    // before message 13 is sent.
                    MainActivity.fragmentArgs = new Bundle();
                    MainActivity.fragmentArgs.putString("type", type_lc);
                    MainActivity.fragmentArgs.putString("link", link);
                    MainActivity.fragmentArgs.putString("t_id", String.valueOf(typeId));
                    MainActivity.messageHandler.sendEmptyMessage(13);
                } else
                    Toast.makeText(getActivity(), getString(R.string.connect_err), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_fav:
                dbHelper = new DatabaseHelper(getActivity());
                // The local flag, icon and title flip only when switchFavorite returns true, so a
                // failed database change leaves the menu as it was.
                if (dbHelper.switchFavorite(type, itemId)) {
                    favorite = !favorite;
                    if (favorite) {
                        item.setIcon(R.drawable.ic_star_lt);
                        item.setTitle(R.string.del_from_fav);
                    } else {
                        item.setIcon(R.drawable.ic_star_outline_lt);
                        item.setTitle(R.string.add_to_fav);
                    }
                    showFavoriteToast(favorite);
                }
                return true;
            // Needs no connection check; it passes the header, the type name and t_id before
            // sending message 14.
            case R.id.action_show_comments:
                String type_lc = "";
                switch (type) {
                    case "A":
                        type_lc = "article";
                        break;
                    case "T":
                        type_lc = "tutorial";
                        break;
                    case "G":
                        type_lc = "glossary";
                        break;
                }
                MainActivity.fragmentArgs = new Bundle();
                MainActivity.fragmentArgs.putString("header", header);
                MainActivity.fragmentArgs.putString("type", type_lc);
                MainActivity.fragmentArgs.putString("t_id", String.valueOf(typeId));
                MainActivity.messageHandler.sendEmptyMessage(14);
                return false;
            case R.id.action_share:
                if (AndroidUtils.isNetworkConnected(getActivity())) {
                    // Reuses the type_lc variable declared in the show-comments case, since all
                    // cases of a switch share one scope.
                    type_lc = "";
                    switch (type) {
                        case "A":
                            type_lc = "article";
                            break;
                        case "T":
                            type_lc = "tutorial";
                            break;
                        case "G":
                            type_lc = "glossary";
                            break;
                    }
                    String link = String.format("http://www.knowledgebase.example/%s_one&%s=%s", type_lc, type_lc, typeId);
                    if (!lang.equals("en"))
                        link = String.format("http://www.knowledgebase.example/%s/%s_one&%s=%s", lang, type_lc, type_lc, typeId);
                    // The link is shortened in the background and the share starts when it is
                    // done, so the screen never waits for the network; a failed shortening (null)
                    // shows the connection error instead.
                    LinkShortenTask linkShortenTask = new LinkShortenTask(link) {
                        @Override
                        protected void onPostExecute(String shortLink) {
                            // the screen may have been left meanwhile
                            if (!isAdded())
                                return;
                            if (shortLink == null) {
                                Toast.makeText(getActivity(), getString(R.string.connect_err), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // List items are swapped for placeholders before Html.fromHtml, which
                            // would drop the bullet structure. Afterwards each item becomes a new line
                            // starting with an em dash. text_read keeps the HTML for the next share.
                            String shareText = text_read.replaceAll("<li>", "-specli-");
                            shareText = shareText.replaceAll("</li>", "-speclicl-");
                            shareText = Html.fromHtml(shareText).toString();
                            shareText = shareText.replaceAll("-specli-", "\n \u2014 ");
                            shareText = shareText.replaceAll("-speclicl-", "\n");
                            new ShareHelper(getActivity()).share(shareText, header, shortLink);
                        }
                    };
                    Log.d("ReadFullFragment", " link " + link);
                    // Starts the task; its result arrives in onPostExecute above.
                    linkShortenTask.execute();
                } else
                    Toast.makeText(getActivity(), getString(R.string.connect_err), Toast.LENGTH_SHORT).show();
                return true;
            default:
                return false;
        }
    }

    /**
     * Passing true shows the added-to-favorites toast, and false the removed one.
     */
    private void showFavoriteToast(boolean add) {
        Toast.makeText(getActivity(), getString(add ? R.string.add_to_fav_toast : R.string.del_from_fav_toast), Toast.LENGTH_SHORT).show();
    }
}
