/*
 * Runs a "more games" screen whose behaviour depends on the host state code read in update() and
 * paint(). It shows a carousel of three other games, with a preview, a light point circling the
 * preview and mosaic transitions, and it opens the chosen game's URL through platformRequest. It
 * also runs an SMS payment prompt flow. That flow counts the messages sent per Config item, keeps
 * the counts in SaveStore and reports results through screenHost. It also receives online
 * challenge and rank responses through entryData and its client, and maps each command code to one
 * of three handlers. The constructor must load saved preferences before building tips and loading
 * images, because both use the loaded counts and game order.
 */
package st.core;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.engine.fee.FeeHelper;
import app.engine.fee.ScreenListener;
import app.text.TextLayout;
import app.text.TextPager;
import app.text.TextUtil;
import app.popup.DialogManager;
import app.popup.MainCanvas;
import app.popup.Events;
import game.net.client.model.ServerResponse;
import billing.FeeFactory;
import app.game.STA;

public final class MoreGameScreen implements ScreenListener, ResultListener
{
	public static boolean active = false, debugMode = false;
	private GameCallback screenHost;
	private FeeHelper feeHelper;
	public TextPager pager;
	public TextLayout layout;
	/**
	 * Messages already sent for each Config item, read from SaveStore group 1, and compared with
	 * Config.rewards[i] to decide whether an item is fully paid.
	 */
	private int[] sentCounts = new int[Config.count];
	/**
	 * Prompt text for each item, shared by all instances and rebuilt by buildTips whenever a send
	 * count changes.
	 */
	private static String[] tips = new String[Config.count];
	private boolean destroyed;
	/**
	 * Eighteen images from /moregame/0.png to 17.png. Slots 15 to 17 are the previews for games 1
	 * to 3. A null slot 0 means the images are not loaded.
	 */
	private Image[] images = new Image[18];
	private boolean exitOnBack = false;
	/**
	 * Left edge of the scrolling banner. It moves 2 px left once every four frames and wraps to
	 * 640 once it is fully off screen.
	 */
	private int bannerX = 606;
	/**
	 * One-based position, from 1 to 3, into gameOrder for the game currently shown.
	 */
	private int selectedIndex = 1;
	/**
	 * Frame counter kept in the range 0 to 3. It paces the banner and the two-phase soft-key
	 * animation.
	 */
	private int tick;
	/**
	 * Intro frame counter, reset by loadResources and capped at 20, which picks where images[11]
	 * is drawn.
	 */
	private int animFrame;
	/**
	 * Frames since the preview last changed. It is reset to 0 on every switch so that the mosaic
	 * replays.
	 */
	private static int mosaicStep;
	/**
	 * Rectangle the light point circles: left x, top y, right x and bottom y, in that order. It is
	 * computed once, from the preview size, the first time it is painted.
	 */
	private int ballbasex = 0, ballbasey = 0, ballbasew = 0, ballbaseheight = 0;
	/**
	 * Sixteen (x, y) points of the light. Entry 0 is the head, and each other entry takes its
	 * predecessor's previous position every step.
	 */
	private int[][] trail;
	private int ballvx = 0, ballvy = 0;
	/**
	 * Set to 1 after a left press and 2 after a right press, so that the arrow on that side is
	 * drawn 5 px further out for one frame.
	 */
	private int arrowShift = 0;
	/**
	 * Game number chosen last time, saved in group 161 at index 3. loadResources uses it to
	 * reorder gameOrder.
	 */
	private int rotation = 0;
	/**
	 * Game numbers 1 to 3 in display order, saved in group 161 at indexes 0 to 2. A 0 in the first
	 * slot means nothing has been saved yet.
	 */
	private int[] gameOrder = new int[3];
	/**
	 * Current fee panel: 1 is the prompt, 5 is sending, 10 is a partial send, 11 is a failure and
	 * 12 is completion. It is set to -1 after completion is confirmed so that no branch matches
	 * it.
	 */
	public int actionCode;
	private int selectedChannel;
	/** The rank list's rows and columns. */
	public Paginator rankTable = new Paginator();
	public PaymentClient entryData = new PaymentClient(this);
	private int requestState = 0;
	public TextPager messagePanel;
	private String lastText;
	private String replyText = "";
	public int smsResult = 0;
	private int sendType = 4;
	private int topMargin = 57;
	/**
	 * Works out to 360 - 57 - 25 - 25 = 253 px of list area, which initRankTable divides into
	 * rows.
	 */
	private final int listHeight = 360 - topMargin - 25 - 25;
	public int challengeIndex = 0;
	public int purchaseType = 0;
	/**
	 * Starts at -1. A successful cmd 10 sets it to 0 and a -1 result sets it to 1, which selects
	 * the result that the following cmd 8 reply reports. handleUpload sets it to 2.
	 */
	private int challengeState;
	/**
	 * Starts at -1. When it is 1, a successful cmd 7 reply reports result 1 instead of 0.
	 */
	private int rankState;

	/**
	 * Order matters here: loadPrefs fills sentCounts, gameOrder and rotation, buildTips embeds the
	 * counts, and loadResources applies the rotation to gameOrder.
	 */
	public MoreGameScreen(GameCallback host)
	{
		String[] tabNames = { "好友", "仇家", "相近", "高手" };
		challengeState = -1;
		rankState = -1;
		this.screenHost = host;
		if (this.feeHelper == null)
		{
			// A FeeMode of "0" selects helper type 3. Any other value, including a missing
			// property, selects type 0. init must run before pay or sendSms is used.
			if (STA.instance.getAppProperty("FeeMode") != null
				&& STA.instance.getAppProperty("FeeMode").equals("0"))
				this.feeHelper = FeeFactory.create(this, 3);
			else
				this.feeHelper = FeeFactory.create(this, 0);
			this.feeHelper.init(STA.instance);
		}
		loadPrefs();
		buildTips();
		if (this.images[0] == null)
			loadResources();
	}

