/*
 * Decodes and caches frame images from one sprite resource. load reads the offset table and all
 * frame bytes, then sets up frameCount cache slots. getImage and getImageVariant return a frame's
 * image, which createImage builds in the chosen colour variant and scale. When preloaded, each
 * frame has its own slot; otherwise findImage keeps a least-recently-used cache keyed by frame,
 * type and scale. Each lookup also sets currentImage, which drawFrame draws.
 */
package app.sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.util.GraphicsUtil;
import app.game.GameCanvas;
import st.graphics.SplashScreen;

public class ImageSprite extends Sprite
{
  private byte[] data;
  private int[] offsets;
  protected boolean preloaded = false;
  private boolean loaded = false;
  protected short frameCount = (short) 0;
  private Image[] images;
  private short[] frameIds;
  private short[] lruRank;
  private byte[] frameTypes;
  private int[] frameScales;

  protected ImageSprite()
  {
    this.preloaded = false;
    this.loaded = false;
  }
  protected final void load(DataInputStream stream, int cacheSize) throws IOException
  {
    this.frameCount = (short) cacheSize;
    this.version = stream.readUnsignedByte();
    this.numFrames = (stream.readUnsignedShort() - this.version);
    // Preloaded mode or a negative cacheSize gives one slot per frame. Frames run up to numFrames
    // - 2, because the last offset marks the end of the data.
    if ((this.preloaded) || (this.frameCount < 0))
      this.frameCount = ((short) (this.numFrames - 1));
    this.offsets = new int[this.numFrames];
    for (int i = 0; i < this.numFrames; i++)
      this.offsets[i] = (stream.readInt() - this.version * i);
    this.data = new byte[this.offsets[(this.numFrames - 1)]];
    stream.readFully(this.data);
    // Each stored byte is raised by version, so subtracting it restores the image bytes: 0x91 with
    // version 2 becomes 0x8F.
    for (int i = 0; i < this.data.length; i++)
      this.data[i] = ((byte) (this.data[i] - this.version));
    // With frameCount 0, no cache arrays exist and findImage builds a new image on every call.
    if (this.frameCount > 0)
    {
      this.images = new Image[this.frameCount];
      if (!this.preloaded)
      {
        this.frameIds = new short[this.frameCount];
        this.lruRank = new short[this.frameCount];
        this.frameTypes = new byte[this.frameCount];
        this.frameScales = new int[this.frameCount];
      }
      clearCache();
    }
  }

  public final void release(boolean clearImages)
  {
    if (clearImages)
      clearCache();
    this.data = null;
    this.offsets = null;
  }

  public final void clearCache()
  {
    this.currentImage = null;
    short s;
    if (this.preloaded)
      for (s = 0; s < this.frameCount; s = (short) (s + 1))
        this.images[s] = null;
    else
      for (s = 0; s < this.frameCount; s = (short) (s + 1))
      {
        this.frameIds[s] = -1;
        // Ranks start as 0 to frameCount-1, so slot 0 is the first slot reused.
        this.lruRank[s] = s;
        this.frameTypes[s] = -1;
        // A scale of 100 means createImage applies no fade.
        this.frameScales[s] = 100;
        this.images[s] = null;
      }
  }

  public final Image getImage(int index)
  {
    if (this.preloaded)
    {
      if (this.images[index] == null)
        this.images[index] = createImage(index, (byte) -1, 100);
      this.currentImage = this.images[index];
      return this.currentImage;
    }
    return findImage(index, (byte) -1, 100);
  }

  public final Image getImageVariant(int index, byte type, int scale)
  {
    if (this.preloaded)
      return getImage(index);
    return findImage(index, type, scale);
  }

