/*
 * Reads plain-text books on a MIDP phone: it browses the filesystem through FileConnection, opens
 * a chosen .txt file in the ShowBookCanvas kept in d, and handles every screen's commands in one
 * commandAction. Record stores keep the state: "continue" holds path~byteOffset, "history" the
 * opened paths, "mysavebookmarker" name*path~offset, "mysavebook" name*text and "oftendir" the
 * start directory, while "setDis", "setPro" and "setPicBack" hold the settings the constructor
 * applies. Text is walked byte by byte: a byte below 127 is one character, CR and LF are dropped,
 * a byte of 127 or more joins the next one, and gathered bytes go to gb.gb2utf8.
 */
package Txt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;

/**
 * Each screen it builds gets this MIDlet as its CommandListener, and commandAction tells commands
 * apart by object identity, not by label, since many share labels such as 返回 or 确定.
 */
public class TxtBook extends MIDlet implements CommandListener {	
	private Image dirIcon,fileIcon;
	/**
	 * Index 0 holds the file icon and index 1 the directory icon; showCurrDir picks them as
	 * iconList[length-2] and iconList[length-1], so the order matters. A missing PNG leaves a null
	 * entry, and that list row then has no image.
	 */
	private Image[] iconList;
	private static final String UP_DIRECTORY = "..";
	/**
	 * When currDirName equals this root marker, showCurrDir lists the filesystem roots instead of
	 * a directory, and row 0 is 继续上次阅读 rather than ..; several branches test for that pair.
	 */
	private static final String MEGA_ROOT = "/";
	private static final String SEP_STR = "/";
	private static final char SEP = '/';
	private String currDirName = null,PreDirName = null;
	Display dis;
	Command showFileCom  = new Command("打开",Command.SCREEN,1),
			ReturnPreCom = new Command("返回上级目录",Command.SCREEN,1);
	/**
	 * A placeholder: showCurrDir builds a new List for every directory and stores it here, and the
	 * return commands show whichever List was built last.
	 */
	List browserList = new List("currDirName",List.IMPLICIT);
	/**
	 * nFlag is the reading position as a byte offset, saved with the path in continue and bookmark
	 * records; nwidthNum and nheightNum are the characters per line and lines per page that size a
	 * quick-jump page.
	 */
	int nFlag,nheightNum,nwidthNum;
	/**
	 * The reading canvas. Every way of opening a book (browser, history, continue, bookmark,
	 * search hit, quick jump) replaces it with a new ShowBookCanvas, and dialogs such as the
	 * timer, editor and bookmark forms return to it.
	 */
	private  ShowBookCanvas d;
	//白色
	int BlackColourRed = 255,
		BlackColourGreen = 255,
		BlackColourBlue = 255;
	//黑色
	int TextColourRed = 000,
		TextColourGreen = 000,
		TextColourBlue = 000;
	//设置字体
	int FontSize = Font.SIZE_MEDIUM,
		FontStyle = Font.STYLE_PLAIN;
	//设置背景灯是否自动亮起
	int LightStyle = 0;
	/**
	 * Made once in the constructor and started only if the saved backlight setting is non-zero; 应用
	 * makes a replacement when this one has ended, since a Java thread can be started only once.
	 */
	LightThread lThread = null;
	/**
	 * Background picture index from the setPicBack store, assigned only in the constructor along
	 * with a matching text colour.
	 */
	int nBack = 0;
	int iPause = 0;
	/**
	 * Progress colour triple, red by default, chosen by record 1 of setPro with the same index
	 * order as the background colours; strProgress below is "w" or "r" from record 2.
	 */
	int ProgressColourRed = 250,
		ProgressColourGreen = 000,
		ProgressColourBlue = 000;
	String strTxtFileName,//点击的书的名称
		strProgress="w";  //进度条变量
	/**
	 * Counted by GetFileLenght before most canvases open; the quick-jump gauge divides it into
	 * pages.
	 */
	int nFileLength = 0; //当前TXT文件的长度
	/**
	 * At most one auto-turn timer is kept: com_TimerTaskOK calls Stoprepaintcan, which cancels and
	 * clears aTimer, before it schedules a new Timer and task.
	 */
	Timer aTimer = null;
	ClockTimerTask aTimerTask = null;
	private Command showbook;
	private Command returnCommand;
	private Command exitCommand = new Command("退出",Command.SCREEN,1);
	private List BookList;
	private List SaveDataList;
	private Command passCommand = null; 
	private Command showList = null;  
	private Command showCap = null;
	private Command EditData ;
	private TextBox text0,text1,ShowSearchText;
	private Command  ReturnList ;
	private Command SaveData;
	private Command GetData;
	private Command ListGetData;
	private Command OpenShuqian;
	private Command SaveShuqian;
	private Command DelListData;
	private Command GetTime;
	Command SendSmsCommand = new Command("发送信息",Command.SCREEN,1); //设置短信发送按钮
	/**
	 * One box is shared by every 发送信息. Its commands are added on each use, and adding a command a
	 * Displayable already has changes nothing in MIDP, so they don't pile up. The NUMERIC
	 * constraint and the size of 15 limit what can be entered.
	 */
	TextBox InputPhoneNumTextBox = new TextBox("输入接受短信的手机号码",null,15,TextField.NUMERIC); //输入电话号码
	Command SendSmsCommandOk =new Command("确定",Command.SCREEN,1),     //判断电话号码
			SendSmsCommandCancel = new Command("取消",Command.SCREEN,1); //取消该输入框
	/**
	 * Text of the TextBox that issued 发送信息, kept in a field since the send thread is given only
	 * this MIDlet.
	 */
	String strSmsText;   //短信文本变量
	MessageConnection sconn;  
	private Command ReturnGetDataList ;
	private Command ReturnFromEdit;
	String SearchReturnText = null;
	private Form ShowNameForm;
	private  Form passForm;
	private  TextField passText;
	/**
	 * strBookText prefills the editor and gives the six-character name suggestion for saves and
	 * bookmarks; ListGetData sets it to an opened snippet. EditData, SaveShuqian, SaveData and
	 * HotKeyNum1/6 read its length, so it must be non-null first.
	 */
	String strSearchBookText = null,
			strBookText = null;
	TextField NameText = null;
	Form NameForm = null;
	Command  com_saveName = null,
			 com_savestrCancel = null;
	Command com_ShowSavesTextList = new Command("打开存储的片段",Command.SCREEN,1); 
	TextField BookMarkerNameText = null;
	Form  BookMarkerNameForm = null;
	Command com_SaveBookMarkerOk = null,
			com_SaveBookMarkerCancel = null;
	/**
	 * EXCLUSIVE list of bookmark names, each the text before the first "*" of a mysavebookmarker
	 * record; its selected row is matched against the records when opening or deleting.
	 */
	List ShowBookMarkerList = null;
	Command com_OpenBookMarkerOk = null,
			com_DelBookMarker = null,
			com_OpenBookMarkerCancel = new Command("返回",Command.SCREEN,1);

	/**
	 * These are made once and never reassigned, so canvases built at different times all share the
	 * same objects and commandAction still matches them.
	 */
	Command com_Timer = new Command("自动翻页",Command.SCREEN,1),
			com_QuickJump = new Command("快速翻页",Command.SCREEN,1),
			com_QuickJumpOK = new Command("确定",Command.SCREEN,0);  //移动导航条时候的确定按钮
	Form QuickJumpForm = null;
	/**
	 * Interactive gauge whose value is a 1-based page number; com_QuickJumpOK turns it back into a
	 * byte offset.
	 */
	Gauge  bookGauge = null;
	String strTextBook = null;
	//入定时器相关的内容
	Command   com_TimerTaskOK = null,
	com_TimerTaskCancel = new Command("返回",Command.SCREEN,0);
	/**
	 * com_TimerTaskOK and com_TimerTaskCancel are rebuilt along with this form on each visit. The
	 * cancel command is also reused by the quick-jump form, and both paths return to d.
	 */
	Form TimerTaskForm = null;
	TextField TimerTaskText = null;
	/**
	 * The choice groups' item order is the stored index, so it must stay in step with the
	 * constructor's tables: e.g. 黑色 is index 1 in ColourGrop but index 0 in TextColourGrop.
	 */
	Form DisplayForm = null;
	ChoiceGroup ColourGrop = null; //背景颜色选择组件
	ChoiceGroup TextColourGrop = null; //文字颜色选择组件
	ChoiceGroup FontSizeGrop = null; //文字大小选择组件
	ChoiceGroup FontStyleGrop = null; //字体样式选择组件
	ChoiceGroup FlashBacklightGrop = null; //是否闪烁背景灯的组件选择
	Command com_setDisplay = new Command("显示设置",Command.SCREEN,1), //显示设置的命令
			com_setDisplayApply = null,   //提交显示设置
			com_setDisplayCancel = null;   //返回显示设置	
	Command continueCommand = new Command("继续阅读",Command.SCREEN,1);  //继续阅读命令
	
	//阅读历史相关变量
	Command com_history = new Command("阅读历史",Command.SCREEN,1);
	/**
	 * Rows are history record paths. com_Openhistory and com_Delhistory use the selected row's
	 * text, not its index, to find the book or the record.
	 */
	List historyList;   //历史阅读列表
	Command com_Openhistory,  //打开阅读
			com_Delhistory,   //删除记录
			com_Returnhistory; //返回
	
	long StartTime = 0;
	/**
	 * Shared stream for LoadSelChar and loadLine: it is opened on the first call while fc is null
	 * and then read onward, so each call returns the next chunk. GetFileLenght, ReadSearchText and
	 * GetSearchPos use local connections instead and leave these alone.
	 */
	InputStream in = null;
	javax.microedition.io.file.FileConnection fc = null;
	HGB2312 gb;
	Command com_NextPage = null;
	//搜索TXT文件里面的内容
	long PreSearchPos = 0; //上次搜索的位置
	Command  
		    GoToSearchEditCommand = new Command("进行搜索",Command.SCREEN,1),
			com_InputSearchText = new Command("搜索",Command.SCREEN,0),
			com_SearchOk = null,
			com_SearchCancel = null,
			com_OpenSearchListSelect = null,
			com_OpenSearch_Book = null,
			com_ReturnSearchList = null;
	TextField strSearchText = null;
	Form searchForm = null;
	ChoiceGroup  searchPos = null,
	             ReturnNum = null;
	String  strSearchTemp = null;
	Command  com_OpenSearchTitle = null;
	List ShowSearchReturn = null;  //搜索结果列表
	TextBox ShowSearchstrTextBox = null;  //搜索到的内容
	/**
	 * nSearchFlag is the character index parsed from the chosen 第N个字 row. It is passed to both
	 * ReadSearchText and GetSearchPos, so the excerpt and the opened page agree.
	 */
	int nSearchFlag,nSearchNextPos;
	//实现设置常用目录的功能
	Command OftenDirCommand = new Command("设置常用目录",Command.SCREEN,1);

