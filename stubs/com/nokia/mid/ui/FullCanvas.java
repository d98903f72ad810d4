/*
 * Stand-in for the phone maker's full-screen canvas, which no package registry serves. It is not
 * the maker's class: it is written from what this program uses of it, an abstract Canvas that
 * covers the whole screen and names the key codes of the two soft keys.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	/** Key code of the left soft key. */
	public static final int LEFT_SOFT_KEY = -6;
	/** Key code of the right soft key. */
	public static final int RIGHT_SOFT_KEY = -7;

	/**
	 * Switches the canvas to full-screen mode, so no command bar is drawn and the soft keys reach
	 * keyPressed.
	 */
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
