/*
 * Lays two books under the emulator's file system and starts the file-browsing reader once for the
 * class, opening books/ before the first test. Before every test, the browser list held in the
 * reader's browserList field is put back on screen, so each test starts from the folder last
 * listed. lighthouse.txt is the sample's chapter 2 with LAST added as a final line without a line
 * break, so reaching LAST shows that the file's tail is read.
 */
package Txt;

import static org.junit.Assert.*;
import static phone.Phone.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

import phone.Phone;

/** Txt.TxtBook on a book laid under a file-system root. */
public class TxtBookTest {
	static final String LAST = "守塔人的故事到此为止，灯塔还在。";
	static MIDlet reader;

	@Before
	public void toBookFolder() {
		if (reader == null) {
			// rain.txt gives books/ the sub-folder short/.
			layBook("books/lighthouse.txt", LAST);
			layBook("books/short/rain.txt", "");
			reader = start("--impl", "org.microemu.cldc.file.FileSystem", "Txt.TxtBook");
			List roots = (List) current();
			assertEquals("继续上次阅读", roots.getString(0));
			assertEquals("books/", roots.getString(1));
			open("books/");
			waitFor("the book folder", () -> text().contains("lighthouse.txt"));
		}
		// Showing the field's list directly skips whatever screens the last test left open; idle
		// lets the switch finish.
		display().setCurrent((List) field(reader, "browserList"));
		idle();
	}

	static void read() {
		select("lighthouse.txt");
		choose("打开");
		waitFor("the book", () -> current() instanceof Canvas);
	}

	@Test
	public void foldersAreBrowsed() {
		List list = (List) current();
		assertEquals("..", list.getString(0));
		assertTrue(text(), text().contains("short/"));
		open("short/");
		waitFor("the sub-folder", () -> text().contains("rain.txt"));
		choose("返回上级目录");
		waitFor("the book folder", () -> text().contains("lighthouse.txt"));
		assertEquals("books/", current().getTitle());
	}

	@Test
	public void keysTurnPagesToTheLastLine() {
		read();
		String first = page();
		assertTrue(first, first.startsWith("　　海岬的尽头"));
		press(Canvas.DOWN);
		String second = page();
		assertFalse(second, second.contains("海岬"));
		press(Canvas.UP);
		assertEquals(first, page());
		press(Canvas.DOWN);
		assertEquals(second, page());
		hold(Canvas.KEY_STAR);
		assertTrue(page(), page().contains("当前时间") && page().contains("books/lighthouse.txt"));
		release(Canvas.KEY_STAR);
		// At most 20 DOWNs, stopping at the page with LAST's words, so the unterminated last line
		// must be shown.
		for (int i = 0; i < 20 && !page().contains("到此为止"); i++) {
			press(Canvas.DOWN);
		}
		assertTrue(page(), page().contains(LAST));
		press(Canvas.KEY_POUND);
		assertSame(field(reader, "browserList"), current());
	}

	@Test
	public void tapsAndSwipesActLikeKeys() {
		read();
		String first = page();
		swipe(80, 150, 80, 150);
		String second = page();
		assertNotEquals(first, second);
		swipe(80, 40, 80, 40);
		assertEquals(first, page());
		swipe(80, 150, 80, 150);
		// A right-to-left swipe opens the storing form, vertical swipes open 快速翻页 and the interval
		// form, a tap at y 215 opens 保存文字, and a left-to-right swipe leaves for the browser list.
		swipe(100, 100, 20, 100);
		assertEquals("输入存储名字", current().getTitle());
		choose("返回");
		swipe(80, 40, 80, 140);
		assertEquals("快速翻页", current().getTitle());
		choose("返回");
		swipe(80, 140, 80, 40);
		assertEquals("输入翻页间隔时间，默认为4,单位为秒", current().getTitle());
		choose("返回");
		swipe(80, 215, 80, 215);
		assertEquals("保存文字", current().getTitle());
		choose("返回");
		swipe(20, 100, 100, 100);
		assertSame(field(reader, "browserList"), current());
		choose("继续阅读");
		// None of those screens turned the page, so 继续阅读 shows the second page.
		assertEquals(second, page());
	}

	@Test
	public void continueReopensThePlaceLeft() {
		read();
		press(Canvas.DOWN);
		String left = page();
		press(Canvas.KEY_POUND);
		choose("继续阅读");
		assertEquals(left, page());
	}

