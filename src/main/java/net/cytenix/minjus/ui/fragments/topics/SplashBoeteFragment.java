/*
 * Inflates the boete splash layout and does nothing else: it reads no arguments, holds no state
 * and registers no listeners. DetailInterface marks it as a detail view.
 */
package net.cytenix.minjus.ui.fragments.topics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.interfaces.DetailInterface;

import rijksoverheid.minvenj.R;

public class SplashBoeteFragment extends CustomFragment implements DetailInterface {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_boete_splash,container, false);
	}
}
