/*
 * Empty abstract Activity base that adds no behaviour for its subclasses.
 */
package net.cytenix.minjus.ui.common;

import android.app.Activity;

public abstract class CustomMapActivity extends Activity {

}
