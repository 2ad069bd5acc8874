/*
 * Exercises Ball and BallList directly, with no running game. The ball helper gives a bad-type
 * ball of size 12 at a chosen centre with a chosen horizontal speed, and the tests call the edge,
 * bounce and collision methods by hand and read back positions and velocities.
 */
package com.alretra.graviturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ball rules under tilting: edges, corner bounces and ball-ball collisions. */
@RunWith(RobolectricTestRunner.class)
public class BallsTest {

	private static Ball ball(float x, float y, float vX) {
		Ball ball = new Ball(Ball.TYPE_BAD);
		ball.setSize(12);
		ball.pX = x;
		ball.pY = y;
		ball.vX = vX;
		return ball;
	}

	@Test
	public void edgesFollowHalfSizeAfterSetSize() {
		// With size 13 the half-size works out to 6: 100 - 6 = 94 and 100 + 6 = 106 across, 50 - 6
		// = 44 at the top, and setBottom(100) puts the centre at 100 - 6 = 94.
		Ball ball = ball(100, 50, 0);
		ball.setSize(13);
		assertEquals(94, ball.getLeft(), 0);
		assertEquals(106, ball.getRight(), 0);
		assertEquals(44, ball.getTop(), 0);
		ball.setBottom(100);
		assertEquals(94, ball.pY, 0);
	}

	@Test
	public void collideWithEdgeBouncesOffACornerUntilColCountLocksOut() {
		Ball ball = ball(30, 30, 3);
		Point next = new Point(30, 30); // up and left of the corner at (32,32)
		// A ball moving right that hits the corner of brick (1,2) comes away moving up, with vX
		// near 0 and vY near -3.
		ball.collideWithEdge(new Point(1, 2), next);
		assertEquals(0, ball.vX, 0.3);
		assertEquals(-3, ball.vY, 0.3);

		ball.vX = 3;
		ball.vY = 0;
		ball.collideWithEdge(new Point(1, 2), next);
		assertEquals(0, ball.vX, 0.3);
		ball.vX = 3;
		ball.vY = 0;
		ball.collideWithEdge(new Point(1, 2), next); // the third hit on one brick: no bounce
		assertEquals(3, ball.vX, 0);
		assertEquals(0, ball.vY, 0);

		ball.collideWithEdge(new Point(2, 2), next); // a new brick resets the count
		assertEquals(-3, ball.vY, 0.3);
	}

	@Test
	public void anApproachingPairBouncesAndASeparatingPairIsLeftAlone() {
		BallList balls = new BallList();
		// The centres are 8 apart at size 12, so the balls overlap while closing at 2 each; both
		// speeds flip sign. With the speeds reversed so they separate, the same overlap leaves
		// them unchanged.
		Ball a = ball(100, 100, 2), b = ball(108, 100, -2);
		balls.add(a);
		balls.add(b);
		balls.BallCollision();
		assertTrue(a.vX < 0 && b.vX > 0);

		a.vX = -2;
		b.vX = 2;
		a.vY = b.vY = 0;
		balls.BallCollision();
		assertEquals(-2, a.vX, 0);
		assertEquals(2, b.vX, 0);
	}

	@Test
	public void ballsInAreaCountsCentresWithoutTheRightAndBottomEdges() {
		BallList balls = new BallList();
		balls.add(ball(0, 0, 0));
		balls.add(ball(31.9f, 31, 0));
		balls.add(ball(32, 10, 0));
		balls.add(ball(10, 32, 0));
		// In a 0..32 cell, (0,0) and (31.9,31) count, while x = 32 and y = 32 fall outside, giving
		// 2.
		assertEquals(2, balls.BallsInArea(new Rect(0, 0, 32, 32)));
	}
}
