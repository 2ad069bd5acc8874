/*
 * Holds the 15 by 10 grid of Brick cells, 480 by 320 pixels at 32 each, and caches their drawing
 * in an offscreen bitmap. reDraw paints the background and each solid brick into it, sets the
 * neighbour flags and rebuilds activeBricks, while draw copies the bitmap and then adds the
 * highlights. A type change, for example from toggleSolid, shows only after reDraw runs.
 */
package com.alretra.graviturn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Random;

public class Bricks {
	public Brick bricks[][];
	public static final int size = 32;
	
	
	LinkedList<Brick> activeBricks;
	
	private Bitmap brickBitmap;
	private Canvas brickCanvas;
	
	
	private boolean reDrawing;
	
	private Bitmap bBackground;
	
	public Bricks(Bitmap bmpBackground) {
		bricks = new Brick[15][10];
		activeBricks = new LinkedList<Brick>();
		cleanUp();
		
		brickBitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.RGB_565);
		brickCanvas = new Canvas(brickBitmap);
		
		bBackground = bmpBackground;
    }
	
	public void cleanUp() {
		for (int i=0; i<bricks.length; i++) {
			for (int j=0; j<bricks[i].length; j++) {
				bricks[i][j] = new Brick(i,j);
			}
		}
	}
	
	public void draw(Canvas canvas) {
		
		canvas.drawBitmap(brickBitmap, 0, 0, null);
	
		if (!reDrawing) {
			for (int i=0; i<activeBricks.size(); i++) {
				Brick b = activeBricks.get(i);
				b.drawHighlights(canvas);
			}
		}
	}
	
	public void reDraw() {
		brickCanvas.drawBitmap(bBackground, 0, 0, null);
		reDrawing = true;
		activeBricks.clear();
		for (int i=0; i<bricks.length; i++) {
			for (int j=0; j<bricks[i].length; j++) {
				if (bricks[i][j].type > Brick.TYPE_NONE) {
					// Neighbours outside the grid come back from getBrick as non-solid, so cells
					// on the grid border always draw their outer line.
					bricks[i][j].solidLeft = getBrick(i-1,j).isSolid();
					bricks[i][j].solidTop = getBrick(i,j-1).isSolid();
					bricks[i][j].solidRight = getBrick(i+1,j).isSolid();
					bricks[i][j].solidBottom = getBrick(i,j+1).isSolid();
					activeBricks.add(bricks[i][j]);
					bricks[i][j].draw(brickCanvas);
				}
			}
		}
		reDrawing = false; 
	}
	
	public void toggleSolid(Point pos) {
		if (getBrick(pos.x,pos.y).isSolid()) {
			getBrick(pos.x,pos.y).type = Brick.TYPE_NONE;
		} else {
			getBrick(pos.x,pos.y).type = Brick.TYPE_SOLIDUSERBLOCK;
		}
	}
	
	public int neighboredSolidBrickCount(Point p, int ballSize) {
		int neighBoredBrick = 0;
    	
    	 // Tests the centre cell plus four cells offset by ballSize diagonally, which may be the
    	 // same cell: p = (40, 40) with ballSize 4 maps all five to cell (1, 1), giving 5 if it is
    	 // solid.
    	 if (getBrick(p.x/size,p.y/size).isSolid()) neighBoredBrick++;
         if (getBrick((p.x-ballSize)/size,(p.y-ballSize)/size).isSolid()) neighBoredBrick++;
         if (getBrick((p.x-ballSize)/size,(p.y+ballSize)/size).isSolid()) neighBoredBrick++;
         if (getBrick((p.x+ballSize)/size,(p.y-ballSize)/size).isSolid()) neighBoredBrick++;            
         if (getBrick((p.x+ballSize)/size,(p.y+ballSize)/size).isSolid()) neighBoredBrick++;
         
         return neighBoredBrick;
	}
	
	public Brick getBrick(int x, int y) {
		if (x>=0 & x<bricks.length & y>=0 & y<bricks[0].length) {
			return bricks[x][y];
	    } else {
	        // Out-of-range indices get a fresh empty brick, so the array is never indexed outside
	        // its bounds and changes made to that brick are lost.
	        return new Brick(0,0);
	    }
	}
	
	public Point getRandomEmptyBrick(Random gameGenerator) {
		int c = 0;
		Point r = new Point(0,0);
		do {
			c++;
			// (gaussian + 2) / 4 centres picks on the grid middle: a draw of 0 gives 0.5 * 13 =
			// 6.5, cast to x = 6, and 0.5 * 8 = 4 for y.
			r.x = (int) (((gameGenerator.nextGaussian()+2)/4) * (bricks.length-2));
			r.y = (int) (((gameGenerator.nextGaussian()+2)/4) * (bricks[0].length-2));
			// Rejects picks outside the grid, the cells (0, 0) and (1, 0), and solid cells; after
			// 5000 failed tries the method returns (0, 0).
			if (r.x>=0 && r.x<bricks.length && r.y>=0 && r.y<bricks[0].length &&
					((r.y == 0) & (r.x == 0 | r.x == 1)) == false && !bricks[r.x][r.y].isSolid()) return r;
		} while (c<5000);
		r = new Point(0,0);
		
		return r;
	}
}