	/**
	 * Loads the start directory, icons and saved settings before startApp runs; each saved index
	 * becomes field values through the tables below.
	 */
	public TxtBook() {
		try {
			// A failure here is swallowed, leaving gb null; each later gb2utf8 call then throws
			// into its caller's catch, and that caller returns "".
			gb = new HGB2312();
		} catch (Exception e) {

		}
		// Both arguments are this MIDlet. The thread isn't started here, only below when the saved
		// backlight setting is non-zero.
		lThread =  new LightThread(this,this);
		currDirName = "/";
		
		RecordStore rs = null;
		/**
		 * 读取常用路径--start
		 */
		try {
			// Record 1 of oftendir holds the path saved by 设置常用目录. In a new, empty store
			// getRecordSize(1) throws InvalidRecordIDException, which is a RecordStoreException,
			// so the browser starts at the root list.
			rs  = RecordStore.openRecordStore("oftendir", true);
			byte[] recvByte = new byte[rs.getRecordSize(1)];
			recvByte = rs.getRecord(1);
			DataInputStream indis = new DataInputStream(new ByteArrayInputStream(recvByte));
			try {
				String str = null;
				str = indis.readUTF();
				currDirName = str ;
			}catch(IOException e) {
				currDirName = "/";
			}
		} catch (RecordStoreException e) {
			currDirName = "/";
		}
		
		dis = Display.getDisplay(this);
		// 利用javax.microedition.lcdui.Image类加载图标
		try {
			dirIcon = Image.createImage("/icons/dir.png");
		} catch (IOException e) {
			dirIcon = null;
		}
		try {
			fileIcon = Image.createImage("/icons/file.png");
		} catch (IOException e) {
			fileIcon = null;
		}
		iconList = new Image[] { fileIcon, dirIcon };	
		 EditData = new Command("保存片段并发送短信",Command.SCREEN,1);
		 ReturnList = new Command("返回",Command.BACK,0);
		 SaveData = new Command("保存文字",Command.SCREEN,1);
		 GetData = new Command("打开存储的文字",Command.SCREEN,1);
		 ReturnFromEdit = new Command("返回",Command.BACK,1);
		 DelListData = new Command("删除存储的文字",Command.SCREEN,1);
		 ListGetData = new Command("打开",Command.SCREEN,1);
		 ReturnGetDataList = new Command("返回",Command.SCREEN,1);
		 SaveShuqian = new Command("保存书签",Command.SCREEN,1);
		 OpenShuqian = new Command("打开书签",Command.SCREEN,1);
		 // 10 means "nothing saved": none of the tables below match it, so the field defaults stay
		 // (white background, black medium plain text, red progress).
		 int fontSize,fontStyle,colour, fontColour,lightStyle;
		 colour = 10;
	     fontColour = 10;
		 fontSize = 10;
		 fontStyle = 10;
		 lightStyle = 10;
		 int ProgressColour = 10,
		     ProgressStyle = 10,
		     picBack = 10;
		 //以下是读取相关设置--start
		 //背景
		 if(ReadMyRMS("setDis",1)!="")
		 colour = Integer.parseInt(ReadMyRMS("setDis",1));
		
		//字色
		 if(ReadMyRMS("setDis",2)!="")
		 fontColour = Integer.parseInt(ReadMyRMS("setDis",2));
			//字大小
		 if(ReadMyRMS("setDis",3)!="") 
		 fontSize = Integer.parseInt(ReadMyRMS("setDis",3));
			//字型
		 if(ReadMyRMS("setDis",4)!="")
		 fontStyle = Integer.parseInt(ReadMyRMS("setDis",4));
			 //背光灯设置
		 if(ReadMyRMS("setDis",5)!="")
		 {
			 // Record 5 of setDis is the backlight choice 0, 1 or 2. It is copied to LightStyle
			 // before the thread starts, because the thread's loop exits as soon as it reads 0.
			 lightStyle = Integer.parseInt(ReadMyRMS("setDis",5));
			 LightStyle = lightStyle ;
			 if(lightStyle != 0)
			 lThread.start();
		 }
			//进度条颜色
		 if(ReadMyRMS("setPro",1)!="")
		 ProgressColour = Integer.parseInt(ReadMyRMS("setPro",1));
			//进度样式
		 if(ReadMyRMS("setPro",2)!="")
		 ProgressStyle = Integer.parseInt(ReadMyRMS("setPro",2));
		 //背景图片样式
		 if(ReadMyRMS("setPicBack",1)!="")
		 picBack = Integer.parseInt(ReadMyRMS("setPicBack",1));
		 /*
		  * 将以上整理进行相关属性设置
		  */
		  //背景色的设定
		   if(colour == 0)
		   {
			   //白色
			   BlackColourRed = 255;
			   BlackColourGreen = 255;
			   BlackColourBlue = 255;
		   }
		   // Indexes 0 to 6 map to white, black, pink, yellow, red, green and blue, the order
		   // ColourGrop lists them; e.g. a stored "2" gives 255,128,255.
		   if(colour == 1)
		   {
			   //黑色
			   BlackColourRed = 000;
			   BlackColourGreen = 000;
			   BlackColourBlue = 000;
		   }
		    if(colour == 2)
		   {
			   //粉色
			   BlackColourRed = 255;
			   BlackColourGreen = 128;
			   BlackColourBlue = 255;
		   }
		    if(colour == 3)
		   {
			   //黄色
			   BlackColourRed = 255;
			   BlackColourGreen = 255;
			   BlackColourBlue = 0;
		   }
		     if(colour == 4)
		   {
			   //深红
			   BlackColourRed = 255;
			   BlackColourGreen = 0;
			   BlackColourBlue = 0;
		   }
		     if(colour == 5)
		   {
			   //绿色
			   BlackColourRed = 0;
			   BlackColourGreen = 128;
			   BlackColourBlue = 0;
		   }
		    if(colour == 6)
		   {
			   //兰色
			   BlackColourRed = 000;
			   BlackColourGreen = 000;
			   BlackColourBlue = 255;
		   }
		 //字色设定
		    if(fontColour == 0)
		   {
			   //黑色
			   TextColourRed = 000;
			   TextColourGreen = 000;
			   TextColourBlue = 000;
		   }   
		   // Text colours use the same palette with the first two swapped: 0 is black and 1 is
		   // white, matching TextColourGrop.
		   if(fontColour == 1)
		   {
			   //白色
			   TextColourRed = 255;
			   TextColourGreen = 255;
			   TextColourBlue = 255;
		   }
		    if(fontColour == 2)
		   {
			   //粉色
			   TextColourRed = 255;
			   TextColourGreen = 128;
			   TextColourBlue = 255;
		   }
		    if(fontColour == 3)
		   {
			   //黄色
			   TextColourRed = 255;
			   TextColourGreen = 255;
			   TextColourBlue = 0;
		   }
		     if(fontColour == 4)
		   {
			   //深红
			   TextColourRed = 255;
			   TextColourGreen = 0;
			   TextColourBlue = 0;
		   }
		     if(fontColour == 5)
		   {
			   //绿色
			   TextColourRed = 0;
			   TextColourGreen = 128;
			   TextColourBlue = 0;
		   }
		    if(fontColour == 6)
		   {
			   //兰色
			   TextColourRed = 000;
			   TextColourGreen = 000;
			   TextColourBlue = 255;
		   }   
		    //字体大小设定
		    if(fontSize == 0)
		    {
		    	// Index 0 is medium, 1 small and 2 large, following the FontSizeGrop order rather
		    	// than size order.
		    	FontSize=Font.SIZE_MEDIUM;
		    }
		    if(fontSize == 1)
		    {
		    	FontSize=Font.SIZE_SMALL;
		    }
		    if(fontSize == 2)
		    {
		    	FontSize=Font.SIZE_LARGE;
		    }
		    //字体样式设定
		    if(fontStyle == 0)
		    {
		    	// Indexes 0 to 3 map to plain, bold, italic and underlined, the FontStyleGrop
		    	// order.
		    	FontStyle=Font.STYLE_PLAIN;
		    }
		    if(fontStyle == 1)
		    {
		    	FontStyle=Font.STYLE_BOLD;
		    }
		    if(fontStyle == 2)
		    {
		    	FontStyle=Font.STYLE_ITALIC;
		    }
		    if(fontStyle == 3)
		    {
		    	FontStyle=Font.STYLE_UNDERLINED;
		    }
		    //进度颜色相关设定
		    if(ProgressColour == 0)
		   {
			   //白色
			   ProgressColourRed = 255;
			   // Progress colours follow the background table's index order, from 0 white through
			   // 6 blue.
			   ProgressColourGreen = 255;
			   ProgressColourBlue = 255;
		   }
		    if(ProgressColour == 1)
		   {
			   //黑色
			   ProgressColourRed = 000;
			   ProgressColourGreen = 000;
			   ProgressColourBlue = 000;
		   }
		    if(ProgressColour == 2)
		   {
			   //粉色
			   ProgressColourRed = 255;
			   ProgressColourGreen = 128;
			   ProgressColourBlue = 255;
		   }
		    if(ProgressColour == 3)
		   {
			   //黄色
			   ProgressColourRed = 255;
			   ProgressColourGreen = 255;
			   ProgressColourBlue = 0;
		   }
		     if(ProgressColour == 4)
		   {
			   //深红
			   ProgressColourRed = 255;
			   ProgressColourGreen = 0;
			   ProgressColourBlue = 0;
		   }
		     if(ProgressColour == 5)
		   {
			   //绿色
			   ProgressColourRed = 0;
			   ProgressColourGreen = 128;
			   ProgressColourBlue = 0;
		   }
		    if(ProgressColour == 6)
		   {
			   //兰色
			   ProgressColourRed = 000;
			   ProgressColourGreen = 000;
			   ProgressColourBlue = 255;
		   }  
		    //进度样式相关设定
		    if(ProgressStyle == 0)
		    {
		    	// Progress style 0 gives "w" and 1 gives "r"; any other value keeps "w".
		    	strProgress="w";
		    }
		    if(ProgressStyle == 1)
		    {
		    	strProgress="r";
		    }
		    //背景图片设定
		    if(picBack != 10)
		    {
		    	// A saved background picture overrides the text colour chosen above: picture 0
		    	// gets black text, picture 4 gets red (245,0,0), and any other gets white. nBack
		    	// records the picture index.
		    	if(picBack == 0)
		    	{
		    		//白色
					   TextColourRed = 000;
					   TextColourGreen = 000;
					   TextColourBlue = 000;
					   nBack = picBack;
		    	}
		    		else if(picBack == 4)
		    		{
		    		//深红
		    			TextColourRed = 245;
		    			TextColourGreen = 000;
		    			TextColourBlue = 000;
		    			nBack = picBack;		
		    			}
		    	       else
		    	       {
		    	    	   //黑色
		    	    	   TextColourRed = 255;
		  			       TextColourGreen = 255;
		  			       TextColourBlue = 255;
		    	    	   nBack = picBack;
		    	       }
		     }  			
	}

