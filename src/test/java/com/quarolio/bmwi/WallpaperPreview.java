/*
 * Starts the wallpaper and saves three frames as PNGs under target/, relative to the working
 * directory: the first frame, the red car's peak at frame 52 and the green car's peak at frame
 * 154. At the end it hides and destroys the engine.
 */
package com.quarolio.bmwi;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the wallpaper in Robolectric and writes a few of its frames under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {
	@Test
	public void preview() throws IOException {
		WallpaperHost host = WallpaperHost.shown();
		save(host, "frame-001-first.png");
		host.runFrames(51);
		save(host, "frame-052-red.png");
		// Frame 52 plus 102 periods gives frame 154.
		host.runFrames(102);
		save(host, "frame-154-green.png");
		host.engine.onVisibilityChanged(false);
		host.engine.onDestroy();
	}

	private static void save(WallpaperHost host, String name) throws IOException {
		File file = new File("target", name);
		// The target directory must already exist, and the try block closes the stream even if
		// compress fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame: " + file);
	}
}
