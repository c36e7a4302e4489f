package com.ralvitec.mobileapp.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.ralvitec.mobileapp.R;

public class ImageLoaderConfig {

	private Context context;

	public ImageLoaderConfig(Context context) {
		this.context = context;
		initImageLoader();
	}

	/**
	 * Runs on every construction, so each new ImageLoaderConfig builds and passes a fresh config.
	 */
	private void initImageLoader() {

		// 2097152 is 2 * 1024 * 1024 bytes, and 50 * 1024 * 1024 is 52,428,800 bytes.
		com.d.a.b.e_2 config = new com.d.a.b.e_2.a_2(context).a(480, 480)
				.a(480, 480, null).b(3)
				.a(com.d.a.b.a.g_2.FIFO)
				.a(new com.d.a.a.b.a.b_2(2097152)) // 2 mb
				.c(2097152) // 2mb
				.d(13)
				.e(50 * 1024 * 1024)
				// 50 Mb
				.f(100)
				.a(new com.d.a.a.a.b.b_2())
				.a(new com.d.a.b.d.a_2(context))
				.a(com.d.a.b.c_2.t()).a(3).a().b();

		com.d.a.b.d_2.a().a(config);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so these option getters must be called
	 * on a thread that has one, such as the main thread.
	 */
	public com.d.a.b.c_2 getGameImageOptions() {

		com.d.a.b.c_2 options = new com.d.a.b.c_2.a_2().a(R.drawable.preload_game_img).b(R.drawable.preload_game_img)
				.c(R.drawable.preload_game_img).a(false).b(true)
				.c(true).a(com.d.a.b.a.d_2.IN_SAMPLE_POWER_OF_2)
				.a(Bitmap.Config.RGB_565)
				.a(new com.d.a.b.c.b_2())
				.a(new Handler()).a();
		return options;
	}

	public com.d.a.b.c_2 getNewsImageOptions() {

		com.d.a.b.c_2 options = new com.d.a.b.c_2.a_2().a(R.drawable.preload_news_img).b(R.drawable.preload_news_img)
				.c(R.drawable.preload_news_img).a(false).b(true)
				.c(true).a(com.d.a.b.a.d_2.EXACTLY)
				.a(Bitmap.Config.RGB_565)
				.a(new com.d.a.b.c.b_2())
				.a(new Handler()).a();
		return options;
	}

	public com.d.a.b.c_2 getBookImageOptions() {

		// Book images use ARGB_8888, which takes 4 bytes per pixel with alpha. That is twice the 2
		// bytes of the RGB_565 used for game and news images.
		com.d.a.b.c_2 options = new com.d.a.b.c_2.a_2().a(R.drawable.pre_book).b(R.drawable.pre_book).c(R.drawable.pre_book)
				.a(false).b(true)
				.c(true).a(com.d.a.b.a.d_2.IN_SAMPLE_POWER_OF_2)
				.a(Bitmap.Config.ARGB_8888)
				.a(new com.d.a.b.c.b_2())
				.a(new Handler()).a();
		return options;
	}

}