	/**
	 * True when the platform reports a FileConnection version, that is, when the optional file API
	 * that browsing needs is present.
	 */
	public boolean isSupportFileSystem() {
		if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
			return true;
		}
		return false;
	}

    /**
     * Reads record nTag of an existing store as one writeUTF string. The store is opened without
     * create, so reading never makes one. A missing store or record, or an unreadable payload,
     * gives "", e.g. ReadMyRMS("setDis",3) before any 应用.
     */
    protected String ReadMyRMS(String strRecordName ,int nTag)
    {
    	
    	RecordStore rs = null;
    	try {
			rs  = RecordStore.openRecordStore(strRecordName, false);
			byte[] recvByte = new byte[rs.getRecordSize(nTag)];
			recvByte = rs.getRecord(nTag);
			rs.closeRecordStore();
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recvByte));
			try {
				return dis.readUTF();
			}catch(IOException e) {
			}
		} catch (RecordStoreException e) {
		}
    	    return "";
    }
	
	/**
	 * Writes strValue as a UTF record. While the store's record count differs from nCount the
	 * value is appended; once the count equals nCount, record nTag is overwritten. E.g. the first
	 * 应用 on an empty setDis appends five records with IDs 1 to 5 in order, and later calls
	 * overwrite them in place, so callers must write tags in order 1..nCount.
	 */
	protected boolean SaveMyRMS(String strRecordName,String strValue,int nCount, int nTag)
	{   
    	RecordStore rs = null;
    	byte[] barray = null;
    	ByteArrayOutputStream bout = new ByteArrayOutputStream();
    	try {
			DataOutputStream dos = new DataOutputStream(bout);
			dos.writeUTF(strValue);
			barray = bout.toByteArray();
	    	
		} catch (IOException e1) {
			// An encoding failure returns false before the store is opened.
			return false;
		}
		try {
			rs  = RecordStore.openRecordStore(strRecordName,true);
			if(rs.getNumRecords()!=nCount) 
			{
				rs.addRecord(barray,0,barray.length);
			} 
			else 
			{
				rs.setRecord(nTag,barray,0,barray.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) 
		{
			return false;
		}
    	return true;

	}
	
	// 从当前选中的文件中读取指定字数的文字
	protected String LoadSelChar(int nWidthNum) {
		// The file is opened only while fc is null, so later calls continue from where the last
		// one stopped, and the browser selection matters only for the first call. Two bytes can
		// make one character, so nWidthNum must stay at most 125 to fit the 250-byte buffer. At
		// end of file it returns the characters gathered, or "" when there are none.
		String strLastSect = "";
		if (fc == null) {
			try {
				// On failure an alert asks for a txt file and "" is returned; fc stays null, so
				// the next call tries to open the file again.
				fc = (FileConnection) Connector
						.open("file://localhost/"
								+ currDirName
								+ browserList.getString(browserList
										.getSelectedIndex()),
								Connector.READ);
				in = fc.openInputStream();
			} catch (Exception an) {
				//在这里需要加入判断，如果文件无法返回提示 请选择文本文件选项
				Alert aboutAlert = new Alert("信息",
						"请选择txt文件搜索", null,
						AlertType.INFO);
				aboutAlert.setTimeout(3000);
				dis.setCurrent(aboutAlert);
				return "";
			}
		}
		int nCharCount = 0;
		int nCount = 0;
		byte[] bByte = new byte[250];
		while (true) {
			try {
				int c;
				c = in.read();

				// End of file: the partial run is converted and returned, so a short last line
				// still comes back.
				if (c == -1) {
					if (nCount == 0) {
						return "";
					}
					byte[] bBuff = new byte[nCount];
					System.arraycopy(bByte, 0, bBuff, 0, nCount);
					try {
						return gb.gb2utf8(bBuff);
					} catch (Exception gbe) {
						return strLastSect;
					}
				}
				// Byte 127 itself falls to the double-byte branch, because the test is c < 127.
				if (c < 127) // ascii字符
				{
					// CR and LF neither enter the buffer nor count toward nWidthNum.
					if (c != 13 && c != 10) {
						bByte[nCount] = (byte) c;
						++nCount;
						++nCharCount;
					}

				} else if (c >= 127) // 汉字
				{
					// The lead byte and the byte after it form one character, so nCount grows by
					// two and nCharCount by one; e.g. 3 such characters and 2 ASCII letters give
					// nCount 8 and nCharCount 5.
					bByte[nCount] = (byte) c;
					bByte[nCount + 1] = (byte) in.read();
					nCount += 2;
					nCharCount++;
				}
				// The run ends at the character that brings the count to nWidthNum, never in the
				// middle of a pair.
				if (nCharCount >= nWidthNum) {
					byte[] bBuff = new byte[nCount];
					System.arraycopy(bByte, 0, bBuff, 0, nCount);
					try {
						strLastSect = gb.gb2utf8(bBuff);
					} catch (Exception gbe) {
					}
					return strLastSect;
				}
			} catch (Exception e) {
			}
		}
	}


    /**
     * 读取某个路径下txt文件约100字节的内容（仅支持汉字，英文）
     */
   public String loadLine(String file) {
        String test = new String();
        byte[] bByte = new byte[250];
        int nCount = 0;
		if (fc == null) {
			try {
				fc = (FileConnection) Connector
						.open("file://localhost/"
								+ file,
								Connector.READ);
				in = fc.openInputStream();
			} catch (Exception e) {
				return "";
			}
		}       
		while (true) {
        	try {
        		int c;
        		
        		c = in.read();
        		
        		if (c != -1) {
        			if (c < 127) // ascii字符
        			{
        				if (c != 10 && c != 13) {
        					bByte[nCount] = (byte) c;
        					++nCount;
        				}
        	
        			} else if (c >= 127) // 汉字
        			{
        				bByte[nCount] = (byte) c;
        				bByte[nCount + 1] = (byte) in.read();
        				nCount += 2;
        			}
        		} else if (nCount == 0) {
        			// End of file with nothing gathered: "" signals that no chunks are left.
        			return "";
        		}
        		// A chunk is decoded once it is longer than 100 bytes, or at the end of the file. A
        		// double-byte character may push the count to 102.
        		if (nCount > 100 || c == -1) {
        			byte[] bBuff = new byte[nCount];
        			System.arraycopy(bByte, 0, bBuff, 0, nCount);
        			try {
        				test = test + gb.gb2utf8(bBuff);
        			} catch (Exception gbe) {
        			}
        			break;
        		}
        	} catch (Exception e) {
        		return "";
        	}
        }

        return test;
    }
	
	
    //  输入文本信息
	public void HotKeyNum6()
	{
		 // Same editor as EditData: a TextBox prefilled with strBookText, with room for 100 more
		 // characters, offering 保存文字, 发送信息 and 返回.
		 text0 = new TextBox("保存文字",strBookText,strBookText.length()+100,TextField.ANY);
		 text0.addCommand(SaveData);
		 text0.addCommand(SendSmsCommand);	 
		text0.addCommand(ReturnFromEdit);
		 text0.setCommandListener(this);
		 dis.setCurrent(text0);
	}
	
	/**
	 * Builds the bookmark-name form the way 保存书签 does. The suggested name is strBookText cut to
	 * six characters, e.g. a page starting "abcdefgh" suggests "abcdef".
	 */
	public void HotKeyNum1()
	{
		String strGet=" ";
		if(strBookText.length()>6)
			strGet = strBookText.substring(0,6);
		else
			strGet=strBookText;
		 BookMarkerNameForm = null;
		 BookMarkerNameForm = new Form("输入存储名字");
		 BookMarkerNameText = new TextField(null, strGet, 32, TextField.ANY);
		 com_SaveBookMarkerOk = new Command("确定", Command.SCREEN, 1);
		 com_SaveBookMarkerCancel = new Command("返回", Command.BACK, 0);
		 BookMarkerNameForm.append(BookMarkerNameText);
		 BookMarkerNameForm.addCommand(com_SaveBookMarkerOk);
		 BookMarkerNameForm.addCommand(com_SaveBookMarkerCancel);
		 BookMarkerNameForm.setCommandListener(this);
		 System.gc();
		dis.setCurrent(BookMarkerNameForm);
	}
	
	/**
	 * Opens the quick-jump gauge in pages, the same one as the 快速翻页 command.
	 */
	public void HotKeyNum3()
	{
		   //快速跳转
		commandAction(com_QuickJump, d);
	}
	
	/**
	 * Shows the same interval form as 自动翻页, in seconds with 4 prefilled; 确定 goes to the
	 * com_TimerTaskOK branch.
	 */
	public void HotKeyNum4()
	{
		 com_TimerTaskOK = new Command("确定",Command.SCREEN,0);
		 com_TimerTaskCancel = new Command("返回",Command.BACK,0);
		 TimerTaskForm = new Form("输入翻页间隔时间，默认为4,单位为秒");
		 TimerTaskText = new TextField(null,"4",32,TextField.NUMERIC);
		 TimerTaskForm.append(TimerTaskText);
		 TimerTaskForm.addCommand(com_TimerTaskOK);
		 TimerTaskForm.addCommand(com_TimerTaskCancel);
		 TimerTaskForm.setCommandListener(this);
		 System.gc();
		 dis.setCurrent(TimerTaskForm);	
	}
	
	/**
	 * Saves the position to record 1 of continue as "path~nFlag", e.g. "books/a.txt~4800", then
	 * shows the browser, as the canvas's 返回 does.
	 */
	public void ReturnMainList()
	{
		  byte[] barray = null;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try {
				DataOutputStream dos = new DataOutputStream(bout);
				dos.writeUTF(strTxtFileName+"~"+nFlag);
				barray = bout.toByteArray();	    	
			} catch (IOException e1) {
			}
			try {
				RecordStore rs = null;
				rs  = RecordStore.openRecordStore("continue" ,true);
				// The store keeps just one record: the first save adds it, giving ID 1 in a new
				// store, and later saves overwrite record 1.
				if(rs.getNumRecords()==0) 
				{
					rs.addRecord(barray,0,barray.length);
				} 
				else 
				{
					rs.setRecord(1,barray,0,barray.length);
				}
				rs.closeRecordStore();
			} catch (RecordStoreException e) 
			{
			}
		dis.setCurrent(browserList);	
	}
	
	//返回文件的长度
	public int GetFileLenght(String strFilePath)
	{
		// Counts the file's bytes by reading it to the end through its own local connection,
		// leaving the shared fc and in untouched; it costs one read call per byte.
		InputStream in = null;
		javax.microedition.io.file.FileConnection fc = null;
		if (fc == null) {
			try {
				fc = (FileConnection) Connector.open("file://localhost/"
						+ strFilePath,Connector.READ);
				in = fc.openInputStream();
			} catch (Exception e) {

			}
		}
		int nPos = 0;
		try {
			int c;
			while (true) {
				c = in.read();
				if (c == -1)
					break;
				nPos++;
			}
		} catch (Exception e) {
		}
		try {
			fc.close();
			in.close();
		} catch (Exception e) {
		}
		// If the open fails, in stays null, the first read throws, and the count returned is 0.
		return  nPos;
	}

	//返回搜索的字符串
	public String ReadSearchText(String strFilePath,int nPos)
	{
		// Returns an excerpt that starts a few characters before character index nPos. Characters
		// are skipped until the count passes nPos-10, then just over 50 bytes are gathered and
		// converted. Characters are counted as in search: CR and LF are not counted, and a lead
		// byte of 127 or more together with its follower counts as one.
		InputStream in = null;
		javax.microedition.io.file.FileConnection fc = null;
		String strLastSect = "";
		if (fc == null) {
			try {
				fc = (FileConnection) Connector.open("file://localhost/"
						+ strFilePath,Connector.READ);
				in = fc.openInputStream();
			} catch (Exception e) {

			}
		}
		int nCharCount = 0;
		int nCount = 0;
		byte[] bByte = new byte[250];
		// 先跳过搜索位置之前的文字
		while(true)
		{
			// E.g. nPos 25 stops once 16 characters are skipped, so the excerpt begins 9
			// characters before the match; for nPos below 10 nothing is skipped.
			if(nCharCount>nPos-10)
				{
					break;
				}
				try {   	
			    	int c;
			    	c = in.read();
		    		if (c != -1)
		    		{  
		    		if(c<127)    //ascii字符
				    {
				    	if (c != 10 && c != 13)
					    { 
				    		++nCharCount;
					    }

				    }
		    		else if(c>=127)    //汉字
		    		{	
		    			in.read();				    		
		    			++nCharCount;
		    		}
		    		}else{
		    			// The file ended before the position was reached, and strLastSect is still
		    			// "" here.
		    			return strLastSect;
		    		}
		    			    		
				}catch(Exception e)
					{
						return "";
					}
			}		
		
		// 再读取约50字节的文字
		while(true)
		{
			
			// This is checked before each read, so the excerpt holds 51 bytes, or 52 when a
			// double-byte character crosses the limit.
			if(nCount>50)
				{
					byte[] bBuff=new byte[nCount];
		    		System.arraycopy(bByte,0,bBuff,0,nCount);
		    		try 
		    		{
		    			strLastSect = strLastSect + gb.gb2utf8(bBuff);
		    		}catch(Exception gbe)
		    		{
		    		}
					break;
				}
				try {   	
			    	int c;
			    	c = in.read();
		    		if (c != -1)
		    		{  
		    		if(c<127)    //ascii字符
				    {
				    	if (c != 10 && c != 13)
					    { 
				    		bByte[nCount] = (byte) c;
				    		++nCount;
					    }

				    }
		    		else if(c>=127)    //汉字
		    		{	
		    			bByte[nCount] = (byte) c;
		    			bByte[nCount + 1] =(byte) in.read();				    		
		    			nCount += 2;
		    			
		    		}
		    		}else{
		    			// If the file ends before 50 bytes have been gathered, the partial excerpt
		    			// is returned.
		    			byte[] bBuff=new byte[nCount];
		    			System.arraycopy(bByte,0,bBuff,0,nCount);
		    			return gb.gb2utf8(bBuff);
		    		}
		    			    		
				}catch(Exception e)
					{
						return "";
					}
			}
	try {
		fc.close();
		in.close();
	} catch (Exception e) {
	}
		

	return strLastSect;
	}

	
	/***返回搜索的字符开始的位数
	  @strFilePath 文件路径和名字
	  @nPos 搜索到的字符
	  */
	public int GetSearchPos(String strFilePath,int nPos)
	{
		// Turns character index nPos into the byte offset a canvas opens at, counting the way
		// ReadSearchText does so the page starts where the excerpt did. A printable ASCII byte
		// adds one byte and one character, CR or LF adds one byte only, and a double-byte
		// character adds two bytes and one character.
		InputStream in = null;
		javax.microedition.io.file.FileConnection fc = null;
		if (fc == null) {
			try {
				fc = (FileConnection) Connector.open("file://localhost/"
						+ strFilePath,Connector.READ);
				in = fc.openInputStream();
			} catch (Exception e) {

			}
		}
		int nCharCount = 0;
		int nCount = 0;
		while(true)
		{
			// E.g. nPos 12 stops after three characters; for the bytes a, b, CR, LF and one
			// double-byte character, that gives offset 6.
			if(nCharCount>nPos-10)
			{
				try {
					fc.close();
					in.close();
				} catch (Exception e) {
				}

				return nCount;
			}
			try {   	
				int c;
				c = in.read();
				if (c != -1)
				{  
					if(c<127)    //ascii字符
					{
						if (c != 10 && c != 13)
						{ 
							++nCount;
							++nCharCount;
						}else
						{
							nCount++;
						}			    	

					}
					else if(c>=127)    //汉字
					{	
						in.read();				    		
						++nCharCount;
						nCount += 2;
					}
				}else{
					// End of file before the position is reached: the offset is the file's full
					// byte length.
					break;
				}

			}catch(Exception e)
			{
				return nCount;
			}
		}
		return nCount;

	}

	
	//显示文件列表
	void traverseDirectory(String fileName){
		// Moves currDirName for a chosen row and relists. At the root list a root name becomes the
		// whole path and .. is ignored. Elsewhere .. cuts back to the separator before the
		// trailing one, e.g. "root/books/" becomes "root/"; with no earlier separator, as from
		// "root/", it returns to the root list. Any other row is appended, e.g. "root/" +
		// "books/".
		if (currDirName.equals(MEGA_ROOT)) {
			if (fileName.equals(UP_DIRECTORY)) {
				return;
			}
			currDirName = fileName;
		} else if (fileName.equals(UP_DIRECTORY)) {
			// Go up one directory
			int i = currDirName.lastIndexOf(SEP, currDirName.length() - 2);
			if (i != -1) {
				currDirName = currDirName.substring(0, i + 1);
			} else {
				currDirName = MEGA_ROOT;
			}
		} else {
			currDirName = currDirName + fileName;
		}
		showCurrDir();
	}
	
	/**
	 * @param fileName:要显示文件的名字
	 * 功能：提取图书中的文字
	 **/
	void showFile(String fileName) {
			// Records the full book path and the browser title, then shows a new canvas with quick
			// jump, auto-turn, edit, bookmark, return and exit. Callers count nFileLength first,
			// for the quick-jump gauge.
			strTxtFileName = currDirName+fileName;
			PreDirName = browserList.getTitle();
			//显示资料画布
			d = new ShowBookCanvas(this, currDirName + fileName);
			d.addCommand(com_QuickJump);
			d.addCommand(com_Timer);
			d.addCommand(EditData);
			d.addCommand(SaveShuqian);
			d.addCommand(returnCommand);
			d.addCommand(exitCommand);
			d.setCommandListener(this);
		dis.setCurrent(d);
	}
	
	/**
	 * Same canvas and commands as showFile, but fileName is already a full path from a history
	 * record, and strTxtFileName and PreDirName are left as they were.
	 */
	void showHistoryFile(String fileName) {
		d = new ShowBookCanvas(this,fileName);
		d.addCommand(com_QuickJump);
		d.addCommand(com_Timer);
		d.addCommand(EditData);
		d.addCommand(SaveShuqian);
		d.addCommand(returnCommand);
		d.addCommand(exitCommand);
		d.setCommandListener(this);
		dis.setCurrent(d);
	}
	

	/**
	 * Rebuilds browserList for currDirName and shows it. At the root it lists filesystem roots
	 * after a 继续上次阅读 row. Elsewhere it opens the directory read-only and lists .. first, then each
	 * subdirectory and each file ending in lowercase ".txt", in the order FileConnection.list
	 * returns them.
	 */
	void showCurrDir() {
		javax.microedition.io.file.FileConnection fc = null;
		try {
			Enumeration e;
			if (MEGA_ROOT.equals(currDirName)) {
				e = FileSystemRegistry.listRoots();
				browserList = new List(currDirName,List.IMPLICIT);
				browserList.append("继续上次阅读",dirIcon);
			} else {
				System.out.println(currDirName);
				// A relative path gets the separator after localhost; a path already starting with
				// "/" is joined as it is, so the URL doesn't double the slash.
				if (currDirName.charAt(0) != '/') {
					fc = (FileConnection) Connector.open("file://localhost/"+ currDirName,Connector.READ);
				} else {
					fc = (FileConnection) Connector.open("file://localhost" + currDirName,Connector.READ);
				}
					e = fc.list();
				
				browserList = new List(currDirName,List.IMPLICIT);
				browserList.append("..",dirIcon);
			}
			int noOfIcons = iconList.length;
			while (e.hasMoreElements()) {
				String fileName = (String) e.nextElement();
				// FileConnection.list marks directories with a trailing "/", which is how they are
				// told apart from files here.
				if (fileName.charAt(fileName.length() - 1) == '/') {
					browserList.append(fileName, iconList[noOfIcons - 1]);
				} else {
					// Only lowercase ".txt" passes, so e.g. "a.TXT" is not listed, though 进行搜索
					// accepts both cases.
					if (fileName.length() >= 4
							&& fileName.charAt(fileName.length() - 1) == 't' 
							&& fileName.charAt(fileName.length() - 2) == 'x' 
							&& fileName.charAt(fileName.length() - 3) == 't' 
							&& fileName.charAt(fileName.length() - 4) == '.') {
						browserList.append(fileName, iconList[noOfIcons - 2]);
					}			
				}
			}

		browserList.addCommand(showFileCom);
		browserList.addCommand(continueCommand);
		browserList.addCommand(com_setDisplay);
		browserList.addCommand(GetData);
		browserList.addCommand(OpenShuqian);
		browserList.addCommand(com_history);
		browserList.addCommand(ReturnPreCom);
		browserList.addCommand(GoToSearchEditCommand);
		browserList.addCommand(OftenDirCommand);
		browserList.addCommand(exitCommand);
		browserList.setCommandListener(this);

			if (fc != null) {
				fc.close();
			}
			
			dis.setCurrent(browserList);
		} catch (IOException e) {
			// The failure is only printed; the browser isn't shown, so the previous screen stays.
			e.printStackTrace();
		}
	}

	public void startApp() {
		StartTime = System.currentTimeMillis();
		returnCommand = new Command("返回",Command.SCREEN,1);
		new ShowCurrDirThread(this).start();
	}

	public void pauseApp() {
	}

	/**
	 * Saves the last reading position in the same "path~nFlag" form that "continue" readers
	 * expect. Until a book has been opened there is none, and the one saved before stays.
	 */
	public void destroyApp(boolean uk) {
		//保存阅读进度
		if(strTxtFileName==null)
			return;
		byte[] barray = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			DataOutputStream dos = new DataOutputStream(bout);
			dos.writeUTF(strTxtFileName+"~"+nFlag);
			barray = bout.toByteArray();	    	
		} catch (IOException e1) {
		}
		try {
			RecordStore rs = null;
			rs  = RecordStore.openRecordStore("continue" ,true);
			if(rs.getNumRecords()==0) 
			{
				rs.addRecord(barray,0,barray.length);
			} 
			else 
			{
				rs.setRecord(1,barray,0,barray.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) 
		{
		}
	}

	/**
	 * Handles every command from every screen. Each check is a separate if, so one command object
	 * must never be shared between branches. Opening a book from the browser or from history runs
	 * on a new thread, because GetFileLenght reads the whole file first.
	 */
	public void commandAction(Command com, Displayable dp) {
		//返回主界面
		if(com == returnCommand)
		{
			//保存阅读进度
			byte[] barray = null;
			// Saves "path~nFlag" to continue exactly as ReturnMainList does, before showing the
			// browser.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try {
				DataOutputStream dos = new DataOutputStream(bout);
				dos.writeUTF(strTxtFileName+"~"+nFlag);
				barray = bout.toByteArray();	    	
			} catch (IOException e1) {
			}
			try {
				RecordStore rs = null;
				rs  = RecordStore.openRecordStore("continue" ,true);
				if(rs.getNumRecords()==0) 
				{
					rs.addRecord(barray,0,barray.length);
				} 
				else 
				{
					rs.setRecord(1,barray,0,barray.length);
				}
				rs.closeRecordStore();
			} catch (RecordStoreException e) 
			{
			}
			
			dis.setCurrent(browserList);
		}
		//继续阅读指令
		
		if(com == continueCommand)
		{
			// Resumes from record 1 of continue. The saved offset goes to the canvas constructor,
			// and the canvas gets only quick jump, auto-turn, return and exit.
			RecordStore rms = null;
			String strValue = null;
			String strSave = null;
			//读取数据
            
			try {
				rms = javax.microedition.rms.RecordStore.openRecordStore(
						"continue", true);
				// An empty store makes getRecordSize(1) throw, which shows the alert and returns
				// before parsing.
				byte[] recvByte = new byte[rms.getRecordSize(1)];
				recvByte = rms.getRecord(1);

				DataInputStream indis = new DataInputStream(
						new ByteArrayInputStream(recvByte));

				try {
					strValue = indis.readUTF(); 
				} catch (IOException e) {
					Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
					alert.setTimeout(3000);
					dis.setCurrent(alert);
				}
			} catch (RecordStoreException e) {
				Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
				alert.setTimeout(3000);
				dis.setCurrent(alert);
				return;
			}
			String strTemp = null;
			// Each "~" found overwrites the split, so the last one wins: "a~b.txt~300" gives the
			// path "a~b.txt" and the offset "300".
			for(int i=0;i<strValue.length();i++)
			{
				if(strValue.substring(i,i+1).equals("~"))
				{
					strSave = strValue.substring(0,i);
					strTemp = strValue.substring(i+1,strValue.length());
				}
			}

				strTxtFileName = strSave;
				strTxtFileName = strSave;
				d = new ShowBookCanvas(this,strSave,Integer.parseInt(strTemp));
				d.addCommand(com_QuickJump);
				d.addCommand(com_Timer);
				d.addCommand(returnCommand);
				d.addCommand(exitCommand);
				d.setCommandListener(this);
				dis.setCurrent(d);
			}	
	// Row 0 at the root list is 继续上次阅读, which 打开 ignores; selecting that row directly resumes
	// reading in the SELECT branch below.
	if (com == showFileCom) {
		// The row is read on the event thread and made final, so the worker thread sees the row
		// chosen now, not a later selection.
		final String currFile = browserList.getString(browserList.getSelectedIndex());
		if (browserList.getSelectedIndex() == 0 && currDirName.equals(MEGA_ROOT)) {
			return;
		}
		new Thread(new Runnable() {
			
			public void run() {
				// Directories and .. only move currDirName and relist; any other row is a .txt
				// file, since the browser lists nothing else.
				if (currFile.endsWith(SEP_STR) || currFile.equals(UP_DIRECTORY)) {
					traverseDirectory(currFile);
				} else {
					//保存数据至RMS_history列表
					byte[] barray = null;
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					try {
						DataOutputStream dos = new DataOutputStream(bout);
						// Every open appends the full path, so reopening a book adds another
						// history row.
						dos.writeUTF(currDirName+currFile);
						barray = bout.toByteArray();	    	
					} catch (IOException e1) {
						Alert alert = new Alert("失败","保存数据失败",null,AlertType.INFO);
						alert.setTimeout(3000);	
						dis.setCurrent(alert);
					}
					try {
						RecordStore rs = null;
						rs  = RecordStore.openRecordStore("history" ,true); 
						rs.addRecord(barray,0,barray.length);
						rs.closeRecordStore();
						System.gc();
					} catch (RecordStoreException e) 
					{
						Alert alert = new Alert("失败","保存数据失败",null,AlertType.INFO);
						alert.setTimeout(3000);	
						dis.setCurrent(alert);
					}
					// The length is counted after the history write and before showFile, so quick
					// jump has the size.
					nFileLength = GetFileLenght(currDirName+currFile);					
					System.out.println(nFileLength);
					showFile(currFile);
				}
			}
		}).start();
	} 
	
	if (com == exitCommand) {
		// destroyApp saves the position before notifyDestroyed, because the platform doesn't call
		// destroyApp after notifyDestroyed.
		destroyApp(false);
		notifyDestroyed();
	}
	
	if(com == com_history) {
		// The list and its commands are rebuilt on each visit, and the fields are reassigned so
		// the identity checks match the newest list.
		historyList = new List("阅读历史", List.IMPLICIT);
		com_Openhistory = new Command("打开阅读", Command.SCREEN, 1);
		com_Delhistory = new Command("删除", Command.SCREEN, 1);			
		com_Returnhistory = new Command("返回", Command.SCREEN, 1);
		RecordStore rs = null;
		try {
			rs  = RecordStore.openRecordStore("history", true);
			// With no filter or comparator, the record store chooses the enumeration order, so
			// rows may not follow the order in which books were opened.
			RecordEnumeration re = rs.enumerateRecords(null,  null,  false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] data = new byte[rs.getRecordSize(id)];
				data = rs.getRecord(id);
				DataInputStream indis = new DataInputStream(new ByteArrayInputStream(data));
				String strTempText = null;
				try {
					strTempText = indis.readUTF();
				} catch (IOException e) {
					Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
					alert.setTimeout(3000);
					dis.setCurrent(alert);
				}
				historyList.append(strTempText, null);				
			}
		} catch (RecordStoreException e) {
			Alert alert = new Alert("错误","读取数据失败",null,AlertType.INFO);
			alert.setTimeout(3000);
			dis.setCurrent(alert);
		}
		historyList.addCommand(com_Openhistory);
		historyList.addCommand(com_Delhistory);
		historyList.addCommand(com_Returnhistory);
		historyList.setCommandListener(this);
		dis.setCurrent(historyList);
	}	
	
	// The row text is the full path, and it is used directly for counting and showing.
	if (com == com_Openhistory) {
		final String currFile = historyList.getString(historyList.getSelectedIndex());
		new Thread(new Runnable() {
			
			public void run() {
				nFileLength = GetFileLenght(currFile);					
				showHistoryFile(currFile);
			}
		}).start();
	}
	
	// Deletes the first record whose path equals the selected row, then that row; with duplicate
	// paths only one record goes.
	if(com == com_Delhistory) {
		RecordStore rs = null;
		try {
			rs  = RecordStore.openRecordStore("history", true);
			RecordEnumeration re = rs.enumerateRecords(null,  null,  false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] data = new byte[rs.getRecordSize(id)];
				data = rs.getRecord(id);
				DataInputStream indis = new DataInputStream(new ByteArrayInputStream(data));
				String strTempText = null;
				try {
					strTempText = indis.readUTF();
				} catch (IOException e) {
					Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
					alert.setTimeout(3000);
					dis.setCurrent(alert);
				}
				
				if(strTempText.equals(historyList.getString(historyList.getSelectedIndex())))
				{
					rs.deleteRecord(id);
					historyList.delete(historyList.getSelectedIndex());
					System.gc();
					break;	
				}
			}
		} catch (RecordStoreException e) {
		}
	}
	
	if(com == com_Returnhistory) {
		dis.setCurrent(browserList);
	}
	
	// Walks back from the second-last character to the previous "/": "root/books/" becomes
	// "root/", "root/" finds none and becomes the root list, and at "/" the loop doesn't run. The
	// browser is then rebuilt on a new ShowCurrDirThread.
	if(com == ReturnPreCom) {
		String tempStr = currDirName;	
		for(int i = tempStr.length()-2;i>=0;i--)
		{
			if(tempStr.charAt(i)=='/')
			{
				currDirName = tempStr.substring(0,i+1);
				break;
			}
		
			else
				{
				currDirName=MEGA_ROOT;
				}
		}
			
		new ShowCurrDirThread(this).start();
	}
	
	if(com == com_QuickJump) 
	{
		// One page is nwidthNum*nheightNum*2 bytes, which is every cell of the screen filled with
		// a two-byte character. Example: a 10x12 screen gives 240 bytes, so a 1000-byte file has 5
		// pages (4 full, plus 40 bytes), and nFlag 500 is page 3, the page 确定 opens at byte 480.
		int nGaugeCount,
    		nGaugeFlag ;
		if((nFileLength%(nwidthNum*nheightNum*2))==0)
	    	nGaugeCount = nFileLength/(nwidthNum*nheightNum*2);  //能整除的情况
		else
			nGaugeCount = (nFileLength/(nwidthNum*nheightNum*2))+1;  //除以的结果不是整数的情况
	    if(nFlag>=nwidthNum*nheightNum*2)
	    	nGaugeFlag = nFlag/(nwidthNum*nheightNum*2)+1;
	    else
	    	nGaugeFlag = 1;
    	// The label shows the total bytes and nFlag; the gauge maximum is the page count and its
    	// value is the current page.
    	bookGauge = new Gauge("一共是"+ nFileLength +"字节,"+"阅读到"+nFlag+"字节",true,nGaugeCount,nGaugeFlag);
    	QuickJumpForm = new Form("快速翻页");
    	// com_TimerTaskCancel is reassigned as this form's 返回; its branch shows d, just as it does
    	// from the timer form.
    	com_TimerTaskCancel = new Command("返回",Command.BACK,0);
    	QuickJumpForm.append(bookGauge);
    	QuickJumpForm.addCommand(com_QuickJumpOK);
    	QuickJumpForm.addCommand(com_TimerTaskCancel);
    	QuickJumpForm.setCommandListener(this);
   	 System.gc();
    	dis.setCurrent(QuickJumpForm);
	}
	
	if(com == com_QuickJumpOK)
	{
		int nGaugeValue = bookGauge.getValue();
    	// Gauge value 1 gives offset 0. Like the continue canvas, this one lacks the edit and
    	// bookmark commands.
    	d = new ShowBookCanvas(this,(nGaugeValue-1)*(nwidthNum*nheightNum*2),strTxtFileName);
    	d.addCommand(com_QuickJump);
		d.addCommand(com_Timer);
		d.addCommand(returnCommand);
		d.addCommand(exitCommand);
		d.setCommandListener(this);
		System.gc();
		dis.setCurrent(d);
	}
	
	//设置自动翻页的间隔时间
	if(com == com_Timer)
	{
		 // This only builds the interval form; scheduling happens on 确定, in the com_TimerTaskOK
		 // branch.
		 com_TimerTaskOK = new Command("确定",Command.SCREEN,0);
		 com_TimerTaskCancel = new Command("返回",Command.BACK,0);
		 TimerTaskForm = new Form("输入翻页间隔时间，默认为4,单位为秒");
		 TimerTaskText = new TextField(null,"4",32,TextField.NUMERIC);
		 TimerTaskForm.append(TimerTaskText);
		 TimerTaskForm.addCommand(com_TimerTaskOK);
		 TimerTaskForm.addCommand(com_TimerTaskCancel);
		 TimerTaskForm.setCommandListener(this);
		 System.gc();
		 dis.setCurrent(TimerTaskForm);	
	}
	
	if(com == com_TimerTaskOK)
	{
		// The first page turn comes after 10 ms, then one every N seconds. A new Timer is made on
		// each confirm, after Stoprepaintcan has cancelled the one held in aTimer.
		Stoprepaintcan();
		aTimer = new Timer();
		aTimerTask = new ClockTimerTask(this);
		// The period is the entered seconds times 1000, e.g. 4 gives a page turn every 4000 ms.
		aTimer.scheduleAtFixedRate(aTimerTask,10,Integer.parseInt(TimerTaskText.getString())*1000);
		System.gc();
		dis.setCurrent(d);
	}
	
	// Returns to the canvas without touching any running timer.
	if(com==com_TimerTaskCancel)
	{
		System.gc();
		dis.setCurrent(d);
	}
	
	//显示设置
	if(com == com_setDisplay)
	{
		// The form is rebuilt on each visit, so the groups open at their first items rather than
		// at the saved choices, and 应用 then saves all five groups.
		DisplayForm  = new Form("显示设置");
		ColourGrop    = new ChoiceGroup("背景颜色设置",ChoiceGroup.POPUP);
		TextColourGrop = new ChoiceGroup("文字颜色设置",ChoiceGroup.POPUP);
		FontSizeGrop = new ChoiceGroup("文字大小",ChoiceGroup.POPUP);
		FontStyleGrop = new ChoiceGroup("字体",ChoiceGroup.POPUP);
		FlashBacklightGrop = new ChoiceGroup("屏幕背景灯",ChoiceGroup.POPUP);
		com_setDisplayApply = new Command("应用",Command.SCREEN,1);
		com_setDisplayCancel = new Command("返回",Command.BACK,0);
		 ColourGrop.append("白色",null);
		 ColourGrop.append("黑色",null);
		 ColourGrop.append("粉红",null);
		 ColourGrop.append("黄色",null);
		 ColourGrop.append("深红",null);
		 ColourGrop.append("绿色",null);
		 ColourGrop.append("蓝色",null);
		 TextColourGrop.append("黑色",null);
		 TextColourGrop.append("白色",null);
		 TextColourGrop.append("粉红",null);
		 TextColourGrop.append("黄色",null);
		 TextColourGrop.append("深红",null);
		 TextColourGrop.append("绿色",null);
		 TextColourGrop.append("蓝色",null);
		 FontSizeGrop.append("中号",null);
		 FontSizeGrop.append("小号",null);
		 FontSizeGrop.append("大号",null);
		 FontStyleGrop.append("普通",null);
		 FontStyleGrop.append("加粗",null);
		 FontStyleGrop.append("倾斜",null);
		 FontStyleGrop.append("加下划线",null);
		 FlashBacklightGrop.append("不控制屏幕背景灯",null);
		 FlashBacklightGrop.append("屏幕背景灯保持最大亮度",null);
		 FlashBacklightGrop.append("屏幕背景灯保持中等亮度",null);
		 DisplayForm.append(ColourGrop);
		 DisplayForm.append(TextColourGrop);
		 DisplayForm.append(FontSizeGrop);
		 DisplayForm.append(FontStyleGrop);
		 DisplayForm.append(FlashBacklightGrop);
		 DisplayForm.addCommand(com_setDisplayApply);
		 DisplayForm.addCommand(com_setDisplayCancel);
		 DisplayForm.setCommandListener(this);
		 System.gc();
		 dis.setCurrent(DisplayForm);
		 
	}
	
	if(com == com_setDisplayCancel)
	{
		dis.setCurrent(browserList);
	}
	
	if(com == com_setDisplayApply)
	{
		// Each selected index goes through the same tables as the constructor and updates the
		// fields at once; the indexes are then saved as setDis records 1 to 5.
		int ColourInt = ColourGrop.getSelectedIndex(),
		    TextColourInt = TextColourGrop.getSelectedIndex(),
		    FontItemInt = FontSizeGrop.getSelectedIndex(),
		    FontStyleInt = FontStyleGrop.getSelectedIndex(),
		    FlashInt = FlashBacklightGrop.getSelectedIndex();
		//应用并保存显示设置
		if(ColourInt == 0)
		 {
		//白色
		BlackColourRed = 255;
		BlackColourGreen = 255;
		BlackColourBlue = 255;
		}
		if(ColourInt == 1)
		{
		//黑色
		BlackColourRed = 000;
		BlackColourGreen = 000;
		BlackColourBlue = 000;
		}
		if(ColourInt == 2)
		{
		//粉色
		BlackColourRed = 255;
		BlackColourGreen = 128;
		BlackColourBlue = 255;
		}
		if(ColourInt == 3)
		{
		//黄色
		BlackColourRed = 255;
		BlackColourGreen = 255;
		BlackColourBlue = 0;
		}
		if(ColourInt == 4)
		{
		//深红
		BlackColourRed = 255;
		BlackColourGreen = 0;
		BlackColourBlue = 0;
		}
		if(ColourInt == 5)
		{
		//绿色
		BlackColourRed = 0;
		BlackColourGreen = 128;
		BlackColourBlue = 0;
		}
		if(ColourInt == 6)
		{
		//兰色
		BlackColourRed = 000;
		BlackColourGreen = 000;
		BlackColourBlue = 255;
		}
		//字色设定
		if(TextColourInt == 0)
		{
		//黑色
		TextColourRed = 000;
		TextColourGreen = 000;
		TextColourBlue = 000;
		}  
		if(TextColourInt == 1)
		{
		//白色
		TextColourRed = 255;
		TextColourGreen = 255;
		TextColourBlue = 255;
		}
		if(TextColourInt == 2)
		{
		//粉色
		TextColourRed = 255;
		TextColourGreen = 128;
		TextColourBlue = 255;
		}
		if(TextColourInt == 3)
		{
		//黄色
		TextColourRed = 255;
		TextColourGreen = 255;
		TextColourBlue = 0;
		}
		if(TextColourInt == 4)
		{
		//深红
		TextColourRed = 255;
		TextColourGreen = 0;
		TextColourBlue = 0;
		}
		if(TextColourInt == 5)
		{
		//绿色
		TextColourRed = 0;
		TextColourGreen = 128;
		TextColourBlue = 0;
		}
		if(TextColourInt == 6)
		{
		//兰色
		TextColourRed = 000;
		TextColourGreen = 000;
		TextColourBlue = 255;
		}   
		//字体大小设定
		if(FontItemInt == 0)
		{
		FontSize=Font.SIZE_MEDIUM;
		}
		if(FontItemInt == 1)
		{
		FontSize=Font.SIZE_SMALL;
		}
		if(FontItemInt == 2)
		{
		FontSize=Font.SIZE_LARGE;
		}
		//字体样式设定
		if(FontStyleInt == 0)
		{
		FontStyle=Font.STYLE_PLAIN;
		}
		if(FontStyleInt == 1)
		{
		FontStyle=Font.STYLE_BOLD;
		}
		if(FontStyleInt == 2)
		{
		FontStyle=Font.STYLE_ITALIC;
		}
		if(FontStyleInt == 3)
		{
		FontStyle=Font.STYLE_UNDERLINED;
		}
		//设置是否闪烁背景灯
		if(FlashInt == 0)
		{
			// 0 makes a running LightThread leave its loop at its next check.
			LightStyle = 0;
		}
		if(FlashInt == 1)
		{
			// A finished thread can't be restarted, so a new one is made only if the old one has
			// ended; a live thread just reads the new LightStyle.
			if(!lThread.isAlive())
			{
				lThread = new LightThread(this,this);
				lThread.start();
			}
			LightStyle = 1;
		}	
		if(FlashInt == 2)
		{
			if(!lThread.isAlive())
			{
				lThread = new LightThread(this,this);
				lThread.start();
			}
			LightStyle = 2;
		}
		// nCount 5 means the first 应用 appends records 1 to 5 in this order and later ones
		// overwrite them by tag; the result of this call is ignored, like the rest.
		if(SaveMyRMS("setDis",ColourInt+"",5, 1))
			{}
		SaveMyRMS("setDis",TextColourInt+"",5, 2);
		SaveMyRMS("setDis",FontItemInt+"",5, 3);
		SaveMyRMS("setDis",FontStyleInt+"",5, 4);
		SaveMyRMS("setDis",FlashInt+"",5, 5);
		System.gc();
		dis.setCurrent(browserList);
		}
	
	// Same name form as HotKeyNum1, with the suggestion being strBookText cut to six characters.
	if(com==SaveShuqian)
	{
		String strGet=" ";
		if(strBookText.length()>6)
			strGet = strBookText.substring(0,6);
		else
			strGet=strBookText;
		 BookMarkerNameForm = null;
		 BookMarkerNameForm = new Form("输入存储名字");
		 BookMarkerNameText = new TextField(null, strGet, 32, TextField.ANY);
		 com_SaveBookMarkerOk = new Command("确定", Command.SCREEN, 0);
		 com_SaveBookMarkerCancel = new Command("返回", Command.BACK, 1);
		 BookMarkerNameForm.append(BookMarkerNameText);
		 BookMarkerNameForm.addCommand(com_SaveBookMarkerOk);
		 BookMarkerNameForm.addCommand(com_SaveBookMarkerCancel);
		 BookMarkerNameForm.setCommandListener(this);
		 System.gc();
		dis.setCurrent(BookMarkerNameForm);	
	}
	
	if(com == com_SaveBookMarkerOk)
	{
	  byte[] barray = null;
	  ByteArrayOutputStream bout = new ByteArrayOutputStream();
	  try {
			DataOutputStream dos = new DataOutputStream(bout);
			// Stored as name*path~offset, e.g. the name "ch3", path "books/a.txt" and offset 4800
			// give "ch3*books/a.txt~4800"; readers take the name up to the first "*".
			dos.writeUTF(BookMarkerNameText.getString()+"*"+strTxtFileName+"~"+nFlag);
			barray = bout.toByteArray();	    	
		} catch (IOException e1) {
			Alert alert = new Alert("失败","保存书签失败",null,AlertType.INFO);
			alert.setTimeout(3000);
			dis.setCurrent(alert);
		}
		try {
			RecordStore rs = null;
			rs  = RecordStore.openRecordStore("mysavebookmarker" ,true); 
				rs.addRecord(barray,0,barray.length);
			rs.closeRecordStore();
			Alert alert = new Alert("成功","保存书签成功",null,AlertType.INFO);
			alert.setTimeout(3000);	
			System.gc();
			// The alert closes back to the canvas rather than to the name form.
			dis.setCurrent(alert,d);
		} catch (RecordStoreException e) 
		{
			Alert alert = new Alert("失败","保存书签失败",null,AlertType.INFO);
			alert.setTimeout(3000);
			dis.setCurrent(alert);
		}
	}
	
	if(com == com_SaveBookMarkerCancel)
	{
		dis.setCurrent(d);
	}
	
	// Scans every record. For each "*", the text before it is compared with the selected name, and
	// on a match the rest splits at its first "~" into path and offset. The loop doesn't stop at a
	// match, so with duplicate names the last canvas built is the one shown.
	if(com == com_OpenBookMarkerOk)
	{
   	 RecordStore rs = null;
		try {
			rs  = RecordStore.openRecordStore("mysavebookmarker", true);
			RecordEnumeration re = rs.enumerateRecords(null,  null,  false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] data = new byte[rs.getRecordSize(id)];
				data = rs.getRecord(id);
				DataInputStream indis = new DataInputStream(new ByteArrayInputStream(data));
				String strTempText = null;
				try {
					strTempText = indis.readUTF();
				} catch (IOException e) {
					Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
					alert.setTimeout(3000);
					dis.setCurrent(alert);
				}
				
				//进行分解strTempText
				String strName = null,strPath = null,strPos=null,strTemp=null;
				for(int i=0;i<strTempText.length();i++)
				{
					if(strTempText.substring(i,i+1).equals("*"))
					{
						if (strTempText.substring(0,i).equals(ShowBookMarkerList.getString(ShowBookMarkerList.getSelectedIndex())))
						{
							strName = strTempText.substring(i+1,strTempText.length());
							strTemp = strName;
							for(int j=0;j<strTemp.length();j++)
							{
								if(strTemp.substring(j,j+1).equals("~"))
								{
									strPath = strName.substring(0,j);
									strPos = strName.substring(j+1,strTemp.length());
									break;
								}
							}
							
							strTxtFileName = strPath;
							// Counted here on the event thread before the canvas opens, for the
							// quick-jump gauge.
							nFileLength = GetFileLenght(strPath);	
							d = new ShowBookCanvas(this,strPath,Integer.parseInt(strPos));
							d.addCommand(com_QuickJump);
							d.addCommand(com_Timer);
							d.addCommand(EditData);
							d.addCommand(SaveShuqian);
							d.addCommand(returnCommand);
							d.addCommand(exitCommand);
							d.setCommandListener(this);
							dis.setCurrent(d);
						}
					}
				}
			}
		} catch (RecordStoreException e) {

		}	
	}
	
	if(com == com_DelBookMarker)
	{
		 RecordStore rs = null;
			try {
				rs  = RecordStore.openRecordStore("mysavebookmarker", true);
				RecordEnumeration re = rs.enumerateRecords(null,  null,  false);
				while (re.hasNextElement()) {
					int id = re.nextRecordId();
					byte[] data = new byte[rs.getRecordSize(id)];
					data = rs.getRecord(id);
					DataInputStream indis = new DataInputStream(new ByteArrayInputStream(data));
					String strTempText = null;
					try {
						strTempText = indis.readUTF();
					} catch (IOException e) {
						Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						dis.setCurrent(alert);
					}
				
					// Matches the name, the text before the record's first "*".
					if(strTempText.substring(0,strTempText.indexOf("*")+1).equals(ShowBookMarkerList.getString(ShowBookMarkerList.getSelectedIndex())+"*"))
					{
					// Removes only the first matching record, together with the selected row.
					rs.deleteRecord(id);
					ShowBookMarkerList.delete(ShowBookMarkerList.getSelectedIndex());
					break;	
					}
				}
			} catch (RecordStoreException e) {
			}	
	}
	
	if(com == com_OpenBookMarkerCancel)
	{
		dis.setCurrent(browserList);
	}
	
	if(com==OpenShuqian)
	{
		// Each record adds the text before its first "*" as a row; a record with no "*" adds none.
		ShowBookMarkerList  = new List("选择存储书签",List.EXCLUSIVE);
		 RecordStore rs = null;
			try {
				rs  = RecordStore.openRecordStore("mysavebookmarker", true);
				RecordEnumeration re = rs.enumerateRecords(null,  null,  false);
				while (re.hasNextElement()) {
					int id = re.nextRecordId();
					byte[] data = new byte[rs.getRecordSize(id)];
					data = rs.getRecord(id);
					DataInputStream indis = new DataInputStream(new ByteArrayInputStream(data));
					String strTempText = null;
					try {
						strTempText = indis.readUTF();
					} catch (IOException e) {
						Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						dis.setCurrent(alert);
					}
				
					for(int i=0;i<strTempText.length();i++)
					{
						if(strTempText.substring(i,i+1).equals("*"))
						{
							ShowBookMarkerList.append(strTempText.substring(0,i),null);
							break;					
						}
					}
				}
			} catch (RecordStoreException e) {
				Alert alert = new Alert("错误","读取数据失败",null,AlertType.INFO);
				alert.setTimeout(3000);
				dis.setCurrent(alert);
			}	
		  // The commands are recreated with the list and the fields updated, so commandAction
		  // matches the ones on the list now shown.
		  com_OpenBookMarkerOk = new Command("确定",Command.SCREEN,0);
		  com_DelBookMarker  =  new Command("删除",Command.SCREEN,0);
		  com_OpenBookMarkerCancel = new Command("返回",Command.BACK,0);
	 ShowBookMarkerList.addCommand(com_OpenBookMarkerOk);
	 ShowBookMarkerList.addCommand(com_DelBookMarker);
	 ShowBookMarkerList.addCommand(com_OpenBookMarkerCancel);
	 ShowBookMarkerList.setCommandListener(this);
	 System.gc();
	 dis.setCurrent(ShowBookMarkerList);	
	}
	
	

	
	if(com == EditData )
	{
		 // The capacity is the text length plus 100, leaving room to edit before 保存文字 or 发送信息.
		 text0 = new TextBox("保存文字",strBookText,strBookText.length()+100,TextField.ANY);
		 text0.addCommand(SaveData);
		 text0.addCommand(SendSmsCommand);	 
		 text0.addCommand(ReturnFromEdit);
		 text0.setCommandListener(this);
		 dis.setCurrent(text0);	       
	}
	
	if(com == SaveData)
	{
		// The name form is built once for each text: 返回 from the editor drops it, so the next
		// text gets a fresh suggestion.
		if(NameForm==null)
		{
			 String strGet=" ";
			if(strBookText.length()>6)
				strGet = strBookText.substring(0,6);
			else
				strGet=strBookText;
		NameForm = new Form("输入存储名字");
		NameText = new TextField(null, strGet, 32, TextField.ANY);
		com_saveName = new Command("确定", Command.SCREEN, 1);
		com_savestrCancel = new Command("返回", Command.SCREEN, 1);
		NameForm.append(NameText);
		NameForm.addCommand(com_saveName);
		NameForm.addCommand(com_savestrCancel);
		NameForm.setCommandListener(this);
		}
		 System.gc();
		dis.setCurrent(NameForm);	
	}
	
	if(com == ReturnFromEdit)
	{
		text0 = null;
		NameForm = null;
		System.gc();
		dis.setCurrent(d);
	}
	
	if(com == com_savestrCancel)
	{
		// Returns to the editor with its text intact; NameForm is kept, so the same suggestion
		// shows next time.
		System.gc();
		dis.setCurrent(text0);
	}

	if(com == com_saveName)
	{	  
	  byte[] barray = null;
	  ByteArrayOutputStream bout = new ByteArrayOutputStream();
	  try {
			DataOutputStream dos = new DataOutputStream(bout);
			// Stored as name*text, e.g. "note" and "hello" give "note*hello"; the text may itself
			// contain "*", since readers split at the first one.
			dos.writeUTF(NameText.getString()+"*"+text0.getString());
			barray = bout.toByteArray();	    	
		} catch (IOException e1) {
			Alert alert = new Alert("失败","保存文字失败",null,AlertType.INFO);
			alert.setTimeout(3000);
			dis.setCurrent(alert);
		}
		try {
			RecordStore rs = null;
			rs  = RecordStore.openRecordStore("mysavebook" ,true); 
				rs.addRecord(barray,0,barray.length);
			rs.closeRecordStore();
			Alert alert = new Alert("成功","保存文字成功",null,AlertType.INFO);
			alert.setTimeout(3000);	
			System.gc();
			// An Alert shown alone returns to the screen shown before it, here the name form.
			dis.setCurrent(alert);
		} catch (RecordStoreException e) 
		{
			Alert alert = new Alert("失败","保存文字失败",null,AlertType.INFO);
			alert.setTimeout(3000);
			dis.setCurrent(alert);
		}
	}
	
	if(com == SendSmsCommand)  //发送短信按钮
	{
		// dp is the TextBox that issued the command, either the editor text0 or the snippet viewer
		// text1; the cast holds because only those two boxes carry 发送信息.
		strSmsText = ((TextBox)dp).getString();
		InputPhoneNumTextBox.addCommand(SendSmsCommandOk);
		InputPhoneNumTextBox.addCommand(SendSmsCommandCancel);
		InputPhoneNumTextBox.setCommandListener(this);
		System.gc();
		dis.setCurrent(InputPhoneNumTextBox);
	}
	
	if(com == SendSmsCommandOk) //在发送短信模块确定按钮
	{	
		 try {					
			 // Sending runs on SmsSendThread, off the event thread; only a failure to create or
			 // start that thread is caught here.
			 new SmsSendThread(this).start();
			 } catch (Exception e) {
				 Alert alert = new Alert("错误","短信发送失败，你的手机不支持短信发送组件",null,AlertType.INFO);
				 alert.setTimeout(3000);
				 dis.setCurrent(alert);
			 }
			 System.gc();
	}

	
	if(com == SendSmsCommandCancel)
	{
		System.gc();
		// text1 is set while a saved snippet is open and cleared by its 返回, so cancel returns to
		// whichever box the SMS came from.
		if(text1 == null)
		dis.setCurrent(text0);
		else
		dis.setCurrent(text1);
	}
	
	if(com == ReturnList)
	{
		dis.setCurrent(browserList);
	}
	
	if(com == GetData)
	{
		// The commands are attached and the list shown inside the record loop, so with an empty
		// store the browser stays on screen.
		SaveDataList = new List("选择要看的片段",List.EXCLUSIVE);
		 RecordStore rs = null;
			try {
				rs  = RecordStore.openRecordStore("mysavebook", true);
				RecordEnumeration re = rs.enumerateRecords(null,  null,  false);
				
				while (re.hasNextElement()) {
					int id = re.nextRecordId();
					byte[] data = new byte[rs.getRecordSize(id)];
					data = rs.getRecord(id);
					DataInputStream indis = new DataInputStream(new ByteArrayInputStream(data));
					String strTempText = null;
					try {
						strTempText = indis.readUTF();
					} catch (IOException e) {
						Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						dis.setCurrent(alert);
					}
					
					//进行分解strTempText
					for(int i=0;i<strTempText.length();i++)
					{
						if(strTempText.substring(i,i+1).equals("*"))
						{
							SaveDataList.append(strTempText.substring(0,i),null);
							break;
						}
					}
					
				SaveDataList.addCommand(ListGetData);  
				SaveDataList.addCommand(DelListData);
				SaveDataList.addCommand(ReturnList);				 
				SaveDataList.setCommandListener(this);
				dis.setCurrent(SaveDataList);
				}
				
			} catch (RecordStoreException e) {

			}	
	}
	
	if(com == ListGetData)
	{
		 RecordStore rs = null;
			try {
				rs  = RecordStore.openRecordStore("mysavebook", true);
				RecordEnumeration re = rs.enumerateRecords(null,  null,  false);
				
				while (re.hasNextElement()) {
					int id = re.nextRecordId();
					byte[] data = new byte[rs.getRecordSize(id)];
					data = rs.getRecord(id);
					DataInputStream indis = new DataInputStream(new ByteArrayInputStream(data));
					String strTempText = null;
					try {
						strTempText = indis.readUTF();
					} catch (IOException e) {
						Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						dis.setCurrent(alert);
					}
					
					//进行分解strTempText
					for(int i=0;i<strTempText.length();i++)
					{
						if(strTempText.substring(i,i+1).equals("*"))
						{
							// The record is matched by name against the selected row. The viewer's
							// capacity is the record's length plus 200, and strBookText takes the
							// text too.
							if (strTempText.substring(0,i).equals(SaveDataList.getString(SaveDataList.getSelectedIndex())))
							{
							strBookText = strTempText.substring(i+1,strTempText.length());
							 text1 = new TextBox("保存的文字",null,strTempText.length()+200,TextField.ANY);
							 text1.setString(strTempText.substring(i+1,strTempText.length()));
							 text1.addCommand(SendSmsCommand);	 
							 text1.addCommand(ReturnGetDataList);
							 text1.setCommandListener(this);
							 System.gc();
							dis.setCurrent(text1);
							}
						}
					}
				}
			} catch (RecordStoreException e) {

			}	
	}
	
	if(com == ReturnGetDataList)
	{
		// Clearing text1 makes a later SMS cancel return to the editor instead.
		text1 = null;
		System.gc();
		dis.setCurrent(SaveDataList);
	}
	
	if(com == DelListData)
	{
		 RecordStore rs = null;
			try {
				rs  = RecordStore.openRecordStore("mysavebook", true);
				RecordEnumeration re = rs.enumerateRecords(null,  null,  false);
				while (re.hasNextElement()) {
					int id = re.nextRecordId();
					byte[] data = new byte[rs.getRecordSize(id)];
					data = rs.getRecord(id);
					DataInputStream indis = new DataInputStream(new ByteArrayInputStream(data));
					String strTempText = null;
					try {
						strTempText = indis.readUTF();
					} catch (IOException e) {
						Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						dis.setCurrent(alert);
					}
					// Matches the name, the text before the record's first "*", as bookmark deletion does.
					if(strTempText.substring(0,strTempText.indexOf("*")+1).equals(SaveDataList.getString(SaveDataList.getSelectedIndex())+"*"))
					{
						rs.deleteRecord(id);
						SaveDataList.delete(SaveDataList.getSelectedIndex());
						System.gc();
						break;	
					}
				}
			} catch (RecordStoreException e) {
			}	
	}
	
	if(com == GoToSearchEditCommand)
	{
		// Search accepts names ending in ".txt" or ".TXT"; e.g. "a.Txt" or a directory row gets
		// the alert.
		if(!browserList.getString(browserList.getSelectedIndex()).endsWith(".txt")&&
				!browserList.getString(browserList.getSelectedIndex()).endsWith(".TXT"))
		{
			Alert alert = new Alert("信息","请选择txt文件搜索",null,AlertType.INFO);
			alert.setTimeout(3000);
			dis.setCurrent(alert);
		}
		else
		{
		    searchForm = new Form("开始搜索");
			strSearchText = new TextField("输入要搜索的文字", null, 100, TextField.ANY);
		    com_SearchOk = new Command("确定", Command.SCREEN, 1);
			com_SearchCancel = new Command("返回", Command.BACK, 0);
		searchForm.append(strSearchText);
		searchForm.addCommand(com_SearchOk);
		searchForm.addCommand(com_SearchCancel);
			searchForm.setCommandListener(this);
			System.gc();
		dis.setCurrent(searchForm);	
		}
	}
			
	if(com == com_SearchOk)
	{
		// Reads the file in loadLine chunks and lists each match as "第N个字:text", where N is its
		// character index in the file with CR and LF left out.
		ShowSearchReturn = new List("搜索到的内容",List.EXCLUSIVE);
		com_OpenSearchListSelect = new Command("打开", Command.SCREEN, 0);
		com_NextPage = new Command("下一页",Command.SCREEN,0);
		com_SearchCancel = new Command("返回", Command.SCREEN, 0);	
		
		String strTemp1 = "",strTemp2 = "";//当前读出来的字符串
		String strTemp3;
		int nCount = 0;  //总的当前的搜索的位数
		// The stream of an earlier search is closed, and loadLine opens the file afresh.
		try {
			fc.close();
			in.close();
		} catch (Exception e) {
		}
		fc = null;
		// The loop ends when loadLine returns one of its "" literals, at end of file or on a read
		// failure.
		while((strTemp3=loadLine(currDirName+browserList.getString(browserList.getSelectedIndex())))!="")
		{
			// strTemp2 is the tail carried over from the previous chunk followed by the new chunk,
			// so a match spanning two chunks is still found.
			strTemp2 = strTemp1+strTemp3;
				    		  
   		
		for(int i=0;i<strTemp2.length();i++)
		{
			if(((i+(strSearchText.getString()).length()<=strTemp2.length())&&
				(strTemp2.substring(i,i+(strSearchText.getString()).length()).equals(strSearchText.getString()))))
			{
				// A reported position is the count of characters before the chunk, less the
				// overlap in front of it, plus the index. GetSearchPos and ReadSearchText read it
				// back as a character index.
				ShowSearchReturn.append("第"+(nCount+i)+"个字:"+strTemp2.substring(i,i+(strSearchText.getString()).length()),null);
			}
		}
		// The last L characters, where L is the search text's length, are carried into the next
		// round. A tail that is itself a match isn't carried, as it was just reported, e.g. when
		// searching "ab" in a chunk ending "xab".
		if(!strTemp2.substring(strTemp2.length()-(strSearchText.getString()).length(),strTemp2.length()).equals(strSearchText.getString()))
			strTemp1 = strTemp2.substring(strTemp2.length()-(strSearchText.getString()).length(),strTemp2.length());

		// nCount advances by the characters not carried over, so index 0 of the next strTemp2 sits
		// at nCount in the file.
		nCount = nCount + strTemp2.length()-strTemp1.length();
		}
		ShowSearchReturn.addCommand(com_OpenSearchListSelect);
		ShowSearchReturn.addCommand(com_SearchCancel);
		ShowSearchReturn.setCommandListener(this);
		System.gc();
		dis.setCurrent(ShowSearchReturn);	
		}
	
	if(com == com_OpenSearchListSelect)
	{		
		com_OpenSearch_Book = new Command("从这里看书", Command.SCREEN, 0);
		com_ReturnSearchList = new Command("返回搜索列表", Command.SCREEN, 0);	
		String strsearchText = ShowSearchReturn.getString(ShowSearchReturn.getSelectedIndex());
		ShowSearchstrTextBox = new TextBox("搜索到的片段",null,100,TextField.ANY);
		for(int i=0;i<strsearchText.length();i++)
		{
			if(strsearchText.substring(i,i+1).equals("个"))
			{
				// The row reads "第N个字:...", so N is substring(1,i) up to "个", e.g. "第120个字:abc"
				// gives 120.
				nSearchFlag = Integer.parseInt(strsearchText.substring(1,i));
				ShowSearchstrTextBox.setString(ReadSearchText(currDirName+browserList.getString(browserList.getSelectedIndex()),nSearchFlag));
				ShowSearchstrTextBox.addCommand(com_OpenSearch_Book);
				ShowSearchstrTextBox.addCommand(com_ReturnSearchList);
				ShowSearchstrTextBox.setCommandListener(this);
				System.gc();
				dis.setCurrent(ShowSearchstrTextBox);
			}
		}				
	}
	
	if(com == com_OpenSearch_Book)
	{	
		// Opens at the byte offset of the match's character index, after recounting the file
		// length for quick jump.
		strTxtFileName = currDirName+browserList.getString(browserList.getSelectedIndex());
		nFileLength = GetFileLenght(strTxtFileName);
		d = new ShowBookCanvas(this,strTxtFileName,GetSearchPos(strTxtFileName,nSearchFlag));
		d.addCommand(com_QuickJump);
		d.addCommand(com_Timer);
		d.addCommand(EditData);
		d.addCommand(SaveShuqian);
		d.addCommand(returnCommand);
		d.addCommand(exitCommand);
		d.setCommandListener(this);
		dis.setCurrent(d);
		System.gc();	
	}
	
	if(com == com_SearchCancel)
	{
		System.gc();
		dis.setCurrent(browserList);
	}
	if(com == com_ReturnSearchList)
	{
		System.gc();
		dis.setCurrent(ShowSearchReturn);
	}

	if(com == OftenDirCommand)
	{
		// Only a directory row, ending in "/", or .. is accepted. The stored path is currDirName
		// plus the row, e.g. "root/" and "books/" give "root/books/", which the constructor reads
		// back as the start directory.
		String strCurrName = browserList.getString(browserList.getSelectedIndex());
		if(!(strCurrName.endsWith("/")) && !(strCurrName.equals("..")))
		{
			Alert alert = new Alert("错误","您选择的不是目录，而是文件",null,AlertType.INFO);
			alert.setTimeout(3000);
			dis.setCurrent(alert);
		}
		else
		{
			byte[] barray = null;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try {
				DataOutputStream dos = new DataOutputStream(bout);
				dos.writeUTF(currDirName+strCurrName);
				barray = bout.toByteArray();	    	
			} catch (IOException e1) {
			}
			try {
				RecordStore rs = null;
				rs  = RecordStore.openRecordStore("oftendir" ,true);
				// One record only: it is added the first time and overwritten after that.
				if(rs.getNumRecords()==0) 
				{
					rs.addRecord(barray,0,barray.length);
				} 
				else 
				{
					rs.setRecord(1,barray,0,barray.length);
				}
				rs.closeRecordStore();
				Alert alert = new Alert("成功","下次打开软件时，马上进入您选择的目录",null,AlertType.INFO);
				alert.setTimeout(3000);
				dis.setCurrent(alert);
			} catch (RecordStoreException e) 
			{
				
			}
		}
	}

		// The implicit List's select action: row 0 at the root list resumes from continue, parsed
		// as in 继续阅读, and any other row opens a directory or book as 打开 does.
		if (com == List.SELECT_COMMAND && dp == browserList) {
			if (browserList.getSelectedIndex() == 0&& currDirName.equals(MEGA_ROOT)) {
				RecordStore rms = null;
				String strValue = null;
				String strSave = null;
				//读取数据	
				try {
					rms = javax.microedition.rms.RecordStore.openRecordStore(
							"continue", true);
					byte[] recvByte = new byte[rms.getRecordSize(1)];
					recvByte = rms.getRecord(1);

					DataInputStream indis = new DataInputStream(
							new ByteArrayInputStream(recvByte));

					try {
						strValue = indis.readUTF(); 
					} catch (IOException e) {
						Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						dis.setCurrent(alert);
					}
				} catch (RecordStoreException e) {
					Alert alert = new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
					alert.setTimeout(3000);
					dis.setCurrent(alert);
					return;
				}
				String strTemp = null;
				for(int i=0;i<strValue.length();i++)
				{
					if(strValue.substring(i,i+1).equals("~"))
					{
						strSave = strValue.substring(0,i);
						strTemp = strValue.substring(i+1,strValue.length());
					}
				}
				
					strTxtFileName = strSave;
					// Unlike 继续阅读, this path counts nFileLength and also gives the canvas the edit
					// and bookmark commands.
					nFileLength = GetFileLenght(strSave);	
					d = new ShowBookCanvas(this,strSave,Integer.parseInt(strTemp));
					d.addCommand(com_QuickJump);
					d.addCommand(com_Timer);
					d.addCommand(EditData);
					d.addCommand(SaveShuqian);
					d.addCommand(returnCommand);
					d.addCommand(exitCommand);
					d.setCommandListener(this);
					dis.setCurrent(d);
			} else {		
				final String currFile = browserList.getString(browserList.getSelectedIndex());
				// Runs on a new thread because GetFileLenght reads the whole book before the
				// canvas opens.
				new Thread(new Runnable() {
					public void run() {
						if (currFile.endsWith(SEP_STR)
								|| currFile.equals(UP_DIRECTORY)) {
							traverseDirectory(currFile);
						} else {
							nFileLength = GetFileLenght(currDirName+currFile);	
							//保存历史阅读列表
							byte[] barray = null;
							ByteArrayOutputStream bout = new ByteArrayOutputStream();
							try {
								DataOutputStream dos = new DataOutputStream(bout);
								dos.writeUTF(currDirName+currFile);
								barray = bout.toByteArray();	    	
							} catch (IOException e1) {
								Alert alert = new Alert("失败","保存数据失败",null,AlertType.INFO);
								alert.setTimeout(3000);	
								dis.setCurrent(alert);
							}
							try {
								RecordStore rs = null;
								rs  = RecordStore.openRecordStore("history" ,true); 
								rs.addRecord(barray,0,barray.length);
								rs.closeRecordStore();
								System.gc();
							} catch (RecordStoreException e) 
							{
								Alert alert = new Alert("失败","保存数据失败",null,AlertType.INFO);
								alert.setTimeout(3000);	
								dis.setCurrent(alert);
							}
							showFile(currFile);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Called by ClockTimerTask on the Timer's thread each period. It asks the canvas to
	 * RepaintBook and makes it current again, so a form opened in the meantime is replaced by the
	 * page.
	 */
	void repaintcan(int nFlag) {
		d.RepaintBook();
		dis.setCurrent(d);
	}
    /**
     * Cancels the auto-turn timer if one is running; Timer.cancel lets a task that is already
     * running finish but runs no more. With no timer it does nothing, and the screen is left as it
     * is.
     */
    void  Stoprepaintcan()
    {
    	if(aTimer!=null)
    	{
    	aTimer.cancel();
		aTimer = null;
		d.setCommandListener(this);
		dis.setCurrent(d);
    	}
    }

/**
 * Polls LightStyle in a loop: 2 requests a 1000 ms backlight flash and then sleeps 500 ms, 1
 * requests 100 ms flashes with no pause between them, and 0 ends the loop and the thread.
 */
static class LightThread  extends Thread
{
	TxtBook txtb;
	/**
	 * Both references are the MIDlet, since every construction in TxtBook passes this twice; owner
	 * supplies the Display and txtb the setting.
	 */
	private final TxtBook owner;
	public LightThread(TxtBook book, TxtBook txtb)
	{
		owner = book;
		this.txtb = txtb;
	}
	public void run()
	{
		while(txtb.LightStyle!=0)
		{
			try{
			if(txtb.LightStyle==2)
			{
			owner.dis.flashBacklight(1000);
			Thread.sleep(500);
			}
			else if(txtb.LightStyle==1)
			{
				owner.dis.flashBacklight(100);
			}
			}catch(Exception e)
			{}
		}
	}

}

/**
 * Runs on the Timer's thread at the fixed rate set in com_TimerTaskOK, turning one page per run
 * through repaintcan until Stoprepaintcan cancels the timer.
 */
static class ClockTimerTask extends TimerTask {
	 private final TxtBook owner;
	
	ClockTimerTask(TxtBook main)
	{
		this.owner = main;
	}

	public final void run() {     // 定时重绘页面
		(owner).repaintcan(owner.nFlag);
	}
}
}
