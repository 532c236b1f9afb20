/*
 * Fills the SEARCH_URL template with the encoded keyword, page and page size and queues it for
 * SearchResultsParser, which reports to pHandler. No callback is passed.
 */
package net.cytenix.minjus.io.comm.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.net.URLEncoder;

import net.cytenix.minjus.io.comm.http.CommRequest;
import net.cytenix.minjus.io.parsers.SearchResultsParser;

public class SearchManager extends ApiConstants {

    // ===========================================================
    // Static Methods
    // ===========================================================

    public static void searchByString(Context pContext, String pKeyword, int pPage, int pPageSize, Handler pHandler)
    {

        String searchString = urlEncoder(pKeyword);

        String searchUrl = SEARCH_URL;
        // The {KEYWORD}, {PAGE} and {SIZE} placeholders are replaced in turn; page 2 with size 10
        // puts "2" and "10" into the URL.
        searchUrl = searchUrl.replace("{KEYWORD}", searchString);
        searchUrl = searchUrl.replace("{PAGE}", String.valueOf(pPage));
        searchUrl = searchUrl.replace("{SIZE}", String.valueOf(pPageSize));

        SearchResultsParser resultsParser = new SearchResultsParser(pContext, pHandler);
        new CommRequest(null, searchUrl, null, resultsParser, pContext, 300000L);
    }

    public static String urlEncoder(String value)
    {

        String encoded = "";

        try {
            // Form-encodes as UTF-8, so "a b&c" becomes "a+b%26c". Any exception is logged and the
            // empty string is returned.
            encoded = URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            Log.e("minjus", e.toString());
        }

        return encoded;
    }

}
