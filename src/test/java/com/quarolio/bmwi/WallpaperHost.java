package com.quarolio.bmwi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the wallpaper host's part under Robolectric, which has no host: binds the service, takes
 * its engine and hands it a screen-sized surface that draws into {@link #screen}.
 */
class WallpaperHost {
	final Bitmap screen;
	final WallpaperService.Engine engine;
	/**
	 * Counts posted frames, not frame periods.
	 */
	int frames = 0;

	WallpaperHost() {
		WallpaperService service = Robolectric.setupService(QuaroLio_Live_WallpaperService.class);
		DisplayMetrics metrics = service.getResources().getDisplayMetrics();
		// Sized by the display metrics, which gives 360x780 from robolectric.properties.
		screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		engine = service.onCreateEngine();
		// Every lock wraps the same screen bitmap, so pixels a frame leaves undrawn keep the
		// previous frame's.
		ReflectionHelpers.setField(engine.getSurfaceHolder(), "mSurface", new Surface() {
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			public void unlockCanvasAndPost(Canvas canvas) {
				frames++;
			}
		});
	}

	/** Binds the service, attaches its engine and makes it visible, so that it draws at once. */
	static WallpaperHost shown() {
		WallpaperHost host = new WallpaperHost();
		host.attach();
		host.engine.onVisibilityChanged(true);
		return host;
	}

	/** Lets the engine draw, as the host does once it has attached the engine. */
	void attach() {
		// Until this is set, the engine's holder gives no canvas and nothing is posted.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
	}

	/** Runs the main looper for the given number of 50 ms frame periods. */
	void runFrames(int count) {
		for (int i = 0; i < count; i++) {
			// The frame counts in the tests assume the engine steps once every 50 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
