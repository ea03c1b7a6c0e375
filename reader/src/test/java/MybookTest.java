/*
 * Drives the sample book mybook through its chapter list and reading canvas: paging by keys and
 * taps, resuming the saved place, display settings, fragments, bookmarks, search, pictures, quick
 * jump and SMS. One MIDlet serves the whole class. Before each test the chapter list held in the
 * MIDlet's BookList field is put back on the display, so a test may leave any screen current. Page
 * text comes from the canvas through Phone.page and is matched against the chapter files read
 * straight from the test resources, with their line breaks removed.
 */
import static org.junit.Assert.*;
import static phone.Phone.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

import phone.Phone;

/** mybook, each use starting from the chapter list. */
public class MybookTest {
	/**
	 * Shared by every test and never ended, so state that one test changes, such as settings or
	 * the saved place, carries over to the tests after it.
	 */
	static MIDlet book;

	@Before
	public void toChapterList() {
		// Only the first test starts the MIDlet and leaves its welcome form.
		if (book == null) {
			book = start("mybook");
			choose("进入目录");
		}
		// Setting the field's screen directly skips whatever menus the last test left open; idle
		// lets the switch and its paint finish.
		display().setCurrent((Displayable) field(book, "BookList"));
		idle();
	}

	/** Opens a chapter from the start. */
	static void read(String chapter) {
		select(chapter);
		choose("从头阅读");
		assertTrue(current() instanceof Canvas);
	}

	/** The last characters of a page, without the line breaks the canvas adds. */
	static String tail(String page) {
		// The chapter text is compared with its breaks removed, so the page's \n go too; a page
		// with fewer than 8 characters left makes substring throw.
		String s = page.replace("\n", "");
		return s.substring(s.length() - 8);
	}

	@Test
	public void chapterListShowsResumeEntryAndTitles() {
		List list = (List) current();
		assertEquals("继续上次阅读", list.getString(0));
		assertEquals("第一章 春雨:2608", list.getString(1));
		assertEquals("第二章 灯塔:2426", list.getString(2));
	}

	@Test
	public void keysTurnPagesAndLines() {
		read("第二章");
		String first = page();
		// The page must begin with the two full-width spaces that open the chapter's first
		// paragraph.
		assertTrue(first, first.startsWith("　　海岬的尽头立着一座白色的灯塔"));
		press(Canvas.DOWN);
		String second = page();
		assertFalse(second, second.contains("海岬"));
		// The first page's last 8 characters followed by the second page's first 8 must stand
		// together in the chapter, so DOWN turns exactly one page with no gap or overlap.
		assertTrue(second, chapter(2).contains(tail(first) + second.replace("\n", "").substring(0, 8)));
		press(Canvas.RIGHT);
		String lineOn = page();
		// RIGHT moves on by less than a page: the new page's first 20 characters lie inside the
		// old page, it no longer starts where the old one did, and it is less than 40 characters
		// shorter.
		assertTrue(lineOn, second.replace("\n", "").contains(lineOn.replace("\n", "").substring(0, 20)));
		assertFalse(lineOn, lineOn.startsWith(second.substring(0, 10)));
		assertTrue(lineOn, lineOn.replace("\n", "").length() > second.replace("\n", "").length() - 40);
		press(Canvas.LEFT);
		// After LEFT, the line-on page's opening appears inside the page but not at index 0, so
		// the page starts earlier.
		assertTrue(page(), page().indexOf(lineOn.substring(0, 10)) > 0);
		press(Canvas.DOWN);
		String third = page();
		press(Canvas.DOWN);
		press(Canvas.UP);
		// DOWN then UP must come back to a page that still holds the third page's ending.
		assertTrue(page(), page().replace("\n", "").contains(tail(third)));
		// While * is held, the page is replaced by a status with the time and the chapter;
		// releasing it brings the page back.
		hold(Canvas.KEY_STAR);
		assertTrue(page(), page().contains("当前时间") && page().contains("第二章 灯塔"));
		release(Canvas.KEY_STAR);
		assertTrue(page(), page().replace("\n", "").contains(tail(third)));
		press(Canvas.KEY_POUND);
		// # leaves the canvas for the very list object held in BookList.
		assertSame(field(book, "BookList"), current());
	}

	/** A chapter's whole text, without line breaks. */
	static String chapter(int chapter) {
		// Decodes as GB2312 and drops the CRLF line ends, so a page can be searched for in it once
		// the page's \n are removed.
		return new String(bytes(chapter), java.nio.charset.Charset.forName("GB2312")).replace("\r\n", "");
	}

