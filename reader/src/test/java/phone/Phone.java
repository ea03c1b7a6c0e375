package phone;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator inside the test JVM and uses it as a phone's user would. */
public class Phone {
	/** What the program printed to standard output. */
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public static MIDlet start(String... args) {
		PrintStream console = System.out;
		// Standard output goes to out as well as to the console, so printed() sees what the sms
		// Connection prints. out is locked because program threads write while tests read.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				synchronized (out) {
					out.write(b);
				}
				console.write(b);
			}
		}, true, java.nio.charset.StandardCharsets.UTF_8));
		String[] all = new String[args.length + 1];
		all[0] = "--usesystemclassloader";
		System.arraycopy(args, 0, all, 1, args.length);
		// Headless.main runs on its own thread, so start can return and wait for the first screen.
		new Thread(() -> Headless.main(all)).start();
		// Display.getDisplay is left to the MIDlet until it has shown a screen: two first calls at
		// once would make two displays.
		waitFor("the MIDlet's first screen", () -> MIDletBridge.getCurrentMIDlet() != null
				&& !MIDletBridge.getCurrentMIDlet().getClass().getName().startsWith("org.microemu")
				&& MIDletBridge.getMIDletAccess().getDisplayAccess() != null
				&& MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null);
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Deletes the record stores that MicroEmulator keeps in files under user.home. */
	public static void deleteStores() {
		java.io.File dir = new java.io.File(System.getProperty("user.home"), ".microemulator/suite-null");
		java.io.File[] files = dir.listFiles();
		// listFiles gives null while the folder does not exist yet, and then nothing is deleted.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/** Lays a GB2312 book of the sample's chapter 2 and a last line without a line break at path under
	 * the file system's roots, ~/.microemulator/filesystem. */
	public static void layBook(String path, String lastLine) {
		java.io.File file = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/" + path);
		// Books may lie in nested folders such as books/short/.
		file.getParentFile().mkdirs();
		try (java.io.InputStream in = Phone.class.getResourceAsStream("/2.txt")) {
			java.io.ByteArrayOutputStream book = new java.io.ByteArrayOutputStream();
			book.write(in.readAllBytes());
			// An empty lastLine adds nothing and leaves the book as the resource is.
			book.write(lastLine.getBytes("GB2312"));
			java.nio.file.Files.write(file.toPath(), book.toByteArray());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	public static Display display() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until the events queued so far, repaints among them, have been handled. */
	public static void idle() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// There are two rounds because the second also waits for events that the first round's
		// events queued.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			display().callSerially(done::countDown);
			try {
				for (int wait = 0; !done.await(100, TimeUnit.MILLISECONDS); wait++) {
					// A MIDlet that has ended may never run the callback, so waiting stops here
					// rather than failing.
					if (MIDletBridge.getCurrentMIDlet() != midlet) {
						return;
					}
					// After 100 waits of 100 ms, about 10 s, the queue fails as stuck.
					assertTrue("event queue stuck", wait < 100);
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Paints requested so far finish before the caller reads the screen.
		MIDletBridge.getMIDletAccess().getDisplayAccess().serviceRepaints();
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// This waits 15 s at most, polling every 20 ms, and the failure shows the screen's text.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; screen: " + text());
			}
			pause(20);
		}
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Key 6 on the page, 保存文字 under a name, and from the page opened again under a name that
	 * begins with it; from the list: 打开, 删除存储的文字 deletes the first name, the second stays. */
	public static void fragmentIsSavedListedOpenedAndDeleted(Runnable toList, Runnable reopen) {
		press(Canvas.KEY_NUM6);
		String fragment = ((TextBox) current()).getString();
		assertTrue(fragment, fragment.startsWith("　　海岬的尽头"));
		choose("保存文字");
		type("海岬");
		choose("确定");
		assertEquals("保存文字成功", ((Alert) current()).getString());
		reopen.run();
		press(Canvas.KEY_NUM6);
		choose("保存文字");
		type("海岬角");
		choose("确定");
		toList.run();
		choose("打开存储的文字");
		select("海岬");
		choose("打开");
		assertEquals(fragment, ((TextBox) current()).getString());
		choose("返回");
		choose("删除存储的文字");
		onlyEntryLeft(toList, "打开存储的文字", "海岬角");
		choose("删除存储的文字");
	}

	/** Two pages on, key 1 saves a bookmark, and on the page opened again one whose name begins with
	 * its name; 打开书签 and 确定 open its page, 删除 deletes it and the other stays. */
	public static void bookmarkOpensItsPageAndIsDeleted(Runnable toList, Runnable reopen) {
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		String marked = page();
		press(Canvas.KEY_NUM1);
		type("守塔");
		choose("确定");
		assertEquals("保存书签成功", ((Alert) current()).getString());
		reopen.run();
		press(Canvas.KEY_NUM1);
		type("守塔人");
		choose("确定");
		toList.run();
		choose("打开书签");
		select("守塔");
		choose("确定");
		assertEquals(marked, page());
		toList.run();
		choose("打开书签");
		select("守塔");
		choose("删除");
		onlyEntryLeft(toList, "打开书签", "守塔人");
		choose("删除");
	}

	/** The list the command opens, opened again, holds this one entry. */
	private static void onlyEntryLeft(Runnable toList, String command, String entry) {
		toList.run();
		choose(command);
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
		assertEquals(text(), 1, list.size());
		assertEquals(entry, list.getString(0));
	}

	/** Key 4 and one second: the page turns by itself until FIRE, also after a second 确定. That
	 * comes just after a turn, before a tick can put the page back over the form. */
	public static void autoPageTurnsUntilFire() {
		for (int i = 0; i < 2; i++) {
			press(Canvas.KEY_NUM4);
			type("1");
			choose("确定");
			String first = page();
			waitFor("a page turned by itself", () -> !page().equals(first));
		}
		press(Canvas.FIRE);
		String stopped = page();
		pause(1500);
		assertEquals(stopped, page());
	}

	/** Key 6 and 发送信息: the page is over 70 characters and refused; a short text goes out to a
	 * number, and to an empty number not at all, which an alert tells. */
	public static void fragmentGoesOutAsSms() {
		waitForAlertTimers();
		press(Canvas.KEY_NUM6);
		choose("发送信息");
		// The page is over 70 characters, so no SMS may be printed, even to a valid number.
		type("10086");
		// Output printed earlier must not count.
		forgetPrinted();
		choose("确定");
		waitFor("the alert", () -> current() instanceof Alert);
		assertEquals("短信内容超过70个字符", ((Alert) current()).getString());
		assertFalse(printed().contains("SMS to"));
		waitFor("the number box", () -> current() instanceof TextBox);
		choose("取消");
		((TextBox) current()).setString("灯塔的光每隔十秒闪一次");
		choose("发送信息");
		// The sms Connection refuses an empty number when it opens, and the program then shows
		// 短信发送失败.
		type("");
		choose("确定");
		waitFor("the alert", () -> current() instanceof Alert);
		assertEquals("短信发送失败", ((Alert) current()).getString());
		assertFalse(printed().contains("SMS to"));
		waitFor("the number box", () -> current() instanceof TextBox);
		type("10086");
		choose("确定");
		waitFor("the SMS", () -> printed().contains("SMS to 10086: 灯塔的光每隔十秒闪一次"));
	}

	/** MicroEmulator does not stop an alert's timer when the alert goes; when it runs out, it
	 * dismisses whatever alert is on screen then. The alerts of the tests before run out first. */
	public static void waitForAlertTimers() {
		// An alert timer's thread is recognised by Display$AlertTimeout in its stack trace.
		waitFor("earlier alerts' timers", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(trace -> java.util.Arrays.toString(trace).contains("Display$AlertTimeout")));
	}

	/** Chooses the command with this label on the current screen, as from its menu. */
	public static void choose(String label) {
		Displayable d = current();
		// getCommands is read by reflection, and call finds only methods that Displayable itself
		// declares.
		for (Object o : (java.util.Vector<?>) call(d, "getCommands")) {
			Command c = (Command) o;
			if (c.getLabel().equals(label)) {
				fire(c);
				return;
			}
		}
		fail("no command " + label + " on " + text());
	}

	/** Selects an entry of the current List and presses select on it. */
	public static void open(String entry) {
		select(entry);
		fire(javax.microedition.lcdui.List.SELECT_COMMAND);
	}

	private static void fire(Command c) {
		Displayable d = current();
		CommandListener listener = (CommandListener) call(d, "getCommandListener");
		// The listener runs on the display's event thread, as a real menu choice would, and idle
		// waits for it.
		display().callSerially(() -> listener.commandAction(c, d));
		idle();
	}

	/** Selects the entry of the current List or the first ChoiceGroup that is part, or else the first
	 * whose text contains part. */
	public static void select(String part) {
		// A screen that is neither a Choice nor a Form fails with ClassCastException.
		Choice choice = current() instanceof Choice ? (Choice) current() : null;
		if (choice == null) {
			Form f = (Form) current();
			for (int i = 0; i < f.size() && choice == null; i++) {
				if (f.get(i) instanceof ChoiceGroup) {
					choice = (ChoiceGroup) f.get(i);
				}
			}
		}
		select(choice, part);
	}

	public static void select(Choice choice, String part) {
		// Exact text wins before containment, so select("海岬") does not pick 海岬角 and 守塔 does not
		// pick 守塔人.
		for (int i = 0; i < choice.size(); i++) {
			if (choice.getString(i).equals(part)) {
				choice.setSelectedIndex(i, true);
				return;
			}
		}
		for (int i = 0; i < choice.size(); i++) {
			if (choice.getString(i).contains(part)) {
				choice.setSelectedIndex(i, true);
				return;
			}
		}
		fail("no entry " + part + " in " + text());
	}

	/** The ChoiceGroup of the current form with this label. */
	public static ChoiceGroup group(String label) {
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++) {
			if (label.equals(f.get(i).getLabel())) {
				return (ChoiceGroup) f.get(i);
			}
		}
		throw new AssertionError("no " + label + " in " + text());
	}

	/** Types into the current TextBox or the first TextField of the current form. */
	public static void type(String s) {
		if (current() instanceof TextBox) {
			((TextBox) current()).setString(s);
			return;
		}
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++) {
			if (f.get(i) instanceof TextField) {
				((TextField) f.get(i)).setString(s);
				return;
			}
		}
		fail("nowhere to type on " + text());
	}

	/** Presses a key: a game action such as Canvas.DOWN, or a key code such as Canvas.KEY_NUM1. */
	public static void press(int gameActionOrKey) {
		int code = gameActionOrKey;
		// Game actions are small numbers (UP 1 to FIRE 8) and are mapped to the canvas's key code.
		// Key codes such as KEY_NUM1 (49) or KEY_POUND (35) pass as they are.
		if (gameActionOrKey <= Canvas.FIRE) {
			code = ((Canvas) current()).getKeyCode(gameActionOrKey);
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		idle();
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		idle();
	}

	/**
	 * hold and release take key codes only, because game actions are not mapped here.
	 */
	public static void hold(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		idle();
	}

	public static void release(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		idle();
	}

	/** A tap, or a swipe from (x1, y1) to (x2, y2). */
	public static void swipe(int x1, int y1, int x2, int y2) {
		// No drag events come in between, so equal start and end points make a tap.
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x1, y1);
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x2, y2);
		idle();
	}

	/** What the current screen shows as text: title, entries, items, or the canvas's page. */
	public static String text() {
		Displayable d = current();
		StringBuilder sb = new StringBuilder();
		if (d == null) {
			return "";
		}
		if (d.getTitle() != null) {
			sb.append(d.getTitle()).append('\n');
		}
		if (d instanceof Choice) {
			Choice c = (Choice) d;
			for (int i = 0; i < c.size(); i++) {
				sb.append(c.getString(i)).append('\n');
			}
		} else if (d instanceof Form) {
			Form f = (Form) d;
			for (int i = 0; i < f.size(); i++) {
				Item item = f.get(i);
				if (item.getLabel() != null) {
					sb.append(item.getLabel());
				}
				if (item instanceof StringItem) {
					sb.append(((StringItem) item).getText());
				} else if (item instanceof TextField) {
					sb.append(((TextField) item).getString());
				} else if (item instanceof Gauge) {
					sb.append(' ').append(((Gauge) item).getValue()).append('/').append(((Gauge) item).getMaxValue());
				} else if (item instanceof ChoiceGroup) {
					ChoiceGroup c = (ChoiceGroup) item;
					for (int j = 0; j < c.size(); j++) {
						sb.append(' ').append(c.getString(j));
					}
				}
				sb.append('\n');
			}
		} else if (d instanceof TextBox) {
			sb.append(((TextBox) d).getString());
		} else if (d instanceof Alert) {
			sb.append(((Alert) d).getString());
		} else if (d instanceof Canvas) {
			sb.append(page());
		}
		return sb.toString();
	}

	/** The text the reading canvas has on screen, once it is current and its paint has finished. */
	public static String page() {
		waitFor("the reading canvas", () -> current() instanceof Canvas);
		idle();
		// strBookText holds the reading canvas's page text, and reading it after idle gives the
		// page painted last.
		return (String) field(current(), "strBookText");
	}

	/** The colour of a pixel of the phone's screen, as 0xRRGGBB, once the paint has finished. */
	public static int pixel(int x, int y) {
		idle();
		Object context = field(MIDletBridge.getMicroEmulator(), "emulatorContext");
		Object image = ((org.microemu.EmulatorContext) context).getDisplayComponent().getDisplayImage();
		// The mask drops the alpha byte, so 0xff008000 gives 0x008000.
		return ((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) image).getImage())
				.getRGB(x, y) & 0xffffff;
	}

	/** The text the program printed since the last {@link #forgetPrinted()}. */
	public static String printed() {
		synchronized (out) {
			return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	public static void forgetPrinted() {
		synchronized (out) {
			out.reset();
		}
	}

	public static Object field(Object o, String name) {
		try {
			// Superclasses are searched too, and the field of that name in the most derived class
			// wins.
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(o);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no field " + name + " in " + o);
	}

	private static Object call(Object o, String name) {
		try {
			Method m = Displayable.class.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
