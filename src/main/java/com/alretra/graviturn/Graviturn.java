/*
 * Activity that hosts the GameView and drives its GameThread from the Android lifecycle and the
 * options menu. onCreate reads level and maxLevel from the default shared preferences and starts
 * the thread, and onPause writes them back under the same keys. The menu pauses the thread while
 * it is open and resumes it when it closes. A screen-bright wake lock is taken in onResume and
 * released in onPause, which also finishes the activity, so leaving the screen ends it.
 */
package com.alretra.graviturn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class Graviturn extends Activity {
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_EX = 102;
	private static final int DIALOG_ABOUT = 101;
	private static final int DIALOG_RESET_YES_NO = 100;
	
	/**
	 * Menu item ids counted up from Menu.FIRST and matched in onOptionsItemSelected.
	 */
	private static final int MENU_RESET = Menu.FIRST;
    private static final int MENU_RESTART = Menu.FIRST + 1;
    private static final int MENU_ABOUT = Menu.FIRST + 2;
    private static final int MENU_EXIT = Menu.FIRST + 3;
    private static final int MENU_EX = Menu.FIRST + 4;
    
	private GameView.GameThread mGameThread;
    private GameView mGameView;
    
    protected PowerManager.WakeLock mWakeLock;
    
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_RESET_YES_NO:
			return new AlertDialog.Builder(Graviturn.this)
			.setTitle("Do you really want to start from the beginning (Level 1)?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				// Both level and maxLevel drop to 1 before doStart, so the run begins at level 1
				// and the next save stores 1 for both.
				public void onClick(DialogInterface dialog, int whichButton) {
					mGameThread.level = 1;
					mGameThread.maxLevel = 1;
					mGameThread.doStart();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
		case DIALOG_ABOUT:
			return new AlertDialog.Builder(Graviturn.this)
			.setTitle("About Graviturn 1.05")
			.setMessage("(c) 2010 Alex Sample \nhttp://graviturn.example\n\nIf you have questions, problems or feature "+
						"requests don't hesitate to contact me :)")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setNeutralButton("Visit website", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
	          		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://graviturn.example"));
	          		startActivity(myIntent);
	          	}
			})
			.create();
		case DIALOG_EX:
			return new AlertDialog.Builder(Graviturn.this)
				.setTitle("Graviturn Ex")
				.setMessage("Are you looking for bigger challenges? \nThen you should try Graviturn Ex, the "+
						"extended version of this game, with features like:\n"+
						"- black holes, bouncing bricks and special items\n"+
						"- completely new set of levels\n"+
						"- improved graphics - even more fun!") 
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setPositiveButton("Visit market", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
		          		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.alretra.graviturnex"));
		          		startActivity(myIntent);
		          	}
				})
				.create();
		}
		return null;
	}
	
	/**
	 * Adds five items with the ids above; returning true lets the menu be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, MENU_RESET, 0, R.string.menu_reset)
        	.setIcon(android.R.drawable.ic_media_previous);
        menu.add(0, MENU_RESTART, 0, R.string.menu_restart)
        	.setIcon(android.R.drawable.ic_menu_revert);
        menu.add(0, MENU_ABOUT, 0, R.string.menu_about)
        	.setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, MENU_EXIT, 0, R.string.menu_exit)
        	.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        menu.add(0, MENU_EX, 0, R.string.menu_ex)
        	.setIcon(R.drawable.graviturn_ex);

        return true;
    }
	
	public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Resumes the thread that onPrepareOptionsMenu paused.
        mGameThread.resumeGame();    
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Runs each time the menu is about to open, so the game pauses on every opening, not only
    	// the first.
    	mGameThread.pause();
        return super.onPrepareOptionsMenu(menu);
    }
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean retValue = true;
	        switch (item.getItemId()) {
	        case MENU_RESET:
	            showDialog(DIALOG_RESET_YES_NO);
	            break;
	        case MENU_RESTART:
	        	 mGameThread.doStart();
	            break;
	        case MENU_EXIT:
	            // Calling onPause directly releases the wake lock and saves progress before
	            // finish.
	            onPause();
	            finish();
	            break;
	        case MENU_ABOUT:
	        	showDialog(DIALOG_ABOUT);
	            break;
	        case MENU_EX:
	        	showDialog(DIALOG_EX);
	        	break;
	        default:
	            // Unknown ids return false so the framework can handle them elsewhere.
	            retValue = false;
	        }
	        return retValue;
	    }
	    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // requesting to turn the title OFF
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The title feature is requested above this call because window features can't be
        // requested once content is set.
        setContentView(R.layout.game_layout);
        
        mGameView = findViewById(R.id.game);
        mGameThread = mGameView.getGameThread();
        
        SharedPreferences prefs = PreferenceManager
    										.getDefaultSharedPreferences(getApplicationContext());
    									
    	// Saved progress is read before doStart; on a first run both values default to 1.
    	mGameThread.level = prefs.getInt("gt_level", 1);
    	mGameThread.maxLevel = prefs.getInt("gt_maxlevel", 1);
        mGameView.setMAd(findViewById(R.id.ad));
        
        mGameThread.doStart();
        mGameThread.setGameMode(GameView.GameThread.GAMEMODE_LOSE);
        mGameThread.lastLevel = -1;
    }
         
    private void saveGame() {
    	SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(getApplicationContext());
    	
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("gt_level", mGameThread.level);
    	editor.putInt("gt_maxlevel", mGameThread.maxLevel);
    	// commit writes synchronously, so the values are stored before onPause goes on to finish
    	// the activity.
    	editor.commit();
    }
    
	 @Override
	    protected void onResume() {
	        super.onResume();
	        mGameView.getGameThread().resumeGame();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A new lock is created and acquired on every resume, keeping the screen on and bright
            // while the game is in front.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Graviturn");
            mWakeLock.acquire();
	    }

	    @Override
	    protected void onPause() {
	        // Only a held lock is released, so a second call, as can follow the exit item's direct
	        // call, leaves it alone.
	        if (mWakeLock.isHeld()) {
	                mWakeLock.release();
	        }
	        super.onPause();
	        saveGame();
	        // Finishing here keeps the activity out of the background, so coming back goes through
	        // onCreate and reloads the saved level.
	        finish();
	    }
}