	private void loadPrefs()
	{
		// The record must be loaded before any readBits call, or the reads see no stored data.
		SaveStore.loadRecord();
		for (int i = 0; i < Config.count; i++)
			this.sentCounts[i] = SaveStore.readBits(1, i);
		for (int j = 0; j < 3; j++)
			this.gameOrder[j] = SaveStore.readBits(161, j);
		this.rotation = SaveStore.readBits(161, 3);
	}

	/**
	 * Tip example: with counts 4, rewards 2 and one message sent, the text gives 4 yuan, 2
	 * messages, 4 / 2 = 2 yuan per message, one sent and one still to send. The price per message
	 * uses integer division, so 5 / 2 gives 2. The part about sent messages is added only when
	 * rewards is greater than 1.
	 */
	private void buildTips()
	{
		// FeeMode 为 1 时，第一项只需发送一条短信
		if (STA.instance.getAppProperty("FeeMode") != null
			&& STA.instance.getAppProperty("FeeMode").equals("1"))
			Config.rewards[0] = 1;
		for (int i = 0; i < Config.count; i++)
			tips[i] = new StringBuffer(String.valueOf(Config.tips[i])).append("只需支付信息费")
				.append(Config.counts[i]).append("元，需发送").append(Config.rewards[i]).append("条短信，")
				.append(Config.counts[i] / Config.rewards[i]).append("元/条（不含通信费）").append(
					Config.rewards[i] > 1 ? new StringBuffer("，你已发送").append(this.sentCounts[i])
						.append("条，还需发送").append(Config.rewards[i] - this.sentCounts[i]).append("条。")
							.toString() : "").toString();
	}

	public final void enter()
	{
		// State 200 is the carousel in which the back key exits the MIDlet, rather than returning
		// to the host.
		this.screenHost.setMode(200);
	}

	public final void update()
	{
		// Runs the one-off work for each state. States 200 and 202 both show the carousel and
		// differ only in what back does. State 201 opens the game centre URL. State 204 saves the
		// choice and opens the selected game's download URL.
		switch (this.screenHost.getState())
		{
			case 200:
				if (this.images[0] == null)
					loadResources();
				this.exitOnBack = true;
				Events.stopAll();
				break;
			case 201:
				MainCanvas.setSuspended(false);
				Events.stopAll();
				openUrl(STA.instance.getAppProperty("GameCenterUrl"));
				return;
			case 202:
				if (this.images[0] == null)
					loadResources();
				this.exitOnBack = false;
				Events.stopAll();
				return;
			case 204:
				MainCanvas.setSuspended(false);
				Events.stopAll();
				for (int i = 0; i < 3; i++)
					SaveStore.writeBits(this.gameOrder[i], 161, i);
				// Example: with gameOrder {2,3,1} and selectedIndex 1, rotation becomes 2 and the
				// property read is "Tj2Url". The order is saved first, so the next loadResources
				// rotates the saved order.
				this.rotation = this.gameOrder[this.selectedIndex - 1];
				SaveStore.writeBits(this.rotation, 161, 3);
				SaveStore.saveRecord();
				openUrl(STA.instance.getAppProperty(new StringBuffer("Tj")
					.append(this.gameOrder[this.selectedIndex - 1]).append("Url").toString()));
				return;
			default:
				break;
		}
	}

