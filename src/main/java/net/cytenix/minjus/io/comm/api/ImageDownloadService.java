/*
 * Queues a CommRequest for an image URL whose reply ImageSetter handles, passing it the target
 * view, the progress bar and the handler.
 */
package net.cytenix.minjus.io.comm.api;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.cytenix.minjus.io.comm.http.CommRequest;
import net.cytenix.minjus.io.parsers.ImageSetter;

public class ImageDownloadService extends ApiConstants
{
    public static void downloadImage(String pUrl, ImageView pImageView, ProgressBar pProgressBar, Context pContext, Handler pHandler)
    {
        ImageSetter parser = new ImageSetter(pImageView, pProgressBar, pHandler, pContext, null);
        // No callback is passed here, unlike the managers that use getCallback.
        new CommRequest(null, pUrl, null, parser, pContext, 86400000L);
    }
}
