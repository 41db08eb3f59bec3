/*
 * Base for all sprite kinds. open reads the resource's first byte and builds the matching
 * subclass, which loads the rest of the stream. Callers then use the abstract methods to fetch
 * images, sizes, frame streams or raw frame data.
 */
package app.sprite;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public abstract class Sprite
{
  protected String fileName;
  protected int version = 0;
  protected int numFrames = 0;
  /**
   * Set by the ImageSprite lookups, and drawn by drawFrame.
   */
  public Image currentImage;

  /**
   * cacheSize only reaches the type 0 ImageSprite. Any first byte other than 0, 1, 3, 4 or 5 gives
   * null, as does any read or load failure.
   */
  public static Sprite open(String name, int cacheSize)
  {
    Sprite result = null;
    try
    {
      // The leading slash makes the name resolve from the root of the application's resources.
      DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/" + name));
      switch (stream.readByte())
      {
      case 0:
        ImageSprite imageSprite = new ImageSprite();
        imageSprite.fileName = name;
        imageSprite.load(stream, cacheSize);
        result = imageSprite;
        break;
      case 1:
        FileSprite fileSprite = new FileSprite();
        fileSprite.fileName = name;
        fileSprite.load(stream);
        result = fileSprite;
        break;
      case 3:
        DataSprite dataSprite = new DataSprite();
        dataSprite.fileName = name;
        dataSprite.load(stream);
        result = dataSprite;
        break;
      case 4:
        PreloadedSprite preloadedSprite = new PreloadedSprite();
        preloadedSprite.fileName = name;
        preloadedSprite.load(stream);
        result = preloadedSprite;
        break;
      case 5:
        PackedSprite packedSprite = new PackedSprite();
        packedSprite.fileName = name;
        packedSprite.load(stream);
        result = packedSprite;
        break;
      default:
        break;
      }
      // The stream is closed whether or not a type matched.
      try {
        stream.close();
      }
      catch (Exception closeException)
      {
        // Closing errors are ignored
      }
      return result;
    } catch (Exception e) {
      e.printStackTrace(); return null; }
  }

  public abstract void release(boolean clearImages);

  public abstract void clearCache();

  public abstract Image getImageVariant(int index, byte type, int scale);

  public abstract Image getImage(int index);

  public abstract int getFrameHeight(int index);

  public abstract int getFrameWidth(int index);

  public abstract void drawFrame(int x, int y, int anchor, int mode);

  public abstract DataInputStream openFrame(int index);

  public abstract int getFrameOffset(int index);

  public abstract byte[] getData();
}
