/*
 * Checks the live wallpaper service under Robolectric: first that the manifest lists it as a
 * wallpaper, then, through WallpaperHost, what it draws. Each drawing test moves the main looper
 * on in 50 ms periods and reads pixels from host.screen. A frame is counted in host.frames only
 * when the engine locks the surface and posts it.
 */
package com.quarolio.bmwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuaroLio_Live_WallpaperServiceTest {
	// The 360x780 screen of robolectric.properties shows the 9:16 background scaled to 360x640
	// from y 140 down; the cars' shape covers y 580 to 700 of it.
	private static final int BACKGROUND = Color.rgb(0x34, 0x49, 0x5e);
	private static final int RED = Color.rgb(230, 20, 20);
	private static final int GREEN = Color.rgb(20, 200, 40);

	/**
	 * Samples the middle column (x 180 of the 360 wide screen) inside the cars' band. It reads the
	 * background when no car shows and a car's colour at full alpha.
	 */
	private static int car(WallpaperHost host) {
		return host.screen.getPixel(180, 640);
	}

	@Test
	public void isListedAsLiveWallpaper() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one service in the package answers the wallpaper intent, and it must be guarded
		// by BIND_WALLPAPER.
		assertEquals(1, found.size());
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// Parses the service's wallpaper meta-data; the constructor throws, failing the test, if
		// that meta-data is missing or unreadable.
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(QuaroLio_Live_WallpaperService.class.getName(), info.getServiceName());
	}

	@Test
	public void drawsRedThenGreenCarFadingOverBottomAnchoredBackground() {
		WallpaperHost host = WallpaperHost.shown();
		// Becoming visible draws one frame at once, before any looper time passes.
		assertEquals(1, host.frames);
		// Row 139 lies just above the scaled background, and the engine leaves it untouched.
		assertEquals(Color.TRANSPARENT, host.screen.getPixel(180, 139));
		assertEquals(BACKGROUND, host.screen.getPixel(180, 140));
		// 140 + 640 = 780, so the background reaches the screen's bottom edge.
		assertEquals(BACKGROUND, host.screen.getPixel(0, 779));
		assertEquals(BACKGROUND, car(host));
		host.runFrames(51);
		assertEquals(RED, car(host));
		host.runFrames(50);
		// At frame 102 the red car has almost faded out.
		assertTrue(Color.red(car(host)) < Color.red(BACKGROUND) + 10);
		// Frame 154, 102 frames after the red peak, is the green car's midpoint.
		host.runFrames(52);
		assertEquals(GREEN, car(host));
		assertEquals(154, host.frames);
	}

	@Test
	public void pausesWhileHiddenAndGoesOnFromSavedStep() {
		WallpaperHost host = WallpaperHost.shown();
		host.runFrames(20);
		// While hidden the engine posts nothing, so the next 100 periods leave the count at 21.
		host.engine.onVisibilityChanged(false);
		host.runFrames(100);
		assertEquals(21, host.frames);
		// Showing again draws at once and goes on from the step saved when hidden, not from the
		// time that passed.
		host.engine.onVisibilityChanged(true);
		assertEquals(22, host.frames);
		// The 22nd frame draws the car at alpha 105 of 255.
		assertTrue(Color.red(car(host)) > Color.red(BACKGROUND) + 60);
	}

	@Test
	public void stopsWhenDestroyed() {
		WallpaperHost host = WallpaperHost.shown();
		// After onDestroy, no further frames are scheduled or posted.
		host.engine.onDestroy();
		host.runFrames(10);
		assertEquals(1, host.frames);
	}

	@Test
	public void keepsTimeWhileSurfaceCannotBeLocked() {
		WallpaperHost host = new WallpaperHost();
		// The engine is visible but not attached, so every lock fails and nothing is counted, yet
		// the animation step still advances.
		host.engine.onVisibilityChanged(true);
		host.runFrames(10);
		assertEquals(0, host.frames);
		host.attach();
		// The 52nd frame period is the cycle's midpoint, where the car shows at full alpha.
		host.runFrames(41);
		assertEquals(41, host.frames);
		assertEquals(RED, car(host));
	}
}
