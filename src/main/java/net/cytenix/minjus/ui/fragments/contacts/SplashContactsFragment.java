/*
 * Inflates the contacts splash layout and enlarges the vertical padding of its text view.
 */
package net.cytenix.minjus.ui.fragments.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.common.CustomTextView;
import net.cytenix.minjus.ui.interfaces.DetailInterface;

import rijksoverheid.minvenj.R;

/**
 * This fragment will display the contacts splash screen.
 */
public class SplashContactsFragment extends CustomFragment implements
                            DetailInterface {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_contacts_splash,
                container, false);

        CustomTextView textview = root.findViewById(R.id.textView1);
        // Top and bottom padding are scaled by 1.5 and truncated to int, so 10 px becomes 15 and 7
        // px becomes 10; left and right padding stay as laid out.
        textview.setPadding(textview.getPaddingLeft(),
                (int) (textview.getPaddingTop() * 1.5),
                textview.getPaddingRight(),
                (int) (textview.getPaddingBottom() * 1.5));

        return root;
    }
}
