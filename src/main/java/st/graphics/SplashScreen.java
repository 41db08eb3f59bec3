/*
 * Draws a three-image logo sequence on a 640×360 screen and also provides static PNG palette
 * helpers. init loads the images from /logores and samples the middle image's top-left pixel as
 * its background colour. paint shows the first image on white for 25 frames, then the second on
 * that colour for 25, then reveals the third from the left. Once past 75 frames it drops the
 * images and calls GameCanvas.playSound(6). The palette helpers find the PLTE chunk in PNG bytes,
 * rewrite its entries in place, recompute that chunk's CRC and decode the bytes into an Image.
 */
package st.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.GameCanvas;
import app.popup.MainCanvas;

public class SplashScreen{
	private GameCanvas game;
	
	private Image imageStart, imageMiddle, imageEnd;
	private int frame;
	private int backColor, slideStep;//三张图各显示25帧，第三张逐步向右展开

	public SplashScreen(GameCanvas canvas){
		game = canvas;
	}

	/**
	 * Returns null when the resource fails to load, so init throws at getRGB if image 1 is
	 * missing.
	 */
	private static Image loadImage(String s)
	{
		try
		{
			s = (new StringBuffer("/logores/")).append(s).append(".png").toString();
			return Image.createImage(s);
		}
		catch(IOException ioexception)
		{
			ioexception.printStackTrace();
		}
		return null;
	}	
	
	public final void init()
	{
		frame = 0;
		imageStart = loadImage("0");
		imageMiddle = loadImage("1");
		imageEnd = loadImage("2");		
		int rgb[] = new int[1];
		imageMiddle.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// Drops the alpha byte so fillScreen gets a plain RGB colour.
		backColor = 0xFFFFFF & rgb[0];
		System.out.println((new StringBuffer("spBackColor = ")).append(backColor).toString());
	}

	public final void paint(Graphics g)
	{
		MainCanvas.graphics.setClip(0, 0, 640, 360);
		if(frame < 25)
		{
			MainCanvas.fillScreen(0xFFFFFF);
			// Anchor 3 is HCENTER | VCENTER, which centres the image at 320, 180.
			MainCanvas.graphics.drawImage(imageStart, 320, 180, 3);
		} else
		if(frame < 50)
		{
			MainCanvas.graphics.setClip(0, 0, 640, 360);
			MainCanvas.fillScreen(backColor);
			MainCanvas.graphics.drawImage(imageMiddle, 320, 180, 3);
		} else
		{
			slideStep++;
			MainCanvas.fillScreen(0xFFFFFF);
			// The clip starts at the image's left edge and widens 25 pixels per paint: 25 on the
			// first pass through this branch, and 650 on the 26th, when frame 75 ends the
			// sequence.
			MainCanvas.graphics.setClip(320 - imageEnd.getWidth() / 2, 0, slideStep * 25, 360);
			MainCanvas.graphics.drawImage(imageEnd, 320, 180, 3);
		}
		frame++;
		// playSound queues state 6, which onTick applies before the next paint, so the released
		// images are not drawn again until init loads them anew.
		if(frame > 75)
		{
			imageStart = null;
			imageMiddle = null;
			imageEnd = null;
			System.gc();			
			GameCanvas.playSound(6);
		}
	}

	public SplashScreen() {}
	
	/*	
	| Convert the PLTE palette of a paletted PNG into gray
	| byte[] origImg | The original Image data to work on, modified in place
	*/
	public static Image toGrayscale(byte[] origImg){
		Image grayImg = null;
		int[] palPos = {0, 0, 0};
		locatePalette(origImg, palPos);

		// modify the RGB PLTE chunk at once, and modify the whole PNG data in-throughput memory correspondingly
		int i = 0, j = palPos[0];
		for (; i < palPos[2]; i++) {
			// Averages the three channels; e.g. (255, 0, 0) becomes 85.
			byte grayscale = (byte)(((origImg[j] & 0xFF) + (origImg[j + 1] & 0xFF) + (origImg[j + 2] & 0xFF)) / 3);
			origImg[j] = grayscale;
			origImg[j + 1] = grayscale;
			origImg[j + 2] = grayscale;
			j += 3;
		}
		// Each PNG chunk ends with a CRC over its type and data, so the edited PLTE chunk needs a
		// new one or a decoder may reject the image.
		updateCrc(origImg, palPos);

		try {
			grayImg = Image.createImage(origImg, 0, origImg.length);
		} catch (Exception e) {
			System.out.println("getGrayImage  &&  " + e.toString());
		}
		return grayImg;
	}

