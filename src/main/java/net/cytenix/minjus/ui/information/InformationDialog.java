/*
 * Shows a help text in a dialog. The help id comes from the fragment arguments. onCreateView shows
 * a spinner and asks HelpManager for that entry, and the reply comes back as a Message on
 * helpHandler. handleHelpInformation then fills the title and body, or shows a toast, and hides
 * the spinner. onResume sizes the window for the current orientation on every resume.
 */
package net.cytenix.minjus.ui.information;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.cytenix.minjus.io.comm.api.HelpManager;
import net.cytenix.minjus.model.dto.help.HelpDto;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Constants;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class InformationDialog extends DialogFragment implements Constants {

    private HelpDto helpDto;

    private TextView infoTitle;

    private TextView infoBody;

    private Button next;

    private ProgressBar loader;

    private int helpType;

    /**
     * The arguments must carry an int under the key that onCreate reads. With null args nothing is
     * set, so onCreate dismisses the dialog.
     */
    public static InformationDialog newInstance(Bundle args) {
        InformationDialog myDialog = new InformationDialog();
        if (args != null) {
            myDialog.setArguments(args);
        }

        return myDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the help id there is nothing to request, so the dialog is dismissed and helpType
        // keeps its default of 0.
        if ((getArguments() != null) && getArguments().containsKey("net.cytenix.minjus.HELP_ID")) {
            helpType = getArguments().getInt("net.cytenix.minjus.HELP_ID");
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title feature must be dropped before the dialog's content view is set, which is why
        // this happens here and not in onResume.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View dialogView = inflater.inflate(R.layout.dialog_information, container, false);

        this.infoTitle = (TextView) dialogView.findViewById(R.id.infoTitle);
        this.infoBody = (TextView) dialogView.findViewById(R.id.infoBody);
        this.loader = (ProgressBar) dialogView.findViewById(R.id.loader);
        this.next = (Button) dialogView.findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getActivity().getApplicationContext(), next);
                dismiss();
            }
        });

        // The spinner stays visible until handleHelpInformation runs for a reply.
        loading(true);
        // The outcome returns as a Message on helpHandler, and its what code picks the branch in
        // handleHelpInformation.
        HelpManager.getHelpInfo(getActivity(),this.helpType, helpHandler);
        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset the size based on whether this device is in landscape mode.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        // In landscape the width wraps to the content; in portrait it stretches to the full screen
        // width.
        params.width = Utils.isLandscape(getActivity().getApplicationContext())?
            ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;

        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // getAttributes returns a WindowManager.LayoutParams, so the cast back holds.
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    // ###########################################################################################
    // User interface methods.
    // ###########################################################################################

    private void loading(boolean loading) {
        this.loader.setVisibility(loading? View.VISIBLE : View.GONE);
    }



    // ###########################################################################################
    // Response handling methods.
    // ###########################################################################################

    private Handler helpHandler = new Handler() {


        // Built with no Looper, this Handler binds to the Looper of the thread that constructs the
        // fragment, and handleMessage runs on that thread.
        public void handleMessage(Message msg) {
            handleHelpInformation(msg);
        };
    };


    /**
     * Only an OK reply fills in the texts. Every other code leaves the layout's default texts, and
     * HANDLER_MSG_EMPTY shows no toast at all. A reply that arrives after the dialog was closed is
     * dropped.
     */
    public void handleHelpInformation(Message msg) {
        CLog.v(this.getClass().getSimpleName() + ".handleHelpInformation()");
        // getActivity and getString below need an attached fragment, which is why this check comes
        // before any other work.
        if (!isAdded())
            return;

        //Taking action according to status flag
        switch (msg.what) {

            case Constants.HANDLER_MSG_OK:
                //Message data from bundle
                this.helpDto = msg.getData().getParcelable(HelpDto.INTENT_ID);
                displayData();
                break;
            case Constants.HANDLER_MSG_OFFLINE:
                Toast.makeText(getActivity(), getString(R.string.err_offline),
                        Toast.LENGTH_SHORT).show();
                break;
            case Constants.HANDLER_MSG_NOT_OK:
            case Constants.HANDLER_MSG_ERROR:

                Toast.makeText(getActivity(), getString(R.string.err_request_error),
                        Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs for every code, even unknown ones, so an attached dialog never keeps the spinner up
        // once a reply arrives.
        loading(false);
    }



    private void displayData () {


        if ( helpDto != null ) {

            this.infoTitle.setText(helpDto.getTitle()) ;
            this.infoBody.setText(helpDto.getBody() );

        }
    }

}
