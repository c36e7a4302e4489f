/*
 * Sets up the Universal Image Loader singleton when an instance is constructed and hands out three
 * DisplayImageOptions presets, for game, news and book images. The constructor calls
 * ImageLoader.getInstance().init, so an instance must exist before images are loaded. Each preset
 * shows its own placeholder drawable while loading, for an empty URI and on failure, and caches in
 * both memory and on disk. The presets differ only in drawable, scale type and bitmap format.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import com.ralvitec.mobileapp.R;

public class ImageLoaderConfig {

	private Context context;

	public ImageLoaderConfig(Context context) {
		this.context = context;
		// Initialization runs in the constructor, so creating the object is what configures the
		// global loader.
		initImageLoader();
	}

	private void initImageLoader() {

		// Decodes for memory are capped at 480x480; the LRU memory cache holds 2 × 1024 × 1024 =
		// 2,097,152 bytes; the disk cache holds 50 × 1024 × 1024 = 52,428,800 bytes in at most 100
		// files; three threads take tasks in FIFO order; denyCacheImageMultipleSizesInMemory keeps
		// one size per URI in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 480)
				.diskCacheExtraOptions(480, 480, null).threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCache(new LruMemoryCache(2097152)) // 2 mb
				.memoryCacheSize(2097152) // 2mb
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).threadPoolSize(3).denyCacheImageMultipleSizesInMemory().build();

		ImageLoader.getInstance().init(config);
	}

	public DisplayImageOptions getGameImageOptions() {

		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread; RGB_565 uses 2 bytes per pixel with no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.preload_game_img).showImageForEmptyUri(R.drawable.preload_game_img)
				.showImageOnFail(R.drawable.preload_game_img).resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.handler(new Handler()).build();
		return options;
	}

	public DisplayImageOptions getNewsImageOptions() {

		// EXACTLY scales the decoded image to the target view size instead of stepping down by
		// powers of two.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.preload_news_img).showImageForEmptyUri(R.drawable.preload_news_img)
				.showImageOnFail(R.drawable.preload_news_img).resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.handler(new Handler()).build();
		return options;
	}

	public DisplayImageOptions getBookImageOptions() {

		// ARGB_8888 keeps alpha and full color at 4 bytes per pixel, twice the memory of the game
		// and news presets.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pre_book).showImageForEmptyUri(R.drawable.pre_book).showImageOnFail(R.drawable.pre_book)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer())
				.handler(new Handler()).build();
		return options;
	}

}
