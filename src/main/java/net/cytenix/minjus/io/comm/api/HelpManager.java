/*
 * Picks one of two help URLs by info type and queues a CommRequest whose reply HelpInfoParser
 * handles, with results going to pHandler.
 */
package net.cytenix.minjus.io.comm.api;

import android.app.Activity;
import android.os.Handler;

import net.cytenix.minjus.io.comm.http.CommRequest;
import net.cytenix.minjus.io.parsers.HelpInfoParser;

public class HelpManager extends ApiConstants
{
    public static void getHelpInfo(Activity pActivity, int pInfoType, Handler pHandler)
    {
        String helpUrl;

        // Type 0 requests the news help, any other type the social media help
        if (pInfoType == 0)
        {
            helpUrl = HELP_INTRO;
        }
        else
        {
            helpUrl = HELP_SOCIAL;
        }

        HelpInfoParser parser = new HelpInfoParser(pActivity, pHandler);
        // The callback comes from ApiConstants.getCallback for this activity.
        new CommRequest(getCallback(pActivity), helpUrl, null, parser, pActivity, 86400000L);
    }
}
