/*
 * Builds and draws pre-rotated copies of a Claw's image, one for each rotation index up to half
 * the owner's maximum index. build reads the image for the owner's strength into a pixel buffer
 * and rotates it to each lane angle. For each frame it stores where to place it so that the pivot
 * from the pitch table stays at the owner's position. draw picks the stored frame for the current
 * index and reuses the first half's frames for the second half, placed on the other side of the
 * owner's x. build must run before draw, and dispose drops the frames and buffers.
 */
package game;

import app.graphics.ImageRotator;
import app.res.GameResources;
import app.util.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RotationCache {

	private final Claw owner;
	private int frameCount;
	private Image[] frames;
	private int[] pixels;
	private int frameWidth;
	private int frameHeight;
	private int[][] offsets;

	private void release() {
		int i;
		if (this.frames != null) {
			for (i = 0; i < this.frames.length; ++i) {
				if (this.frames[i] != null) {
					this.frames[i] = null;
				}
			}
			this.frames = null;
		}
		this.pixels = null;
		if (this.offsets != null) {
			for (i = 0; i < this.offsets.length; ++i) {
				this.offsets[i] = null;
			}
			this.offsets = null;
		}
	}

	private RotationCache(Claw owner, byte b) {
		this.owner = owner;
	}

	static void build(final RotationCache cache) {
		// Indices 0..max are covered by half as many frames: max 8 gives 5 frames, and index 6
		// later reuses frame 8 - 6 = 2.
		cache.frameCount = (Claw.getMaxIndexOf(cache.owner) >> 1) + 1;
		// Frees any earlier frames before rebuilding.
		cache.release();
		final Image image = GameResources.loadImage(1, Claw.getStrengthOf(cache.owner));
		cache.frameWidth = image.getWidth();
		cache.frameHeight = image.getHeight();
		cache.pixels = new int[cache.frameWidth * cache.frameHeight];
		image.getRGB(cache.pixels, 0, cache.frameWidth, 0, 0, cache.frameWidth, cache.frameHeight);
		cache.frames = new Image[cache.frameCount];
		cache.offsets = new int[cache.frameCount][2];
		for (int i = 0; i < cache.frameCount; ++i) {
			final int angle = 270 + cache.owner.getLaneY(i);
			final int sin = ImageRotator.sin(360 - angle);
			final int cos = ImageRotator.cos(360 - angle);
			cache.frames[i] = ImageRotator.rotate(cache.pixels, cache.frameWidth, cache.frameHeight, angle);
			// The pivot comes from the pitch table entry, measured from the image center.
			final int pivotDx = Claw.getPitchTable()[Claw.getStrengthOf(cache.owner)][0] - (cache.frameWidth >> 1);
			final int pivotDy = Claw.getPitchTable()[Claw.getStrengthOf(cache.owner)][1] - (cache.frameHeight >> 1);
			final int width = cache.frames[i].getWidth();
			// The pivot offset is rotated by the frame's angle, with the sin and cos products
			// shifted right 16 bits to scale them back, then moved from the center toward the
			// frame's corner by adding half the rotated width.
			cache.offsets[i][0] = (pivotDx * cos + pivotDy * sin >> 16) + (width >> 1);
			cache.offsets[i][1] = (pivotDy * cos - pivotDx * sin >> 16) + (width >> 1);
		}
	}

	static void draw(final RotationCache cache, final Graphics g) {
		if (Claw.getIndexOf(cache.owner) < cache.frameCount) {
			final int index = Claw.getIndexOf(cache.owner);
			// Anchor 20 is TOP | LEFT, so the offset positions the frame's top-left corner.
			g.drawImage(cache.frames[index], cache.owner.getX() - cache.offsets[index][0], cache.owner.getY() - cache.offsets[index][1], 20);
		} else {
			final int index = Claw.getMaxIndexOf(cache.owner) - Claw.getIndexOf(cache.owner);
			// Anchor 24 is TOP | RIGHT, and the x offset is added instead of subtracted, placing
			// the reused frame on the opposite side of x.
			GraphicsUtil.drawImage(cache.frames[index], cache.owner.getX() + cache.offsets[index][0], cache.owner.getY() - cache.offsets[index][1], 24, 2);
		}
	}

	static void dispose(final RotationCache rotationCache) {
		rotationCache.release();
	}

	static Image frameImage(final RotationCache rotationCache, final int frame) {
		return GameResources.loadImage(1, frame);
	}

	RotationCache(final Claw claw) {
		this(claw, (byte) 0);
	}
}
