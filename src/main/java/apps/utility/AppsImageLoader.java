/*
 * Downloads images from URLs, decodes them into Bitmaps or Drawables, and caches them on disk
 * under a cachedImages directory and in a soft-reference map in memory. The instance loaders run
 * the disk lookup and the download on a five-thread pool, then pass the result through a Handler
 * made on the calling thread, which calls the supplied ImageCallback. The static loaders do the
 * same steps on the calling thread and return the Bitmap, or null on failure. The synImage
 * wrappers put a result on an ImageView only while the view's tag still matches the request. Disk
 * file names come from getImageURLName, and a reader finds a writer's file only when both use the
 * same naming overload with the same tag or size.
 */
package apps.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppsImageLoader {
	
	protected static AppsImageLoader imageLoader = null;
	/**
	 * Shared by every instance and by the static loaders. When nonzero, loadBitmapFromUrl(String)
	 * and loadRawBitmapFromUrl pass it as inSampleSize, so a value of 2 decodes a 1024x768 image
	 * at 512x384.
	 */
	public static int scaleSize = 0;
	/**
	 * At most five tasks run at once, and further submissions wait in the pool's queue; each
	 * instance has its own pool.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Keyed by the caller's key, not the URL. It is written from pool threads and read from the
	 * calling thread, so it is a concurrent map. It holds Bitmaps from loadBitmap and Drawables
	 * from loadDrawable.
	 */
	public Map<String, SoftReference<Object>> imageCache = new ConcurrentHashMap<String, SoftReference<Object>>();

	/**
	 * Leaves the static scaleSize unchanged, so it keeps whatever value an earlier
	 * AppsImageLoader(int) call set.
	 */
	public AppsImageLoader() {
		
	}
	
	/**
	 * Writes a static field, so this changes decoding for every loader in the process, not just
	 * this instance.
	 */
	public AppsImageLoader(int scaleImageSize) {
		scaleSize = scaleImageSize;
	}
	
	/**
	 * On a memory hit this returns the cached object at once and never calls imageCallback.
	 * Otherwise it returns null, and a pool task tries the disk file, then the network, caches the
	 * result under key and posts it to imageCallback. It must be called on a thread with a Looper,
	 * normally the UI thread, because new Handler() binds to the current thread's Looper.
	 */
	public Object loadBitmap(final Context context, final String imageUrl, final String key,
			final ImageCallback imageCallback) {
		Object bitmap = null;
		
		// The referent may already have been cleared by the garbage collector under memory
		// pressure; in that case the code falls through and reloads the image.
		if (imageCache.containsKey(key)) {
			SoftReference<Object> reference = imageCache.get(key);
			bitmap = reference != null ? reference.get() : null;
			if (bitmap != null) {
				return bitmap;
			}
		}
		
		// Created here, not in the worker, so handleMessage runs on the caller's thread; the cast
		// accepts a Bitmap or null.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		executorService.submit(new Runnable() {
			public void run() {
				try {
					// The disk lookup uses the plain file name, with no tag or size, which matches
					// the name the save below writes.
					Bitmap tempBitmap = AppsImageLoader.getImageFromLocal(context, imageUrl);
					if (tempBitmap == null) {
						tempBitmap = AppsImageLoader
								.loadBitmapFromUrl(imageUrl);
						// saveImageToLocal returns early on a null bitmap, so a failed download
						// leaves no file.
						AppsImageLoader.saveImageToLocal(context,
								tempBitmap, imageUrl);
					}
					
					// A null result is still cached, as a SoftReference to null; the next call
					// sees get() return null and loads again.
					imageCache.put(key,
							new SoftReference<Object>(tempBitmap));
					Message message = handler.obtainMessage(0, tempBitmap);
					handler.sendMessage(message);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		// Always null at this point, since a live cached object returned above.
		return bitmap;
	}

	/**
	 * Follows the same memory-cache pattern as the first loadBitmap, but fetches a Drawable from
	 * the network only and never reads or writes disk. The callback runs even on failure, with
	 * null, because the message is sent after the try.
	 */
	public Object loadDrawable(final String imageUrl, final String key,
			final ImageCallback imageCallback) {
		Object drawable = null;
		
		if (imageCache.containsKey(key)) {
			SoftReference<Object> reference = imageCache.get(key);
			drawable = reference != null ? reference.get() : null;
			if (drawable != null) {
				return drawable;
			}
		}
		
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, imageUrl);
			}
		};
		executorService.submit(new Runnable() {
			public void run() {
				// This local variable shadows the outer one, so the value this method returns
				// stays null.
				Object drawable = null;
				try {
					// loadDrawableFromUrl returns null on IOException, and that null is then
					// cached as an empty reference; any other exception skips the put.
					drawable = AppsImageLoader
							.loadDrawableFromUrl(imageUrl);
					
					imageCache.put(key,
							new SoftReference<Object>(drawable));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is outside the try, so imageCallback also runs, with null, after a failure.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});
		return drawable;
	}
	
	/**
	 * Uses the same disk-then-network path as the cached overload, but it never reads or writes
	 * imageCache and it returns nothing. A false saveToLocal skips only the disk write; the disk
	 * read still happens.
	 */
	public void loadBitmap(final Context context, final String imageUrl, final String key,
			final ImageCallback imageCallback, final boolean saveToLocal) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, imageUrl);
			}
		};
		executorService.submit(new Runnable() {
			public void run() {
				Bitmap tempBitmap = null;
				try {
					tempBitmap = AppsImageLoader.getImageFromLocal(context, imageUrl);
					if (tempBitmap == null) {
						tempBitmap = AppsImageLoader.loadBitmapFromUrl(imageUrl);
						
						if (saveToLocal) {
							AppsImageLoader.saveImageToLocal(context,
									tempBitmap, imageUrl);
						}
					}
					
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the try, so a failed load reaches the callback as null.
				Message message = handler.obtainMessage(0, tempBitmap);
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Decodes in ARGB_8888 and saves as PNG, so alpha survives the disk round trip. The raw reader
	 * and writer both use getImageURLName(imageURL), so raw and plain loads of one URL read and
	 * write the same .dat file.
	 */
	public void loadRawBitmap(final Context context, final String imageUrl, final String key,
			final ImageCallback imageCallback, final boolean saveToLocal) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, imageUrl);
			}
		};
		executorService.submit(new Runnable() {
			public void run() {
				Bitmap tempBitmap = null;
				try {
					tempBitmap = AppsImageLoader.getRawImageFromLocal(context, imageUrl);
					if (tempBitmap == null) {
						tempBitmap = AppsImageLoader.loadRawBitmapFromUrl(imageUrl);
						
						if (saveToLocal) {
							AppsImageLoader.saveRawImageToLocal(context,
									tempBitmap, imageUrl);
						}
					}
					
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = handler.obtainMessage(0, tempBitmap);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Reads and writes a file whose name carries optionSize, and decodes downloads with that
	 * inSampleSize, where 0 means full size. For example, ".../photo.jpg" with optionSize 2 uses
	 * "photo2.dat" and halves each dimension before saving, so the stored file is already small.
	 */
	public void loadBitmap(final Context context, final String imageUrl, final String key,
			final ImageCallback imageCallback, final boolean saveToLocal, final int optionSize) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, imageUrl);
			}
		};
		executorService.submit(new Runnable() {
			public void run() {
				Bitmap tempBitmap = null;
				try {
					tempBitmap = AppsImageLoader.getImageFromLocal(context, imageUrl, optionSize);
					if (tempBitmap == null) {
						tempBitmap = AppsImageLoader.loadBitmapFromUrl(imageUrl, optionSize);
						
						if (saveToLocal) {
							AppsImageLoader.saveImageToLocal(context,
									tempBitmap, imageUrl, optionSize);
						}
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = handler.obtainMessage(0, tempBitmap);
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 
	 * @param context
	 * @param imageUrl
	 * @param optionSize
	 * @return null when fail to load
	 */
	public static Bitmap loadBitmap(Context context, String imageUrl, int optionSize) {
		// Blocks the calling thread for the disk read and any download. It names the file with
		// optionSize, samples the download and saves it as PNG.
		Bitmap tempBitmap = null;
		try {
			tempBitmap = AppsImageLoader.getImageFromLocal(context, imageUrl, optionSize);
			if (tempBitmap == null) {
				tempBitmap = AppsImageLoader.loadBitmapFromUrl(imageUrl, optionSize);
				AppsImageLoader.saveImageToLocal(context,
						tempBitmap, imageUrl, optionSize);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempBitmap;
	}

	/**
	 * 
	 * @param context
	 * @param imageUrl
	 * @param optionSize
	 * @param autoScaleOption
	 * @return null when fail to load
	 */
	public static Bitmap loadBitmap(Context context, String imageUrl, int optionSize, boolean autoScaleOption) {
		// The download and the save both use optionSize, so the file written here is the one the
		// lookup above reads on the next call.
		Bitmap tempBitmap = null;
		try {
			tempBitmap = AppsImageLoader.getImageFromLocal(context, imageUrl, optionSize, autoScaleOption);
			if (tempBitmap == null) {
				tempBitmap = AppsImageLoader.loadBitmapFromUrl(imageUrl, optionSize);
				AppsImageLoader.saveImageToLocal(context,
						tempBitmap, imageUrl, optionSize);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempBitmap;
	}
	
	/**
	 * 
	 * @param context
	 * @param imageUrl
	 * @param optionSize
	 * @return null when fail to load
	 */
	public static Bitmap loadThumbnailBitmap(Context context, String imageUrl, int optionSize) {
		// Takes the same steps as loadBitmap(Context, String, int): a file named with optionSize,
		// a sampled ARGB_4444 download and a PNG save.
		Bitmap tempBitmap = null;
		try {
			tempBitmap = AppsImageLoader.getImageFromLocal(context, imageUrl, optionSize);
			if (tempBitmap == null) {
				tempBitmap = AppsImageLoader.loadBitmapFromUrl(imageUrl, optionSize);
				AppsImageLoader.saveImageToLocal(context,
						tempBitmap, imageUrl, optionSize);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempBitmap;
	}
	
	/**
	 * 
	 * @param context
	 * @param imageUrl
	 * @param size
	 * @return null when fail to load
	 */
	public static Bitmap loadThumbnailBitmap(Context context, String imageUrl, int[] size) {
		// Reads and writes the plain-named file, so it can serve an image cached by
		// loadBitmap(Context, String) and the reverse. The download is decoded at full resolution
		// in RGB_565, without scaleSize.
		Bitmap tempBitmap = null;
		try {
			tempBitmap = AppsImageLoader.getThumbnailImageFromLocal(context, imageUrl);
			if (tempBitmap == null) {
				tempBitmap = AppsImageLoader.loadThumbnailBitmapFromUrl(imageUrl);
				AppsImageLoader.saveImageToLocal(context,
						tempBitmap, imageUrl);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempBitmap;
	}
	
	/**
	 * Looks for the file named with extraTag, and otherwise downloads at inSampleSize 4 (800x600
	 * becomes 200x150) and saves it as JPEG under that tagged name. Like the other instance
	 * loaders, it must be called on a Looper thread, and the callback receives null on failure.
	 */
	public void loadThumbnailBitmap(final Context context, final String imageUrl, int[] size,
			final ImageCallback imageCallback, final String extraTag) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, imageUrl);
			}
		};
		executorService.submit(new Runnable() {
			public void run() {
				Bitmap tempBitmap = null;
				try {
					tempBitmap = AppsImageLoader.getThumbnailImageFromLocal(context, imageUrl, extraTag);
					if (tempBitmap == null) {
						tempBitmap = AppsImageLoader.loadSmallThumbnailBitmapFromUrl(imageUrl);
						AppsImageLoader.saveImageToLocal(context,
								tempBitmap, imageUrl, extraTag);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = handler.obtainMessage(0, tempBitmap);
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 
	 * @param context
	 * @param imageUrl
	 * @return null when fail to load
	 */
	public static Bitmap loadBitmap(Context context, String imageUrl) {
		// Uses the plain-named file; a download here is sampled by the static scaleSize and saved
		// as JPEG.
		Bitmap tempBitmap = null;
		try {
			tempBitmap = AppsImageLoader.getImageFromLocal(context, imageUrl);
			if (tempBitmap == null) {
				tempBitmap = AppsImageLoader.loadBitmapFromUrl(imageUrl);
				AppsImageLoader.saveImageToLocal(context,
						tempBitmap, imageUrl);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempBitmap;
	}
	
	/**
	 * 
	 * @param context
	 * @param imageUrl
	 * @param memberId
	 * @return null when fail to load
	 */
	public static Bitmap loadBitmap(Context context, String imageUrl, String memberId) {
		// memberId becomes part of the file name, so ".../a.png" with memberId "42" is stored as
		// "a42.dat" and kept apart from other members' copies of the same URL.
		Bitmap tempBitmap = null;
		try {
			tempBitmap = AppsImageLoader.getThumbnailImageFromLocal(context, imageUrl, memberId);
			if (tempBitmap == null) {
				tempBitmap = AppsImageLoader.loadBitmapFromUrl(imageUrl);
				AppsImageLoader.saveImageToLocal(context,
						tempBitmap, imageUrl, memberId);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempBitmap;
	}

	/**
	 * 
	 * @param imageUrl
	 * @return null when fail to load
	 */
	public static Bitmap loadBitmapFromUrl(String imageUrl) {
		// Reads the whole response into memory in 1024-byte chunks before decoding, because
		// BitmapFactory.decodeByteArray needs all the bytes. It returns null on any exception or
		// OutOfMemoryError, and also when BitmapFactory cannot decode the data.
		Bitmap d = null;
		try {
			URL aURL = new URL(imageUrl);
			InputStream i = aURL.openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			while (true) {
				// read returns -1 only at end of stream; a return of 0 just loops again.
				int len = i.read(b, 0, 1024);
				if (len == -1)
					break;
				baos.write(b, 0, len);
				baos.flush();
			}
			byte[] bytes = baos.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The two branches differ only in inSampleSize. With scaleSize 4, a 1024x768 image
			// decodes to 256x192 in RGB_565, which uses 2 bytes per pixel and has no alpha.
			if (scaleSize == 0) {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = false;
				options.inInputShareable = false;
				d = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length, options);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = false;
				opts.inInputShareable = false;
				opts.inSampleSize = scaleSize;
				d = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length, opts);
			}

			baos.flush();
			baos.close();
			i.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return d;
	}
	
	/**
	 * 
	 * @param imageUrl
	 * @return null when fail to load
	 */
	public static Bitmap loadBitmapFromUrl(String imageUrl, boolean autoScaleOption) {
		// Decodes in ARGB_4444, with the sample size picked from the downloaded data rather than
		// from scaleSize or a caller's argument.
		Bitmap d = null;
		try {
			URL aURL = new URL(imageUrl);
			InputStream i = aURL.openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			while (true) {
				int len = i.read(b, 0, 1024);
				if (len == -1)
					break;
				baos.write(b, 0, len);
				baos.flush();
			}
			byte[] bytes = baos.toByteArray();
			
			// The choice rests on the compressed byte count, since the image bounds are never
			// decoded first.
			int optionSize = AppsCommonUtil.getOptionForBitmap(bytes.length, 1);
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			opts.inPurgeable = false;
			opts.inInputShareable = false;
			opts.inSampleSize = optionSize;
			d = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length, opts);

			baos.flush();
			baos.close();
			i.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return d;
	}
	
	/**
	 * 
	 * @param imageUrl
	 * @return
	 * null when fail to load
	 */
	public static Bitmap loadThumbnailBitmapFromUrl(String imageUrl) {
		// Decodes at full size in RGB_565, regardless of scaleSize; setting inJustDecodeBounds to
		// false makes the decode return pixels, not only dimensions.
		Bitmap d = null;
		try {
			URL aURL = new URL(imageUrl);
			InputStream i = aURL.openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			while (true) {
				int len = i.read(b, 0, 1024);
				if (len == -1)
					break;
				baos.write(b, 0, len);
				baos.flush();
			}
			byte[] bytes = baos.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = false;
			options.inInputShareable = false;
			d = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length, options);

			baos.flush();
			baos.close();
			i.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return d;
	}
	
	/**
	 * 
	 * @param imageUrl
	 * @return
	 * null when fail to load
	 */
	public static Bitmap loadSmallThumbnailBitmapFromUrl(String imageUrl) {
		// Same download as loadThumbnailBitmapFromUrl, but with a fixed quarter-scale decode.
		Bitmap d = null;
		try {
			URL aURL = new URL(imageUrl);
			InputStream i = aURL.openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			while (true) {
				int len = i.read(b, 0, 1024);
				if (len == -1)
					break;
				baos.write(b, 0, len);
				baos.flush();
			}
			byte[] bytes = baos.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = false;
			options.inInputShareable = false;
			// A sample size of 4 keeps one pixel in 16, so 1600x1200 decodes to 400x300.
			options.inSampleSize = 4;
			d = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length, options);

			baos.flush();
			baos.close();
			i.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return d;
	}
	
	/**
	 * ARGB_8888 keeps alpha at 4 bytes per pixel, twice the memory of the RGB_565 loaders;
	 * scaleSize still applies.
	 */
	public static Bitmap loadRawBitmapFromUrl(String imageUrl) {
		Bitmap d = null;
		try {
			URL aURL = new URL(imageUrl);
			InputStream i = aURL.openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			while (true) {
				int len = i.read(b, 0, 1024);
				if (len == -1)
					break;
				baos.write(b, 0, len);
				baos.flush();
			}
			byte[] bytes = baos.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			if (scaleSize == 0) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = false;
				options.inInputShareable = false;
				d = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length, options);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = false;
				opts.inInputShareable = false;
				opts.inSampleSize = scaleSize;
				d = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length, opts);
			}

			baos.flush();
			baos.close();
			i.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * An optionSize of 0 decodes at full size; any other value is passed as inSampleSize, in
	 * ARGB_4444. Unlike its siblings it has no OutOfMemoryError catch, so that error reaches the
	 * caller, and every caller in this class catches it.
	 */
	public static Bitmap loadBitmapFromUrl(String imageUrl, int optionSize) {
		Bitmap d = null;
		try {
			URL aURL = new URL(imageUrl);
			InputStream i = aURL.openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			while (true) {
				int len = i.read(b, 0, 1024);
				if (len == -1)
					break;
				baos.write(b, 0, len);
				baos.flush();
			}
			byte[] bytes = baos.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			if (optionSize == 0) {
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inPurgeable = false;
				options.inInputShareable = true;
				d = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length, options);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				opts.inPurgeable = false;
				opts.inInputShareable = true;
				opts.inSampleSize = optionSize;
				d = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length, opts);
			}

			baos.flush();
			baos.close();
			i.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return d;
	}
	
	/**
	 * Drawable.createFromStream returns null when the data cannot be decoded; the "image.png"
	 * argument is only the source name handed to it. IOException gives null, and other exceptions
	 * reach the caller.
	 */
	public static Drawable loadDrawableFromUrl(String imageUrl) {
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromStream(
					new URL(imageUrl).openStream(), "image.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * Returns true when both keys are equal and non-null, or when both are null. Every caller
	 * passes imageView.getTag() + "", which is never null, so an untagged view becomes the string
	 * "null" and matches only a key equal to "null".
	 */
	public boolean matchKey(String userKey, String triggerKey) {
		if ((userKey != null && triggerKey != null
				&& userKey.equals(triggerKey)) ||
				(userKey == null && triggerKey == null)) {
			return true;
		}
		return false;
	}
	
	public void synImage(final Context context, String imageUrl, final int position, final ImageView imageView,
			final int defaultDrawableId, final ImageCallback callback) {
		Drawable cachedImage = (Drawable) loadDrawable(imageUrl, imageUrl + position,
				new AppsImageLoader.ImageCallback() {
					public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
						if (callback != null && matchKey(imageView.getTag() + "", position + "")) {
							callback.imageLoaded(bitmapOrDrawable, imageUrl);
						}
						if (bitmapOrDrawable != null) {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable((Drawable) bitmapOrDrawable);
							}
						} else {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(context.getResources().getDrawable(
										defaultDrawableId));
							}
						}
					}
				});
		// cachedImage is non-null only on a memory hit. The async callback cannot have run yet,
		// because it is queued on this same thread, so the default set below is always replaced
		// later by the loaded image.
		if (cachedImage != null) {
			if (matchKey(imageView.getTag() + "", position + "")) {
				imageView.setBackgroundDrawable(cachedImage);
			}
		} else {
			if (matchKey(imageView.getTag() + "", position + "")) {
				imageView.setBackgroundDrawable(context.getResources().getDrawable(
						defaultDrawableId));
			}
		}
	}
	
	/**
	 * Same as the position overload, except that the cache key is the caller's key and the view's
	 * tag must print exactly as that key.
	 */
	public void synImage(final Context context, String imageUrl, final String key, final ImageView imageView,
			final int defaultDrawableId, final ImageCallback callback) {
		Drawable cachedImage = (Drawable) loadDrawable(imageUrl, key,
				new AppsImageLoader.ImageCallback() {
					public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
						if (callback != null && matchKey(imageView.getTag() + "", key)) {
							callback.imageLoaded(bitmapOrDrawable, imageUrl);
						}
						if (bitmapOrDrawable != null) {
							if (matchKey(imageView.getTag() + "", key)) {
								imageView.setBackgroundDrawable((Drawable) bitmapOrDrawable);
							}
						} else {
							if (matchKey(imageView.getTag() + "", key)) {
								imageView.setBackgroundDrawable(context.getResources().getDrawable(
										defaultDrawableId));
							}
						}
					}
				});
		if (cachedImage != null) {
			if (matchKey(imageView.getTag() + "", key)) {
				imageView.setBackgroundDrawable(cachedImage);
			}
		} else {
			if (matchKey(imageView.getTag() + "", key)) {
				imageView.setBackgroundDrawable(context.getResources().getDrawable(
						defaultDrawableId));
			}
		}
	}
	
	/**
	 * With no default drawable, a miss clears the background at once, and a failed load leaves the
	 * cleared background as it is.
	 */
	public void synImage(final Context context, String imageUrl, final int position, final ImageView imageView,
			final ImageCallback callback) {
		Drawable cachedImage = (Drawable) loadDrawable(imageUrl, imageUrl + position,
				new AppsImageLoader.ImageCallback() {
					public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
						if (callback != null && matchKey(imageView.getTag() + "", position + "")) {
							callback.imageLoaded(bitmapOrDrawable, imageUrl);
						}
						if (bitmapOrDrawable != null) {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable((Drawable) bitmapOrDrawable);
							}
						}
					}
				});
		if (cachedImage != null) {
			if (matchKey(imageView.getTag() + "", position + "")) {
				imageView.setBackgroundDrawable(cachedImage);
			}
		} else {
			if (matchKey(imageView.getTag() + "", position + "")) {
				imageView.setBackgroundDrawable(null);
			}
		}
	}
	
	/**
	 * Goes through the uncached disk-then-network loadBitmap, so no memory cache is involved, and
	 * wraps the Bitmap in a BitmapDrawable. A failed load shows defaultDrawableId.
	 */
	public void synImage(final Context context, String imageUrl, final int position, final ImageView imageView,
			final int defaultDrawableId, boolean saveToLocal, final ImageCallback callback) {
		loadBitmap(context, imageUrl, imageUrl + position,
				new AppsImageLoader.ImageCallback() {
					public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
						if (callback != null && matchKey(imageView.getTag() + "", position + "")) {
							callback.imageLoaded(bitmapOrDrawable, imageUrl);
						}
						if (bitmapOrDrawable != null) {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(
										new BitmapDrawable((Bitmap) bitmapOrDrawable));
							}
						} else {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(context.getResources().getDrawable(
										defaultDrawableId));
							}
						}
					}
				}, saveToLocal);
	}
	
	/**
	 * Same as the previous overload, but the optionSize loader is used, so the disk file name
	 * carries the size and the download is sampled.
	 */
	public void synImage(final Context context, String imageUrl, final int position, final ImageView imageView,
			final int defaultDrawableId, boolean saveToLocal, final ImageCallback callback,
			int optionSize) {
		loadBitmap(context, imageUrl, imageUrl + position,
				new AppsImageLoader.ImageCallback() {
					public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
						if (callback != null && matchKey(imageView.getTag() + "", position + "")) {
							callback.imageLoaded(bitmapOrDrawable, imageUrl);
						}
						if (bitmapOrDrawable != null) {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(
										new BitmapDrawable((Bitmap) bitmapOrDrawable));
							}
						} else {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(context.getResources().getDrawable(
										defaultDrawableId));
							}
						}
					}
				}, saveToLocal, optionSize);
	}
	
	/**
	 * The key variant of the uncached bitmap path; the view's tag must print exactly as key.
	 */
	public void synImage(final Context context, String imageUrl, final String key, final ImageView imageView,
			final int defaultDrawableId, boolean saveToLocal, final ImageCallback callback) {
		loadBitmap(context, imageUrl, key,
				new AppsImageLoader.ImageCallback() {
					public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
						if (callback != null && matchKey(imageView.getTag() + "", key)) {
							callback.imageLoaded(bitmapOrDrawable, imageUrl);
						}
						if (bitmapOrDrawable != null) {
							if (matchKey(imageView.getTag() + "", key)) {
								imageView.setBackgroundDrawable(
										new BitmapDrawable((Bitmap) bitmapOrDrawable));
							}
						} else {
							if (matchKey(imageView.getTag() + "", key)) {
								imageView.setBackgroundDrawable(context.getResources().getDrawable(
										defaultDrawableId));
							}
						}
					}
				}, saveToLocal);
	}
	
	/**
	 * On failure the background is cleared to null rather than set to a default image.
	 */
	public void synImage(final Context context, String imageUrl, final int position, final ImageView imageView,
			boolean saveToLocal, final ImageCallback callback) {
		loadBitmap(context, imageUrl, imageUrl + position,
				new AppsImageLoader.ImageCallback() {
					public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
						if (callback != null && matchKey(imageView.getTag() + "", position + "")) {
							callback.imageLoaded(bitmapOrDrawable, imageUrl);
						}
						if (bitmapOrDrawable != null) {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(
										new BitmapDrawable((Bitmap) bitmapOrDrawable));
							}
						} else {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(null);
							}
						}
					}
				}, saveToLocal);
	}
	
	/**
	 * Combines the optionSize loader with clearing the background to null on failure.
	 */
	public void synImage(final Context context, String imageUrl, final int position, final ImageView imageView,
			boolean saveToLocal, final ImageCallback callback, int optionSize) {
		loadBitmap(context, imageUrl, imageUrl + position,
				new AppsImageLoader.ImageCallback() {
					public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
						if (callback != null && matchKey(imageView.getTag() + "", position + "")) {
							callback.imageLoaded(bitmapOrDrawable, imageUrl);
						}
						if (bitmapOrDrawable != null) {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(
										new BitmapDrawable((Bitmap) bitmapOrDrawable));
							}
						} else {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(null);
							}
						}
					}
				}, saveToLocal, optionSize);
	}
	
	/**
	 * The cache key is the bare position, so position 5 uses key "5" whatever the URL; two URLs
	 * shown at the same position share one memory cache entry.
	 */
	public void synWeekImage(final Context context, String imageUrl, final int position, final ImageView imageView,
			final ImageCallback callback) {
		loadBitmap(context, imageUrl, "" + position,
				new AppsImageLoader.ImageCallback() {
					public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
						if (callback != null && matchKey(imageView.getTag() + "", position + "")) {
							callback.imageLoaded(bitmapOrDrawable, imageUrl);
						}
						if (bitmapOrDrawable != null) {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(
										new BitmapDrawable((Bitmap) bitmapOrDrawable));
							}
						} else {
							if (matchKey(imageView.getTag() + "", position + "")) {
								imageView.setBackgroundDrawable(null);
							}
						}
					}
				});
	}
	
	/**
	 * Writes a JPEG at quality 100 under the plain file name and creates the directory first if
	 * needed. JPEG has no alpha channel, so transparent pixels come back opaque when read. Errors
	 * are printed, not thrown.
	 */
	public static void saveImageToLocal(Context c, Bitmap bitmap,
			String imageURL) {
		if (AppsCommonUtil.stringIsEmpty(imageURL)
				|| bitmap == null) {
			return;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path);
		// mkdir creates only the last directory level; if a parent is missing it fails, and mkdirs
		// then builds the whole chain.
		if (!file.exists()) {
			boolean isMakeDirectory = file.mkdir();
			if (!isMakeDirectory) {
				file.mkdirs();
			}
		}
		file = new File(path + "/" + getImageURLName(imageURL));
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The file name carries memberId, so this pairs with getThumbnailImageFromLocal(Context,
	 * String, String).
	 */
	public static void saveImageToLocal(Context c, Bitmap bitmap,
			String imageURL, String memberId) {
		if (AppsCommonUtil.stringIsEmpty(imageURL)
				|| bitmap == null) {
			return;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path);
		if (!file.exists()) {
			boolean isMakeDirectory = file.mkdir();
			if (!isMakeDirectory) {
				file.mkdirs();
			}
		}
		file = new File(path + "/" + getImageURLName(imageURL, memberId));
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the same file, in the same JPEG format, as saveImageToLocal(Context, Bitmap, String).
	 */
	public static void saveImageToLocal(Context c, Bitmap bitmap,
			String imageURL, boolean autoScaleOption) {
		if (AppsCommonUtil.stringIsEmpty(imageURL) || bitmap == null) {
			return;
		}
		
		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path);
		if (!file.exists()) {
			boolean isMakeDirectory = file.mkdir();
			if (!isMakeDirectory) {
				file.mkdirs();
			}
		}
		file = new File(path + "/" + getImageURLName(imageURL));
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves as lossless PNG, which keeps alpha for the ARGB_8888 raw path, but under the same
	 * plain name the JPEG writers use.
	 */
	public static void saveRawImageToLocal(Context c, Bitmap bitmap,
			String imageURL) {
		if (AppsCommonUtil.stringIsEmpty(imageURL) || bitmap == null) {
			return;
		}
		
		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path);
		if (!file.exists()) {
			boolean isMakeDirectory = file.mkdir();
			if (!isMakeDirectory) {
				file.mkdirs();
			}
		}
		file = new File(path + "/" + getImageURLName(imageURL));
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves as PNG under the size-tagged name, so ".../a.jpg" with optionSize 4 becomes "a4.dat",
	 * which is the file getImageFromLocal(Context, String, int) reads.
	 */
	public static void saveImageToLocal(Context c, Bitmap bitmap,
			String imageURL, int optionSize) {
		if (AppsCommonUtil.stringIsEmpty(imageURL)
				|| bitmap == null) {
			return;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path);
		if (!file.exists()) {
			boolean isMakeDirectory = file.mkdir();
			if (!isMakeDirectory) {
				file.mkdirs();
			}
		}
		file = new File(path + "/" + getImageURLName(imageURL, optionSize));
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the path of the plain-named cache file without checking that the file exists.
	 */
	public static String getLocalPath(Context c, String imageURL) {
		return AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages/" + getImageURLName(imageURL));
	}
	
	/**
	 * Creates the cache directory as a side effect, then decodes the plain-named file in RGB_565
	 * if it exists. It returns null when the file is missing or cannot be decoded, and on any
	 * error.
	 */
	public static Bitmap getImageFromLocal(Context c, String imageURL) {
		Bitmap bitmap = null;

		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return bitmap;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path + "/" + getImageURLName(imageURL));
		File createFile = new File(path);
		if (!createFile.exists()) {
			boolean isMakeDirectory = createFile.mkdir();
			if (!isMakeDirectory) {
				createFile.mkdirs();
			}
		}
		if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            try {
            	InputStream is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
            
		}
		return bitmap;
	}
	
	/**
	 * Matches getImageFromLocal(Context, String) step for step, but any exception or
	 * OutOfMemoryError is dropped without printing.
	 */
	public static Bitmap getThumbnailImageFromLocal(Context c, String imageURL) {
		Bitmap bitmap = null;

		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return bitmap;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path + "/" + getImageURLName(imageURL));
		File createFile = new File(path);
		if (!createFile.exists()) {
			boolean isMakeDirectory = createFile.mkdir();
			if (!isMakeDirectory) {
				createFile.mkdirs();
			}
		}
		if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            try {
            	InputStream is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
            
		}
		return bitmap;
	}
	
	/**
	 * Reads the file named with extraTag, the one written by saveImageToLocal(Context, Bitmap,
	 * String, String).
	 */
	public static Bitmap getThumbnailImageFromLocal(Context c, String imageURL, String extraTag) {
		Bitmap bitmap = null;

		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return bitmap;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path + "/" + getImageURLName(imageURL, extraTag));
		File createFile = new File(path);
		if (!createFile.exists()) {
			boolean isMakeDirectory = createFile.mkdir();
			if (!isMakeDirectory) {
				createFile.mkdirs();
			}
		}
		if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            try {
            	InputStream is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
            
		}
		return bitmap;
	}
	
	/**
	 * Reads the plain-named file but samples while decoding, so a stored 400x300 image with
	 * sampleSize 2 comes back as 200x150.
	 */
	public static Bitmap getThumbnailImageFromLocal(Context c, String imageURL, int sampleSize) {
		Bitmap bitmap = null;

		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return bitmap;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path + "/" + getImageURLName(imageURL));
		File createFile = new File(path);
		if (!createFile.exists()) {
			boolean isMakeDirectory = createFile.mkdir();
			if (!isMakeDirectory) {
				createFile.mkdirs();
			}
		}
		if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inSampleSize = sampleSize;
            try {
            	InputStream is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
            
		}
		return bitmap;
	}
	
	public static Bitmap getThumbnailImageFromLocal(Context c, String imageURL, int sampleSize, String extraTag) {
		Bitmap bitmap = null;

		// The emptiness check runs on the joined string, so an empty URL with a non-empty tag gets
		// past it.
		if (AppsCommonUtil.stringIsEmpty(imageURL + extraTag)) {
			return bitmap;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path + "/" + getImageURLName(imageURL, extraTag));
		File createFile = new File(path);
		if (!createFile.exists()) {
			boolean isMakeDirectory = createFile.mkdir();
			if (!isMakeDirectory) {
				createFile.mkdirs();
			}
		}
		if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inSampleSize = sampleSize;
            try {
            	InputStream is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
            
		}
		return bitmap;
	}

	/**
	 * Decodes in ARGB_8888 so alpha saved by saveRawImageToLocal is kept; otherwise it works like
	 * getImageFromLocal(Context, String).
	 */
	public static Bitmap getRawImageFromLocal(Context c, String imageURL) {
		Bitmap bitmap = null;
	
		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return bitmap;
		}
	
		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path + "/" + getImageURLName(imageURL));
		File createFile = new File(path);
		if (!createFile.exists()) {
			boolean isMakeDirectory = createFile.mkdir();
			if (!isMakeDirectory) {
				createFile.mkdirs();
			}
		}
		if (file.exists()) {
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        opt.inPurgeable = true;
	        opt.inInputShareable = true;
	        try {
	        	InputStream is = new FileInputStream(file);
	            bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
            
		}
		return bitmap;
	}
	
	/**
	 * Reads the file saved with the same optionSize, which was sampled before it was saved, so it
	 * is decoded as stored. Unlike the other readers, it does not create the directory.
	 */
	public static Bitmap getImageFromLocal(Context c, String imageURL, int optionSize) {
		Bitmap bitmap = null;

		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return bitmap;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path + "/" + getImageURLName(imageURL, optionSize));
		if (file.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            try {
            	InputStream is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Reads the same file as the optionSize overload and, like it, with no sampling, so the image
	 * comes back at the size it was stored.
	 */
	public static Bitmap getImageFromLocal(Context c, String imageURL, int optionSize,
			boolean autoScaleOptionSize) {
		Bitmap bitmap = null;

		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return bitmap;
		}

		String path = AppsImageFactory.getInstance().getStoragePath(c, c.getPackageName() + "/cachedImages");
		File file = new File(path + "/" + getImageURLName(imageURL, optionSize));
		if (file.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            try {
            	InputStream is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Recycles each Bitmap the map still holds and skips Drawables and cleared references. The
	 * entries stay in the map, and a recycled Bitmap can no longer be drawn, so call this only
	 * once the cached images are no longer shown. Iterating the concurrent key set does not throw
	 * if a worker adds entries meanwhile.
	 */
	public void destroyBitmaps() {
		Set<String> keySet = imageCache.keySet();
		for (String k : keySet) {
			SoftReference<Object> reference = imageCache.get(k);
			Object obj = reference != null ? reference.get() : null;
			if (obj != null && obj instanceof Bitmap) {
				Bitmap b = (Bitmap) obj;
				if (!b.isRecycled()) {
					b.recycle();
				}
			}
		}
	}

	public static String getImageURLName(String imageURL) {
		// 提取文件名
        String imageName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
        if (!AppsCommonUtil.stringIsEmpty(imageName)) {
        	// split takes a regular expression, so the dot is bracketed; a bare "." would match
        	// every character.
        	String[] names = imageName.split("[.]");
        	if (names.length > 0) {
        		return names[0] + ".dat";
        	}
        }
        return "";
	}
	
	/**
	 * The tag goes between the base name and the extension: "cat.jpg" with "42" gives "cat42.dat";
	 * a null tag gives "catnull.dat", because string concatenation prints null as "null".
	 */
	public static String getImageURLName(String imageURL, String extraTag) {
		// 提取文件名
        String imageName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
        if (!AppsCommonUtil.stringIsEmpty(imageName)) {
        	String[] names = imageName.split("[.]");
        	if (names.length > 0) {
        		return names[0] + extraTag +".dat";
        	}
        }
        return "";
	}
	
	/**
	 * "cat.jpg" with optionSize 4 gives "cat4.dat"; even 0 gives "cat0.dat", which is a different
	 * file from the plain "cat.dat".
	 */
	public static String getImageURLName(String imageURL, int optionSize) {
		String imageName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
        if (!AppsCommonUtil.stringIsEmpty(imageName)) {
        	String[] names = imageName.split("[.]");
        	if (names.length > 0) {
        		return names[0] + optionSize + ".dat";
        	}
        }
        return "";
	}

	/**
	 * obj is a Bitmap, a Drawable or null, depending on which loader was used, and imageUrl is the
	 * URL that was requested. Callbacks from the instance loaders run on the thread that started
	 * the load.
	 */
	public interface ImageCallback {
		public void imageLoaded(Object obj, String imageUrl);
	}
}
