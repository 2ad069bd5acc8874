package com.alretra.graviturn;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.LinkedList;

/**
 * List of balls that also handles ball-ball collision, area counting and drawing.
 */
public class BallList extends LinkedList<Ball> {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Checks every ordered pair, including a ball with itself. For the self pair the distance is 0
	 * and min_distance is positive, so the division gives NaN. relative_velocity is then NaN, and
	 * NaN < 0 is false, so the pair is skipped.
	 */
	public void BallCollision() {
		
	    int j;
	    float dX;
	    float dY;
	    float distance;
	    float min_distance;
	    float sin;
	    float cos;
	    float vecX;
	    float vecY;
	    float speed;
	    float p;
	        
	
	    
		for (int iBall=0; iBall<size(); iBall++) {
			Ball a = get(iBall);
			// Counts down once per call, with no lower limit in this method.
			a.collisionCount--;
			
			for(j=0;j<this.size();j++){
                // Es werden alle möglichen Kreispaare miteinander untersucht 
				Ball b = get(j);

                dX = b.pX - a.pX;
                dY = b.pY - a.pY;
                
                // Unlike Ball.sqrt, this is the exact root. Contact tests here depend on the exact
                // distance.
                distance = (float) Math.sqrt(Math.pow(dX,2) + Math.pow(dY,2));
                min_distance = a.halfSize + b.halfSize;
                
             
                
                if (distance < min_distance) { // Es besteht Berührung zwischen den Kreisen 
	                float dist_x = dX / distance; // Der Abstand wird für eine  
	                float dist_y = dY / distance; // Normalisierung auf 1 gebracht 
	  
	                // Uses the unnormalised dX/dY. Only the sign is used, so the scale does not
	                // matter.
	                float relative_velocity = (b.vX - a.vX) * dX + // Skalarprodukt zwischen dem 
	                (b.vY - a.vY) * dY; // Abstandsvektor und dem Relativgeschwindigkeitsvektor 
	                       
	                // A negative value means the balls are approaching. Separating pairs are left
	                // alone, which keeps a pair from bouncing twice.
	                if (relative_velocity < 0) {
	                
	                // Falls das Produkt negativ ist, nähern sich die Kreise gerade an. 

                    p = 0.9f * (a.vX * dist_x + 
                    a.vY * dist_y) - 
                    (b.vX * dist_x + b.vY * dist_y); // Mit Energieerhaltung 

                        vecX = dist_x * p; // Endgeschwindigkeiten parallel zum Abstandsvektor 
                        vecY = dist_y * p;

                        // The push is half the overlap. For example, an overlap of 10 gives speed
                        // 5, which rot scales to 2.5 per axis step.
                        speed = (min_distance - distance) / 2;
                        
                            // Umwandlung der parallelen Geschwindigkeit in Rotations-Geschwindigkeit 
                            
                            float rot = 0.5f; // Je weiter die Grenzrichtung abweichen soll, desto höher 
                                          // ist dieser Parameter 
                            
                            if(Math.abs(a.pX - b.pX) < 0.1) 
                            { 
                                if(a.pY > b.pY) { 
                                    a.vY += speed * rot; 
                                    b.vY -= speed * rot; 
                                } 
                                else { 
                                    a.vY -= speed * rot; 
                                    b.vY += speed * rot; 
                                } 
                            } 
                            else { 
                                // w is the angle between the line of centres and the vertical:
                                // sin gives the push's horizontal share, cos its vertical one.
                                float w = (float) Math.atan(Math.abs((b.pX - a.pX) / (b.pY - a.pY))); 
                                
                                sin = (float) Math.sin(w); 
                                cos = (float) Math.cos(w); 
                                
                                if(a.pX > b.pX) { 
                                    a.vX += speed * sin * rot; 
                                    b.vX -= speed * sin * rot; 
                                } 
                                else { 
                                    a.vX -= speed * sin * rot; 
                                    b.vX += speed * sin * rot; 
                                } 
                                if(a.pY > b.pY) { 
                                    a.vY += speed * cos * rot; 
                                    b.vY -= speed * cos * rot; 
                                } 
                                else { 
                                    a.vY -= speed * cos * rot; 
                                    b.vY += speed * cos * rot; 
                                } 
                            }                    
        
                        
                    // damping
                    
                         // Bestimmung der Geschwindigkeit der Kreise nach dem Stoß 
                        a.vX = (a.vX - vecX) * damping; 
                        a.vY = (a.vY - vecY) * damping; 
                        b.vX = (b.vX + vecX) * damping; 
                        b.vY = (b.vY + vecY) * damping; 
                            
                        } 
                } 
            }
		}
	}
	
	/**
	 * Counts ball centres inside r, truncated to int. The Rect contains check excludes the right
	 * and bottom edges.
	 */
	public int BallsInArea(Rect r) {
		int ballCount = 0;
		
		for (int iBall=0; iBall<size(); iBall++) {
			Ball ball = get(iBall);
			if (r.contains((int)ball.pX, (int)ball.pY)) ballCount++;
		}
		
		return ballCount;
	}
	
	public void draw(Canvas canvas) {
		
		for (int iBall=0; iBall<size(); iBall++) {
			Ball ball = get(iBall);
			ball.draw(canvas);

		}
	}
	
	private static final float damping = 0.70f;

  }
