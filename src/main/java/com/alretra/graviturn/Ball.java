/*
 * Models one ball as a circle centred on (pX, pY) that moves by its velocity times mass on each
 * move() call and is drawn with a pulsing outline coloured by its type. collideWithEdge bounces
 * the velocity off the nearest brick-grid corner, sized by Bricks.size, and uses colCount, which
 * move() counts down, to stop repeated bounces off one brick. The edge getters and setters convert
 * between centre and bounding box through halfSize, so size changes must go through setSize.
 */
package com.alretra.graviturn;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class Ball {
	
	/**
	 * These paints are static and shared by every ball, and draw() overwrites their alpha on each
	 * call.
	 */
	public static Paint PAINT_BASE = new Paint();
	public static Paint PAINT_GOOD = new Paint();
	public static Paint PAINT_BAD = new Paint();
	static {
		PAINT_BASE.setStyle(Paint.Style.STROKE);
		PAINT_BASE.setStrokeWidth(3);
		PAINT_BASE.setAntiAlias(true);
		PAINT_BASE.setAlpha(200);
		PAINT_GOOD.setStyle(PAINT_BASE.getStyle());
		PAINT_GOOD.setStrokeWidth(PAINT_BASE.getStrokeWidth());
		PAINT_GOOD.setAntiAlias(true);
		PAINT_GOOD.setAlpha(PAINT_BASE.getAlpha());
		PAINT_GOOD.setColor(Color.rgb(90, 190, 10));
		PAINT_BAD.setStyle(PAINT_BASE.getStyle());
		PAINT_BAD.setStrokeWidth(PAINT_BASE.getStrokeWidth());
		PAINT_BAD.setAntiAlias(true);
		PAINT_BAD.setAlpha(PAINT_BASE.getAlpha());
		PAINT_BAD.setColor(Color.rgb(200, 60, 60));
	}
	
	public static final int TYPE_GOOD = 10;
	public static final int TYPE_BAD = 20;
	
	int type = 0;
	boolean active = true;
	
	
	public float pX = 0;
	public float pY = 0;
	
	public float lastX = 0;
	public float lastY = 0;
	
	public Point ballNext = new Point();
	
	public float vX = 0;
	public float vY = 0;
	
	public float mass = 0;
	
	public Paint brush = new Paint();
	
	public int collisionCount = 0;
	
	public int size = 64;
	/**
	 * halfSize is computed once here, so assigning size directly leaves it stale; setSize keeps
	 * both in step.
	 */
	public int halfSize = size / 2;
	
	public int ticks = 0;
	
	public Point lastBrick = new Point();
	
	public double getLeft() {
		return pX-halfSize;
	}
	
	public double getTop() {
		return pY-halfSize;
	}
	
	public double getRight() {
		return pX+halfSize;
	}
	
	public double getBottom() {
		return pY+halfSize;
	}
	
	public float getCenterX() {
		return pX;
	}
	
	public float getCenterY() {
		return pY;
	}
	
	public void setLeft(float value) {
		pX = value + halfSize;
	}
	
	public void setTop(float value) {
		pY = value + halfSize;
	}
	
	public void setRight(float value) {
		pX = value - halfSize;
	}
	
	public void setBottom(float value) {
		pY = value - halfSize;
	}
	
	public void setSize(int value) {
		size = value;
		halfSize = size / 2;
	}
	
	public Paint getPaint() {
		Paint retPaint;
		switch(type) {
		case TYPE_GOOD:
			retPaint = PAINT_GOOD;
			break;
		case TYPE_BAD:
			retPaint = PAINT_BAD;
			break;
		default:
			retPaint = PAINT_BASE;
		break;
		}
		return retPaint;
	}
	
	public void draw(Canvas canvas) {
		Paint p = getPaint();
		// The phase ticks%50/50*3.14 runs from 0 to about 3.08, so sin rises to 1 and falls back
		// and alpha pulses between 150 and 250; at ticks%50 = 25 the phase is 1.57 and alpha is
		// about 250.
		p.setAlpha((int)(100*Math.sin(ticks%50/50f*3.14))+150);
		canvas.drawCircle(getCenterX(), getCenterY(), halfSize, p);
	}
	
	public Ball(int type) {
		this.type = type;
		// A random start tick from 0 to 999 keeps the balls' pulses out of phase.
		ticks = (int)(Math.random()*1000);
	}
	
	public void move(){
		lastX = pX;
		lastY = pY;
		pX += vX*mass;
		pY += vY*mass;
		ticks++;
		if (ticks>10000000) ticks = 0;
		// Counting down by one per move undoes the +2 that collideWithEdge adds for each repeated
		// hit on the same brick.
		if (colCount>0) {
			colCount--;
		}
	}
	
	// fast approximation of the square root by manipulating the double's bits
	public static double sqrt(double a) {
	  long val = Double.doubleToLongBits(a);

	  val = val >> 32;
	  val += 1072632448l;    //new 0 in the exponent and add the inverted bias
	  val = val << 31;       //remove the first 32 bits and shift back to position
	  return Double.longBitsToDouble(val);
	}
	
	public int colCount = 0;
	
	public void collideWithEdge(Point BrickPos, Point ballNext) {
			
			// Snaps the point to the nearest grid corner: with Bricks.size 32 and ballNext.x = 50,
			// 50/32 = 1.5625 rounds to 2, so bX = 64 and gX = 14.
			float bX = Math.round(ballNext.x / (float) Bricks.size) * Bricks.size; 
			float bY = Math.round(ballNext.y / (float) Bricks.size) * Bricks.size; 
            
	        float gX = bX-ballNext.x;
	        float gY = bY-ballNext.y;
	        
	        // A new brick resets colCount to 0, while each repeat on the same brick adds 2, so two
	        // repeats without enough move() calls between them push it past 3 and the bounce below
	        // is skipped.
	        if (lastBrick.equals(BrickPos)) {
	        	colCount+=2;
	        } else {
	        	colCount = 0;
	        	lastBrick.x = BrickPos.x;
	        	lastBrick.y = BrickPos.y;
	        }
	         
	        float distance = (float) sqrt(gX*gX+gY*gY);
	              
	      
	        if (distance<=halfSize & colCount<=3) {
		        float v = (float) sqrt(this.vX*this.vX+this.vY*this.vY);
		        float newVX = this.vX / v;
		        float newVY = this.vY / v;
	        
	            //Normalen bestimmen
		        float nX = -gY / distance;
		        float nY = gX / distance;
	        
	            //Skalarprodukt bestimmen
		        float dot = newVX * nX + newVY * nY;
	        
	            //Achtung: der Vektor der Normalen wird mit dem Skalarprodukt multipliziert
	            //damit werden die Geschwindigkeitsteile parallel zur Wand beibehalten, die
	            //orthogonal jedoch invertiert.
		        float wX = newVX - 2 * (newVX-dot*nX);
		        float wY = newVY - 2 * (newVY-dot*nY);
	        
	            //Geschwindigkeit = Richtungsvektor der Abpralls*Länge der Geschwindigkeit
		        float multi = (float) (v/sqrt(wX*wX+wY*wY));
		        this.vX = wX*multi;
		        this.vY = wY*multi;
	        }
	}
}
