/*
 * Renders each search result as HTML in a WebView. The header and the text (trimmed unless the
 * element is a glossary term) get each case-insensitive match of the query wrapped in a highlight
 * span, depending on the search mode. Both then go into one page template with a type label and a
 * favorite star. The star calls back into Java through FavoriteJsBridge, exposed to the page as
 * Android, which toggles the favorite in the database and reports the current flag.
 * setSearchParams must be called before rows are bound, since every mode highlights at least one
 * part and builds a pattern from the query.
 */
package com.prinorix.forexpedia.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.utils.AndroidUtils;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.ui.MainActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultViewHolder> {
 /*
    Класс SearchResultsAdapter представляет адаптер результатов поиска.
 */

    private ArrayList<Element> items;
    private String query;
    /**
     * The mode selects what gets highlighted: 1, the default, highlights only the header, 2 only
     * the text, and any other value both.
     */
    private int searchMode = 1;
    Context context;

    public SearchResultsAdapter(ArrayList<Element> items, Context context){
        this.items = items;
        this.context = context;
    }

    public void setSearchParams(String query, int searchMode){
        this.query = query;
        this.searchMode = searchMode;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_result,viewGroup,false);
        return new SearchResultViewHolder(view);
    }

    public class FavoriteJsBridge {
        Element element;
        public FavoriteJsBridge(Element element) {
            this.element = element;
        }
        @JavascriptInterface
        public void addToFavs(){
            new DatabaseHelper(context).switchFavorite(element.type,element.id);
            // The in-memory flag is flipped after switchFavorite is called, so isFav answers from
            // the element object this bridge holds.
            element.favorite = !element.favorite;
        }
        @JavascriptInterface
        public boolean isFav(){
            return element.favorite;
        }
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder searchResultViewHolder, int i) {
        final Element element = items.get(i);

        String header = element.head;

        /** Highlight query matches in the header (every mode except 2) */
        if(searchMode != 2){
            StringBuilder snpBuilder = new StringBuilder(header);
            Matcher headerMatcher = Pattern.compile(Pattern.quote(query),Pattern.CASE_INSENSITIVE).matcher(snpBuilder);
            // Matcher offsets refer to the original header, so after the first span each later cut
            // is shifted by adjustIndex. Example: with header "Forex for all" and query "for", the
            // match at 0 builds result from the header. The match at 6 is then cut at 6 + 64 = 70
            // in result, and adjustIndex becomes 128. The first branch is taken only while result
            // is still shorter than the header, which holds only before the first insertion.
            String result = "";
            // each inserted span makes the string 64 characters longer
            int adjustIndex = 64;
            while(headerMatcher.find()){
                if(result.length() < headerMatcher.regionEnd()){
                    result = header.substring(0, headerMatcher.start()) + AndroidUtils.toSpan(headerMatcher.group(0), "#ffffff", "#E64A19") + header.substring(headerMatcher.end());
                }else {
                    result = result.substring(0,headerMatcher.start() + adjustIndex) + AndroidUtils.toSpan(headerMatcher.group(0),"#ffffff","#E64A19")
                            + result.substring(headerMatcher.end() + adjustIndex);
                    adjustIndex += 64;
                }
            }
            // With no match, result stays empty, so the plain header is kept.
            if(result.equals("")){
                result = header;
            }
            header = result;
        }

        String fullText = element.text;

        String from = "";
        switch(element.type){
            case "G":{
                from = context.getString(R.string.termin);
                break;
            }
            case "T":{
                from = context.getString(R.string.tutorial);
                break;
            }
            case "A":{
                from = context.getString(R.string.article);
                break;
            }
        }

        // glossary terms are shown in full
        if(!element.type.equals("G")){
            fullText = AndroidUtils.trimAccurate(fullText,400);
        }

        /** Highlight query matches in the text (every mode except 1) */
        if(searchMode != 1){
            StringBuilder snpBuilder = new StringBuilder(fullText);

            Matcher textMatcher = Pattern.compile(Pattern.quote(query),Pattern.CASE_INSENSITIVE).matcher(snpBuilder);
            String result = "";
            // Unlike the header loop, adjustIndex starts at 0 and grows by 64 after each span
            // actually inserted, so skipped matches do not shift later offsets.
            int adjustIndex = 0;

            boolean doNotAffect = false;

            while(textMatcher.find()){
                String match = snpBuilder.substring(textMatcher.start(), textMatcher.end());

                // if is found background span is attached to tag <.+> instead of reasonable text
                // it is needed to be prevented

                int position = textMatcher.start() + adjustIndex;
                String fullTextString;
                if(result.length() == 0){
                    fullTextString = fullText;
                }else{
                    fullTextString = result;
                }

                // Walks left from the match in the current string: reaching '>' first means the
                // match is in text, and reaching '<' first means it lies inside a tag, so the
                // match is skipped. Example: in "<p>pips</p>" with query "p", the match at 1 hits
                // '<' at 0 and is skipped, while the match at 3 hits '>' at 2 and is wrapped.
                // Running past the start without finding either also counts as text.
                while(position > -1){
                    if(fullTextString.charAt(position) == '>'){
                        break;
                    }else if(fullTextString.charAt(position) == '<'){
                        doNotAffect = true;
                        break;
                    }else{
                        position--;
                    }
                }

                if(!doNotAffect){
                    if(result.length() < textMatcher.regionEnd()){
                        result = fullText.substring(0, textMatcher.start()) + AndroidUtils.toSpan(match, "#ffffff", "#E64A19") + fullText.substring(textMatcher.end());
                        adjustIndex += 64;
                    }else {
                        result = result.substring(0,textMatcher.start() + adjustIndex) + AndroidUtils.toSpan(match,"#ffffff","#E64A19")
                                + result.substring(textMatcher.end() + adjustIndex);
                        adjustIndex += 64;
                    }
                }else{
                    // The flag is reset so the next match gets its own check.
                    doNotAffect = false;
                }

            }
            // no match shown: a match in the part cut off is marked on the trimmed text's ellipsis
            if(result.equals("")){
                // The containment check uses the untrimmed element.text and lowercases both sides,
                // to agree with the case-insensitive search.
                if(fullText.endsWith("…") && element.text.toLowerCase().contains(query.toLowerCase())){
                    result = fullText;
                    result = result.substring(0,result.length() - 1);
                    result += "<span style=\"background-color: #E64A19; color: #ffffff;\">…</span>";
                }else{
                    result = fullText;
                }
            }

            fullText = result;
        }

        searchResultViewHolder.webView.getSettings().setJavaScriptEnabled(true);
        searchResultViewHolder.webView.addJavascriptInterface(new FavoriteJsBridge(element),"Android");

        // The star starts filled or outlined according to element.favorite. Its click calls the
        // bridge and then imgClick, which asks isFav for the new state and swaps the image; the
        // image files resolve against the asset base URL passed to loadDataWithBaseURL.
        String imgView = "<img id=\"image\" src=\"ic_star.png\" style=\"height:2em\" onclick=\"Android.addToFavs(); imgClick();\"/>";
        if(!element.favorite){
            imgView = "<img id=\"image\" src=\"ic_star_outline.png\" style=\"height:2em\" onclick=\"Android.addToFavs(); imgClick(); \"/>";
        }

        String imgClick = "<script type=\"text/javascript\">function imgClick(){" +
                "if (Android.isFav()) {document.getElementById('image').src='ic_star.png';}" +
                "else{document.getElementById('image').src='ic_star_outline.png';}}</script>";

        // The five %s slots take, in order, the script, the header span, the type label span, the
        // star image and the text span; %% produces a literal percent sign for the width.
        String resultTemplate = "<html>%s<style>strong{color:#F2683C}li{color:#6D888B;}p {text-indent: 1em; color:#727272; font-size: 18; font-family:\"Roboto Light\"}li p{text-indent: 0;}</style>" +
                "<body bgcolor=\"#FAFAFA\"><table><td style=\"vertical-align: middle; width: 100%%\">%s" +
                "   %s</td><td>%s</td></table><p>%s</p></body></html>";

        fullText = String.format(resultTemplate,imgClick, AndroidUtils.toSpan(header,"#212121","#FAFAFA",20),
                AndroidUtils.toSpan(from,"#607D8B","#FAFAFA",12),imgView,
                AndroidUtils.toSpan(fullText,"#727272","#FAFAFA"));

        Log.d("SearchResultsAdapter"," fullText | " + fullText);

        searchResultViewHolder.webView.loadDataWithBaseURL("file:///android_asset/", fullText,"text/html","utf-8",null);

        // Visibility is set on each bind because holders are recycled. Glossary rows hide the
        // open-record label; other rows show it and post message 15 with the element when it is
        // tapped.
        if(element.type != null){
            if(element.type.equals("G")){
               searchResultViewHolder.openRecordView.setVisibility(View.GONE);
            }else{
                searchResultViewHolder.openRecordView.setVisibility(View.VISIBLE);
                searchResultViewHolder.openRecordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(15,0,0,element));
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private WebView webView;
        private TextView openRecordView;
        public SearchResultViewHolder(View itemView) {
            super(itemView);
            openRecordView = (TextView) itemView.findViewById(R.id.open_record);
            webView = (WebView) itemView.findViewById(R.id.search_webview);
        }
    }

    public void clear(){
        // Empties the list shared with the caller, then redraws.
        items.clear();
        notifyDataSetChanged();
    }
}
