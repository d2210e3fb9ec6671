/*
 * Shows the TV channel scene on an OpenGL surface with the jPCT engine and turns touch input into
 * calls on a PlashkaHelper. Each touch goes through onTouchEvent to a gesture detector and a scale
 * detector, whose listeners forward scrolls, flings, taps and pinches to the helper. Scroll
 * results come back as a progress value for OnScrollProgressListener, and a tapped channel is
 * passed to OnPlayChannelListener. A MyRenderer draws the shared World on the GL thread into a
 * FrameBuffer that it recreates on each surface size change and hands to the helper. The World
 * object is also the lock that keeps Clear from running in the middle of a frame.
 */
package com.talnemex.tv.market.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Scroller;

import com.talnemex.R;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.utils.LogTv;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/*
 * Главный класс для отображения графического окна для тв каналов.
 * Содержит обработку всех воводимых со стороны пользователя данных.
 * Содержит цепочку классов для отображения списка ТВ каналов.
 */
public class ChannelsGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "ChannelsGLSurfaceView";
// ---------------------------------------------------------------------------------------------------------------------------------
// классы-обработчики событий
// ---------------------------------------------------------------------------------------------------------------------------------

//-----------------------------------
// ChannelsGestureListener
//-----------------------------------
    private class ChannelsGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogTv.v("scroll", "ChannelsGestureListener::onScroll, distanceX = "+distanceX);
			scrollTo((int)distanceX, (int)distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed (MotionEvent event) {
            MarketChannel ch = m_PlashkaHelper.Play(event.getX(), event.getY(), fb);
            if (ch != null && m_OnPlayChannelListener != null)
                m_OnPlayChannelListener.onPlayChannel(ch);
			return true;
		}
		
        @Override
        public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogTv.v ("scroll", "ChannelsGestureListener::onFling, velocityX = "+velocityX);
            m_PlashkaHelper.Fling(-velocityX);
            return true;
        }
	}

//-----------------------------------
// OnPlayChannelListener
//-----------------------------------
    public interface OnPlayChannelListener {
        public void onPlayChannel(MarketChannel a_Ch);
    }
	
//-----------------------------------
// ChannelsScaleGestureListener
//-----------------------------------
    private class ChannelsScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale (ScaleGestureDetector detector) {
            LogTv.v ("ChannelsGLSurfaceView", "ChannelsScaleGestureListener::onScale");
            m_PlashkaHelper.Scale (detector.getScaleFactor());
            return true;
        }
    }
	
//-----------------------------------
// OnScrollProgressListener
//-----------------------------------
    public interface OnScrollProgressListener {
        public void onScrollProgress(int a_Progress);
    }
// ---------------------------------------------------------------------------------------------------------------------------------
// поля класса
// ---------------------------------------------------------------------------------------------------------------------------------

    Context m_Context;

    /**
     * Built in prepare with the World and this view; it receives every gesture and, from the
     * renderer, each new FrameBuffer.
     */
    PlashkaHelper m_PlashkaHelper;

	private MyRenderer renderer = null;
	/**
	 * Written on the GL thread in onSurfaceChanged and read by the tap handler on the UI thread;
	 * it stays null until the first surface size is known.
	 */
	private FrameBuffer fb = null;
	private World world = null;
	/**
	 * Background color used to clear every frame.
	 */
	private RGBColor back = new RGBColor (50, 50, 100);

	/**
	 * Frames drawn since the last one-second reset in onDrawFrame.
	 */
	private int fps = 0;
// Обработчик жестов
	private final GestureDetector gestureDetector;
// Обработчик мульти-тачей
	private final ScaleGestureDetector scaleGestureDetector;
    private final Scroller scroller;
	private float xpos = -1f;
	private boolean m_NeedReProgress = true;
	private OnScrollProgressListener m_OnScrollProgressListener = null;
    private OnPlayChannelListener m_OnPlayChannelListener = null;

//-----зум
   private float m_ScaleFactor = 1.f;

// ---------------------------------------------------------------------------------------------------------------------------------
// основные методы
// ---------------------------------------------------------------------------------------------------------------------------------
    private void prepare(Context a_Context) {
		m_Context = a_Context;

		
		setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
			
			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				// Asks for a 16-bit depth buffer and takes the first matching config; if nothing
				// matches, configs[0] stays null.
				int attributes[] = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
				EGLConfig[] configs = new EGLConfig[1];
				int[] result = new int[1];
				egl.eglChooseConfig(display, attributes, configs, 1, result);
				return configs[0];
			}
		});	
// инициализация игрового движка

