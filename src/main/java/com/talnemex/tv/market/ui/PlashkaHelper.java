/*
 * Builds and drives a horizontal carousel of 3D cards ("plashka") in a jPCT World, one card per
 * MarketChannel, each made of a frame mesh with logo, preview and description planes attached as
 * children. The constructor loads the card model from assets, splits it into template meshes, and
 * sets up the background, the light and the camera; AddChannel clones the templates and places
 * each new card DISTANCE to the right of the rightmost one. Scrolling goes through Turn, which
 * shifts every frame along x and tilts and pulls forward the cards near the camera, while Fix
 * snaps the nearest card to the centre and calls RecalcFrustrum to send the preview URLs of
 * visible cards to the listener. Preview and cast textures arrive later through updatePreview and
 * setCast, which find cards by URL or channel id. SetFrameBuffer has to run before FitOnScreen,
 * Scale and the kinetic turns, because they reproject through m_Fb, metrics and the edge ray
 * vectors it fills.
 */
package com.talnemex.tv.market.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.Image;
import com.talnemex.tv.market.items.LivePreview;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.imagemanager.ImageManager;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.BitmapHelper;
import com.threed.jpct.util.MemoryHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlashkaHelper {
	private static final String TAG = "PlashkaHelper";

	/**
	 * Preview images are padded to a square and then rescaled to this size by SafeAddTexture.
	 */
	private static int PREVIEW_TEXTURE_WIDTH = 256;
	private static int PREVIEW_TEXTURE_HEIGHT = 256;
	/**
	 * Side of the background texture; the background bitmap is rescaled to BACK_TEXTURE_SIZE x
	 * BACK_TEXTURE_SIZE.
	 */
	private static int BACK_TEXTURE_SIZE = 512;
	/**
	 * Half the side of the square background mesh (120 x 120 units). NormalizeBack also uses it to
	 * find the distance at which that square reaches the screen edge.
	 */
	private static int BACK_SIZE_HALF = 60;
	private static int BACK_ENCLOSING = 5; // задает расстояние между камерой и фоном. Учитывайте, что 
	// 1) толщина модели бургершторки уменьшает расстояние до фона на некоторую величину (3-4 единицы)
	// 2) в случае проблем с отсечением лишеней грани фона, попробуйте увеличить параметр BACK_ENCLOSING
	private static int CAST_TEXTURE_WIDTH = 512;
	/**
	 * The cast text is wrapped to CAST_TEXTURE_WIDTH, so with a 30 px font about four lines fit in
	 * 128 px; further lines are cut off.
	 */
	private static int CAST_TEXTURE_HEIGHT = 128;
	private static int CAST_FONT_SIZE = 30;	

	// задание позиции источника света относительно камеры
	private static int SUN_RELATIVE_X = -20;
	/**
	 * These offsets are added to the camera position, so with the camera at (0, 0, 35) the light
	 * sits at (-20, 0, 70).
	 */
	private static int SUN_RELATIVE_Y = 0;
	private static int SUN_RELATIVE_Z = 35;	
	
	private static int CAM_POS_Y = 0;

	/**
	 * Created in the constructor and moved together with the camera by NormalizeBack.
	 */
	private Light sun = null;

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Plashka Class
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	public class Plashka {
		/**
		 * After AddChannel, logo, preview and description are children of frame, so translating or
		 * orienting frame moves the whole card.
		 */
		public Object3D frame;
		public Object3D preview;
		public Object3D logo;
		public Object3D description;
		public MarketChannel channel;
		public int previewUptime;

		Plashka(Object3D a_frame, Object3D a_preview, Object3D a_logo, Object3D a_description, MarketChannel a_channel) {
			LogTv.v(TAG, "Plashka");

			frame = a_frame;
			preview = a_preview;
			logo = a_logo;
			description = a_description;
			channel = a_channel;
			previewUptime = 0;
		}
	}

	/**
	 * Kept in insertion order; RecalcVerticalFrustrum lays the cards out by their index in this
	 * list.
	 */
	private ArrayList<Plashka> m_Plashkas = new ArrayList<Plashka>();

	public World m_World;
	private Context m_ctxt;

	/**
	 * Templates cut from the loaded model; AddChannel clones them for every card.
	 */
	private Object3D m_PreviewModel;
	private Object3D m_DescriptionModel;
	private Object3D m_LogoModel;
	private Object3D m_FrameModel;

	private final float m_InitialCameraDistance = 35f;
	private Object3D m_Back = null;
	/**
	 * Frames with the smallest and largest x. Turn uses them to stop scrolling past either end,
	 * and AddChannel places new cards to the right of m_RightPlashkaFrame.
	 */
	private Object3D m_LeftPlashkaFrame = null;
	private Object3D m_RightPlashkaFrame = null;
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * this helper; Fling schedules its TurnRunnable steps here.
	 */
	private final Handler m_Handler = new Handler();

	// в этом режиме в кадре можно одновременно наблюдать две плашки друг за другом
	private boolean m_IsSplitModeOn = false;
	/**
	 * Set by Turn on any non-zero move and cleared by Fix; while it is true, updatePreview ignores
	 * new images.
	 */
	private boolean m_IsAnimated = false;

	public interface OnUpdatePreviewImageUrlsListener {
		void updatePreviewImageUrls(String[] aUrls, int aUpdateTimeMs);
	}
	/**
	 * Filled by casting the Context in the constructor; stays null when the Context does not
	 * implement the interface, and RecalcFrustrum then sends nothing.
	 */
	OnUpdatePreviewImageUrlsListener m_OnUpdatePreviewImageUrlsListener = null;

	FrameBuffer m_Fb = null;
	/**
	 * Filled with the display size by SetFrameBuffer and FitOnScreen; TurnKinetically takes the
	 * screen centre from it.
	 */
	DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Distance from the camera's x within which a card is tilted and pulled toward the camera in
	 * Turn.
	 */
	private static final float OBJECT_SIZE = 10f;

	/**
	 * Time step in milliseconds for every fling loop.
	 */
	private static final int PERIOD = 50;

	private static final float DISTANCE = 11f; // расстояние между центрами плашек
	private static final float FLY_RANGE = 5f; // половина ширины "кадра", то есть часть диапазона по одну сторону от камеры
	// внутри которого у нас происходит изменение ориентации плашек
	private static final float TANGAGE_DENOMINATOR = 10f; // делитель дельты углов тангажа, за это величину можно
	// задавать скорость поворота, она изменяется на "кадре"

	public void TestTurn(float tr) {
	}

	FlingTask m_FlingTask = null;

	private class FlingTask extends AsyncTask <Float, Void, Integer> {
		/**
		 * Runs in the background and simulates a decelerating scroll. accel equals minus the start
		 * velocity, so the speed would fall to zero after one second; the 500 ms limit ends the
		 * loop at about half speed. For example, with 1000 px/s and a 50 ms gap, the first step is
		 * 50 px and the speed drops to 950 px/s. The result is the progress returned by Fix.
		 */
		@Override
		protected Integer doInBackground(Float... velosities) {

			float velocity = velosities[0];
			float cur_velocity = velocity;

			long prev = SystemClock.uptimeMillis();
			long initial = prev;
			long cur = 0;

			final float ACCELERATION = 1f; // поменять, скорее всего уменьшить
			float accel = -velocity * ACCELERATION;
			LogTv.v("SVDtest", "doInBackground: velocity=" + velocity + ", initial=" + initial + ", accel = " + accel);

			while( cur-initial < 500) {
				cur = SystemClock.uptimeMillis();

				float step = (cur-prev) * cur_velocity / 1000f;
				// A zero step happens when two clock readings match or the speed has reached zero,
				// and it ends the fling early.
				if (step == 0) {
					break;
				}

				LogTv.v("SVDtest", "cur=" + cur + ", prev=" + prev + ", step = " + step);
				// TurnKinetically runs here on the background thread, and the view is asked to
				// redraw from there through postInvalidate.
				TurnKinetically(step);
				if (m_View != null) {
					m_View.postInvalidate();
				}

				cur_velocity += (cur-prev) * accel / 1000f;
				LogTv.v("SVDtest", "cur_velocity=" + cur_velocity);
				prev = cur;

				try {
					Thread.sleep(PERIOD);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return Fix();
		}
	}

	
	private class FixRunnable implements Runnable {

		float step = 0f;

		FixRunnable(float velocity) {
			this.step = step;
		}

		@Override
		public void run() {
			TurnKinetically(step);
		}
	}

	/**
	 * Carries one precomputed pixel step, so that the turn runs on whichever thread executes the
	 * runnable.
	 */
	private class TurnRunnable implements Runnable {

		float step = 0f;

		TurnRunnable(float step) {
			this.step = step;
		}

		@Override
		public void run() {
			TurnKinetically(step);
		}
	}

	/**
	 * Computes the fling steps on the thread that runs it and posts each step as a TurnRunnable to
	 * m_Handler. The 1000 ms window matches the full decay time when ACCELERATION is 1. Fix is
	 * called directly after the loop.
	 */
	private class FlingRunnable implements Runnable {
		
		float velocity = 0f;
		
		FlingRunnable(float velocity) {
			this.velocity = velocity;
		}

		@Override
		public void run() {

			float cur_velocity = velocity;

			long prev = SystemClock.uptimeMillis();
			long initial = prev;
			long cur = 0;

			final float ACCELERATION = 1f; // поменять, скорее всего уменьшить
			float accel = -velocity * ACCELERATION;

			while( cur-initial < 1000) {
				cur = SystemClock.uptimeMillis();

				float step = (cur-prev) * cur_velocity / 1000f;
				if (step == 0) {
					break;
				}

				m_Handler.post(new TurnRunnable(step));
				if (m_View != null) {
					m_View.postInvalidate();
				}

				cur_velocity += (cur-prev) * accel / 1000f;
				prev = cur;

				try {
					Thread.sleep(PERIOD);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Fix();
		}
	}

	static float cur_velocity = 0f;

	/**
	 * Schedules the whole fling at once, without sleeping: cur is a simulated clock that advances
	 * by PERIOD, and each step is posted with delay cur. For velocity 1000 there are 20 steps from
	 * 50 down to 2.5 px, 525 px in total, and Fix is posted at 1050 ms. A zero velocity posts no
	 * steps, only Fix.
	 */
	public void Fling(float velocity) {

		float cur_velocity = velocity;

		final float ACCELERATION = 1f;

		long prev = 0;
		long initial = prev;
		long cur = 0;

		// Constant deceleration that reduces the speed by velocity*PERIOD/1000 on every step,
		// reaching zero after one second.
		float accel = -velocity * ACCELERATION;


		while( cur-initial < 1000) {

			cur += PERIOD;

			float step = (cur-prev) * cur_velocity / 1000f;
			if (step==0) {
				break;
			}

			// Delays grow by PERIOD, so the steps run in order about 50 ms apart.
			m_Handler.postDelayed(new TurnRunnable(step), cur);
			cur_velocity += accel * PERIOD/1000f;

			prev = cur;
		}

		// Posted one period after the last step, so the snap runs after all queued turns.
		m_Handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Fix();
			}
		}, cur + PERIOD);
	}

	/**
	 * Setup order matters: the textures must exist before the model parts are given them, and the
	 * camera has to be placed before the light is positioned relative to it.
	 */
	public PlashkaHelper(World a_World, Context a_ctxt, View view) {
		LogTv.v(TAG, "PlashkaHelper");
		try {
			// A Context that does not implement the listener only causes a log entry; construction
			// continues.
			m_OnUpdatePreviewImageUrlsListener = (OnUpdatePreviewImageUrlsListener) a_ctxt;
		} catch (ClassCastException e) {
			LogTv.e(TAG, a_ctxt.toString() + " must implement OnUpdatePreviewImageUrlsListener");
		}
		
		// Used by the fling code to request redraws through postInvalidate.
		m_View = view;

		mManager = Application.getInstance().getImageManager();

		try {
			// Grey fill painted behind every logo in AddChannel. The logo bitmap is RGB_565 and
			// has no alpha, so transparent logo areas show this grey.
			IconBackPaint = new Paint();
			IconBackPaint.setColor(0xffaaaaaa);
			if (m_LogosUrl == null) {
				m_LogosUrl = new ArrayList<String>();
			}
			m_UpdatePreviewExecutor = Executors.newSingleThreadExecutor();
			m_FlingExecutor = Executors.newSingleThreadExecutor();

			// All of the remaining setup shares one try block: any Throwable skips the rest of it,
			// is logged, and the constructor still returns.
			m_World = a_World;
			m_ctxt = a_ctxt;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Добавление фона
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
			// Подготовка текстуры фона
			Bitmap backbmp;

			// Проверка ориентации экрана
			if (m_ctxt.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// ориентация LANDSCAPE
				backbmp = BitmapHelper.convert(m_ctxt.getResources().getDrawable(R.drawable.world_back_land));
			} else {
				// ориентация PORTRAIT
				backbmp = BitmapHelper.convert(m_ctxt.getResources().getDrawable(R.drawable.world_back_port));
			}

			// Добавление текстуры фона
			boolean has_back_tex = SafeAddTexture("back_tex", backbmp, BACK_TEXTURE_SIZE, BACK_TEXTURE_SIZE);
			
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Добавление текстуры песочных часов
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

			Bitmap hourglass_bmp = BitmapHelper.rescale(BitmapHelper.convert(m_ctxt.getResources().getDrawable(R.drawable.hourglass2)), 128, 128);
			// The drawable is first scaled to 128x128; SafeAddTexture then scales it again to
			// 64x64 because the sizes differ.
			SafeAddTexture("hourglass_tex", hourglass_bmp, 64, 64);

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Добавление моделей  
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

			Object3D[] objs = null;
			
			// подготовка каркаса
			{
				// If loading fails, objs stays null, and the objs.length below throws into the
				// outer catch, which skips all later setup.
				AssetManager am = m_ctxt.getAssets();
				try {
					InputStream in = am.open("plashka_modif.3ds");
					objs = Loader.load3DS(in, 1f);
					in.close();
					// A second stream is opened because the first one has been read and closed by
					// load3DS.
					InputStream in2 = am.open("plashka_modif.3ds");
					Loader.readTextureNames3DS(in2);
					in2.close();
				}
				catch (Throwable e) {
					LogTv.e(TAG, "Failed to load plashka model!"); 
					e.printStackTrace();
				}
			}

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Настройка и выборка фрагментов каркаса
// Группировка каркаса
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
			Object3D[] objs1 = new Object3D[objs.length - 6];
			try {
				int i = 0;
				int ii = 0;
				for (Object3D o : objs) {

					// индекс 0 - плоскость логотипа
					// индекс 2, 4, 8 - плоскости плашки, в каркас не включаются
					// индекс 1 - плоскость предпросмотра
					// индекс 5 - плоскость описания
					o.getName();

					// The counter i advances for skipped meshes as well, so the indices always
					// refer to positions in the loaded array.
					if( i == 2 || i == 8 || i == 4 ) {
						i++;
						continue;
					}
					else if( i == 1 ) {
						// если это плоскость предпросмотра
						o.setTexture("hourglass_tex"); // пока временно, вставляем текстуру песочных часов 
						o.build();
						// Overridden later, once the camera is placed and aimed at the origin.
						m_World.getCamera().lookAt(o.getTransformedCenter());
						m_PreviewModel = o;
					}
					else if( i == 5 ) {
						// если это плоскость описания
						o.setTexture("hourglass_tex"); // пока временно, вставляем текстуру песочных часов 
						o.build();
						m_DescriptionModel = o;
					}
					else if( i == 0 ) {
						// элемент 0 - плоскость логотипа
						if( has_back_tex ) {
							// The logo template shows the background texture only if it was
							// registered; AddChannel then gives each clone its own logo texture.
							o.setTexture("back_tex");
						}
						o.build();
						m_LogoModel = o;
					}
					else {
						objs1[ii] = o;
						ii++;
					}

					i++;
				}

				// The same orientation is restored as the card's flat pose by Turn and Fix.
				m_FrameModel = Object3D.mergeAll(objs1);
				m_FrameModel.setOrientation(new SimpleVector(0, -1, 0), new SimpleVector(0, 0, -1));
			}
			catch (Throwable e) {
				LogTv.e(TAG, "Failed to collect plashka model!"); 
				e.printStackTrace();
			}

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Добавление источника освещения
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
			m_World.setAmbientLight(20, 20, 20);

			sun = new Light(m_World);
			sun.setIntensity(250, 250, 250);

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Добавление фона
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
			Camera cam = m_World.getCamera();
			// Places the camera on the +z axis, 35 units from the plane z = 0 where the cards are
			// laid out.
			cam.setPosition(0f, CAM_POS_Y, m_InitialCameraDistance);
			cam.lookAt(new SimpleVector(0, 0, 0));

			// Just behind the card plane at first; NormalizeBack later moves the background to
			// match the camera distance.
			final float POSZ = -1.0f;

			// Two triangles make a 120 x 120 square. The u coordinate is 1 at x = -60 and 0 at x =
			// +60, so the texture is mirrored horizontally.
			m_Back = new Object3D(2);
			m_Back.addTriangle(new SimpleVector(-BACK_SIZE_HALF, -BACK_SIZE_HALF, POSZ), 1, 0,
					new SimpleVector(BACK_SIZE_HALF, -BACK_SIZE_HALF, POSZ), 0, 0,
					new SimpleVector(BACK_SIZE_HALF, BACK_SIZE_HALF, POSZ), 0, 1);

			m_Back.addTriangle(new SimpleVector(-BACK_SIZE_HALF, -BACK_SIZE_HALF, POSZ), 1, 0,
					new SimpleVector(BACK_SIZE_HALF, BACK_SIZE_HALF, POSZ), 0, 1,
					new SimpleVector(-BACK_SIZE_HALF, BACK_SIZE_HALF, POSZ), 1, 1);

			// has_back_tex is false when SafeAddTexture failed, and the background then stays
			// untextured.
			if( has_back_tex ) {
				m_Back.setTexture("back_tex");
			}
			m_World.addObject(m_Back);


//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Установка позиции света согласно позиции камеры
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
			SimpleVector sv = new SimpleVector();
			// Camera (0, 0, 35) plus the offsets puts the sun at (-20, 0, 70).
			sv.set(cam.getPosition());
			sv.x += SUN_RELATIVE_X;
			sv.y += SUN_RELATIVE_Y;
			sv.z += SUN_RELATIVE_Z;
			sun.setPosition(sv);
		}
		catch (Throwable e) {
			LogTv.e(TAG, "PlashkaHelper error"); 
			e.printStackTrace();
		}

		// Compacts memory after loading the bitmaps and the model.
		MemoryHelper.compact();
	}

	/**
	 * Images are dropped while the carousel is moving and when the bitmap is null. Otherwise the
	 * texture is applied on the calling thread, inside the UpdatePreviewIdleHandler constructor.
	 */
	public void updatePreview(String url, Bitmap bitmap, int aPreviewWidth) {
		LogTv.v(TAG, "updatePreview");
		try {
			if (!m_IsAnimated) {
				if (bitmap == null) {
					LogTv.v(TAG, "Preview cannot be updated because bitmap=null!");
					return;
				}

				Looper.myQueue().addIdleHandler(new UpdatePreviewIdleHandler(url, bitmap, aPreviewWidth));
			}
		} catch  (Throwable e) {
			LogTv.e(TAG, "updatePreview error"); 
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies the preview while the handler is being constructed, before it is added to the queue.
	 * queueIdle returns false, so the queue removes the handler after its first idle call.
	 */
	private class UpdatePreviewIdleHandler implements MessageQueue.IdleHandler {

		UpdatePreviewIdleHandler(String url, Bitmap bitmap, int aPreviewWidth) {
			UpdatePreviewRunnable r = new UpdatePreviewRunnable(url, bitmap, aPreviewWidth);
			r.run();
		}
		
		@Override
		public boolean queueIdle() {
			return false;
		}

	}

	/**
	 * Updates every card whose best preview for aPreviewWidth has this URL, so cards that share a
	 * URL all get the same image.
	 */
	private class UpdatePreviewRunnable implements Runnable {

		String url;
		Bitmap bitmap;
		int aPreviewWidth;

		UpdatePreviewRunnable(String url, Bitmap bitmap, int aPreviewWidth) {
			this.url = url;
			this.bitmap = bitmap;
			this.aPreviewWidth = aPreviewWidth;
		}

		/**
		 * Pads the image into a square of side equal to its width and draws it at the bottom. For
		 * example, 320x240 goes into a 320x320 bitmap starting at y = 80, and the top 80 rows are
		 * left undrawn. A taller image starts at a negative y and loses its top part. The result
		 * is rescaled to 256x256 under a per-channel name, so a later image replaces the earlier
		 * one.
		 */
		@Override
		public void run() {
			for (Plashka plashka : m_Plashkas) {
				if (TextUtils.equals(Image.getBestImage(plashka.channel.mPreviews, aPreviewWidth).mUrl, url)) {

					try {
						BitmapDrawable logo_dr = new BitmapDrawable(bitmap);
						Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.RGB_565);
						Canvas cs = new Canvas(bmp);
						logo_dr.setBounds(0, bitmap.getWidth()-bitmap.getHeight(), bitmap.getWidth(), bitmap.getWidth());
						logo_dr.draw(cs);

						String preview_tex_name = "texture_" + plashka.channel.mId + "_preview";
						SafeAddTexture(preview_tex_name, bmp, PREVIEW_TEXTURE_WIDTH, PREVIEW_TEXTURE_HEIGHT);

						plashka.preview.setTexture(preview_tex_name);

						bmp.recycle();
					}
					catch (Throwable e) { 
						e.printStackTrace();
					}
				}
			}
		}
	}




	/**
	 * Rounds each side up to a power of two, with a minimum of 2: 300x100 becomes 512x128, 256
	 * stays 256, and 1x1 becomes 2x2.
	 */
	public boolean SafeAddTextureAutoResize(String texture_name, Bitmap bmp) {
		LogTv.v("AddTex", "SafeAddTextureAutoResize " + texture_name);

		int width = 2;
		int bmp_width = bmp.getWidth();
		while(width<bmp_width) {
			width *= 2;
		}

		int height = 2;
		int bmp_height = bmp.getHeight();
		while(height<bmp_height) {
			height *= 2;
		}

		return SafeAddTexture(texture_name, bmp, width, height);
	}

	/**
	 * The bitmap is rescaled only when the requested size differs. An existing texture of the same
	 * name is unloaded from the frame buffer (when one is set) and replaced, so objects that
	 * already use the name show the new image. Returns false if any Exception occurs; an Error is
	 * not caught.
	 */
	public boolean SafeAddTexture(String texture_name, Bitmap bmp, int width, int height) {
		LogTv.v("AddTex", "SafeAddTexture " + texture_name);
		try {
			TextureManager tm = TextureManager.getInstance();
			LogTv.v("AddTex", "Current texture count: " + tm.getTextureCount());

			Texture texture = null;
			int bmp_width = bmp.getWidth();
			int bmp_height = bmp.getHeight();

			LogTv.v("AddTex", "new texture size: " + width + "x" + height + "initial image size: " + bmp_width + "x" + bmp_height);
			if (width != bmp_width || height != bmp_height) {
				texture = new Texture(BitmapHelper.rescale(bmp, width, height));
			} else {
				texture = new Texture(bmp);
			}

			if( tm.containsTexture(texture_name) ) {
				if( m_Fb != null ) {
					tm.unloadTexture(m_Fb, tm.getTexture(texture_name));
				}
				
				tm.replaceTexture(texture_name, texture);
			}
			else {
				tm.addTexture(texture_name, texture);
			}

			// Compresses the stored textures after each add or replace.
			tm.compress();
		} catch (Exception e) {
			LogTv.v("PlashkaHelper", "SafeAddTexture failed"); 
			LogTv.v("AddTex", "SafeAddTexture failed"); 
			e.printStackTrace();
			return false;
		}

		return true;
	}

	Paint IconBackPaint;

	/**
	 * Renders cast_text as white, 30 px, wrapped text on a black 512x128 bitmap and stores it as
	 * the channel's "_cast" texture. The description plane is switched to it only when
	 * registration succeeds. Every card with a matching id is updated.
	 */
	public void setCast(String ChannelId, String cast_text) {
		LogTv.v(TAG, "setCast");
		try {
			if(ChannelId == null || cast_text == null ) {
				LogTv.e(TAG, "Cast cannot be updated because ChannelId=null or cast_text=null!");
				return;
			}

			for (Plashka plashka : m_Plashkas) {
				if (TextUtils.equals(ChannelId, plashka.channel.mId)) {

					try {
						Bitmap bmp = Bitmap.createBitmap(CAST_TEXTURE_WIDTH, CAST_TEXTURE_HEIGHT, Bitmap.Config.RGB_565);
						BitmapDrawable dr = new BitmapDrawable(bmp);
						Canvas cs = new Canvas(dr.getBitmap());
						TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
						paint.setColor(Color.WHITE);
						paint.setTextSize(CAST_FONT_SIZE);
						paint.setAntiAlias(true);
						StaticLayout layoutText = new StaticLayout(cast_text, paint, CAST_TEXTURE_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

						cs.drawColor(0xFF000000);
						layoutText.draw(cs);
						dr.draw(cs);

						String cast_tex_name = "texture_" + plashka.channel.mId + "_cast";

						boolean tst = SafeAddTexture(cast_tex_name, BitmapHelper.convert(dr), CAST_TEXTURE_WIDTH, CAST_TEXTURE_HEIGHT);
						if (tst) {
							plashka.description.setTexture(cast_tex_name);
						}
						bmp.recycle();
					}
					catch (Throwable e) { 
						LogTv.v("SVD_test", "SVD_test EX!");
						e.printStackTrace();
					}
				}
			}
		}
		catch (Throwable e) {
			LogTv.e(TAG, "setCast error"); 
			e.printStackTrace();
		}
	}

	private ArrayList<String> m_LogosUrl;

	private final ImageManager mManager;
	/**
	 * Clones the card templates, gives the logo a texture drawn from the image manager, attaches
	 * logo, preview and description to the frame, places the new frame DISTANCE right of the
	 * current rightmost card, and finally sets the description texture.
	 */
	public void AddChannel(String a_Logo, MarketChannel a_Channel) {
		LogTv.v(TAG, "AddChannel");
		try {

			// объект Matrix для вращения изображений логотипов и превьюшек
			Matrix mx = new Matrix();
			// The second row is negated, which mirrors texture v on the logo, preview and
			// description planes.
			mx.setRow(0, 1, 0, 0, 0);
			mx.setRow(1, 0, -1, 0, 0);
			mx.setRow(2, 0, 0, 1, 0);
			mx.setRow(3, 0, 0, 0, -1);
			/////////////////

			Object3D frame = m_FrameModel.cloneObject();
			// A failure inside the logo block below leaves the logo with its template texture, and
			// the card is still added.
			Object3D logo = m_LogoModel.cloneObject();

			// вставка лого
			try {
				Drawable logo_dr = mManager.getDrawable(a_Logo);
				Bitmap bmp = Bitmap.createBitmap(logo_dr.getIntrinsicWidth(), logo_dr.getIntrinsicHeight(), Bitmap.Config.RGB_565);
				Canvas cs = new Canvas(bmp);
				RectF IconBackRc = new RectF(0, 0, logo_dr.getIntrinsicWidth(), logo_dr.getIntrinsicHeight());
				cs.drawRect(IconBackRc, IconBackPaint);
				logo_dr.setBounds(0, 0, logo_dr.getIntrinsicWidth(), logo_dr.getIntrinsicHeight());
				logo_dr.draw(cs);
				String logo_tex_name = "texture_" + a_Channel.mId + "_logo";
				boolean tst = SafeAddTexture(logo_tex_name, bmp, 64, 64);
				if (tst) {
					logo.setTextureMatrix(mx);
					logo.setTexture(logo_tex_name);
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
			///////////////

			Object3D preview = m_PreviewModel.cloneObject();
			// The preview and description keep the template's hourglass texture until
			// updatePreview or setCast replace it.
			preview.setTextureMatrix(mx);

			Object3D description = m_DescriptionModel.cloneObject();
			description.setTextureMatrix(mx);

			// The new entry is added before the scan below. Its untranslated frame is skipped
			// there unless it is the only one.
			Plashka pl = new Plashka(frame, preview, logo, description, a_Channel);
			m_Plashkas.add(pl);

			//////////////////////////////////
			m_World.addObject(frame);
			// All four objects are added to the world so they get rendered; the addChild calls
			// below make the children follow the frame's transforms.
			m_World.addObject(logo);
			m_World.addObject(preview);
			m_World.addObject(description);
			///////////////////////////////////
			frame.addChild(logo); // добавляем лого на каркас плашки
			// The child planes get the same orientation that the frame template received in the
			// constructor.
			frame.addChild(preview); // добавляем миниатюру на каркас плашки
			frame.addChild(description); // добавляем описание на каркас плашки
			//////////////////////////////////
			preview.setOrientation(new SimpleVector(0,0,-1), new SimpleVector(0, 1, 0)); 
			logo.setOrientation(new SimpleVector(0,0,-1), new SimpleVector(0, 1, 0));
			description.setOrientation(new SimpleVector(0,0,-1), new SimpleVector(0, 1, 0));

			// flag marks that the first card has set both extremes. For cards at x = 0 and 11,
			// left ends at 0 and right at 11, so the new frame moves to 22. A first card is
			// measured against itself and moves DISTANCE right of its own position.
			boolean flag = false;

			for(Plashka plashka : m_Plashkas) {
				if(plashka.frame == frame && m_Plashkas.size() > 1) {
					continue;
				}
				if(!flag) {
					m_LeftPlashkaFrame = plashka.frame;
					m_RightPlashkaFrame = plashka.frame;
					flag = true;
				}
				else {

					if(m_LeftPlashkaFrame.getTransformedCenter().x > plashka.frame.getTransformedCenter().x ) {
						m_LeftPlashkaFrame = plashka.frame;
					}

					if(m_RightPlashkaFrame.getTransformedCenter().x < plashka.frame.getTransformedCenter().x ) {
						m_RightPlashkaFrame = plashka.frame;
					}
				}
			}

			// m_LeftPlashkaFrame is not reassigned here; only the right extreme becomes the new
			// frame.
			frame.translate(m_RightPlashkaFrame.getTransformedCenter().x + DISTANCE, 0, 0);
			m_RightPlashkaFrame = frame;

			m_LogosUrl.add(a_Logo);
			
			// VOD channels first get a fixed label as their cast texture.
			if (a_Channel.isVOD()) {
				setCast(a_Channel.mId, "[VIDEO ON DEMAND]");
			}
			
			LogTv.v(TAG, "Now " + m_Plashkas.size() + " channels in carousel");
		}
		catch (Throwable e) {
			LogTv.e(TAG, "AddChannel error");
			e.printStackTrace();
		}

		// Runs even if the block above failed. For a non-null description it replaces the VOD
		// label texture; for null, setCast returns early.
		setCast(a_Channel.mId, a_Channel.mDescription);
	}

	/**
	 * Removes all four objects of each card from the world. Named textures stay in TextureManager
	 * and are replaced by name if the same channel is added again.
	 */
	public void Clear() 
	{
		LogTv.v(TAG, "Clear");
		try {
			for(Plashka plashka : m_Plashkas) {
				m_World.removeObject(plashka.frame);
				m_World.removeObject(plashka.description);
				m_World.removeObject(plashka.logo);
				m_World.removeObject(plashka.preview);
			}

			m_Plashkas.clear();
			m_LogosUrl.clear();
		}
		catch (Throwable e) { 
			LogTv.e(TAG, "Clear error");
			e.printStackTrace();
		}
	}

	// Получить левый край карусели
	// возвращаемое значение - значение x-координаты левой границы корусели (можно отрицательное, 
	// указывающее на то, что карусель сдвинуто от центра в левую сторону)
	private float GetLeftPos() {
		LogTv.v(TAG, "GetLeftPos");
		return m_LeftPlashkaFrame.getTransformedCenter().x;
	}

	// расчитывает резудьтат сдвига карусели, возвращает целое число из диапазона 0..100, соответсвующее 
	// проценту сдвига карусели
	// 0 соответствует левой границе, 100 - правой
	private int CalcProgress() {
		// The span between the first and last card is (n-1)*DISTANCE. With 5 cards the span is 44,
		// so a left edge at -22 gives 50. Fewer than two cards give 0.
		return m_Plashkas.size()>1 ? (int)(100 * Math.abs(GetLeftPos()) / (((m_Plashkas.size()-1) * DISTANCE))) : 0;
	}

	/**
	 * Moves each matching card to the camera axis, then snaps. If several cards match, they are
	 * centred one after another and the last one wins. Returns the resulting progress.
	 */
	public int Select(String ChannelId) {

		LogTv.v(TAG, "Select");
		try {
			for(int i=0; i<m_Plashkas.size(); i++) {
				Plashka pl = m_Plashkas.get(i);

				if(TextUtils.equals(pl.channel.mId, ChannelId)) {
					Turn(-pl.frame.getTransformedCenter().x);
					Fix();
				}
			}
		}
		catch (Throwable e) { 
			LogTv.e(TAG, "Select error"); 
			e.printStackTrace();
		}

		return CalcProgress();
	}

	View m_View = null;
	ExecutorService m_UpdatePreviewExecutor = null;
	ExecutorService m_FlingExecutor = null;

	/**
	 * Cancels a running FlingTask, if any, so a touch scroll does not compete with an older fling.
	 */
	public int ScrollKinetically(float a_TouchTurn) {
		if (m_FlingTask != null) {
			m_FlingTask.cancel(true);
			m_FlingTask = null;
		}
		
		return TurnKinetically(a_TouchTurn);
	}
	
	/**
	 * Converts a pixel offset into a world distance on the card plane, so cards follow the finger
	 * at pixel accuracy.
	 */
	public int TurnKinetically(float a_TouchTurn) {
		LogTv.v(TAG, "TurnKinetically");

		int ret = 0;
		
		try {
			// The reprojected point is the screen centre shifted by the turn. For a turn larger
			// than half the screen width, xpos is capped at the left screen edge.
			int xpos = metrics.widthPixels/2;
			int ypos = metrics.heightPixels/2;

			xpos -= a_TouchTurn;
			if(xpos < 0) {
				xpos = 0;
			}

			// перемещение плашки
			Camera cam = m_World.getCamera();
			// vect is the direction through that pixel; -camera z * vect.x / vect.z scales its
			// sideways slope by the camera's distance, giving the x offset where the ray meets the
			// plane z = 0.
			SimpleVector vect = Interact2D.reproject2D3D(cam, m_Fb, xpos, ypos);
			// далее перемещаем плашку на данный вектор, расчитывая его так, чтобы скорость перемещения получилась пиксельно точной
			// расчет необходимого вектора смещения фрейма от камеры
			float move_dist = -cam.getPosition().z * vect.x / vect.z;
			ret = Turn(move_dist);
		}
		catch (Throwable e) {
			LogTv.e(TAG, "TurnKinetically error"); 
			e.printStackTrace();
		}
		
		return ret;
	}

	// целое число из диапазона 0..100, соответсвующее 
	// проценту сдвига карусели
	// 0 соответствует левой границе, 100 - правой
	private int Turn(float move_dist) {

		// Returns progress in both the normal and the refused case.
		LogTv.v(TAG, "Turn");

		try {
			if(move_dist != 0) {
				m_IsAnimated = true;
			}

			// Once the rightmost card is left of the centre, further left moves are refused, and
			// likewise for the leftmost card and right moves. Overshoot is therefore limited to
			// one step.
			if( m_RightPlashkaFrame.getTransformedCenter().x < 0.0f && move_dist<0) {
				return CalcProgress();
			}

			if( m_LeftPlashkaFrame.getTransformedCenter().x > 0.0f && move_dist>0) {
				return CalcProgress();
			}

			try {
				for(int i = 0; i < m_Plashkas.size(); i++) {
					Plashka plashka = m_Plashkas.get(i);

					// Position and range are taken before this move is applied, so tilt and depth
					// follow the card's previous x.
					SimpleVector pos = plashka.frame.getTransformedCenter();
					float irange = pos.x - m_World.getCamera().getPosition().x;
					float range = Math.abs(irange);
					// By default the card is pushed back to the plane z = 0.
					float z_add = -pos.z;

					// Inside OBJECT_SIZE the card ends at z = 10 - range: 10 at the centre, 5 at 5
					// units away.
					if(range<OBJECT_SIZE) {
						// тангаж непосредственно на краю области разворота
						z_add = (OBJECT_SIZE-range) - pos.z;

						if(irange < -FLY_RANGE || irange > FLY_RANGE) {
							// внутри области разворота

							// тангаж плашки
							// для элементов, расположенных правее центра камеры
							float x;
							// Between FLY_RANGE and OBJECT_SIZE the tilt shrinks again toward the
							// edge: irange 7 gives x = 3, the same tilt of -0.3 as irange 3 gives
							// in the central zone. Negative distances mirror this, so -7 gives
							// +0.3.
							if( irange>0) { 
								x = (OBJECT_SIZE - irange);
							}
							else {
								x = (-OBJECT_SIZE - irange);
							}

							// изменение ориентации коорса плашки относительно самой себя
							plashka.frame.setOrientation(new SimpleVector(0, -1, 0), 
									new SimpleVector(-x/TANGAGE_DENOMINATOR, 0, -1));

						}
						else {
							// область между крайними относительно центра камеры позициями на угловой ориентации
							//	пирпендикуляром к экрану
							plashka.frame.setOrientation(new SimpleVector(0, -1, 0), 
									new SimpleVector(-irange/TANGAGE_DENOMINATOR, 0, -1));
						}
					}
					else {
						// начальная ориентация
						plashka.frame.setOrientation(new SimpleVector(0, -1, 0), 
								new SimpleVector(0, 0, -1));
					}

					// Every card gets the same x shift, so their spacing is kept; only depth and
					// tilt differ per card.
					plashka.frame.translate(move_dist, 0, z_add);
				}
			}
			catch (Throwable e) { 
				e.printStackTrace();
			}
		}
		catch (Throwable e) {
			LogTv.e(TAG, "Turn error");
			e.printStackTrace();
		}
		
		return CalcProgress();
	}

	/**
	 * Refreshes the display metrics and edge rays, moves the background, then calls Scale(1000).
	 * That factor makes the new range tiny, so the min_distance floor in Scale places the camera
	 * as close as it allows.
	 */
	public void FitOnScreen() {
		LogTv.v(TAG, "FitOnScreen");
		LogTv.v("AddTex", "FitOnScreen");

		try {
			if(m_World == null || m_Fb == null) {
				LogTv.v(TAG, "failed to fit screen");
				return;
			}

			WindowManager wm = (WindowManager)m_ctxt.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);

			// The left-edge ray (x 0, middle height) and the top-edge ray (middle width, y 0) are
			// used by NormalizeBack, Scale and RecalcVerticalFrustrum.
			int y = metrics.heightPixels / 2;
			m_LeftCrossVect = Interact2D.reproject2D3D(m_World.getCamera(), m_Fb, 0, y);

			int x = metrics.widthPixels / 2;
			m_TopCrossVect = Interact2D.reproject2D3D(m_World.getCamera(), m_Fb, x, 0);

			NormalizeBack();
			Scale(1000f);
		}
		catch (Throwable e) { 
			LogTv.e(TAG, "FitOnScreen error");
			e.printStackTrace();
		}

	}

	/**
	 * Moves the camera along z to the distance from the card nearest the centre divided by
	 * a_ScaleFactor: with 35 units, a factor of 2 gives 17.5 and 0.5 gives 70. Ties between
	 * equally near cards go to the later card, because the test uses >=.
	 */
	public void Scale(float a_ScaleFactor) {
		LogTv.v(TAG, "Scale(" + a_ScaleFactor + "), FOV = " + m_World.getCamera().getFOV());
		// анимация масштабирования

		// найдём плашку, наиболее близкую к камере, чтобы масштабировать относительно неё
		try {
			Camera cam = m_World.getCamera();
			SimpleVector cam_pos = cam.getPosition();

			float min_dist = 0;
			boolean flag = false;
			Object3D trg_plashka = null;

			for(Plashka plashka : m_Plashkas) {
				if( min_dist >= Math.abs(plashka.frame.getTransformedCenter().x) || !flag) {
					flag = true;
					min_dist = Math.abs(plashka.frame.getTransformedCenter().x);
					trg_plashka = plashka.frame;
				}
			}

			if( trg_plashka != null ) {
				float cur_range = cam_pos.z-trg_plashka.getTransformedCenter().z;
				// The new range is capped at the camera-to-background distance minus 15, measured
				// before the camera moves.
				float new_range = cur_range / a_ScaleFactor;

				//////////////
				if( cam_pos.distance(m_Back.getTransformedCenter()) - new_range < 15f ) {
					new_range = cam_pos.distance(m_Back.getTransformedCenter()) - 15f;
				}

				// если не позволяет отрибовка ливого/правого графа, то выставляем позицию камеры относительно
				// центра плашки таким образом, чтобы размеры просмотра по Y были достаточны для отрисовки основных 
				// элементов плашки (т.е. лого и вершин треугольника, на котором они изображены)
				float min_distance = -OBJECT_SIZE / 2 * m_TopCrossVect.z / m_TopCrossVect.y;
				// min_distance is the distance at which half of OBJECT_SIZE reaches the top screen
				// edge, times 1.5. For a top-ray z/y of -2 this gives 10, then 15.
				min_distance *= 1.5;
				// This floor is applied after the background cap, so it wins when both apply.
				if( new_range < min_distance ) {
					new_range = min_distance; 
				}
				//////////////

				cam.setPosition(0f, CAM_POS_Y, trg_plashka.getTransformedCenter().z + new_range);
			}
		}
		catch (Throwable e) { 
			e.printStackTrace();
		}

		// далее проверим попадание плашек в пирамиду видимости и при необходимости переключим
		//		в 2х лайн. и обратно
		RecalcVerticalFrustrum();

		// пересчитываем перспективу
		RecalcFrustrum();
		// The layout switch and the visible-URL refresh have already run, so the background is
		// fitted to the final camera position.
		NormalizeBack();
	}

	/**
	 * Switches between one row and two rows based on the camera distance to the card nearest the
	 * centre.
	 */
	public void RecalcVerticalFrustrum() {
		LogTv.v(TAG, "RecalcVerticalFrustrum");

		try {
			// ищем плашку, ближайшую к центру по x

			//значение 10.5 задаёт расстояние, ограничивающее перемещение камеры к карусели, при котором карусель из однолайновой 
			// обратно демонстрируется в более удобном для обзора двухлайновом виде.
			float min_split_dist = -(DISTANCE-0.5f) * m_TopCrossVect.z / m_TopCrossVect.y; 

			// min_split_dist is the distance at which the top screen edge is 10.5 units above the
			// axis. Two rows start above it, and one row returns below 90% of it. For 21 that
			// means above 21 and below 18.9; in between, nothing changes.
			float min_dist = 0;
			boolean flag = false;
			Object3D trg_plashka = null;
			int i;
			for(i = 0; i < m_Plashkas.size(); i++) {
				Plashka plashka = m_Plashkas.get(i);
				if( plashka != null && ( min_dist >= Math.abs(plashka.frame.getTransformedCenter().x) || !flag) ) {
					flag = true;
					min_dist = Math.abs(plashka.frame.getTransformedCenter().x);
					trg_plashka = plashka.frame;
				}
			}

			if( trg_plashka != null ) {
				SimpleVector cam_pos = m_World.getCamera().getPosition();
				SimpleVector plashka_pos = trg_plashka.getTransformedCenter();
				// m_IsSplitModeOn guards each branch, so each layout is rebuilt only on a change
				// of mode.
				if(cam_pos.z - plashka_pos.z < min_split_dist * 0.9 && m_IsSplitModeOn) {
					if(trg_plashka != null) {

						// i здесь равно количеству плашек
						int left_x = (int)(-i*DISTANCE);
						// Single row: the cards get absolute x positions by index, and their y is
						// reset to 0. Four cards go to -44, -33, -22 and -11.
						for(i = 0; i < m_Plashkas.size(); i++) {
							Plashka plashka = m_Plashkas.get(i);
							plashka.frame.translate(i*DISTANCE + left_x - plashka.frame.getTransformedCenter().x, 
									-plashka.frame.getTransformedCenter().y, 0);
						}

						Turn(0);
						Fix();

						m_IsSplitModeOn = false;
					}
				}
				else if( cam_pos.z - plashka_pos.z > min_split_dist && m_IsSplitModeOn == false ) {

					if( trg_plashka != null ) {

						// Two rows: index pairs share a column, with i/2 in integer arithmetic.
						// Four cards go to x -22, -22, -11 and -11.
						int left_x = (int)(-(i/2)*DISTANCE);
						for(i = 0; i < m_Plashkas.size(); i++) {
							Plashka plashka = m_Plashkas.get(i);
							float y_add;
							if(i%2==0) {
								y_add = -DISTANCE/2;
							}
							else {
								y_add = DISTANCE/2;
							}

							// x is set absolutely, but y_add is added to the current y: even
							// indices move down and odd indices move up by DISTANCE/2.
							plashka.frame.translate(i/2*DISTANCE + left_x - plashka.frame.getTransformedCenter().x, y_add, 0);
						}

						// Turn(0) recomputes depth and tilt for the new positions without setting
						// m_IsAnimated; Fix then snaps the nearest card to the centre.
						Turn(0);
						Fix();

						m_IsSplitModeOn = true;
					}
				}

			}
		}
		catch (Throwable e) {
			LogTv.e(TAG, "RecalcVerticalFrustrum error"); 
			e.printStackTrace();
		}
	}

	public interface OnChangeVisibleChannelsListener {
		void OnChangeVisibleChannels(MarketChannel[] aChannels);
	}


	/**
	 * Collects the preview URLs of cards inside the visible strip and passes them to the listener
	 * with a 10000 ms refresh time.
	 */
	public void RecalcFrustrum() {
		LogTv.v(TAG, "RecalcFrustrum");

		try {
			// Half width of the visible strip at z = 0, from the camera z and its FOV.
			float HalfPlane = (float) (m_World.getCamera().getPosition().z * Math.tan(m_World.getCamera().getFOV() / 2f));
			ArrayList<String> urls = new ArrayList<String>();
			int UpdateTimeMs = 10000;

			for(Plashka plashka : m_Plashkas) {
				if ( plashka.frame.getTransformedCenter().x >= -HalfPlane && plashka.frame.getTransformedCenter().x <= HalfPlane) {
					LivePreview lp = LivePreview.getBestPreview(plashka.channel.mPreviews, 
							Application.GetConfigParams().preview_width);
					// Channels whose best preview has an empty URL are skipped; the listener may
					// receive an empty array.
					if(lp.mUrl.length() != 0) {
						urls.add(lp.mUrl);
					}
				}
			}

			if(m_OnUpdatePreviewImageUrlsListener != null) {
				String[] surls = new String[urls.size()];
				surls = urls.toArray(surls);
				m_OnUpdatePreviewImageUrlsListener.updatePreviewImageUrls(surls, UpdateTimeMs);
			}
			
			LogTv.v(TAG, "RecalcFrustrum, " + urls.size() + " urls");
		}
		catch (Throwable e) {
			LogTv.e(TAG, "RecalcFrustrum error");
			e.printStackTrace();
		}
	}

	/**
	 * Finds the card whose projected centre is closest to the touch point (a tie goes to the later
	 * card). It then animates on the calling thread and blocks it for about 1.5 s. Returns null
	 * when there are no cards or an error occurs.
	 */
	public MarketChannel Play(float x, float y, FrameBuffer fb) {

		float min_dist = 0;
		boolean flag = false;
		Plashka trg_plashka = null;

		try {
			SimpleVector touch_coord = new SimpleVector(x, y, 0);

			// определяем плашку, находящуюся под нами
			for(Plashka plashka : m_Plashkas) {
				SimpleVector vec = Interact2D.projectCenter3D2D(fb, plashka.frame);
				float dist = vec.distance(touch_coord);

				if( min_dist >= dist || !flag) {
					flag = true;
					min_dist = dist;
					trg_plashka = plashka;
				}
			}

			if( trg_plashka != null ) {
				
				// поворот плашки на 90 градусов за 100 шагов
				for (int i=0; i<100 ; i++) { 
					// 100 steps of PI/200 rotate the card by PI/2, with about 5 ms between steps.
					trg_plashka.frame.rotateZ((float)Math.PI/200f);
					Thread.sleep(5);
				}
				
				// Moves the camera from z 30 to 10.2 in 0.2 steps, 10 ms apart.
				for (int i=0; i<100 ; i++) { // перемещение карусели с центре
					m_World.getCamera().setPosition(0, 0, 30 - 0.2f*i);
					Thread.sleep(10);
				}
				
				return trg_plashka.channel;
			}
			else {
				LogTv.v(TAG, "Play() - no plashka to Play on");
			}
		}
		catch (Throwable e) {
			LogTv.e(TAG, "Play error");
			e.printStackTrace();
		}

		return null;
	}

	SimpleVector m_LeftCrossVect;
	SimpleVector m_TopCrossVect;

	/**
	 * Moves the background so its square just fills the screen at the current camera distance, and
	 * keeps the sun at its fixed offset from the camera.
	 */
	private void NormalizeBack() {
		LogTv.v(TAG, "NormalizeBack");

		try {
			if(m_Back != null && m_Fb != null) {
				SimpleVector camera_pos = m_World.getCamera().getPosition();
				SimpleVector back_pos = m_Back.getTransformedCenter();

				float range;

				// Проверка ориентации экрана
				if (m_ctxt.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// range is the distance at which BACK_SIZE_HALF reaches the screen edge: the
					// left edge in landscape, the top edge in portrait.
					range = BACK_SIZE_HALF * m_LeftCrossVect.z / m_LeftCrossVect.x;
				} else {
					range = BACK_SIZE_HALF * m_TopCrossVect.z / m_TopCrossVect.y;
				}

				// The background z becomes camera z + range + BACK_ENCLOSING. For an edge-ray z/x
				// of -2, range is -120, and the background lands at camera z minus 115.
				m_Back.translate(0, 0, camera_pos.z - back_pos.z + range + BACK_ENCLOSING);

				// Смещение источника света
				camera_pos.x += SUN_RELATIVE_X;
				camera_pos.y += SUN_RELATIVE_Y;
				camera_pos.z += SUN_RELATIVE_Z;
				// Same sun offsets as in the constructor, applied to the camera's new position.
				sun.setPosition(camera_pos);
			}
		}
		catch (Throwable e) {
			LogTv.e(TAG, "NormalizeBack error");
			e.printStackTrace();
		}

	}

	/**
	 * Stores the frame buffer used by SafeAddTexture and the reprojections, reads the display
	 * size, and computes both edge rays before placing the background.
	 */
	public void SetFrameBuffer(FrameBuffer fb) {
		LogTv.v(TAG, "SetFrameBuffer");
		try {
			m_Fb = fb;

			WindowManager wm = (WindowManager)m_ctxt.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);

			int y = metrics.heightPixels / 2;
			// Row middle at x 0: the ray through the left edge.
			m_LeftCrossVect = Interact2D.reproject2D3D(m_World.getCamera(), m_Fb, 0, y);

			int x = metrics.widthPixels / 2;
			m_TopCrossVect = Interact2D.reproject2D3D(m_World.getCamera(), m_Fb, x, 0);

			NormalizeBack();
		}
		catch (Throwable e) 
		{
			LogTv.e(TAG, "SetFrameBuffer error"); 
			e.printStackTrace();
		}
		
		// Runs even if the steps above failed, so the listener still receives the current URLs.
		RecalcFrustrum();
	}

	// дотягивание анимации до таргетной плашки
	public int Fix() {
		// Centres the card nearest the axis, flattens all cards, and keeps the centred card (and
		// its partner in the other row in split mode) in front. Returns the progress from Turn, or
		// 0 with no cards.
		LogTv.v(TAG, "Fix");
		
		int ret = 0;

		float min_dist = 0;
		boolean flag = false;
		Object3D trg_plashka = null;
		Object3D trg_plashka2 = null;

		try {
			// по пересечению с центром пирмимды определяем таргетную плашку
			for(int i = 0; i < m_Plashkas.size(); i++) {
				Plashka plashka = m_Plashkas.get(i);
				// Nearest by |x|; a tie goes to the later card.
				if( min_dist >= Math.abs(plashka.frame.getTransformedCenter().x) || !flag) {
					flag = true;
					min_dist = Math.abs(plashka.frame.getTransformedCenter().x);
					trg_plashka = plashka.frame;
				}
			}

			// однолайновый (или только недоразделившийся и не превысивший рвновесную стадию) режим
			if(trg_plashka != null) {

				// Sets m_IsAnimated again, which is cleared at the end of Fix.
				ret = Turn(-trg_plashka.getTransformedCenter().x);

				// двухлайновый режим
				if( m_IsSplitModeOn ) {
					// flag is still true and min_dist holds the target's old offset, so the chosen
					// partner is the last other card whose current |x| is not larger. In two rows
					// that is the card sharing the target's column.
					for(Plashka plashka : m_Plashkas) {
						if(plashka.frame != trg_plashka && (min_dist >= Math.abs(plashka.frame.getTransformedCenter().x) || !flag) ) {
							flag = true;
							min_dist = Math.abs(plashka.frame.getTransformedCenter().x);
							trg_plashka2 = plashka.frame;
						}
					}
				}

				for(int i = 0; i < m_Plashkas.size(); i++) {
					Plashka plashka = m_Plashkas.get(i);
					// остальные плашки возвращаются в плоскость z = 0
					if(plashka.frame != trg_plashka && plashka.frame != trg_plashka2) {
						// All other cards go back to z = 0; the one or two targets keep the depth
						// that Turn gave them. Every card then gets the flat orientation.
						plashka.frame.translate(0, 0, -plashka.frame.getTransformedCenter().z);
					}
					plashka.frame.setOrientation(new SimpleVector(0, -1, 0),
							new SimpleVector(0, 0, -1));
				}
			}
			else {
				LogTv.v(TAG, "Fix() - no plashka to fix on");
			}

			m_IsAnimated = false;
		}
		catch (Throwable e) {
			LogTv.e(TAG, "Fix error"); 
			e.printStackTrace();
		}

		// Runs after every snap, and even when an error occurred, so the listener's URLs follow
		// the final positions.
		RecalcFrustrum();
		
		return ret;
	}

	/**
	 * Maps progress 0..100 to a position of the first card. With 5 cards and progress 50,
	 * target_dist is 27.5 and the first card moves to x = -27.5; progress 100 puts it at 0. Turn
	 * may refuse the move at the ends. An empty list throws at get(0), which is caught and logged.
	 */
	public void TurnNormally(int a_Progress) {
		LogTv.v(TAG, "TurnNormally");
		try {
			float target_dist = m_Plashkas.size() * DISTANCE * (100-a_Progress) / 100f;
			float dist = m_Plashkas.get(0).frame.getTransformedCenter().x;

			Turn(-(dist + target_dist));
		}
		catch (Throwable e) { 
			LogTv.e(TAG, "TurnNormally error"); 
			e.printStackTrace();
		}
	}
}
