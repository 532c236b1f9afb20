/*
 * Inflates the static vacancies splash layout that InfoVacanciesFragment.selectSplash shows as the
 * first detail screen, and enlarges the vertical padding of its text.
 */
package net.cytenix.minjus.ui.fragments.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.common.CustomTextView;
import net.cytenix.minjus.ui.interfaces.DetailInterface;

import rijksoverheid.minvenj.R;

public class SplashVacanciesFragment extends CustomFragment implements
		DetailInterface{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_vacancies_splash, container, false);

        CustomTextView textview = (CustomTextView) root.findViewById(R.id.textView1);
        // Top and bottom padding are multiplied by 1.5 and truncated to int. For example, 10 px
        // becomes 15 and 7 px becomes 10. Each call starts from freshly inflated padding, so the
        // scaling does not build up across view recreations.
        textview.setPadding(textview.getPaddingLeft(), (int) (textview.getPaddingTop() * 1.5),
                textview.getPaddingRight(), (int) (textview.getPaddingBottom() * 1.5));


		return root;
	}
}