	public static Image tintPixels(byte[] origImg, int rgb) {
			Image grayImg = null;
			int[] palPos = {0, 0, 0};
			locatePalette(origImg, palPos);

			// modify the RGB PLTE chunk at once, and modify the whole PNG data in-throughput memory correspondingly
			int i = 0, j = palPos[0];
			for (; i < palPos[2]; i++) {
				// Every entry gets the same colour, so every palette pixel becomes rgb.
				origImg[j] = (byte)(rgb >> 16);
				origImg[j + 1] = (byte)(rgb >> 8);
				origImg[j + 2] = (byte)rgb;
				j += 3;
			}
			updateCrc(origImg, palPos);

			try {
				grayImg = Image.createImage(origImg, 0, origImg.length);
			} catch (Exception e) {
				System.out.println("getGrayImage  &&  " + e.toString());
			}
			return grayImg;
	}

	public static Image replaceColor(byte[] origImg, int org, int inv) {
		Image largeImg = null;
		int[] palPos = {0, 0, 0};
		locatePalette(origImg, palPos);

		// Only the first palette entry equal to org is changed.
		replaceEntry(origImg, palPos, org, inv);
		updateCrc(origImg, palPos);

		try {
			largeImg = Image.createImage(origImg, 0, origImg.length);
		} catch (Exception e) {
			System.out.println("getPalettedImage  &&  " + e.toString());
		}
		return largeImg;
	}

	public static Image remapPalette(byte[] origImg, int[] oldRGB, int[] newRGB) {
		Image largeImg = null;
		int[] palPos = {0, 0, 0};
		locatePalette(origImg, palPos);

		// newRGB needs at least as many entries as oldRGB. Pairs apply in order, so an entry
		// changed by one pair can match a later pair's old colour.
		for (int i = 0; i < oldRGB.length; i++) {
			replaceEntry(origImg, palPos, oldRGB[i], newRGB[i]);
		}
		updateCrc(origImg, palPos);

		try {
			largeImg = Image.createImage(origImg, 0, origImg.length);
		} catch (Exception e) {
			System.out.println("getPalettedImage  &&  " + e.toString());
		}
		return largeImg;
	}

	/**
	 * Fills palPos with the PLTE data start, the CRC position just after the data, and the entry
	 * count; e.g. a 48-byte PLTE gives 16 entries.
	 */
	private static void locatePalette(byte[] origImg, int[] palPos) {
		// first find palette data position
		int k = 8;
		// The scan starts after the 8-byte PNG signature. Each chunk is length, type, data and
		// CRC, so the next chunk begins length + 12 bytes on. With no PLTE chunk the scan runs off
		// the array, and the exception reaches the caller outside its try.
		while ((origImg[k + 4] != 'P') || (origImg[k + 5] != 'L') || (origImg[k + 6] != 'T') || (origImg[k + 7] != 'E')) {
			k += readInt(origImg, k) + 8 + 4;
		}
		// block length divided by 3 is entry count
		palPos[2] = readInt(origImg, k) / 3;
		// Skip chunk type PLTE
		palPos[0] = k + 8;
		// Skip entries
		palPos[1] = k + 8 + readInt(origImg, k);
	}
	
	private static int readInt(byte[] buf, int pos) {
		return (0xFF & buf[pos]) << 24 |
				(0xFF & buf[pos + 1]) << 16 |
				(0xFF & buf[pos + 2]) << 8 |
				0xFF & buf[pos + 3];
	}

	private static void replaceEntry(byte[] origImg, int[] palPos, int org, int inv){
		byte r = (byte)(org >> 16);
		byte g = (byte)(org >> 8);
		byte b = (byte)org;
		for (int i = 0, j = palPos[0]; i < palPos[2]; i++, j += 3) {
			if ((r == origImg[j]) &&
					(g == origImg[j + 1]) &&
					(b == origImg[j + 2])) {
				origImg[j] = (byte)(inv >> 16);
				origImg[j + 1] = (byte)(inv >> 8);
				origImg[j + 2] = (byte)inv;
				break;
			}
		}
	}

	private static void updateCrc(byte[] origImg, int[] palPos) {
		// block length plus block type
		int off = palPos[0] - 4;
		int len = palPos[2] * 3 + 4;
		// now we recalculate the CRC value of PNG mark data
		int c = 0xFFFFFFFF;
		int k;
		int crc_table[] = new int[256];
		// Builds the standard CRC-32 table for the reflected polynomial 0xEDB88320, rebuilt on
		// every call.
		for (int n = 0; n < 256; n++){
			int entry = n;
			for (k = 0; k < 8; k++){
				entry = ((entry & 1) == 1)
					? 0xEDB88320 ^ (entry >>> 1)
					: (entry >>> 1);
			}
			crc_table[n] = entry;
		}

		int ff = 0xFF;
		for (int n = off; n < len + off; n++){
			c = crc_table[(c ^ origImg[n]) & ff] ^ (c >>> 8);
		}
		// Starting from all ones and inverting at the end gives the CRC-32 that PNG uses; it is
		// stored big-endian after the data.
		c = ~c;

		origImg[palPos[1]] = (byte)(c >>> 24);
		origImg[palPos[1] + 1] = (byte)(c >> 16);
		origImg[palPos[1] + 2] = (byte)(c >> 8);
		origImg[palPos[1] + 3] = (byte)c;
	}
}
