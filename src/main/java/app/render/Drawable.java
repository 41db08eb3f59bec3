package app.render;

/**
 * Draws one tile of a sprite layout in place of the plain media draw; SpriteInstance hands every
 * tile to it.
 */
public interface Drawable
{
  void draw(int mediaId, int frame, int tileX, int tileY, int originX, int originY, int boxW, int boxH, int tileTransform, int mode, int paletteType, int alpha);
}