  private Image findImage(int index, byte type, int scale)
  {
    this.currentImage = null;
    if (this.frameCount > 0)
    {
      short slot = 0;
      short found = 0;
      int frame = index;
      byte frameType = type;
      int frameScale = scale;
      ImageSprite sprite = this;
      while (slot < sprite.frameCount)
      {
        if ((sprite.frameIds[slot] == frame) && (sprite.frameTypes[slot] == frameType) && (sprite.frameScales[slot] == frameScale))
        {
          found = slot;
          break;
        }
        slot = (short) (slot + 1);
      }
      if (slot == sprite.frameCount)
      {
        // Cache miss: reuse the least recently used slot
        slot = 0;
        for (short j = 0; j < sprite.frameCount; j = (short) (j + 1))
          if (sprite.lruRank[j] == 0)
          {
            slot = j;
            break;
          }
        sprite.images[slot] = sprite.createImage(frame, frameType, frameScale);
        sprite.frameIds[slot] = (short) frame;
        sprite.frameTypes[slot] = frameType;
        sprite.frameScales[slot] = frameScale;
        found = slot;
      }
      slot = found;
      // The used slot gets the top rank, frameCount, and every rank above its old rank drops by
      // one. Ranks therefore stay a permutation of 0 to frameCount-1, and rank 0 is always the
      // least recently used. With ranks [0,1,2], using slot 0 gives [2,0,1].
      short rank = this.lruRank[slot];
      this.lruRank[slot] = this.frameCount;
      for (short k = 0; k < this.frameCount; k = (short) (k + 1))
        if (this.lruRank[k] > rank)
          this.lruRank[k] = (short) (this.lruRank[k] - 1);
      this.currentImage = this.images[slot];
    }
    else
    {
      this.currentImage = createImage(index, type, scale);
    }
    return this.currentImage;
  }

  private Image createImage(int index, byte type, int scale)
  {
    Image image = null;
    try
    {
      int start = this.offsets[index];
      int length;
      // A frame's length is the gap to the next offset; an empty frame gives null.
      if ((length = this.offsets[(index + 1)] - this.offsets[index]) == 0)
        return null;
      // A negative type decodes the bytes as stored, and 100 converts them to grayscale. Any other
      // type selects a GameCanvas.palettes entry, whose kind picks the recolouring; an unknown
      // kind leaves image null.
      if (type < 0)
        image = Image.createImage(this.data, start, length);
      else
        try
        {
          byte[] bytes = new byte[length];
          System.arraycopy(this.data, start, bytes, 0, length);
          if (type == 100)
          {
            image = SplashScreen.toGrayscale(bytes);
          }
          else
          {
            switch (GameCanvas.palettes[(type)].kind)
            {
            case 0:
              image = SplashScreen.replaceColor(bytes, 0, GameCanvas.palettes[(type)].value);
              break;
            case 1:
              image = SplashScreen.remapPalette(bytes, GameCanvas.palettes[(type)].rangeStarts, GameCanvas.palettes[(type)].rangeEnds);
              break;
            case 2:
              image = SplashScreen.tintPixels(bytes, GameCanvas.palettes[(type)].value);
              break;
            default:
              break;
            }
          }
        }
        catch (Exception variantException)
        {
          // If the variant fails, the plain frame comes back through getImage, which skips the
          // scale step below.
          return getImage(index);
        }
      if (scale != 100)
        image = GraphicsUtil.fadeImage(image, scale);
    }
    catch (Exception e)
    {
    }
    return image;
  }

  // Big-endian height field of the frame's image header
  public int getFrameHeight(int index)
  {
    // The last offset entry and anything after it have no frame bytes, so they return 0. Otherwise
    // this reads the 32-bit value at bytes 20 to 23 of the frame.
    if (index >= this.numFrames - 1)
      return 0;
    int start = this.offsets[index];
    return (0xFF & this.data[(start + 23)]) | (0xFF & this.data[(start + 22)]) << 8 | (0xFF & this.data[(start + 21)]) << 16 | (0xFF & this.data[(start + 20)]) << 24;
  }

  // Big-endian width field of the frame's image header
  public int getFrameWidth(int index)
  {
    if (index >= this.numFrames - 1)
      return 0;
    int start = this.offsets[index];
    return (0xFF & this.data[(start + 19)]) | (0xFF & this.data[(start + 18)]) << 8 | (0xFF & this.data[(start + 17)]) << 16 | (0xFF & this.data[(start + 16)]) << 24;
  }

  public final void drawFrame(int x, int y, int anchor, int mode)
  {
    // Draws currentImage, which holds the result of the latest lookup, or null after clearCache.
    GraphicsUtil.drawImage(this.currentImage, x, y, 20, mode);
  }

  public final DataInputStream openFrame(int index)
  {
    return null;
  }

  public final int getFrameOffset(int index)
  {
    return 0;
  }

  public final byte[] getData()
  {
    return null;
  }
}
