/*
 * Decodes downloaded image bytes into a Bitmap and shows it in the given ImageView, hiding the
 * progress bar first. Decoding runs on the calling thread, while setting the bitmap is posted to
 * the handler. After each call, whether it succeeded or not, an empty message 0 is sent if a
 * handler exists.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.FlushedInputStream;

/**
 * {@linkplain CustomParser }: decodes downloaded image data and shows it in
 * an {@link ImageView}.
 */
public class ImageSetter extends CustomParser {

	private Runnable callback;
	private ImageView imageView;
	private ProgressBar progressBar;

	public ImageSetter(ImageView _imageView, ProgressBar _progressBar,
			Handler handler, Context _context, Runnable callback) {
		super(_context, handler);
		imageView = _imageView;
		progressBar = _progressBar;

		this.callback = callback;
	}

	@Override
	public void processIncomingData(byte[] data, int status) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		if (imageView != null) {

			if (data != null) {

				InputStream bais = new ByteArrayInputStream(data);
				InputStream is = null;
				is = new FlushedInputStream(bais);

				// decodeStream returns null for data it cannot decode. The posted runnable then
				// sets a null bitmap, which clears the view.
				final Bitmap original = BitmapFactory.decodeStream(is);

				CLog.d("before Bitmap is set getWidth(): "
						+ imageView.getWidth());

				if (handler != null) {
					// post only queues the runnable, so the next log line and the callback can run
					// before the bitmap is applied. original is final so that the anonymous class
					// can capture it.
					handler.post(new Runnable() {

						@Override
						public void run() {

							imageView.setImageBitmap(original);
							imageView.setVisibility(View.VISIBLE);
						}
					});
				} else {
					CLog.e("ImageSetter.processIncomingData(): HANDLER CANNOT BE NULL");
				}

				CLog.d("after Bitmap is set getWidth(): " + imageView.getWidth());

				if (callback != null) {
					callback.run();
				}
			} else {
				CLog.e("ImageSetter.processIncomingData() data == null");
			}
		} else {
			CLog.e("ImageSetter.processIncomingData() imageview == null");
		}

		if (handler != null)
			handler.sendEmptyMessage(0);
	}

	protected Bitmap getBitmap(byte[] data) {
		InputStream is = new ByteArrayInputStream(data);
		return BitmapFactory.decodeStream(is);
	}

}
