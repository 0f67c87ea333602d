/*
 * ImageView that plays an animated GIF by decoding it into a Movie and redrawing without pause.
 * playGifFile reads the file on a worker thread, then messages the handler, whose invalidate
 * triggers the first draw. onDraw picks the frame from elapsed uptime and invalidates again, so
 * the loop runs while movie is non-null; release clears movie to end it.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GifPlayView extends ImageView{
	Movie movie = null;
	long movieStart = 0;
	String TAG = "GifPlayView";
	File playFile = null;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			invalidate();
		}
	};
	public void playGifFile(File file) {
		// Cleared first so the worker below decodes the new file instead of keeping the previous
		// movie.
		this.movie = null;
		playFile = file;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					FileInputStream fis = new FileInputStream(playFile);
					byte []array= streamToBytes(fis);
					// Decoded once; bytes that are no GIF leave movie null and nothing is drawn.
					if(GifPlayView.this.movie==null){
						GifPlayView.this.movie = Movie.decodeByteArray(array, 0, array.length);
					}
					handler.sendEmptyMessage(0);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void release(){
		this.movie = null;
	}
	
	public GifPlayView(Context context) {
		super(context);
	}

	public GifPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Decodes on the calling thread, unlike playGifFile; a null stream leaves movie unchanged.
	 */
	public void setGifImage(Context context, InputStream is) {
		if (is != null) {
			movie = Movie.decodeStream(is);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			long now = SystemClock.uptimeMillis();
			// movieStart is set only on the first drawn frame and never reset, so a later GIF
			// continues on the same clock.
			if (movieStart == 0) {
				movieStart = now;
			}
			int dur = movie.duration();
			if (dur == 0) {
				dur = 1000;
			}
			// Example: 2500 ms elapsed with a 1000 ms duration gives frame time 500.
			int frameTime = (int) ((now - movieStart) % dur);
			movie.setTime(frameTime);
			movie.draw(canvas, (getWidth() - movie.width()) / 2,
					(getHeight() - movie.height()) / 2);
			invalidate();
		}
		super.onDraw(canvas);
	}

	/**
	 * 将InputStream转换成byte数组
	 */
	private static byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
		}
		return os.toByteArray();
	}
}
