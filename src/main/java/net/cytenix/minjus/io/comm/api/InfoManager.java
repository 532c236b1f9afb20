/*
 * Queues CommRequests for organisation information and vacancies, each handled by a parser that
 * reports through pHandler. The list request and the single-item request share InfoParser and
 * differ only in its boolean flag.
 */
package net.cytenix.minjus.io.comm.api;

import android.app.Activity;
import android.os.Handler;

import net.cytenix.minjus.io.comm.http.CommRequest;
import net.cytenix.minjus.io.parsers.InfoParser;
import net.cytenix.minjus.io.parsers.VacancyParser;

public class InfoManager extends ApiConstants
{

    // ===========================================================
    // Static Methods
    // ===========================================================

    public static void getCorpInformation(Activity pActivity, Handler pHandler)
    {
        InfoParser infoParser = new InfoParser(pActivity, pHandler, false);
        new CommRequest(getCallback(pActivity), INFO_URL, null, infoParser, pActivity, 86400000L);
    }

    public static void getSingleCorpInformation(Activity pActivity, String pInternalLink, Handler pHandler)
    {
        InfoParser infoParser = new InfoParser(pActivity, pHandler, true);
        // BASE_HOST and pInternalLink are joined with no separator, so the link must bring its own
        // leading slash; for example, "/a" gives BASE_HOST + "/a".
        new CommRequest(getCallback(pActivity), BASE_HOST + pInternalLink, null, infoParser, pActivity, 86400000L);
    }

    public static void getVacancies(Activity pActivity, Handler pHandler)
    {
        VacancyParser vacancyParser = new VacancyParser(pActivity, pHandler);
        new CommRequest(getCallback(pActivity), INFO_VACANCIES_URL, null, vacancyParser, pActivity, 86400000L);
    }
}
