package net.cytenix.minjus.ui.common;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cytenix.minjus.io.common.ActivityCallback;

import rijksoverheid.minvenj.R;

/**
 * Activity whose layout holds the toolbar (R.layout.toolbar): a title and a progress bar shown
 * while requests are loading.
 */
public abstract class ToolbarActivity extends CustomActivity implements ActivityCallback {

	private Toolbar toolbar;
	private TextView toolbarTitle;
	private ProgressBar toolbarProgress;

	/**
	 * Open loading calls. Adds and removes are not always paired, so it never goes below 0.
	 */
	private int loadingCount = 0;

	/**
	 * Installs the layout's toolbar as the support action bar, so getSupportActionBar() works
	 * right after this call.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarProgress = (ProgressBar) findViewById(R.id.toolbar_progress);
		setSupportActionBar(toolbar);
		// The title is shown by toolbar_title only.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	public void setToolbarTitle(int resId) {
		setToolbarTitle(getString(resId));
	}

	public void setToolbarTitle(String title) {
		toolbarTitle.setText(title);
	}

	public void showToolbar() {
		toolbar.setVisibility(View.VISIBLE);
	}

	public void hideToolbar() {
		toolbar.setVisibility(View.GONE);
	}

	@Override
	public void addLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingCount++;
				setToolbarProgressBarVisiblility(true);
			}
		});
	}

	@Override
	public void removeLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingCount = Math.max(0, loadingCount - 1);
				if (loadingCount == 0) {
					setToolbarProgressBarVisiblility(false);
				}
			}
		});
	}

	public void setToolbarBackButtonVisibility(boolean visible) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
	}

	public void setToolbarProgressBarVisiblility(boolean visible) {
		toolbarProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
