package com.alretra.graviturn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.admob.android.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * View that draws and handles touches for the game.
 * 
 * Has a thread that does all of the game animation updating.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private Context mContext;
	
	private AdView mAd;

	DeviceSensor deviceSensor = new DeviceSensor();

	/**
	 * The thread that actually draws the animation
	 */
	private GameThread gameThread;

	/** The thread that runs gameThread's loop for the current surface */
	private Thread gameLoop;

	public GameView(Context context, AttributeSet attrs ) {
		super(context, attrs);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		
		// create thread only; it's started in surfaceCreated()
		
		gameThread = new GameThread(holder, context, 
				// This Handler is for the AdMob ad visibility
				new Handler() {
					@Override
					public void handleMessage(Message m) {
						// The Handler is created on the constructor's thread, so this runs there
						// even when the game thread sends the message. mAd must be set through
						// setMAd() before the first doStart().
						boolean visibility = m.getData().getBoolean("visibility");
						if (visibility)
							mAd.setVisibility(View.VISIBLE);
						else
							mAd.setVisibility(View.GONE);
					}
				}	
		);
		// The first surface runs the GameThread object itself. A terminated thread cannot be
		// restarted, so later surfaces wrap the same GameThread in a new Thread in
		// surfaceCreated().
		gameLoop = gameThread;

        
        SensorManager mSensorManager;

        // mContext is already set here, because the GameThread constructor above assigns the outer
        // field.
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        
        mSensorManager.registerListener(deviceSensor, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        		
        setOnTouchListener(new View.OnTouchListener() 
        {  
            public boolean onTouch(View v, MotionEvent event) 
            { 
            	if(event.getAction() == MotionEvent.ACTION_DOWN){
                	// The raw touch offset from (240, 160) becomes a tilt of at most about 0.5 per
                	// axis. For example, rawX 360 gives aX = 0.25. The next accelerometer event
                	// overwrites it.
                	float xInit =  event.getRawX() - 240;
                	float yInit =  event.getRawY() - 160;

                	deviceSensor.aX = xInit / 240 * 0.5f;
                	deviceSensor.aY = yInit / 160 * 0.5f;

                	// and notify the GameThread
        			synchronized (getHolder()) {
        				gameThread.onTouchDown(new Point((int)event.getX(), (int)event.getY()));
        			}
            	}
            	     	
            	// Returning false leaves the event to the view's own handling as well.
            	return false; 
            } 
        }); 
		
        setFocusable(true); // make sure we get key events
	}

	/**
	 * Fetches the animation thread corresponding to this view.
	 * 
	 * @return the animation thread
	 */
	public GameThread getGameThread() {
		return gameThread;
	}

	
	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Set the canvas width and height here
		gameThread.setSurfaceSize(width, height);
	}

	
	public void setMAd(AdView mAd) {
		this.mAd = mAd;
	}
	
	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		gameThread.setRunning(true);
		// a finished thread can't be started again: a new surface runs the game on a new one
		if (gameLoop.getState() == Thread.State.TERMINATED)
			gameLoop = new Thread(gameThread);
		gameLoop.start();
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		boolean retry = true;
		gameThread.setRunning(false);
		// Interrupts are ignored and the join is retried, because returning before the loop ends
		// could let it draw on a destroyed surface.
		while (retry) {
			try {
				gameLoop.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Listener for the accelerometer values
	 */
	private class DeviceSensor implements SensorEventListener {
		public float aX = 1;
		public float aY = -1;
		public float aZ = 0;
		private float maxA = 3;
		
		public float getNormalizedX() {
			// Only when both axes read exactly 0 is the result forced to 0.
			if ((aX == 0) & (aY == 0))
				return 0;
			return aX / maxA;
		}
		
		public float getNormalizedY() {
			if ((aX == 0) & (aY == 0))
				return 0;
			return aY / maxA;
		}
		
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
		public void onSensorChanged(SensorEvent event) {
			// x and y axes of the device are swapped for the game
			aX = event.values[1];
			aY = event.values[0];
			aZ = event.values[2];
			// maxA starts at 3 and never shrinks. It only grows with positive readings and is
			// capped at 10, so normalized values get smaller after strong tilts.
			maxA = Math.min(10, Math.max(aX, Math.max(aY, maxA)));
		}
	}
	
	class ServerLevelStats {
		public int level = 0;
		public int playCount = 0;
		public float avg_time = 0;
		public float avg_tries = 0;
		public int min_time = 0;
		public int player_min_time = 0;

		public int max_tries = 0;
		public String str_min_time = new String();
		public String str_player_min_time = new String();
		
		public String currentText = new String();
		
		public void setText(String str) {
			currentText = str;
		}
		
		public void makeText(int level_time, int level_tries) {				
			// Level 0 means no server stats are loaded, which is also the state after clear().
			if (this.level == 0) {
				setText("N/A");
				str_min_time = "-";
				str_player_min_time = "-";
			} else {											
				// This uses the same time format as the in-game clock. For example, min_time 85 is
				// "2:12".
				if (min_time % 40 < 4)
					str_min_time = Integer.toString(min_time / 40) + ":0"+ Integer.toString((int)((min_time % 40)* 2.5));
				else
					str_min_time = Integer.toString(min_time / 40) + ":"+ Integer.toString((int)((min_time % 40)* 2.5));
				
				if (this.player_min_time % 40 < 4)
					str_player_min_time = Integer.toString(this.player_min_time / 40) + ":0"+ Integer.toString((int)((this.player_min_time % 40)* 2.5));
				else
					str_player_min_time = Integer.toString(this.player_min_time / 40) + ":"+ Integer.toString((int)((this.player_min_time % 40)* 2.5));
					
				// These checks run in priority order: first player, then fastest, then most tries.
				// Only when none apply is one of three comparisons picked at random.
				if (playCount == 0) {
					setText("You are the first who reached this level!");
				} else {
					if (min_time > level_time) {
						setText("You were faster than everyone else before!");
					} else if (max_tries < level_tries) {
						setText("You failed more often ("+ level_tries + "x) than everyone else");
					} else {
						switch ((int)(Math.random() * 3)) {
						case 0:
							setText(Integer.toString(playCount) + " other players got this far until now");
							break;
						case 1:
							if (level_time > avg_time)
								setText("You needed more time than the average");
							else  {										
								setText("You were faster than the average" );
							}
							break;
						case 2:
							if (level_tries-1 > avg_tries)
								setText("You failed more often ("+ (level_tries - 1) + "x) than the average ("+ avg_tries + "x)");
							else
							if (level_tries < avg_tries + 1)
								setText("You needed less tries ("+ level_tries + ") than the average");
							else
								setText("You needed " + level_tries + " tries - like the average.");
							break;
						}
					}
				}
			}
		}
		
		public void clear() {
			this.level = 0;
			this.playCount = 0;
			this.avg_time = 0;
			this.avg_tries = 0;
			this.min_time = 0;
			this.player_min_time = 0;
			this.max_tries = 0;
		}
		
		public void clearAll() {
			this.clear();
			this.str_player_min_time = "";
			this.str_min_time = "";
			this.setText("N/A");
		}
	}
	
	
	class DownloadThread extends Thread {
		URL url;
		String resultStr = new String();
		
		public DownloadThread(URL url) {
			this.url = url;
		}
		
		private void deleteSegment() {
			try {
				resultStr = resultStr.substring(resultStr.indexOf("|")+1);
			} catch (StringIndexOutOfBoundsException e) {
				
			}
		}
		
		/**
		 * This returns -1 when no '|' is left. A non-numeric field throws NumberFormatException,
		 * which run() swallows, leaving the earlier fields already written.
		 */
		public int fetchNextInt() {
			try {
				int result = Integer.parseInt(resultStr.substring(0, resultStr.indexOf("|")));
				deleteSegment();
				return result;
			} catch (StringIndexOutOfBoundsException e) {
				return -1;
			}
		}
		
		public float fetchNextFloat() {
			// With no '|' left, substring(0, -1) throws StringIndexOutOfBoundsException, which
			// run() swallows.
			float result = Float.parseFloat(resultStr.substring(0, resultStr.indexOf("|")));
			deleteSegment();
			return result;
		}

		public void run()
		{
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
				String inputLine;
				resultStr = "";
				while ((inputLine = in.readLine()) != null)
					resultStr += inputLine;
										
					// This runs once after the whole body has been read. The body is a single
					// string of '|'-terminated fields, and a first field of 1 means the stats that
					// follow are valid.
					if (fetchNextInt() == 1) synchronized (getHolder()) {
						// Fields are read in a fixed order: level, playCount, avg_time, avg_tries,
						// min_time, max_tries, player_min_time. The writes hold the same holder
						// lock the game thread draws under.
						getGameThread().serverLevelStats.level = fetchNextInt();
						getGameThread().serverLevelStats.playCount = fetchNextInt();

						getGameThread().serverLevelStats.avg_time = fetchNextFloat();
						getGameThread().serverLevelStats.avg_tries = fetchNextFloat();
						getGameThread().serverLevelStats.min_time = fetchNextInt();
						getGameThread().serverLevelStats.max_tries = fetchNextInt();
						getGameThread().serverLevelStats.player_min_time = fetchNextInt();
					}
					
					
				}
				catch (MalformedURLException e) {
				}
				catch (IOException e) { 
				}
				catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				}

			}
		
	}
	
	/**
	 * Thread for the animation
	 */
	class GameThread extends Thread {
		// the fps to be displayed
		private int frames_per_second;

		// game modes
		public static final int GAMEMODE_PLAY = 10;
		public static final int GAMEMODE_WIN = 20;
		public static final int GAMEMODE_LOSE = 30;
		public static final int GAMEMODE_HINT = 40;
		
		// thread states
		public static final int STATE_MENU = 10;
		public static final int STATE_PAUSE = 20;
		public static final int STATE_RUNNING = 30;
		
		private Paint p_GAMETEXT_SMALL = new Paint();
		private Paint p_GAMETEXT_TITLE = new Paint();
		private Paint p_OVERLAY_DARK = new Paint();
		
		// Set the number of Frames per second
		public static final int INTENDED_FPS = 24;

		private int frames_last_second = 0;
		private long last_frame_second;
		private long time_per_frame_ges = 0;
		private int frames_skipped = 0;		
		private boolean doTrace = false;
		
		public static final int PHYSICS_PER_FRAME = 1;			
		public static final float BALL_FRICTION = 0.95f;
		public static final float BALL_BOUNCE = 0.06f;
		
		// Maximum ball speed per axis
		public static final int MAX_V = 12;
		
		// Current game mode (GAMEMODE_PLAY, GAMEMODE_WIN, GAMEMODE_LOSE, GAMEMODE_HINT)
		private int gameMode;

		public static final long INTENDED_TICKS = 1000000000 / INTENDED_FPS;
		private long lastTick = System.nanoTime();

		/** The drawable to use as the background of the animation canvas */
		public Bitmap iGame_bg;
		private Bitmap iGame_hud;
		private Bitmap iScreen_win;
		private Bitmap iScreen_failed;
		private Bitmap iScreen_arrow_left;
		private Bitmap iScreen_arrow_right;
		private Bitmap iBtn_retry;
		private Bitmap iOverlay;
		private Bitmap iLogo;
		private Bitmap iGraviturnEx;
		private Bitmap iGraviturnVert;

		/** 
		 * Current arena height of the surface/canvas.
		 * 
		 * Limited to a 3:2 ratio
		 * @see #setSurfaceSize
		 */
		private int mCanvasHeight;

		/** 
		 * Current arena width of the surface/canvas.
		 * 
		 * Limited to a 3:2 ratio
		 * @see #setSurfaceSize
		 */
		private int mCanvasWidth;

		/** 
		 * Real width of the surface/canvas.
		 * 
		 * @see #setSurfaceSize
		 */
		private int mRealCanvasWidth;
		
		/** Message handler used by thread to toggle the ad visibility */
		private Handler mHandler;
		
		/** Handle to the surface manager object we interact with */
		private SurfaceHolder mSurfaceHolder;

		/** Indicate whether the surface has been created & is ready to draw */
		private boolean mRun = false;

		public int level = 1;
		public int lastLevel = 0;
		public int maxLevel = 1;
		
		private int level_time = 0;
		private int level_tries = 0;
		private String[] hint_text = {new String(), new String(), new String() };
		
		public ServerLevelStats serverLevelStats = new ServerLevelStats();
		private final String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		
		
		/** Pointer to the current brick array */		
		Bricks bricks;
		
		BallList balls = new BallList();
			
		/** 
		 * Current thread state. One of STATE constants.
		 * @see #setState
		 */
		private int mMode;
		
		/**
		 * Free bricks. Get one each 10 levels. Can toggle bricks while
		 * the level is played.
		 */
		int freeBricks = 0;
		
		/**
		 * Starts the current level.
		 */
		public void doStart() {			
			synchronized (mSurfaceHolder) {
				toggleAdMob(false);
				
				// lastLevel marks this level as the one being played, which onTouchDown() and
				// run() compare against.
				lastLevel = level;
				
				createLevel();
				
				level_time = 0;					
				bricks.reDraw();
				
				setGameMode(GAMEMODE_PLAY);
				// Hint levels start in GAMEMODE_HINT, so physics waits until the first tap.
				if (level == 1) {				
					hint_text[0] = "Primary goal of the game is to roll all the red balls out";
					hint_text[1] = "of the screen by tilting your device.";
					hint_text[2] = "Just try it!";
					setGameMode(GAMEMODE_HINT);
				}
				
				if (level == 3) {				
					hint_text[0] = "There are also green balls - those must never leave the screen.";
					hint_text[1] = "So be careful and keep them in mind while getting rid ";
					hint_text[2] = "of the red balls.";
					setGameMode(GAMEMODE_HINT);
				}
				
				if (level == 10) {				
					hint_text[0] = "As an additional help you can create or destroy some blue walls.";
					hint_text[1] = "Do this by tapping at the position where you want to toggle. ";
					hint_text[2] = "In the upper left corner you can see how many walls you can toggle.";
					setGameMode(GAMEMODE_HINT);
				}
				
				if (level == 50) {				
					hint_text[0] = "Remember: You can destroy a limited amout of walls";
					hint_text[1] = "by tapping on them.";
					hint_text[2] = "";
					setGameMode(GAMEMODE_HINT);
				}
				
				lastTick = System.nanoTime();		        
				setState(STATE_RUNNING);
			}
		}		

	    private void toggleAdMob(boolean visibility) {	
	        // Make the msg containing new visibility as data
	        Message msg = mHandler.obtainMessage();
	        Bundle b = new Bundle();
	        b.putBoolean("visibility", visibility);
	        msg.setData(b);
	        mHandler.sendMessage(msg);
	    }
	    
	    private void showGraviturnExDialog() {
	    	new AlertDialog.Builder(mContext)
	    	.setTitle("Graviturn Ex")
	    	.setMessage("Are you looking for bigger challenges? \n" +
	    			"Then you should try Graviturn Ex, the extended version of this game, with features like:\n" +
	    			"- black holes, bouncing bricks and special items\n" +
	    			"- completely new set of levels\n" +
	    			"- improved graphics - even more fun!")
	    			 .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                                                       /* User clicked Cancel */
	                         }
	                     }).setPositiveButton("Visit market", new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog, int whichButton) {
	                                                       /* User clicked OK, open the market */
	                        	 Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.alretra.graviturnex"));
	                        	 mContext.startActivity(myIntent);
	                         }
	                     }).create().show();
	    }
	    
		/**
		 * Create a renderer based on the GameView's context 
		 */
		public GameThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
			mHandler = handler;
			mContext = context;

			Resources res = context.getResources();
			// cache handles to our key sprites & other drawables
			iGame_bg = BitmapFactory.decodeResource(res, R.drawable.game_bg);
			iGame_hud = BitmapFactory.decodeResource(res, R.drawable.game_hud);			
			iScreen_win = BitmapFactory.decodeResource(res, R.drawable.screen_win);
			iScreen_failed = BitmapFactory.decodeResource(res, R.drawable.screen_failed);
			iScreen_arrow_left = BitmapFactory.decodeResource(res, R.drawable.screen_arrow_left);
			iScreen_arrow_right = BitmapFactory.decodeResource(res, R.drawable.screen_arrow_right);
			iBtn_retry  = BitmapFactory.decodeResource(res, R.drawable.btn_retry);			
			iOverlay = BitmapFactory.decodeResource(res, R.drawable.overlay);		
			iLogo = BitmapFactory.decodeResource(res, R.drawable.logo);
			iGraviturnEx = BitmapFactory.decodeResource(res, R.drawable.graviturn_ex);
			iGraviturnVert = BitmapFactory.decodeResource(res, R.drawable.graviturn_vert);
			
			bricks = new Bricks(iGame_bg);

		    p_GAMETEXT_SMALL.setColor(Color.BLACK);
		    p_GAMETEXT_SMALL.setTextAlign(Paint.Align.CENTER);
		    p_GAMETEXT_SMALL.setTextSize(16);
		    p_GAMETEXT_SMALL.setAntiAlias(true);
		    
		    p_GAMETEXT_TITLE.setColor(Color.WHITE);
		    p_GAMETEXT_TITLE.setTextSize(34);
		    p_GAMETEXT_TITLE.setTextAlign(Paint.Align.CENTER);
		    p_GAMETEXT_TITLE.setAntiAlias(true);
		    
		    p_OVERLAY_DARK.setColor(Color.BLACK);
		    p_OVERLAY_DARK.setAlpha(190);
		    p_OVERLAY_DARK.setStyle(Paint.Style.FILL);
		}

		/** Pauses the physics update & animation. */
		public void pause() {
			synchronized (mSurfaceHolder) {
				if (mMode == STATE_RUNNING)
					setState(STATE_PAUSE);
			}
		}

		/**
		 * Resumes from a pause.
		 */
		public void resumeGame() {
			synchronized (mSurfaceHolder) {
				if (mMode == STATE_PAUSE) {
					// The FPS counters are reset so the paused interval is not counted in the
					// first measurement.
					this.frames_last_second = 0;
					this.last_frame_second = System.nanoTime();
					this.frames_skipped = 0;
					this.time_per_frame_ges = 0;

					// Start again
					lastTick = System.nanoTime();

					setState(STATE_RUNNING);
				}
			}
		}

		/**
		 * Used to signal the thread whether it should be running or not.
		 * Passing true allows the thread to run; passing false will shut it
		 * down if it's already running. Calling start() after this was most
		 * recently called with false will result in an immediate shutdown.
		 * 
		 * @param b true to run, false to shut down
		 */
		public void setRunning(boolean b) {
			mRun = b;
		}

		/**
		 * Handles a tap on the screen
		 * @param pos tapped position
		 * @return true if processed
		 */
		public boolean onTouchDown(Point pos) {
			// A tap on a hint only dismisses it and does not fall through to the play handling
			// below.
			if (gameMode == GAMEMODE_HINT) {
				gameMode = GAMEMODE_PLAY;
				return false;
			}
			
			if (gameMode == GAMEMODE_WIN | gameMode == GAMEMODE_LOSE) {
				int tolerance = 30;
				
				// The arrows change level without starting it. level then differs from lastLevel,
				// and run() shows the "play this level" screen.
				if (level > 1 && new Rect(55 - tolerance, 40 -tolerance, 72 + tolerance, 90 + tolerance).contains(pos.x, pos.y)) {
					level--;
					return true;
				}
				
				if (level < maxLevel && new Rect(225 - tolerance, 40 -tolerance, 242 + tolerance, 90 + tolerance).contains(pos.x, pos.y)) {					
					level++;
					return true;
				}				
			}
			
			// The retry area is only live on the win screen. It restarts the same level because
			// level still equals lastLevel.
			if (gameMode == GAMEMODE_WIN & new Rect(263, 25, 439, 102).contains(pos.x, pos.y)) {
				level_time = 0;
				doStart();
				return true;
			}
			
			switch (gameMode) {
			case GAMEMODE_PLAY:
				
				if (freeBricks > 0) {
					Point brickPos = new Point();
					brickPos.x = pos.x / Bricks.size;
					brickPos.y = pos.y / Bricks.size;
					
					// A brick is toggled only if no ball overlaps its cell. The free brick is used
					// up only when the toggle happens.
					if (balls.BallsInArea(new Rect(brickPos.x*Bricks.size, brickPos.y*Bricks.size, (brickPos.x * Bricks.size) + Bricks.size, (brickPos.y * Bricks.size) + Bricks.size)) <= 0) {
						freeBricks--;									
						bricks.toggleSolid(brickPos);
					}
						
					bricks.reDraw();
				}
				break;
				
			case GAMEMODE_WIN:
				// This advances only if the player did not pick another level with the arrows.
				// Otherwise the level is kept and stats for level - 1 are requested.
				if (level == lastLevel)
					level++;
				else
					UpdateServerStats(false);
				maxLevel = Math.max(maxLevel, level);
				SaveGame();					
				level_tries = 0;
				
				doStart();
				break;
							
			case GAMEMODE_LOSE:
				
				level_time = 0;					
				// Tries carry over only when retrying the level that was just played.
				if (lastLevel != level)
					level_tries = 0;
				doStart();
				break;
				
			default:
				break;
			}					
			return false;
		}

		/**
		 * Sets the game mode. That is, whether we are playing, in the
		 * failure state, in the victory state or showing a hint.
		 * 
		 * @param mode
		 *            one of the GAMEMODE_* constants
		 * @see #setState(int)
		 */
		public void setGameMode(int mode) {
			gameMode = mode;
			
			if (mode == GAMEMODE_WIN) {
				// This must run before level_tries is reset, because the tries count is sent with
				// the stats request.
				UpdateServerStats(true);
				level_tries = 0;
				toggleAdMob(true);				
			}
		}

		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {
				mCanvasWidth = width;
				mCanvasHeight = height;

				mRealCanvasWidth = width;

				// Workaround for ratio (avoid out of canvas tiles)
				if (height*1.5 > width+1)
					mCanvasHeight = (int)Math.floor(width/1.5);
				if ((width/1.5 > height+1))
					mCanvasWidth = (int)Math.floor(height*1.5);

				// don't forget to resize the background image
				iGame_bg = Bitmap.createScaledBitmap(iGame_bg, width, height,
						true);
			}
		}

		/**
		 * Set thread state; this is not the same as {@link #setGameMode}.
		 * 
		 * @see #STATE_MENU
		 * @see #STATE_PAUSE
		 * @see #STATE_RUNNING
		 * 
		 * @param mode
		 *            one of the STATE_* constants
		 */
		
		public void setState(int mode) {
			synchronized (mSurfaceHolder) {
				mMode = mode;
			}
		}
		
		private void UpdateServerStats(boolean reparse) {
			try {
				// Stats already fetched for this or an earlier level are turned into text first,
				// and then the numbers are cleared for the next fetch.
				if (serverLevelStats.level <= level) {
					serverLevelStats.makeText(level_time, level_tries);
					serverLevelStats.clear();
				}
		           	       	
				// The checksum covers level, device id, tries and time in this exact order and
				// concatenation.
				String checkSum = AeSimpleSHA1.SHA1("CHECKSUM_SALT"+level+android_id+level_tries+level_time);
				
				DownloadThread downloadThread;
				if (reparse)
					downloadThread = new DownloadThread(new URL("http://stats.example/system/update.v102.php?l="+level+"&aid="+android_id+"&tr="+level_tries+"&t="+level_time+"&c="+checkSum+"&v=103"));
				else { 
					// This branch only asks for stats of level - 1 (r=1) and sends no result. The
					// displayed strings are emptied until the answer arrives.
					serverLevelStats.clearAll();
					downloadThread = new DownloadThread(new URL("http://stats.example/system/update.v102.php?l="+(this.level-1)+"&aid="+android_id+"&r=1&v=103"));
				}
				downloadThread.start();
			}
	        catch (MalformedURLException e) { 
	        } catch (NoSuchAlgorithmException e) {
	        } catch (UnsupportedEncodingException e) {
			}  
		}
		
		private void SaveGame() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putInt("gt_level", this.level);
			editor.putInt("gt_maxlevel", this.maxLevel);		
			// commit() writes synchronously on the calling thread.
			editor.commit();
		}
		
		private void createLevel() {
			// The seed depends only on the level, so a level always gets the same bricks and balls
			// on every retry.
			Random gameGenerator = new Random(level+1234);
			
			// Every start counts as a try, retries included. Callers reset level_tries when a new
			// level begins.
			level_tries++;
								
			bricks.cleanUp();
			
			// The solid brick count is max(10, 50 - (level % 10) * 4). Level 1 gets 46, level 9
			// gets 14, and level 10 gets 50 again. Indices are truncated from nextFloat() *
			// (length - 1), so the last column and row are never picked.
			for (int i = 0; i < Math.max(10, 50 - (level % 10) * 4); i++)
				bricks.bricks[(int)(gameGenerator.nextFloat() * (bricks.bricks.length-1))][(int)(gameGenerator.nextFloat() * (bricks.bricks[0].length - 1))].type = Brick.TYPE_SOLIDBLOCK;
			
			// One free brick toggle is allowed per 10 levels. For example, level 25 gives 2.
			freeBricks = level / 10;

			balls.clear();
			Point emptyBrick = new Point();

			// Add red balls (type 20), those have to leave the screen
			for (int i = 0; i < ((level%20)/5)+1; i++) {
				emptyBrick = bricks.getRandomEmptyBrick(gameGenerator);
				Ball newBall = new Ball(Ball.TYPE_BAD);
				newBall.pX = emptyBrick.x * Bricks.size + 16;
				newBall.pY = emptyBrick.y * Bricks.size + 16;
				newBall.setSize((int)(gameGenerator.nextFloat()*16)+12);
				newBall.mass = newBall.size / 30f;
				balls.add(newBall);
			}

			// Add green balls (type 10), those must stay on the screen
			for (int i = 0; i < (level+17)/20; i++) {				
				emptyBrick = bricks.getRandomEmptyBrick(gameGenerator);
				Ball newBall = new Ball(Ball.TYPE_GOOD);
				newBall.pX = emptyBrick.x * Bricks.size + 16;
				newBall.pY = emptyBrick.y * Bricks.size + 16;
				newBall.setSize((int)(gameGenerator.nextFloat()*12)+16);
				newBall.mass = newBall.size / 30f;
				balls.add(newBall);
			}			
		}
		
		/**
		 * The actual physics engine update.
		 * This is called once for every frame while the level is played.
		 */
		private void updatePhysics() {
			
			float conterAceleration = 1.6f;
			float aX = deviceSensor.getNormalizedX() * conterAceleration;
			float aY = deviceSensor.getNormalizedY() * conterAceleration;
			
			int x, y;
			
			Ball ball;

			float adjustV;
			
			int stepCount;
									
			balls.BallCollision();
			for (int iBall = 0; iBall < balls.size(); iBall++) {
				ball = balls.get(iBall); 
				if (ball.active) {
					// The (1.5 - v/MAX_V) factor weakens acceleration in the direction of travel
					// as speed rises. For example, vX = 0 with aX = 0.5 gives (0 + 1.5 * 0.5) *
					// 0.95 = 0.7125.
					ball.vX = (ball.vX + (1.5f - ball.vX / MAX_V) * aX) * BALL_FRICTION;
					ball.vY = (ball.vY + (1.5f - ball.vY / MAX_V) * aY) * BALL_FRICTION;
										
					if (Math.abs(ball.vX) > MAX_V || Math.abs(ball.vY) > MAX_V) {
						// Both components are scaled by the same factor, so the direction is kept
						// while the larger one is capped at MAX_V. For example, vX = 15 and vY = 6
						// give a factor of 0.8, which yields 12 and 4.8.
						adjustV = 1 / Math.max(Math.abs(ball.vX) / MAX_V, Math.abs(ball.vY) / MAX_V);
						ball.vX *= adjustV;
						ball.vY *= adjustV;
					}
					
					// Substep count equals the larger speed component, at least 1, so each substep
					// moves about one pixel or less and a fast ball cannot pass through a brick.
					// For example, vX = 7.6 and vY = 2 give 7 substeps.
					stepCount = (int)(Math.max(1, Math.max(Math.abs(ball.vX), Math.abs(ball.vY))));
					
									
					for (int i = 0; i < stepCount; i++) {
						// The fraction runs from 0 up to (stepCount-1)/stepCount, so the last
						// substep stops short of the full velocity. ball.move() then applies the
						// whole step.
						ball.ballNext.x = Math.round(ball.pX + ball.vX * (i / (float)stepCount));
						ball.ballNext.y = Math.round(ball.pY + ball.vY * (i / (float)stepCount));
												
						// Collision detection
						int x2 = ball.ballNext.x / Bricks.size;
						int y2 = ball.ballNext.y / Bricks.size;
						
						// Only the 3x3 block of bricks around the ball is tested, clamped to
						// columns 0..14 and rows 0..9.
						for (x = Math.max(0, x2-1); x <= Math.min(x2+1, 14); x++) {
							for (y = Math.max(0, y2-1); y <= Math.min(y2+1, 9); y++) {
								boolean standardCollision = false;
								
								if (bricks.bricks[x][y].isSolid() && bricks.bricks[x][y].rect.intersects(ball.ballNext.x - ball.halfSize, ball.ballNext.y - ball.halfSize, ball.ballNext.x + ball.halfSize, ball.ballNext.y + ball.halfSize)) {
									if (ball.type == Ball.TYPE_BAD)
										bricks.bricks[x][y].highlight(Brick.HIGHLIGHT_RED);
									else
										bricks.bricks[x][y].highlight(Brick.HIGHLIGHT_GREEN);
									
									// Collision with side or corner?
									if (bricks.bricks[x][y].pointInCorner(ball.ballNext)) {
										if (bricks.neighboredSolidBrickCount(ball.ballNext, ball.halfSize) > 1)
											standardCollision = true;
										else
											ball.collideWithEdge(new Point(x,y+1), ball.ballNext); // optimized - use ball.ballNext
									} else
										standardCollision = true;

									if (standardCollision) {
										// left collision - ball will only be set again on current x
										if (((ball.ballNext.y >= y * Bricks.size) & (ball.ballNext.y <= (y+1) * Bricks.size) &  (ball.ballNext.x <= (x * Bricks.size)+12) & !bricks.getBrick(x-1,y).isSolid())) {
											// The rebound speed is the square of the impact speed
											// times BALL_BOUNCE. A hit at 10 comes back at 6, and
											// a hit at 2 at only 0.24, so slow balls barely
											// bounce.
											if (ball.vX > 0) ball.vX = - Math.abs(ball.vX * ball.vX * BALL_BOUNCE);
											ball.setRight(x * Bricks.size +1); 
										}
										
										// right collision - ball will only be set again on current x
										if (((ball.ballNext.y >= y * Bricks.size) & (ball.ballNext.y <= (y+1) * Bricks.size) &  (ball.ballNext.x >= ((x+1) * Bricks.size)-12) & !bricks.getBrick(x+1,y).isSolid())) {
											if (ball.vX < 0) ball.vX = Math.abs(ball.vX * ball.vX * BALL_BOUNCE);
											ball.setLeft((x+1) * Bricks.size -1);
										}
										
										// top collision - ball will only be set again on current y
										if (((ball.ballNext.x >= x * Bricks.size) & (ball.ballNext.x <= (x+1) * Bricks.size) &  (ball.ballNext.y <= (y * Bricks.size)+12) & !bricks.getBrick(x,y-1).isSolid())) {
											if (ball.vY > 0) ball.vY = -Math.abs(ball.vY * ball.vY * BALL_BOUNCE);
											ball.setBottom(y * Bricks.size +1);
										}
										
										// bottom collision - ball will only be set again on current y
										if (((ball.ballNext.x >= x * Bricks.size) & (ball.ballNext.x <= (x+1) * Bricks.size) &  (ball.ballNext.y >= ((y+1) * Bricks.size)-12) & !bricks.getBrick(x,y+1).isSolid())) {
											if (ball.vY < 0) ball.vY = Math.abs(ball.vY * ball.vY * BALL_BOUNCE);
											ball.setTop((y+1) * Bricks.size -1);
										}
										
										// No further steps after this one, as a collision was processed
										i = stepCount;
									}
								}
							}
						}
					}
					
					// A ball is deactivated only once it is more than 5 pixels past the playfield,
					// which is mCanvasWidth by mCanvasHeight rather than the real surface width.
					if (ball.getRight() < -5 | ball.getLeft() > mCanvasWidth+5 | ball.getBottom() < -5 | ball.getTop() > mCanvasHeight+5) {
						ball.active = false;
					}

					// Move ball
					// recalculate rect
					ball.move();
				}
			}
			// after every ball has moved, so balls that leave in the same tick count together
			checkBallState();
		}


	    public void checkBallState() {
	    	int activeGoodBalls = 0;
	    	int inactiveGoodBalls = 0;
	    	
			int activeBadBalls = 0;
			int inactiveBadBalls = 0;
			
			Ball ball;
	  	
			// type 10: green balls, type 20: red balls
			for (int iBall = 0; iBall < balls.size(); iBall++) {
				ball = balls.get(iBall); 
				if (ball.active) {					
					if (ball.type == Ball.TYPE_GOOD)
						activeGoodBalls++;
					else if (ball.type == Ball.TYPE_BAD)
						activeBadBalls++;
				}
				else {
					if (ball.type == Ball.TYPE_GOOD)
						inactiveGoodBalls++;
					else if (ball.type == Ball.TYPE_BAD)
						inactiveBadBalls++;
				}
			}
			
			// A lost green ball wins over clearing the last red ball in the same tick. Physics
			// only runs in GAMEMODE_PLAY, so WIN or LOSE is set once per attempt.
			if (inactiveGoodBalls > 0)
				setGameMode(GAMEMODE_LOSE);
			else if (activeBadBalls == 0)
				setGameMode(GAMEMODE_WIN);
	    }

		/**
		 * The overall game loop, drawing at a fixed frame rate.
		 */
		@Override
		public void run() {
			while (mRun) {
				if (mMode == STATE_RUNNING) {
					// This loop spins without sleeping, and each spin that is too early counts as
					// a skipped frame. INTENDED_TICKS is 1000000000 / 24 = 41666666 ns.
					if ((System.nanoTime() - lastTick) >= INTENDED_TICKS) {
						frames_last_second++; // Measure the FPS

						// Measure the FPS on a regular basis
						if ((System.nanoTime() - last_frame_second) > 1000000000) {
							frames_per_second = frames_last_second;
							frames_last_second = 0;
							this.last_frame_second = System.nanoTime();

							this.frames_skipped = 0;
							this.time_per_frame_ges = 0;
						}

						// Advancing by a fixed step rather than setting lastTick to now lets
						// frames catch up after a slow one. doStart() and resumeGame() reset
						// lastTick so time spent paused is not caught up in a burst.
						lastTick += INTENDED_TICKS;

						Canvas c = null;
						try {
							c = mSurfaceHolder.lockCanvas(null);
							synchronized (mSurfaceHolder) {
								long timeStart = System.nanoTime();

								// Physics for several ticks update
								// Physic update should be done before drawing in order to minimize latency
								if (gameMode == GAMEMODE_PLAY) {
									for (int i = 0; i < PHYSICS_PER_FRAME; i++) {
										updatePhysics();
										// level_time counts physics ticks, not wall time, so
										// pauses and skipped time do not count.
										level_time++;
									}
								}

								// Draw game screen
								drawGame(c);

								// lastLevel equals level only while the level that was played is
								// selected. Otherwise a level picked with the arrows is shown as a
								// start screen.
								if (level == lastLevel) {
									if (gameMode == GAMEMODE_LOSE)
										drawScreenLose(c);																			
									else if (gameMode == GAMEMODE_WIN)
										drawScreenWin(c);
								} else {
									drawScreenWinLoseCommon(c);
									// draw Tap screen to play this level
									c.drawText("Tap screen to play this level", mCanvasWidth /2, 280, p_GAMETEXT_TITLE);
									
									drawStartScreen(c);
								}
								
								time_per_frame_ges += (System.nanoTime() - timeStart);
							}
						} finally {
							// do this in a finally so that if an exception is thrown
							// during the above, we don't leave the Surface in an
							// inconsistent state
							if (c != null) {
								mSurfaceHolder.unlockCanvasAndPost(c);
							}
						}

					} else {						
						this.frames_skipped++;
					}
				}
			}
		}

		/**
		 * Draws game screen
		 * 
		 * @param canvas
		 */
		private void drawGame(Canvas canvas) {					
			canvas.save();
			// Draw the background image. Operations on the Canvas accumulate
			// so this is like clearing the screen.			
			canvas.drawBitmap(iGame_bg, 0, 0, null);

			bricks.draw(canvas);
			balls.draw(canvas);				
			canvas.drawBitmap(iGame_hud, 0, 0, null);
			
			// The strip beyond the 3:2 playfield is filled using the small text paint's black
			// colour.
			if (mRealCanvasWidth > mCanvasWidth) {
				canvas.drawRect(mCanvasWidth, 0, mRealCanvasWidth, mCanvasHeight, p_GAMETEXT_SMALL);
				canvas.drawBitmap(iGraviturnVert, mCanvasWidth +8 , 0, null);
			}			

			canvas.drawText("fps: "+ this.frames_per_second, 30, 310, p_GAMETEXT_SMALL);
			canvas.drawText(Integer.toString(level), 19, 26, p_GAMETEXT_SMALL);
			canvas.drawText(Integer.toString(freeBricks), 55, 26, p_GAMETEXT_SMALL);
			// level_time is shown as level_time / 40 and (level_time % 40) * 2.5. For example, 85
			// gives "2:12". A zero is padded below 4 because 4 * 2.5 = 10, so 3 gives "0:07".
			if (level_time % 40 < 4)
				canvas.drawText(Integer.toString(level_time / 40) + ":0" + Integer.toString((int)((level_time % 40)* 2.5)), 100, 26, p_GAMETEXT_SMALL);
			else
				canvas.drawText(Integer.toString(level_time / 40) + ":" + Integer.toString((int)((level_time % 40)* 2.5)), 100, 26, p_GAMETEXT_SMALL);
			
			if (this.gameMode == GAMEMODE_HINT) {
				canvas.drawBitmap(iOverlay, 0, 150, null);
				
				for (int i = 0; i <= 2; i++)					
					canvas.drawText(hint_text[i], mCanvasWidth / 2, i*20 + 180, p_GAMETEXT_SMALL);
				
				canvas.drawText("[ Tap screen to continue ]", mCanvasWidth / 2, 245, p_GAMETEXT_SMALL);
			}
			
			canvas.restore();
		}
		
		private void drawStartScreen(Canvas canvas) {
			canvas.drawBitmap(iLogo, mCanvasWidth /2 - 144, mCanvasHeight /2 - 40, null);
		}
		
		private void drawScreenLose(Canvas canvas) {
			drawScreenWinLoseCommon(canvas);
			
			canvas.drawBitmap(iScreen_failed, 47, 90, null);
			
			// draw Tap screen to retry
			canvas.drawText("Tap screen to retry", mCanvasWidth /2, 280, p_GAMETEXT_TITLE);
		}
		
		private void drawScreenWin(Canvas canvas) {									
			drawScreenWinLoseCommon(canvas);			
			
			canvas.drawBitmap(iScreen_win, 47, 90, null);	
			
			// Server statistics text
			canvas.drawText(serverLevelStats.currentText, mCanvasWidth /2, 215, p_GAMETEXT_SMALL);
			
			// draw Tap screen to play next level
			canvas.drawText("Tap screen to play next level", mCanvasWidth /2, 280, p_GAMETEXT_TITLE);
			
			// Retry button
			canvas.drawBitmap(iBtn_retry, 273, 40, null);
			
			// Current level time
			if (level_time % 40 < 4)
				canvas.drawText(Integer.toString(level_time / 40) + ":0" + Integer.toString((int)((level_time % 40)* 2.5)), 387, 126, p_GAMETEXT_SMALL);
			else
				canvas.drawText(Integer.toString(level_time / 40) + ":" + Integer.toString((int)((level_time % 40)* 2.5)), 387, 126, p_GAMETEXT_SMALL);
			
			// Best player's time
			canvas.drawText(serverLevelStats.str_player_min_time, 387, 156, p_GAMETEXT_SMALL);
			
			// Fastest solver
			canvas.drawText(serverLevelStats.str_min_time, 387, 186, p_GAMETEXT_SMALL);
		}
		
		private void drawScreenWinLoseCommon(Canvas canvas) {
			canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, p_OVERLAY_DARK);
		
			if (this.level > 1) {
				canvas.drawBitmap(iScreen_arrow_left, 55, 45, null);
			}
			
			if (this.level < maxLevel) {
				canvas.drawBitmap(iScreen_arrow_right, 225, 45, null);
			}
			
			canvas.drawText("Level "+this.level, 148, 80, p_GAMETEXT_TITLE);
		}

	}
}