// ---------------------------------------------------------------------------------------------------------------------------------
// графика движка
// ---------------------------------------------------------------------------------------------------------------------------------
		world = new World();
		renderer = new MyRenderer();
		m_PlashkaHelper = new PlashkaHelper (world, m_Context, this);
		setRenderer(renderer);

        // Reads the standard View attributes so that initializeScrollbars can set up scrollbar
        // drawing; the TypedArray is recycled right after.
        TypedArray a = a_Context.obtainStyledAttributes(R.styleable.View);
        initializeScrollbars(a);
         
        a.recycle();
	}

	public ChannelsGLSurfaceView(Context context) {
            super(context);
            gestureDetector = new GestureDetector(context, new ChannelsGestureListener());
            scaleGestureDetector = new ScaleGestureDetector(context, new ChannelsScaleGestureListener());
            scroller = new Scroller(context);
            
            prepare(context);
	}
	
	public ChannelsGLSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
            gestureDetector = new GestureDetector(context, new ChannelsGestureListener());
            scaleGestureDetector = new ScaleGestureDetector(context, new ChannelsScaleGestureListener());
            scroller = new Scroller(context);
            
            prepare(context);
	}
	
	public void SetOnScrollProgressListener (OnScrollProgressListener a_OnScrollProgressListener) {
            m_OnScrollProgressListener = a_OnScrollProgressListener;
	}

        public void SetOnPlayChannelListener (OnPlayChannelListener a_OnPlayChannelListener) {
            m_OnPlayChannelListener = a_OnPlayChannelListener;
        }

        public PlashkaHelper GetPlashkaHelper(){
            return m_PlashkaHelper;
        }
	
    /**
     * Android calls this while drawing. While the Scroller has an animation running, its current
     * position is passed to scrollTo.
     */
    @Override
    public void computeScroll() {
        LogTv.v("scroll", "ChannelsGLSurfaceView::computeScroll, 1");
        if (scroller.computeScrollOffset()) {
            LogTv.v("scroll", "ChannelsGLSurfaceView::computeScroll, 2");
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();
            
            scrollTo(x, y);
        }
    }
    
    @Override
    public void scrollTo(int x, int y) {
        LogTv.v("scroll", "ChannelsGLSurfaceView::scrollTo, x = "+x);
        if (x != 0) {
            int progress = 0;
            try {            
                progress = m_PlashkaHelper.ScrollKinetically(x);
            } 
            catch (Throwable e) {
                LogTv.e("ChannelsGLSurfaceView", "Failed to turn scene!");
                e.printStackTrace();
            } 

            if (m_OnScrollProgressListener != null) { 
                m_OnScrollProgressListener.onScrollProgress(progress);
            } 
        }
	}    
    
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Both detectors see every event, including ACTION_DOWN, which they need to start a
        // gesture; returning true keeps the view receiving the rest of the stream. A down stops
        // any running Scroller animation, and an up calls Fix on the helper before the detectors
        // handle it.
        super.onTouchEvent(me);
        if ((me.getAction()&MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_DOWN) {
            if (!scroller.isFinished()) {
            	scroller.abortAnimation ();
            }
        }
        
        if ((me.getAction()&MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_UP) {
            m_PlashkaHelper.Fix();
        }
        gestureDetector.onTouchEvent (me);
        scaleGestureDetector.onTouchEvent (me);
        return true;
    }
    
    @Override
    protected int computeHorizontalScrollRange() {
        return 1000000;
    }
	
//------------------------------
// MyRenderer
//------------------------------
    class MyRenderer implements GLSurfaceView.Renderer {

        /**
         * Start of the current one-second frame-counting window.
         */
        private long time = System.currentTimeMillis();
		
// ---------------------------------------------------------------------------------------------------------------------------------
// основные методы
// ---------------------------------------------------------------------------------------------------------------------------------
        public MyRenderer() {	
        }
        
		
		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
            if (fb != null) {
                fb.dispose();
            }

            fb = new FrameBuffer(gl, w, h);
            m_PlashkaHelper.SetFrameBuffer(fb);
		}

		@Override
		public void onSurfaceCreated (GL10 gl, EGLConfig config) {
			
		}
		
		@Override
		public void onDrawFrame(GL10 gl) {
            try {
                if (fb != null && world != null) {
                    synchronized (world) {
                        fb.clear(back);
                        world.renderScene(fb);
                        world.draw(fb);
                        fb.display();
                    }
                }

                // Once at least 1000 ms have passed, the count restarts and the window moves to
                // now.
                if (System.currentTimeMillis() - time >= 1000) {
                    fps = 0;
                    time = System.currentTimeMillis();
                }

                fps++;
            } catch (Throwable e) {
                LogTv.e("ChannelsGLSurfaceView", "MyRenderer::onDrawFrame error");
                e.printStackTrace();
            }
		}	
	}
	
	
	/**
	 * Empties the scene and flushes the jPCT textures under the same lock that onDrawFrame holds,
	 * so no frame is drawn from a half-removed scene.
	 */
	public void Clear() {
            LogTv.v("ChannelsGLSurfaceView", "Clear");
            synchronized (world) {
                m_PlashkaHelper.m_World.removeAll();
                TextureManager.getInstance().flush();
            }

	}
	

	
	
}
