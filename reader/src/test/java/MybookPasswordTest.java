/*
 * Writes a password into the book's /pass.txt and starts mybook. A wrong entry must bring the
 * error alert and then the password form again, and the right entry must reach the welcome form.
 * The file is deleted after the class so later starts ask for no password.
 */
import static org.junit.Assert.*;
import static phone.Phone.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.Test;

/** A book whose maker set /pass.txt asks for it first; the sample book ships none. */
public class MybookPasswordTest {
	static final File PASS = new File("target/test-classes/pass.txt");

	@AfterClass
	public static void removePassword() {
		PASS.delete();
	}

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneOpensTheBook() throws Exception {
		Files.write(PASS.toPath(), "lamp2026".getBytes("UTF-8"));
		start("mybook");
		assertEquals("输入密码", current().getTitle());
		type("lighthouse");
		choose("确定");
		assertEquals("密码输入错误", ((Alert) current()).getString());
		// The alert closes by itself, and type casts the screen to a Form, so it can only write
		// once the form is back.
		waitFor("the password form", () -> "输入密码".equals(current().getTitle()));
		type("lamp2026");
		choose("确定");
		assertTrue(text(), text().contains("书名：雨与灯"));
	}
}
