/*
 * Runs the main screen: a fragment container above a bottom navigation bar. onCreate picks the
 * first content from the launching intent, in this order: a fragment class named in an extra, a
 * push notification shown in a web view, or one of four sections chosen by number. Section buttons
 * go through NavigationUtils.gotoSection. replaceFragment empties the back stack, swaps the
 * container's fragment and, through setupLayout, sets the toolbar title and bar highlighting. The
 * activity holds the attached web view fragment so that the back key first steps back in web
 * history, then pops fragments, and only after a second press on an empty stack passes the key to
 * default handling.
 */
package net.cytenix.minjus.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.model.dto.push.PushNotification;
import net.cytenix.minjus.model.dto.search.SearchDto;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.common.CustomTextView;
import net.cytenix.minjus.ui.common.ToolbarActivity;
import net.cytenix.minjus.ui.fragments.INavContacts;
import net.cytenix.minjus.ui.fragments.INavInfo;
import net.cytenix.minjus.ui.fragments.INavNews;
import net.cytenix.minjus.ui.fragments.INavTopics;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;
import net.cytenix.minjus.ui.fragments.contacts.ContactsFragment;
import net.cytenix.minjus.ui.fragments.info.InfoFragment;
import net.cytenix.minjus.ui.fragments.news.NewsMainFragment;
import net.cytenix.minjus.ui.fragments.topics.TopicsFragment;
import net.cytenix.minjus.ui.information.InformationDialog;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Constants;
import net.cytenix.minjus.utils.Navigation;
import net.cytenix.minjus.utils.NavigationUtils;

import rijksoverheid.minvenj.R;

public class MainNavActivity extends ToolbarActivity
{
	/**
	 * Section last chosen with a bottom-bar button, starting at -1 before any click; clicking the
	 * section already held does nothing.
	 */
	private int navigation = -1;
	protected FrameLayout mainFrameLayout;
	protected LinearLayout bottomBar;

	/**
	 * Set to the latest attached fragment when it is a WebViewGenericFragment, and null otherwise;
	 * onKeyDown reads it.
	 */
	private Fragment webViewFragment;