	@Test
	public void historyListsOpensAndDeletes() {
		read();
		press(Canvas.KEY_POUND);
		choose("阅读历史");
		assertEquals("books/lighthouse.txt", ((List) current()).getString(0));
		choose("打开阅读");
		waitFor("the book", () -> current() instanceof Canvas);
		assertTrue(page(), page().startsWith("　　海岬的尽头"));
		toBookFolder();
		choose("阅读历史");
		int before = ((List) current()).size();
		// 删除 takes the selected entry out, leaving the list one shorter.
		choose("删除");
		assertEquals(before - 1, ((List) current()).size());
		choose("返回");
		assertSame(field(reader, "browserList"), current());
	}

	@Test
	public void oftenUsedFolderMustBeAFolder() {
		select("lighthouse.txt");
		choose("设置常用目录");
		assertEquals("您选择的不是目录，而是文件", ((Alert) current()).getString());
	}

	@Test
	public void displaySettingsOfferThreeBacklights() {
		choose("显示设置");
		// Three backlight choices are offered; after 绿色, pixel (174, 100) reads 0x008000.
		assertEquals(3, group("屏幕背景灯").size());
		select(group("背景颜色设置"), "绿色");
		choose("应用");
		read();
		assertEquals(0x008000, pixel(174, 100));
		choose("返回");
		choose("显示设置");
		choose("应用");
	}

	@Test
	public void bookmarkOpensItsPageAndIsDeleted() {
		read();
		Phone.bookmarkOpensItsPageAndIsDeleted(this::toBookFolder, () -> {
			toBookFolder();
			read();
		});
		choose("返回");
		assertSame(field(reader, "browserList"), current());
	}

	@Test
	public void fragmentIsSavedListedOpenedAndDeleted() {
		read();
		Phone.fragmentIsSavedListedOpenedAndDeleted(this::toBookFolder, () -> {
			toBookFolder();
			read();
		});
	}

	@Test
	public void searchListsEveryHitAndOpensThem() {
		select("short/");
		choose("进行搜索");
		// With a folder selected, search refuses with an alert and asks for a txt file.
		assertEquals("请选择txt文件搜索", ((Alert) current()).getString());
		toBookFolder();
		for (int search = 0; search < 2; search++) {
			select("lighthouse.txt");
			choose("进行搜索");
			type("灯塔");
			choose("确定");
			// 28 is chapter 2's 27 hits plus the one in LAST; getting 28 on the second search
			// shows the list does not grow from the first.
			assertEquals(28, ((List) current()).size());
			choose("返回");
		}
		choose("进行搜索");
		type("灯塔");
		choose("确定");
		List hits = (List) current();
		// Hit 27, the last, lies in LAST.
		select(hits, hits.getString(27));
		choose("打开");
		assertTrue(text(), text().contains("灯塔还在"));
		select(hits, hits.getString(20));
		// 打开 replaced the hit list with the text screen, so the list is set back directly before
		// the next selection.
		display().setCurrent(hits);
		idle();
		choose("打开");
		assertTrue(text(), text().contains("灯塔"));
		choose("从这里看书");
		assertTrue(page(), page().contains("灯塔"));
	}

	@Test
	public void autoPageTurnsUntilFire() {
		read();
		Phone.autoPageTurnsUntilFire();
	}

	@Test
	public void quickJumpByKeyOrCommandOpensAPage() {
		read();
		choose("快速翻页");
		javax.microedition.lcdui.Gauge byCommand = (javax.microedition.lcdui.Gauge) ((javax.microedition.lcdui.Form) current()).get(0);
		choose("返回");
		press(Canvas.KEY_NUM3);
		javax.microedition.lcdui.Gauge gauge = (javax.microedition.lcdui.Gauge) ((javax.microedition.lcdui.Form) current()).get(0);
		assertEquals(byCommand.getMaxValue(), gauge.getMaxValue());
		// The gauge's maximum jumps to the end of the file, where LAST shows.
		gauge.setValue(gauge.getMaxValue());
		choose("确定");
		assertTrue(page(), page().contains(LAST));
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.KEY_NUM3);
		long length = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/books/lighthouse.txt").length();
		gauge = (javax.microedition.lcdui.Gauge) ((javax.microedition.lcdui.Form) current()).get(0);
		assertEquals("一共是" + length + "字节,阅读到" + length + "字节", gauge.getLabel());
		// After two DOWNs past the end, the label gives the file's byte length both as the total
		// and as the amount read, and the gauge sits at its maximum.
		assertEquals(gauge.getMaxValue(), gauge.getValue());
	}

	@Test
	public void fragmentGoesOutAsSms() {
		read();
		Phone.fragmentGoesOutAsSms();
	}
}
