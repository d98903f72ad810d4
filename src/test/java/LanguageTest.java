/*
 * Walks the language list, the menu's language entry and the help page in one program run, then
 * checks LanguageText and Viewport directly. The methods run in name order on one start: test1
 * picks English and stores it, test2 switches to Chinese, and later tests see those choices and
 * texts. Byte 4 of the "Cfg" record holds the stored language index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The language list on a first start, the menu entry "language", the help page, and the language
 * files and page layout they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest
{
	@BeforeClass
	public static void start()
	{
		Phone.start("Init");
	}

	@Test
	public void test1FirstStartShowsListThenMenuInChosenLanguage()
	{
		// Screen 1 is the intro picture; FIRE leads on to the language list, screen 2.
		Phone.waitUntil(() -> Phone.state() == 1);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 2);
		Phone.press(Phone.UP);
		assertEquals(0, Phone.get("languageIndex"));
		// Two DOWN presses from 0 end at 1, so the index stays within the two languages.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.get("languageIndex"));
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 3);
		assertEquals("English", LanguageText.selected());
		assertEquals("Start", Phone.get("statusText"));
		// the "Cfg" record: a marker byte, then the language index
		assertEquals(1, GraphicsHelper.loadRecord("Cfg")[4]);
	}

	@Test
	public void test2LanguageEntryChangesMenuTexts()
	{
		// Menu entry 6 reopens the language list; UP moves to index 0, Chinese, and the menu texts
		// change at once.
		Phone.choose(6);
		Phone.waitUntil(() -> Phone.state() == 2);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 3);
		assertEquals("中文", LanguageText.selected());
		assertEquals("语言", Phone.get("statusText"));
		assertEquals("开始游戏", LanguageText.text("mst"));
		assertEquals(0, GraphicsHelper.loadRecord("Cfg")[4]);
	}

	@Test
	public void test3HelpScrollsByLineAndPageThenReturns()
	{
		// Menu entry 2 is help, screen 4. DOWN and UP move one line and stop at 0, while RIGHT and
		// LEFT move by a page.
		Phone.choose(2);
		Phone.waitUntil(() -> Phone.state() == 4);
		Viewport page = GameCanvas.credits;
		Phone.press(Phone.DOWN);
		assertEquals(1, page.scrollY);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(0, page.scrollY);
		Phone.press(Phone.RIGHT);
		assertTrue(page.scrollY > 1);
		Phone.press(Phone.LEFT);
		assertEquals(0, page.scrollY);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> Phone.state() == 3);
	}

	@Test
	public void test4LanguageFilesAreReadPastTheMark()
	{
		assertEquals(2, LanguageText.count());
		assertEquals("中文", LanguageText.items().elementAt(0));
		assertEquals("Please wait...", LanguageText.label(1));
		// Index 2 is one past the two languages, so label returns null.
		assertNull(LanguageText.label(2));
		// Leading spaces of a text are kept, and a written \n sequence is turned into a real line
		// break.
		assertEquals(' ', LanguageText.text("sch").charAt(0));
		assertTrue(LanguageText.text("h").indexOf('\n') > 0);
		assertEquals(-1, LanguageText.text("h").indexOf("\\n"));
	}

	@Test
	public void test5ViewportWrapsToWidthAndStopsAtTheEnds()
	{
		Viewport v = new Viewport();
		// The explicit break ends the English words, and %b marks the Chinese part bold, so lines
		// from it on are measured in the bold font.
		v.addLine("one two three four five six seven eight nine ten\n%b十一十二十三十四十五十六十七十八十九二十%b");
		v.setBounds(0, 0, 60, 40, Font.SIZE_SMALL);
		Font plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Vector lines = (Vector) Phone.field(Viewport.class, v, "lines");
		StringBuffer words = new StringBuffer();
		boolean chinese = false;
		for (int i = 0; i < lines.size(); i++)
		{
			String line = ((String) lines.elementAt(i)).replace("%b", "");
			chinese |= line.startsWith("十");
			assertTrue(line, (chinese ? bold : plain).stringWidth(line.trim()) <= 60);
			if (!chinese) words.append(line.trim()).append(' ');
		}
		assertTrue(lines.size() > 4);
		// Joining the wrapped English lines gives back the sentence, so wrapping breaks only at
		// spaces and loses no word.
		assertEquals("one two three four five six seven eight nine ten", words.toString().trim());

		// Lines that fit in the 40 pixel height, using the taller of the two fonts.
		int visible = 40 / Math.max(plain.getHeight(), bold.getHeight());
		v.scroll(100);
		// A scroll past the end stops at the last full page; three page-ups stop at 0, and one
		// page-down moves a whole page.
		assertEquals(lines.size() - visible, v.scrollY);
		v.pageUp();
		v.pageUp();
		v.pageUp();
		assertEquals(0, v.scrollY);
		v.pageDown();
		assertEquals(visible, v.scrollY);
	}
}
