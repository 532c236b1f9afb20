/*
 * Runs a search screen that starts a query as the user types at least three characters, or presses
 * the keyboard search action. Each change resets the results and schedules a query 333 ms later. A
 * reply arrives through a Handler and fills a SearchAdapter, whose end-of-list callback asks for
 * the next page of 10. searchCount tags each request so that replies from before the latest reset
 * are dropped. Text, page, end flag, loaded items and scroll offset survive recreation. On a
 * restore, the text watcher is attached only after the text is set back, so restoring does not
 * start a new search.
 */
package net.cytenix.minjus.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cytenix.minjus.io.comm.api.SearchManager;
import net.cytenix.minjus.model.dto.search.SearchDto;
import net.cytenix.minjus.ui.adapters.SearchAdapter;
import net.cytenix.minjus.ui.common.CustomActivity;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Constants;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class SearchActivity extends CustomActivity implements SearchAdapter.SearchListClickedListener
{
	private String text;
	/**
	 * 1 after each reset; onListEndReached raises it by one for each further page.
	 */
	private int pageIndex;
	private final int PAGE_SIZE = 10;
	/**
	 * Set when a page brings fewer than PAGE_SIZE items, or a later page brings none; it stops
	 * further paging.
	 */
	private boolean listEndReached;
	private SearchAdapter adapter;

	private EditText searchText;
	private ImageView magnifyingGlass;
	private ImageButton clearButton;
	private TextView emptyList;
	private ListView resultsListView;
	private TextWatcher textWatcher;

	private ArrayList<SearchDto> resultsBackup;

	/**
	 * The pending delayed search. A new Timer is made for each search because a cancelled Timer
	 * cannot schedule again.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Counts the resets, so that a reply for a search made before the last reset is dropped.
	 */
	private int searchCount;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_search );

		// init ui item links
		searchText = (EditText) findViewById( R.id.searchText );
		clearButton = (ImageButton) findViewById( R.id.clearButton );
		magnifyingGlass = (ImageView) findViewById( R.id.magnifyingGlass );
		resultsListView = (ListView) findViewById( R.id.resultsListView );
		emptyList = (TextView) findViewById( R.id.emptyList );

		// add text listener
		textWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				// Every change resets, even below three characters, so shortening the text clears
				// the list. Longer text searches from page 1.
				text = s.toString().trim();
				resetSearch();
				if ( text.length() > 2 )
				{
					performSearch( text, pageIndex );
				}

				if ( !text.isEmpty() )
				{
					magnifyingGlass.setVisibility( View.GONE );
					clearButton.setVisibility( View.VISIBLE );
				}
				else
				{
					magnifyingGlass.setVisibility( View.VISIBLE );
					clearButton.setVisibility( View.GONE );
				}
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}

			@Override
			public void afterTextChanged( Editable s )
			{
			}
		};
		
		// On a restore, the watcher is attached in onRestoreInstanceState instead.
		if ( savedInstanceState == null )
		{
			searchText.addTextChangedListener( textWatcher );
		}
		
		searchText.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
			{
				// Returning false still lets the default editor action handling run.
				if ( ( actionId & EditorInfo.IME_MASK_ACTION ) == EditorInfo.IME_ACTION_SEARCH )
				{
					text = v.getText().toString().trim();
					if ( text.length() > 2 )
					{
						resetSearch();
						performSearch( v.getText().toString().trim(), pageIndex );
					}
					else
					{
						Toast.makeText( getApplicationContext(), getString( R.string.search_text_not_long_enough ), Toast.LENGTH_SHORT ).show();
					}
				}

				return false;
			}
		} );

		clearButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				searchText.setText( "" );
				resetSearch();
				Utils.showKeyboard( getApplicationContext(), searchText );
			}
		} );

		// show keyboard
		if ( savedInstanceState == null )
		{
			Utils.showKeyboard( getApplicationContext(), searchText );
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		// Activity restore
		outState.putString( "TEXT", text );
		outState.putInt( "PAGE_INDEX", pageIndex );
		outState.putBoolean( "LIST_END_REACHED", listEndReached );
		if ( adapter != null )
		{
			// A copy into an ArrayList, because the bundle needs that type.
			resultsBackup = new ArrayList<SearchDto>();
			resultsBackup.addAll( adapter.getItems() );
			outState.putParcelableArrayList( "RESULTS_LIST", resultsBackup );
		}
		// The first visible row and its top offset inside the padding. Example: row 5 with top 30
		// and padding 10 saves {5, 20}. An empty list saves 0.
		int index = resultsListView.getFirstVisiblePosition();
		View firstListView = resultsListView.getChildAt( 0 );
		outState.putIntArray( "SCROLL_POSITION", new int[]
		{ index, firstListView == null ? 0 : firstListView.getTop() - resultsListView.getPaddingTop() } );
		super.onSaveInstanceState( outState );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		text = savedInstanceState.getString( "TEXT" );
		pageIndex = savedInstanceState.getInt( "PAGE_INDEX" );
		listEndReached = savedInstanceState.getBoolean( "LIST_END_REACHED" );
		// Null when no adapter existed at save time.
		resultsBackup = savedInstanceState.getParcelableArrayList( "RESULTS_LIST" );
		searchText.setText( text );
		searchText.setSelection( searchText.getText().length() );
		searchText.addTextChangedListener( textWatcher );
		// no results are saved when no search was made yet
		if ( resultsBackup != null )
		{
			CopyOnWriteArrayList<SearchDto> results = new CopyOnWriteArrayList<SearchDto>();
			results.addAll( resultsBackup );
			setListView( results, getString( R.string.search_no_results_found ) );
		}
		final int[] scrollPosition = savedInstanceState.getIntArray( "SCROLL_POSITION" );
		if ( scrollPosition != null )
		{
			// Scrolls back to the saved row and offset.
			resultsListView.setSelectionFromTop( scrollPosition[0], scrollPosition[1] );
		}
	}

	@Override
	public void onListItemClicked( SearchDto item )
	{
		CLog.i( getClass().getSimpleName() + " onListItemClicked: " + item.toString() );
		Intent intent = new Intent( this, SearchDetailActivity.class );
		intent.putExtra( "INTENT_SEARCH_RESULT", item );
		startActivity( intent );
	}

	@Override
	public void onListEndReached()
	{
		CLog.i( getClass().getSimpleName() + " onListEndReached: " + text + " " + pageIndex );
		if ( !listEndReached )
		{
			// Example: after a reset pageIndex is 1, so the first end of list asks for page 2.
			performSearch( text, ++pageIndex );
		}
	}

	private void performSearch( final String search, final int page )
	{
		if ( timerTask != null )
		{ // cancel any running search task
			// Cancels a search still waiting on its delay, so rapid typing sends only the text
			// that stays unchanged for 333 ms.
			timerTask.cancel();
			timer.cancel();
		}

		// A reply that comes after a reset belongs to an earlier text and is dropped.
		final int count = searchCount;
		final Handler replyHandler = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				// Only resetSearch changes searchCount. Paging keeps the same count, so its
				// replies are kept.
				if ( count == searchCount )
				{
					searchHandler.dispatchMessage( msg );
				}
			}
		};

		// create the search task
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the timer thread. Results come back through replyHandler, which was
				// created on the main thread.
				SearchManager.searchByString( getApplicationContext(), search, page, PAGE_SIZE, replyHandler );
			}
		};

		// perform search
		timer = new Timer();
		// Delay in milliseconds before the query runs.
		timer.schedule( timerTask, 333L );
	}

	// -----------------------------------------------------------------------------
	// SEARCH
	// -----------------------------------------------------------------------------
	public void handleSearchResult( Message msg )
	{
		CLog.v( getClass().getSimpleName() + ".handleSearchResults()" );
		CopyOnWriteArrayList<SearchDto> results = new CopyOnWriteArrayList<SearchDto>();

		// Any result other than OK replaces the list with an empty one showing the error text.
		switch ( msg.what )
		{
			case Constants.HANDLER_MSG_OK:
				ArrayList<SearchDto> items = msg.getData().getParcelableArrayList( SearchDto.INTENT_ID );
				if ( items != null )
				{
					// Example: 7 items against a page size of 10 marks the end.
					if ( items.size() < PAGE_SIZE )
					{
						listEndReached = true;
					}
					results.addAll( items );
				}
				// The first page (the list is empty after a reset) creates the adapter, with the
				// no-results text ready for an empty list. Later pages append to it.
				if ( adapter == null || adapter.isEmpty() )
				{
					setListView( results, getString( R.string.search_no_results_found ) );
				}
				else
				{
					if ( results.size() > 0 )
					{
						adapter.addItems( results );
					}
					else
					{ // no more items
						listEndReached = true;
					}
				}
				break;
			default:
				setListView( new CopyOnWriteArrayList<SearchDto>(), getString( R.string.search_error_in_results ) );
				break;
		}
	}

	/**
	 * dispatchMessage from replyHandler calls this directly, on the main thread.
	 */
	private final Handler searchHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			handleSearchResult( msg );
		}
	};

	// -----------------------------------------------------------------------------
	// LISTS
	// -----------------------------------------------------------------------------
	private void resetSearch()
	{
		listEndReached = false;
		// Page numbering starts at 1.
		pageIndex = 1;
		// A search still waiting for its delay is for the old text.
		if ( timer != null )
		{
			timer.cancel();
		}
		// Makes replies to every earlier request stale.
		searchCount++;
		if ( adapter != null )
		{
			// A blank message keeps the empty view from showing text while a new search is
			// pending.
			setListView( new CopyOnWriteArrayList<SearchDto>(), "" );
		}
	}

	private void setListView( CopyOnWriteArrayList<SearchDto> items, String message )
	{
		// Each call builds a new adapter with this activity as its listener. emptyList shows
		// whenever the adapter is empty.
		adapter = new SearchAdapter( getApplicationContext(), items, this );
		resultsListView.setAdapter( adapter );
		emptyList.setText( message );
		resultsListView.setEmptyView( emptyList );
	}
}
