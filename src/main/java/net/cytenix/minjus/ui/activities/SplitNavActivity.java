/*
 * Two-pane variant of MainNavActivity that routes each fragment by the marker interface it
 * implements: lists into a side list pane, details and plain fragments into the main container,
 * popups into an overlay wrapper. addFragmentToMainContainer decides, per kind, whether the
 * transaction goes on the back stack and whether the list pane is visible. onKeyDown undoes this
 * on Back: it pops extra entries after a sublist and for some fragments, hides the list pane when
 * the screen no longer shows a list, and asks a visible list to restore its state. The subList
 * flag and the listLayout field carry state between these two methods.
 */
package net.cytenix.minjus.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;
import net.cytenix.minjus.ui.fragments.news.SocialMediaRootFragment;
import net.cytenix.minjus.ui.fragments.news.SocialMediaTop100Fragment;
import net.cytenix.minjus.ui.fragments.news.SocialMediaTop5Fragment;
import net.cytenix.minjus.ui.fragments.news.SplashSocialMediaFragment;
import net.cytenix.minjus.ui.fragments.topics.SingleTopicFragment;
import net.cytenix.minjus.ui.interfaces.DetailInterface;
import net.cytenix.minjus.ui.interfaces.ListInterface;
import net.cytenix.minjus.ui.interfaces.PopupInterface;
import net.cytenix.minjus.ui.interfaces.SubListInterface;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class SplitNavActivity extends MainNavActivity {

    /**
     * True while the last list added was a sublist; onKeyDown reads it to decide on popping more
     * than one entry, then clears it.
     */
    private boolean subList = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void replaceFragment( CustomFragment frag, int title ) {
        addFragmentToMainContainer( frag );
        setupLayout(frag, title);
    }

    @Override
    public void addFragmentToMainContainer( CustomFragment frag ) {

        listLayout = ( FrameLayout ) findViewById( R.id.activity_main_nav_fragment_list );

        findViewById( R.id.activity_main_nav_fragment_popup_wrapper ).setVisibility( View.GONE );

        CLog.v( "addFragmentToMainContainer:" + getSupportFragmentManager().getBackStackEntryCount() );

        // we have splitter, does not support nested splitters,
        // so pump into listLayout
        if( (frag instanceof ListInterface ) ) {

            CLog.v( "We have a splitter -> split it" );

            // The list pane may have been hidden by a plain full-width fragment, so it is shown
            // again.
            if( listLayout.getVisibility() == View.GONE )
                listLayout.setVisibility( View.VISIBLE );

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace( R.id.activity_main_nav_fragment_list, frag );

            // only sublists go on the back stack
            if( frag instanceof SubListInterface ) {
                subList = true;
                fragmentTransaction.addToBackStack( "test0" );
            } else
                subList = false;



            // Committed before the list is asked for its first detail, so the detail's own
            // transaction is queued after the list's.
            fragmentTransaction.commit();

            // load first detail fragment into the screen
            ((ListInterface)frag).onLoadFirstDetailFragment();

        }

        // detail fragment, goes on the back stack only if a fragment is already shown
        else if( frag instanceof DetailInterface ) {

            CLog.v( "We have a splitter detail" );

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace( R.id.activity_main_nav_fragment_container, frag, "detail" );

            // Looked up before the commit runs, so this sees the fragment shown before the
            // replace; the first detail in an empty container gets no back stack entry, and Back
            // cannot pop to a blank pane.
            Fragment fragment1 = getSupportFragmentManager().findFragmentById( R.id.activity_main_nav_fragment_container );

            if ( fragment1 != null ) {
                fragmentTransaction.addToBackStack("true");
            }

            fragmentTransaction.commit();

        }
        // popup, shown over the current fragment
        else if( frag instanceof PopupInterface ) {

            // A tap on the wrapper runs closePopupListener, which pops this popup's back stack
            // entry.
            RelativeLayout wrapper = ( RelativeLayout ) findViewById( R.id.activity_main_nav_fragment_popup_wrapper );
            wrapper.setVisibility( View.VISIBLE );
            wrapper.setOnClickListener( closePopupListener );

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // add rather than replace keeps the fragment beneath in place while the popup is
            // shown.
            fragmentTransaction.add( R.id.activity_main_nav_fragment_popup, frag );
            fragmentTransaction.addToBackStack( "test1" );
            fragmentTransaction.commit();

            wrapper.invalidate();
        }
        else {

            // Plain fragments take the full width, so the list pane is hidden.
            if ( listLayout.getVisibility() == View.VISIBLE )
                listLayout.setVisibility( View.GONE );

            // the social media root fragment is tagged "root"
            String tag;

            if ( frag instanceof SocialMediaRootFragment )
                tag = "root";
            else
                tag = "tag";


            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace( R.id.activity_main_nav_fragment_container, frag, tag );

            // Same check as for details: the first fragment in an empty container is not put on
            // the back stack.
            Fragment fragment = getSupportFragmentManager().findFragmentById( R.id.activity_main_nav_fragment_container );

            if ( fragment != null )
                fragmentTransaction.addToBackStack("test2");

            fragmentTransaction.commit();

        }

    }

    private FrameLayout listLayout;
    /**
     * Closes a popup opened by addFragmentToMainContainer: popping undoes its add transaction, and
     * the wrapper is hidden and loses its listener until the next popup.
     */
    private View.OnClickListener closePopupListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            getSupportFragmentManager().popBackStackImmediate();

            // hide the popup wrapper
            RelativeLayout wrapper = ( RelativeLayout ) findViewById( R.id.activity_main_nav_fragment_popup_wrapper );
            wrapper.setVisibility( View.GONE );
            wrapper.setOnClickListener( null );
        }
    };

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean result = false;

        // Any key press hides the popup overlay view; for Back, the popup's back stack entry is
        // popped by the handling below like any other.
        findViewById( R.id.activity_main_nav_fragment_popup_wrapper ).setVisibility( View.GONE );

        // When the launching intent names a navigation fragment, all keys go to the parent's
        // handling instead.
        if( getIntent().getStringExtra( "INTENT_ID_NAVIGATION_FRAGMENT" ) != null ) {
            result = super.onKeyDown( keyCode, event );
        }
        else if( keyCode == KeyEvent.KEYCODE_BACK ) {

            CLog.v( this.getClass().getSimpleName() + ".onKeyDown( KeyEvent.KEYCODE_BACK )" );

            boolean goBack = false;
            boolean poped = false;

            // Taken before popping, so unless the sublist branch below reassigns it, it holds the
            // fragment that was visible before this Back press.
            Fragment currentVisibleFrag = getSupportFragmentManager().findFragmentById( R.id.activity_main_nav_fragment_container );

            if( getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
                goBack = true;
                poped = getSupportFragmentManager().popBackStackImmediate();

                // after a sublist, pop back to the social media root or the single topic
                if ( subList ) {
                    subList = false;
                    // From a sublist under the social media screens, entries are popped until the
                    // container shows SocialMediaRootFragment; from any other sublist, until it
                    // shows SingleTopicFragment. Each loop ends only when such a fragment reaches
                    // the container.
                    if ( currentVisibleFrag instanceof SplashSocialMediaFragment ||
                         currentVisibleFrag instanceof SocialMediaTop100Fragment ||
                         currentVisibleFrag instanceof SocialMediaTop5Fragment  ) {
                        while( !(currentVisibleFrag instanceof SocialMediaRootFragment) ) {
                            getSupportFragmentManager().popBackStackImmediate();
                            currentVisibleFrag = getSupportFragmentManager().findFragmentById(R.id.activity_main_nav_fragment_container);
                        }
                    }
                    else {
                        while( !(currentVisibleFrag instanceof SingleTopicFragment) ) {
                            getSupportFragmentManager().popBackStackImmediate();
                            currentVisibleFrag = getSupportFragmentManager().findFragmentById(R.id.activity_main_nav_fragment_container);
                        }
                    }
                }

                CLog.d( "Dev", "currentVisibleFrag:" + currentVisibleFrag );

                // The list pane is hidden when that fragment is a plain one, or one of these three
                // social media fragments.
                if( !(currentVisibleFrag instanceof ListInterface) && !(currentVisibleFrag instanceof DetailInterface) && !(currentVisibleFrag instanceof PopupInterface) ||
                    currentVisibleFrag instanceof SplashSocialMediaFragment ||
                    currentVisibleFrag instanceof SocialMediaTop100Fragment ||
                    currentVisibleFrag instanceof SocialMediaTop5Fragment ) {
                    listLayout = (FrameLayout) findViewById( R.id.activity_main_nav_fragment_list );
                    listLayout.setVisibility( View.GONE );
                }

                // For these two types one more entry is popped, so a single Back goes past them.
                if( currentVisibleFrag instanceof SingleTopicFragment ||  currentVisibleFrag instanceof SplashSocialMediaFragment )
                    getSupportFragmentManager().popBackStackImmediate();

                // if web view, update its share button
                if( currentVisibleFrag instanceof WebViewGenericFragment ) {
                    // checkShareButton lets the web view fragment refresh its share button after
                    // the pop.
                    WebViewGenericFragment f = (WebViewGenericFragment)currentVisibleFrag;
                    f.checkShareButton();
                }

                // restore the state of the visible list
                if ( listLayout.getVisibility() == View.VISIBLE ) {
                    // The fragment in the list pane is cast to ListInterface, since only fragments
                    // implementing it are routed into that pane.
                    Fragment f = getSupportFragmentManager().findFragmentById( R.id.activity_main_nav_fragment_list );
                    if( f != null )
                        ((ListInterface)(f)).onRestoreStateAfterBack();
                }

            }

            // Back is consumed whenever a back stack entry was popped.
            if( poped && goBack ) {
                CLog.v( this.getClass().getSimpleName() + ".onKeyDown( KeyEvent.KEYCODE_BACK ): poping fragment..." );
                result = true;
            } else {
                CLog.v( this.getClass().getSimpleName() + ".onKeyDown( KeyEvent.KEYCODE_BACK ): NOT poping fragment..." );

                // With nothing to pop, the first Back only shows a toast and sets
                // clickedBackToExit; the next one goes to the parent's handling.
                if( !clickedBackToExit ) {
                    clickedBackToExit = true;
                    Toast.makeText( this, "click back again to exit app", Toast.LENGTH_SHORT ).show();
                    result = true;
                }
                else {
                    getSupportFragmentManager().popBackStackImmediate();
                    result = super.onKeyDown( keyCode, event );
                }
            }
        }
        else {
            result = super.onKeyDown( keyCode, event );
        }

        return result;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
    }




}
