/*
 * One square cell of the 32-pixel brick grid: its pixel position and rect come from its grid
 * indices, its type decides whether it is solid, and a signed highlight counter drives a red or
 * green outline that fades frame by frame. The four solid* flags are set from outside from the
 * neighbouring cells, and both draw methods skip every edge that faces a solid neighbour, so
 * joined bricks show a single outer outline.
 */
package com.alretra.graviturn;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class Brick {
	
	public static Paint PAINT_SOLIDBLOCK = new Paint();
	public static Paint PAINT_SOLIDUSERBLOCK = new Paint();
	public static Paint PAINT_BLOCK_STROKE = new Paint();
	public static Paint PAINT_BLOCK_STROKE_HL = new Paint();
	static {
		PAINT_SOLIDBLOCK.setColor(Color.rgb(58,160,219));
		PAINT_SOLIDBLOCK.setStyle(Paint.Style.FILL);
		PAINT_SOLIDBLOCK.setAlpha(60);
		PAINT_SOLIDBLOCK.setStrokeWidth(2);
		
		PAINT_SOLIDUSERBLOCK.setColor(Color.rgb(60,192,255));
		PAINT_SOLIDUSERBLOCK.setStyle(Paint.Style.FILL);
		PAINT_SOLIDUSERBLOCK.setAlpha(60);
		PAINT_SOLIDUSERBLOCK.setStrokeWidth(2);
		
		PAINT_BLOCK_STROKE.setColor(Color.rgb(58,160,219));
		PAINT_BLOCK_STROKE.setStyle(Paint.Style.STROKE);
		PAINT_BLOCK_STROKE.setAlpha(190);
		PAINT_BLOCK_STROKE.setStrokeWidth(2);
		PAINT_BLOCK_STROKE.setAntiAlias(false);
		
		PAINT_BLOCK_STROKE_HL.setColor(Color.rgb(255,0,0));
		PAINT_BLOCK_STROKE_HL.setStyle(Paint.Style.STROKE);
		PAINT_BLOCK_STROKE_HL.setAlpha(255);
		PAINT_BLOCK_STROKE_HL.setStrokeWidth(2);
		PAINT_BLOCK_STROKE.setAntiAlias(false);
	}
	
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SOLIDBLOCK = 1;
	public static final int TYPE_SOLIDUSERBLOCK = 2;
	
	public static final int HIGHLIGHT_RED = 1;
	public static final int HIGHLIGHT_GREEN = 2;
	
	public int type = TYPE_NONE;
	public int highlight = 0;
	
	public static final int size = 32;
	
	public boolean solidLeft = false;
	public boolean solidTop = false;
	public boolean solidRight = false;
	public boolean solidBottom = false;
	
	public Rect rect = new Rect();
	
	public int pX, pY;

	/**
	 * Grid indices become pixels: indices (2, 3) give pX = 64, pY = 96 and a rect spanning 64..96
	 * by 96..128.
	 */
	public Brick(int posX, int posY) {
		pX = posX * size;
		pY = posY * size;
		rect.left = pX;
		rect.right = pX+size;
		rect.top = pY;
		rect.bottom = pY+size;
	}
	
	public boolean isSolid() {
		return (type != TYPE_NONE);
	}
	
	/**
	 * It is true only when the point lies diagonally outside all four sides.
	 */
	public boolean pointInCorner(Point pos) {
		// Each side test is strict, so a point exactly on an edge line, or beyond only one side,
		// is not in a corner; pos must be in pixels, like pX and pY.
		return 	((pos.x<pX & pos.y<pY) | 
				(pos.x>pX+size & pos.y<pY) |
				(pos.x<pX & pos.y>pY+size) |
				(pos.x>pX+size & pos.y>pY+size));
	}
	
	public void fadeHighlight() {
		if (highlight>=1) highlight--;
		else if (highlight<=-1) highlight++;
	}
	
	/**
	 * Red pushes the counter down and green pushes it up by 10 per call, clamped to -50..50, so
	 * its sign picks the colour and its magnitude the strength.
	 */
	public void highlight(int type) {
		if (type==HIGHLIGHT_RED) {
			highlight = Math.max(-50, highlight-10);
		} else if (type==HIGHLIGHT_GREEN) {
			highlight = Math.min(50, highlight+10);
		}
	}
	
	public void draw(Canvas canvas) {
		
		switch (this.type) {
		case TYPE_SOLIDBLOCK:
			canvas.drawRect(pX,pY,pX+size,pY+size, PAINT_SOLIDBLOCK);
			break;
		case TYPE_SOLIDUSERBLOCK:
			canvas.drawRect(pX,pY,pX+size,pY+size, PAINT_SOLIDUSERBLOCK);
			break;
		}
		
		if (solidLeft==false) canvas.drawLine(pX, pY, pX, pY+size, PAINT_BLOCK_STROKE);
		if (solidRight==false) canvas.drawLine(pX+size, pY, pX+size, pY+size, PAINT_BLOCK_STROKE);
		
		if (solidTop==false)  canvas.drawLine(pX, pY, pX+size, pY, PAINT_BLOCK_STROKE);
		if (solidBottom==false) canvas.drawLine(pX, pY+size, pX+size, pY+size, PAINT_BLOCK_STROKE);
	}
	
	public void drawHighlights(Canvas canvas) {
		// Magnitudes below 4 are not drawn, and each drawn frame first fades the counter by one: a
		// single green hit of 10 is drawn at 9 with alpha 18, then for six more frames until it
		// reaches 3.
		if (this.isSolid() && Math.abs(highlight)>3) {
			this.fadeHighlight();
			if (highlight>0) PAINT_BLOCK_STROKE_HL.setColor(Color.rgb(0,255,0));
			else PAINT_BLOCK_STROKE_HL.setColor(Color.rgb(255,0,0));
			PAINT_BLOCK_STROKE_HL.setAlpha(Math.abs(highlight*2));
			if (solidLeft==false) canvas.drawLine(pX, pY, pX, pY+size, PAINT_BLOCK_STROKE_HL);
			if (solidRight==false) canvas.drawLine(pX+size, pY, pX+size, pY+size, PAINT_BLOCK_STROKE_HL);
			
			if (solidTop==false)  canvas.drawLine(pX, pY, pX+size, pY, PAINT_BLOCK_STROKE_HL);
			if (solidBottom==false) canvas.drawLine(pX, pY+size, pX+size, pY+size, PAINT_BLOCK_STROKE_HL);
		}
	}
}
