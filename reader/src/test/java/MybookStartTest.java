/*
 * Starts mybook and checks the welcome form's title, author and notes, then that 进入目录 lists both
 * chapter titles.
 */
import static org.junit.Assert.assertTrue;
import static phone.Phone.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class MybookStartTest {
	@Test
	public void welcomeFormShowsTitleAuthorAndNotes() {
		start("mybook");
		assertTrue(current() instanceof Form);
		String s = text();
		assertTrue(s, s.contains("书名：雨与灯") && s.contains("作者：河湾") && s.contains("备注：两个短篇"));
		choose("进入目录");
		assertTrue(text(), text().contains("第一章 春雨") && text().contains("第二章 灯塔"));
	}
}