	public final void paint()
	{
		// Each frame moves the pending online request's progress and its timeout on.
		this.entryData.client.tick();
		// States 200 and 202 draw the carousel and read keys. States 201 and 204 show a prompt to
		// tap and return. State 203 drives the fee panels.
		switch (this.screenHost.getState())
		{
			case 200:
			case 202:
			{
				Graphics g = MainCanvas.graphics;
				g.setColor(0x000000);
				g.fillRect(0, 0, 640, 360);

				g.drawImage(this.images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.images[1], 0, 360, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(this.images[5], 639, 360 - this.images[1].getHeight(),
					Graphics.BOTTOM | Graphics.RIGHT);
				// 镜像绘制左侧背景
				g.drawRegion(this.images[5], 0, 0, this.images[5].getWidth(), this.images[5].getHeight(), 2,
					1, 360 - this.images[1].getHeight(), Graphics.BOTTOM | Graphics.LEFT);

				// 顶部滚动横幅
				Image banner = this.images[14];
				// Clipping to the banner strip stops the sliding banner from drawing outside y 5
				// to 5 plus its height. The clip is restored to the full screen right after.
				g.setClip(0, 5, 640, banner.getHeight());
				g.setColor(0xffffff);
				g.drawImage(banner, this.bannerX, 5, Graphics.TOP | Graphics.LEFT);
				// tick still holds last frame's value here, so the banner moves only on one frame
				// in every four.
				if (this.tick == 0)
					this.bannerX -= 2;
				if (this.bannerX < -banner.getWidth())
				{
					this.bannerX = 640;
				}
				g.setClip(0, 0, 640, 360);

				// The counter is increased before it is tested, so the first frame after a reset
				// is frame 1. Frames 1 to 4 and 5 to 9 slide images[11] in. From frame 10 the
				// overlay is drawn, except on frames 12 and 15, which gives a short flicker.
				if (this.animFrame < 20)
					this.animFrame++;
				if (this.animFrame < 5)
				{
					g.drawImage(this.images[11], 19, -49, Graphics.TOP | Graphics.LEFT);
				}
				else if (this.animFrame < 10)
				{
					g.drawImage(this.images[11], 4, -34, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(this.images[11], -16, -14, Graphics.TOP | Graphics.LEFT);
					if (this.animFrame != 12 && this.animFrame != 15)
					{
						g.drawImage(this.images[12], 3, 3, Graphics.TOP | Graphics.LEFT);
						g.drawImage(this.images[12], 3, 3, Graphics.TOP | Graphics.LEFT);
					}
				}

				this.tick += 1;
				// tick cycles 0, 1, 2, 3. Values below 2 pick the top half of images[7] and
				// unshifted soft-key images, and values from 2 pick the bottom half and a 2 px
				// offset, so the animation changes every two frames.
				this.tick &= 3;
				g.drawRegion(this.images[7], 0,
					this.tick < 2 ? 0 : this.images[7].getHeight() / 2,
					this.images[7].getWidth(), this.images[7].getHeight() / 2,
					0, 0, 360, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(this.images[6], 1 + (this.tick < 2 ? 0 : 2), 350,
					Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(this.images[8], 21, 351 + (this.tick < 2 ? 0 : 2),
					Graphics.BOTTOM | Graphics.LEFT);
				// These touch areas produce key codes -6 and -7, which the key switch at the end
				// of this case handles.
				MainCanvas.registerSlot(-6, 0, 300, 100, 60);
				MainCanvas.registerSlot(-7, 540, 300, 100, 60);
				g.setColor(0xffffff);
				g.drawString(this.exitOnBack ? "退出" : "返回", 635, 355, Graphics.BOTTOM | Graphics.RIGHT);

				// gameOrder holds 1-based game numbers, hence the -1. For example, game 2 reads
				// productNames[1][0] and its preview comes from images[16].
				drawOutlinedText(g, Config.productNames[this.gameOrder[this.selectedIndex - 1] - 1][0],
					320, 49, Graphics.TOP | Graphics.HCENTER, 0x999999, 0x999999);

				Image preview = this.images[15 + this.gameOrder[this.selectedIndex - 1] - 1];
				g.drawImage(preview, 320, 103, Graphics.TOP | Graphics.HCENTER);

				// 马赛克过渡效果
				g.setColor(0x0);
				// Covers the preview with an 11 by 7 grid of 16 px cells. Each cell's size is col
				// + row + 19 - mosaicStep, capped at 16, centred in the cell, and skipped when
				// negative. At step 0 every cell is full. At step 25, cell (0,0) is gone and cell
				// (10,6) is 10 px. By step 35 every cell is empty, so the top-left corner clears
				// first.
				for (int col = 0; col < 11; col++)
				{
					for (int row = 0; row < 7; row++)
					{
						int w = col + row + 16 - mosaicStep + 3;
						int h = col + row + 16 - mosaicStep + 3;
						if (w >= 0 && h >= 0)
						{
							if (w > 16)
								w = 16;
							if (h > 16)
								h = 16;
							g.fillRect((640 - preview.getWidth()) / 2 + (col << 4) + (16 - w >> 1),
								103 + (row << 4) + (16 - h >> 1), w, h);
						}
					}
				}
				mosaicStep++;

				// The trail is created lazily, on the first painted frame, because the bounds
				// depend on the preview's size. Every point starts at the top-left corner, heading
				// down.
				if (this.trail == null)
				{
					this.trail = new int[16][2];
					this.ballvx = 0;
					this.ballvy = 2;
					this.ballbasex = (640 - preview.getWidth()) / 2 - 3;
					this.ballbasey = 100;
					this.ballbasew = (640 + preview.getWidth()) / 2;
					this.ballbaseheight = 103 + preview.getHeight();
					for (int k = 0; k < this.trail.length; k++)
					{
						this.trail[k][0] = (640 - preview.getWidth()) / 2 - 3;
						this.trail[k][1] = 100;
					}
				}
				// 光点沿预览图边框移动，并留下拖尾
				for (int step = 0; step < 3; step++)
				{
					if (this.trail[0][0] < this.ballbasex + 2 && this.trail[0][1] < this.ballbasey + 10)
					{
						this.ballvx = 0;
						this.ballvy = 2;
					}
					else if (this.trail[0][1] <= this.ballbasey && this.trail[0][0] < this.ballbasew + 10)
					{
						this.ballvx = -2;
						this.ballvy = 0;
					}

					if (this.trail[0][0] >= this.ballbasew && this.trail[0][1] > this.ballbaseheight - 10)
					{
						this.ballvx = 0;
						this.ballvy = -2;
					}
					else if (this.trail[0][1] >= this.ballbaseheight && this.trail[0][0] > this.ballbasex - 10)
					{
						this.ballvx = 2;
						this.ballvy = 0;
					}

					this.trail[0][0] += this.ballvx;
					this.trail[0][1] += this.ballvy;
					// The head has already moved, so entry 1 receives the head's new position. The
					// tail end, entry 15, lags 15 steps behind.
					for (int k = this.trail.length - 1; k >= 1; k--)
					{
						this.trail[k][0] = this.trail[k - 1][0];
						this.trail[k][1] = this.trail[k - 1][1];
					}
					int last = this.trail.length - 1;
					// The tail end's edge decides how much of the border is filled behind it. On
					// the left edge, only the left side is filled down to the tail. At the bottom,
					// the left side plus the bottom up to the tail. On the right, also the right
					// side from the tail down. On the top, all sides plus the top from the tail.
					if (this.trail[last][0] == this.ballbasex)
					{
						g.setColor(16737843);
						g.fillRect(this.ballbasex, this.ballbasey, 2, this.trail[last][1] - this.ballbasey);
					}
					else if (this.trail[last][1] == this.ballbaseheight + 1)
					{
						g.setColor(16737843);
						g.fillRect(this.ballbasex, this.ballbasey, 2, this.ballbaseheight + 1 - this.ballbasey);
						g.fillRect(this.ballbasex, this.ballbaseheight + 1,
							this.trail[last][0] - this.ballbasex, 2);
					}
					else if (this.trail[last][0] == this.ballbasew + 1)
					{
						g.setColor(16737843);
						g.fillRect(this.ballbasex, this.ballbasey, 2, this.ballbaseheight + 1 - this.ballbasey);
						g.fillRect(this.ballbasex, this.ballbaseheight + 1, this.ballbasew + 3 - this.ballbasex, 2);
						g.fillRect(this.ballbasew + 1, this.trail[last][1], 2,
							this.ballbaseheight + 1 - this.trail[last][1]);
					}
					else if (this.trail[last][1] == this.ballbasey)
					{
						g.setColor(16737843);
						g.fillRect(this.ballbasex, this.ballbasey, 2, this.ballbaseheight + 1 - this.ballbasey);
						g.fillRect(this.ballbasex, this.ballbaseheight + 1, this.ballbasew + 3 - this.ballbasex, 2);
						g.fillRect(this.ballbasew + 1, this.ballbasey, 2, this.ballbaseheight + 1 - this.ballbasey);
						g.fillRect(this.trail[last][0], this.ballbasey,
							this.ballbasew + 3 - this.trail[last][0], 2);
					}

					for (int k = 0; k < this.trail.length; k++)
					{
						// The colour offset is (16 - k) / 2 * 4864, so the head, at k = 0, gets 8
						// * 4864 and the tail end 0 or 1 times 4864.
						g.setColor(16737843 + (this.trail.length - k) / 2 * 4864);
						g.fillRect(this.trail[k][0], this.trail[k][1], 2, 2);
					}

					// While the head is in the first 20 px of the top-left corner after a lap, an
					// extra double white frame flashes around the preview.
					if (this.trail[0][0] >= this.ballbasex + 2 && this.trail[0][0] <= this.ballbasex + 20
						&& this.trail[0][1] < this.ballbasey + 10)
					{
						g.setColor(16777215);
						g.drawRect((640 - preview.getWidth()) / 2 - 2, 101, preview.getWidth() + 1 + 2,
							preview.getHeight() + 1 + 2);
						g.drawRect((640 - preview.getWidth()) / 2 - 3, 100, preview.getWidth() + 5,
							preview.getHeight() + 5);
					}

					// 光点绕完一圈后自动切换到下一个游戏
					if (this.trail[0][0] == this.ballbasex + 2 && this.trail[0][1] < this.ballbasey + 10
						&& !DialogManager.isActive())
					{
						this.selectedIndex = this.selectedIndex == 3 ? 1 : this.selectedIndex + 1;
						mosaicStep = 0;
					}
				}

				g.setColor(16777215);
				g.fillRect(this.ballbasex + 2, this.ballbaseheight - 10, 56, 10);
				Image digits = this.images[10];
				// Page indicator: three 17 by 8 boxes 18 px apart, inside the white bar at the
				// bottom left of the preview. The selected box gets the first colour and
				// images[13].
				for (int n2 = 0; n2 < 3; n2++)
				{
					if (this.selectedIndex - 1 == n2)
					{
						g.setColor(16711680);
					}
					else
					{
						g.setColor(3355443);
					}
					g.fillRect(this.ballbasex + 2 + n2 * 18 + 2, this.ballbaseheight - 9, 17, 8);
					if (this.selectedIndex - 1 == n2)
					{
						g.drawImage(this.images[13], this.ballbasex + 2 + n2 * 18 + 8,
							this.ballbaseheight - 9, Graphics.BOTTOM | Graphics.LEFT);
					}

					int nX = this.ballbasex + 2 + n2 * 18 + 8;
					int nY = this.ballbaseheight - 7;
					// images[10] is a strip of 4 px glyphs. Clipping to 4 by 5 and shifting the
					// strip left by n2 * 4 shows glyph n2, so n2 = 2 shifts it 8 px.
					int offset = n2 << 2;
					g.setClip(nX, nY, 4, 5);
					g.drawImage(digits, nX - offset, nY, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, 640, 360);
				}
				g.setColor(16777215);
				g.drawRect((640 - preview.getWidth()) / 2 - 1, 102, preview.getWidth() + 1,
					preview.getHeight() + 1);
				g.drawRect((640 - preview.getWidth()) / 2 - 4, 99, preview.getWidth() + 7,
					preview.getHeight() + 7);

				int n4 = (640 - preview.getWidth()) / 2 - 5;
				int n3 = (640 + preview.getWidth()) / 2 + 5;

				g.drawImage(this.images[0], n4 - (this.arrowShift == 1 ? 5 : 0),
					103 + preview.getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
				// Transform 3 is the Sprite 180-degree rotation, so the right arrow is the left
				// arrow image turned around.
				g.drawRegion(this.images[0], 0, 0, this.images[0].getWidth(), this.images[0].getHeight(), 3,
					n3 + (this.arrowShift == 2 ? 5 : 0), 103 + preview.getHeight() / 2,
					Graphics.VCENTER | Graphics.LEFT);
				// The arrow touch areas span from each screen edge to the preview, 40 px tall and
				// centred on the preview. They map to the -3 and -4 keys.
				MainCanvas.registerSlot(-3, 0, 103 + preview.getHeight() / 2 - 20,
					(640 - preview.getWidth()) / 2, 40);
				MainCanvas.registerSlot(-4, (640 + preview.getWidth()) / 2, 103 + preview.getHeight() / 2 - 20,
					(640 - preview.getWidth()) / 2, 40);

				// The three title lines start 15 px below images[15]'s height and are spaced 24 +
				// 5 = 29 px apart.
				int n5 = 103 + this.images[15].getHeight() + 15;
				for (int i9 = 0; i9 < 3; i9++)
				{
					drawOutlinedText(g, Config.titles[this.gameOrder[this.selectedIndex - 1] - 1][i9],
						320, n5, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0xffffff);
					n5 = n5 + 24 + 5;
				}
				// The shift is cleared before keys are read, so a press drawn with a shift affects
				// only the next frame.
				this.arrowShift = 0;
				// While the download dialog is open, keys are not handled here. A confirmation
				// moves to state 204, where update saves the choice and opens the URL.
				if (DialogManager.isActive())
				{
					if (DialogManager.isConfirmed())
					{
						this.screenHost.setMode(204);
					}
				}
				else
				{
					// Codes 52, 53 and 54 are the Canvas number keys 4, 5 and 6, which mirror
					// left, select and right.
					switch (MainCanvas.lastKey)
					{
						case -7:
							// In state 200, back ends the MIDlet. In state 202, back returns
							// control to the host screen.
							if (this.exitOnBack)
							{
								STA.instance.notifyDestroyed();
							}
							else
							{
								this.screenHost.show();
							}
							return;
						case -6:
							DialogManager.showMessage("下载游戏可能会退出游戏，是否确定？", "确定", "取消");
							return;
						case -5:
						case 53:
							DialogManager.showMessage("下载游戏可能会退出游戏，是否确定？", "确定", "取消");
							return;
						case -4:
						case 54:
							this.selectedIndex = this.selectedIndex == 3 ? 1 : this.selectedIndex + 1;
							this.arrowShift = 2;
							// Only the head is moved back to the top-left corner heading down, and
							// the mosaic restarts, so the automatic lap timer starts again from
							// the manual switch.
							this.trail[0][0] = (640 - preview.getWidth()) / 2 - 3;
							this.trail[0][1] = this.ballbasey;
							this.ballvx = 0;
							this.ballvy = 2;
							mosaicStep = 0;
							return;
						case -3:
						case 52:
							this.selectedIndex = this.selectedIndex == 1 ? 3 : this.selectedIndex - 1;
							this.arrowShift = 1;
							this.trail[0][0] = (640 - preview.getWidth()) / 2 - 3;
							this.trail[0][1] = this.ballbasey;
							this.ballvx = 0;
							this.ballvy = 2;
							mosaicStep = 0;
							return;
						default:
							break;
					}
				}
				return;
			}
			case 201:
				// Shown only while openUrl did not end the MIDlet. The full-screen touch area
				// turns any tap into a key, and any key other than the sentinel that openFeePanel
				// stores counts as a tap.
				if (!this.destroyed)
				{
					MainCanvas.graphics.setColor(0x0);
					MainCanvas.graphics.fillRect(0, 0, 640, 360);
					MainCanvas.graphics.setColor(0xffffff);
					MainCanvas.graphics.drawString("点击屏幕返回", 320, 180, Graphics.TOP | Graphics.HCENTER);
					MainCanvas.registerSlot(48, 0, 0, 640, 360);
					if (MainCanvas.lastKey != 268435455)
					{
						// Resuming sets suspension again. update clears it on entering states 201
						// and 204.
						MainCanvas.setSuspended(true);
						this.screenHost.show();
						return;
					}
				}
				break;
			case 203:
				switch (this.actionCode)
				{
					case 10:
						new StringBuffer().append("发送成功，还需发送")
							.append(Config.rewards[this.selectedChannel] - this.sentCounts[this.selectedChannel])
							.append("条，").append(Config.counts[this.selectedChannel]
								/ Config.rewards[this.selectedChannel]).append("元/条（不含通信费）。")
							.toString();
						break;
					default:
						break;
				}
				// The host learns which panel and item are current before the labels and keys for
				// that panel are handled.
				this.screenHost.setPosition(this.actionCode, this.selectedChannel);
				switch (this.actionCode)
				{
					case 1:
					case 10:
						// Confirm is offered only once the pager reports its last page, so the
						// user must scroll through the whole tip before sending.
						if (this.pager.isLastPage(true, 5, false, 2))
							this.screenHost.showText("确定");
						this.screenHost.setTitle("取消");
						switch (MainCanvas.lastKey)
						{
							case -7:
								showRetry();
								break;
							case -6:
								if (this.pager.isLastPage(true, 5, false, 2))
								{
									openFeePanel(5, this.selectedChannel);
									return;
								}
								break;
							default:
								break;
						}
						return;
					case 11:
						this.screenHost.showText("重试");
						this.screenHost.setTitle("返回");
						switch (MainCanvas.lastKey)
						{
							case -7:
								showRetry();
								break;
							case -6:
								// Retry goes back to the prompt panel 1 for the same item, rather
								// than sending again straight away.
								openFeePanel(1, this.selectedChannel);
								return;
							default:
								break;
						}
						break;
					case 12:
						this.screenHost.showText("确定");
						switch (MainCanvas.lastKey)
						{
							case -6:
								this.screenHost.setLoading(true, this.selectedChannel);
								// Setting -1 stops this switch from matching on later frames, so
								// the completion handling runs once.
								this.actionCode = -1;
								break;
							default:
								break;
						}
						return;
					default:
						break;
				}
				break;
			case 204:
				if (!this.destroyed)
				{
					MainCanvas.graphics.setColor(0x0);
					MainCanvas.graphics.fillRect(0, 0, 640, 360);
					MainCanvas.graphics.setColor(0xffffff);
					MainCanvas.graphics.drawString("点击屏幕返回", 320, 180, Graphics.TOP | Graphics.HCENTER);
					MainCanvas.registerSlot(48, 0, 0, 640, 360);
					if (MainCanvas.lastKey != 268435455)
					{
						MainCanvas.setSuspended(true);
						// The tap returns to whichever carousel variant was active, which keeps
						// the same back-key behaviour.
						if (this.exitOnBack)
						{
							this.screenHost.setMode(200);
							return;
						}
						this.screenHost.setMode(202);
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	private void openUrl(String url)
	{
		// Cleared first, so the tap-to-return screen in states 201 and 204 is shown if this call
		// returns without ending the MIDlet.
		this.destroyed = false;
		String s = "Nokia";
		if (s.equals("Samsung"))
		{
			try
			{
				request(url);
				return;
			}
			catch (Exception localException)
			{
				return;
			}
		}
		if (s.equals("sonyericsson"))
		{
			try
			{
				request(url);
			}
			catch (Exception localException1)
			{
				return;
			}
			this.destroyed = true;
			STA.instance.notifyDestroyed();
			return;
		}
		// On this path, the MIDlet is marked destroyed and ended whether platformRequest succeeded
		// or threw.
		try
		{
			request(url);
		}
		catch (Exception localException2)
		{
		}
		this.destroyed = true;
		STA.instance.notifyDestroyed();
	}

	private static void request(String url) throws ConnectionNotFoundException
	{
		// platformRequest declares ConnectionNotFoundException for a URL the device cannot handle.
		// Callers catch any exception.
		STA.instance.platformRequest(url);
	}

	private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int fillColor,
		int outlineColor)
	{
		graphics.setFont(MainCanvas.smallFont);
		// The outline is four copies offset by one pixel left, right, up and down, drawn only when
		// the two colours differ, before the fill text goes on top.
		if (outlineColor != fillColor)
		{
			graphics.setColor(outlineColor);

			graphics.drawString(text, 319, y, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(text, 321, y, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(text, 320, y - 1, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(text, 320, y + 1, Graphics.TOP | Graphics.HCENTER);
		}
		graphics.setColor(fillColor);
		graphics.drawString(text, 320, y, Graphics.TOP | Graphics.HCENTER);
	}

	public final void loadResources()
	{
		// A zero first slot means no order was saved, so the default order 1, 2, 3 is used.
		if (this.gameOrder[0] == 0)
		{
			for (int i = 0; i < 3; i++)
				this.gameOrder[i] = i + 1;
		}
		// 按上次选择的游戏轮换顺序
		if (this.rotation != 0)
		{
			switch (this.rotation - 1)
			{
				case 0:
				{
					int first = this.gameOrder[0];
					this.gameOrder[0] = this.gameOrder[1];
					this.gameOrder[1] = this.gameOrder[2];
					this.gameOrder[2] = first;
					break;
				}
				case 1:
				{
					int second = this.gameOrder[1];
					this.gameOrder[1] = this.gameOrder[2];
					this.gameOrder[2] = second;
					break;
				}
				default:
					break;
			}
		}
		// Every load restarts the carousel at the first game, with the intro animation and the
		// banner reset.
		this.selectedIndex = 1;
		this.animFrame = 0;
		this.bannerX = 606;
		if (this.images[0] == null)
		{
			// A failing image stops the loop, leaving that slot and every later slot null.
			try
			{
				for (int i = 0; i < 18; i++)
				{
					this.images[i] = Image.createImage(new StringBuffer().append("/moregame/").append(i)
						.append(".png").toString());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("加载更多游戏图片异常");
			}
		}
	}

	public final void releaseResources()
	{
		// After this, slot 0 is null, so the next state 200 or 202 update reloads every image.
		if (this.images != null)
		{
			for (int i = 0; i < 18; i++)
				this.images[i] = null;
		}
	}

	/**
	 * -1 opens the failure panel. 1 counts a send for enabled items and shows either the remaining
	 * count, panel 10, or completion, panel 12. Example: with rewards 3 and one message sent, the
	 * count becomes 2 and panel 10 shows one still to send. Items that are not enabled go straight
	 * to completion. All counts are saved after any success, and other codes are ignored.
	 */
	public final void onFeeResult(int i)
	{
		switch (i)
		{
			case -1:
				openFeePanel(11, this.selectedChannel);
				return;
			case 1:
				if (Config.enabled[this.selectedChannel])
				{
					this.sentCounts[this.selectedChannel] += 1;
					// Tips are rebuilt so that the next prompt shows the new sent and remaining
					// numbers.
					buildTips();
					if (this.sentCounts[this.selectedChannel] < Config.rewards[this.selectedChannel])
						openFeePanel(10, this.selectedChannel);
					else
						openFeePanel(12, this.selectedChannel);
				}
				else
				{
					openFeePanel(12, this.selectedChannel);
				}
				for (int j = 0; j < Config.count; j++)
					SaveStore.writeBits(this.sentCounts[j], 1, j);
				SaveStore.saveRecord();
				break;
			default:
				break;
		}
	}

	public final boolean requestFee(int type)
	{
		// Returns false without showing anything when an enabled item has already received all its
		// messages. Otherwise it enters state 203 with the prompt panel.
		if (Config.enabled[type] && this.sentCounts[type] >= Config.rewards[type])
		{
			return false;
		}
		this.screenHost.setMode(203);
		openFeePanel(1, type);
		return true;
	}

	public final boolean isPaid(int mode)
	{
		// Items that are not enabled never count as paid, whatever their send count.
		if (Config.enabled[mode] && this.sentCounts[mode] >= Config.rewards[mode])
		{
			return true;
		}
		return false;
	}

	private void openFeePanel(int code, int channel)
	{
		// The sentinel clears the key that opened this panel, so paint's state 203 handler does
		// not act on it again.
		MainCanvas.lastKey = 268435455;
		Events.stopAll();
		this.actionCode = code;
		this.selectedChannel = channel;
		// The pager and layout are created on first use and then kept across panels.
		if (this.pager == null)
		{
			this.pager = new TextPager();
			this.pager.setOrigin(16777215, 16777215);
			this.layout = new TextLayout();
		}
		switch (this.actionCode)
		{
			case 1:
				this.screenHost.showMessage(code, this.selectedChannel, tips[this.selectedChannel]);
				return;
			case 5:
				this.screenHost.showMessage(code, this.selectedChannel, Config.statuses[this.selectedChannel]);
				MainCanvas.setSuspended(false);
				if (Config.enableSms)
				{
					// A FeeMode of "0" charges the price per message, counts / rewards, through
					// pay. Any other value sends the item's SMS command to its port.
					if (STA.instance.getAppProperty("FeeMode") != null
						&& STA.instance.getAppProperty("FeeMode").equals("0"))
					{
						this.feeHelper.pay(
							Config.counts[this.selectedChannel] / Config.rewards[this.selectedChannel],
							Config.stageIds[this.selectedChannel], Config.itemCodes[this.selectedChannel]);
						break;
					}
					this.feeHelper.sendSms(Config.smsPorts[this.selectedChannel],
						Config.smsCommands[this.selectedChannel]);
					break;
				}
				// When Config.enableSms is false, a fixed test SMS is sent instead of the item's
				// own port and command.
				this.feeHelper.sendSms("10086", "test");
				return;
			case 10:
				// Example: with rewards 3, sent 1 and counts 6, the text says 2 messages remain at
				// 2 yuan each.
				String s = new StringBuffer().append("发送成功，还需发送")
					.append(Config.rewards[this.selectedChannel] - this.sentCounts[this.selectedChannel]).append("条，")
					.append(Config.counts[this.selectedChannel] / Config.rewards[this.selectedChannel])
					.append("元/条（不含通信费）。").toString();
				this.screenHost.showMessage(code, this.selectedChannel, s);
				return;
			case 11:
				this.screenHost.showMessage(code, this.selectedChannel, Config.failMessages[this.selectedChannel]);
				return;
			case 12:
				this.screenHost.showMessage(code, this.selectedChannel, Config.successMessages[this.selectedChannel]);
				break;
			default:
				break;
		}
	}

	private void showRetry()
	{
		this.screenHost.setLoading(false, this.selectedChannel);
	}

	public final void handleUpload(int type, String text)
	{
		switch (type)
		{
			case 0:
			case 2:
				return;
			case 1:
				return;
			case 3:
				// Shows text in a panel wrapped to 630 by 280. The panel and layout are created
				// only once, but the origin and text are reset on every call.
				if (this.messagePanel == null)
				{
					this.messagePanel = new TextPager();
					this.layout = new TextLayout();
				}
				this.messagePanel.setOrigin(16777215, 16777215);
				this.messagePanel.setText(text);
				this.messagePanel.wrapText(630, 280);
				return;
			case 4:
				// A loaded player with status 1 and no current opponent triggers request 1002
				// instead of a score upload. The busy flag and challengeState 2 mark that path.
				if (this.entryData.player != null && this.entryData.player.status == 1
					&& this.entryData.channel == null)
				{
					PaymentClient.busy = 1;
					this.challengeState = 2;
					this.entryData.client.sendRequest(1002);
					return;
				}
				PaymentClient.busy = 0;
				handleUpload(1, "正在上传...");
				// text is the level's score
				this.entryData.submitScore(Integer.parseInt(text), "", "", "");
				break;
			default:
				break;
		}
	}

	private void handleDisplay(int type, String text)
	{
		switch (type)
		{
			case 1:
				this.entryData.setStage(6);
				return;
			case 2:
				// Drops the last three characters before splitting on "|#|". Text shorter than
				// three characters throws StringIndexOutOfBoundsException.
				this.lastText = text.substring(0, text.length() - 3);
				TextUtil.splitLines(this.lastText, "|#|");
				return;
			case 3:
				TextUtil.wrapPlain(text, "\n", 630, true);
				break;
			default:
				break;
		}
	}

	public final void setVisible(boolean visible)
	{
		this.screenHost.setVisible(visible);
	}

	public final void onNetResult(int type, boolean flag, String szContent)
	{
		if (flag)
		{
			// On success, types 7, 8 and 9 are passed on with result code 2 to the SMS, challenge
			// and list handlers. Types 1 and 6 store and wrap the reply text.
			switch (type)
			{
				case 6:
				case 1:
					this.replyText = szContent;
					TextUtil.wrapPlain(this.replyText, "\n", 630, true);
					break;
				case 2:
					handleUpload(2, szContent);
					break;
				case 3:
					handleDisplay(3, szContent);
					break;
				case 7:
					onSmsRequest(this.sendType, 2);
					return;
				case 8:
					onChallengeRequest(0, 2);
					return;
				case 9:
					onRequestList(2);
					return;
				default:
					break;
			}
			return;
		}
		switch (type)
		{
			case 2:
				handleUpload(3, szContent);
				break;
			case 3:
				// A null reply, or the literal text "null", counts as no rank data and shows the
				// placeholder message.
				if ((szContent != null) && (!szContent.equals("null")))
				{
					handleDisplay(2, szContent);
					return;
				}
				handleDisplay(3, "无排行榜数据");
				break;
			default:
				break;
		}
	}

	public final void onNetCancel(int type)
	{
		// Cancelling the pending request and returning to the host restores the host's visible
		// state.
		this.entryData.cancel();
		this.screenHost.show();
		setVisible(true);
	}

	public final void onNetTimeout(int type)
	{
		this.screenHost.setMode(60000);
	}

	private void onSmsRequest(int channel, int result)
	{
		// The state is entered and the result and channel are stored before branching, so the host
		// can show any result code. Result 0 marks the client busy and fetches a feed for the
		// channel, and 1 hides the host.
		this.screenHost.setMode(60003);
		this.smsResult = result;
		this.sendType = channel;
		switch (this.smsResult)
		{
			case 0:
				PaymentClient.busy = 1;
				this.entryData.setStage(7);
				this.entryData.client.getFeed(this.sendType, 10, 1);
				return;
			case 1:
				this.screenHost.hide();
				break;
			default:
				break;
		}
	}

	public final void initRankTable()
	{
		// Requires the client to hold a rank list. Rows per page are 253 /
		// Paginator.defaultPageSize - 2, so a page size of 20 gives 12 - 2 = 10 rows, in two
		// columns weighted 60 and 40.
		this.entryData.shopItems = this.entryData.client.getRankList();
		this.rankTable.reset(0);
		this.rankTable.setup(this.entryData.shopItems.length, 2);
		this.rankTable.setPerPage(this.listHeight / Paginator.defaultPageSize - 2);
		this.rankTable.setTotal(this.entryData.shopItems.length);
		this.rankTable.setWeight(0, 60);
		this.rankTable.setWeight(1, 40);
		this.rankTable.alignPage(0);
	}

	public final void onChallengeRequest(int index, int result)
	{
		this.screenHost.setMode(60004);
		this.challengeIndex = result;
		switch (this.challengeIndex)
		{
			case 0:
				PaymentClient.busy = 1;
				this.entryData.setStage(8);
				System.out.println(new StringBuffer()
					.append(" 挑战了==========")
					.append(this.entryData.shopItems[index].dataValue).toString());
				// index selects the rank row whose uid, data value and score identify the
				// challenge. Calls from onResponse pass index 0.
				this.entryData.client.joinChallenge(this.entryData.shopItems[index].uid,
					this.entryData.shopItems[index].dataValue, this.entryData.shopItems[index].score);
				break;
			default:
				break;
		}
	}

	public final void onRequestList(int result)
	{
		this.screenHost.setMode(60005);
		// The last opponent is stored before branching. Result 0 then gives up the challenge
		// against that opponent's uid.
		this.entryData.channel = this.entryData.client.getLastOpponent();
		this.purchaseType = result;
		switch (this.purchaseType)
		{
			case 0:
				this.entryData.setStage(9);
				PaymentClient.busy = 1;
				this.entryData.client.giveUpChallenge(this.entryData.channel.uid);
				break;
			default:
				break;
		}
	}

	public final void onResponse(int cmd, ServerResponse response)
	{
		int status;
		// Each command maps a zero response code to a success result and any other code to result
		// 2. Cmd 7 refreshes the player. Cmd 8 refreshes the opponent and reports 1 or 3 according
		// to challengeState. Cmd 9 refreshes the rank list. Cmd 10 records the join outcome and
		// asks for request 1002. Cmd 11 reports the list outcome.
		switch (cmd)
		{
			case 7:
				if ((status = response.getCode()) == 0)
				{
					this.entryData.player = this.entryData.client.getLastUser();
					if (this.rankState == 1)
					{
						onSmsRequest(this.sendType, 1);
						return;
					}
					onSmsRequest(this.sendType, 0);
					return;
				}
				onSmsRequest(this.sendType, 2);
				break;
			case 8:
				if ((status = response.getCode()) == 0)
				{
					this.entryData.channel = this.entryData.client.getLastOpponent();
					if (this.challengeState == 0)
					{
						onChallengeRequest(0, 1);
						return;
					}
					if (this.challengeState == 1)
					{
						onChallengeRequest(0, 3);
						return;
					}
					// Any other challengeState, such as 2 set by handleUpload, stores the opponent
					// without calling any handler.
					break;
				}
				onChallengeRequest(0, 2);
				return;
			case 9:
				if ((status = response.getCode()) == 0)
				{
					this.entryData.shopItems = this.entryData.client.getRankList();
					onSmsRequest(this.sendType, 1);
					return;
				}
				onSmsRequest(this.sendType, 2);
				return;
			case 10:
				if ((status = response.getCode()) == 0)
				{
					this.challengeState = 0;
					this.entryData.client.sendRequest(1002);
					return;
				}
				// A -1 code is treated apart from other failures: it still fetches request 1002,
				// but marks challengeState 1.
				if (status == -1)
				{
					this.challengeState = 1;
					this.entryData.client.sendRequest(1002);
					return;
				}
				onChallengeRequest(0, 2);
				return;
			case 11:
				if ((status = response.getCode()) == 0)
				{
					onRequestList(1);
					return;
				}
				onRequestList(2);
				return;
			default:
				break;
		}
	}
}
