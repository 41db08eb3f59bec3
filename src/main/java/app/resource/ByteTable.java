/*
 * Holds a single shared, mutable array of five byte values.
 */
package app.resource;

public final class ByteTable
{
    public static final byte[] values = {
        1, -1, 2, 3, 4
    };
}
