/*
 * Declares callbacks for restoring state after back and for loading the first detail.
 */
package net.cytenix.minjus.ui.interfaces;

public interface ListInterface {

	public void onRestoreStateAfterBack();
	
	public void onLoadFirstDetailFragment();
}
