import static org.junit.Assert.*;
import static phone.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** 退出 ends mybook; the next start brings back the place and the settings, also after 返回 from a
 * settings form. */
public class MybookExitTest {
	@Test
	public void exitSavesThePlaceAndSettingsForTheNextStart() {
		// Clear the stores so the second start can only find what this run saved before 退出.
		deleteStores();
		start("--rms", "file", "mybook");
		choose("进入目录");
		choose("显示设置");
		select(group("背景颜色设置"), "绿色");
		choose("应用");
		select("第二章");
		choose("从头阅读");
		press(Canvas.DOWN);
		String left = page();
		choose("返回");
		choose("退出");
		// Wait until the current MIDlet is no longer mybook before starting it again.
		waitFor("mybook to end", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().startsWith("org.microemu"));

		javax.microedition.midlet.MIDlet book = start("--rms", "file", "mybook");
		choose("进入目录");
		// Open and back out of both settings forms; 返回 must not overwrite the saved place or the
		// saved colours.
		choose("设置进度条");
		choose("返回");
		choose("设置图片背景");
		choose("返回");
		open("继续上次阅读");
		assertEquals(left, page());
		// The 绿色 background chosen before 退出 is stored as green 128 and red 0.
		assertEquals(128, field(book, "BlackColourGreen"));
		assertEquals(0, field(book, "BlackColourRed"));
	}
}
