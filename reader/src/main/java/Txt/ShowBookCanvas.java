/*
 * Shows a text file stored on the device one screen at a time. It reads raw bytes through a
 * FileConnection and decodes two-byte characters with HGB2312. loadLine cuts the byte stream into
 * lines that fit the screen width. paint either pulls a fresh page of lines from the stream
 * (PaintOk 1 or 2) or rewraps the cached page text strBookText (PaintOk 0). nFlag holds the byte
 * offset of the page on screen and m the bytes read since then; a forward move adds m to nFlag
 * before loading more, while keys and touch gestures turn pages, keep one page of back history, or
 * hand control to the TxtBook owner.
 */
package Txt;

import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ShowBookCanvas extends Canvas {
    public int width = 0;
    int height = 0;
    Font afont;

    String strRes;

    int nwidthNum; // 屏幕宽度的字数
    int nheightNum; // 屏幕高度的字符数
    /**
     * Byte offset into the file where the current page starts; it is mirrored to the owner as
     * mainList.nFlag.
     */
    int nFlag = 0;
    /**
     * Bytes consumed by loadLine since nFlag was last advanced, counting newline bytes and both
     * bytes of each two-byte character.
     */
    int m = 0;
    int strSearchFlag = 0;

    TxtBook mainList = null;
    /**
     * 0 redraws the cached strBookText, 1 or 2 reads a new page from the stream; paint always sets
     * it back to 0.
     */
    public int PaintOk = 0; // 标识刷新屏幕一次

    InputStream in = null;
    FileConnection fc = null;
    String strUrl = "";
    int WordNum = 0;
    int BookTextLength = 0;

    int UpFlag = 0;
    int UpFlag2 = 0;

    String strSYText = "";
    String strBookText = "";
    String strText = "";

    HGB2312 gb;

    /**
     * strReturnList1 keeps the page that was left when stepping back, and strReturnList2 keeps the
     * page shown before the latest forward load; nReturn is 1 while that older page is on screen.
     */
    String strReturnList1 = "";
    String strReturnList2 = "";
    int nReturn = 0;

    String strOldText = "";

    int nWordHeight;

    /**
     * Commits the bytes read for the current page and asks paint to load the next page from the
     * stream, keeping the current text for one step back.
     */
    public void RepaintBook() {
        nFlag += m;
        m = 0;
        mainList.nFlag = nFlag;
        PaintOk = 1;
        strReturnList2 = strBookText;
        repaint();
    }

    /**
     * Reads bytes from the shared stream until a line break or until the line would fill the
     * screen, and returns them decoded. The stream is opened on the first call only, so strUrl1
     * matters just then, and each later call goes on where the previous one stopped.
     */
    public String loadLine(String strUrl1) {

        String result = new String();
        byte[] b = new byte[250];// 文件每行最大字符数
        int i = 0;
        int WidthSum = 0;// 当前行的总宽度

        if (fc == null) {
            try {
                fc = (FileConnection) Connector.open("file://localhost/"
                        + strUrl1, Connector.READ);
                in = fc.openInputStream();

            } catch (Exception e) {

                return "";
            }
        }

        try {
            while (true) {
                int aa = in.read();

                if (aa == -1) {
                    // At end of file the bytes still held in b are decoded below.
                    break;

                }
                m++;

                // Bytes below 127 are single-byte text; any other byte is taken as the lead byte
                // of a two-byte character, and its trail byte is read at once.
                if (aa < 127) {
                    if (aa != 10 && aa != 13) {

                        b[i] = (byte) aa;

                        // Widths are estimated rather than measured: each single byte counts as
                        // one 'g' and each two-byte pair as one '搞'.
                        WidthSum += afont.charWidth('g');

                        i++;
                    } else {

                        // A break with nothing collected, such as the LF of a CRLF pair or a blank
                        // line, is skipped, so lines are never empty. A break after text ends the
                        // line, and the break byte is not kept.
                        if (i != 0) {
                            byte[] bytes = new byte[i];
                            System.arraycopy(b, 0, bytes, 0, i);
                            try {
                                result += gb.gb2utf8(bytes);
                            } catch (Exception e) {

                                return result;

                            }
                            return result;
                        }

                    }

                    // One wide glyph of margin is left; e.g. with width 240, 'g' 8 px and '搞' 16
                    // px the limit is 224, reached after 28 single-byte or 14 two-byte characters.
                    if (WidthSum >= width - afont.charWidth('搞')) {
                        break;
                    }

                } else {

                    b[i] = (byte) aa;
                    int a2 = in.read();
                    m++;
                    b[i + 1] = (byte) a2;

                    i = i + 2;
                    WidthSum += afont.charWidth('搞');
                    if (WidthSum >= width - afont.charWidth('搞')) {
                        break;
                    }

                }

            }

        } catch (Exception e) {

            // Read errors yield a single space so the page still gets a row.
            return " ";
        }

        // Reached at end of file or when the width limit stops the line; whatever bytes were
        // collected are decoded.
        byte[] bytes = new byte[i];
        System.arraycopy(b, 0, bytes, 0, i);

        try {
            result += gb.gb2utf8(bytes);
        } catch (Exception e) {

        }

        return result;

    }

    /**
     * Reads one character from the same shared stream. A line break becomes three spaces, and a
     * byte under 127 is turned into a one-character string with the platform default encoding;
     * otherwise two bytes are decoded as one character.
     */
    public String loadChar(String strUrl1) {

        if (fc == null) {
            try {
                fc = (FileConnection) Connector.open("file://localhost/"
                        + strUrl1);
                in = fc.openInputStream();

            } catch (Exception e) {

                return "";
            }
        }

        try {
            HGB2312 hgb = new HGB2312();
            byte[] bb = new byte[2];

            int a1 = in.read();
            if (a1 == -1) {
                return "";
            }
            if (a1 == 10 || a1 == 13) {
                return "   ";
            }

            if (a1 < 127) {
                byte[] bb1 = new byte[1];
                bb1[0] = (byte) a1;
                return new String(bb1);
            }

            bb[0] = (byte) a1;
            bb[1] = (byte) in.read();

            return hgb.gb2utf8(bb);

        } catch (Exception e) {

        }

        return " ";

    }

    protected String loadText(String url, int startWord, int endWord) {
        return "str";

    }

    /**
     * Opens a book at its start. The stream stays closed until the first paint calls loadLine, and
     * PaintOk 1 makes that first paint load the page.
     */
    public ShowBookCanvas(TxtBook pc, String strUrl) {

        setFullScreenMode(true);
        width = this.getWidth();
        height = this.getHeight();
        this.strUrl = strUrl;
        // 初始化字库
        mainList = pc;
        afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle,
                mainList.FontSize);
        int charWidth = afont.charWidth('高');
        int charHeight = afont.getHeight();
        // Characters per row and rows per screen are measured with a wide glyph and passed to the
        // owner.
        nwidthNum = width / charWidth;
        nheightNum = height / charHeight;
        mainList.nwidthNum = width / charWidth;
        mainList.nheightNum = nheightNum;

        PaintOk = 1;
        WordNum = 0;// 文件偏移字数
        mainList.nFlag = WordNum;
        try {
            gb = new HGB2312();
        } catch (Exception e) {

        }

    }

    /**
     * Opens a book at byte offset Flag. It opens the stream here and reads Flag bytes one by one,
     * so the first paint (PaintOk 2) starts loading from that point.
     */
    public ShowBookCanvas(TxtBook pc, String strUrl, int Flag) {

        setFullScreenMode(true);
        width = this.getWidth();
        height = this.getHeight();
        this.strUrl = strUrl;
        // 初始化字库
        mainList = pc;

        afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle,
                mainList.FontSize);
        int charWidth = afont.charsWidth("高".toCharArray(), 0, 1);
        int charHeight = afont.getHeight();
        nwidthNum = width / charWidth;
        nheightNum = height / charHeight;

        PaintOk = 2;

        nFlag = Flag;
        WordNum = nFlag;// 文件偏移字数
        mainList = pc;
        mainList.nFlag = WordNum;
        mainList.nwidthNum = nwidthNum;
        mainList.nheightNum = nheightNum;

        int a1 = 0;
        int i = 0;
        try {
            gb = new HGB2312();
        } catch (Exception e) {

        }

        try {
            fc = (FileConnection) Connector.open("file://localhost/" + strUrl,
                    Connector.READ);
            in = fc.openInputStream();
            // 跳过已读的字节
            while (i < nFlag) {
                a1 = in.read();
                i++;
            }

        } catch (Exception e) {

        }

    }

    /**
     * Opens a book near byte offset Flag. The skip loop counts a byte of 127 or more together with
     * the byte after it, so it never stops inside a two-byte character but may end one byte past
     * Flag; e.g. with Flag 4 and bytes A B C followed by a pair, i reaches 5.
     */
    public ShowBookCanvas(TxtBook pc, int Flag, String strUrl) {

        setFullScreenMode(true);
        width = this.getWidth();
        height = this.getHeight();
        this.strUrl = strUrl;
        nFlag = Flag;

        mainList = pc;

        afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle,
                mainList.FontSize);
        int charWidth = afont.charsWidth("高".toCharArray(), 0, 1);
        int charHeight = afont.getHeight();
        nwidthNum = width / charWidth;
        nheightNum = height / charHeight;

        if ((Flag - 10) <= 0) {
            WordNum = 0;
        } else {
            WordNum = Flag - 10;

        }

        PaintOk = 2;

        int i = 0;
        try {
            gb = new HGB2312();
        } catch (Exception e) {
        }

        try {
            fc = (FileConnection) Connector.open("file://localhost/" + strUrl,
                    Connector.READ);
            in = fc.openInputStream();
            while (true) {
                int aa = in.read();
                i++;

                if (aa < 127) {

                } else {

                    in.read();
                    i++;
                }

                if (i >= nFlag) {
                    break;
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Fills the background, then draws the page in the owner's colours and font, and finally a
     * progress bar. Font and row counts are recomputed on every paint, so changes to the owner's
     * FontStyle or FontSize show on the next repaint.
     */
    public void paint(Graphics g) {

        width = this.getWidth();
        height = this.getHeight();
        g.setColor(mainList.BlackColourRed, mainList.BlackColourGreen,
                mainList.BlackColourBlue);// SetColor
        g.fillRect(0, 0, width, height);
        g.setColor(mainList.TextColourRed, mainList.TextColourGreen,
                mainList.TextColourBlue);// SetColor

        // 初始化字库
        afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle,
                mainList.FontSize);

        int charWidth = afont.charWidth('高');
        int charHeight = afont.getHeight();
        nwidthNum = width / charWidth;
        nheightNum = height / charHeight;
        // nWordHeight takes the width of '高'; pointerReleased uses it as the height of the bottom
        // touch strip.
        nWordHeight = charWidth;

        g.setFont(afont);

        // Redraws from strBookText. Each row takes characters until a '\n' or until the row
        // reaches the width limit, draws them without the '\n', and drops them from s; once s is
        // empty, the remaining rows draw empty strings.
        if (PaintOk == 0) {

            String s = this.strBookText;

            for (int ii = 0; ii <= nheightNum - 1; ii++) {

                char TempChar = 'a';
                int TempWidth = 0, i;
                for (i = 0; i < s.length(); i++) {

                    TempChar = s.charAt(i);
                    TempWidth += afont.charWidth(TempChar);
                    if (TempChar == '\n') {
                        i++;
                        break;
                    }
                    if (TempWidth >= width - afont.charWidth('高')) {
                        i++;
                        break;

                    }

                }

                // i already points past the '\n', so i - 1 leaves it out.
                if (TempChar == '\n') {
                    g.drawString(s.substring(0, i - 1), 1, ii * charHeight, g.TOP | g.LEFT);// 显示
                } else {
                    g.drawString(s.substring(0, i), 1, ii * charHeight, g.TOP | g.LEFT);// 显示
                }
                s = s.substring(i, s.length());

            }

        }

        // Reset first so that later repaints redraw the cached text instead of reading further
        // into the file.
        if (PaintOk == 1) {
            PaintOk = 0;


            this.strBookText = "";

            // Reads one row per screen line; m grows with every byte consumed.
            for (int h = 0; h <= nheightNum - 1; h++) {

                String strText = loadLine(this.strUrl);

                // Rows narrower than the limit get a '\n' so the mode-0 rewrap breaks them at the
                // same place; full-width rows are joined and break again by width.
                if (afont.charsWidth(strText.toCharArray(), 0, strText.length()) < width - afont.charWidth('高')) {

                    this.strBookText += strText + "\n";// 获取字符串，并且在目前文字为结尾加换行符

                } else {
                    this.strBookText += strText;

                }
                g.drawString(strText, 1, h * charHeight, g.TOP | g.LEFT);// 显示

            }

        } else if (PaintOk == 2) {

            // Same loading as mode 1; the constructors that seek into the file start here.
            PaintOk = 0;


            this.strBookText = "";

            for (int h = 0; h <= nheightNum - 1; h++) {

                String strText = loadLine(this.strUrl);

                if (afont.charsWidth(strText.toCharArray(), 0, strText.length()) < width - afont.charWidth('高')) {

                    this.strBookText += strText + "\n";// 获取字符串，并且在目前文字为结尾加换行符

                } else {
                    this.strBookText += strText;

                }
                g.drawString(strText, 1, h * charHeight, g.TOP | g.LEFT);// 显示
            }

        } else if (PaintOk == 3) {

        }

        PaintOk = 0;

        // The owner receives the same page text.
        mainList.strBookText = this.strBookText;

        g.setColor(mainList.ProgressColourRed, mainList.ProgressColourGreen,
                mainList.ProgressColourBlue);// SetColor
        System.gc();
        // Bar length is the bytes read so far divided by file bytes per pixel; e.g. a 48000-byte
        // file on a 240-wide screen gives 200 bytes per pixel, so offset 12000 draws 60 pixels.
        // Nothing is drawn until at least one pixel is covered. "w" picks the bottom edge;
        // anything else picks a strip on the right edge, scaled to height.
        if (mainList.strProgress.equals("w")) {
            if ((mainList.nFileLength / width) > 0
                    && (nFlag + m) >= (mainList.nFileLength / width)) {
                g.fillRect(0, height - 2, (nFlag + m)
                        / (mainList.nFileLength / width), height - 1);
            }
        } else {
            if ((mainList.nFileLength / height) > 0
                    && (nFlag + m) >= (mainList.nFileLength / height)) {
                g.fillRect(width - 3, 0, width, (nFlag + m)
                        / (mainList.nFileLength / height));
            }
        }

    }

    int oldPonitX = 0;
    int oldPonitY = 0;

    /**
     * Swipes of over 50 pixels from the point saved in pointerPressed are tested first, horizontal
     * before vertical: right returns to the owner's list, while left, down and up fire hot keys 1,
     * 3 and 4. A tap in the bottom strip fires hot key 6, a tap in the upper half steps back, and
     * a tap in the lower half steps forward; a tap exactly on the middle line does nothing.
     */
    protected void pointerReleased(int x, int y) {

        if ((x - oldPonitX) > 50) {

            mainList.ReturnMainList();
            return;

        }

        if ((oldPonitX - x) > 50) {

            mainList.HotKeyNum1();
            return;

        }

        if ((y - oldPonitY) > 50) {

            mainList.HotKeyNum3();

            return;

        }

        if ((oldPonitY - y) > 50) {

            mainList.HotKeyNum4();
            return;
        }

        if (y >= height - nWordHeight) {
            mainList.HotKeyNum6();
            return;
        }
        // Back keeps only one page: with nReturn already 1, a second step back is ignored.
        if (y < height / 2) {
            if (nReturn == 0) {

                strReturnList1 = strBookText;
                strBookText = strReturnList2;
                nReturn++;
                PaintOk = 0;
                repaint();
            } else if (nReturn == 1) {

            }
        } else if (y > height / 2) {
            // Forward either returns from the saved back page without reading the file, or commits
            // m into nFlag and loads the next page.
            if (nReturn == 0) {

                nFlag = nFlag + m;
                m = 0;
                mainList.nFlag = nFlag;

                PaintOk = 1;

                strReturnList2 = this.strBookText;
                repaint();
            } else if (nReturn == 1) {

                strBookText = strReturnList1;
                nReturn--;
                PaintOk = 0;
                repaint();
            }
        }

    }

    protected void pointerPressed(int x, int y) {
        oldPonitX = x;
        oldPonitY = y;

    }

    /**
     * Star shows a status page while held: the time, the file name, the file size and read offset
     * halved (counting two bytes per character), and the minutes since the owner's StartTime. Keys
     * 1, 3, 4, 6 and pound go to the owner, Up and Down step back and forward as taps do, and Fire
     * calls the owner's Stoprepaintcan.
     */
    protected void keyPressed(int keyCode) {

        if (keyCode == Canvas.KEY_STAR) {

            // Saved so keyReleased can put the page back.
            strOldText = strBookText;

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar months count from 0.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int House = c.get(Calendar.HOUR_OF_DAY);
            int Minute = c.get(Calendar.MINUTE);

            strBookText = "  当前时间：" + year + "年" + month + "月" + day + "日"
                    + House + "时" + Minute + "分";
            strBookText += "  \n\r当前文件名和字数：" + this.strUrl + " "
                    + mainList.nFileLength / 2;
            strBookText += "   \n\r已经阅读字数：" + (mainList.nFlag) / 2;
            strBookText += "   \n\r你已经阅读了"
                    + ((System.currentTimeMillis() - mainList.StartTime) / 60000)
                    + "分钟";

            PaintOk = 0;
            repaint();
        }

        if (keyCode == Canvas.KEY_NUM1) {
            mainList.HotKeyNum1();
            return;

        }

        if (keyCode == Canvas.KEY_NUM3) {
            mainList.HotKeyNum3();
            return;

        }

        if (keyCode == Canvas.KEY_NUM4) {
            mainList.HotKeyNum4();
            return;

        }
        if (keyCode == Canvas.KEY_NUM6) {
            mainList.HotKeyNum6();
            return;

        }

        if (keyCode == Canvas.KEY_POUND) {
            mainList.ReturnMainList();
            return;

        }

        // The star branch has no return, so its key code also reaches the game action mapping, as
        // do all keys not handled above.
        int key = this.getGameAction(keyCode);
        switch (key) {

        case UP:
            System.out.println(strReturnList1);
            if (nReturn == 0) {

                strReturnList1 = this.strBookText;
                strBookText = strReturnList2;
                nReturn++;
                PaintOk = 0;
                repaint();
            } else if (nReturn == 1) {

            }
            break;

        case DOWN:
            if (nReturn == 0) {

                nFlag = nFlag + m;
                m = 0;
                mainList.nFlag = nFlag;

                PaintOk = 1;

                strReturnList2 = this.strBookText;
                repaint();
            } else if (nReturn == 1) {

                strBookText = strReturnList1;
                nReturn--;
                PaintOk = 0;
                repaint();
            }
            break;
        case FIRE:
            mainList.Stoprepaintcan();
        }
    }

    /**
     * Ends the star status view by restoring the page text saved in keyPressed.
     */
    public void keyReleased(int keyCode) {
        if (keyCode == Canvas.KEY_STAR) {
            strBookText = strOldText;
            PaintOk = 0;
            repaint();
        }

    }

}
