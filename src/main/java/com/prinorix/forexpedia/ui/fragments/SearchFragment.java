/*
 * Runs a search over three local SQLite tables (glossary, tutorials, articles) and shows the
 * matches as a list, ten rows per page, with a bar of page-number buttons. Query edits that leave
 * non-empty text, and any change in the scope, category or sort radio groups, call search().
 * search() runs loadResults() to count the matches, fetch one page and install a new adapter, then
 * clamps currentPage and redraws the page bar. The search state (queryText, scope, category,
 * sortMode, currentPage, resultCount, pageCount) is shared through fields, so resultCount and
 * pageCount are only valid after loadResults() has run. A cog menu item opens or closes the
 * selector panel, and scrolling the list hides or shows the search panel.
 */
package com.prinorix.forexpedia.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.adapters.SearchResultsAdapter;
import com.prinorix.forexpedia.ui.base.BaseFragment;
import com.prinorix.forexpedia.ui.scroll.HideOnScrollListener;
import com.prinorix.forexpedia.ui.view.HeightAnimation;
import com.prinorix.forexpedia.utils.AndroidUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is ready when
     * onCreateView builds the layout manager and when loadResults opens the database.
     */
    private Context appContext;
    private LayoutInflater layoutInflater;
    /**
     * Table names appear quoted in the COUNT queries and unquoted in the all-categories UNION
     * query, where they also prefix column names.
     */
    private final String GLOSSARY_TABLE="glossary";
    private final String ARTICLES_TABLE="articles";
    private final String TUTORIALS_TABLE="tutorials";

    /**
     * One-letter codes set in onCreateView; each Element gets one as its type, and the
     * all-categories query emits them as a literal "type" column.
     */
    private String glossaryTypeCode;
    private String articlesTypeCode;
    private String tutorialsTypeCode;
    /**
     * One-based page index; loadResults turns it into a row offset of (currentPage-1)*10, so page
     * 3 skips 20 rows.
     */
    private int currentPage=1;
    /**
     * Category 1 means all tables, 2 glossary, 3 tutorials, 4 articles; scope 1 searches head, 2
     * text, 3 both; sortMode 1 is date newest first, 2 date oldest first, 3 head ascending, 4 head
     * descending.
     */
    private int category=1;
    private int scope=1;
    private int sortMode=1;

    /**
     * Tracks whether the selector panel is expanded; onCreateView sets it to false and the cog
     * menu item flips it.
     */
    private boolean panelOpen;

    /**
     * Measured after layout and used as the full height when the search panel is animated back in.
     */
    private int searchPanelHeight;
    /**
     * Holds the escaped query; an empty value means search() does nothing.
     */
    private String queryText = "";
    RecyclerView resultsList;

    MaterialEditText searchInput;

    SearchResultsAdapter resultsAdapter;
    ImageView prevButton, nextButton;
    TextView firstPageButton,
            pageButtonMinus2,
            pageButtonMinus1,
            currentPageButton,
            nextPageButton,
            pageButtonPlus2,
            lastPageButton,
            leftEllipsisButton,
            rightEllipsisButton,
            noResultsText;
    LinearLayout pageBar;
    /**
     * Open height of the selector panel in pixels, converted from 122 dp in onCreateView.
     */
    int expandedPanelHeight;

    AlertDialog pageDialog;

    /**
     * Total matches for the current query, summed over all three tables when category is 1;
     * pageCount is derived from it in loadResults.
     */
    private long resultCount=0;
    private int pageCount;
    RadioGroup scopeGroup, categoryGroup, sortGroup;
    private AppPreferences settings;
    int highlightColor;
    int secondaryTextColor;
    private LinearLayout searchPanel;
    LinearLayout selectorsLayout;
    private HeightAnimation collapseSelectorsAnimation, expandSelectorsAnimation;
    Animation.AnimationListener selectorsAnimationListener;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_RESIZE the window shrinks when the soft keyboard opens, so the keyboard does
        // not cover the list and page bar.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Supplies the language that loadResults adds to every WHERE clause.
        settings=new AppPreferences(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        Log.d("Search", "create");

        // ask the activity to show the search title
        MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(16, getString(R.string.search)));
        panelOpen = false;
        setHasOptionsMenu(true);
        expandedPanelHeight = AndroidUtils.dipsToPx(122, getActivity().getApplicationContext());

        searchInput = (MaterialEditText) rootView.findViewById(R.id.search_for);
        selectorsLayout = (LinearLayout) rootView.findViewById(R.id.selectors_lay);

        // Both animations are built once and reused on every cog toggle, and they share one
        // listener.
        collapseSelectorsAnimation = new HeightAnimation(selectorsLayout, expandedPanelHeight, 0);
        expandSelectorsAnimation = new HeightAnimation(selectorsLayout, 0, expandedPanelHeight);
        selectorsAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                selectorsLayout.invalidate();
                Log.d("SearchFragment", " ANIMATE");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectorsLayout.invalidate();
                // Detaches the finished animation from the layout once it ends.
                selectorsLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        collapseSelectorsAnimation.setAnimationListener(selectorsAnimationListener);
        expandSelectorsAnimation.setAnimationListener(selectorsAnimationListener);

        searchPanel=(LinearLayout) rootView.findViewById(R.id
        .search_panelSearch);

        // A view's height is only known after layout, so it is read in a Runnable posted to the
        // panel, and the app bar top padding is added to it.
        searchPanel.post(new Runnable() {
            @Override
            public void run() {
                int appBarPadding=getResources().getDimensionPixelSize(R
                        .dimen.app_bar_top_padding);
                searchPanelHeight = searchPanel.getHeight()+appBarPadding;
            }
        });

        // Each radio group maps the checked id to a code and goes back to page 1 before searching,
        // because the old page may not exist under the new filter.
        scopeGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        scopeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_header:
                        scope=1;
                        break;
                    case R.id.radio_text:
                        scope=2;
                        break;
                    case R.id.radio_both:
                        scope=3;
                        break;
                }
                currentPage=1;
                search();
            }
        });
        RadioButton radioButton=(RadioButton) rootView.findViewById(R.id.radio_all);
        // An empty StateListDrawable draws no radio circle for the "all" button.
        radioButton.setButtonDrawable(new StateListDrawable());

        categoryGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup3);
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_all:
                        category=1;
                        break;
                    case R.id.radio_gloss:
                        category=2;
                        break;
                    case R.id.radio_tuts:
                        category=3;
                        break;
                    case R.id.radio_arts:
                        category=4;
                        break;
                }
                currentPage=1;
                search();
            }
        });


        sortGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup2);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_newest:
                        sortMode=1;
                        break;
                    case R.id.radio_oldest:
                        sortMode=2;
                        break;
                    case R.id.radio_alpha_1:
                        sortMode=3;
                        break;
                    case R.id.radio_alpha_2:
                        sortMode=4;
                        break;
                }
                currentPage=1;
                search();
            }
        });

        layoutInflater=inflater;
        glossaryTypeCode="G";
        articlesTypeCode="A";
        tutorialsTypeCode="T";
        highlightColor=getResources().getColor(R.color.primaryColorDark);
        secondaryTextColor=getResources().getColor(R.color.secondary_text);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit rebuilds queryText from the whole field, so the escaping below is
                // applied once to the raw text and never to already escaped text.
                queryText=s.toString();
                if(s.length()!=0){

                        // escape the LIKE escape character and wildcards, and drop quotes
                        queryText = queryText.replaceAll("/","//").replaceAll("%","/%").replaceAll("_","/_");
                        queryText = queryText.replaceAll("'","");

                    // Text made only of quotes is empty once they are dropped, so it clears the
                    // results just like an empty field.
                    if(queryText.length()!=0) {
                        search();
                    }else{
                        searchInput.setHelperText(null);
                        pageBar.setVisibility(View.GONE);
                        if (resultsAdapter!=null) {
                            resultsAdapter.clear();
                        }
                    }

                }else {
                    searchInput.setHelperText(null);
                    pageBar.setVisibility(View.GONE);
                    if (resultsAdapter!=null) {
                        resultsAdapter.clear();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resultsList = (RecyclerView) rootView.findViewById(R.id.search_res_list);
        // appContext comes from onAttach.
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        resultsList.setLayoutManager(layoutManager);
        resultsList.setItemAnimator(itemAnimator);
        noResultsText=(TextView) rootView.findViewById(R.id.no_results);

        pageBar = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        prevButton = (ImageView) rootView.findViewById(R.id.leftBtn);
        nextButton=(ImageView) rootView.findViewById(R.id.rightBtn);
        leftEllipsisButton=(TextView) rootView.findViewById(R.id.pageBtn01);
        rightEllipsisButton=(TextView) rootView.findViewById(R.id.pageBtn02);
        firstPageButton =(TextView) rootView.findViewById(R.id.pageBtn1);
        pageButtonMinus2 =(TextView) rootView.findViewById(R.id.pageBtn2);
        pageButtonMinus1 =(TextView) rootView.findViewById(R.id.pageBtn3);
        currentPageButton=(TextView) rootView.findViewById(R.id.pageBtn4);
        nextPageButton=(TextView) rootView.findViewById(R.id.pageBtn5);
        pageButtonPlus2=(TextView) rootView.findViewById(R.id.pageBtn6);
        lastPageButton=(TextView) rootView.findViewById(R.id.pageBtn7);


        // One listener serves every page control; most buttons move currentPage relative to
        // itself, and search() then clamps the result into 1..pageCount before the bar is redrawn.
        View.OnClickListener pageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.leftBtn:
                        currentPage--;
                        break;
                    case R.id.pageBtn1:
                        currentPage=1;
                        break;
                    case R.id.pageBtn2:
                        currentPage-=2;
                        break;
                    case R.id.pageBtn3:
                        currentPage--;
                        break;
                    case R.id.pageBtn5:
                        currentPage++;
                        break;
                    case R.id.pageBtn6:
                        currentPage+=2;
                        break;
                    case R.id.pageBtn7:
                        currentPage=pageCount;
                        break;
                    case R.id.rightBtn:
                        currentPage++;
                        break;
                }
                // The two ellipsis buttons leave currentPage unchanged and open the number picker
                // instead.
                if(v.getId()==R.id.pageBtn01 || v.getId()==R.id.pageBtn02){
                    showPagePicker();
                }else{
                    search();
                    updatePageButtons();
                }

            }
        };

        prevButton.setOnClickListener(pageListener);
        nextButton.setOnClickListener(pageListener);
        leftEllipsisButton.setOnClickListener(pageListener);
        rightEllipsisButton.setOnClickListener(pageListener);
        firstPageButton.setOnClickListener(pageListener);
        pageButtonMinus2.setOnClickListener(pageListener);
        pageButtonMinus1.setOnClickListener(pageListener);
        nextPageButton.setOnClickListener(pageListener);
        pageButtonPlus2.setOnClickListener(pageListener);
        lastPageButton.setOnClickListener(pageListener);

        // resultCount is still 0 here, so this call leaves the buttons as the layout declares
        // them.
        updatePageButtons();

        return rootView;
    }

    /**
     * Hides every optional button, then shows only those whose page exists; currentPageButton is
     * never hidden. For example, with pageCount 7 and currentPage 5 it shows 1, 4, 3 and 5, 6, 7,
     * plus both arrows; the last-page button stays hidden because 7 > 7 is false, so page 7 is not
     * shown twice.
     */
    private void updatePageButtons(){

        // With no results the bar is left untouched; search() hides the whole bar in that case.
        if(resultCount!=0) {
            //HIDE ALL
            hidePageButtons();

            currentPageButton.setText(String.format("%d", currentPage));


            if(pageCount > currentPage){
                nextPageButton.setVisibility(View.VISIBLE);
                nextPageButton.setText(String.format("%d", currentPage + 1));

                nextButton.setVisibility(View.VISIBLE);
            }

            if(pageCount>currentPage+1){
                pageButtonPlus2.setVisibility(View.VISIBLE);
                pageButtonPlus2.setText(String.format("%d", currentPage+2));
            }

            if(pageCount>currentPage+2){
                lastPageButton.setVisibility(View.VISIBLE);
                lastPageButton.setText(String.format("%d", pageCount));
            }

            if(pageCount>currentPage+3){
                rightEllipsisButton.setVisibility(View.VISIBLE);
            }

            if(currentPage>1){
                prevButton.setVisibility(View.VISIBLE);
                firstPageButton.setVisibility(View.VISIBLE);
                firstPageButton.setText("1");
            }

            // Neighbours below start at currentPage > 2 because page 1 already has its own button;
            // on page 2 only the first-page button is shown.
            if(currentPage>2){
                pageButtonMinus1.setVisibility(View.VISIBLE);
                pageButtonMinus1.setText(String.format("%d", currentPage-1));
            }

            if(currentPage>3){
                pageButtonMinus2.setVisibility(View.VISIBLE);
                pageButtonMinus2.setText(String.format("%d", currentPage - 2));
            }

            if(currentPage>4 && currentPage<resultCount-3){
                leftEllipsisButton.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Hides everything except currentPageButton, so updatePageButtons can reveal a fresh set.
     */
    private void hidePageButtons(){
        prevButton.setVisibility(View.GONE);
        firstPageButton.setVisibility(View.GONE);
        pageButtonMinus2.setVisibility(View.GONE);
        pageButtonMinus1.setVisibility(View.GONE);
        leftEllipsisButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        rightEllipsisButton.setVisibility(View.GONE);
        nextPageButton.setVisibility(View.GONE);
        pageButtonPlus2.setVisibility(View.GONE);
        lastPageButton.setVisibility(View.GONE);
    }

    /**
     * For category 1, loadResults ignores the table it is given and queries all three tables, so
     * the glossary arguments there only fill the parameters.
     */
    private void search(){
        if(queryText.length()!=0) {

            switch (category) {
                case 1:
                    loadResults(GLOSSARY_TABLE,glossaryTypeCode);
                    break;
                case 2:
                    loadResults(GLOSSARY_TABLE,glossaryTypeCode);
                    break;
                case 3:
                    loadResults(TUTORIALS_TABLE,tutorialsTypeCode);
                    break;
                case 4:
                    loadResults(ARTICLES_TABLE,articlesTypeCode);
                    break;
            }

            // The helper text under the field shows the results label followed by the total count.
            searchInput.setHelperText(getString(R.string.results) + resultCount);

            if(resultCount==0){
                resultsList.setVisibility(View.GONE);
                noResultsText.setVisibility(View.VISIBLE);
            }else{
                resultsList.setVisibility(View.VISIBLE);
                noResultsText.setVisibility(View.GONE);
            }
            // Clamping happens after loadResults has set pageCount; with zero results pageCount is
            // 0, so currentPage drops to 0 and the next line raises it back to 1.
            if(pageCount<currentPage){
                currentPage=pageCount;
            }
            if(currentPage<1) currentPage=1;
            // The page bar is only shown when there are at least two pages.
            if (pageCount != 1 && pageCount != 0) {
                pageBar.setVisibility(View.VISIBLE);
                updatePageButtons();
            }else{
                pageBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a new DatabaseHelper on each call and closes it at the end; it builds a WHERE clause
     * from scope, query and language, counts the matches, reads one page of rows into Elements and
     * installs a fresh adapter.
     */
    private void loadResults(String table,String type){

        DatabaseHelper dbHelper = new DatabaseHelper(appContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<Element> elements = new ArrayList<>();

        // Both totals are reset so that a failed or empty query cannot leave values from the
        // previous search.
        resultCount = 0;
        pageCount = 0;

        String offset=String.valueOf((currentPage-1)*10);
        String limit = String.valueOf(10);

        // The clause opens a parenthesis that the language suffix closes, so in scope 3 the OR
        // binds before AND; for query fx this gives (head LIKE '%fx%' ESCAPE'/' OR text LIKE
        // '%fx%' ESCAPE'/') AND lang='<language>'.
        String searchClause = "";
        switch (scope){
            case 1:
                searchClause = String.format("(%s", likeClause("head", queryText));
                break;
            case 2:
                searchClause = String.format("(%s", likeClause("text", queryText));
                break;
            case 3:
                searchClause = String.format("(%s OR %s", likeClause("head", queryText), likeClause("text", queryText));
                break;
        }
        searchClause += String.format(") AND lang='%s'", settings.getLanguage());

        String sortClause = "";
        switch(sortMode){
            case 1:
                sortClause=String.format("%s DESC","date");
                break;
            case 2:
                sortClause=String.format("%s ASC","date");
                break;
            case 3:
                sortClause=String.format("%s ASC","head");
                break;
            case 4:
                sortClause=String.format("%s DESC","head");
                break;
        }

        resultCount =0;

        // A single table is counted directly, while category 1 adds up the counts of all three
        // tables.
        if(category!=1) {
            String countSql = String.format("SELECT COUNT(*) FROM '%s' WHERE %s", table, searchClause);
            Cursor cursor = db.rawQuery(countSql, null);
            // COUNT(*) always returns exactly one row, even with no matches, so moveToFirst has a
            // row to read.
            cursor.moveToFirst();
            resultCount = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
            cursor.close();
        }else{
            String gloss = String.format("SELECT COUNT(*) FROM '%s' WHERE %s", GLOSSARY_TABLE, searchClause);
            String tuts = String.format("SELECT COUNT(*) FROM '%s' WHERE %s", TUTORIALS_TABLE, searchClause);
            String arts = String.format("SELECT COUNT(*) FROM '%s' WHERE %s", ARTICLES_TABLE, searchClause);

            Cursor c1=db.rawQuery(gloss,null);
            c1.moveToFirst();
            resultCount+=c1.getInt(c1.getColumnIndex("COUNT(*)"));
            c1.close();

            Cursor c2=db.rawQuery(tuts, null);
            c2.moveToFirst();
            resultCount+=c2.getInt(c2.getColumnIndex("COUNT(*)"));
            c2.close();

            Cursor c3=db.rawQuery(arts, null);
            c3.moveToFirst();
            resultCount+=c3.getInt(c3.getColumnIndex("COUNT(*)"));
            c3.close();
        }


        // SQLite reads LIMIT a,b as offset a, count b, so page 3 becomes LIMIT 20,10.
        String sql = String.format("SELECT * FROM '%s' WHERE %s ORDER BY %s LIMIT %s,%s",
                table,
                searchClause,
                sortClause,
                offset,
                limit);

        // For all categories the three SELECTs alias their columns to plain names and add a
        // literal type column. The trailing ORDER BY and LIMIT apply to the whole UNION, so
        // sorting and paging work across tables.
        if(category==1){
            String glossary = String.format("SELECT %s, %s, %s, %s, %s, '%s' AS type FROM %s WHERE %s",
                    columnAlias(GLOSSARY_TABLE, "_id"),
                    columnAlias(GLOSSARY_TABLE, "head"),
                    columnAlias(GLOSSARY_TABLE, "text"),
                    columnAlias(GLOSSARY_TABLE, "date"),
                    columnAlias(GLOSSARY_TABLE, "favorite"),
                    glossaryTypeCode, GLOSSARY_TABLE, searchClause);

            String tuts = String.format("SELECT %s, %s, %s, %s,  %s, '%s' AS type FROM %s WHERE %s",
                    columnAlias(TUTORIALS_TABLE, "_id"),
                    columnAlias(TUTORIALS_TABLE, "head"),
                    columnAlias(TUTORIALS_TABLE, "text"),
                    columnAlias(TUTORIALS_TABLE, "date"),
                    columnAlias(TUTORIALS_TABLE, "favorite"),
                    tutorialsTypeCode, TUTORIALS_TABLE, searchClause);

            String arts = String.format("SELECT %s, %s, %s, %s,  %s, '%s' AS type FROM %s WHERE %s",
                    columnAlias(ARTICLES_TABLE, "_id"),
                    columnAlias(ARTICLES_TABLE, "head"),
                    columnAlias(ARTICLES_TABLE, "text"),
                    columnAlias(ARTICLES_TABLE, "date"),
                    columnAlias(ARTICLES_TABLE, "favorite"),
                    articlesTypeCode, ARTICLES_TABLE, searchClause);

            sql = String.format("%s UNION %s UNION %s ORDER BY %s LIMIT %s,%s",
                    glossary, tuts, arts, sortClause, offset, limit);
        }
        Log.d("SearchFragment", " query " + sql);

        boolean favorite = false;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String typeFinal;
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String text = cursor.getString(cursor.getColumnIndex("text"));
                // Rows from the UNION carry their own type column, while single-table rows take
                // the type passed in.
                if(category==1){
                    typeFinal=cursor.getString(cursor.getColumnIndex("type"));
                }else{
                    typeFinal=type;
                }
                String head = cursor.getString(cursor.getColumnIndex("head"));
                // If reading the favorite column throws for any reason, the item is simply marked
                // as not favorite.
                try {
                    favorite = cursor.getInt(cursor.getColumnIndex(
                            "favorite")) == 1;
                } catch (Exception e) {
                    favorite = false;
                }

                Element item = new Element(id, head, text, date, favorite,
                        typeFinal);
                item.printSome();
                elements.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();

        // Rounds up to whole pages: 23 results give ceil(2.3) = 3 pages, 20 give 2, and 0 give 0.
        pageCount = ((int)Math.ceil((float)resultCount/10));

        // A new adapter is built on each search and receives the query and scope along with the
        // elements.
        resultsAdapter = new SearchResultsAdapter(elements, getActivity().getApplicationContext());
        resultsAdapter.setSearchParams(queryText, scope);
        resultsList.setAdapter(resultsAdapter);



    }

    /**
     * columnAlias("glossary", "head") returns "glossary.head AS head", so the UNION's result
     * columns keep the plain names that ORDER BY and the cursor look up.
     */
    private String columnAlias(String table, String column){
        return String.format("%s.%s AS %s", table, column, column);
    }

    /**
     * likeClause("head", "fx") returns head LIKE '%fx%' ESCAPE'/', a substring match in which the
     * slashes added by the text watcher make % and _ literal.
     */
    private String likeClause(String column, String query){
        return String.format("%s LIKE '%s%s%s' ESCAPE'/'", column, "%", query,"%");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the application context is kept; it is used for the database helper and the layout
        // manager.
        appContext=context.getApplicationContext();
    }

    /**
     * Offers pages 1..pageCount, starting at the current page; OK loads the chosen page.
     * NumberPicker exists only from Honeycomb on, so on older releases OK re-runs the search on
     * the same page.
     */
    private void showPagePicker(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LinearLayout dialogView = (LinearLayout)layoutInflater.inflate(R.layout.number_picker_dialog, null);
        TextView ok = (TextView) dialogView.findViewById(R.id.ok_btn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final NumberPicker picker=(NumberPicker) dialogView.findViewById(R.id.numberPicker1);
            picker.setMinValue(1);
            picker.setMaxValue(pageCount);
            picker.setValue(currentPage);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.ok_btn){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Clearing focus commits a number typed into the picker's text field
                        // before getValue reads it.
                        dialogView.findViewById(R.id.numberPicker1).clearFocus();
                        NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.numberPicker1);
                        currentPage=picker.getValue();
                    }
                    search();
                    updatePageButtons();
                }
                // The dialog is dismissed after every click on this listener.
                pageDialog.dismiss();
            }
        });
        builder.setView(dialogView);

        pageDialog = builder.create();
        pageDialog.setCancelable(true);

        pageDialog.show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the cog item is consumed; it toggles panelOpen and animates the selector panel, or sets
     * its height directly on releases up to Honeycomb.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed=false;


        int id = item.getItemId();

        switch(id){
            case R.id.action_cog:
                Log.d("SearchFragment", " cog "+panelOpen);
                if(panelOpen) {
                    panelOpen=false;
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB) {
                        Log.d("SearchFragment", " close "+selectorsLayout);
                        selectorsLayout.startAnimation(collapseSelectorsAnimation);
                    }
                    else{
                        selectorsLayout.getLayoutParams().height=0;
                        selectorsLayout.requestLayout();
                    }
                }
                else{
                    panelOpen=true;
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB) {
                        Log.d("SearchFragment", " open "+selectorsLayout);
                        selectorsLayout.startAnimation(expandSelectorsAnimation);
                    }
                    else{
                        selectorsLayout.getLayoutParams().height=expandedPanelHeight;
                        selectorsLayout.requestLayout();
                    }
                }
                eventConsumed=true;
                break;
        }

        return eventConsumed;
    }

    /**
     * Hiding or showing the search panel also closes the soft keyboard, so the keyboard never
     * stays over the list while it scrolls.
     */
    RecyclerView.OnScrollListener scrollListener = new
            HideOnScrollListener() {

        @Override
        public void onHide() {
            AndroidUtils.hideKeybord(resultsList);

            hideSearchPanel();
        }

        @Override
        public void onShow() {
            AndroidUtils.hideKeybord(resultsList);
            showSearchPanel();
        }
    };

    /**
     * The scroll listener is taken off when a panel animation starts and put back here when it
     * ends, so scrolling during the animation cannot start another one.
     */
    Animation.AnimationListener searchPanelAnimationListener = new
            Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            resultsList.addOnScrollListener(scrollListener);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Grows the panel from 0 to the height measured in onCreateView; on releases before Honeycomb
     * MR1 the height is set at once and the scroll listener stays attached.
     */
    private void showSearchPanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            resultsList.removeOnScrollListener(scrollListener);

            HeightAnimation animation = new
                    HeightAnimation(searchPanel, 0, searchPanelHeight);
            animation.setAnimationListener(searchPanelAnimationListener);
            searchPanel.startAnimation(animation);
        } else {
            searchPanel.getLayoutParams().height = searchPanelHeight;
            searchPanel.requestLayout();
        }
    }

    /**
     * Shrinks the panel from its measured height to 0, using the same detach and reattach of the
     * scroll listener as showSearchPanel.
     */
    private void hideSearchPanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            resultsList.removeOnScrollListener(scrollListener);
            HeightAnimation animation = new
                    HeightAnimation(searchPanel, searchPanelHeight, 0);
            animation.setAnimationListener(searchPanelAnimationListener);
            searchPanel.startAnimation(animation);
        } else {
            searchPanel.getLayoutParams().height = 0;
            searchPanel.requestLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll listener is attached only between onResume and onPause, so panel animations
        // are not triggered while the fragment is not in the foreground.
        resultsList.addOnScrollListener(scrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        resultsList.removeOnScrollListener(scrollListener);
    }
}
