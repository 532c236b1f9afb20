package net.cytenix.minjus.ui.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import net.cytenix.minjus.ui.interfaces.DontAddToBackStackInterface;

import rijksoverheid.minvenj.R;

/**
 * Base of every activity: puts fragments into the main container and shows the shared dialogs.
 */
public abstract class CustomActivity extends AppCompatActivity {

	public CustomActivity getThisActivity() {
		return this;
	}

	/**
	 * Goes on the back stack only when the container already shows a fragment, and never for a
	 * DontAddToBackStackInterface fragment.
	 */
	public void addFragmentToMainContainer(CustomFragment frag) {
		boolean shown = getSupportFragmentManager().findFragmentById(R.id.activity_main_nav_fragment_container) != null;
		addFragmentToMainContainer(frag, shown && !(frag instanceof DontAddToBackStackInterface));
	}

	public void addFragmentToMainContainer(CustomFragment frag, boolean addToBackStack) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.activity_main_nav_fragment_container, frag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		// Fragments call this from reply handlers, possibly after the state was saved.
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void onShowDialogOffline(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null)
			builder.setTitle(title);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(msg).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * OK opens the url (the store page of an app that can open the file), Cancel only closes.
	 */
	public void onNoAppInstalledDialog(String title, String msg, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(CustomActivity.this, getString(R.string.err_browser), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
