import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling page of text inside a rectangle. Added text is wrapped to the rectangle's width
 * when setBounds lays it out: "\n" breaks a line, "%b" switches bold on and off, lines break
 * between words, and anywhere inside a word that does not fit on a line of its own (Chinese text
 * has no spaces).
 */
public final class Viewport
{
	/** The first line shown. */
	public int scrollY;

	/** The text added since the last clear. */
	private StringBuffer text = new StringBuffer();

	/** The laid-out lines, each with its "%b" marks kept. */
	private Vector lines = new Vector();

	/** Whether bold is on at the start of each laid-out line. */
	private Vector boldAtStart = new Vector();

	/** The rectangle the text is drawn in. */
	private int left, top, right, bottom;

	/** The fonts of plain and bold text. */
	private Font plain, bold;

	/** The height of a line. */
	private int lineHeight = 1;

	/**
	 * Drops all text and scrolls back to the top.
	 */
	public void clear()
	{
		text.setLength(0);
		lines.removeAllElements();
		boldAtStart.removeAllElements();
		scrollY = 0;
	}

	/**
	 * Adds text, starting on a new line.
	 */
	public void addLine(String line)
	{
		if (text.length() > 0) text.append('\n');
		text.append(line);
	}

	/**
	 * Sets the rectangle and the font size (a Font.SIZE_* value) and wraps the text to its width.
	 */
	public void setBounds(int left, int top, int right, int bottom, int fontSize)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
		lineHeight = Math.max(plain.getHeight(), bold.getHeight());
		layout();
	}

	/**
	 * Breaks the text into lines no wider than the rectangle.
	 */
	private void layout()
	{
		lines.removeAllElements();
		boldAtStart.removeAllElements();
		int width = right - left;
		String all = text.toString();
		boolean isBold = false;
		boolean lineBold = false;
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		// where the line may break (after its last space) and the bold state there
		int breakAt = -1;
		boolean boldAtBreak = false;
		for (int i = 0; i < all.length(); i++)
		{
			char ch = all.charAt(i);
			if (all.startsWith("%b", i))
			{
				line.append("%b");
				isBold = !isBold;
				i++;
				continue;
			}
			if (ch == '\n')
			{
				addLaidOut(line.toString(), lineBold);
				line.setLength(0);
				lineWidth = 0;
				breakAt = -1;
				lineBold = isBold;
				continue;
			}
			int w = (isBold ? bold : plain).charWidth(ch);
			if ((lineWidth + w > width) && (line.length() > 0))
			{
				String rest = "";
				boolean restBold = isBold;
				if ((breakAt > 0) && (ch != ' '))
				{
					rest = line.toString().substring(breakAt);
					restBold = boldAtBreak;
					line.setLength(breakAt);
				}
				addLaidOut(line.toString(), lineBold);
				line.setLength(0);
				line.append(rest);
				lineBold = restBold;
				lineWidth = width(rest, restBold);
				breakAt = -1;
				if (ch == ' ') continue;
			}
			line.append(ch);
			lineWidth += w;
			if (ch == ' ')
			{
				breakAt = line.length();
				boldAtBreak = isBold;
			}
		}
		addLaidOut(line.toString(), lineBold);
		scroll(0);
	}

	/**
	 * Keeps a laid-out line and the bold state it starts in.
	 */
	private void addLaidOut(String line, boolean startsBold)
	{
		lines.addElement(line);
		boldAtStart.addElement(startsBold ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * The width of a line's text, its "%b" marks switching the font.
	 */
	private int width(String line, boolean isBold)
	{
		int w = 0;
		for (int i = 0; i < line.length(); i++)
		{
			if (line.startsWith("%b", i))
			{
				isBold = !isBold;
				i++;
			}
			else w += (isBold ? bold : plain).charWidth(line.charAt(i));
		}
		return w;
	}

	/** The number of whole lines the rectangle shows. */
	private int visibleLines()
	{
		int n = (bottom - top) / lineHeight;
		return (n < 1) ? 1 : n;
	}

	/**
	 * Moves the first line shown by the given number of lines, stopping where the last line comes
	 * into view and at the top.
	 */
	public void scroll(int count)
	{
		int last = lines.size() - visibleLines();
		scrollY += count;
		if (scrollY > last) scrollY = last;
		if (scrollY < 0) scrollY = 0;
	}

	/** Scrolls back one rectangle's worth of lines. */
	public void pageUp()
	{
		scroll(-visibleLines());
	}

	/** Scrolls on one rectangle's worth of lines. */
	public void pageDown()
	{
		scroll(visibleLines());
	}

	/**
	 * Draws the lines in view in the current colour through GraphicsHelper.drawString, each piece
	 * of one font at once; centred puts each line around the rectangle's middle, shadow draws the
	 * helper's shadow under it.
	 */
	public void draw(Graphics g, boolean centred, boolean shadow)
	{
		int end = Math.min(lines.size(), scrollY + visibleLines());
		for (int l = scrollY; l < end; l++)
		{
			String line = (String) lines.elementAt(l);
			boolean isBold = ((Boolean) boldAtStart.elementAt(l)).booleanValue();
			int x = centred ? ((left + right) - width(line, isBold)) / 2 : left;
			int y = top + ((l - scrollY) * lineHeight);
			int start = 0;
			while (start <= line.length())
			{
				int mark = line.indexOf("%b", start);
				if (mark < 0) mark = line.length();
				String piece = line.substring(start, mark);
				if (piece.length() > 0)
				{
					Font font = isBold ? bold : plain;
					GraphicsHelper.setFont(g, font);
					int w = font.stringWidth(piece);
					// bit 1 with bit 4 centres the piece around its own middle
					GraphicsHelper.drawString(g, piece, centred ? x + (w / 2) : x, y, (centred ? 5 : 0) | (shadow ? 0x80 : 0));
					x += w;
				}
				isBold = !isBold;
				start = mark + 2;
			}
		}
	}
}
