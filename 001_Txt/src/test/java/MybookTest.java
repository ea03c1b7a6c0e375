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

/** mybook's jobs 2 to 15, each from the chapter list. */
public class MybookTest {
	static MIDlet book;

	@Before
	public void toChapterList() throws Exception {
		if (book == null) {
			book = start("mybook");
			choose("进入目录");
		}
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
		assertTrue(first, first.startsWith("　　海岬的尽头立着一座白色的灯塔"));
		press(Canvas.DOWN);
		String second = page();
		assertFalse(second, second.contains("海岬"));
		assertTrue(second, text(2).contains(tail(first) + second.replace("\n", "").substring(0, 8)));
		press(Canvas.RIGHT);
		String lineOn = page();
		assertTrue(lineOn, second.replace("\n", "").contains(lineOn.substring(0, 20)));
		assertFalse(lineOn, lineOn.startsWith(second.substring(0, 10)));
		assertTrue(lineOn, lineOn.replace("\n", "").length() > second.replace("\n", "").length() - 40);
		press(Canvas.LEFT);
		assertTrue(page(), page().indexOf(lineOn.substring(0, 10)) > 0);
		press(Canvas.DOWN);
		String third = page();
		press(Canvas.DOWN);
		press(Canvas.UP);
		assertTrue(page(), page().replace("\n", "").contains(tail(third)));
		hold(Canvas.KEY_STAR);
		assertTrue(page(), page().contains("当前时间") && page().contains("第二章 灯塔"));
		release(Canvas.KEY_STAR);
		assertTrue(page(), page().replace("\n", "").contains(tail(third)));
		press(Canvas.KEY_POUND);
		assertSame(field(book, "BookList"), current());
	}

	/** A chapter's whole text, without line breaks. */
	static String text(int chapter) {
		return new String(read(chapter), java.nio.charset.Charset.forName("GB2312")).replace("\r\n", "");
	}

	static byte[] read(int chapter) {
		try (java.io.InputStream in = MybookTest.class.getResourceAsStream("/" + chapter + ".txt")) {
			return in.readAllBytes();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void continueReopensThePlaceLeft() {
		read("第二章");
		press(Canvas.DOWN);
		String left = page();
		press(Canvas.KEY_POUND);
		choose("继续阅读");
		assertEquals(left, page());
		press(Canvas.DOWN);
		left = page();
		press(Canvas.KEY_POUND);
		open("继续上次阅读");
		assertEquals(left, page());
	}
}
