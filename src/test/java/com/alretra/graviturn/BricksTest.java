/*
 * Tests the Bricks grid and single-brick rules on a grid built over a 480x320 bitmap. With
 * 32-pixel cells that gives 15 columns by 10 rows, indexed bricks[x][y]. Each test gets its own
 * grid, because JUnit creates a new instance for every test method.
 */
package com.alretra.graviturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The grid rules that ball physics and the walls rest on. */
@RunWith(RobolectricTestRunner.class)
public class BricksTest {
	private final Bricks bricks = new Bricks(Bitmap.createBitmap(480, 320, Bitmap.Config.RGB_565));

	@Test
	public void toggleSolidAddsAUserWallAndRemovesAnyWall() {
		// Toggling a preset wall clears it, while toggling an empty cell makes a user wall rather
		// than a plain solid block.
		bricks.bricks[4][5].type = Brick.TYPE_SOLIDBLOCK;
		bricks.toggleSolid(new Point(4, 5));
		assertFalse(bricks.bricks[4][5].isSolid());
		bricks.toggleSolid(new Point(4, 5));
		assertEquals(Brick.TYPE_SOLIDUSERBLOCK, bricks.bricks[4][5].type);
	}

	@Test
	public void neighboredSolidBrickCountSamplesTheCentreAndFourDiagonals() {
		bricks.bricks[2][2].type = Brick.TYPE_SOLIDBLOCK;
		bricks.bricks[3][3].type = Brick.TYPE_SOLIDBLOCK;
		bricks.bricks[2][3].type = Brick.TYPE_SOLIDBLOCK;
		// centre (3,3), diagonals (2,2), (2,3), (3,2) and (3,3)
		assertEquals(4, bricks.neighboredSolidBrickCount(new Point(96, 96), 6));
		// Point (300,200) falls in cell (9,6), far from the three walls, so none of the sampled
		// cells is solid.
		assertEquals(0, bricks.neighboredSolidBrickCount(new Point(300, 200), 6));
	}

	@Test
	public void getBrickOutsideTheGridIsANewEmptyBrick() {
		bricks.bricks[0][0].type = Brick.TYPE_SOLIDBLOCK;
		// Off-grid coordinates give a new empty Brick, not a grid cell. Changing it on the next
		// line cannot affect later lookups; 15 and 10 are each one past the last column and row.
		Brick outside = bricks.getBrick(-1, 0);
		assertFalse(outside.isSolid());
		assertNotSame(bricks.bricks[0][0], outside);
		outside.type = Brick.TYPE_SOLIDBLOCK;
		assertFalse(bricks.getBrick(15, 9).isSolid());
		assertFalse(bricks.getBrick(0, 10).isSolid());
		assertTrue(bricks.getBrick(0, 0).isSolid());
	}

	@Test
	public void getRandomEmptyBrickGivesNoSolidOrExcludedCell() {
		for (Brick[] column : bricks.bricks)
			for (Brick brick : column)
				brick.type = Brick.TYPE_SOLIDBLOCK;
		// Three cells are left empty, yet twenty seeded draws all return (5,5), so (0,0) and (1,0)
		// are never handed out even though they hold no wall.
		bricks.bricks[0][0].type = bricks.bricks[1][0].type = bricks.bricks[5][5].type = Brick.TYPE_NONE;
		Random random = new Random(7);
		for (int i = 0; i < 20; i++)
			assertEquals(new Point(5, 5), bricks.getRandomEmptyBrick(random));
	}

	@Test
	public void pointInCornerOnlyDiagonallyOutside() {
		// Brick (1,1) spans pixels 32 to 64. (30,30) and (70,70) lie diagonally past its corners,
		// (40,30) is only above it and (40,40) is inside.
		Brick brick = new Brick(1, 1);
		assertTrue(brick.pointInCorner(new Point(30, 30)));
		assertTrue(brick.pointInCorner(new Point(70, 70)));
		assertFalse(brick.pointInCorner(new Point(40, 30)));
		assertFalse(brick.pointInCorner(new Point(40, 40)));
	}

	@Test
	public void highlightClampsAtFiftyAndFadesTowardsZero() {
		Brick brick = new Brick(0, 0);
		// The results fit 10 per highlight step and 1 per fade toward zero. Seven red steps clamp
		// at -50; -50 + 10 = -40, faded to -39; twenty green steps clamp at 50, faded to 49; and 0
		// stays 0.
		for (int i = 0; i < 7; i++)
			brick.highlight(Brick.HIGHLIGHT_RED);
		assertEquals(-50, brick.highlight);
		brick.highlight(Brick.HIGHLIGHT_GREEN);
		brick.fadeHighlight();
		assertEquals(-39, brick.highlight);
		for (int i = 0; i < 20; i++)
			brick.highlight(Brick.HIGHLIGHT_GREEN);
		brick.fadeHighlight();
		assertEquals(49, brick.highlight);
		brick.highlight = 0;
		brick.fadeHighlight();
		assertEquals(0, brick.highlight);
	}
}
