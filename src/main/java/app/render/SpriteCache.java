/*
 * Keeps up to 50 parsed SpriteInstance frames from one Sprite, keyed by frame id. getEntry finds
 * or parses a frame and makes it current. paint, getWidth, getClipX and getClipY then act on that
 * current entry, so getEntry must come first. Empty slots fill in order, and once all are full,
 * new frames replace slots in turn through nextSlot.
 */
package app.render;

import app.sprite.Sprite;

public final class SpriteCache
{
  private SpriteInstance[] slots;
  private SpriteInstance current;
  private int capacity = 0;
  private int nextSlot = 0;
  private Sprite sprite;

  public SpriteCache(Sprite sprite, int size)
  {
    this.sprite = sprite;
    // Capacity is set to 50 here, not taken from size, and getEntry scans exactly this many slots.
    this.capacity = 50;
    this.slots = new SpriteInstance[this.capacity];
    this.current = null;
  }

  public final void paint(int x, int y, int anchor, int mode, int type, int scale, Drawable drawable)
  {
    if (this.current == null)
      return;
    this.current.paint(x, y, anchor, mode, type, scale, drawable);
  }

  public final int getWidth()
  {
    if (this.current != null)
      return this.current.width;
    // -1 means no entry has been selected yet.
    return -1;
  }

  public final int getClipX()
  {
    if (this.current != null)
      return this.current.clipX;
    return 0;
  }

  public final int getClipY()
  {
    if (this.current != null)
      return this.current.clipY;
    return 0;
  }

  public final SpriteInstance getEntry(int id)
  {
    if ((this.current != null) && (this.current.id == id))
      return this.current;
    for (int i = 0; i < this.capacity; i++)
      if ((this.slots[i] != null) && (this.slots[i].id == id))
      {
        this.current = this.slots[i];
        return this.current;
      }
    for (int i = 0; i < this.capacity; i++)
      if (this.slots[i] == null)
      {
        this.slots[i] = new SpriteInstance(id);
        this.slots[i].parse(this.sprite.getData(), this.sprite.getFrameOffset(id));
        this.current = this.slots[i];
        return this.current;
      }
    // All slots used: replace them in round-robin order
    this.current = null;
    this.current = new SpriteInstance(id);
    this.current.parse(this.sprite.getData(), this.sprite.getFrameOffset(id));
    // nextSlot runs from 0 to 49 and wraps to 0 after slot 49, so the slot replaced next is always
    // the one replaced longest ago.
    this.slots[this.nextSlot].reset();
    this.slots[this.nextSlot] = null;
    this.slots[this.nextSlot] = this.current;
    this.nextSlot += 1;
    this.nextSlot %= this.capacity;
    return this.current;
  }
}
