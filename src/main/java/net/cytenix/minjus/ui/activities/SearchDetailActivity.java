/*
 * Shows one search result in full, choosing its view from the result's type string. onCreate reads
 * the result from the launching intent, sets the toolbar title and calls displayViewByType. That
 * method either loads the result's external link in the WebView or places one fragment, given the
 * same result, in the fragment container. Each handled type makes one of the two views visible and
 * hides the other. Inside the WebView, MyWebViewClient turns each link the page tries to follow
 * into a confirmation dialog that opens the link in another app, and it hides the toolbar progress
 * bar once a page has loaded.
 */
package net.cytenix.minjus.ui.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import net.cytenix.minjus.model.dto.search.SearchDto;
import net.cytenix.minjus.ui.common.ToolbarActivity;
import net.cytenix.minjus.ui.fragments.contacts.SingleContactFragment;
import net.cytenix.minjus.ui.fragments.info.InfoCorpInfoSingleContactFragment;
import net.cytenix.minjus.ui.fragments.news.CampaignsFragment;
import net.cytenix.minjus.ui.fragments.topics.SingleTopicFragment;

import rijksoverheid.minvenj.R;

public class SearchDetailActivity extends ToolbarActivity {

    /**
     * Result being shown, read from the intent extra "INTENT_SEARCH_RESULT"; it stays null when
     * the extra is absent, and then no view is chosen.
     */
    private SearchDto searchResult;

    private FrameLayout fragmentContainer;
    private WebView webView;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_search_detail );

        getSupportActionBar().setHomeAsUpIndicator( R.drawable.btn_titlebar_back_normal );

        fragmentContainer = ( FrameLayout ) findViewById( R.id.activity_main_nav_fragment_container );
        webView = ( WebView ) findViewById( R.id.webView );

        // Without the extra, title and content are left as the layout defines them, so only the
        // toolbar has anything set up.
        if( getIntent() != null ) {
            if( getIntent().hasExtra( "INTENT_SEARCH_RESULT" ) ) {

                searchResult = getIntent().getParcelableExtra( "INTENT_SEARCH_RESULT" );

                setToolbarBackButtonVisibility( true );
                setToolbarTitle( searchResult.getNameByType( getApplicationContext() ) );

                displayViewByType();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean result;

        switch( item.getItemId() ) {
            // The toolbar's up arrow closes this screen, returning to whatever activity started
            // it.
            case android.R.id.home: {
                finish();
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected( item );
                break;
        }

        return result;
    }

    /**
     * A type string that matches no case changes neither view's visibility and loads nothing.
     */
    private void displayViewByType() {
        switch( searchResult.getType() ) {
            // These web-backed types all show getExternalLink in the WebView instead of a native
            // screen.
            case "article":
            case "faq":
            case "news":
            case "document":
            case "facebook":
            case "linkedin":
            case "twitter":
            case "vacancy":
            case "boetes": {
                fragmentContainer.setVisibility( View.GONE );
                webView.setVisibility( View.VISIBLE );

                // Settings and clients are set before loadUrl so the first page already uses them.
                initWebView();

                // The progress bar shown here is hidden again by MyWebViewClient.onPageFinished.
                setToolbarProgressBarVisiblility( true );
                webView.loadUrl( searchResult.getExternalLink() );
                break;
            }
            case "campaign": {
                fragmentContainer.setVisibility( View.VISIBLE );
                webView.setVisibility( View.GONE );

                // Each fragment case passes the result under the same key the intent used, so the
                // fragment can read it the way this activity did.
                Bundle args = new Bundle();
                args.putParcelable( "INTENT_SEARCH_RESULT", searchResult );
                addFragmentToMainContainer( CampaignsFragment.newInstance( args ), false );
                break;
            }
            case "contact": {
                fragmentContainer.setVisibility( View.VISIBLE );
                webView.setVisibility( View.GONE );

                Bundle args = new Bundle();
                args.putParcelable( "INTENT_SEARCH_RESULT", searchResult );
                addFragmentToMainContainer( SingleContactFragment.newInstance( args ), false );
                break;
            }
            case "organisation": {
                fragmentContainer.setVisibility( View.VISIBLE );
                webView.setVisibility( View.GONE );

                Bundle args = new Bundle();
                args.putParcelable( "INTENT_SEARCH_RESULT", searchResult );
                addFragmentToMainContainer( InfoCorpInfoSingleContactFragment.newInstance( args ), false );
                break;
            }
            case "subject": {
                fragmentContainer.setVisibility( View.VISIBLE );
                webView.setVisibility( View.GONE );

                Bundle args = new Bundle();
                args.putParcelable( "INTENT_SEARCH_RESULT", searchResult );
                addFragmentToMainContainer( SingleTopicFragment.newInstance( args ), false );
                break;
            }
        }
    }

    private void initWebView() {
        webView.getSettings().setBuiltInZoomControls( true );
        // A wide viewport with an initial scale of 1 shows the page zoomed out to its layout
        // width; built-in zoom lets the user zoom back in.
        webView.getSettings().setUseWideViewPort( true );
        webView.setInitialScale( 1 );

        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setDomStorageEnabled( true );

        webView.setWebChromeClient( new WebChromeClient() );
        webView.setWebViewClient( new MyWebViewClient() );

        webView.getSettings().setDefaultTextEncodingName( "utf-8" );
    }

    /**
     * Keeps the user's link clicks out of the embedded view and ends the loading indicator when a
     * page is done.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, final String url ) {

            final Context context = SearchDetailActivity.this;

            AlertDialog.Builder builder = new AlertDialog.Builder( SearchDetailActivity.this );
            builder.setMessage( getString( R.string.msg_leave_app ) );
            builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id ) {
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                    try {
                        context.startActivity( intent );
                    } catch( ActivityNotFoundException e ) {
                        Toast.makeText( context, context.getString( R.string.err_browser ), Toast.LENGTH_SHORT ).show();
                    }
                }
            });
            builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id ) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }

        @Override
        public void onPageFinished( WebView view, String url ) {
            super.onPageFinished( view, url );

            setToolbarProgressBarVisiblility( false );
        }
    }
}