	static byte[] bytes(int chapter) {
		// Chapter n is the resource /n.txt; if it is missing, in is null and readAllBytes throws.
		try (java.io.InputStream in = MybookTest.class.getResourceAsStream("/" + chapter + ".txt")) {
			return in.readAllBytes();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void tapsTurnPages() {
		read("第二章");
		String first = page();
		// Press and release at the same point make a tap: at y 150 it turns forward, and at y 40
		// it turns back.
		swipe(80, 150, 80, 150);
		String second = page();
		assertTrue(second, chapter(2).contains(tail(first) + second.replace("\n", "").substring(0, 8)));
		swipe(80, 150, 80, 150);
		String third = page();
		swipe(80, 40, 80, 40);
		assertTrue(page(), page().replace("\n", "").contains(tail(second)));
		// The back tap must land before the third page, not on it.
		assertFalse(page(), page().contains(third.substring(0, 10)));
	}

	@Test
	public void continueReopensThePlaceLeft() {
		read("第二章");
		press(Canvas.DOWN);
		String left = page();
		press(Canvas.KEY_POUND);
		// Both the 继续阅读 command and the 继续上次阅读 entry must reopen the page that # saved.
		choose("继续阅读");
		assertEquals(left, page());
		press(Canvas.DOWN);
		left = page();
		press(Canvas.KEY_POUND);
		open("继续上次阅读");
		assertEquals(left, page());
	}

	/** What # saves and 继续阅读 reopens is the page on screen, after any move. */
	@Test
	public void everyMoveKeepsThePageOnScreenAsThePlace() {
		read("第二章");
		String first = page();
		press(Canvas.DOWN);
		press(Canvas.KEY_POUND);
		read("第二章");
		// The earlier # saved the second page, but reading from the start again makes the first
		// page the place.
		reopens(first);
		// On the chapter's first page, UP, a back tap and LEFT each leave the page unchanged.
		press(Canvas.UP);
		assertEquals(first, page());
		swipe(80, 40, 80, 40);
		assertEquals(first, page());
		press(Canvas.LEFT);
		assertEquals(first, page());
		press(Canvas.DOWN);
		String second = page();
		press(Canvas.UP);
		String before = withoutBreaks(page());
		// UP from the second page gives the page just before it: that page's text followed by the
		// second page's first 8 characters must appear in the chapter.
		assertTrue(before, chapter(2).contains(before + withoutBreaks(second).substring(0, 8)));
		press(Canvas.DOWN);
		assertEquals(second, page());
		reopens(second);
		// After RIGHT or LEFT shifts the page by a line, the page a DOWN shows is still the one
		// that # saves.
		press(Canvas.RIGHT);
		press(Canvas.DOWN);
		reopens(page());
		press(Canvas.LEFT);
		press(Canvas.DOWN);
		reopens(page());
		press(Canvas.LEFT);
		String left = withoutBreaks(page());
		press(Canvas.KEY_POUND);
		choose("继续阅读");
		// The reopened page is checked only on its first 20 characters against the page LEFT gave.
		assertTrue(left, chapter(2).contains(left) && withoutBreaks(page()).startsWith(left.substring(0, 20)));
		// At most 5 DOWNs run toward the chapter's end, stopping at an empty page; UP must then
		// give a non-empty page taken from the chapter.
		for (int i = 0; i < 5 && !page().isEmpty(); i++) {
			press(Canvas.DOWN);
		}
		press(Canvas.UP);
		assertTrue(page(), !page().isEmpty() && chapter(2).contains(withoutBreaks(page())));
		press(Canvas.KEY_NUM3);
		((Gauge) ((Form) current()).get(0)).setValue(50);
		// A jump through key 3's gauge to 50 also sets the place.
		choose("确定");
		reopens(page());
		toChapterList();
		choose("进行搜索");
		type("灯塔");
		choose("确定");
		// Hit 20 of the search results, opened with 从这里看书, sets the place as well.
		select((List) current(), ((List) current()).getString(20));
		choose("打开");
		choose("从这里看书");
		reopens(page());
	}

	/** With 第一章's picture due, RIGHT and the moves back show text and count characters as the
	 * page on screen; the picture comes up on a later DOWN, and the page on screen stays the place. */
	@Test
	public void aDuePictureLeavesThePageOnScreenAsThePlace() {
		read("第一章");
		int turns = 0;
		// Turns at most 8 pages until pixel (2, 2) takes the picture's colour 0x78a0c8; turns
		// counts the DOWNs needed.
		for (; turns < 8 && pixel(2, 2) != 0x78a0c8; turns++) {
			press(Canvas.DOWN);
		}
		// due replays turns - 1 DOWNs from the start, so it lands on the last text page before the
		// picture.
		String due = due(turns);
		press(Canvas.RIGHT);
		assertNotEquals(0x78a0c8, pixel(2, 2));
		String lineOn = page();
		assertTrue(lineOn, withoutBreaks(due).contains(withoutBreaks(lineOn).substring(0, 20)));
		press(Canvas.DOWN);
		// The picture may come up on this DOWN; if it does, one more DOWN passes it, and the text
		// must then follow the line-on page's tail without a gap.
		if (pixel(2, 2) == 0x78a0c8) {
			press(Canvas.DOWN);
		}
		assertTrue(page(), chapter(1).contains(tail(lineOn) + withoutBreaks(page()).substring(0, 8)));
		reopens(page());
		// Each way back (UP, a back tap, LEFT) starts from a fresh due page, and the
		// characters-read count is taken before the move.
		for (Runnable back : new Runnable[] { () -> press(Canvas.UP), () -> swipe(80, 40, 80, 40), () -> press(Canvas.LEFT) }) {
			due(turns);
			String read = charactersRead();
			back.run();
			assertNotEquals(0x78a0c8, pixel(2, 2));
			int at = chapter(1).indexOf(withoutBreaks(page()));
			// The page shown must come from the chapter, earlier than the due page.
			assertTrue(page(), at >= 0 && at < chapter(1).indexOf(withoutBreaks(due)));
			press(Canvas.DOWN);
			assertEquals(due, page());
			// DOWN returns to the due page with the count unchanged, a second DOWN brings the
			// picture, and # still reopens the due page.
			assertEquals(read, charactersRead());
			press(Canvas.DOWN);
			assertEquals(0x78a0c8, pixel(2, 2));
			reopens(due);
		}
	}

	/** 第一章 from the start, turned to the page on which its picture falls due. */
	String due(int turns) {
		// Starting over from the list makes every call see the same pages.
		toChapterList();
		read("第一章");
		// With turns 3 this presses DOWN twice and returns the third page.
		for (int i = 1; i < turns; i++) {
			press(Canvas.DOWN);
		}
		return page();
	}

	/** The count of characters read that holding * shows. */
	static String charactersRead() {
		hold(Canvas.KEY_STAR);
		String status = page();
		release(Canvas.KEY_STAR);
		// Keeps only the part from 已经阅读字数 on, so the time earlier in the status does not enter
		// comparisons.
		return status.substring(status.indexOf("已经阅读字数"));
	}

	/** # and 继续阅读 show this page again. */
	static void reopens(String page) {
		press(Canvas.KEY_POUND);
		choose("继续阅读");
		assertEquals(page, page());
	}

	/** A page's text without the line breaks, as in {@link #chapter(int)}. */
	static String withoutBreaks(String page) {
		// Removes \r as well as \n, so text carrying either break matches the chapter.
		return page.replace("\r", "").replace("\n", "");
	}

	@Test
	public void displaySettingsChangeTheCanvas() {
		choose("显示设置");
		select(group("背景颜色设置"), "黑色");
		select(group("文字颜色设置"), "白色");
		select(group("文字大小"), "大号");
		select(group("字体"), "加粗");
		choose("应用");
		read("第二章");
		// Pixel (174, 100) is read as the page background, black after 黑色; the size and style are
		// read from the MIDlet's fields.
		assertEquals(0x000000, pixel(174, 100));
		assertEquals(16, field(book, "FontSize"));
		assertEquals(1, field(book, "FontStyle"));
		choose("返回");
		choose("设置进度条");
		select(group("进度条颜色设置"), "蓝色");
		select(group("进度条位置设置"), "右边");
		choose("应用");
		read("第二章");
		press(Canvas.DOWN);
		// After a DOWN, the progress bar set to 右边 and 蓝色 is looked for at the right edge, at
		// (175, 1).
		assertEquals(0x0000ff, pixel(175, 1));
		choose("返回");
		choose("显示设置");
		choose("应用");
		choose("设置进度条");
		choose("应用");
	}

	@Test
	public void pictureBackgroundIsTiledBehindTheText() {
		choose("设置图片背景");
		assertTrue(text(), text().contains("温馨 天蓝 地球 美女"));
		select(group("选择背景图片"), "天蓝");
		choose("应用");
		read("第二章");
		// After 天蓝 is applied, pixel (174, 100) behind the text must take the colour 0x78b4ff.
		assertEquals(0x78b4ff, pixel(174, 100));
		choose("返回");
		choose("设置图片背景");
		choose("应用");
	}

	@Test
	public void fragmentIsSavedListedOpenedAndDeleted() {
		read("第二章");
		// The shared check expects the canvas to be open on the chapter's first page, whose text
		// key 6 takes; the second Runnable opens that page again.
		Phone.fragmentIsSavedListedOpenedAndDeleted(this::toChapterList, () -> {
			toChapterList();
			read("第二章");
		});
	}

	@Test
	public void bookmarkOpensItsPageAndIsDeleted() {
		read("第二章");
		Phone.bookmarkOpensItsPageAndIsDeleted(this::toChapterList, () -> {
			toChapterList();
			read("第二章");
		});
	}

	@Test
	public void searchInChapterTextListsHitsAndOpensThem() {
		select("第二章");
		choose("进行搜索");
		type("灯塔");
		choose("确定");
		List hits = (List) current();
		// Chapter 2 holds 27 hits, each listed as 第, digits, 个字:灯塔.
		assertEquals(27, hits.size());
		assertTrue(hits.getString(0), hits.getString(0).matches("第\\d+个字:灯塔"));
		select(hits, hits.getString(20));
		choose("打开");
		assertTrue(text(), ((TextBox) current()).getString().startsWith("灯塔"));
		choose("从这里看书");
		assertTrue(page(), page().contains("灯塔"));
		toChapterList();
		choose("进行搜索");
		type("灯塔");
		select(group("显示搜索结果"), "分页显示搜索结果");
		choose("确定");
		java.util.List<String> pages = new java.util.ArrayList<>();
		// Paged results span 3 pages, the first two holding at least 10 entries each; all 27
		// entries are distinct, so no hit repeats or goes missing across pages.
		for (int i = 0; i < 3; i++) {
			List list = (List) current();
			for (int j = 0; j < list.size(); j++) {
				pages.add(list.getString(j));
			}
			if (i < 2) {
				assertTrue(list.size() >= 10);
				choose("下一页");
			}
		}
		assertEquals(27, pages.size());
		assertEquals(27, new java.util.HashSet<>(pages).size());
		toChapterList();
		select("继续上次阅读");
		choose("进行搜索");
		type("灯塔");
		choose("确定");
		// With the 继续上次阅读 entry selected instead of a chapter, the search yields an empty list.
		assertEquals(0, ((List) current()).size());
	}

	@Test
	public void searchInTitlesOpensTheChapter() {
		select("第一章");
		choose("进行搜索");
		type("灯塔");
		select(group("搜索的位置"), "所有的标题");
		choose("确定");
		// A title search lists the chapter with its number and count, and 打开 opens it at its
		// start.
		assertEquals("第2章 第二章 灯塔:2426", ((List) current()).getString(0));
		choose("打开");
		assertTrue(page(), page().startsWith("　　海岬"));
	}

	@Test
	public void timeAndChapterAreShown() {
		read("第二章");
		choose("查看当前时间和章节");
		String s = ((TextBox) current()).getString();
		// Only the year is checked, so the result does not depend on the minute the test runs.
		assertTrue(s, s.contains("当前时间：" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + "年"));
		// The chapter was just opened from its start, so the characters-read count is 0.
		assertTrue(s, s.contains("第二章 灯塔:2426") && s.contains("已经阅读字数：0"));
	}

	@Test
	public void autoPageTurnsUntilFire() {
		read("第二章");
		Phone.autoPageTurnsUntilFire();
	}

	@Test
	public void quickJumpOpensThePercentage() {
		read("第二章");
		press(Canvas.KEY_NUM3);
		Gauge gauge = (Gauge) ((Form) current()).get(0);
		assertEquals(100, gauge.getMaxValue());
		gauge.setValue(50);
		choose("确定");
		// The gauge runs 0 to 100; at 50 the page must start beyond a third of the chapter's
		// length.
		assertTrue(page(), chapter(2).indexOf(page().replace("\n", "").substring(0, 10)) > chapter(2).length() / 3);
	}

	@Test
	public void picturesOfTheChapterAreShown() {
		read("第一章");
		choose("查看插图");
		ImageItem picture = (ImageItem) ((Form) current()).get(0);
		assertEquals("雨中的小院~600", picture.getLabel());
		assertEquals(64, picture.getImage().getWidth());
		choose("下一张图片");
		// 下一张图片 past the only picture gives the 无图片 screen, and 上一张图片 brings the picture back.
		assertEquals("无图片", current().getTitle());
		choose("上一张图片");
		assertEquals("雨中的小院~600", ((Form) current()).get(0).getLabel());
		toChapterList();
		read("第一章");
		String before = "";
		for (int i = 0; i < 8 && pixel(2, 2) != 0x78a0c8; i++) {
			before = page();
			press(Canvas.DOWN);
		}
		// strBookText still holds the last text page while the picture is up, so page() equals
		// before.
		assertEquals(before, page());
		assertEquals(0x78a0c8, pixel(2, 2));
		press(Canvas.KEY_NUM9);
		// After key 9 the picture's colour is found at (2, 60) instead of (2, 2), and the next
		// DOWN continues the text right after before.
		assertNotEquals(0x78a0c8, pixel(2, 2));
		assertEquals(0x78a0c8, pixel(2, 60));
		press(Canvas.DOWN);
		assertTrue(page(), chapter(1).contains(tail(before) + page().replace("\n", "").substring(0, 8)));
	}

	@Test
	public void fragmentGoesOutAsSms() {
		read("第二章");
		Phone.fragmentGoesOutAsSms();
	}
}
