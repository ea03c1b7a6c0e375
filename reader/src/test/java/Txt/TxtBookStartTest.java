/*
 * Runs the file-browsing reader three times on file-backed record stores that are emptied first.
 * The first run finds no saved place, sets books/short/ as the often-used folder and leaves a page
 * open at 退出. The second run opens in that folder. The third climbs back to the roots, where
 * 继续上次阅读 reopens the page left.
 */
package Txt;

import static org.junit.Assert.*;
import static phone.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Txt.TxtBook's start, its often-used folder and 退出, across three starts. */
public class TxtBookStartTest {
	/**
	 * File-backed stores keep data across the three starts, and the FileSystem implementation
	 * gives the roots the books are laid under.
	 */
	static final String[] ARGS = {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", "Txt.TxtBook"};

	@Test
	public void startListsRootsThenOpensTheOftenUsedFolderAndThePlaceLeft() {
		deleteStores();
		layBook("books/short/rain.txt", "");
		start(ARGS);
		List roots = (List) current();
		assertEquals("继续上次阅读", roots.getString(0));
		// Timers left by earlier tests' alerts could otherwise dismiss the alert read next.
		waitForAlertTimers();
		open("继续上次阅读");
		assertEquals("读取数据步骤一失败", ((javax.microedition.lcdui.Alert) current()).getString());
		waitFor("the alert to close", () -> current() instanceof List);
		assertEquals("books/", roots.getString(1));
		open("books/");
		waitFor("the book folder", () -> text().contains("short/"));
		select("short/");
		choose("设置常用目录");
		assertEquals("下次打开软件时，马上进入您选择的目录", ((javax.microedition.lcdui.Alert) current()).getString());
		waitFor("the alert to close", () -> current() instanceof List);
		open("short/");
		waitFor("the sub-folder", () -> text().contains("rain.txt"));
		open("rain.txt");
		waitFor("the book", () -> current() instanceof Canvas);
		press(Canvas.DOWN);
		String left = page();
		choose("退出");
		waitFor("the reader to end", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().startsWith("org.microemu"));

		start(ARGS);
		waitFor("the often-used folder", () -> text().contains("rain.txt"));
		assertEquals("books/short/", current().getTitle());
		choose("退出");
		waitFor("the reader to end", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().startsWith("org.microemu"));

		start(ARGS);
		waitFor("the often-used folder", () -> text().contains("rain.txt"));
		choose("返回上级目录");
		waitFor("the book folder", () -> text().contains("short/"));
		choose("返回上级目录");
		waitFor("the roots", () -> text().contains("继续上次阅读"));
		open("继续上次阅读");
		assertEquals(left, page());
	}
}
