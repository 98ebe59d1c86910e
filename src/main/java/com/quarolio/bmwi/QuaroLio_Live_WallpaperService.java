/*
 * Runs a live wallpaper that draws a background image and fades a red or green overlay in and out
 * on top of it, then switches colour each cycle. The engine redraws itself through the service's
 * shared handler every 50 ms while visible. Each frame decodes, scales, draws and recycles the
 * bitmaps, then advances the step counter that drives alpha and the colour switch. Visibility
 * changes start or stop the redraw chain, and destroying the engine removes any pending frame.
 */
package com.quarolio.bmwi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class QuaroLio_Live_WallpaperService extends
		WallpaperService {

	/**
	 * Shared by every engine this service creates, so each engine removes only its own drawRunner.
	 */
	private Handler handler = null;

	public QuaroLio_Live_WallpaperService() {
		this.handler = new Handler();

	}

	public Engine onCreateEngine() {
		return new QuaroLio_Live_WallpaperEngine();
	}

	/**
	 * Animation state lives in the engine and survives between frames; drawFrame both reads and
	 * advances it.
	 */
	private class QuaroLio_Live_WallpaperEngine extends Engine {
		private boolean visible = false;
		/**
		 * Advances by 50 per frame, from 0 up to 5100, where it wraps.
		 */
		private int step = 0;
		/**
		 * Overlay alpha used for the current frame, kept within 0 to 255 by steps of 5.
		 */
		private int step_alpha = 0;
		/**
		 * 0 selects the red overlay, any other value the green one.
		 */
		private int flag = 0;

		private void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			Paint paint = new Paint();
			Paint backgroundPaint = new Paint();
			Bitmap red_i8_new;
			Bitmap green_i8_new;
			Bitmap backround_new;
			int backroundWidth;
			int backroundHeight;
			// Scaling uses the display size, not the surface size reported by the holder.
			int wallpaperWidth = getResources().getDisplayMetrics().widthPixels;
			int wallpaperHeight = getResources().getDisplayMetrics().heightPixels;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					paint.setAlpha(step_alpha);
					if (flag == 0) {
						
						// Fade-in half: frames with step 0 to 2550 each raise alpha by 5 after
						// drawing, so step 2500 draws at 250.
						if (step <= 2550) {
							Bitmap backround = BitmapFactory.decodeResource(getResources(),R.drawable.backround);
							backroundHeight = backround.getHeight();
							backroundWidth = backround.getWidth();
							// Keeps the aspect ratio at full screen width: a 1080x1080 image on a
							// 720x1280 screen gives scale 1.5 and a height of 720.
							float scale_const = (float)backroundWidth/wallpaperWidth;
							float scale_const_final = backroundHeight/scale_const;
							int scale_const_int = (int) scale_const_final;
							// Bottom-aligns the image; in the example above it is drawn from y =
							// 560, and a taller image gets a negative offset and is clipped at the
							// top.
							int stepHeight = wallpaperHeight - scale_const_int;
							backround_new = Bitmap.createScaledBitmap(backround,wallpaperWidth,scale_const_int,true);
							canvas.drawBitmap(backround_new, 0, stepHeight,
									backgroundPaint);
							
							Bitmap red_i8 = BitmapFactory.decodeResource(getResources(),R.drawable.red);	
							// The overlay is scaled to the same size and position as the
							// background, so both images are expected to share one layout.
							red_i8_new = Bitmap.createScaledBitmap(red_i8,wallpaperWidth,scale_const_int,true);
							canvas.drawBitmap(red_i8_new, 0, stepHeight, paint);
							
							// Bitmaps are decoded fresh every frame, so recycling here frees their
							// pixel memory before the next frame.
							backround_new.recycle();
							red_i8_new.recycle();
							backround.recycle();
							red_i8.recycle();
							
							if (step_alpha < 255)
								step_alpha += 5;
						}
						// Fade-out half: step 2600 draws at 255 and each later frame 5 less, so
						// step 5050 draws at 10.
						if (step > 2550) {
							Bitmap backround = BitmapFactory.decodeResource(getResources(),R.drawable.backround);
							backroundHeight = backround.getHeight();
							backroundWidth = backround.getWidth();
							float scale_const = (float)backroundWidth/wallpaperWidth;
							float scale_const_final = backroundHeight/scale_const;
							int scale_const_int = (int) scale_const_final;
							int stepHeight = wallpaperHeight - scale_const_int;
							backround_new = Bitmap.createScaledBitmap(backround,wallpaperWidth,scale_const_int,true);
							canvas.drawBitmap(backround_new, 0, stepHeight,
									backgroundPaint);
							
							Bitmap red_i8 = BitmapFactory.decodeResource(getResources(),R.drawable.red);	
							red_i8_new = Bitmap.createScaledBitmap(red_i8,wallpaperWidth,scale_const_int,true);
							canvas.drawBitmap(red_i8_new, 0, stepHeight, paint);
							
							backround_new.recycle();
							red_i8_new.recycle();
							backround.recycle();
							red_i8.recycle();
							
							if (step_alpha > 0)
								step_alpha -= 5;
						}
					} else{
							if (step <= 2550) {
								Bitmap backround = BitmapFactory.decodeResource(getResources(),R.drawable.backround);
								backroundHeight = backround.getHeight();
								backroundWidth = backround.getWidth();
								float scale_const = (float)backroundWidth/wallpaperWidth;
								float scale_const_final = backroundHeight/scale_const;
								int scale_const_int = (int) scale_const_final;
								int stepHeight = wallpaperHeight - scale_const_int;
								backround_new = Bitmap.createScaledBitmap(backround,wallpaperWidth,scale_const_int,true);
								canvas.drawBitmap(backround_new, 0, stepHeight,
										backgroundPaint);
								
								Bitmap green_i8 = BitmapFactory.decodeResource(getResources(),R.drawable.green);	
								green_i8_new = Bitmap.createScaledBitmap(green_i8,wallpaperWidth,scale_const_int,true);
								canvas.drawBitmap(green_i8_new, 0, stepHeight, paint);
								
								backround_new.recycle();
								green_i8_new.recycle();
								backround.recycle();
								green_i8.recycle();
								
								if (step_alpha < 255) 
									step_alpha += 5;
							}	
							if (step > 2550) {
								Bitmap backround = BitmapFactory.decodeResource(getResources(),R.drawable.backround);
								backroundHeight = backround.getHeight();
								backroundWidth = backround.getWidth();
								float scale_const = (float)backroundWidth/wallpaperWidth;
								float scale_const_final = backroundHeight/scale_const;
								int scale_const_int = (int) scale_const_final;
								int stepHeight = wallpaperHeight - scale_const_int;
								backround_new = Bitmap.createScaledBitmap(backround,wallpaperWidth,scale_const_int,true);
								canvas.drawBitmap(backround_new, 0, stepHeight,
										backgroundPaint);
								
								Bitmap green_i8 = BitmapFactory.decodeResource(getResources(),R.drawable.green);	
								green_i8_new = Bitmap.createScaledBitmap(green_i8,wallpaperWidth,scale_const_int,true);
								canvas.drawBitmap(green_i8_new, 0, stepHeight, paint);
								
								backround_new.recycle();
								green_i8_new.recycle();
								backround.recycle();
								green_i8.recycle();

								if (step_alpha > 0) 
									step_alpha -= 5;
							}
					}
				}	
				// The counter advances even when no canvas could be locked, so the timing
				// continues regardless.
				step += 50;
				// After 102 frames, alpha restarts at 0 and the other colour begins fading in.
				if (step == 5100) {
					step = 0;
					step_alpha = 0;
					if (flag == 0) flag = 1;
					else flag = 0;
				}
				// Pins alpha at full strength so the fade-out starts from 255 whatever the fade-in
				// left.
				if (step==2550) step_alpha = 255; 
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Clears any pending frame first, so a direct call from onVisibilityChanged does not
			// start a second redraw chain.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 50);
			}
		}

		private final Runnable drawRunner = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		public void onDestroy() {
			super.onDestroy();
			// Stops the redraw chain so no frame runs on a destroyed engine.
			handler.removeCallbacks(drawRunner);
		}

		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Stored before drawing so drawFrame decides from the new state whether to schedule
			// the next frame.
			this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}
}
