/*
 * Holds one parsed frame: a header with width, height and clip values, and a list of tiles, each
 * with an id, a type and an offset. parse reads this from a byte array at a given offset. paint
 * shifts the origin by the anchor bits and then draws each tile in one of three ways: through a
 * Drawable, as a built-in colour fill, or from the sprite that MediaCache returns for the tile's
 * type. reset drops the arrays when a cache slot is recycled.
 */
package app.render;

import app.popup.MainCanvas;
import app.res.MediaCache;
import app.sprite.Sprite;
import app.util.GraphicsUtil;

public final class SpriteInstance
{
  private int count;
  protected int width;
  protected int height;
  protected int clipX;
  protected int clipY;
  private int[] tileIds;
  private int[] xPositions;
  private int[] yPositions;
  private int[] types;
  protected int id = 0;

  private Sprite sprite = null;

  protected SpriteInstance(int id)
  {
    this.id = id;
  }

  protected final void reset()
  {
    this.count = 0;
    this.width = 0;
    this.height = 0;
    this.tileIds = null;
    this.xPositions = null;
    this.yPositions = null;

    this.sprite = null;

    this.types = null;
  }

  protected final void paint(int x, int y, int anchor, int mode, int type, int scale, Drawable drawable)
  {
    // Bit 0x20 moves the origin up by the full height and 0x8 moves it left by the full width. 0x1
    // and 0x2 move it by half instead, so a width of 31 with bit 0x1 shifts x by 15.
    if ((anchor & 0x20) == 32)
      y -= this.height;
    if ((anchor & 0x8) == 8)
      x -= this.width;
    if ((anchor & 0x1) == 1)
      x -= (this.width >> 1);
    if ((anchor & 0x2) == 2)
      y -= (this.height >> 1);
    Drawable target = drawable;
    int frameScale = scale;
    byte frameType = (byte) type;
    int frameMode = mode;
    int drawY = y;
    int drawX = x;
    SpriteInstance instance = this;
    // Tiles are drawn from last to first, so tile 0 ends up on top.
    for (int i = this.count - 1; (i >= 0); i--)
    {
      // The low 12 bits pick the tile, and bits 12 to 14 are passed on as a separate 3-bit
      // argument. For 0x9005, which readShortValue sign-extends, j is 5 and that field is 1.
      int j = instance.tileIds[i] & 0xFFF;
      // Type 99 marks built-in colour fills instead of sprite tiles
      if (instance.types[i] == 99)
        switch (j)
        {
        // Even ids fill a 100 by 100 rectangle at the tile offset, odd ids only set the brush
        // colour, and any other id draws nothing.
        case 0:
          MainCanvas.graphics.setColor(0);
          MainCanvas.graphics.fillRect(instance.xPositions[i] + drawX, instance.yPositions[i] + drawY, 100, 100);
          break;
        case 1:
          MainCanvas.setBrushColor(0);
          break;
        case 2:
          MainCanvas.graphics.setColor(16711680);
          MainCanvas.graphics.fillRect(instance.xPositions[i] + drawX, instance.yPositions[i] + drawY, 100, 100);
          break;
        case 3:
          MainCanvas.setBrushColor(16711680);
          break;
        case 4:
          MainCanvas.graphics.setColor(16777215);
          MainCanvas.graphics.fillRect(instance.xPositions[i] + drawX, instance.yPositions[i] + drawY, 100, 100);
          break;
        case 5:
          MainCanvas.setBrushColor(16777215);
          break;
        default:
          break;
        }
      else if (target != null)
        target.draw(instance.types[i], j, instance.xPositions[i], instance.yPositions[i], drawX, drawY, instance.width, instance.height, instance.tileIds[i] >> 12 & 0x7, frameMode, frameType, frameScale);
      else
      {
        instance.sprite = MediaCache.getMedia(instance.types[i]);
        if (instance.sprite != null)
        {
          // The return value is unused; in ImageSprite this call finds or builds the variant for
          // this type and scale and stores it as currentImage.
          instance.sprite.getImageVariant(j, (byte) frameType, frameScale);
          GraphicsUtil.drawSprite(instance.sprite, j, instance.xPositions[i], instance.yPositions[i], drawX, drawY, instance.width, instance.height, instance.tileIds[i] >> 12 & 0x7, frameMode);
        }
      }
    }
  }

  protected final void parse(byte[] bytes, int offset)
  {
    // Layout: a count byte, then big-endian shorts for width, height, clipX and clipY, then seven
    // bytes per tile (short id, type byte, short x, short y). Two tiles span 9 + 14 = 23 bytes.
    // Reading past the array ends parsing quietly and keeps the fields already set.
    try
    {
      this.count = (bytes[offset] & 0xFF);
      this.width = readShortValue(bytes, ++offset);
      offset += 2;
      this.height = readShortValue(bytes, offset);
      offset += 2;
      this.clipX = readShort(bytes, offset);
      offset += 2;
      this.clipY = readShort(bytes, offset);
      offset += 2;
      this.tileIds = new int[this.count];
      this.xPositions = new int[this.count];
      this.yPositions = new int[this.count];
      this.types = new int[this.count];
      for (int i = 0; i < this.count; i++)
      {
        this.tileIds[i] = readShortValue(bytes, offset);
        offset += 2;
        this.types[i] = (bytes[offset] & 0xFF);
        offset++;
        this.xPositions[i] = readShort(bytes, offset);
        offset += 2;
        this.yPositions[i] = readShort(bytes, offset);
        offset += 2;
      }
    }
    catch (Exception e)
    {
    }
  }

  public static short readShort(byte[] bytes, int offset)
  {
    // Big-endian and signed: the bytes 0xFF 0xFE give -2.
    return (short) (bytes[offset] << 8 | bytes[(offset + 1)] & 0xFF);
  }

  public static int readShortValue(byte[] bytes, int offset)
  {
    short s;
    return s = readShort(bytes, offset);
  }
}
