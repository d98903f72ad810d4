/*
 * Runs the whole interface on one canvas as a state machine keyed by screenState: 0 loading
 * splash, 1 timed background pictures, 2 LanguageText item list, 3 main menu, 4 scrolling text
 * page, 5 and 6 screens drawn by GameState, 7 name entry, 8 score table, 9 closing fade. A game
 * thread started in the constructor calls tick() to apply at most one buffered key per frame, then
 * repaints and sleeps to hold frameDelay. paint() dispatches on the same state; while a transition
 * runs it draws into an offscreen image, which drawWipeIn or drawWipeOut then reveals. All state
 * is static and shared by the game thread and the system's paint and key callbacks, and setState
 * is the single place screens change. Nearly every method returns at once when its _DD field
 * differs from the matching Checksums.expected entry.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


/**
 * Single instance; it is both the displayed canvas and the Runnable of the game thread, so every
 * static field below is shared by that thread and the system callbacks.
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
	public static Init midlet;
	public static GraphicsHelper renderer;
	/**
	 * Constructed once; its init() is called during loading, while the rest of this class reaches
	 * GameState through static members.
	 */
	private static GameState world;
	private static Random random = new Random();
	/**
	 * One-slot key buffer filled by keyPressed and emptied by tick; a second press before the next
	 * tick replaces the first, so only the latest key is handled.
	 */
	private static int pendingKey;
	public static Thread gameThread;

	private static Font smallFont;
	public static Font baseFont;
	public static int fontHeight;
	public static int spaceWidth;
	public static int actionWidth;
	private static int okWidth;
	private static int cancelWidth;

	public static KeyMapper keys;

	/**
	 * Parallel to scoreSlotIds: table i is stored under the record name "HiS" plus scoreSlotIds[i]
	 * and holds up to 10 entries.
	 */
	public static ScoreTable[] scoreTables;	

	public static int[] scoreSlotIds = {0, 1};				

	/**
	 * Table that name entry and the score screen read and write; set from selectedSlot or
	 * selectedTable before those screens open.
	 */
	public static ScoreTable currentTable;				

	public static DeviceInfo device;
	public static SoundPlayer sound;
	public static LanguageText language;			

	/**
	 * Persisted as the last int of the "Cfg" record and exposed through settingsVersion and
	 * setSettingsVersion.
	 */
	private static int savedValue;				

	public static Viewport credits = new Viewport();

	public Display display;
	public static int screenWidth;
	public static int screenHeight;		

	/**
	 * Minimum milliseconds per loop pass; setState uses GameState.frameDelay in state 6 and 80
	 * everywhere else.
	 */
	private static int frameDelay = 80;
	/**
	 * Only ever rises, up to 100, because setProgress ignores values that are not above it.
	 */
	private static int loadProgress;
	private static String loadingText;

	/**
	 * Colour cycle shared by the chevrons, the name-entry highlight and the score rows; each user
	 * keeps its own index into it and wraps at its length.
	 */
	public static final int[] palette = 
	{
			2105376, 4210752, 6316128, 8421504,
			10526880, 12632256, 14737632, 15790320,
			0xFFFFFF, 15790320, 14737632, 12632256,
			10526880, 8421504, 6316128, 4210752,
	};

	public static int languageIndex;					
	private static int prevLanguageIndex;
	private static int listTop;
	/**
	 * Negative means the item list layout has not been computed yet; once set it is reused for
	 * later visits.
	 */
	private static int lineGap = -1;
	/**
	 * Starts at -1 so the first credits paint always differs from the viewport's scroll position
	 * and draws.
	 */
	private static int creditsLine = -1;

	/**
	 * 0 shows the main list indexed by menuItem, 1 shows the slot choice indexed by slotIndex.
	 */
	private static int menuMode = 0;
	/**
	 * Main menu entry 0 to 7; entry 0 is only reachable while canContinue is 1.
	 */
	private static int menuItem = 1;
	/**
	 * 0 to 2 pick a slot to start, 3 returns to the main list.
	 */
	private static int slotIndex;
	private static int selectedSlot;					
	private static int selectedTable;

	public static Image menuBackground;

	public static int menuBackgroundX;
	public static int menuBackgroundY;

	private static int titleY;									

	private static String statusText;

	public static String softKeyLabel;

	private static String okLabel;
	private static String cancelLabel;


	private static int charWidth;		

	private static int visibleCount;

	private static int scrollOffset;		

	private static int selectedX;
	private static int selectedY;
	private static int scrollFrame;
	private static String selectedLabel;	

	/**
	 * Current screen, 0 to 9; written only by setState.
	 */
	private static int screenState;
	/**
	 * The byte fields here are used as booleans holding 0 or 1.
	 */
	private static byte initialized;
	/**
	 * Set for the length of paint so tick does not run key handlers while a frame is drawn.
	 */
	private static byte painting;

	private static byte gamePaused;			

	public static byte soundEnabled;				

	private static byte savedFlag;				
	private static byte canContinue;
	private static byte hasSave;
	/**
	 * Set by setState and sizeChanged; the menu and credits screens recompute their layout when
	 * they see it and clear it.
	 */
	private static byte layoutDirty = 1;
	/**
	 * Both set by an OK on the item list: the first paint draws a waiting label, the following one
	 * does the slow selection.
	 */
	private static byte loadingPending;

	private static byte languageLoadPending;	
	/**
	 * While true, paint returns at once; it starts true so nothing draws before run has read the
	 * screen size, and tick sets it while a key handler runs.
	 */
	public static boolean repaintPending = true;
	public static boolean needsRedraw = true;
	private static byte menuDirty = 1;
	private static Image logoImage;
	private static Image loadBarImage;
	private static long loadedTime;


	public static int actionX;
	public static int actionY;
	public static boolean transitionActive;
	private static int transitionType;
	private static byte wipeFlag;
	private static byte exitRequested;

	/**
	 * -1 means no track is loaded; loadTrack results are only played or stopped when non-negative.
	 */
	private static int menuMusicId = -1;
	private static int titleMusicId = -1;
	private static final String[] musicExtensions = {".mid", ".mp3", ".wav", ".mmf"};

	private static Image backgroundImage;
	/**
	 * Number appended to "/bi" for the picture on screen in state 1; it starts at 1 and advances
	 * picture by picture until a load fails.
	 */
	private static short backgroundIndex = 1;
	/**
	 * Fill colour behind each state-1 picture, indexed by backgroundIndex - 1; pictures past its
	 * end keep the last colour.
	 */
	private static int[] bgColors = {0};
	private static long pictureStartTime;			

	private static Font bigFont;
	private static String scoreTitle;
	private static StringBuffer[] scoreLines;
	private static int scoreTextX;
	private static int scoreTextY;
	private static int scoreTextEnd;
	private static int colorIndex;
	private static int scoreBlockWidth;
	private static int scoreBlockHeight;
	/**
	 * Vertical offset of the score list inside its window; reset to viewHeight whenever the lines
	 * are rebuilt so the list enters from the bottom.
	 */
	private static int scrollPos = -1;
	/**
	 * 0 while the score list scrolls up, 1 while it scrolls down.
	 */
	private static int scrollDir;
	private static int cellWidth;
	private static int lineHeight;
	private static int blockX;
	private static int blockTop;
	private static int viewHeight;
	private static int columnCount;
	private static int charWidthSpread;
	private static int scoreWidth;

	/**
	 * Zero-based score row drawn with the extra red bits; -1 marks none.
	 */
	private static int highlightRow = -1;


	/**
	 * nameEditDone and nameSubmit split finishing a name over two frames: the first draws a
	 * notice, the second stores the name and leaves.
	 */
	private static byte nameEditDone;		

	private static byte nameSubmit;			

	private static String alphabet;

	private static String enterLabel;

	private static String scoreLabel;			

	private static String playerName = "TINA!";


	private static Font nameFont;

	private static int enterLabelX;			

	private static int scoreLabelX;		

	private static int enterLabelY;		

	private static int scoreLabelY;			

	private static int entryScore;	

	private static int letterIndex;			

	private static int letterPos;				

	private static int charSlotWidth;	

	private static int charHeight;			

	private static int charGap;				

	private static int charStartX;
	private static int charRowY;
	private static int underlineWidth;	

	private static int blinkPhase;			

	/**
	 * Five editable letters; their count sets the name width, the layout and the stored name
	 * length.
	 */
	private static char[] nameChars;	

	private static int transitionStep;		

	/**
	 * Last four transition types used, newest at the end; -1 marks an unused entry.
	 */
	private static int[] recentTransitions;	

	/**
	 * One toggle per transition type, flipped on each use so a type alternates between its two
	 * wipe styles.
	 */
	private static byte[] transitionFlags;	

	/**
	 * Each _DD field is compared with one entry of Checksums.expected at the top of the methods.
	 */
	public static int _DD0 = 32063;
	public static int _DD2 = 32063;
	/**
	 * Created at the first paint with the size known then; while a transition runs the state's
	 * drawing goes here before being revealed.
	 */
	private static Image offscreenImage;
	private static Graphics offscreenGraphics;
	private static int transitionFlip;		

	/**
	 * Percent of the image shown at each wipe-in step; drawWipeIn reads indexes 0 to 20, so it
	 * needs at least 21 entries.
	 */
	private static final byte[] wipeSteps = {
		1, 2, 4, 7, 11, 16, 22, 29, 37, 45, 53, 61, 69, 
		77, 85, 90, 94, 96, 98, 99, 100
	};	

	/**
	 * Points at the offscreen graphics while a transition runs and at the screen graphics
	 * otherwise.
	 */
	private static Graphics activeGraphics;	

	/**
	 * Set by buildMenuText so drawMenu repaints the caption strip after the menu text changes.
	 */
	private static byte titleNeedsRedraw = 1;	

	public static int _DD3 = 12002;

	public static int _DD4 = 35812;	 

	public static int _DD5 = 19388;

	public static int _DD6 = 5915;

	public static int _DD7 = 14081;

	public static int _DD1 = 26782;		

	/**
	 * The display is switched to this canvas and the world object built before the thread starts,
	 * because run uses both at once.
	 */
	public GameCanvas(Init midlet, Display display)
	{
		renderer = new GraphicsHelper(this);
		renderer.setCanvas(this);		

		GameCanvas.midlet = midlet;
		this.display = display;
		Checksums.init();
		this.display.setCurrent(this);
		logoImage = renderer.loadImage("/de1.png");
		loadBarImage = renderer.loadImage("/de2.png");

		nameChars = new char[5];		

		world = new GameState(this, 0, 0);
		System.gc();
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * The first repaint happens while repaintPending is still true, so paint draws nothing until
	 * the size is read and initResources can draw the splash progress.
	 */
	public final void run()
	{
		if (_DD4 != Checksums.expected[4]) return;
		repaint();
		serviceRepaints();

		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		GameState.setSize(screenWidth, screenHeight);
		repaintPending = false;
		initResources();		
		actionX = screenWidth;
		actionY = screenHeight;

		// Each pass handles one key, autosaves while a game is running and not paused, draws, then
		// sleeps the rest of frameDelay: with 80 ms and 30 ms of work it sleeps 50 ms; with 90 ms
		// of work it does not sleep.
		while (exitRequested == 0)
		{
			long t = System.currentTimeMillis();
			tick();

			if ((screenState == 6) && (gamePaused == 0))
			{
				GameState.save();
			}
			repaint();
			serviceRepaints();

			long dt;
			if ((dt = System.currentTimeMillis() - t) < frameDelay)
			{
				try
				{
					Thread.sleep(frameDelay - dt);
				}
				catch (Exception e)
				{
				}
			}
		}

		// Reached once exitRequested is set by the quit fade, a back key or the state-9 key path.
		if (sound != null) sound.release();
		midlet.destroyApp(false);
	}


	/**
	 * Runs once, guarded by initialized, on the game thread; every setProgress call repaints the
	 * splash, so the steps double as the visible loading bar.
	 */
	private void initResources()
	{
		if (_DD5 != Checksums.expected[5]) return;

		if (initialized == 1) return;
		savedValue = 0;

		baseFont = renderer.font(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		spaceWidth = renderer.charWidth(baseFont, ' ');
		fontHeight = baseFont.getHeight();

		// Three font tiers: both sides above 230 use large bold, both above 120 use medium bold,
		// anything else uses small plain; a 176x208 screen gets the medium set.
		boolean big = (screenHeight > 120) && (screenWidth > 120);
		if (big)
		{
			if ((screenHeight > 230) && (screenWidth > 230))
			{
				smallFont = renderer.font(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
				bigFont = renderer.font(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
			}
			else
			{
				smallFont = renderer.font(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				bigFont = renderer.font(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			}
			nameFont = renderer.font(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		}
		else
		{
			smallFont = renderer.font(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			bigFont = renderer.font(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			nameFont = renderer.font(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		}

		recentTransitions = new int[4];
		transitionFlags = new byte[8];

		for (int i = 0; i < recentTransitions.length; i++)
		{
			recentTransitions[i] = -1;
		}

		// Each transition type starts with a random wipe style, and startTransition flips it after
		// each use.
		for (int i = 0; i < transitionFlags.length; i++)
		{
			if ((random.nextInt() & 0x01) != 0)
			{
				transitionFlags[i] = 1;
			}
		}

		setProgress(0, "[init Menu]");
		keys = new KeyMapper(this);
		softKeyLabel = "Stop";
		setProgress(5, null);

		// Must come before the sound setup, which depends on hasSave and the stored soundEnabled.
		hasSave = loadSettings();
		setProgress(10, null);

		sound = new SoundPlayer(4 + GameState.sfxChannels);
		sound.setVolume(40);

		if ((hasSave == 1) && (soundEnabled == 1)) sound.setEnabled(true);
		setProgress(15, null);		

		// The menu track plays when there are no stored settings or when the stored soundEnabled
		// is 0.
		if ((hasSave == 0) || ((hasSave == 1) && (soundEnabled == 0)))
		{
			menuMusicId = sound.loadTrack("/de.mid");
			if (menuMusicId >= 0) sound.play(menuMusicId, 1);
		}
		setProgress(14, "[init Device]");		

		device = new DeviceInfo(display);
		setProgress(17, null);
		setProgress(21, "[reading Scores]");
		scoreTables = new ScoreTable[scoreSlotIds.length];
		for (int i = 0; i < scoreSlotIds.length; i++)
		{
			scoreTables[i] = new ScoreTable("HiS" + scoreSlotIds[i], 10);
		}
		setProgress(28, null);

		// An empty table is filled by GameState.initScores, and currentTable must point at that
		// table first.
		for (int i = 0; i < scoreTables.length; i++)
		{
			if (scoreTables[i].count() == 0)
			{
				setProgress(31, "[init Scores]");
				currentTable = scoreTables[i];
				GameState.initScores();
			}
		}
		setProgress(38, "[loading Language]");		

		language = new LanguageText("/t");
		setProgress(42, null);
		// A stored index is only used when it is inside the item list; otherwise the default
		// selection stays.
		if ((hasSave == 1) && (languageIndex < LanguageText.count()))
		{
			LanguageText.select((String) LanguageText.items().elementAt(languageIndex));
		}
		setProgress(45, "[loading Images]");		

		menuBackground = renderer.loadImage("/m.jpg");
		setProgress(49, null);		

		backgroundImage = renderer.loadImage("/bi" + backgroundIndex);
		setProgress(70, null);		

		world.init();
		charWidth = renderer.charWidth(smallFont, '>');
		setProgress(100, "");
		System.gc();

		// Starts the one-second splash delay checked in drawSplash; it stays 0 until here, so the
		// splash cannot end during loading.
		loadedTime = System.currentTimeMillis();
		initialized = 1;
	}

	/**
	 * Reads the "Cfg" record in the order saveSettings writes it: marker byte, languageIndex int,
	 * soundEnabled byte, savedFlag byte, playerName UTF, savedValue int. Returns 1 only after all
	 * six reads; a missing record or zero marker gives 0, and a read that throws midway also gives
	 * 0 with the fields already read left changed.
	 */
	private static byte loadSettings()
	{
		if (_DD7 != Checksums.expected[7]) return 0;

		byte[] b = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		byte result = 0;

		if ((b = renderer.loadRecord("Cfg")) == null) return 0;
		bais = new ByteArrayInputStream(b);
		dis = new DataInputStream(bais);

		try
		{
			if (dis.readByte() == 0) result = 0;
			else
			{
				languageIndex = dis.readInt();
				soundEnabled = dis.readByte();
				savedFlag = dis.readByte();
				playerName = dis.readUTF();
				savedValue = dis.readInt();
				result = 1;
			}
		}
		catch (Exception e)
		{}

		try
		{
			dis.close();
		}
		catch (Exception e)
		{}

		try
		{
			bais.close();
		}
		catch (Exception e)
		{}

		return result;
	}

	/**
	 * Writes the six values in the same order loadSettings reads them, so both methods must change
	 * together; hasSave becomes 1 only when the record write does not throw.
	 */
	public static void saveSettings()
	{
		if (_DD5 != Checksums.expected[5]) return;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			dos.writeByte(1);
			dos.writeInt(languageIndex);
			dos.writeByte(soundEnabled);
			dos.writeByte(savedFlag);
			dos.writeUTF(playerName);
			dos.writeInt(savedValue);
			renderer.saveRecord("Cfg", baos.toByteArray());
			hasSave = 1;
		}
		catch (Exception e)
		{}

		try
		{
			dos.close();
		}
		catch (Exception e)
		{}

		try
		{
			baos.close();
		}
		catch (Exception e)
		{}
	}

	/**
	 * Percent values at or below the current progress are ignored, text included; higher values
	 * are capped at 100. In state 0, tick runs first so a back key pressed during loading is
	 * handled between steps.
	 */
	public final void setProgress(int percentPoints, String text)
	{
		if (_DD3 != Checksums.expected[3]) return;

		if (screenState == 0) tick();
		if (percentPoints <= loadProgress) return;
		loadProgress = percentPoints > 100 ? 100 : percentPoints;		

		if (text != null) loadingText = text;
		repaint();
		serviceRepaints();
	}

	/**
	 * Only the menu layout is redone, through layoutDirty; needsRedraw makes the next paint draw
	 * everything.
	 */
	public final void sizeChanged(int width, int height)
	{
		if (_DD3 != Checksums.expected[3]) return;

		if (world != null) GameState.setSize(width, height);
		screenWidth = width;
		screenHeight = height;

		needsRedraw = true;		

		layoutDirty = 1;
	}

	/**
	 * Maps slotIndex to its score table, starts that level and switches to the running state;
	 * canContinue lets the menu offer entry 0 afterwards.
	 */
	private void confirmLevel()
	{
		if (_DD0 != Checksums.expected[0]) return;

		selectedSlot = slotIndex;
		for (int i = 0; i < scoreSlotIds.length; i++)
		{
			if (selectedSlot == scoreSlotIds[i])
			{
				selectedTable = i;
				currentTable = scoreTables[selectedTable];
				break;
			}
			currentTable = null;
		}

		GameState.startLevel(slotIndex);			

		setState(6);

		gamePaused = 0;
		canContinue = 1;	
	}

	/**
	 * hasTable true with a nonzero rank for the score opens name entry with entryScore holding
	 * the score and the alphabet reset so drawNameEntry lays out again; rank 0 goes straight to
	 * the score table; false returns to the menu.
	 */
	public final void endGame(boolean hasTable, int score)
	{
		if (_DD3 != Checksums.expected[3]) return;

		int newState;
		canContinue = 0;
		if (hasTable)
		{
			if (currentTable.rank(score) == 0)
			{
				newState = 8;
			}
			else
			{
				letterIndex = 0;		
				alphabet = null;
				nameSubmit = 0;		
				nameEditDone = 0;
				entryScore = score;		
				newState = 7;
			}
		}
		else
		{
			newState = 3;
		}

		setState(newState);			
	}

	/**
	 * Returns at once when the state is unchanged. Leaving for 1 from 0 or for 9 uses a strip
	 * wipe, 1 to 3 uses a slide wipe, other targets a random one; entering 6 or 7 keeps whatever
	 * transition is running.
	 */
	private static void setState(int state)
	{
		if (_DD4 != Checksums.expected[4]) return;

		if (screenState == state) return;

		if ((state != 7) && (state != 6))
		{
			if ((state == 1) && (screenState == 0))
			{
				startTransition((byte) 1);
			}
			else if ((state == 3) && (screenState == 1)) startTransition((byte) 2);
			else if (state == 9) startTransition((byte) 1);
			else resetTransition();
		}

		layoutDirty = 1;	

		// States 2, 4, 5, 6 and 8 show a soft-key label; state 2 without a selected language uses
		// a fixed "ok" because no text can be looked up yet.
		if ((state == 6) || (state == 8) || (state == 4) || (state == 2) || (state == 5))
		{
			softKeyLabel = ((state == 2) && (LanguageText.selected() == null)) ? "ok" : LanguageText.text("m");
		}

		// The running state places the soft-key label in the bottom-right corner, one space from
		// the edge.
		if (state == 6)
		{
			actionWidth = baseFont.stringWidth(softKeyLabel);
			actionX = screenWidth - actionWidth - spaceWidth;
			actionY = screenHeight - fontHeight;
		}
		else if (state == 7)
		{
			okLabel = LanguageText.text("mok");
			cancelLabel = LanguageText.text("mca");
			okWidth = baseFont.stringWidth(okLabel);
			cancelWidth = baseFont.stringWidth(cancelLabel);
		}

		// The score screen opens on the table of the last selected slot, or table 0 when none
		// matches.
		if (state == 8)
		{
			for (int i = 0; i < scoreTables.length; i++)
			{
				if (selectedSlot == scoreSlotIds[i])
				{
					selectedTable = i;
					break;
				}
				selectedTable = 0;
			}
			currentTable = scoreTables[selectedTable];
		}

		if (state == 3)
		{
			if (screenState == 5) GameState.levelCache = null;

			menuDirty = 1;
		}
		else if (state == 8)
		{
			scoreLines = null;
		}
		// Assigned after all checks above, since they compare against the old screenState.
		screenState = state;
		needsRedraw = true;

		// Only the running state uses the game's own frame delay.
		frameDelay = (screenState == 6) ? GameState.frameDelay : 80;

		System.gc();		
	}

	/**
	 * While a game runs it is paused, and the held key is cleared so no key stays pressed while
	 * the canvas is hidden.
	 */
	public final void hideNotify()
	{
		if (_DD5 != Checksums.expected[5]) return;

		needsRedraw = true;
		if ((screenState == 6) && (gamePaused == 0))
		{
			if (world != null) GameState.pause();
			gamePaused = 1;
		}
		if (keys != null) KeyMapper.heldKey = 0;
		if (sound != null)
		{
			sound.setVolume(0);
			sound.release();
		}

	}

	public final void showNotify()
	{
		if (_DD5 != Checksums.expected[5]) return;

		needsRedraw = true;
		transitionActive = false;

		if (sound != null) sound.setVolume(40);

		// Returning to a running game always lands in the menu with the game paused, so play
		// resumes only through menu entry 0.
		if (screenState == 6)
		{

			if (gamePaused == 0)
			{
				if (world != null) GameState.pause();
				gamePaused = 1;
			}

			setState(3);			
		}

		if (keys != null)
		{
			KeyMapper.heldKey = 0;
		}

	}

	/**
	 * With p the current step percent and w the image width, bit 0 clear gives offsetX = w*p/100 -
	 * w, so at w 240 and p 25 the image sits at -180 and slides in from the left; bit 0 set gives
	 * 240 - 60 = 180 and slides in from the right. Bit 1 does the same vertically. wipeFlag 0
	 * moves both axes at once; 1 moves only one, alternating per run.
	 */
	private static void drawWipeIn(Graphics graphics, Image image, int type)
	{
		if (_DD3 != Checksums.expected[3]) return;

		int offsetX = 0;
		int offsetY = 0;
		int clipX, clipY;

		int clipW, clipH;
		clipW = image.getWidth();
		clipH = image.getHeight();

		// every other run of a wipe type alternates between the horizontal and the vertical slide
		if (transitionStep == 0) transitionFlip ^= 1;
		if ((wipeFlag == 0) || (transitionFlip == 0))
		{
			if ((type & 0x01) == 0)
			{
				clipX = (clipW * wipeSteps[transitionStep]) / 100;
			}
			else
			{
				clipX = clipW;
				clipW = (clipW * wipeSteps[transitionStep]) / 100;
			}

			offsetX = clipX - clipW;
		}

		if ((wipeFlag == 0) || (transitionFlip != 0))
		{
			if ((type & 0x02) == 0)
			{
				clipY = (clipH * wipeSteps[transitionStep]) / 100;
			}
			else
			{
				clipY = clipH;
				clipH = (clipH * wipeSteps[transitionStep]) / 100;
			}

			offsetY = clipY - clipH;
		}

		graphics.setClip(0, 0, image.getWidth(), image.getHeight());

		graphics.drawImage(image, offsetX, offsetY, 0);
		transitionStep++;	

		// Steps 0 to 20 are drawn, then the transition ends.
		if (transitionStep > 20) transitionActive = false;
	}

	/**
	 * Types 0 and 1 work in rows over the height, 2 and 3 in columns over the width. Strip k, 15
	 * pixels wide, starts growing when transitionStep passes k and grows one pixel per frame, so
	 * the reveal travels as a staircase; strips finished earlier are covered by one larger clip
	 * drawn with the next growing strip.
	 */
	private static void drawWipeOut(Graphics graphics, Image image, int type)
	{
		if (_DD7 != Checksums.expected[7]) return;

		int clipW = 0;
		int clipH = 0;
		int clipX = 0;
		int clipY = 0;
		int numDraws = 0;
		int dh = (type < 2) ? screenHeight : screenWidth;
		int i = 0;
		int stripWidth = 15;		

		// reveals the image in strips of 15 pixels, finished strips are merged into one clip
		while (i < dh)
		{
			int c = transitionStep - (i / stripWidth);
			if (c > 0)
			{
				if (c > 16) numDraws++;
				else if (numDraws == 0)
				{
					if (type == 0)
					{
						clipX = 0;
						clipY = i;
						clipW = screenWidth;
						clipH = c;
					}
					else if (type == 1)
					{
						clipX = 0;
						clipY = screenHeight - i - stripWidth;
						clipW = screenWidth;
						clipH = c;
					}
					else if (type == 2)
					{
						clipX = i;
						clipW = c;
						clipY = 0;
						clipH = screenHeight;
					}
					else
					{
						clipX = screenWidth - i - stripWidth;
						clipW = c;
						clipY = 0;
						clipH = screenHeight;
					}

					graphics.setClip(clipX, clipY, clipW, clipH);

					graphics.drawImage(image, 0, 0, 0);
				}
				else
				{
					numDraws++;		

					if (type == 0)
					{
						clipX = 0;
						clipY = 0;
						clipW = screenWidth;
						clipH = c * numDraws;
					}
					else if (type == 1)
					{
						clipX = 0;
						clipY = screenHeight - i - stripWidth;
						clipW = screenWidth;
						clipH = screenHeight;
					}
					else if (type == 2)
					{
						clipX = 0;
						clipY = 0;
						clipW = c * numDraws;
						clipH = screenHeight;
					}
					else
					{
						clipX = screenWidth - i - stripWidth;
						clipW = screenWidth;
						clipH = screenHeight;
						clipY = 0;
					}

					graphics.setClip(clipX, clipY, clipW, clipH);

					graphics.drawImage(image, 0, 0, 0);
					numDraws = 0;
				}
			}
			i = i + stripWidth;
		}
		transitionStep++;

		// Ends once the last strip has had 15 more steps: on a 320-high screen with type 0 that is
		// after step 36.
		if (transitionStep > (stripWidth + (dh / stripWidth))) transitionActive = false;
	}

	private static void resetTransition()
	{
		if (_DD3 != Checksums.expected[3]) return;

		startTransition((byte) 0);
	}

	/**
	 * Direction 0 picks a random type 0 to 7 not among the last four used; at most four types can
	 * be excluded, so the loop always ends. Direction 1 picks a strip wipe 0 to 3, direction 2 a
	 * slide wipe 4 to 7.
	 */
	private static void startTransition(byte direction)
	{
		if (_DD7 != Checksums.expected[7]) return;

		int i;

		transitionActive = true;
		transitionStep = 0;		

		if (direction == 0)
		{
			// pick a random transition that was not among the last ones used
			byte repeat = 0;
			do
			{
				transitionType = (random.nextInt() & 0xFF) % 8;
				for (i = 0; i < recentTransitions.length; i++)
				{
					if (transitionType == recentTransitions[i]) break;
				}
				repeat = 1;
				if (i == recentTransitions.length) repeat = 0;
			}
			while (repeat == 1);
		}
		else
		{
			transitionType = random.nextInt() & (1 | 2);
			if (direction == 2) transitionType += 4;
		}

		for (i = 0; i < recentTransitions.length - 1; i++)
		{
			recentTransitions[i] = recentTransitions[i + 1];
		}
		recentTransitions[i] = transitionType;		

		// The stored style is used now and then flipped, so the same type next time uses the other
		// style.
		wipeFlag = transitionFlags[transitionType];
		transitionFlags[transitionType] = (wipeFlag == 1) ? (byte) 0 : (byte) 1;
	}

	/**
	 * Skipped while another paint runs or while tick holds repaintPending. The state drawers only
	 * redraw what changed, guided by needsRedraw and their own dirty flags.
	 */
	public final void paint(Graphics graphics)
	{
		if (_DD1 != Checksums.expected[1]) return;

		if ((painting == 1) || repaintPending) return;
		painting = 1;		

		if (offscreenImage == null)
		{
			offscreenImage = Image.createImage(screenWidth, screenHeight);
			offscreenGraphics = offscreenImage.getGraphics();
		}
		activeGraphics = (offscreenGraphics != null) && transitionActive ? offscreenGraphics : graphics;	

		if (smallFont != null) renderer.setFont(activeGraphics, smallFont);

		activeGraphics.setClip(0, 0, screenWidth, screenHeight);

		switch (screenState)
		{
			case 0:
				drawSplash(activeGraphics);
				break;
			case 1:
			{
				drawIntro(activeGraphics);
				break;
			}
			case 2:
			{
				drawLanguageList(activeGraphics);
				break;
			}
			case 3:
			{
				drawMenu(activeGraphics);
				break;
			}
			case 4:
			{
				drawCredits(activeGraphics);
				break;
			}
			case 5:
			{
				drawWorldFrame(activeGraphics);
				break;
			}
			case 6:
			{
				if (gamePaused == 0) drawWorld(activeGraphics);
				break;
			}
			case 7:
			{
				drawNameEntry(activeGraphics);
				drawNameButtons(activeGraphics);
				break;
			}
			case 8:
			{
				drawScores(activeGraphics);
				break;
			}
			case 9:
			{
				// The fade to black is drawn into the offscreen image; the loop stops once that
				// transition ends.
				if (needsRedraw)
				{
					renderer.setColor(activeGraphics, 0, 0, 0);
					activeGraphics.fillRect(0, 0, screenWidth, screenHeight);
				}
				if (!transitionActive) exitRequested = 1;
				break;
			}
		}

		// Copies the finished frame to the screen through the current wipe; types 4 to 7 are
		// passed to drawWipeIn as 0 to 3.
		if ((offscreenGraphics != null) && transitionActive)
		{
			activeGraphics = graphics;
			if (transitionType < 4)
			{
				drawWipeOut(activeGraphics, offscreenImage, transitionType);
			}
			else
			{
				drawWipeIn(activeGraphics, offscreenImage, transitionType - 4);
			}
		}
		painting = 0;
	}

	/**
	 * Two equal red buttons sized to the wider label plus a space: OK bottom-left, cancel
	 * bottom-right, each label centred in its button.
	 */
	private static void drawNameButtons(Graphics graphics)
	{
		if (_DD5 != Checksums.expected[5]) return;

		if (screenState != 7) return;

		int buttonWidth;
		if (cancelWidth > okWidth) buttonWidth = cancelWidth;
		else buttonWidth = okWidth;
		buttonWidth += spaceWidth;
		int y = screenHeight - fontHeight;

		renderer.setFont(graphics, baseFont);

		renderer.setColor(graphics, 0xFF0000);
		graphics.fillRoundRect(screenWidth - buttonWidth, y, buttonWidth, fontHeight, 5, 5);
		renderer.setColor(graphics, 0xFFFFFF);
		renderer.drawString(graphics, cancelLabel, screenWidth - buttonWidth + (buttonWidth - cancelWidth) / 2, 2 + y, 0);

		renderer.setColor(graphics, 0xFF0000);

		graphics.fillRoundRect(0, y, buttonWidth, fontHeight, 5, 5);
		renderer.setColor(graphics, 0xFFFFFF);
		renderer.drawString(graphics, okLabel, (buttonWidth - okWidth) / 2, 2 + y, 0);
	}

	/**
	 * needsRedraw is passed as the full-redraw flag and cleared after one frame in the running
	 * state.
	 */
	private static void drawWorld(Graphics graphics)
	{
		if (_DD1 != Checksums.expected[1]) return;

		GameState.draw(graphics, needsRedraw);

		if (screenState == 6)
		{
			needsRedraw = false;
			frameDelay = GameState.frameDelay;
		}
	}

	/**
	 * Once initResources has set loadedTime and one second has passed, the splash is left
	 * instead of drawn. Logo and bar are centred as one block with a 3-pixel gap.
	 */
	private final void drawSplash(Graphics graphics)
	{
		if (_DD1 != Checksums.expected[1]) return;

		renderer.setFont(graphics, renderer.font(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		renderer.setColor(graphics, 0xFFFFFF);		

		int width = this.getWidth();
		int height = this.getHeight();

		if ((loadedTime != 0) && ((loadedTime + 1000L) < System.currentTimeMillis()))
		{
			leaveSplash();
			return;
		}
		graphics.fillRect(0, 0, width, height);


		if (logoImage != null)
		{
			renderer.drawImage(
				graphics, logoImage, 0, 
				(height - (logoImage.getHeight() + loadBarImage.getHeight() + 3)) / 2, 
				1
			);
		}

		// The bar image is drawn whole, then covered from both ends with white, leaving a centred
		// part of width len*p/100: len 100 at 40 percent covers 30 pixels each side and shows the
		// middle 40.
		if ((loadBarImage != null) && (loadProgress != 0))
		{
			int len = loadBarImage.getWidth();		

			int coverWidth = (len - ((len * loadProgress) / 100)) / 2;
			int y = (height - (logoImage.getHeight() + loadBarImage.getHeight() + 3)) / 2 + 
			logoImage.getHeight() + 3;
			int x = (width - loadBarImage.getWidth()) / 2;

			renderer.drawImage(graphics, loadBarImage, x, y, 0);

			if (loadProgress < 100)
			{
				renderer.setColor(graphics, 0xFFFFFF);

				graphics.fillRect(x, y, coverWidth, loadBarImage.getHeight());
				renderer.setColor(graphics, 0xFFFFFF);				

				graphics.fillRect(x + loadBarImage.getWidth() - coverWidth, y, coverWidth, loadBarImage.getHeight());
			}
		}

		if (loadingText != null)
		{
			renderer.setColor(graphics, 0x000000);

		}
	}

	/**
	 * Each "/bi" picture stays for three seconds counted from the end of the incoming transition;
	 * then the next number is loaded, and a failed load leaves state 1 through leaveIntro.
	 */
	private void drawIntro(Graphics graphics)
	{
		if (_DD6 != Checksums.expected[6]) return;

		if ((pictureStartTime == 0) && (!transitionActive)) pictureStartTime = System.currentTimeMillis();
		if ((backgroundImage != null)
		    && ((transitionActive || (pictureStartTime == 0) || ((pictureStartTime + 3000L) >= System.currentTimeMillis()))))
		{
			if (needsRedraw)
			{
				needsRedraw = false;

				renderer.setColor(graphics, bgColors[Math.min(backgroundIndex, bgColors.length) - 1]);			
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				// Title music restarts with each newly shown picture, on its first full redraw.
				if (titleMusicId >= 0) sound.play(titleMusicId, 1);
			}

			renderer.drawImage(graphics, backgroundImage, 0, 0, 3);
		}
		else
		{
			backgroundImage = renderer.loadImage("/bi" + (++backgroundIndex));
			if (backgroundImage == null) leaveIntro();
			else
			{				
				needsRedraw = true;
				pictureStartTime = 0;
			}
		}
	}

	/**
	 * Two paints after an OK: the first only shows the waiting label, the second selects the item,
	 * rebuilds the menu text, goes to the menu and saves, so the label is on screen before the
	 * slow selection runs.
	 */
	private void drawLanguageList(Graphics graphics)
	{
		if (_DD0 != Checksums.expected[0]) return;

		Font font = renderer.getCurrentFont(graphics);
		int h = font.getHeight();

		if (loadingPending == 1)
		{
			loadingPending = 0;

			renderer.setColor(graphics, 0x000000);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			renderer.setColor(graphics, -1);
			String waitText;
			if ((waitText = LanguageText.label(languageIndex)) == null) waitText = "...";
			int x = (screenWidth - font.stringWidth(waitText)) / 2;
			int y = (screenHeight - font.getHeight()) / 2;
			renderer.drawString(graphics, waitText, x, y, 0);
			return;
		}
		else if (languageLoadPending == 1)
		{
			languageLoadPending = 0;
			LanguageText.select((String) LanguageText.items().elementAt(languageIndex));
			buildMenuText();
			setState(3);
			saveSettings();
			return;
		}

		if (needsRedraw || (languageIndex != prevLanguageIndex))
		{
			int itemCount = LanguageText.count();
			Vector items = LanguageText.items();
			int pos = languageIndex;
			prevLanguageIndex = languageIndex;
			needsRedraw = false;	

			if (lineGap < 0)
			{
				lineGap = (screenHeight - (h * itemCount)) / (itemCount - 1);
				if (lineGap > h) lineGap = h;
				else if (lineGap < 0) lineGap = 0;	

				listTop = ((screenHeight - (h * itemCount)) - (lineGap * (itemCount - 1))) / 2;
				if (listTop < 0) listTop = 0;
			}

			renderer.setColor(graphics, 0x000000);
			graphics.fillRect(0, 0, screenWidth, screenHeight);			

			renderer.setColor(graphics, -1);			

			String label;
			for (int i = 0; i < itemCount; i++)
			{
				label = (String) items.elementAt(i);
				// The highlighted item is not drawn here; its position is stored and drawScroller
				// draws it between animated chevrons on every frame.
				if (i == pos)
				{
					selectedX = (screenWidth - font.stringWidth(label)) / 2;
					selectedY = listTop + (i * (h + lineGap));
					visibleCount = (selectedX / charWidth) + 1;
					selectedLabel = label;		

				}
				else
				{
					renderer.setColor(graphics, -1);
					renderer.drawString(graphics, label, 0, listTop + (i * (h + lineGap)), 129);
				}
			}

		}
		drawScroller(graphics, palette, -1, false);
	}

	/**
	 * Sets statusText, the caption drawn under the menu picture. Entry 0 without a game to resume
	 * falls back to entry 1, and an unknown entry leaves the old text.
	 */
	private static void buildMenuText()
	{
		if (_DD4 != Checksums.expected[4]) return;

		titleNeedsRedraw = 1;
		if (menuMode == 0)
		{
			String text;
			switch (menuItem)
			{
				case 0:
					if (canContinue == 1) text = LanguageText.text("mre");
					else
					{

						menuItem = 1;
						text = LanguageText.text("mst");
					}
					break;
				case 1:
					text = LanguageText.text("mst");
					break;
				case 2:
					text = LanguageText.text("mhe");
					break;
				case 3:
					text = LanguageText.text("mga");
					break;
				case 4:
					text = LanguageText.text("mso") + " " + LanguageText.text(soundEnabled == 1 ? "off" : "on");
					break;
				case 5:
					text = LanguageText.text("msc");
					break;
				case 6:
					text = LanguageText.text("mla");
					break;
				case 7:
					text = LanguageText.text("mqu");
					break;
				default:
					return;
			}

			statusText = text;			

		}
		else if (menuMode == 1)
		{
			statusText = LanguageText.text(
				(slotIndex < 3) ? "mmo" + slotIndex : "mba"
			);
		}
	}

	/**
	 * Draws selectedLabel with visibleCount chevrons on each side, each one palette step from the
	 * previous, starting from scrollFrame, which advances every frame. scrollOffset shifts the
	 * chevrons one pixel per frame: with right true they point and move toward the label,
	 * otherwise away. visibleCount is selectedX / charWidth + 1, so a label at x 60 with 8-pixel
	 * chevrons gets 8 on each side.
	 */
	private static void drawScroller(Graphics graphics, int[] colors, int labelColor, boolean right)
	{
		if (_DD7 != Checksums.expected[7]) return;


		int shade = scrollFrame;
		int x = selectedX - charWidth - (charWidth / 2) - (visibleCount * charWidth);

		if (++scrollFrame >= colors.length) scrollFrame = 0;
		if (right)
		{
			if (++scrollOffset >= charWidth) scrollOffset = 0;
		}
		else
		{
			if (--scrollOffset < 0) scrollOffset = charWidth - 1;
		}

		for (int i = 0; i < visibleCount; i++)
		{
			if (right)
			{
				shade--;
				if (shade < 0) shade = colors.length - 1;
				renderer.setColor(graphics, colors[shade]);
				renderer.drawChar(graphics, '>', x + (i * charWidth) + scrollOffset, selectedY, 0);
			}
			else
			{
				shade++;
				if (shade >= colors.length) shade = 0;
				renderer.setColor(graphics, colors[shade]);
				renderer.drawChar(graphics, '<', x + (i * charWidth) + scrollOffset, selectedY, 0);
			}
		}

		// labelColor -1 takes the palette entry reached after the left chevrons, so the label joins
		// the colour cycle.
		renderer.setColor(graphics, ((labelColor == -1) ? colors[shade] : labelColor));
		renderer.drawString(graphics, selectedLabel, selectedX, selectedY, 128);

		x = (screenWidth - selectedX + charWidth) + (charWidth / 2);
		for (int i = 0; i < visibleCount; i++)
		{
			if (right)
			{
				renderer.setColor(graphics, colors[shade]);
				renderer.drawChar(graphics, '<', x + (i * charWidth) - scrollOffset, selectedY, 0);
				if (++shade >= colors.length) shade = 0;
			}
			else
			{
				renderer.setColor(graphics, colors[shade]);
				renderer.drawChar(graphics, '>', x + (i * charWidth) - scrollOffset, selectedY, 0);
				if (--shade < 0) shade = colors.length - 1;
			}
		}
	}

	/**
	 * A full redraw happens when the menu is marked dirty, a redraw is requested or no caption
	 * exists; otherwise only the caption strip and the chevrons are redrawn.
	 */
	private static void drawMenu(Graphics graphics)
	{
		if (_DD3 != Checksums.expected[3]) return;

		// A music request from the game stops all sound before the menu draws.
		if ((sound != null) && (GameState.musicRequest == 1))
		{
			GameState.musicRequest = 0;		

			if (sound != null) sound.setVolume(0);
			sound.release();
		}		

		if ((menuDirty == 1) || needsRedraw || (statusText == null))
		{
			if (layoutDirty == 1)
			{
				layoutDirty = 0;

				if (menuBackground != null)
				{
					menuBackgroundX = (screenWidth - menuBackground.getWidth()) / 2;
					menuBackgroundY = menuBackground.getHeight() > screenHeight ? 0 : (screenHeight - menuBackground.getHeight()) / 2;
				}
			}

			renderer.setColor(graphics, 0x000000);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			if (menuBackground != null) renderer.drawImage(graphics, menuBackground, menuBackgroundX, menuBackgroundY, 0);

			buildMenuText();
			needsRedraw = true;
			menuDirty = 0;

			// Computed once: the caption sits one line above the picture's bottom edge, or above
			// the screen bottom without a picture, and never runs past the screen.
			if (titleY == 0)
			{
				titleY = ((menuBackground != null) ? ((screenHeight - menuBackground.getHeight()) / 2) + menuBackground.getHeight() : screenHeight);
				titleY -= renderer.getCurrentFont(graphics).getHeight();
				if ((titleY + renderer.getCurrentFont(graphics).getHeight()) > screenHeight) titleY = screenHeight - renderer.getCurrentFont(graphics).getHeight();
			}
		}		

		// Clears the band from the caption down and repaints the picture under a clip, so only
		// that strip changes.
		if (titleNeedsRedraw == 1)
		{
			titleNeedsRedraw = 0;		

			selectedX = (screenWidth - renderer.getCurrentFont(graphics).stringWidth(statusText)) / 2;
			selectedY = titleY;
			visibleCount = (selectedX / charWidth) + 1;
			selectedLabel = statusText;

			renderer.setColor(graphics, 0x000000);
			graphics.fillRect(0, selectedY, screenWidth, screenHeight - selectedY);
			graphics.setClip(0, selectedY - 1, screenWidth, screenHeight - selectedY + 1);

			if (menuBackground != null) renderer.drawImage(graphics, menuBackground, menuBackgroundX, menuBackgroundY, 0);
		}

		int y;

		// A non-zero result from GameState.drawInfo moves the caption line to that y.
		if ((y = GameState.drawInfo(graphics)) != 0) selectedY = y;

		graphics.setClip(0, 0, screenWidth, screenHeight);
		needsRedraw = false;
		drawScroller(graphics, palette, -1, true);
	}

	/**
	 * The text is rebuilt only when layoutDirty is set, and the page is redrawn only when the
	 * viewport's scroll line changed or a redraw is requested.
	 */
	private static void drawCredits(Graphics graphics)
	{
		if (_DD1 != Checksums.expected[1]) return;

		if (layoutDirty == 1)
		{
			creditsLine = -1;
			layoutDirty = 0;
			credits.clear();
			credits.addLine(LanguageText.text("h"));

			credits
			.addLine(
				("\n\n%b" + "关于" + "%b" + 
				"\n\n%b" + "MH Space Mission" + "%b" + 
				"\n\n" + "版本v. 1.6.7" + 
				"\n\n" + "本游戏为" + "%b" + "Example Team" + "%b" + "汉化作品." + 
				"\n" + "更多精彩请关注 www.translation.example" + 
				"\n\n" + "游戏开发Acme Games, Sample Publishing发布, " + 
				"Example Media股份有限公司" + 
				"许可出版.©Example Media股份有限公司,2006 ")
			);
			renderer.setViewport(credits, screenWidth, screenHeight);
		}

		if (needsRedraw || (creditsLine != credits.scrollY))
		{
			creditsLine = credits.scrollY;
			needsRedraw = false;
			renderer.setColor(graphics, 0x000000);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			renderer.setColor(graphics, 0x3F8FCA);
			credits.draw(graphics, true, true);
		}
	}


	/**
	 * Returns 0 for a letter not in the alphabet, so editing such a letter starts from the first
	 * alphabet entry.
	 */
	private static int indexOfChar(char ch)
	{
		if (_DD6 != Checksums.expected[6]) return 0;

		for (int i = 0; i < alphabet.length(); i++)
		{
			if (alphabet.charAt(i) == ch)
			{
				return i;
			}
		}

		return 0;
	}

	private static void clearScreen(Graphics graphics)
	{
		if (_DD0 != Checksums.expected[0]) return;

		renderer.setColor(graphics, 0x000000);	
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Layout is computed once per visit, when alphabet is null. Slots are as wide as the widest
	 * alphabet letter, made even; the gap splits what remains after five slots and two slot-wide
	 * margins. On a 176-wide screen with 14-pixel slots: 176 - 70 - 28 = 78, divided by 4 gives
	 * 19, capped to 14, and the row starts at (176 - 70 - 56)/2 = 25.
	 */
	private void drawNameEntry(Graphics graphics)
	{
		if (_DD5 != Checksums.expected[5]) return;

		renderer.setFont(graphics, nameFont);
		if (alphabet == null)
		{
			alphabet = LanguageText.text("sch");
			enterLabel = LanguageText.text("sti");
			scoreLabel = LanguageText.text("sgr") + " " + currentTable.rank(entryScore);

			// The stored name fills the five letters, cut if longer and padded with the first
			// alphabet letter if shorter.
			int i = 0;
			while (i < playerName.length())
			{
				if (i < nameChars.length)
				{
					nameChars[i] = playerName.charAt(i);
				}
				i++;
			}

			while (i < nameChars.length)
			{
				nameChars[i] = alphabet.charAt(0);
				i++;
			}

			charSlotWidth = 0;
			for (i = 0; i < alphabet.length(); i++)
			{
				int tempWidth;
				if ((tempWidth = renderer.charWidth(nameFont, alphabet.charAt(i))) > charSlotWidth)
				{
					charSlotWidth = tempWidth;
				}
			}

			if ((charSlotWidth & 0x01) != 0) charSlotWidth++;

			charHeight = nameFont.getHeight();
			underlineWidth = charSlotWidth;	

			underlineWidth &= ~0x01;	

			charGap = (screenWidth - (charSlotWidth * nameChars.length) - (2 * charSlotWidth));	

			if (charGap > 0)
			{
				charGap /= nameChars.length - 1;
				if (charGap > charSlotWidth) charGap = charSlotWidth;
			}
			else charGap = 0;

			charStartX = (screenWidth - (charSlotWidth * nameChars.length) - (charGap * (nameChars.length - 1))) / 2;
			enterLabelX = (screenWidth - smallFont.stringWidth(enterLabel)) / 2;
			scoreLabelX = (screenWidth - smallFont.stringWidth(scoreLabel)) / 2;

			// Letters sit at two thirds of the height, with the two labels spread over the space
			// above them.
			charRowY = screenHeight * 2 / 3;
			enterLabelY = (charRowY - (2 * charHeight)) / 2;
			scoreLabelY = (charRowY - enterLabelY - charHeight) / 2 + enterLabelY;
		}

		// First frame after OK: draws only a notice and arms nameSubmit, so the record write
		// happens on the next frame with the notice on screen.
		if (nameEditDone == 1)
		{
			nameEditDone = 0;		

			nameSubmit = 1;
			clearScreen(graphics);
			String waitText;
			if ((waitText = LanguageText.label(languageIndex)) == null) waitText = "...";
			renderer.setFont(graphics, baseFont);
			renderer.setColor(graphics, 0xC3D3E2);

			renderer.drawString(graphics, waitText, 0, 0, 131);

		}
		else if (nameSubmit == 1)
		{
			nameSubmit = 0;	

			// rank is one-based, so subtracting 1 gives the row index drawScores compares with.
			highlightRow = currentTable.rank(entryScore) - 1;

			// The settings keep all five letters, while the score table gets the name with outer
			// spaces trimmed.
			playerName = new String(nameChars);		

			saveSettings();

			currentTable.record(playerName.trim(), entryScore);	

			currentTable.write();

			setState(8);

		}
		else
		{
			if (needsRedraw)
			{
				needsRedraw = false;
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
			else
			{
				// Between full redraws only the letter row and its arrows, one slot wide margin
				// each side, are cleared and redrawn.
				graphics
				.setClip(
					charStartX - charSlotWidth, 
					charRowY - charHeight, (charSlotWidth * (nameChars.length + 2)) + ((nameChars.length - 1) * charGap), nameFont.getHeight() * 3
				);
			}

			clearScreen(graphics);
			renderer.setColor(graphics, 0xC3D3E2);		

			for (int i = 0; i < nameChars.length; i++)
			{
				int x = charStartX + (i * charSlotWidth) + (i * charGap);

				int inset = 1 + ((charSlotWidth - renderer.charWidth(nameFont, nameChars[i])) / 2);
				renderer.setColor(graphics, 0xC3D3E2);

				renderer.drawChar(graphics, nameChars[i], x + inset, charRowY, 128);

			}

			if (++colorIndex >= palette.length) colorIndex = 0;	

			renderer.setFont(graphics, smallFont);
			renderer.setColor(graphics, 0xC3D3E2);		

			renderer.drawString(graphics, enterLabel, enterLabelX, enterLabelY, 128);
			renderer.drawString(graphics, scoreLabel, scoreLabelX, scoreLabelY, 128);
			renderer.setFont(graphics, nameFont);
			renderer.setColor(graphics, palette[colorIndex]);

			// blinkPhase grows one step per frame and wraps back to 2, moving the arrows away from
			// and toward the letter; with underlineWidth 14 the limit is 14/4 + 2 = 5.
			if (blinkPhase++ >= ((underlineWidth / 4) + 2))
			{
				blinkPhase = 2;
			}

			int offset = 1 + ((charSlotWidth - renderer.charWidth(nameFont, nameChars[letterIndex])) / 2);

			int letterX = (charStartX + (letterIndex * charSlotWidth) + (letterIndex * charGap));

			// arrows above and below the selected letter
			for (int i = -1; i < 2; i++)
			{
				graphics
				.drawLine(
					((-1 + letterX) + i), (-2 + charRowY) - blinkPhase, (-1 + letterX + (underlineWidth / 2)) + i, (-2 + charRowY) - blinkPhase -
					(underlineWidth / 2)
				);

				graphics.drawLine(
					(-1 + letterX + (underlineWidth / 2)) + i, (-2 + charRowY) - blinkPhase - (underlineWidth / 2), (-1 + letterX + underlineWidth) +
					i, (-2 + charRowY) - blinkPhase
				);				

				graphics
				.drawLine(
					((-1 + letterX) + i), (-2 + charRowY) + blinkPhase + charHeight, (-1 + letterX + (underlineWidth / 2)) + i, (-2 + charRowY) +
					blinkPhase + charHeight + (underlineWidth / 2)
				);

				graphics.drawLine(
					(-1 + letterX + (underlineWidth / 2)) + i, 
					(-2 + charRowY) + blinkPhase + charHeight + (underlineWidth / 2), (-1 + letterX + underlineWidth) + i, (-2 + charRowY) + blinkPhase +
					charHeight
				);
			}

			renderer.setColor(graphics, palette[colorIndex]);
			renderer.drawChar(graphics, nameChars[letterIndex], letterX + offset, charRowY, 128);
		}
	}


	/**
	 * Lines are built once per table: a five-character name padded or cut with dots, filler dots,
	 * and the score. The first, highest score sets the score width and later scores get leading
	 * dots up to it. Filler is the characters across the screen minus score width minus 6: with
	 * 176 pixels, 'W' at 11 and narrower dots, 176/10 = 17, and a five-digit top score leaves 6
	 * dots, giving 16-character lines.
	 */
	private static void drawScores(Graphics graphics)
	{
		if (_DD0 != Checksums.expected[0]) return;

		renderer.setFont(graphics, bigFont);

		if (scoreLines == null)
		{
			int fillerCount = 0;

			// 0 means 'W' and '.' have equal width; then a grey shadow is drawn under each row,
			// and otherwise each character is centred in its cell.
			charWidthSpread = renderer.charWidth(bigFont, 'W') - renderer.charWidth(bigFont, '.');

			StringBuffer nameBuffer = new StringBuffer(16);
			StringBuffer scoreBuffer = new StringBuffer(16);

			scoreLines = new StringBuffer[currentTable.count()];
			for (int i = 0; i < scoreLines.length; i++)
			{
				scoreLines[i] = new StringBuffer(20);
			}

			int i = 1;
			while (i <= currentTable.count())
			{
				nameBuffer.setLength(0);
				nameBuffer.append(currentTable.nameAt(i));		

				for (int j = nameBuffer.length(); j < 5; j++) nameBuffer.append('.');		

				nameBuffer.setLength(5);		

				scoreBuffer.setLength(0);
				scoreBuffer.append(currentTable.scoreAt(i));

				if (i == 1)
				{
					scoreWidth = scoreBuffer.length();

					int columns = 0;
					if (charWidthSpread == 0) columns = screenWidth / renderer.charWidth(bigFont, 'W');
					else columns = screenWidth / (renderer.charWidth(bigFont, 'W') - 1);
					fillerCount = columns - scoreWidth;
					fillerCount -= 5;
					if (--fillerCount < 0) fillerCount = 0;
				}
				else
				{
					for (int j = scoreBuffer.length(); j < scoreWidth; j++)
					{
						scoreBuffer.insert(0, '.');
					}
				}

				scoreLines[i - 1].append(nameBuffer);
				for (int j = 0; j < fillerCount; j++) scoreLines[i - 1].append('.');		

				scoreLines[i - 1].append(scoreBuffer);

				i++;
			}

			scoreTitle = LanguageText.text("mmo" + selectedTable);
			scoreTextX = (screenWidth - bigFont.stringWidth(scoreTitle)) / 2;
			scoreTextEnd = (scoreTextX + bigFont.stringWidth(scoreTitle));

			lineHeight = bigFont.getHeight();
			cellWidth = charWidthSpread == 0 ? renderer.charWidth(bigFont, 'W') : renderer.charWidth(bigFont, 'W') - 1;
			scoreBlockHeight = scoreLines.length * lineHeight;
			scoreBlockWidth = cellWidth * scoreLines[0].length();
			blockX = (screenWidth - scoreBlockWidth) / 2;
			columnCount = scoreLines[0].length();

			blockTop = (lineHeight * 3);
			viewHeight = (screenHeight - blockTop - lineHeight);		

			// Rows get half a line of extra spacing, and when the list is still shorter than its
			// window the spacing grows until it nearly fills it.
			lineHeight += (lineHeight / 2);
			scoreBlockHeight = scoreLines.length * lineHeight;

			if (scoreBlockHeight < viewHeight)
			{
				lineHeight += (viewHeight - scoreBlockHeight - 1) / scoreLines.length;
				scoreBlockHeight = scoreLines.length * lineHeight;
			}		

			scrollPos = viewHeight;

			scoreTextY = (blockTop - lineHeight) / 2;

			if (scoreTextY <= 0) scoreTextY = 1;

		}

		// A full redraw clears the whole screen once; otherwise only the list window is cleared
		// each frame.
		if (needsRedraw)
		{
			needsRedraw = false;
			graphics.setClip(0, 0, screenWidth, screenHeight);

			clearScreen(graphics);
			graphics.setClip(0, blockTop - 1, screenWidth, viewHeight + 1);
		}
		else
		{
			graphics.setClip(0, blockTop - 1, screenWidth, viewHeight + 1);
			clearScreen(graphics);
		}

		if (++colorIndex >= palette.length) colorIndex = 0;		

		// scrolls the list one pixel and turns around at either end
		boolean reverse;
		// When the list fits, it rises from the bottom until scrollPos reaches 0, and the
		// direction flag then stops it because the down branch never moves a fitting list. A
		// taller list scrolls up until its end is in view, then down until scrollPos is back at 0,
		// and repeats.
		if (scrollDir == 0)
		{
			if ((viewHeight - scoreBlockHeight) > 0)
			{
				reverse = --scrollPos <= 0;
			}
			else
			{
				reverse = --scrollPos < (viewHeight - scoreBlockHeight);
			}
		}
		else
		{
			reverse = ((viewHeight - scoreBlockHeight) < 0) && (++scrollPos >= 0);
		}
		if (reverse) scrollDir ^= 1;

		int textColorIndex = 0;
		int ypos = 0;
		int charInset = 0;
		for (int l = 0; l < scoreLines.length; l++)
		{
			ypos = scrollPos + blockTop + (l * lineHeight);
			// Rows wholly above or below the window are skipped.
			if ((blockTop <= (ypos + lineHeight)) && ((blockTop + viewHeight) >= ypos))
			{
				if (charWidthSpread == 0)
				{
					renderer.setColor(graphics, 0x606060);
					renderer.drawString(graphics, scoreLines[l].toString(), blockX - 1, ypos - 1, 0);
				}
				// Even rows cycle the palette forward across their characters and odd rows start
				// half a palette away and cycle backward, so neighbouring rows shimmer in opposite
				// directions.
				if ((l & 0x01) == 0)
				{
					textColorIndex = colorIndex;
					for (int j = 0; j < columnCount; j++)
					{
						char ch = scoreLines[l].charAt(j);
						if (charWidthSpread != 0)
						{
							charInset = (cellWidth - renderer.charWidth(bigFont, ch)) / 2;
						}
						renderer.setColor(graphics, (l == highlightRow) ? palette[textColorIndex] | 0xF00000 : palette[textColorIndex]);
						renderer.drawChar(graphics, ch, blockX + (j * cellWidth) + charInset, ypos, 0);
						if (++textColorIndex >= palette.length) textColorIndex = 0;
					}
				}
				else
				{
					textColorIndex = (colorIndex + (palette.length / 2)) % palette.length;
					for (int j = 0; j < columnCount; j++)
					{
						char ch = scoreLines[l].charAt(j);
						if (charWidthSpread != 0)
						{
							charInset = (cellWidth - renderer.charWidth(bigFont, ch)) / 2;
						}
						renderer.setColor(graphics, (l == highlightRow) ? palette[textColorIndex] | 0xF00000 : palette[textColorIndex]);
						renderer.drawChar(graphics, ch, blockX + (j * cellWidth) + charInset, ypos, 0);
						if (--textColorIndex < 0) textColorIndex = palette.length - 1;
					}
				}
			}
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);

		int titleRow = (screenHeight < 100) ? 0 : 1;
		if (blinkPhase++ >= (renderer.charWidth(bigFont, '>')))
		{
			blinkPhase = 0;
		}
		// Clears the title line, the first or second line depending on screen height, then redraws
		// the title with arrows toward neighbouring tables.
		graphics.setClip(0, titleRow * lineHeight, screenWidth, lineHeight);
		clearScreen(graphics);
		graphics.setClip(0, 0, screenWidth, screenHeight);

		renderer.setColor(graphics, palette[colorIndex]);		

		renderer.drawString(graphics, scoreTitle, scoreTextX, scoreTextY, 128);		

		if (selectedTable > 0) renderer.drawChar(
			graphics, '<', scoreTextX - 1 - renderer.charWidth(bigFont, '<') - 3 - blinkPhase, scoreTextY - 1, 0
		);
		if (selectedTable < (scoreTables.length - 1)) renderer.drawChar(
			graphics, '>', scoreTextEnd - 1 + 3 + blinkPhase, scoreTextY - 1, 0
		);

	}


	/**
	 * Runs on the system event thread; only stores the key for tick, which handles it on the game
	 * thread.
	 */
	public final void keyPressed(int type)
	{
		if (_DD6 != Checksums.expected[6]) return;

		if (keys != null) keys.pressed(type);
		if (type != 0) pendingKey = type;
	}

	public final void keyReleased(int type)
	{
		if (_DD5 != Checksums.expected[5]) return;

		if (keys != null) keys.released(type);
	}

	/**
	 * Handles at most one buffered key per call and does nothing while paint runs. repaintPending
	 * stays set during the handler, so a repaint requested inside it returns without drawing and
	 * the change shows on the next loop pass.
	 */
	private void tick()
	{		
		if (_DD6 != Checksums.expected[6]) return;

		if ((pendingKey == 0) || (keys == null) || (painting == 1) || repaintPending) return;

		int key = pendingKey;
		pendingKey = 0;		

		repaintPending = true;
		switch (screenState)
		{
			case 0:
				handleSplashKey(key);
				break;
			case 1:
				skipIntro();
				break;
			case 2:
				handleLanguageKey(key);
				break;
			case 3:
				handleMenuKey(key);
				break;
			case 4:
				handleCreditsKey(key);
				break;
			case 5:
				handleWorldKey(key);
				break;
			case 6:
				handleGameKey(key);
				break;
			case 7:
				handleNameEdit(key);
				break;
			case 8:
				handleScoreKey(key);
				break;
			case 9:
				exitRequested = 1;
				break;
		}
		repaintPending = false;
	}

	/**
	 * Leaves the splash: to the picture sequence when the first picture loaded, else to the item
	 * list when there are several items and no usable stored index, else to the menu. Splash
	 * images are dropped, and the first "/bj" track found with a listed extension becomes the
	 * title music.
	 */
	private void leaveSplash()
	{
		if (_DD2 != Checksums.expected[2]) return;

		int nextState;
		if (backgroundImage != null)
		{
			pictureStartTime = 0;
			nextState = 1;
		}
		else if ((LanguageText.count() > 1) && ((hasSave != 1) || (languageIndex >= LanguageText.count())))
		{
			languageIndex = LanguageText.startIndex;
			nextState = 2;
		}
		else
		{
			nextState = 3;
		}

		setState(nextState);
		logoImage = null;
		loadBarImage = null;

		if (menuMusicId >= 0)
		{
			sound.stop(menuMusicId);			
		}

		if (backgroundImage != null)
		{
			for (int i = 0; i < musicExtensions.length; i++)
			{
				if (renderer.readResource("/bj" + musicExtensions[i]) != null)
				{
					titleMusicId = sound.loadTrack("/bj" + musicExtensions[i]);
					break;
				}
			}
		}
		System.gc();		
	}

	/**
	 * During the splash a back key quits at once; any other key skips the rest of the splash, but
	 * only after loading has finished.
	 */
	private void handleSplashKey(int type)
	{
		if (_DD4 != Checksums.expected[4]) return;

		if (keys == null) return;

		if (KeyMapper.isBack(type))
		{
			if (sound != null) sound.release();
			exitRequested = 1;
			midlet.destroyApp(false);
			return;
		}

		if (initialized == 1) leaveSplash();
	}

	/**
	 * Makes the same list-or-menu choice as leaveSplash and frees the state-1 picture and
	 * music.
	 */
	private void leaveIntro()
	{
		if (_DD7 != Checksums.expected[7]) return;

		int nextState;
		if ((LanguageText.count() > 1) && ((hasSave != 1) || (languageIndex >= LanguageText.count())))
		{
			languageIndex = LanguageText.startIndex;
			nextState = 2;
		}
		else
		{
			nextState = 3;
		}

		setState(nextState);

		if (titleMusicId >= 0) sound.stop(titleMusicId);		

		backgroundImage = null;
		System.gc();
	}

	private void skipIntro()
	{
		if (_DD2 != Checksums.expected[2]) return;

		leaveIntro();
	}

	/**
	 * Up and down stop at the ends of the list. OK or back on the item already selected with
	 * settings present goes straight to the menu; otherwise it arms the two-paint selection done
	 * in drawLanguageList.
	 */
	private void handleLanguageKey(int type)
	{
		if (_DD1 != Checksums.expected[1]) return;

		if (KeyMapper.isUp(type))
		{
			if (languageIndex > 0)
			{

				languageIndex--;
				return;		
			}
		}
		else if (KeyMapper.isDown(type))
		{
			if ((++languageIndex) >= LanguageText.count())
			{
				languageIndex = LanguageText.count() - 1;
				return;
			}
		}
		else if (KeyMapper.isOk(type) || KeyMapper.isOkAlt(type) || KeyMapper.isBack(type))
		{
			if ((hasSave != 0) && (LanguageText.selected() != null) &&

			 (LanguageText.selected().compareTo((String) LanguageText.items().elementAt(languageIndex)) == 0))
			{
				setState(3);
				return;		
			}

			languageLoadPending = 1;
			loadingPending = 1;
			repaint();
			serviceRepaints();

			try
			{
				Thread.sleep(10);
			}
			catch (Exception e)
			{}
		}
	}

	private void handleMenuKey(int type)
	{
		if (_DD6 != Checksums.expected[6]) return;

		// Stepping skips entry 0 while no game can be resumed and entry 6 when there is at most
		// one item; a single extra step is enough since those two entries are never neighbours.
		// Slot mode wraps over 0 to 3.
		if (KeyMapper.isDown(type) || KeyMapper.isRight(type))
		{
			if (menuMode == 0)
			{
				if (++menuItem >= 8) menuItem = 0;
				if (((menuItem == 0) && (canContinue == 0)) || ((menuItem == 6) && (LanguageText.count() <= 1)))
				{
					if (++menuItem >= 8) menuItem = 0;
				}
			}
			else if ((menuMode == 1)) if (++slotIndex > 3) slotIndex = 0;		

			buildMenuText();
		}
		else if (KeyMapper.isUp(type) || KeyMapper.isLeft(type))
		{
			if (menuMode == 0)
			{
				if (--menuItem < 0) menuItem = 7;		

				if (((menuItem == 0) && (canContinue == 0)) || ((menuItem == 6) && (LanguageText.count() <= 1)))
				{
					if (--menuItem < 0) menuItem = 7;
				}
			}
			else if ((menuMode == 1)) if (--slotIndex < 0) slotIndex = 3;		

			buildMenuText();
		}
		else if (KeyMapper.isOk(type) || KeyMapper.isOkAlt(type))
		{

			if (menuMode == 0)
			{
				int nextState;
				switch (menuItem)
				{				

					// Resumes the game on the table of the last selected slot, with a random
					// transition started before the state changes.
					case 0:
						for (int i = 0; i < scoreTables.length; i++)
						{
							if (selectedSlot == scoreSlotIds[i])
							{
								selectedTable = i;
								currentTable = scoreTables[selectedTable];
								break;
							}
							currentTable = null;
						}

						GameState.startGame();

						resetTransition();
						gamePaused = 0;
						nextState = 6;

						break;
					case 1:
						menuMode = 1;		

						slotIndex = 0;		

						buildMenuText();
						return;

					case 2:
						nextState = 4;
						break;
					case 3:
						nextState = 5;
						break;
					// Sound state is saved at once and the caption rebuilt to show the new on or
					// off text.
					case 4:
						if (soundEnabled == 1)
						{
							soundEnabled = 0;
							sound.setEnabled(false);
							sound.setVolume(40);
						}
						else
						{							
							sound.setVolume(0);
							soundEnabled = 1;
							sound.setEnabled(true);
						}
						saveSettings();
						buildMenuText();
						return;
					case 5:
						nextState = 8;
						break;

					case 6:
						nextState = 2;
						break;
					// Without an offscreen image no fade can be drawn, so the loop stops at once
					// instead of entering state 9.
					case 7:
						sound.release();
						if (offscreenImage == null)
						{
							exitRequested = 1;
							return;
						}
						nextState = 9;
						break;
					default:
						return;
				}
				setState(nextState);			
			}		

			else if (menuMode == 1)
			{
				// Leaving slot mode always resets the main list to entry 0; slots 0 to 2 start a
				// level and slot 3 only returns to the list.
				menuItem = 0;
				menuMode = 0;
				if (slotIndex < 3)
				{
					confirmLevel();
				}
				else
				{
					buildMenuText();
				}
			}
		}
	}

	/**
	 * Up and down scroll a line, left and right a page; any other key leaves for the menu.
	 */
	private void handleCreditsKey(int type)
	{
		if (_DD6 != Checksums.expected[6]) return;

		if (KeyMapper.isUp(type))
		{
			credits.scroll(-1);
			return;
		}
		if (KeyMapper.isDown(type))
		{
			credits.scroll(1);
			return;
		}
		if (KeyMapper.isLeft(type))
		{
			credits.pageUp();
			return;
		}
		if (KeyMapper.isRight(type))
		{
			credits.pageDown();
			return;
		}
		credits.clear();
		setState(3);
	}

	/**
	 * Keys for the running game: back pauses and opens the menu, and OK is replaced by the
	 * alternative key when KeyMapper has one before being passed to the game.
	 */
	private void handleGameKey(int type)
	{
		if (_DD6 != Checksums.expected[6]) return;

		if (KeyMapper.isBack(type))
		{
			GameState.pause();
			setState(3);			
			return;
		}
		if (KeyMapper.isOk(type) && KeyMapper.hasAlt()) type = KeyMapper.altKey();
		GameState.keyPressed(type);
	}

	/**
	 * Left and right move between the five letters and stop at the ends; down and up step through
	 * the alphabet with wraparound, so down from the first letter of a 27-letter alphabet gives
	 * index 26. OK starts the two-frame finish in drawNameEntry.
	 */
	private void handleNameEdit(int type)
	{
		if (_DD5 != Checksums.expected[5]) return;

		if (KeyMapper.isBack(type))
		{
			setState(3);		
		}
		else if (KeyMapper.isLeft(type))
		{
			if (--letterIndex < 0) letterIndex = 0;		

			letterPos = indexOfChar(nameChars[letterIndex]);
		}
		else if (KeyMapper.isRight(type))
		{
			if (++letterIndex >= nameChars.length) letterIndex = nameChars.length - 1;		

			letterPos = indexOfChar(nameChars[letterIndex]);
		}
		else if (KeyMapper.isDown(type))
		{
			letterPos = (letterPos > 0 ? letterPos : alphabet.length()) - 1;
			nameChars[letterIndex] = alphabet.charAt(letterPos);
		}
		else if (KeyMapper.isUp(type))
		{
			if (++letterPos >= alphabet.length()) letterPos = 0;		

			nameChars[letterIndex] = alphabet.charAt(letterPos);
		}
		else if (KeyMapper.isOk(type) || KeyMapper.isOkAlt(type))
		{

			nameEditDone = 1;
		}
	}

	/**
	 * OK or back returns to the menu; left and right switch tables within range and force the
	 * lines to be rebuilt.
	 */
	private void handleScoreKey(int type)
	{
		if (_DD6 != Checksums.expected[6]) return;

		if (KeyMapper.isOk(type) || KeyMapper.isBack(type) || KeyMapper.isOkAlt(type))
		{
			setState(3);			
			scoreLines = null;
			System.gc();		

			return;
		}

		if (KeyMapper.isLeft(type))
		{
			if (selectedTable > 0)
			{
				needsRedraw = true;
				selectedTable--;
				currentTable = scoreTables[selectedTable];
				scoreLines = null;
			}		

			return;
		}	

		if (!KeyMapper.isRight(type)) return;
		if ((selectedTable + 1) >= scoreTables.length) return;
		needsRedraw = true;
		selectedTable++;
		currentTable = scoreTables[selectedTable];
		scoreLines = null;
	}


	/**
	 * Same pattern as drawWorld for state 5: full redraw only on the first frame, with the game's
	 * own frame delay.
	 */
	private static final void drawWorldFrame(Graphics graphics)
	{
		if (_DD5 != Checksums.expected[5]) return;

		GameState.drawFrame(graphics, needsRedraw);

		if (screenState == 5) needsRedraw = false;		

		frameDelay = GameState.frameDelay;
	}

	public final void returnToMenu()
	{
		if (_DD5 != Checksums.expected[5]) return;

		setState(3);
	}

	private static void handleWorldKey(int type)
	{
		if (_DD2 != Checksums.expected[2]) return;

		GameState.keyAction(type);
	}


	/**
	 * Returns 0 when the guard fails, otherwise the value read from or written to the "Cfg"
	 * record.
	 */
	public static int settingsVersion()
	{
		if (_DD2 != Checksums.expected[2]) return 0;

		return savedValue;
	}

	/**
	 * The byte argument is widened, so the stored value stays within -128 to 127.
	 */
	public static void setSettingsVersion(byte value)
	{
		if (_DD3 != Checksums.expected[3]) return;

		savedValue = value;
	}

}
