/*
 * Holds a body of text as an array of lines, filled either from one string or from a stream
 * holding a length-prefixed UTF-8 block cut at stored offsets. The wrap methods join the current
 * lines into one string and replace the array with TextUtil's re-wrapped result. Page queries
 * divide the stored width by a font line height to get lines per page, then compare that against
 * the position index. Position, offset, origin and colour are exposed through protected accessors,
 * and colour changes are written straight to MainCanvas.graphics.
 */
package app.text;

import app.popup.MainCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class TextPager {
    /**
     * Current lines; getLineCount reports zero while this is null.
     */
    private String[] pages;
    /**
     * Set by the wrap methods and divided by a font line height to get the number of lines per
     * page.
     */
    private int width;
    /**
     * Index of the first line shown; page numbers and the last-page test are derived from it.
     */
    private int position;
    private int offset;
    private String title;
    private boolean trimmed;
    private int color;
    private int savedColor;
    private int originX;
    private int originY;

    /**
     * Replaces all text with a single line and resets position, offset and width to zero.
     */
    public final void setText(final String page) {
        this.pages = new String[1];
        this.pages[0] = page;
        this.position = 0;
        this.offset = 0;
        this.width = 0;
    }

    /**
     * Stream layout is an unsigned short count, then one unsigned byte per chunk giving its
     * length, then an int byte length, then the UTF-8 bytes. For example, count 2 with lengths 3
     * and 4 gives offsets {0,3,7}, so the chunks are substring(0,3) and substring(3,7) of the
     * decoded text. Any exception is printed and the previous lines are kept.
     */
    public final void readPages(final DataInputStream in_stream) {
        try {
            final String[] pages;
            final int num_pages = in_stream.readUnsignedShort(); // number of wrapped line chunks of text in file
            // read in the end offset of each text chunk
            // note about indexing:
            // we first allocate an array of size n+1. lines[0] stays zero, the start of the first chunk. lines[1]
            // is in_stream.readUnsignedByte(), an unsigned byte i.e. 0 to 255.
            // lines[2] is in_stream.readUnsignedByte() + lines[1], etc.
            final short[] lines = new short[num_pages + 1];
            for (int i = 1; i <= num_pages; ++i) {
                lines[i] = (short) (lines[i - 1] + in_stream.readUnsignedByte());
            }
            // read in the total text block length
            final int text_len = in_stream.readInt();
            if (text_len < 0) {
                throw new IOException("Invalid text length: " + text_len);
            }
            // read in entire block of text into an array of bytes
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(text_len, 8192));
            final byte[] chunk = new byte[8192];
            int remaining = text_len;
            while (remaining > 0) {
                // read may return fewer bytes than asked, so the loop continues until text_len
                // bytes are collected; -1 means the stream ended early.
                final int n = in_stream.read(chunk, 0, Math.min(chunk.length, remaining));
                if (n < 0) {
                    throw new EOFException();
                }
                buffer.write(chunk, 0, n);
                remaining -= n;
            }
            final byte[] text_chunk = buffer.toByteArray();
            final String text = new String(text_chunk, 0, text_len, "UTF-8"); // decode bytes into a string
            pages = new String[num_pages];
            // get each chunk of text from master string using its substring coordinates which we saved earlier
            for (int i = 0; i < num_pages; ++i) {
                // Offsets are checked against the decoded string, which is shorter than the byte
                // count when multi-byte characters are present.
                if (lines[i] < 0 || lines[i] > lines[i + 1] || lines[i + 1] > text.length()) {
                    throw new IOException("Invalid text chunk offsets");
                }
                pages[i] = text.substring(lines[i], lines[i + 1]);
            }
            in_stream.close();

            System.gc(); // suggest a garbage collection run

            // Assigned only after every chunk is built, so a failure part way leaves the old lines
            // in place.
            this.pages = pages;

            in_stream.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // The reset also runs when loading failed.
        this.position = 0;
        this.offset = 0;
        this.width = 0;
    }

    /**
     * w becomes the line break count and border_width the stored width. "\\n" is the two-character
     * string backslash plus n, not a newline.
     */
    public final void wrapText(final int w, final int border_width) {
        wrapLines(w, border_width, true, "\\n", null, false, true);
    }

    public final void wrapLines(final int line_break_count, final int page_width, final boolean enable_page_break, final String line_break_string,
                                final String title, final boolean trimmed, final boolean check_border) {
        this.width = page_width;

        rebuildPages(line_break_count, enable_page_break, line_break_string, title, trimmed, check_border);
    }

    public final void wrapLinesAt(final int line_break_count, final int page_width, final boolean enable_page_break, final int break_size,
                                  final String line_break_string, final String title, final boolean trimmed,
                                  final boolean check_border) {
        this.width = page_width;

        // always wraps with font set 1, page breaks on, no title and the border check on; then restores font set 0
        TextUtil.fontSet = TextUtil.fontSets[1];

        rebuildPages(line_break_count, true, line_break_string, null, false, true);

        TextUtil.fontSet = TextUtil.fontSets[0];
    }

    /**
     * Joins every current line into one string, inserting the break string between lines when
     * check_border is set. For example, "ab" and "cd" give "ab\\ncd". TextUtil then splits it
     * again: wrapPlain when no title is given, otherwise wrapByWidth with the title and trimmed
     * flag.
     */
    private void rebuildPages(final int line_break_count, final boolean enable_page_break, final String line_break_string,
                              final String title, final boolean trimmed, final boolean check_border) {
        String master_page = "";
        for (int i = 0; i < getLineCount(); ++i) {
            master_page += pages[i];
            if (check_border && i != getLineCount() - 1) {
                master_page += line_break_string;
            }
        }

        for (int i = 0; i < this.pages.length; ++i) {
            this.pages[i] = null;
        }
        this.pages = null;

        this.title = title;

        this.trimmed = trimmed;

        if (title == null) {
            this.pages = TextUtil.wrapPlain(master_page, line_break_string, line_break_count, enable_page_break);
        } else {
            this.pages = TextUtil.wrapByWidth(master_page, line_break_string, title, trimmed, line_break_count, enable_page_break);
        }
    }

    /**
     * Out-of-range indexes give an empty string instead of throwing.
     */
    public final String getLine(final int n) {
        if (n < 0 || n >= getLineCount()) {
            return "";
        }
        return this.pages[n];
    }

    public final int getLineCount() {
        if (this.pages == null) {
            return 0;
        }
        return this.pages.length;
    }

    public final int getPageCount(final boolean check_border, final int border_width, final int w) {
        // width + 1 must be at least one line height, or the division below throws. For example,
        // width 59 and height 12 give 5 lines per page, so 11 lines round up to 3 pages.
        final int lines_per_page = (this.width + 1) / TextUtil.lineHeightForFont(true, 1, 1);
        return getLineCount() / lines_per_page + (getLineCount() % lines_per_page > 0 ? 1 : 0);
    }

    public final int getPageNumber(final boolean check_border, final int border_width, final int w) {
        // One-based: position 10 with 5 lines per page gives page 3.
        return this.position / ((this.width + 1) / TextUtil.lineHeightForFont(true, 1, 1)) + 1;
    }

    public final boolean isLastPage(final boolean check_border, final int border_width, final boolean wrap_by_screen_width, final int w) {
        // True once the lines from position through one page's worth reach the end. This test uses
        // lineHeight(true, 5) and width without the +1.
        return this.position + this.width / TextUtil.lineHeight(true, 5) >= getLineCount();
    }

    public final boolean isLastPageAt(final boolean check_border, final int border_width, final int break_size, final boolean wrap_by_screen_width, final int w) {
        return this.position + this.width / TextUtil.lineHeightForFont(true, 1, 1) >= getLineCount();
    }

    public final boolean isFirstPage(final int line_break_count) {
        return this.position == 0;
    }

    public final void setOrigin(final int x, final int y) {
        this.originX = x;
        this.originY = y;
    }

    protected final int getWidth() {
        return this.width;
    }

    protected final String getTitle() {
        return this.title;
    }

    protected final boolean isTrimmed() {
        return this.trimmed;
    }

    protected final int getPosition() {
        return this.position;
    }

    protected final void setPosition(final int n) {
        this.position = n;
    }

    protected final void advancePosition(final int amount) {
        this.position += amount;
    }

    protected final int getOffset() {
        return this.offset;
    }

    protected final void setOffset(final int o) {
        this.offset = o;
    }

    protected final void advanceOffset(final int amount) {
        this.offset += amount;
    }

    protected final int getOriginX() {
        return this.originX;
    }

    protected final int getOriginY() {
        return this.originY;
    }

    /**
     * Passing the current colour returns to the saved one, so two calls with the same c restore
     * the starting colour.
     */
    protected final void toggleColor(final int c) {
        if (this.color == c) {
            this.color = this.savedColor;
        } else {
            this.savedColor = this.color;
            this.color = c;
        }
        MainCanvas.graphics.setColor(this.color);
    }

    /**
     * savedColor is left unchanged, so a later toggle can still return to it.
     */
    protected final void restoreColor() {
        // setOrigin gives the base text colour as x and the outline colour as y.
        this.color = this.originX;
        MainCanvas.graphics.setColor(this.color);
    }
}
