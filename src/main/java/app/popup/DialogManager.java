/*
 * Shows one modal popup at a time: a panel that grows open over several frames, draws its contents
 * and input regions on each frame, then shrinks closed and reports the result. A show method sets
 * the mode, the text layout and the opening flags. draw, called once per frame, advances the open
 * or close animation, checks MainCanvas.lastKey against the regions it registered, and calls
 * startClose on confirm, cancel or timeout. All state is static and shared, so a new show replaces
 * whatever dialog is on screen. init must run first, because it sets the callback, colors and
 * panel size that draw and the show methods read.
 */
package app.popup;

import app.util.GraphicsUtil;
import app.res.GameResources;
import app.text.TextLayout;
import app.text.TextPager;
import app.text.TextUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogManager {
	private static boolean active;

	/**
	 * opening and closing are the two animation phases; settled turns true once the panel reaches
	 * full size, and only then are the contents drawn.
	 */
	private static boolean opening;

	private static boolean closing;

	private static boolean settled;

	/**
	 * Selects the body draw paints: 0 is text with an optional timeout, 1 is text with two
	 * soft-key labels, 2 is an item list, and 3 is a number with confirm and back labels.
	 */
	private static byte mode;

	private static boolean autoHeight = false;

	/**
	 * Each show increments this and startClose decrements it.
	 */
	private static int openCount;

	/**
	 * -1 marks an unnumbered dialog whose result is read through isConfirmed; any other id sends
	 * the result to callback when the close animation ends.
	 */
	private static int dialogId = -1;

	private static int prevId = -1;

	private static String separator;

	/**
	 * Current panel width during the animation; it starts from wherever the last close left it,
	 * normally 0.
	 */
	private static int animWidth;

	/**
	 * Frames counted against duration in mode 0.
	 */
	private static int tickCount;

	private static int animHeight;

	private static TextPager textLayout = new TextPager();

	private static TextLayout textPainter = new TextLayout();

	/**
	 * Pixel height of the laid-out text, plus the label row in mode 1; draw uses it to shrink the
	 * panel to fit.
	 */
	private static int contentHeight;

	private static String title;

	private static String subtitle;

	private static int scrollOffset;

	private static String[] items = null;

	private static boolean ready = false;

	private static int panelColor;

	private static int animFrame;

	private static int panelAlpha;

	private static int selectedIndex;

	private static int screenWidth = 640;

	private static int screenHeight = 360;

	private static boolean confirmed;

	private static boolean cancelled;

	private static Scrollable callback;

	/**
	 * Number of frames a mode-0 dialog stays open; -1 waits for a key instead.
	 */
	private static int duration;

	/**
	 * margin and lineHeight are the panel's horizontal and vertical padding in pixels.
	 */
	private static int margin = 7;

	private static int lineHeight = 7;

	private static int textColor;

	private static int itemColor;

	private static int selectedColor;

	private static String newline;

	private static boolean wrapText;

	private static boolean centered;

	private static boolean visible;

	private static int fontSize;

	private static Scrollable pendingCallback;

	private static int offsetX, offsetY;

	public static int getDialogId() {
		return dialogId;
	}

	public static void setVisible(boolean v) {
		visible = v;
	}

	public static void setTextSize(int s) {
		fontSize = s;
	}

	public static boolean isActive() {
		return (active);
	}

	/**
	 * A numbered dialog reports false here, because its result goes to the callback instead.
	 */
	public static boolean isConfirmed() {
		if (dialogId != -1)
			return false;
		return (confirmed);
	}

	public static void resetResult() {
		confirmed = false;
		cancelled = false;
	}

	/**
	 * This only starts the shrink; active stays true until draw finishes the close animation, so
	 * callers should wait for isActive to turn false before reading the result.
	 */
	private static void startClose() {
		openCount--;
		tickCount = 0;
		closing = true;
		settled = false;
		visible = false;
	}

	/**
	 * Must run before any show method, because draw calls callback when a numbered dialog finishes
	 * closing.
	 */
	public static void init(Scrollable scene) {
		callback = scene;
		try {
			Image.createImage("/box.png");
		} catch (Exception e) {
			// the loaded image is discarded; a missing file is ignored
		}
		visible = true;
		fontSize = 5;
		separator = "|";
		newline = "\\n";
		wrapText = false;
		centered = true;
		textLayout.setOrigin(0xffffff, 0xffffff);
		textColor = 0xffffff;
		itemColor = 0x0000ff;
		selectedColor = 0xff0000;
		// The panel is at most 400 by 360 pixels, inside the fixed 640 by 360 screen that draw
		// centers it on.
		screenWidth = Math.min(640, 400);
		screenHeight = Math.min(360, 360);
		autoHeight = false;
		panelColor = 0x607d;
		panelAlpha = 95;
		margin = 15;
		lineHeight = 15;
		pendingCallback = null;
	}

	public static void draw(Graphics g) {
		if (!active)
			return;
		int width = screenWidth, height = screenHeight;
		// Unless autoHeight is set, the panel shrinks to the content plus one lineHeight above and
		// below; with contentHeight 60 and lineHeight 15 it is 90 pixels high.
		if (!autoHeight && height > contentHeight + (lineHeight << 1))
			height = contentHeight + (lineHeight << 1);
		// Each frame grows both sides by a fifth of the target. With height 90, animHeight goes
		// 18, 36, 54, 72, 90, then 108, which clamps to 90 and settles on the sixth frame, since
		// reaching the target exactly does not settle it.
		if (opening) {
			settled = false;
			animWidth += width / 5;
			if (animWidth > width)
				animWidth = width;
			animHeight += height / 5;
			if (animHeight > height) {
				animHeight = height;
				settled = true;
				opening = false;
			}
		} else if (closing) {
			settled = false;
			animWidth -= width / 5;
			if (animWidth < 0)
				animWidth = 0;
			animHeight -= height / 5;
			if (animHeight < 0) {
				animHeight = 0;
				closing = false;
				active = false;
				// Numbered dialogs hand their result to the callback, confirmed or
				// cancelled, and the flags are cleared first so a reentrant show
				// starts clean.
				if (dialogId != -1) {
					if (confirmed) {
						resetResult();
						callback.onConfirm();
					} else if (cancelled) {
						resetResult();
						callback.onCancel();
					}
				}
				MainCanvas.clearSlots();
			}
		}
		// The panel is centered on the 640 by 360 screen, then shifted by offsetX and offsetY.
		int x = (640 - animWidth) / 2 + offsetX,
		y = (360 - animHeight) / 2 + offsetY;
		drawNinePatch(g, GameResources.loadImage(54, 5),
				panelColor, panelAlpha, x, y, animWidth, animHeight);
		if (!settled)
			return;
		// Text starts one lineHeight below the panel top, or is centered on the screen when it
		// fits with room to spare.
		int t = y + lineHeight;
		if (contentHeight + (lineHeight << 1) < height)
			t = (360 - contentHeight) / 2;
		switch (mode) {
		case 0:
			TextLayout.drawLines(textLayout, 320, t, Graphics.HCENTER
					| Graphics.TOP, visible, fontSize, true, true, 2);
			// With no timeout, the whole panel is registered as region 53 and a screen-wide area
			// as -5, so a touch anywhere confirms the same way the select keys do.
			if (duration == -1) {
				MainCanvas.registerSlot(53, x, y, animWidth, animHeight);
				MainCanvas.registerSlot(-5, 0, 0, 640, 640);
				switch (MainCanvas.lastKey) {
				case 53:
				case -5:
				case -6:
				case -7:
					Events.queueShort(8);
					confirmed = true;
					startClose();
					MainCanvas.clearSlots();
					break;
				}
				return;
			}
			// close once the display time has run out
			if (++tickCount >= duration)
				break;
			return;
		case 1:
			TextLayout.drawLines(textLayout, 320, t + 20, Graphics.HCENTER
					| Graphics.TOP, visible, fontSize, true, true, 2);
			g.setColor(textColor);
			int lx = x + margin, rx = x + width - margin;
			// The title label sits at the bottom left and the subtitle at the bottom right, one
			// lineHeight above the panel's lower edge.
			TextUtil.drawText(title, lx, y + height - lineHeight - 1,
					Graphics.BOTTOM | Graphics.LEFT);
			TextUtil.drawText(subtitle, rx, y + height - lineHeight - 1,
					Graphics.BOTTOM | Graphics.RIGHT);
			// The left half of the panel is registered as -6 to confirm and the right half as -7
			// to cancel, with a two-pixel gap between them.
			MainCanvas.registerSlot(-6, x, y,
					(animWidth / 2) - 1, animHeight);
			MainCanvas.registerSlot(-7, x + (animWidth / 2) + 1,
					y, (animWidth / 2) - 1, animHeight);
			switch (MainCanvas.lastKey) {
			case -6:
				Events.queueShort(8);
				confirmed = true;
				startClose();
				selectedIndex = -1;
				MainCanvas.clearSlots();
				return;
			case -7:
				Events.queueShort(8);
				cancelled = true;
				startClose();
				selectedIndex = -1;
				MainCanvas.clearSlots();
				return;
			}
			return;
		case 2:
			// Each item is drawn one text line below the last and registered as region 1000+i, a
			// box 20 pixels wider than the text, so lastKey names the item that was touched.
			for (int i = 0; i < items.length; i++) {
				g.setColor(i == selectedIndex ? selectedColor : itemColor);
				// 使文本横向居中
				TextUtil.drawText(items[i], 320, t, Graphics.HCENTER
						| Graphics.TOP);
				MainCanvas.registerSlot(1000 + i,
						320
								- MainCanvas.smallFont.stringWidth(items[i])
								/ 2 - 10,
								t
								+ (TextUtil.lineHeight(visible, fontSize) - 13) / 2,
								MainCanvas.smallFont.stringWidth(items[i]) + 20,
								TextUtil.lineHeight(visible, fontSize));
				t += TextUtil.lineHeight(visible, fontSize);
			}
			// a touched item is selected first and confirmed on a second touch
			if (MainCanvas.lastKey >= 1000 && MainCanvas.lastKey < 1000 + items.length)
				if (selectedIndex != MainCanvas.lastKey - 1000)
					selectedIndex = MainCanvas.lastKey - 1000;
				else {
					confirmed = true;
					startClose();
				}
			switch (MainCanvas.lastKey) {
			case -5:
			case 53:// Canvas.KEY_NUM5
				confirmed = true;
				startClose();
				return;
			case -7:
				cancelled = true;
				startClose();
				return;
			case -2:
			case 56:// Canvas.KEY_NUM8
				// Down wraps from the last item to the first, and up wraps from the first item to
				// the last.
				if (++selectedIndex > items.length - 1)
					selectedIndex = 0;
				return;
			case -1:
			case 50:// Canvas.KEY_NUM2
				if (--selectedIndex < 0)
					selectedIndex = items.length - 1;
				return;
			}
			return;
		case 3:
			g.setColor(0xff00ff);
			TextUtil.drawText(scrollOffset + "", 320, t,
					Graphics.HCENTER | Graphics.TOP);
			int h = TextUtil.lineHeight(visible, fontSize);
			if (scrollOffset > 0)
				MainCanvas.registerSlot(52, 320 - animWidth / 2, t,
						animWidth / 2 - 1, h);
			if (scrollOffset < 0)
				MainCanvas.registerSlot(54, 321, t,
						animWidth / 2 - 1, h);
			animFrame = (animFrame + 1) % 4;
			g.setColor(textColor);
			lx = x + margin;
			rx = x + width - margin;
			TextUtil.drawText("确认", lx, y + height - lineHeight - 1,
					Graphics.BOTTOM | Graphics.LEFT);
			TextUtil.drawText("返回", rx, y + height - lineHeight - 1,
					Graphics.BOTTOM | Graphics.RIGHT);
			// The confirm and back labels get regions two text lines wide on the bottom row, under
			// the same codes as the soft keys.
			MainCanvas.registerSlot(-5, lx, y + height - lineHeight
					- 1 - TextUtil.lineHeight(visible, fontSize), TextUtil
					.lineHeight(visible, fontSize) << 1,
					TextUtil.lineHeight(visible, fontSize));
			MainCanvas.registerSlot(-7, rx - (TextUtil.lineHeight(visible, fontSize) << 1), y
					+ height - lineHeight - 1 - TextUtil.lineHeight(visible, fontSize),
					TextUtil.lineHeight(visible, fontSize) << 1, TextUtil
					.lineHeight(visible, fontSize));
			// a key held long enough repeats
			switch (MainCanvas.frameCounter > 5 ? MainCanvas.pressedId : MainCanvas.lastKey) {
			case -6:
			case -5:
			case 53:
				confirmed = true;
				startClose();
				return;
			case -7:
				startClose();
				return;
			case -3:
			case 52:// Canvas.KEY_NUM4
				if (scrollOffset > 0)
					scrollOffset--;
				return;
			case -4:
			case 54:
				if (scrollOffset < 0)
					scrollOffset++;
				return;
			}
			return;
		default:
			return;
		}
		startClose();
	}

	/**
	 * Draws a panel at the given rectangle in the dialog color, always at full opacity.
	 */
	public static void drawPanel(Graphics g, int id, int x, int y, int w, int h) {
		drawNinePatch(g, GameResources.loadImage(54, 5),
				panelColor, 100, x, y, w, h);
	}

	/**
	 * Draws a bordered panel from one tile image made of two squares of side s. The left square is
	 * the corner, drawn once as is and, through GraphicsUtil transforms, for the other three
	 * corners. The right square is the edge, repeated along each side. A null image falls back to
	 * a white rectangle with a blue outline.
	 */
	private static void drawNinePatch(Graphics g, Image img, int clr, int trs,
			int x, int y, int w, int h) {
		if (img == null) {
			g.setColor(0xffffff);
			g.fillRect(x, y, w - 1, h - 1);
			g.setColor(0x0000ff);
			g.drawRect(x, y, w - 1, h - 1);
			return;
		}
		// The image is faded by trs before slicing; at trs 100 the background below is a plain
		// fill.
		img = GraphicsUtil.getFadedImage(img, trs);
		int s = img.getWidth() >> 1;
		// Too small for the full border: draw clipped halves only
		if (w < s << 1 || h < s << 1) {
			// When the inner span is negative, Java's division and modulo both round toward zero,
			// so h1 and w1 come out zero or less and are clamped below. No background is filled in
			// this branch.
			int h1 = (h - (s << 1)) / s + ((h - (s << 1)) % s > 0 ? 1 : 0);
			int w1 = (w - (s << 1)) / s + ((w - (s << 1)) % s > 0 ? 1 : 0);
			if (h1 < 0)
				h1 = 0;
			if (w1 < 0)
				w1 = 0;
			int fx = x + (w - w1 * s >> 1);
			int fy = y + (h - h1 * s >> 1);
			int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g
			.getClipWidth(), clipH = g.getClipHeight();
			// When the width fits edge tiles but the height does not, the top and bottom rows are
			// each clipped to half the height, rounded up, so they meet in the middle; every clip
			// is restored from the saved values afterwards.
			if (w1 > 0) {
				int half = (h >> 1) + (h % 2 > 0 ? 1 : 0);
				// TOP
				g.clipRect(x + s, y, w - (s << 1), half);
				for (int i = 0; i < w1; i++)
					GraphicsUtil.drawRegion(img, fx + i * s, y, s, 0, s, s,
							Graphics.TOP | Graphics.LEFT);
				g.setClip(clipX, clipY, clipW, clipH);
				// BOTTOM
				g.clipRect(x + s, y + h - half, w - (s << 1), half);
				for (int i = 0; i < w1; i++)
					GraphicsUtil.drawRegionTransform(img, fx + i * s, y + h - s,
							s, 0, s, s, 0, 3);
				g.setClip(clipX, clipY, clipW, clipH);
				g.clipRect(x, y, w, half);
				GraphicsUtil.drawRegion(img, x, y, 0, 0, s, s, Graphics.TOP
						| Graphics.LEFT);
				GraphicsUtil.drawRegionTransform(img, x + w - s, y, 0, 0, s, s, 0, 2);
				g.setClip(clipX, clipY, clipW, clipH);
				g.clipRect(x, y + h - half, w, half);
				GraphicsUtil.drawRegionTransform(img, x, y + h - s, 0, 0, s, s, 0, 1);
				GraphicsUtil.drawRegionTransform(img, x + w - s, y + h - s, 0, 0,
						s, s, 0, 3);
				g.setClip(clipX, clipY, clipW, clipH);
				return;
			}
			// The same split for a panel tall enough but too narrow, cut into left and right
			// halves.
			if (h1 > 0) {
				int half = (w >> 1) + (w % 2 > 0 ? 1 : 0);
				// LEFT
				g.clipRect(x, y + s, half, h - (s << 1));
				for (int i = 0; i < h1; i++)
					GraphicsUtil.drawRegionTransform(img, x, fy + i * s, s, 0, s,
							s, 0, 6);
				g.setClip(clipX, clipY, clipW, clipH);
				// RIGHT
				g.clipRect(x + w - half, y + s, half, h - (s << 1));
				for (int i = 0; i < h1; i++)
					GraphicsUtil.drawRegionTransform(img, x + w - s, fy + i * s, s,
							0, s, s, 0, 7);
				g.setClip(clipX, clipY, clipW, clipH);
				g.clipRect(x, y, half, h);
				GraphicsUtil.drawRegion(img, x, y, 0, 0, s, s, Graphics.TOP
						| Graphics.LEFT);
				GraphicsUtil.drawRegionTransform(img, x, y + h - s, 0, 0, s, s, 0, 1);
				g.setClip(clipX, clipY, clipW, clipH);
				g.clipRect(x + w - half, y, half, h);
				GraphicsUtil.drawRegionTransform(img, x + w - s, y, 0, 0, s, s, 0, 2);
				GraphicsUtil.drawRegionTransform(img, x + w - s, y + h - s, 0, 0,
						s, s, 0, 3);
				g.setClip(clipX, clipY, clipW, clipH);
				return;
			}
			// Too small both ways, so only the four corners are drawn, each clipped to its own
			// quarter.
			int halfW = (w >> 1) + (w % 2 > 0 ? 1 : 0);
			int halfH = (h >> 1) + (h % 2 > 0 ? 1 : 0);
			// TOP
			g.clipRect(x, y, halfW, halfH);
			GraphicsUtil.drawRegion(img, x, y, 0, 0, s, s, Graphics.TOP
					| Graphics.LEFT);
			g.setClip(clipX, clipY, clipW, clipH);
			g.clipRect(x + w - halfW, y, halfW, halfH);
			GraphicsUtil.drawRegionTransform(img, x + w - s, y, 0, 0, s, s, 0, 2);
			g.setClip(clipX, clipY, clipW, clipH);
			// BOTTOM
			g.clipRect(x, y + h - halfH, halfW, halfH);
			GraphicsUtil.drawRegionTransform(img, x, y + h - s, 0, 0, s, s, 0, 1);
			g.setClip(clipX, clipY, clipW, clipH);
			g.clipRect(x + w - halfW, y + h - halfH, halfW, halfH);
			GraphicsUtil.drawRegionTransform(img, x + w - s, y + h - s, 0, 0, s, s,
					0, 3);
			g.setClip(clipX, clipY, clipW, clipH);

		} else {
			// Draw back
			if (trs == 100) {
				g.setColor(clr);
				g.fillRect(x + s, y + s, w - (s << 1), h - (s << 1));
			} else {
				GraphicsUtil.fillPattern(x + s, y + s, w - (s << 1), h - (s << 1),
						clr, trs);
			}
			// Edge tiles per side are rounded up. With w 100 and s 8, the inner span is 84, which
			// is 10 tiles with 4 left over, so 11 tiles cover 88 pixels. fx then starts at x+6,
			// two pixels before the inner edge, so the overhang splits evenly across both ends and
			// the clip trims it.
			int h1 = ((h - (s << 1)) / s) + ((h - (s << 1)) % s > 0 ? 1 : 0);
			int w1 = ((w - (s << 1)) / s) + ((w - (s << 1)) % s > 0 ? 1 : 0);
			if (h1 < 0)
				h1 = 0;
			if (w1 < 0)
				w1 = 0;
			int fx = x + (w - (w1 * s) >> 1);
			int fy = y + (h - (h1 * s) >> 1);
			int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g
			.getClipWidth(), clipH = g.getClipHeight();
			// The clip keeps the horizontal edge tiles off the corner squares.
			g.clipRect(x + s, y, w - (s << 1), h);
			// Draw sides
			for (int i = 0; i < w1; i++) {// 横向平铺
				GraphicsUtil.drawRegion(img, fx + (i * s), y, s, 0, s, s, Graphics.TOP
						| Graphics.LEFT);
				GraphicsUtil.drawRegionTransform(img, fx + (i * s), y + h - s, s,
						0, s, s, 0, 3);
			}
			g.setClip(clipX, clipY, clipW, clipH);

			g.clipRect(x, y + s, w, h - (s << 1));
			for (int i = 0; i < h1; i++) {// 竖向平铺
				GraphicsUtil.drawRegionTransform(img, x, fy + (i * s), s, 0, s, s, 0, 6);
				GraphicsUtil.drawRegionTransform(img, x + w - s, fy + (i * s), s,
						0, s, s, 0, 7);
			}
			g.setClip(clipX, clipY, clipW, clipH);
			// Corners
			GraphicsUtil.drawRegion(img, x, y, 0, 0, s, s, Graphics.TOP
					| Graphics.LEFT);
			GraphicsUtil.drawRegionTransform(img, x + w - s, y, 0, 0, s, s, 0, 2);
			GraphicsUtil.drawRegionTransform(img, x + w - s, y + h - s, 0, 0, s, s,
					0, 3);
			GraphicsUtil.drawRegionTransform(img, x, y + h - s, 0, 0, s, s, 0, 1);
		}
	}

	/**
	 * Wraps str into textLayout within the given width and height, using the current separator and
	 * newline markers; the line count read afterwards comes from this layout.
	 */
	private static void layoutText(String str, int width, int height) {
		textLayout.setText(str);
		textLayout.wrapLines(width, height, visible, newline, separator, wrapText,
				centered);
	}

	/**
	 * Opens a mode-0 text dialog that stays for time frames, or until a key when time is -1.
	 */
	public static void showItems(int id, String str, int time, int wd, int ht) {
		mode = 0;
		dialogId = id;
		openCount++;
		tickCount = 0;
		duration = time;
		opening = true;
		closing = false;
		settled = false;
		active = true;
		offsetX = 0;
		offsetY = 0;
		// The height limit is the panel height less the two padding rows, rounded down to whole
		// text lines: with screenHeight 360, lineHeight 15 and a 20-pixel text line, 330 becomes
		// 16 lines, or 320 pixels.
		layoutText(str, screenWidth - (margin << 1), (screenHeight - (lineHeight << 1))
				/ TextUtil.lineHeight(visible, fontSize)
				* TextUtil.lineHeight(visible, fontSize));
		contentHeight = textLayout.getLineCount()
		* TextUtil.lineHeight(visible, fontSize);
		// Clears regions left from earlier screens before this dialog registers its own.
		MainCanvas.clearSlots();
	}

	/**
	 * An unnumbered confirm dialog; read its result with isConfirmed once isActive turns false.
	 */
	public static void showMessage(String str, String cmd1, String cmd2) {
		showConfirm(-1, str, cmd1, cmd2);
	}

	/**
	 * Opens a mode-1 dialog with cmd1 and cmd2 as the left and right labels; tickCount and
	 * duration stay as they were, since mode 1 does not read them.
	 */
	public static void showConfirm(int id, String str, String cmd1, String cmd2) {
		mode = 1;
		dialogId = id;
		openCount++;
		opening = true;
		closing = false;
		settled = false;
		active = true;
		title = cmd1;
		subtitle = cmd2;
		offsetX = 0;
		offsetY = 0;
		layoutText(str, screenWidth - (margin << 1), (screenHeight - (lineHeight << 1))
				/ TextUtil.lineHeight(visible, fontSize)
				* TextUtil.lineHeight(visible, fontSize));
		// Two extra text lines are counted for the label row at the bottom of the panel.
		contentHeight = textLayout.getLineCount()
		* TextUtil.lineHeight(visible, fontSize)
		+ (TextUtil.lineHeight(visible, fontSize) << 1);
		MainCanvas.clearSlots();
	}
}