	/**
	 * Set by a back press that finds nothing to pop. Any section click clears it, so the next such
	 * back press warns again instead of leaving.
	 */
	protected boolean clickedBackToExit = false;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main_nav );

		// retrieve push notification if applicable
		PushNotification pushNotification = getIntent().getParcelableExtra( "com.cytenix.minjus.push_notification" );

		// links
		mainFrameLayout = (FrameLayout) findViewById( R.id.activity_main_nav_fragment_container );
		bottomBar = (LinearLayout) findViewById( R.id.activity_main_nav_navbar_layout );

		// if we need to launch to specific fragment
		String callerClass = getIntent().getStringExtra( "INTENT_ID_NAVIGATION_FRAGMENT" );
		// A named fragment class wins over the other launch paths. It must be a CustomFragment
		// with a public no-argument constructor, and it gets all intent extras as its arguments.
		// If it is not a web view, setupLayout needs it to implement one INav interface. A failed
		// lookup or construction is only printed, and the container stays empty.
		if ( callerClass != null )
		{
			Class<?> cl;
			try
			{
				CustomFragment frag;
				cl = Class.forName( callerClass );
				frag = (CustomFragment) cl.newInstance();
				frag.setArguments( getIntent().getExtras() );
				replaceFragment( frag, R.string.app_name );
			}
			catch ( ClassNotFoundException e )
			{
				e.printStackTrace();
			}
			catch ( InstantiationException e )
			{
				e.printStackTrace();
			}
			catch ( IllegalAccessException e )
			{
				e.printStackTrace();
			}
		}
		else if ( pushNotification != null )
		{
			// The web view loads a fixed URL without cache and receives the notification. It is
			// added rather than replaced, so neither stack clearing nor bar setup happens.
			WebViewGenericFragment webViewFragment = new WebViewGenericFragment();
			Bundle bundle = new Bundle();
			bundle.putString( "INTENT_ID_WEBVIEW_GENERIC_URL_ID", ApiConstants.MAPP_WEBVIEW_URL );
			bundle.putBoolean( "INTENT_ID_WEBVIEW_USE_CACHE_ID", false );

			bundle.putBoolean( "com.cytenix.minjus.IS_ACTIVE", true );
			bundle.putParcelable( "com.cytenix.minjus.push_notification", pushNotification );

			webViewFragment.setArguments( bundle );

			addFragmentToMainContainer( webViewFragment );

			setToolbarTitle( R.string.fragment_news_section_mapp );
			// Returning here skips the help intro for launches from a notification.
			return;
		}
		else
		{
			// goto one of the 4 main fragments
			// default to 0 (menu nav id)
			int nav = getIntent().getIntExtra( "INTENT_ID_NAVIGATION_SELECTION", 0 );

			// replace fragment if it is a menu item
			switch ( nav )
			{
				// A value that matches none of the four cases leaves the container empty.
				case Navigation.NEWS:
					replaceFragment( new NewsMainFragment(), R.string.bottom_bar_news_text );
					break;
				case Navigation.TOPICS:
					replaceFragment( new TopicsFragment(), R.string.bottom_bar_topics_text );
					break;
				case Navigation.CONTACTS:
					replaceFragment( new ContactsFragment(), R.string.bottom_bar_conctacts_text );
					break;
				case Navigation.INFO:
					replaceFragment( new InfoFragment(), R.string.bottom_bar_info_text );
					break;
			}
		}

		// show help
		if ( SearchDto.shouldHelpBeDisplayed( getApplicationContext(), "com.cytenix.minjus.prefs.PREF_HELP_INTRO_DISPLAYED" ) )
		{
			// The flag is written before the dialog opens, so the intro shows only once.
			SearchDto.setHelpAsDisplayed( getApplicationContext(), "com.cytenix.minjus.prefs.PREF_HELP_INTRO_DISPLAYED" );
			Bundle helpArgs = new Bundle();
			helpArgs.putInt( "net.cytenix.minjus.HELP_ID", 0 );
			InformationDialog infoDialog = InformationDialog.newInstance( helpArgs );
			infoDialog.show( getSupportFragmentManager(), "infoDialog" );
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This also makes the four section buttons clickable again 200 ms after each resume.
		showBottomBar();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		setWebViewReference( null );
	}

	@Override
	public void onAttachFragment( Fragment fragment )
	{
		super.onAttachFragment( fragment );

		// Every attach overwrites the reference, so any other fragment attaching clears it.
		if ( fragment instanceof WebViewGenericFragment )
		{
			setWebViewReference( fragment );
		}
		else
		{
			setWebViewReference( null );
		}
	}

	private void setWebViewReference( Fragment fragment )
	{
		webViewFragment = fragment;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// The result defaults to true, which consumes the key. Back goes to the web view while it
		// has history. Other keys, and any key when the activity was opened with a named fragment,
		// get default handling. Otherwise back pops a fragment or runs the double-press exit.
		boolean result = true;

		if ( keyCode == KeyEvent.KEYCODE_BACK && webViewFragment != null && ( (WebViewGenericFragment) webViewFragment ).isWebBack() )
		{
			CLog.v( "Webview KeyEvent.KEYCODE_BACK" );
			( (WebViewGenericFragment) webViewFragment ).onBackButton();
		}
		else if ( getIntent().getStringExtra( "INTENT_ID_NAVIGATION_FRAGMENT" ) != null || keyCode != KeyEvent.KEYCODE_BACK )
		{
			// default keypressed action
			result = super.onKeyDown( keyCode, event );
		}
		else
		{
			CLog.v( getClass().getSimpleName() + ".onKeyDown( KeyEvent.KEYCODE_BACK )" );

			// remove last element from the GA view stack before the pop, as the screen below sends its
			// name while it comes back. The size check keeps an empty GA_VIEWNAME list from being trimmed.
			if ( getSupportFragmentManager().getBackStackEntryCount() > 0 && Constants.GA_VIEWNAME.size() >= 1 )
				Constants.GA_VIEWNAME.remove( Constants.GA_VIEWNAME.size() - 1 );
			// The immediate pop runs synchronously, so its result tells whether the stack held an
			// entry.
			boolean poped = getSupportFragmentManager().popBackStackImmediate();
			if ( poped )
			{ // poping fragment from backstack
				CLog.v( getClass().getSimpleName() + ".onKeyDown( KeyEvent.KEYCODE_BACK ): poping fragment..." );
			}
			else
			{ // NOT poping fragment from backstack
				CLog.v( getClass().getSimpleName() + ".onKeyDown( KeyEvent.KEYCODE_BACK ): NOT poping fragment..." );
				// Example: with the stack empty, the first back shows the toast and is consumed. A
				// second back with no section click in between goes to default handling.
				if ( !clickedBackToExit )
				{
					clickedBackToExit = true;
					Toast.makeText( this, getString( R.string.msg_click_to_exit ), Toast.LENGTH_SHORT ).show();
				}
				else
				{
					result = super.onKeyDown( keyCode, event );
				}
			}
		}

		return result;
	}

	public void loadNewsFragment()
	{
		NewsMainFragment newsFragment = new NewsMainFragment();
		// The news section is placed directly, replacing the whole stack.
		replaceFragment( newsFragment, R.string.bottom_bar_news_text );
	}

	public void onNewsClicked( View view )
	{
		CLog.v( getClass().getSimpleName() + ".onNewsClicked()" );
		clickedBackToExit = false;

		// Repeat clicks on the current section are ignored. Navigation itself is left to
		// NavigationUtils.
		if ( navigation != Navigation.NEWS )
		{
			navigation = Navigation.NEWS;
			NavigationUtils.gotoSection( this, navigation );
		}
	}

	public void onTopicsClicked( View view )
	{
		CLog.v( getClass().getSimpleName() + ".onTopicsClicked()" );
		clickedBackToExit = false;

		if ( navigation != Navigation.TOPICS )
		{
			navigation = Navigation.TOPICS;
			NavigationUtils.gotoSection( this, navigation );
		}
	}

	public void onContactsClicked( View view )
	{
		CLog.v( getClass().getSimpleName() + ".onContactsClicked()" );
		clickedBackToExit = false;

		if ( navigation != Navigation.CONTACTS )
		{
			navigation = Navigation.CONTACTS;
			NavigationUtils.gotoSection( this, navigation );
		}
	}

	public void onInfoClicked( View view )
	{
		CLog.v( getClass().getSimpleName() + ".onInfoClicked()" );
		clickedBackToExit = false;

		if ( navigation != Navigation.INFO )
		{
			navigation = Navigation.INFO;
			NavigationUtils.gotoSection( this, navigation );
		}
	}

	public void hideBottomBar()
	{
		CLog.v( getClass().getSimpleName() + ".onHideBottomBar()" );

		// The fallback lookup uses a different id from the one onCreate uses for this field.
		if ( bottomBar == null )
		{
			bottomBar = (LinearLayout) findViewById( R.id.activity_main_nav_navbar );
		}

		bottomBar.setVisibility( View.GONE );
	}

	public void showBottomBar()
	{
		CLog.v( getClass().getSimpleName() + ".onShowBottomBar()" );

		if ( bottomBar == null )
		{
			bottomBar = (LinearLayout) findViewById( R.id.activity_main_nav_navbar );
		}

		bottomBar.setVisibility( View.VISIBLE );

		// A single 200 ms countdown with an empty onTick. onFinish re-enables the four section
		// text views after the delay.
		CountDownTimer timer = new CountDownTimer( 200L, 200L )
		{
			public void onTick( long millisUntilFinished )
			{
			}

			public void onFinish()
			{
				( (CustomTextView) bottomBar.findViewById( R.id.bottom_bar_news_textview ) ).setClickable( true );
				( (CustomTextView) bottomBar.findViewById( R.id.bottom_bar_topics_textview ) ).setClickable( true );
				( (CustomTextView) bottomBar.findViewById( R.id.bottom_bar_contacts_textview ) ).setClickable( true );
				( (CustomTextView) bottomBar.findViewById( R.id.bottom_bar_info_textview ) ).setClickable( true );
			}
		}.start();

	}

	// -----------------------------------------------------------------------------
	// DIALOG
	// -----------------------------------------------------------------------------
	public void onShowDialogMsg( String title, String msg )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		// A null title leaves the dialog untitled. The dialog is cancelable, and OK only dismisses
		// it.
		if ( title != null )
			builder.setTitle( title );
		builder.setIcon( R.drawable.ic_launcher );
		builder.setMessage( msg ).setCancelable( true ).setPositiveButton( R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, @SuppressWarnings( "unused" ) int id )
			{
				dialog.dismiss();
			}
		} );
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	// -----------------------------------------------------------------------------
	// FRAGMENT MANAGEMENT
	// -----------------------------------------------------------------------------
	public void replaceFragment( CustomFragment frag, int title )
	{
		// remove all fragments on the container
		clearFragmentStack();

		// After clearing, the new fragment is the only one in the container. The transaction is
		// not added to the back stack, so back cannot return to the previous section. commit is
		// asynchronous. Web view fragments skip setupLayout and keep the current title and bar
		// state.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace( R.id.activity_main_nav_fragment_container, frag );
		fragmentTransaction.commit();

		if ( !( frag instanceof WebViewGenericFragment ) )
			setupLayout( frag, title );
	}

	/**
	 * Selects the button that matches the fragment's INav interface and hides the separators next
	 * to it. A fragment with no INav interface throws. Only one button is set selected here; the
	 * others are not changed.
	 */
	protected final void setupLayout( CustomFragment frag, int titleResId )
	{
		setToolbarTitle( titleResId );

		TextView newsButton = (TextView) bottomBar.findViewById( R.id.bottom_bar_news_textview );
		TextView topicsButton = (TextView) bottomBar.findViewById( R.id.bottom_bar_topics_textview );
		TextView contactsButton = (TextView) bottomBar.findViewById( R.id.bottom_bar_contacts_textview );
		TextView infoButton = (TextView) bottomBar.findViewById( R.id.bottom_bar_info_textview );

		LinearLayout sep1 = (LinearLayout) bottomBar.findViewById( R.id.bottom_bar_nav_sepator1 );
		LinearLayout sep2 = (LinearLayout) bottomBar.findViewById( R.id.bottom_bar_nav_sepator2 );
		LinearLayout sep3 = (LinearLayout) bottomBar.findViewById( R.id.bottom_bar_nav_sepator3 );

		// init all separator visibility
		sep1.setVisibility( View.VISIBLE );
		sep2.setVisibility( View.VISIBLE );
		sep3.setVisibility( View.VISIBLE );

		// Example: topics is the second button, so sep1 and sep2 on either side of it are hidden.
		// News hides only sep1, and info only sep3.
		if ( frag instanceof INavNews )
		{
			newsButton.setSelected( true );
			sep1.setVisibility( View.INVISIBLE );
		}
		else if ( frag instanceof INavTopics )
		{
			topicsButton.setSelected( true );
			sep1.setVisibility( View.INVISIBLE );
			sep2.setVisibility( View.INVISIBLE );
		}
		else if ( frag instanceof INavContacts )
		{
			contactsButton.setSelected( true );
			sep2.setVisibility( View.INVISIBLE );
			sep3.setVisibility( View.INVISIBLE );
		}
		else if ( frag instanceof INavInfo )
		{
			infoButton.setSelected( true );
			sep3.setVisibility( View.INVISIBLE );
		}
		else
		{
			throw new RuntimeException( "FRAGMENT MUST IMPLEMENT one of the INav Interfaces" );
		}
	}

	protected void clearFragmentStack()
	{
		// Pops synchronously until the stack is empty.
		mainFrameLayout.removeAllViews();
		while ( getSupportFragmentManager().popBackStackImmediate() )
		{
		}
	}
}
