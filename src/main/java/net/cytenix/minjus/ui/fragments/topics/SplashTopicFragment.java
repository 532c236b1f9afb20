/*
 * Inflates the topics splash layout and raises its text view's top and bottom padding to 1.5 times
 * the layout values, truncated to whole pixels. For example, a top padding of 10 px becomes 15,
 * and 7 px becomes 10. Left and right padding are kept.
 */
package net.cytenix.minjus.ui.fragments.topics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.common.CustomTextView;
import net.cytenix.minjus.ui.interfaces.DetailInterface;

import rijksoverheid.minvenj.R;

public class SplashTopicFragment extends CustomFragment  implements DetailInterface{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_topics_splash,container, false);
		
		final CustomTextView textView = (CustomTextView) root.findViewById(R.id.textView1);
		
		//increase top and bottom padding of textview by half
		textView.setPadding(textView.getPaddingLeft(), (int) (textView.getPaddingTop() * 1.5), textView.getPaddingRight(), (int)(textView.getPaddingBottom() * 1.5));
		
		return root;
	}
}
