/*
 * Queues CommRequests for the topics list, a single topic and a topics endpoint, each parsed by a
 * topics parser that reports to pHandler.
 */
package net.cytenix.minjus.io.comm.api;

import android.app.Activity;
import android.os.Handler;

import net.cytenix.minjus.io.comm.http.CommRequest;
import net.cytenix.minjus.io.parsers.TopicsEndpointParser;
import net.cytenix.minjus.io.parsers.TopicsParser;

public class TopicsManager extends ApiConstants
{

    // ===========================================================
    // Static Methods
    // ===========================================================

    public static void getTopicsEndpoint(Activity pActivity, Handler pHandler, String topicsEndpoint)
    {
        TopicsEndpointParser parser = new TopicsEndpointParser(pActivity, pHandler);
        // A "/" is inserted here, so topicsEndpoint is given without a leading slash; for example,
        // "x" gives BASE_HOST + "/x".
        new CommRequest(getCallback(pActivity), BASE_HOST + "/" + topicsEndpoint, null, parser, pActivity, 86400000L);
    }

    public static void getTopics(Activity pActivity, Handler pHandler)
    {
        TopicsParser topicsParser = new TopicsParser(pActivity, pHandler, false);
        new CommRequest(getCallback(pActivity), TOPICS_URL, null, topicsParser, pActivity, 86400000L);
    }

    public static void getSingleTopics(Activity pActivity, String pInternalLink, Handler pHandler)
    {
        TopicsParser topicsParser = new TopicsParser(pActivity, pHandler, true);
        // pInternalLink is joined to BASE_HOST with no separator, so it carries its own leading
        // slash. TopicsParser gets true here and false for the list request.
        new CommRequest(getCallback(pActivity), BASE_HOST + pInternalLink, null, topicsParser, pActivity, 86400000L);
    }
}
