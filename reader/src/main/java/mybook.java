/*
 * Presents a packaged e-book as a MIDlet. startApp builds a welcome form, or a password form when
 * /pass.txt exists, and the showList branch builds the chapter list from /title1.txt, /title2.txt
 * and so on, then applies display settings saved in record stores. A single commandAction handles
 * each command by comparing it with the command fields, building each screen on demand; the
 * reading screen is a ShowBookCanvas opened on "/N.txt", where N is the chapter's list index. The
 * reading position lives in nFlag and nReadByte and is written as "path~nFlag*nReadByte" to the
 * "continue" store; bookmarks add a name in front and go to "mysavebookmarker". Search shares the
 * stream field in, read through LoadSelChar and SkipSelChar, while ClockTimerTask turns pages and
 * LightThread keeps the backlight on.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Timer;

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
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;

import Txt.HGB2312;

public class mybook extends MIDlet implements CommandListener
{
	/**
	 * Resource path of the open chapter, always built as "/N.txt". Title and picture lookups drop
	 * its leading slash and put "/title" in front, so "/3.txt" gives "/title3.txt". The saved
	 * reading position and bookmarks store this path exactly as written.
	 */
	String strTxtFileName=null;
	//加入自动翻页用的定时器对象
	Timer aTimer=null;
	//自动翻页用到的定时器任务
	ClockTimerTask aTimerTask=null;
	//加入时间戳
	long StartTime=0;

	/**
	 * Starts the selected chapter from its beginning. It is created with the other reading
	 * commands in the showList branch, so it is null until the chapter list has been built.
	 */
	private Command showbook;
	/**
	 * Leaves the reading canvas for the chapter list after writing the "continue" record, the same
	 * save that ReturnMainList performs.
	 */
	private Command returnCommand;//返回主菜单
	/**
	 * Calls destroyApp(false) before notifyDestroyed, so the reading position is also saved on
	 * this exit path.
	 */
	private Command exitCommand;//退出
//显示器

	Display dis;

//列表
	public List BookList;
	/**
	 * Lists saved text snippets from record store "mysavebook". Each entry is the record text
	 * before its first "*", and the open and delete branches find a record by comparing that name
	 * with the selected entry.
	 */
	public List SaveDataList;
//通行密码
	private Command passCommand=null;
	//定义进入目录的命令
	private Command showList=null;
	//保存文字的命令
	private Command EditData;
	//保存文字用的文本框
	private TextBox text0;//待保存
	/**
	 * Shows one saved snippet. ReturnGetDataList sets it back to null, and SendSmsCommandCancel
	 * uses that null to choose between going back to text0 or to this box.
	 */
	private TextBox text1;//显示已经保存的文字
	private TextBox ShowSearchText;
	//从保存的文字返回列表
	private Command ReturnList;
	//保存数据的命令
	private Command SaveData=null;
	//打开保存的文字
	private Command GetData=null;
	//在列表中打开保存的文字
	private Command ListGetData=null;
	//打开书签（快速跳转）
	private Command OpenShuqian=null;
	//保存书签（快速跳转）
	private Command SaveShuqian=null;
	//删除数据
	private Command DelListData=null;
	//现在的时间
	private Command GetTime=null;
	//进行查找用
	private Command GoToSearchEditCommand=null;
	//发送短信
	//定义发送短信按钮
	Command SendSmsCommand=new Command("发送信息",Command.SCREEN,1);
	//定义用来输入手机号码的对话框
	TextBox InputPhoneNumTextBox=new TextBox("输入接受短信的手机号码",null,15,TextField.NUMERIC);
	//定义发送短信的命令
	Command SendSmsCommandOk=new Command("确定",Command.SCREEN,1);
	//定义取消发送短信的命令
	Command SendSmsCommandCancel=new Command("取消",Command.BACK,1);
	//发送短信的内容
	String strSmsText;
	//发送短信
    MessageConnection sconn;
	//从显示list到显示列表
	private Command ReturnGetDataList=null;
	//从编辑界面返回text0
	private Command ReturnFromEdit=null;
	String SearchReturnText=null;
	//书籍信息界面
	private Form ShowNameForm=null;
	/**
	 * Shown instead of the welcome form only when a /pass.txt resource exists. The showList branch
	 * drops it and the welcome form so both can be collected.
	 */
	private Form passForm=null;
	private TextField passText=null;
	//显示正文读取字节数用
	int nFlag=-1;
	int nheightNum;
	int nwidthNum;
	//当前搜索打开的位置
	int nSearchFlag;
	//保存快速跳转到文本框
	String strSearchBookText=null;
	//保存当前位置，用作保存用
	String strBookText=null;
//保存文件的文字名字
	TextField NameText=null;
//保存的form
	Form NameForm=null;
//确定保存
	Command com_saveName=null;
//放弃保存
	Command com_savestrCancel=null;
	Command com_ShowSavesTextList=new Command("打开存储的片段",Command.SCREEN,1);
//保存书签的名字
	TextField BookMarkerNameText=null;
	/**
	 * Rebuilt each time a bookmark is saved. Its text field starts with the first six characters
	 * of strBookText.
	 */
	Form BookMarkerNameForm=null;
	//确定保存书签名字
	Command com_SaveBookMarkerOk=null;
	//放弃保存书签名字
	Command com_SaveBookMarkerCancel=null;
//显示保存了的所有的书签
	List ShowBookMarkerList=null;
	//定义打开书签
	Command com_OpenBookMarkerOk=null;
	//定义删除书签
	Command com_DelBookMarker=null;
	/**
	 * Created in the constructor rather than in showList because the search result lists use it as
	 * their back command, as well as the bookmark list.
	 */
	Command com_OpenBookMarkerCancel=null;
	//自动翻页设置翻页时间
	Command com_Timer=new Command("自动翻页",Command.SCREEN,1);
	//进入查找屏幕用的
	Command com_InputSearchText=new Command("搜索",Command.SCREEN,0);
	//搜索
	Command com_SearchOk=null;
	//取消搜索
	Command com_SearchCancel=null;
	//在查找到的结果中打开选中的区间
	Command com_OpenSearchListSelect=null;
	//在搜索到的结果中下一页
	Command com_NextPage=null;
		/**
		 * Number of 100-character chunks of the chapter already used up by earlier result pages.
		 * com_NextPage adds it, times 100, to each match position and grows it by the chunks it
		 * reads.
		 */
		long PreSearchPos=0;
	//在搜索结果中打开本书，以便进行编辑
	Command com_OpenSearch_Book=null;
	//返回查找菜单
	Command com_ReturnSearchList=null;

	/**
	 * Opens the gauge form, whose value is a percentage of the chapter length.
	 */
	Command com_QuickJump=new Command("快速翻页",Command.SCREEN,1);

	Command com_QuickJumpOK=new Command("确定",Command.SCREEN,0);
	/**
	 * Holds the interactive gauge. com_QuickJumpOK reads the gauge's value to choose the new start
	 * position.
	 */
	Form QuickJumpForm=null;
	//显示阅读的进度条
	Gauge bookGauge = null;
//读取文件中剩余的文本
	String strTextBook=null;
	/**
	 * Search pattern. Every comparison reads its current string, so each match has exactly its
	 * length.
	 */
	TextField strSearchText;
	Form searchForm=null;
	/**
	 * Index 0 searches the text of the chapter selected in BookList; index 1 searches the chapter
	 * titles.
	 */
	ChoiceGroup searchPos;
	/**
	 * Index 0 lists every match at once; index 1 shows pages that end once ten matches are
	 * reached.
	 */
	ChoiceGroup ReturnNum;
	//保存搜索中返回的内容,避免弹出过多内容
	String strSearchTemp=null;
	/**
	 * Attached only to title search results, whose entries carry the chapter number before "章".
	 */
	Command com_OpenSearchTitle=null;
	//记录文本文件的位置
	InputStream in=null;

	/**
	 * Result list for both search modes. It is rebuilt for each search and for each next page.
	 */
	List ShowSearchReturn=null;
	TextBox ShowSearchstrTextBox=null;
	/**
	 * Starts auto page turning with the interval typed in TimerTaskText.
	 */
	Command com_TimerTaskOK=null;
	/**
	 * Reused as the back command of several screens; its handler returns to bookCanvas.
	 */
	Command com_TimerTaskCancel=new Command("返回",Command.BACK,0);
	Form TimerTaskForm=null;
	//输入翻页时间
	TextField TimerTaskText=null;
//设置颜色
//显示设置
	Form DisplayForm=null;
	ChoiceGroup ColourGrop=null;//背景颜色的设置
	ChoiceGroup TextColourGrop=null;//字符颜色的设置
	ChoiceGroup FontSizeGrop=null;//字符大小的设置
	ChoiceGroup FontStyleGrop=null;//字符风格的设置
	ChoiceGroup FlashBacklightGrop=null;//屏幕背景灯的设置
	/**
	 * Opens the display settings form from the chapter list.
	 */
	Command com_setDisplay=new Command("显示设置",Command.SCREEN,1);
	Command com_setDisplayApply=null;
	Command com_setDisplayCancel=null;
//当前的主题色
	int BlackColourRed=255;
	int BlackColourGreen=255;
	int BlackColourBlue=255;
//当前的字体颜色
	int TextColourRed=0;
	/**
	 * Text colour components. TextColourGrop swaps the first two entries of the background order,
	 * so 0 is black and 1 is white, and a picture background later overrides these values.
	 */
	int TextColourGreen=0;
	int TextColourBlue=0;
	//设置文字的大小
	int FontSize=Font.SIZE_MEDIUM;
	//设置文字的风格
	int FontStyle=Font.STYLE_PLAIN;
	//设置屏幕的背景灯
	int LightStyle=0;
	//显示屏幕背景灯的线程
	LightThread lThread = null;
//阅读图片用
//进入查看图片的命令
	Command ShowPicFormCom=null;
	/**
	 * Step through the illustration resources of the current chapter, moving nPic forward or
	 * backward until an index belongs to strTxtFileName.
	 */
	Command PreviousPicFormCom=null;
	Command NextPicFormCom=null;
//当前是哪个图片
	int nPic=0;
//图片form
	Form imageForm=null;
	/**
	 * Reopens the position stored in record 1 of the "continue" store, the same action as
	 * selecting the first entry of BookList.
	 */
	Command continueCommand=new Command("继续阅读",Command.SCREEN,1);
//显示启动前的信息
	Ticker aTicker=new Ticker("本书由JBOOK手机电子书制作软件制作，下载地址：http://download.example");
//	进度条
//	设置阅读进度条
	Command setProgressCom=new Command("设置进度条",Command.SCREEN,1);
	Command setProgressApplyCom=null;
//	进度条的样式
	String strProgress="w";
//设置进度条的界面
private Form ProgressForm=null;
//设置进度条颜色
int ProgressColourRed=250;
/**
 * Progress bar colour components, mapped from the same seven-entry index as the background colour.
 * The red default of 250 holds until a saved or chosen value replaces it.
 */
int ProgressColourGreen=0;
int ProgressColourBlue=0;
ChoiceGroup ProgressColourGrop=null;//进度条颜色的设置
ChoiceGroup WZGrop=null;//进度条位置的设置
/**
 * Added to BookList only when /wenxin.png loads as an image.
 */
Command setPicBackCom=null;
Command setPicBackApplyCom=null;
Form setPicBackForm=null;
//设置背景图片
ChoiceGroup setPicBackGrop=null;
/**
 * Index chosen in setPicBackGrop, where 0 means no picture. It also picks the text colour used
 * over the picture.
 */
int nBack=0;
/**
 * Set by pauseApp. startApp builds its screens only while it is 0, so resuming after a pause
 * leaves the current screen as it was.
 */
int iPause=0;
//读取的图片的个数
int[] PicNum;
/**
 * Second number of the saved reading position, stored after "*" in the "continue" and bookmark
 * records and passed back to ShowBookCanvas. com_QuickJump reads it as the position within the
 * chapter.
 */
int nReadByte=0;
/**
 * Null when its constructor throws. LoadSelChar then returns "" from its catch instead of
 * converted text.
 */
HGB2312 gb=null;
/**
 * Current reading screen. Each open path replaces it with a new ShowBookCanvas and adds the
 * reading commands again.
 */
private ShowBookCanvas bookCanvas;
/**
 * Builds the bookmark name form exactly as the SaveShuqian branch does. strBookText must be
 * non-null, since its length is read first.
 */
public void HotKeyNum1()
{
	String s="";
	if(strBookText.length()>6)
		s=strBookText.substring(0,6);
	else
		s=strBookText;

	BookMarkerNameForm=null;
	BookMarkerNameForm=new Form("输入存储名字");
	BookMarkerNameText=new TextField(null,s,32,TextField.ANY);
	com_SaveBookMarkerOk=new Command("确定",Command.SCREEN,1);
	com_SaveBookMarkerCancel=new Command("返回",Command.BACK,0);
	BookMarkerNameForm.append(BookMarkerNameText);
	BookMarkerNameForm.addCommand(com_SaveBookMarkerOk);
	BookMarkerNameForm.addCommand(com_SaveBookMarkerCancel);
	BookMarkerNameForm.setCommandListener(this);
	System.gc();
	dis.setCurrent(BookMarkerNameForm);

}




/**
 * Builds the quick jump gauge like com_QuickJump, but takes the percentage from nFlag instead of
 * nReadByte. The title resource holds the chapter length after its first ":". For a length of
 * 5000, LoadByteNum is 50, and nFlag 1200 gives 1200/50 = 24 percent.
 */
public void HotKeyNum3()
{
	int nBookByte=Integer.parseInt(GetBookText(loadText("/title"+strTxtFileName.substring(1,strTxtFileName.length())),":").trim());
	int LoadByteNum=nBookByte/100;
	int ReadByteNum;

		// For a chapter under 100 units LoadByteNum is 0, and this branch then shows 1. A position
		// not past the first percent also shows 1, so the division never uses a zero divisor.
		if(LoadByteNum>0&&nFlag>LoadByteNum)
			ReadByteNum=nFlag/LoadByteNum;
		else
			ReadByteNum=1;
		// The gauge is interactive with a maximum of 100, so its value is read back directly as a
		// percentage.
		bookGauge=new Gauge("一共是"+nBookByte+"字,"+"现在已经看到第"+ReadByteNum+"%",true,100,ReadByteNum);
		QuickJumpForm=new Form("快速翻页");
		com_TimerTaskCancel=new Command("返回",Command.BACK,0);
		QuickJumpForm.append(bookGauge);
		QuickJumpForm.addCommand(com_QuickJumpOK);
		QuickJumpForm.addCommand(com_TimerTaskCancel);
		QuickJumpForm.setCommandListener(this);
		System.gc();
		dis.setCurrent(QuickJumpForm);
}


/**
 * Builds the auto page interval form, the same screen the com_Timer branch builds. The default
 * interval is 4 seconds.
 */
public void HotKeyNum4()
{
		com_TimerTaskOK=new Command("确定",Command.SCREEN,0);
		com_TimerTaskCancel=new Command("返回",Command.BACK,0);
		TimerTaskForm=new Form("输入翻页间隔时间，默认为4,单位为秒");

		TimerTaskText=new TextField(null,"4",32,TextField.NUMERIC);
		TimerTaskForm.append(TimerTaskText);
		TimerTaskForm.addCommand(com_TimerTaskOK);
		TimerTaskForm.addCommand(com_TimerTaskCancel);
		TimerTaskForm.setCommandListener(this);
		System.gc();
		dis.setCurrent(TimerTaskForm);

}


/**
 * Opens the snippet editor on the current page, the same screen EditData builds. SaveData,
 * SendSmsCommand and ReturnFromEdit are created in the showList branch and must exist first.
 */
public void HotKeyNum6()
{
	// The text box holds the page, strBookText. Its capacity is the length plus 100 so the user
	// can add text.
	text0=new TextBox("保存文字",strBookText, strBookText.length()+100, TextField.ANY );
	text0.addCommand(SaveData);
	text0.addCommand(SendSmsCommand);
	text0.addCommand(ReturnFromEdit);
	text0.setCommandListener(this);
	dis.setCurrent(text0);

}


/**
 * Reads record n of store strname as one writeUTF string. The store is opened without being
 * created, so a missing store, a missing record or a record that does not decode all yield "",
 * which callers test before parsing.
 */
protected String ReadMyRMS(String strname,int n)
{
                        byte[] byLoadRecord = null;
                        RecordStore rd=null;
                         String strRecord=null;
                        try
{
                                   rd=RecordStore.openRecordStore(strname,false);
                                                  // The sized array is replaced by the array getRecord
                                                  // returns. The store is closed before decoding
                                                  // starts.
                                                  byLoadRecord = new byte[rd.getRecordSize(n)];
                                               byLoadRecord = rd.getRecord(n);
                                               rd.closeRecordStore();
                                             DataInputStream Din=new DataInputStream(new ByteArrayInputStream (byLoadRecord));
                                                       try
{
                                                                strRecord=Din.readUTF();
                                                                return strRecord;
                                                       }
                                                       catch (IOException e)
{
                                                                        return "";
                                                        }
                        } catch (RecordStoreException e)
{
                                        return "";
                        }


	}



/**
 * Writes strRMS with writeUTF into record n of store strname, creating the store when needed. ni
 * is the record count of a fully written store: while the count differs from ni the value is
 * appended, and once it equals ni record n is overwritten. Callers therefore write records 1 to ni
 * in order. Returns false when encoding or the store fails.
 */
protected  boolean SaveMyRMS(String strname,String strRMS,int ni,int n)
{
	ByteArrayOutputStream bout = new ByteArrayOutputStream();
	DataOutputStream Dout=new DataOutputStream(bout);
	byte[] byRecord=null;
	try
	{
	Dout.writeUTF(strRMS);
	byRecord=bout.toByteArray();
	}
	catch (IOException e)
	{
	return false;
	}
try
		{
			RecordStore rd= null;
			rd = RecordStore.openRecordStore(strname, true);
			// Example with ni 5 for "setDis": the first apply finds 0, 1, 2, 3 and 4 records on
			// its five calls, so it appends records 1 to 5. Every later apply finds 5 records and
			// overwrites record n.
			if(rd.getNumRecords()!=ni)
				rd.addRecord(byRecord, 0, byRecord.length);
			else
				rd.setRecord(n, byRecord, 0, byRecord.length);
			rd.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		return false;
		}
	return true;
	}





    //读取文件用，进行重载
	protected String loadText(String strFile)
	{
		// Reads the whole resource byte by byte and decodes it as UTF-8. A missing resource or a
		// read failure gives "" instead of null, so callers can use string methods on the result.
		// The local in declared next hides the shared stream field.
		String text=null;
		InputStream in = this.getClass().getResourceAsStream(strFile);
		if (in != null){
		int bs;

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try
		{
                                  while ((bs=in.read()) != -1)
				{
                                           bo.write(bs);
	}
                                   byte[] temp=bo.toByteArray();
                                   text=new String(temp ,"UTF-8");
                                   in.close();
                                   bo.close();
                        }catch (IOException e)
			{
                                    return "";
			}
                       }
                        if (text != null)
{
                                 return text;
                        } else
                                return "";


	}
	/**
	 * Returns the text before the first occurrence of strJudge, compared one character at a time,
	 * or null when it is absent. For "3*caption" and "*" the result is "3", which callers turn
	 * into "/3.txt" to match a chapter.
	 */
	public String GetBookTitle(String s,String strJudge)
	{
	     for(int i=0;i<s.length();i++)
		     if(s.substring(i,i+1).equals(strJudge))
			     return s.substring(0,i);
                  return null;
	}

	/**
	 * Returns the text after the first occurrence of strJudge, or null when it is absent. For a
	 * title resource "Name:5000" and ":" it returns "5000", which callers trim and parse as the
	 * chapter length.
	 */
	public String GetBookText(String s,String strJudge)
	{
	  for(int i=0;i<s.length();i++)
		  if(s.substring(i,i+1).equals(strJudge))
	     return s.substring(i+1,s.length());
              return null;
	}


/**
 * Reads up to nLoadNum characters from the shared stream "in" and returns them converted by gb, so
 * "in" must be opened before calling. A byte below 0x7f counts as one character, and CR and LF
 * bytes are dropped without being counted. Any byte of 0x7f or more is taken together with the
 * next byte as one two-byte character. Returns "" when the stream ends before anything was read,
 * or when a read fails, as on a stream that could not be opened.
 */
protected String LoadSelChar(int nLoadNum)
	{
// Holds up to 250 bytes. A character takes one or two bytes, so a load of 100 characters fills at
// most 200.
byte[] buf = new byte[250];
int nByteNum=0;
String strReadByte="";
int nCharNum=0;
while(true)
	{
	try
	{
	// Reads from the shared field in, so the stream position carries over between calls. Search
	// relies on this to read a chapter in consecutive chunks.
	int temp=in.read();
		if (temp==-1)
		{
		if(nByteNum==0)
		{
		return "";
			}
			else
		{

						byte[] bufread = new byte[nByteNum];
						System.arraycopy(buf,0,bufread,0,nByteNum);
						try
						{
						strReadByte=gb.gb2utf8(bufread);
						return strReadByte;
							}
						catch(Exception e)
						{
						return strReadByte;
						}


		}
	}
	if(temp<0x7f)
	{
			if(temp != 0x0D && temp != 0x0A)
			{
				buf[nByteNum] =(byte)temp;//除了换行符号外才保留
				nByteNum++;
				nCharNum++;
							}
	}
	else
	if(temp>=0x7f)
	{

			buf[nByteNum] =(byte)temp;
			buf[nByteNum+1] =(byte)in.read();
			nByteNum+=2;
			nCharNum++;
			// A two-byte character can complete the count, so the limit is checked here before the
			// general check below. For nLoadNum 100 the chunk ends right after the hundredth
			// character.
			if(nCharNum>=nLoadNum)
			{
					byte[] bufread = new byte[nByteNum];
					System.arraycopy(buf,0,bufread,0,nByteNum);
					try
					{
					strReadByte=gb.gb2utf8(bufread);
					}
					catch(Exception e)
					{
					return strReadByte;
					}
					return strReadByte;
				}

		}
	// Reached after a one-byte character, or after a CR or LF that left the count unchanged.
	if(nCharNum>=nLoadNum)
			{
					byte[] bufread = new byte[nByteNum];
					System.arraycopy(buf,0,bufread,0,nByteNum);
					try
					{
					strReadByte=gb.gb2utf8(bufread);
					}
					catch(Exception e)
					{
					return strReadByte;
					}
					return strReadByte;

		}
	}
	catch(Exception e){return "";}
	}
	}
	/**
	 * Advances the shared stream past nSkipChar characters, counting them as LoadSelChar does, so
	 * a position found by search lines up with a later load. It returns "" in every case; its only
	 * result is the new stream position. At least one byte is read even for a count of 0.
	 */
	protected String SkipSelChar(int nSkipChar)
	{
	int nByteNum=0;
	String strReadByte="";
	int nCharNum=0;
	while(true)
			{
			try
			{
			int temp=in.read();

				if (temp==-1)
				{
				if(nByteNum==0)
				{
				return "";
					}
					else
				{
				return strReadByte;
				}
			}
			if(temp<0x7f)
			{

					if(temp != 0x0D && temp != 0x0A)
					{
						nCharNum++;
									}
			}
			else if(temp>=0x7f)
			{

					// The trail byte of a two-byte character is discarded, so the count advances
					// by one per character.
					in.read();
					nCharNum++;


				}
			if(nCharNum>=nSkipChar)
					{
					return strReadByte;


				}
			}
			catch(Exception e){continue;}
			}
	}

    /**
     * Builds only the welcome form, a back command and the converter. The backlight thread is
     * created here but started only by the showList branch or by the display settings.
     */
    public mybook()
	{
	ShowNameForm=new Form("欢迎观赏");
	com_OpenBookMarkerCancel=new Command("返回",Command.BACK,0);
	gb=null;
		try
		{
			gb=new HGB2312();
		}
		catch(Exception e){}
		lThread = new LightThread(this, this);
	}


                /*
                * 开始应用程序的方法。
                */
                public void startApp()
				{
					// Builds the screens only on the first start. A resume after pauseApp keeps
					// the screen the user was on.
					if(iPause==0)
					{
						// Counts the illustration resources /pic1.txt, /pic2.txt and so on, up to
						// the first missing index. With two of them the loop ends at nPic 3 and
						// PicNum gets length 2; with none, PicNum stays null.
						nPic=1;
						while(this.getClass().getResourceAsStream("/pic"+nPic+".txt")!=null)
						nPic++;
						if(nPic!=1)
						PicNum=new int[nPic-1];
                dis=Display.getDisplay(this);
                //检测密码
                passForm=new Form("输入密码");
                passText=new TextField(null,null,256, TextField.ANY );
                passForm.append(passText);
                passCommand=new Command("确定",Command.SCREEN,1);
                passForm.addCommand(passCommand);
                passForm.setCommandListener(this);
                showList=new Command("进入目录",Command.SCREEN,1);
	            // Title, author and remark come from packaged resources; a missing one shows as an
	            // empty string.
	            ShowNameForm.append( new StringItem( "书名：",loadText("/title.txt")));
				ShowNameForm.append( new StringItem( "作者：",loadText("/zuozhe.txt")));
				ShowNameForm.append( new StringItem( "备注：",loadText("/beizhu.txt")));

				try
				{

					Image HeadPhoto=Image.createImage( "/logo.png" );
					ImageItem HeadItem=new ImageItem("欢迎阅读", HeadPhoto,ImageItem.LAYOUT_CENTER,"" );
					ShowNameForm.append(HeadItem);

				}
				catch(Exception e){}

				ShowNameForm.addCommand(showList);
				ShowNameForm.setCommandListener(this);
				String s="";
				// Packaged default font size: "l", "s" or "m", with any other content leaving the
				// medium default. A saved display setting read in showList replaces it.
				s=loadText("/size.txt");
				if(s.equals("l"))
				FontSize=Font.SIZE_LARGE;
				else if(s.equals("s"))
				FontSize=Font.SIZE_SMALL;
				else if(s.equals("m"))
				FontSize=Font.SIZE_MEDIUM;

				// Only the presence of /pass.txt is tested here; the passCommand branch compares
				// its content.
				if(this.getClass().getResourceAsStream("/pass.txt")!=null)
					dis.setCurrent(passForm);
				else
					dis.setCurrent(ShowNameForm);

						}

                }

		/**
		 * Parses the chapter length stored after the first ":" of the open chapter's title
		 * resource. strTxtFileName must be set, and the resource must hold a number there.
		 */
		public int GetWordNum()
{
	String WenText="";
	String strTitleFile="/title"+strTxtFileName.substring(1,strTxtFileName.length());
	WenText=loadText(strTitleFile);
	WenText=GetBookText(WenText,":");
	int nNum=Integer.parseInt(WenText.trim());
	return nNum;
}


                /**
                 * Only records that a pause happened. startApp checks the flag so that it does not
                 * build its screens again.
                 */
                public void pauseApp() {
					iPause=1;

                }

                /*
                * 销毁应用程序的方法。
                */
                public void destroyApp(boolean unconditional)
				{
				// The position is saved only when nFlag differs from its initial -1. Record 1 of
				// "continue" then holds "path~nFlag*nReadByte", for example "/3.txt~1200*2400",
				// which the continue branches split at "~" and "*".
				if(nFlag!=-1)
				{
					byte[] byRecord = null;
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					DataOutputStream Dout = new DataOutputStream(bout);
					try
					{
					Dout.writeUTF(strTxtFileName+"~"+nFlag+"*"+nReadByte);
					byRecord=bout.toByteArray();
					}
					catch (IOException e){}
					try
					{
							RecordStore rd=null;
							rd=RecordStore.openRecordStore("continue",true);
							// The first save appends record 1 and every later save overwrites it,
							// so the store keeps one position.
							if(rd.getNumRecords()==0)
							{
							rd.addRecord(byRecord,0,byRecord.length);
												}
							else
							rd.setRecord(1, byRecord, 0, byRecord.length);
							rd.closeRecordStore();
					}
					catch (RecordStoreException e){}
				}

				}

               /*
                * 退出应用程序的方法。
                */
				public static void quitApp()
				{

                }



		/**
		 * Saves the same "continue" record as returnCommand and shows the chapter list, without
		 * the nFlag test that destroyApp makes.
		 */
		public void ReturnMainList()
{
			    byte[] byRecord = null;
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				DataOutputStream Dout = new DataOutputStream(bout);
				try
				{
					Dout.writeUTF(strTxtFileName+"~"+nFlag+"*"+nReadByte);
					byRecord=bout.toByteArray();
				}
				catch (IOException e){}
				try
				{
							RecordStore rd=null;
							rd=RecordStore.openRecordStore("continue",true);
							if(rd.getNumRecords()==0)
							{
							rd.addRecord(byRecord,0,byRecord.length);
												}
							else
							rd.setRecord(1, byRecord, 0, byRecord.length);
							rd.closeRecordStore();
				}
				catch (RecordStoreException e){}
				dis.setCurrent(BookList);


}








/**
 * Handles every command of every screen. Each branch compares c with a command field by identity,
 * and a branch whose field is still null never matches. The branches are separate if statements,
 * so after one runs the remaining comparisons still execute unless it returns. Most branches end
 * by making their screen current.
 */
public void commandAction(Command c,Displayable d)
	{
	  // Saves "path~nFlag*nReadByte" to record 1 of "continue" before going back, so
	  // continueCommand can reopen this position.
	  if (c == returnCommand)
	  {
	                byte[] byRecord = null;
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					DataOutputStream Dout = new DataOutputStream(bout);
					try
					{
					Dout.writeUTF(strTxtFileName+"~"+nFlag+"*"+nReadByte);
					byRecord=bout.toByteArray();
					}
					catch (IOException e){}
					try
					{
							RecordStore rd=null;
							rd=RecordStore.openRecordStore("continue",true);
							if(rd.getNumRecords()==0)
							{
							rd.addRecord(byRecord,0,byRecord.length);
												}
							else
							rd.setRecord(1, byRecord, 0, byRecord.length);
							rd.closeRecordStore();
					}
					catch (RecordStoreException e){}
		dis.setCurrent(BookList);
	 }


		if (c ==exitCommand) {
			  destroyApp(false);
			  notifyDestroyed();
			}
		if (c ==passCommand)
		{
		// The password is the full content of /pass.txt decoded as UTF-8. loadText gives "" for a
		// missing file and never null.
		String PassText = loadText("/pass.txt");
				if(PassText!=null)
				{
				String InputPass=passText.getString();
				String strRMS=null;
				try
				{
				// The typed characters are turned into ISO-8859-1 bytes, and those bytes are
				// decoded as UTF-8 before the comparison.
				strRMS=new String(InputPass.getBytes("ISO-8859-1"), "UTF-8");
				}
				catch (UnsupportedEncodingException e){}
				// The comparison is exact, so any trailing line break in the resource is part of
				// the password. A mismatch shows a three-second alert, after which the password
				// form is current again.
				if (strRMS.substring(0, strRMS.length() ).equals(PassText))
				{
			 		dis.setCurrent(ShowNameForm);
				}
				else
				{
					Alert alert=new Alert("错误", "密码输入错误", null, AlertType.INFO);
					alert.setTimeout(3000);
					dis.setCurrent(alert);
				}

				}

		}
		// Runs from the welcome form. It frees the welcome and password screens, creates most
		// reading and storage commands, builds the chapter list and applies saved settings.
		if(c==showList)
		{
				passForm=null;
				passText=null;
				passCommand=null;
				ShowNameForm=null;
				System.gc();

					// Start of the reading session; GetTime reports the minutes elapsed since this
					// moment.
					StartTime=System.currentTimeMillis();

				BookList=new List("选择书籍",List.IMPLICIT);
                // Entry 0 is the continue entry, so chapter N sits at index N and "/"+index+".txt"
                // names its text resource.
                BookList.append("继续上次阅读",null);
				ListGetData=new Command("打开",Command.SCREEN,1);
				ReturnGetDataList=new Command("返回",Command.SCREEN,1);
				SaveShuqian=new Command("保存书签",Command.SCREEN,1);
				OpenShuqian=new Command("打开书签",Command.SCREEN,1);

				GetTime=new Command("查看当前时间和章节",Command.SCREEN,1);
				GoToSearchEditCommand=new Command("进行搜索",Command.SCREEN,1);
				returnCommand=new Command("返回",Command.BACK,0);
				exitCommand=new Command("退出",Command.EXIT,1);
				EditData=new Command("保存片段并发送短信",Command.SCREEN,1);
				ReturnList=new Command("返回",Command.BACK,0);
				SaveData=new Command("保存文字",Command.SCREEN,1);
				GetData=new Command("打开存储的文字",Command.SCREEN,1);
				ReturnFromEdit=new Command("返回",Command.BACK,1);
				DelListData=new Command("删除存储的文字",Command.SCREEN,1);
				 showbook=new Command("从头阅读",Command.SCREEN,1);
				 BookList.addCommand(showbook);
				 BookList.addCommand(continueCommand);
				 BookList.addCommand(com_setDisplay);
				Image SelectBack=null;
				//背景样式
			try{SelectBack=Image.createImage( "/wenxin.png" );}catch(IOException e){SelectBack=null;}
				// The picture background command is offered only when /wenxin.png can be loaded.
				if(SelectBack!=null)
				{
					setPicBackCom=new Command("设置图片背景",Command.SCREEN,1);
					BookList.addCommand(setPicBackCom);
				}

                BookList.addCommand(setProgressCom);
                BookList.addCommand(GetData);
                BookList.addCommand(OpenShuqian);
				BookList.addCommand(GoToSearchEditCommand);
				BookList.addCommand(exitCommand);
				BookList.setCommandListener(this);
				// Appends one entry per title resource /title1.txt, /title2.txt and so on,
				// stopping at the first missing index. Each probe stream is closed, and the title
				// is read again through loadText.
				Integer itemp=new Integer(1);
				String strTitle = null;
				String strText = null;
                strTitle="/title"+itemp.toString()+".txt";
				InputStream in = this.getClass().getResourceAsStream(strTitle);
				if (in != null)
					{
					while(in!=null)
					{
					try
					{
						in.close();in=null;
					}
					catch(IOException e){}
					strText = loadText(strTitle);
                    BookList.append(strText,null);
					int nTemp=itemp.intValue()+1;
					itemp=new Integer(nTemp);
					strTitle="/title"+itemp.toString()+".txt";
					in = this.getClass().getResourceAsStream(strTitle);
					}
				}

				// 10 marks a setting that was never saved. No mapping branch below matches it, so
				// the field defaults or the /size.txt choice stay in effect.
				int CSetBack=10,CSetProgress=10,CPosProgress=10,CSetTextSize=10,CSetTextStyle=10,CSetTextColour=10,CSetTextBackColour=10;
				// Record layout of "setDis": 1 background colour, 2 text colour, 3 font size, 4
				// font style, 5 backlight mode. It must match the order of the SaveMyRMS calls
				// under com_setDisplayApply.
				if(ReadMyRMS("setDis",1)!="")
                CSetTextBackColour=Integer.parseInt(ReadMyRMS("setDis",1));
				if(ReadMyRMS("setDis",2)!="")
				CSetTextColour=Integer.parseInt(ReadMyRMS("setDis",2));
				if(ReadMyRMS("setDis",3)!="")
				CSetTextSize=Integer.parseInt(ReadMyRMS("setDis",3));
				if(ReadMyRMS("setDis",4)!="")
				CSetTextStyle=Integer.parseInt(ReadMyRMS("setDis",4));

				if(ReadMyRMS("setPro",1)!="")
				CSetProgress=Integer.parseInt(ReadMyRMS("setPro",1));
				if(ReadMyRMS("setPro",2)!="")
				CPosProgress=Integer.parseInt(ReadMyRMS("setPro",2));

				if(ReadMyRMS("setPicBack",1)!="")
				CSetBack=Integer.parseInt(ReadMyRMS("setPicBack",1));

				// A saved backlight mode other than 0 starts the thread created in the
				// constructor.
				if(ReadMyRMS("setDis",5)!="")
				{
					LightStyle = Integer.parseInt(ReadMyRMS("setDis",5));
					if(LightStyle!= 0)
						lThread.start();
				}

				// These indexes follow the entry order of ColourGrop in the display settings form.
				if(CSetTextBackColour==0)
				{
				BlackColourRed=255;
				BlackColourGreen=255;
				BlackColourBlue=255;
				}
				if(CSetTextBackColour==1)
				{
				BlackColourRed=0;
				BlackColourGreen=0;
				BlackColourBlue=0;
				}
				if(CSetTextBackColour==2)
				{
				BlackColourRed=255;
				BlackColourGreen=128;
				BlackColourBlue=255;
				}
				if(CSetTextBackColour==3)
				{
				BlackColourRed=255;
				BlackColourGreen=255;
				BlackColourBlue=0;
				}
				if(CSetTextBackColour==4)
				{
				BlackColourRed=255;
				BlackColourGreen=0;
				BlackColourBlue=0;
				}
				if(CSetTextBackColour==5)
				{
				BlackColourRed=0;
				BlackColourGreen=128;
				BlackColourBlue=0;
				}
				if(CSetTextBackColour==6)
				{
				BlackColourRed=0;
				BlackColourGreen=0;
				BlackColourBlue=255;
				}


				// These indexes follow TextColourGrop, where 0 is black and 1 is white, the
				// reverse of the background order.
				if(CSetTextColour==0)
				{
				TextColourRed=0;
				TextColourGreen=0;
				TextColourBlue=0;
				}
				if(CSetTextColour==1)
				{
				TextColourRed=255;
				TextColourGreen=255;
				TextColourBlue=255;
				}
				if(CSetTextColour==2)
				{
				TextColourRed=255;
				TextColourGreen=128;
				TextColourBlue=255;
				}
				if(CSetTextColour==3)
				{
				TextColourRed=255;
				TextColourGreen=255;
				TextColourBlue=0;
				}
				if(CSetTextColour==4)
				{
				TextColourRed=255;
				TextColourGreen=0;
				TextColourBlue=0;
				}
				if(CSetTextColour==5)
				{
				TextColourRed=0;
				TextColourGreen=128;
				TextColourBlue=0;
				}
				if(CSetTextColour==6)
				{
				TextColourRed=0;
				TextColourGreen=0;
				TextColourBlue=255;
				}

				// Index 0 is medium, matching the first entry of FontSizeGrop.
				if(CSetTextSize==0)
				FontSize=Font.SIZE_MEDIUM;
				if(CSetTextSize==1)
				FontSize=Font.SIZE_SMALL;
				if(CSetTextSize==2)
				FontSize=Font.SIZE_LARGE;

				if(CSetTextStyle==0)
				FontStyle=Font.STYLE_PLAIN;
				if(CSetTextStyle==1)
				FontStyle=Font.STYLE_BOLD;
				if(CSetTextStyle==2)
				FontStyle=Font.STYLE_ITALIC;
				if(CSetTextStyle==3)
				FontStyle=Font.STYLE_UNDERLINED;



				// Progress bar colour uses the seven-entry order of ProgressColourGrop, the same
				// as the background.
				if(CSetProgress==0)
				{
				ProgressColourRed=255;
				ProgressColourGreen=255;
				ProgressColourBlue=255;
				}
				if(CSetProgress==1)
				{
				ProgressColourRed=0;
				ProgressColourGreen=0;
				ProgressColourBlue=0;
				}
				if(CSetProgress==2)
				{
				ProgressColourRed=255;
				ProgressColourGreen=128;
				ProgressColourBlue=255;
				}
				if(CSetProgress==3)
				{
				ProgressColourRed=255;
				ProgressColourGreen=255;
				ProgressColourBlue=0;
				}
				if(CSetProgress==4)
				{
				ProgressColourRed=255;
				ProgressColourGreen=0;
				ProgressColourBlue=0;
				}
				if(CSetProgress==5)
				{
				ProgressColourRed=0;
				ProgressColourGreen=128;
				ProgressColourBlue=0;
				}
				if(CSetProgress==6)
				{
				ProgressColourRed=0;
				ProgressColourGreen=0;
				ProgressColourBlue=255;
				}

				// Position index 0 maps to "w" and 1 to "r"; setProgressApplyCom uses the same
				// mapping.
				if(CPosProgress==0)strProgress="w";
				if(CPosProgress==1)strProgress="r";	

				// A picture background overrides the saved text colour so text stays readable:
				// black for none (0), red for index 4, white for the rest. setPicBackApplyCom
				// applies the same mapping.
				if(CSetBack!=10)
				{
					if(CSetBack==0)
					{
						TextColourRed=0;
						TextColourGreen=0;
						TextColourBlue=0;
						nBack=CSetBack;
					}
					else if(CSetBack==4)
					{
						TextColourRed=245;
						TextColourGreen=0;
						TextColourBlue=0;
						nBack=CSetBack;
					}
					else
					{
						TextColourRed=255;
						TextColourGreen=255;
						TextColourBlue=255;
						nBack=CSetBack;
					}
				}

				   BookList.setTicker(aTicker);
				dis.setCurrent(BookList);

						}
	  // Opens the selected chapter from its start. Index 0, the continue entry, is ignored here.
	  if (c==showbook)
	  {
	   	 if(0!=BookList.getSelectedIndex())
				{
				strTxtFileName="/"+BookList.getSelectedIndex()+".txt";
				bookCanvas=new ShowBookCanvas(this,strTxtFileName);
				bookCanvas.addCommand(EditData);
				bookCanvas.addCommand(SaveShuqian);
            int nExist=0;
				// A /picI.txt resource belongs to this chapter when its text before the first "*"
				// is the chapter number. When it also holds a "~", the number after it is stored
				// in PicNum[I-1]. Any match enables the illustration command.
				for(int i=1;this.getClass().getResourceAsStream("/pic"+i+".txt")!=null;i++)
				{
					if(("/"+GetBookTitle(loadText("/pic"+i+".txt"),"*")+".txt")
					.equals(strTxtFileName))
					{

						if(GetBookText(loadText("/pic"+i+".txt"),"~")!=null)
						PicNum[i-1]=Integer.parseInt(GetBookText(loadText("/pic"+i+".txt"),"~"));
						nExist=1;
					}
				}

				if(nExist!=0)
				{
				ShowPicFormCom=new Command("查看插图",Command.SCREEN,1);
				bookCanvas.addCommand(ShowPicFormCom);
				}

				System.gc();
				bookCanvas.addCommand(com_QuickJump);
				bookCanvas.addCommand(com_Timer);
				bookCanvas.addCommand(GetTime);
				bookCanvas.addCommand(returnCommand);
				bookCanvas.setCommandListener(this);
				dis.setCurrent(bookCanvas);
						}

	  }



	  // Returns to the chapter list. It is also the back command of the progress and picture
	  // background forms.
	  if (c == ReturnList)
	  {
		dis.setCurrent(BookList);
	 }


//显示保存的所有的文字
        if (c == GetData)
        {
       // 新创建一个列表的组件,用于显示保存的字段
        SaveDataList=new List("选择要看的片段",List.IMPLICIT);
	    // Each record of "mysavebook" is "name*text", as written by com_saveName; only the name
	    // goes into the list.
	    RecordStore rd=null;
	    RecordEnumeration re=null;
	    try
	    {
			rd=RecordStore.openRecordStore("mysavebook", true);
			re=rd.enumerateRecords(null,null,false);
			// The list and its commands are set and shown inside the loop, so with no saved
			// records the current screen stays unchanged.
			while(re.hasNextElement())
				{
					byte[] byLoadRecord = null;
					int i=re.nextRecordId();
					byLoadRecord = new byte[rd.getRecordSize(i)];
					byLoadRecord = rd.getRecord(i);
					String strRecord = null;
					try
					{
					 strRecord=new DataInputStream(new ByteArrayInputStream (byLoadRecord)).readUTF();
					}
                     catch (IOException e)
						{
						Alert alert=new Alert("错误", "读取数据步骤一失败", null, AlertType.INFO);
						alert.setTimeout(3000);
						dis.setCurrent(alert);
						}

		    // The text before the first "*" names the record's entry.
		    for(int j=0;j<strRecord.length();j++)
	            if(strRecord.substring(j,j+1).equals("*"))
				{
				SaveDataList.append(strRecord.substring(0,j),null);
				break;
				}

		    SaveDataList.addCommand(ListGetData);
			SaveDataList.addCommand(DelListData);
            SaveDataList.addCommand(ReturnList);
			SaveDataList.setCommandListener(this);
			dis.setCurrent(SaveDataList);
                }

		  }catch(RecordStoreException e){}

		}


		// Finds the record whose name equals the selected entry and shows its text. strBookText
		// also takes that text, so later default names come from it.
		if(c==ListGetData)
{

    RecordStore rd=null;
    RecordEnumeration re=null;
    try
	{
			rd=RecordStore.openRecordStore("mysavebook", true);
	        re=rd.enumerateRecords(null,null,false);
			while(re.hasNextElement())
				{
		    byte[] byLoadRecord = null;
		    int i=re.nextRecordId();
            byLoadRecord = new byte[rd.getRecordSize(i)];
    	    byLoadRecord = rd.getRecord(i);
			String strRecord=null;
	        try
{

                   strRecord=new DataInputStream(new ByteArrayInputStream (byLoadRecord)).readUTF();
}
            catch (IOException e)
{
            		Alert alert=new Alert("错误", "读取数据步骤一失败", null, AlertType.INFO);
					alert.setTimeout(3000);
					dis.setCurrent(alert);
			}

            for(int j=0;j<strRecord.length();j++)
			{
					if(strRecord.substring(j,j+1).equals("*")&&strRecord.substring(0,j).equals(SaveDataList.getString(SaveDataList.getSelectedIndex())))
		            {
						strBookText=strRecord.substring(j+1,strRecord.length());
				        // Capacity is the record length plus 200, leaving room beyond the saved
				        // text.
				        text1=new TextBox("保存的文字", null,strRecord.length()+200, TextField.ANY );
                        text1.setString(strRecord.substring(j+1,strRecord.length()));
                        text1.addCommand(SendSmsCommand);
                        text1.addCommand(ReturnGetDataList);
                        text1.setCommandListener(this);
					   	System.gc();
			            dis.setCurrent(text1);
					}

		   }

		   }

             }catch(RecordStoreException e){}


		}
		// Drops text1, so that SendSmsCommandCancel later goes back to text0.
		if (c ==ReturnGetDataList)
		{
            text1=null;
			System.gc();
				dis.setCurrent(SaveDataList);
		}
		 // Builds the interval form. Its NUMERIC field starts at 4 seconds.
		 if(c==com_Timer)
		{
			com_TimerTaskOK=new Command("确定",Command.SCREEN,0);
			com_TimerTaskCancel=new Command("返回",Command.BACK,0);
			TimerTaskForm=new Form("输入翻页间隔时间，默认为4,单位为秒");

			TimerTaskText=new TextField(null,"4",32,TextField.NUMERIC);
			TimerTaskForm.append(TimerTaskText);
			TimerTaskForm.addCommand(com_TimerTaskOK);
			TimerTaskForm.addCommand(com_TimerTaskCancel);
			TimerTaskForm.setCommandListener(this);
			System.gc();
			dis.setCurrent(TimerTaskForm);
		}

		if(c==com_TimerTaskOK)
		{
			// A timer already running is cancelled first, so FIRE stops the one made here.
			Stoprepaintcan();
        	aTimer=new Timer();
			aTimerTask=new ClockTimerTask(this);
			TimerTaskText.getString();
			// The interval is read in seconds and scheduled in milliseconds at a fixed rate, so 4
			// gives 4000 ms. The first page turn comes 10 ms after scheduling.
			aTimer.scheduleAtFixedRate(aTimerTask,10,Integer.parseInt(TimerTaskText.getString())*1000);
			System.gc();
			dis.setCurrent(bookCanvas);
		}
		if(c==com_TimerTaskCancel)
		{
			System.gc();
			dis.setCurrent(bookCanvas);
		}


		// Only the first record with a matching name is deleted, together with the selected list
		// entry. The loop stops there, so later records with the same name stay.
		if (c==DelListData)
        {
            RecordStore rd=null;
            RecordEnumeration re=null;
            try
			{
    				rd=RecordStore.openRecordStore("mysavebook", true);
					re=rd.enumerateRecords(null,null,false);
					while(re.hasNextElement())
{
					byte[] byLoadRecord = null;
					int i=re.nextRecordId();
					byLoadRecord = new byte[rd.getRecordSize(i)];
					byLoadRecord = rd.getRecord(i);
					String strRecord=null;

					try
{
                                  strRecord=new DataInputStream(new ByteArrayInputStream (byLoadRecord)).readUTF();
}
                                 catch (IOException e)
{
                                                   Alert alert=new Alert("错误", "读取数据步骤一失败", null, AlertType.INFO);
                                                   alert.setTimeout(3000);
                                                 dis.setCurrent(alert);
}
                                         // The record whose name, the text before its first "*",
                                         // is the selected entry is deleted.
                                         String TempStr=strRecord.substring(0,strRecord.indexOf("*")+1);
            if (TempStr.equals(SaveDataList.getString(SaveDataList.getSelectedIndex())+"*"))
{
                                                 rd.deleteRecord(i);
                                                 SaveDataList.delete(SaveDataList.getSelectedIndex());
                                                 System.gc();
                                                 break;
			}
		   }

             }catch(RecordStoreException e){}

		}

		// Opens the bookmark name form. strBookText must already hold the current page text.
		if (c ==SaveShuqian)
		{
			String strGet=null;
			//取当前文字的前6个字作为默认的保存名字
			if(strBookText.length()>6)
			strGet=strBookText.substring(0,6);
			else
			strGet=strBookText;
			BookMarkerNameForm=null;
		 	BookMarkerNameForm=new Form("输入存储名字");
			BookMarkerNameText=new TextField(null, strGet, 32, TextField.ANY);
			com_SaveBookMarkerOk=new Command("确定",Command.SCREEN,0);
			com_SaveBookMarkerCancel=new Command("返回",Command.BACK,1);
			BookMarkerNameForm.append(BookMarkerNameText);
			BookMarkerNameForm.addCommand(com_SaveBookMarkerOk);
			BookMarkerNameForm.addCommand(com_SaveBookMarkerCancel);
			BookMarkerNameForm.setCommandListener(this);
			System.gc();
			dis.setCurrent(BookMarkerNameForm);


		}
		// Lists bookmark names from "mysavebookmarker", each the text before the record's first
		// "*". The list is shown even when the store is empty or could not be read.
		if (c ==OpenShuqian)
		{
			ShowBookMarkerList=new List("选择存储书签",List.IMPLICIT);
			RecordStore rd=null;
			RecordEnumeration re=null;
				try
			{
				rd=RecordStore.openRecordStore("mysavebookmarker", true);
				re=rd.enumerateRecords(null,null,false);
				while(re.hasNextElement())
					{
					byte[] byLoadRecord = null;
					int i=re.nextRecordId();
					byLoadRecord = new byte[rd.getRecordSize(i)];
					byLoadRecord = rd.getRecord(i);
					String strRecord = null;
					try
					{
					 strRecord=new DataInputStream(new ByteArrayInputStream (byLoadRecord)).readUTF();
					}
                     catch (IOException e)
						{
						Alert alert=new Alert("错误", "读取数据步骤一失败", null, AlertType.INFO);
						alert.setTimeout(3000);
						dis.setCurrent(alert);
						}
					for(int j=0;j<strRecord.length();j++)
	                    if(strRecord.substring(j,j+1).equals("*"))
						{
							ShowBookMarkerList.append(strRecord.substring(0,j),null);
							break;
						}
	  		  }
			   }catch(RecordStoreException e)
			   {
				Alert alert=new Alert("错误", "读取数据失败", null, AlertType.INFO);
				alert.setTimeout(3000);
				dis.setCurrent(alert);
			   }
			   com_OpenBookMarkerOk=new Command("确定",Command.SCREEN,0);
			   com_DelBookMarker=new Command("删除",Command.SCREEN,0);
			   com_OpenBookMarkerCancel=new Command("返回",Command.BACK,0);
			   ShowBookMarkerList.addCommand(com_OpenBookMarkerOk);
			   ShowBookMarkerList.addCommand(com_DelBookMarker);
			   ShowBookMarkerList.addCommand(com_OpenBookMarkerCancel);
			   ShowBookMarkerList.setCommandListener(this);
			   System.gc();
			   dis.setCurrent(ShowBookMarkerList);


		}
			// Shows the first illustration of the current chapter. The image is "/I.png", and its
			// caption is the text after the first "*" of /picI.txt. nPic keeps that index, so the
			// next and previous commands step from it.
			if (c==ShowPicFormCom)
{
		  PreviousPicFormCom=new Command("上一张图片",Command.SCREEN,1);
		  NextPicFormCom=new Command("下一张图片",Command.SCREEN,1);
		  nPic=0;
		  for(nPic++;this.getClass().getResourceAsStream("/pic"+nPic+".txt")!=null;nPic++)
{
			if(("/"+GetBookTitle(loadText("/pic"+nPic+".txt"),"*")+".txt")
					.equals(strTxtFileName))
                          {

                  try
{
				Image helloImage=Image.createImage( "/"+nPic+".png" );
				ImageItem imageItem=new ImageItem(GetBookText(loadText("/pic"+nPic+".txt"),"*"),
						helloImage, ImageItem.LAYOUT_CENTER,"" );
				imageForm=new Form("查看插图");
				imageForm.append(imageItem);
		  		imageForm.addCommand(NextPicFormCom);
				imageForm.addCommand(PreviousPicFormCom);
				imageForm.addCommand(com_TimerTaskCancel);
				imageForm.setCommandListener(this);

}
		  catch(Exception e)
{
				   }

				break;
			}

			}
		System.gc();
			dis.setCurrent(imageForm);
}
	// Moves nPic past the current picture and scans forward for the next one that belongs to this
	// chapter. The form for no illustration is built first, so it stays current when the scan
	// finds none.
	if (c==NextPicFormCom)
  {
  			imageForm=new Form("无插图");
			imageForm.addCommand(PreviousPicFormCom);
			imageForm.addCommand(com_TimerTaskCancel);
			imageForm.setCommandListener(this);
   	nPic++;
      InputStream in=null;
	  // The probe decides between scanning and the no-picture form; the stream itself is not read.
	  in=this.getClass().getResourceAsStream("/pic"+nPic+".txt");
	  if(in!=null)
	  {
      while(this.getClass().getResourceAsStream("/pic"+nPic+".txt")!=null)
{
			if(("/"+GetBookTitle(loadText("/pic"+nPic+".txt"),"*")+".txt")
					.equals(strTxtFileName))
			{
				  try
				  {

					Image helloImage=Image.createImage( "/"+nPic+".png" );
					ImageItem imageItem=new ImageItem(GetBookText(loadText("/pic"+nPic+".txt"),"*"),
					helloImage, ImageItem.LAYOUT_CENTER,"" );
					imageForm=new Form("查看插图");
					imageForm.append(imageItem);
					imageForm.addCommand(NextPicFormCom);
					imageForm.addCommand(PreviousPicFormCom);
					imageForm.addCommand(com_TimerTaskCancel);
					imageForm.setCommandListener(this);
					break;
					 }
				 catch(Exception e)
{
					// An image that fails to load gives a form with only the back and previous
					// commands.
					imageForm=new Form("无图片");
					imageForm.addCommand(PreviousPicFormCom);
					imageForm.addCommand(com_TimerTaskCancel);
					imageForm.setCommandListener(this);
					break;
				}
			}
			// Indexes of other chapters are skipped. After a scan that finds nothing, nPic rests
			// on the first missing index.
			nPic++;
		  }
	  }
	  else
	  {
		imageForm=new Form("无图片");
		imageForm.addCommand(PreviousPicFormCom);
		imageForm.addCommand(com_TimerTaskCancel);
		imageForm.setCommandListener(this);

	  }
	System.gc();

	dis.setCurrent(imageForm);
  }
  	// Mirror of the next branch. nPic moves down, and the scan steps back until it reaches a
  	// picture of this chapter or an index with no resource.
  	if (c==PreviousPicFormCom)
  {
	String strTitleTemp=loadText("/title"+strTxtFileName.substring(1,strTxtFileName.length()));
	strTitleTemp=strTitleTemp.trim();

			imageForm=new Form("无插图");
			imageForm.addCommand(NextPicFormCom);
			imageForm.addCommand(com_TimerTaskCancel);
			imageForm.setCommandListener(this);

   	nPic--;
      InputStream in=null;
	  in=this.getClass().getResourceAsStream("/pic"+nPic+".txt");
	  if(in!=null)
	  {
      while(this.getClass().getResourceAsStream("/pic"+nPic+".txt")!=null)
{
			if(("/"+GetBookTitle(loadText("/pic"+nPic+".txt"),"*")+".txt")
					.equals(strTxtFileName))
                        {
                          try
{

						imageForm=new Form("查看插图");
				Image helloImage=Image.createImage( "/"+nPic+".png" );//加载原图
                ImageItem imageItem=new ImageItem(GetBookText(loadText("/pic"+nPic+".txt"),"*"),helloImage,ImageItem.LAYOUT_CENTER,"" );
		  		imageForm.append(imageItem);
		  		imageForm.addCommand(NextPicFormCom);
				imageForm.addCommand(PreviousPicFormCom);
				imageForm.addCommand(com_TimerTaskCancel);
				imageForm.setCommandListener(this);
	  			break;
				 }catch(Exception e)
				 {
						imageForm=new Form("无插图");
						imageForm.addCommand(NextPicFormCom);
						imageForm.addCommand(com_TimerTaskCancel);
						imageForm.setCommandListener(this);
						break;
					 }
			 }
nPic--;
		  }
	  }
	  else
	  {
		imageForm=new Form("无插图");

		imageForm.addCommand(NextPicFormCom);
		imageForm.addCommand(com_TimerTaskCancel);
		imageForm.setCommandListener(this);

	  }
	System.gc();

	dis.setCurrent(imageForm);
  		

	}
			// Shows a summary: the current date and time, the chapter's title resource with its
			// length, nFlag as the amount read, and the session length.
			if(c==GetTime)
{
	Calendar cal = Calendar.getInstance();
	int nyear = Calendar.getInstance().get(Calendar.YEAR);
	// Calendar months start at 0, so 1 is added.
	int nmonth= cal.get(Calendar.MONTH)+1;
	int nday= cal.get(Calendar.DATE);
	int nhour= cal.get(Calendar.HOUR_OF_DAY);
	int nminute= cal.get(Calendar.MINUTE);
	String strShowTime="  当前时间："+nyear+"年"+nmonth+"月"+nday+"日"+nhour+"时"+nminute+"分";
	  //显示当前的时间、章节、阅读时间

		strShowTime=strShowTime+"  \n\r当前章节名字和字数："+loadText("/title"+strTxtFileName.substring(1,strTxtFileName.length()));

		strShowTime=strShowTime+"   \n\r已经阅读字数："+nFlag;


		// Milliseconds since StartTime are divided by 60000 in integer arithmetic, so 150000 ms
		// shows 2 minutes.
		strShowTime=strShowTime+"   \n\r你已经阅读了"+(System.currentTimeMillis()-StartTime)/(1000*60)+"分钟";
		// The capacity equals the text length, so the box starts full.
		TextBox strShowTimeBox=new TextBox( "查看时间", strShowTime,strShowTime.length(), TextField.ANY );
		strShowTimeBox.addCommand(ReturnFromEdit);
		strShowTimeBox.setCommandListener(this);
		System.gc();
		dis.setCurrent(strShowTimeBox);



	}
	   // Builds the search form from the chapter list; com_SearchOk reads its choices.
	   if(c==GoToSearchEditCommand)
	  {
					searchForm=new Form("开始搜索");
					strSearchText=new TextField("输入要搜索的文字", null, 100,TextField.ANY);
					searchPos=new ChoiceGroup("搜索的位置",ChoiceGroup.POPUP);
					searchPos.append("选中的章节正文",null);
					searchPos.append("所有的标题",null);
					ReturnNum=new ChoiceGroup("显示搜索结果",ChoiceGroup.POPUP);
					ReturnNum.append("显示所有搜索结果",null);
					ReturnNum.append("分页显示搜索结果",null);
					com_SearchOk=new Command("确定",Command.SCREEN,1);
					com_SearchCancel=new Command("返回",Command.BACK,0);
					searchForm.append(strSearchText);
					searchForm.append(searchPos);
					searchForm.append(ReturnNum);
					searchForm.addCommand(com_SearchOk);
					searchForm.addCommand(com_SearchCancel);
					searchForm.setCommandListener(this);
					System.gc();
					dis.setCurrent(searchForm);
	  }
	  if(c==com_SearchOk)
	  {
		ShowSearchReturn=new List("搜索到的内容",List.IMPLICIT);
	  	com_OpenSearchListSelect=new Command("打开",Command.SCREEN,0);
		com_NextPage=new Command("下一页",Command.SCREEN,0);
		if(searchPos.getSelectedIndex()==0)
	  	{
				// The shared stream is opened on the chapter selected in BookList, so a chapter
				// rather than the continue entry must be selected. LoadSelChar and SkipSelChar
				// read from this field.
				in=this.getClass().getResourceAsStream("/"+BookList.getSelectedIndex()+".txt");
				String strTempStr="";
				String strTempShow="";
				int nTextPos2=0;
				try
				{
					String strTempLoad="";int nSearchNum=0;
					// Reads 100-character chunks until LoadSelChar returns its "" end value.
					// nTextPos2 counts the chunks already searched.
					while((strTempLoad=LoadSelChar(100))!="")
					{
						//分页显示时满10条结果就停下并加上下一页命令
						if(ReturnNum.getSelectedIndex()!=0&&nSearchNum>=10)
						{
							PreSearchPos=nTextPos2+1;
							ShowSearchReturn.addCommand(com_OpenSearchListSelect);
							ShowSearchReturn.addCommand(com_OpenBookMarkerCancel);
							ShowSearchReturn.addCommand(com_NextPage);
							ShowSearchReturn.setCommandListener(this);
							System.gc();
							dis.setCurrent(ShowSearchReturn);
							return;
						}
						// The carried tail of the previous text is placed before the new chunk, so
						// a match that spans two chunks is found.
						strTempShow=strTempStr+strTempLoad;
						for(int i=0;i<strTempShow.length();i++)
						{
							// Stops once the pattern would run past the end of the joined text.
							if(i+strSearchText.getString().length()>strTempShow.length())break;
							if(strTempShow.substring(i,i+strSearchText.getString().length()).equals(strSearchText.getString()))
							{
								if(strTempStr.equals(""))
								{
								// Without a carried tail, the match position is i plus 100 per
								// earlier chunk. With a tail, its length is subtracted: a
								// 3-character tail, nTextPos2 2 and i 5 give 5 + 200 - 3 = 202.
								// Positions count characters as LoadSelChar does, without CR and
								// LF.
								ShowSearchReturn.append("第"+(i+nTextPos2*100)+"个字:"+
								strTempShow.substring(i,i+strSearchText.getString().length()),null);
								}
								else
								{
								ShowSearchReturn.append("第"+(i+nTextPos2*100-strTempStr.length())+"个字:"+
								strTempShow.substring(i,i+strSearchText.getString().length()),null);
								}
								nSearchNum++;
							}
						}

                // Unless the joined text ends with the pattern, its last pattern-length characters
                // become the carry; otherwise the carry keeps its value, so a match lying wholly
                // in the carry is not counted twice. Text shorter than the pattern makes substring
                // throw, and the catch below then shows the matches found so far.
                if(!strTempShow.substring(strTempShow.length()-strSearchText.getString().length(),strTempShow.length()).equals(strSearchText.getString()))
                strTempStr=strTempShow.substring(strTempShow.length()-strSearchText.getString().length(),strTempShow.length());

						nTextPos2++;
								// A page ends with the chunk in which it reached ten results.
								if(ReturnNum.getSelectedIndex()!=0&&nSearchNum>=10)
								{
									// The page stops after the chunk that reached ten matches.
									// PreSearchPos records the chunks used up and strSearchTemp
									// the carry, so com_NextPage can resume from the same stream.
									// With the tenth match in the fourth chunk, PreSearchPos is 4.
									PreSearchPos=nTextPos2;
									ShowSearchReturn.addCommand(com_OpenSearchListSelect);
									ShowSearchReturn.addCommand(com_OpenBookMarkerCancel);
									ShowSearchReturn.addCommand(com_NextPage);
									ShowSearchReturn.setCommandListener(this);
									System.gc();
									dis.setCurrent(ShowSearchReturn);
									strSearchTemp=strTempStr;
									return;
								}
					}
				}
				catch(Exception e){}
		   		// All matches were listed or the chapter ended, so no next-page command is added.
		   		ShowSearchReturn.addCommand(com_OpenSearchListSelect);
				ShowSearchReturn.addCommand(com_OpenBookMarkerCancel);
				ShowSearchReturn.setCommandListener(this);
				in=null;
				System.gc();
				dis.setCurrent(ShowSearchReturn);

	  	}else
	{
		// Title search lists one entry per occurrence, so a title holding the pattern twice
		// appears twice. Each entry puts the chapter index before "章".
		ShowSearchReturn=new List("搜索到的内容",List.IMPLICIT);
		for(int nIndex=1;nIndex<BookList.size();nIndex++)
		{
			String s=BookList.getString(nIndex);
			for (int j=0;j<s.length();j++)
			{
		  		if(j+strSearchText.getString().length()>s.length())break;
		  		if(s.substring(j,j+strSearchText.getString().length()).
		  	   		equals(strSearchText.getString()))
				ShowSearchReturn.append("第"+(nIndex)+"章 "+s,null);
			}
		}
		com_OpenSearchTitle=new Command("打开",Command.SCREEN,0);
		ShowSearchReturn.addCommand(com_OpenSearchTitle);
  		ShowSearchReturn.addCommand(com_OpenBookMarkerCancel);
		ShowSearchReturn.setCommandListener(this);
		dis.setCurrent(ShowSearchReturn);
	}
}

	  // Takes the chapter number between the first character and "章": "第12章 ..." gives "12" and
	  // "/12.txt". BookList's selection is left unchanged.
	  if(c==com_OpenSearchTitle)
	  {

	  		int j=0;
			for(j=0;j<ShowSearchReturn.getString(ShowSearchReturn.getSelectedIndex()).length();j++)
			{
				if(ShowSearchReturn.getString(ShowSearchReturn.getSelectedIndex()).substring(j,j+1).equals("章"))break;
			}
			strTxtFileName="/"+ShowSearchReturn.getString(ShowSearchReturn.getSelectedIndex()).substring(1,j)+".txt";

			bookCanvas=new ShowBookCanvas(this,strTxtFileName);
			bookCanvas.addCommand(EditData);
			bookCanvas.addCommand(SaveShuqian);
						for(int i=1;this.getClass().getResourceAsStream("/pic"+i+".txt")!=null;i++)
			{
if(("/"+GetBookTitle(loadText("/pic"+i+".txt"),"*")+".txt")
			.equals(strTxtFileName))
{
				ShowPicFormCom=new Command("查看插图",Command.SCREEN,1);
				bookCanvas.addCommand(ShowPicFormCom);
				break;
}
			}
				System.gc();
				bookCanvas.addCommand(com_QuickJump);
				bookCanvas.addCommand(com_Timer);
				bookCanvas.addCommand(GetTime);
				bookCanvas.addCommand(returnCommand);
				bookCanvas.setCommandListener(this);
				dis.setCurrent(bookCanvas);
	  }
		// Continues the paged search from where the previous page stopped, using the shared
		// stream, the saved carry and PreSearchPos. A match at i in chunk nTextPos2 of this page
		// is at i + 100 × (nTextPos2 + PreSearchPos), minus the carry length when there is one.
		// PreSearchPos 4, chunk 0, i 7 and no carry give 407.
		if(c==com_NextPage)
{
			int nTextPos2=0;
			String strTempStr="";
			String strTempShow="";
			ShowSearchReturn=new List("搜索到的内容",List.IMPLICIT);
			try
			{
					String strTempLoad="";int nSearchNum=0;
					strTempStr=strSearchTemp;
					while((strTempLoad=LoadSelChar(100))!="")
					{
				   		if(nSearchNum>=10)
						{
							PreSearchPos=PreSearchPos+nTextPos2;
							ShowSearchReturn.addCommand(com_OpenSearchListSelect);
							ShowSearchReturn.addCommand(com_OpenBookMarkerCancel);
							ShowSearchReturn.addCommand(com_NextPage);
							ShowSearchReturn.setCommandListener(this);
							System.gc();
							dis.setCurrent(ShowSearchReturn);
							return;
						}
						strTempShow=strTempStr+strTempLoad;
						for(int i=0;i<strTempShow.length();i++)
						{
							if(i+strSearchText.getString().length()>strTempShow.length())break;
							if(strTempShow.substring(i,i+strSearchText.getString().length())
							.equals(strSearchText.getString()))
							{
								if(strTempStr.equals(""))
								{
									ShowSearchReturn.append("第"+(i+nTextPos2*100+PreSearchPos*100)+"个字:"+
									strTempShow.substring(i,i+strSearchText.getString().length()),null);
								}
								else
								{
									ShowSearchReturn.append("第"+(i+nTextPos2*100+PreSearchPos*100-strTempStr.length())+"个字:"+
									strTempShow.substring(i,i+strSearchText.getString().length()),null);
								}
								nSearchNum++;
							}
						}

if(!strTempShow.substring(strTempShow.length()-strSearchText.getString().length(),strTempShow.length())
.equals(strSearchText.getString()))
strTempStr=strTempShow.substring(strTempShow.length()-strSearchText.getString().length(),strTempShow.length());
						nTextPos2++;
								if(nSearchNum>=10)
								{
									// PreSearchPos grows by the chunks this page used, so the
									// following page keeps counting from the start of the chapter.
									PreSearchPos=PreSearchPos+nTextPos2;
									ShowSearchReturn.addCommand(com_OpenSearchListSelect);
									ShowSearchReturn.addCommand(com_OpenBookMarkerCancel);
									ShowSearchReturn.addCommand(com_NextPage);
									ShowSearchReturn.setCommandListener(this);
									System.gc();
									dis.setCurrent(ShowSearchReturn);
									strSearchTemp=strTempStr;
									return;
								}
}
		   				ShowSearchReturn.addCommand(com_OpenSearchListSelect);
						ShowSearchReturn.addCommand(com_OpenBookMarkerCancel);
						ShowSearchReturn.setCommandListener(this);

			   			System.gc();
						dis.setCurrent(ShowSearchReturn);

			}catch(Exception e)
{
		   				// Any failure still shows the matches gathered for this page, without a
		   				// next-page command.
		   				ShowSearchReturn.addCommand(com_OpenSearchListSelect);
						ShowSearchReturn.addCommand(com_OpenBookMarkerCancel);
						ShowSearchReturn.setCommandListener(this);
			   			System.gc();
						dis.setCurrent(ShowSearchReturn);
						return;
}


	}


	  if(c==com_SearchCancel)
	  {
		System.gc();
		dis.setCurrent(BookList);

	  }
	  // Parses the position between the first character and "个" from an entry such as
	  // "第202个字:...", then reopens the chapter text. Skipping 202 characters leaves the stream at
	  // the match, and the next 100 characters become the preview.
	  if(c==com_OpenSearchListSelect)
	  {
				com_OpenSearch_Book=new Command("从这里看书",Command.SCREEN,0);
				com_ReturnSearchList=new Command("返回搜索列表",Command.SCREEN,0);
				String strGetSearch=ShowSearchReturn.getString(ShowSearchReturn.getSelectedIndex());
				ShowSearchstrTextBox=new TextBox("搜索到的片段",null,100,TextField.ANY);

				for(int i=0;i<strGetSearch.length();i++)
					if(strGetSearch.substring(i,i+1).equals("个"))
{
						nSearchFlag=Integer.parseInt(strGetSearch.substring(1,i));

break;
				}
				System.out.println(nSearchFlag);
				// Reopening restarts at the chapter start. SkipSelChar needs this because it
				// counts from the current stream position.
				in=this.getClass().getResourceAsStream("/"+BookList.getSelectedIndex()+".txt");
				String strTempLoad="";
				try
				{
						String strMark="";
						strMark=SkipSelChar(nSearchFlag);
						System.out.println(strMark);
							strTempLoad=LoadSelChar(100);
				}
				catch(Exception e){}
				ShowSearchstrTextBox.setString(strTempLoad);
				ShowSearchstrTextBox.addCommand(com_OpenSearch_Book);
				ShowSearchstrTextBox.addCommand(com_ReturnSearchList);
				ShowSearchstrTextBox.setCommandListener(this);
				System.gc();

				dis.setCurrent(ShowSearchstrTextBox);
	  }
	  if (c==com_ReturnSearchList)
	  {
		System.gc();
		dis.setCurrent(ShowSearchReturn);



	  }
	  // Opens the reading canvas at the found position in the chapter selected in BookList.
	  if(c==com_OpenSearch_Book)
	  {
 			strTxtFileName="/"+BookList.getSelectedIndex()+".txt";
			bookCanvas=new ShowBookCanvas(this,nSearchFlag,strTxtFileName);

			for(int i=1;this.getClass().getResourceAsStream("/pic"+i+".txt")!=null;i++)
            {
if(("/"+GetBookTitle(loadText("/pic"+i+".txt"),"*")+".txt")
            		.equals(strTxtFileName))
{
				ShowPicFormCom=new Command("查看插图",Command.SCREEN,1);
				bookCanvas.addCommand(ShowPicFormCom);
				break;
}
			}
			bookCanvas.addCommand(EditData);
	        bookCanvas.addCommand(SaveShuqian);

			bookCanvas.addCommand(com_QuickJump);
			bookCanvas.addCommand(com_Timer);
			bookCanvas.addCommand(GetTime);
			bookCanvas.addCommand(returnCommand);
			bookCanvas.setCommandListener(this);
			System.gc();
			dis.setCurrent(bookCanvas);



	  }
	  // The percentage shown is nReadByte divided by one hundredth of the chapter length, so
	  // length 5000 and nReadByte 1200 give 24. Below 100 units, or before the first percent, it
	  // shows 1.
	  if(c==com_QuickJump)
	  {
	  			int nBookByte=Integer.parseInt(GetBookText(loadText("/title"+strTxtFileName.substring(1,strTxtFileName.length())),":").trim());
				int LoadByteNum=nBookByte/100;
				int ReadByteNum;
				if(LoadByteNum>0&&(nReadByte)>LoadByteNum)
					ReadByteNum=(nReadByte)/LoadByteNum;
				else
					ReadByteNum=1;
				bookGauge=new Gauge("一共是"+nBookByte+"字节,"+"现在已经看到第"+ReadByteNum+"%",true,100,ReadByteNum);
				QuickJumpForm=new Form("快速翻页");
				com_TimerTaskCancel=new Command("返回",Command.BACK,0);
		  		QuickJumpForm.append(bookGauge);
				QuickJumpForm.addCommand(com_QuickJumpOK);
				QuickJumpForm.addCommand(com_TimerTaskCancel);
				QuickJumpForm.setCommandListener(this);
				System.gc();
				dis.setCurrent(QuickJumpForm);
}
	  if(c==com_QuickJumpOK)
	  {
	  	int nGetValue=bookGauge.getValue();
		int nBookByte=Integer.parseInt(GetBookText(loadText("/title"+strTxtFileName.substring(1,strTxtFileName.length())),":").trim());

		int LoadByteNum=nBookByte/100;

				// The new start is the gauge value times one hundredth of the length, so 30
				// percent of a 5000-unit chapter starts at 1500. This path adds no illustration
				// command.
				bookCanvas=new ShowBookCanvas(this,strTxtFileName,nGetValue*LoadByteNum);
						bookCanvas.addCommand(EditData);
				bookCanvas.addCommand(SaveShuqian);
				bookCanvas.addCommand(com_QuickJump);
				bookCanvas.addCommand(com_Timer);
				bookCanvas.addCommand(GetTime);
				bookCanvas.addCommand(returnCommand);

				bookCanvas.setCommandListener(this);
				System.gc();
				dis.setCurrent(bookCanvas);
	  }



// 发送短信，利用了线程
	if(c==SendSmsCommand)
{
	//从当前的文本框中获取要发送的文字
	strSmsText=((TextBox)d).getString();

	// The same commands are added on each send; in MIDP, adding a command a screen already has has
	// no effect.
	InputPhoneNumTextBox.addCommand(SendSmsCommandOk);
	InputPhoneNumTextBox.addCommand(SendSmsCommandCancel);
	InputPhoneNumTextBox.setCommandListener(this);
	System.gc();
	dis.setCurrent(InputPhoneNumTextBox);

}

	// Sending runs on a separate thread, so this handler returns at once. The catch covers only
	// failures while the thread is created or started.
	if(c==SendSmsCommandOk)
{
	try
{
                                   new SmsSendThread(this).start();

}

catch (Exception ex)

{
  Alert alert=new Alert("错误", "短信发送失败，你的手机不支持短信发送组件", null, AlertType.INFO);
  alert.setTimeout(3000);
   dis.setCurrent(alert);
}
System.gc();
	}

	// Returns to the box the text came from: text1 when a saved snippet is open, text0 otherwise.
	// The saved-snippet return sets text1 to null.
	if(c==SendSmsCommandCancel)
{
System.gc();
if(text1==null)
			dis.setCurrent(text0);
else
			dis.setCurrent(text1);
}
		if(c==EditData)
{

			text0=new TextBox("保存文字",strBookText, strBookText.length()+100, TextField.ANY );
			text0.addCommand(SaveData);
			text0.addCommand(SendSmsCommand);
			text0.addCommand(ReturnFromEdit);
			text0.setCommandListener(this);
			dis.setCurrent(text0);


}

		// The name form is built once and reused until ReturnFromEdit clears it, so a second save
		// offers the name typed before.
		if (c ==SaveData)
        {
                        String strGet=null;
					//取当前文字的前6个字作为默认的保存名字
					if(NameForm==null)
{
					if(strBookText.length()>6)
					strGet=strBookText.substring(0,6);
					else
					strGet=strBookText;

                    NameForm=new Form("输入存储名字");
					NameText=new TextField(null, strGet, 32, TextField.ANY);

					com_saveName=new Command("确定",Command.SCREEN,1);
					com_savestrCancel=new Command("返回",Command.SCREEN,1);
					NameForm.append(NameText);

					NameForm.addCommand(com_saveName);
					NameForm.addCommand(com_savestrCancel);
					NameForm.setCommandListener(this);

					}
					System.gc();
					dis.setCurrent(NameForm);

		}
		// Clears text0 and NameForm, so the next edit starts from the current page with a fresh
		// name form.
		if (c ==ReturnFromEdit)
		{
            text0=null;
            NameForm=null;
			System.gc();
			dis.setCurrent(bookCanvas);

		}


		//保存的图形界面下按的返回
		if (c ==com_savestrCancel)
            {	System.gc();
			dis.setCurrent(text0);

			}
		if(c==com_SaveBookMarkerOk)
{
	byte[] byRecord = null;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream Dout = new DataOutputStream(bout);

			try
				{
					Dout.writeUTF(BookMarkerNameText.getString()+"*"+strTxtFileName+"~"+nFlag+"*"
					+nReadByte);
					byRecord=bout.toByteArray();
					}catch (IOException e)
{
							Alert alert=new Alert("失败", "保存书签失败", null, AlertType.INFO);
							alert.setTimeout(3000);
							dis.setCurrent(alert);

	}
			try
				{

					RecordStore rd=null;
					rd=RecordStore.openRecordStore("mysavebookmarker", true);
					rd.addRecord(byRecord, 0, byRecord.length);

					rd.closeRecordStore();
			Alert alert=new Alert("成功", "保存书签成功", null, AlertType.INFO);
			alert.setTimeout(3000);
				System.gc();
			// Passing bookCanvas makes the display return to the reading screen when the alert
			// ends.
			dis.setCurrent(alert,bookCanvas);
		}
		catch (RecordStoreException e)
		{
			Alert alert=new Alert("失败", "保存书签失败", null, AlertType.INFO);
			alert.setTimeout(3000);
			dis.setCurrent(alert);
	}
}

if(c==com_SaveBookMarkerCancel)
{
		dis.setCurrent(bookCanvas);
}



	// Finds the bookmark whose name equals the selected entry and splits the rest:
	// "/3.txt~1200*2400" gives the path "/3.txt", the position 1200 and nReadByte 2400. These open
	// a canvas at that place.
	if(c==com_OpenBookMarkerOk)
	{

     	    RecordStore rd=null;
    		    RecordEnumeration re=null;
    		    try
{
            		rd=RecordStore.openRecordStore("mysavebookmarker", true);
    		        re=rd.enumerateRecords(null,null,false);

    				while(re.hasNextElement())
{
                    byte[] byLoadRecord = null;
                    int nId=re.nextRecordId();
                    byLoadRecord = new byte[rd.getRecordSize(nId)];
                    byLoadRecord = rd.getRecord(nId);
                    String strRecord=null;
                    try
{
			                     strRecord=new DataInputStream(new ByteArrayInputStream (byLoadRecord)).readUTF();
		                }
                         catch (IOException e)
{
                                           Alert alert=new Alert("错误", "读取数据步骤一失败", null, AlertType.INFO);
                                           alert.setTimeout(3000);
                                           dis.setCurrent(alert);
	                    }

				String strTempName=null;
				String strTempBack=null;
				String strTempCancelBack=null;
	    for(int j=0;j<strRecord.length();j++)
{
                if(strRecord.substring(j,j+1).equals("*")&&strRecord.substring(0,j).equals(ShowBookMarkerList.getString(ShowBookMarkerList.getSelectedIndex())))
{
						strTempName=strRecord.substring(j+1,strRecord.length());
						for(int i=0;i<strTempName.length();i++)
{
								if(strTempName.substring(i,i+1).equals("~"))
								{
								strTempBack=strTempName.substring(0,i);
								strTempName=strTempName.substring(i+1,strTempName.length());
								break;
								}

					    }
						//解析阅读位置和已读字节数
						for(int h=0;h<strTempName.length();h++)
{
								if(strTempName.substring(h,h+1).equals("*"))
		            			{
									strTempCancelBack=strTempName.substring(0,h);
									nReadByte=Integer.parseInt(strTempName.substring(h+1,strTempName.length()));
								break;
								}
				   }
      System.out.println(strTempCancelBack);
	  System.out.println(nReadByte);
   	// strTxtFileName must follow the bookmark, so that title, picture and save paths refer to the
   	// reopened chapter.
   	strTxtFileName=strTempBack;

			bookCanvas=new ShowBookCanvas(this,strTempBack,Integer.parseInt(strTempCancelBack),nReadByte);
			bookCanvas.addCommand(EditData);
	        bookCanvas.addCommand(SaveShuqian);

            for(int i=1;this.getClass().getResourceAsStream("/pic"+i+".txt")!=null;i++)
{
                    if(("/"+GetBookTitle(loadText("/pic"+i+".txt"),"*")+".txt")
			.equals(strTempBack))
{
				ShowPicFormCom=new Command("查看插图",Command.SCREEN,1);
				bookCanvas.addCommand(ShowPicFormCom);
				break;
}
			}
				bookCanvas.addCommand(com_QuickJump);
				bookCanvas.addCommand(com_Timer);
				bookCanvas.addCommand(GetTime);
				bookCanvas.addCommand(returnCommand);
				bookCanvas.setCommandListener(this);
				System.gc();
				dis.setCurrent(bookCanvas);
}

	                }

		   }

             }catch(RecordStoreException e){}



}

	// Deletes the first bookmark record with the selected name and its list entry, then stops.
	if(c==com_DelBookMarker)
	{

     	    RecordStore rd=null;
    		    RecordEnumeration re=null;
    		    try
{
            		rd=RecordStore.openRecordStore("mysavebookmarker", true);
    		        re=rd.enumerateRecords(null,null,false);

    				while(re.hasNextElement())
{
                    byte[] byLoadRecord = null;
                    int i=re.nextRecordId();
                    byLoadRecord = new byte[rd.getRecordSize(i)];
                    byLoadRecord = rd.getRecord(i);
                    String strRecord=null;
                    try
{
			                     strRecord=new DataInputStream(new ByteArrayInputStream (byLoadRecord)).readUTF();
		                }
                         catch (IOException e)
{
                                           Alert alert=new Alert("错误", "读取数据步骤一失败", null, AlertType.INFO);
                                           alert.setTimeout(3000);
                                           dis.setCurrent(alert);
	                    }
						// The record whose name, the text before its first "*", is the selected
						// entry is deleted.
						String TempStr=strRecord.substring(0,strRecord.indexOf("*")+1);
            			if (TempStr.equals(ShowBookMarkerList.getString(ShowBookMarkerList.getSelectedIndex())+"*"))

{
                            rd.deleteRecord(i);
                            ShowBookMarkerList.delete(ShowBookMarkerList.getSelectedIndex());
							break;

		   		}

             }
		   }catch(RecordStoreException e){}
}

// The entry order of each choice group defines the indexes that com_setDisplayApply maps and
// saves, and that showList maps again at the next start. The backlight group has two entries,
// indexes 0 and 1.
if(c==com_setDisplay)
{
			DisplayForm=new Form("显示设置");
			ColourGrop=new ChoiceGroup("背景颜色设置",ChoiceGroup.POPUP);
			TextColourGrop=new ChoiceGroup("文字颜色设置",ChoiceGroup.POPUP);
			FontSizeGrop=new ChoiceGroup("文字大小",ChoiceGroup.POPUP);
			FontStyleGrop=new ChoiceGroup("字体",ChoiceGroup.POPUP);
			FlashBacklightGrop=new ChoiceGroup("屏幕背景灯",ChoiceGroup.POPUP);
			com_setDisplayApply=new Command("应用",Command.SCREEN,1);
			com_setDisplayCancel=new Command("返回",Command.BACK,0);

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

		// Back command of the bookmark list and of both kinds of search results.
		if(c==com_OpenBookMarkerCancel)
		{

			dis.setCurrent(BookList);
		}

//从保存的图形界面下按的确定
		if (c ==com_saveName)
{
       		// Appends "name*text", built from the name field and the editor text, to "mysavebook".
       		// The list later shows the part before the first "*".
       		byte[] byRecord = null;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream Dout = new DataOutputStream(bout);

			try
				{
					Dout.writeUTF(NameText.getString()+"*"+(text0.getString()));
					byRecord=bout.toByteArray();
					}catch (IOException e)
{
							Alert alert=new Alert("失败", "保存文字失败", null, AlertType.INFO);
							alert.setTimeout(3000);
							dis.setCurrent(alert);

	}
			try
				{

					RecordStore rd=null;
					rd=RecordStore.openRecordStore("mysavebook", true);
					rd.addRecord(byRecord, 0, byRecord.length);

					rd.closeRecordStore();
			Alert alert=new Alert("成功", "保存文字成功", null, AlertType.INFO);
			alert.setTimeout(3000);

				System.gc();
			// An alert shown alone returns to the screen that was current, the name form, when it
			// ends.
			dis.setCurrent(alert);
		}
		catch (RecordStoreException e)
		{
			Alert alert=new Alert("失败", "保存文字失败", null, AlertType.INFO);
			alert.setTimeout(3000);
			dis.setCurrent(alert);
	}

}
	if(c==com_setDisplayCancel)
	{
		dis.setCurrent(BookList);
	}

	// Applies the chosen indexes to the colour, font and backlight fields and saves them as
	// records 1 to 5 of "setDis", in the order showList reads them back.
	if(c==com_setDisplayApply)
    {
    			int nBlackColour=ColourGrop.getSelectedIndex();
				int nTextBlackColour=TextColourGrop.getSelectedIndex();
				int nFontSizeGrop=FontSizeGrop.getSelectedIndex();
				int nFontStyleGrop=FontStyleGrop.getSelectedIndex();
				int nLightStyle=FlashBacklightGrop.getSelectedIndex();
				if(nBlackColour==0)
				{
				BlackColourRed=255;
				BlackColourGreen=255;
				BlackColourBlue=255;
				}
				if(nBlackColour==1)
				{
				BlackColourRed=0;
				BlackColourGreen=0;
				BlackColourBlue=0;
				}
				if(nBlackColour==2)
				{
				BlackColourRed=255;
				BlackColourGreen=128;
				BlackColourBlue=255;
				}
				if(nBlackColour==3)
				{
				BlackColourRed=255;
				BlackColourGreen=255;
				BlackColourBlue=0;
				}
				if(nBlackColour==4)
				{
				BlackColourRed=255;
				BlackColourGreen=0;
				BlackColourBlue=0;
				}
				if(nBlackColour==5)
				{
				BlackColourRed=0;
				BlackColourGreen=128;
				BlackColourBlue=0;
				}
				if(nBlackColour==6)
				{
				BlackColourRed=0;
				BlackColourGreen=0;
				BlackColourBlue=255;
				}

				if(nTextBlackColour==0)
				{
				TextColourRed=0;
				TextColourGreen=0;
				TextColourBlue=0;
				}
				if(nTextBlackColour==1)
				{
				TextColourRed=255;
				TextColourGreen=255;
				TextColourBlue=255;
				}
				if(nTextBlackColour==2)
				{
				TextColourRed=255;
				TextColourGreen=128;
				TextColourBlue=255;
				}
				if(nTextBlackColour==3)
				{
				TextColourRed=255;
				TextColourGreen=255;
				TextColourBlue=0;
				}
				if(nTextBlackColour==4)
				{
				TextColourRed=255;
				TextColourGreen=0;
				TextColourBlue=0;
				}
				if(nTextBlackColour==5)
				{
				TextColourRed=0;
				TextColourGreen=128;
				TextColourBlue=0;
				}
				if(nTextBlackColour==6)
				{
				TextColourRed=0;
				TextColourGreen=0;
				TextColourBlue=255;
				}
				if(nFontSizeGrop==0)
				FontSize=Font.SIZE_MEDIUM;
				if(nFontSizeGrop==1)
				FontSize=Font.SIZE_SMALL;
				if(nFontSizeGrop==2)
				FontSize=Font.SIZE_LARGE;
				if(nFontStyleGrop==0)
				FontStyle=Font.STYLE_PLAIN;
				if(nFontStyleGrop==1)
				FontStyle=Font.STYLE_BOLD;
				if(nFontStyleGrop==2)
				FontStyle=Font.STYLE_ITALIC;
				if(nFontStyleGrop==3)
				FontStyle=Font.STYLE_UNDERLINED;
				// Mode 0 makes a running backlight thread leave its loop at its next check.
				if(nLightStyle==0)
				{
					LightStyle=0;
				}
				if(nLightStyle==1)
				{
					// A thread that has ended cannot be started again, so a new one is created.
					if(!lThread.isAlive())
					{
						lThread = new LightThread(this, this);
						lThread.start();
					}
					LightStyle=1;
				}
				if(nLightStyle==2)
				{
					if(!lThread.isAlive())
					{
						lThread = new LightThread(this, this);
						lThread.start();
					}
					LightStyle=2;
				}
				if(SaveMyRMS("setDis",nBlackColour+"",5,1))

				{}
				SaveMyRMS("setDis",nTextBlackColour+"",5,2);

				SaveMyRMS("setDis",nFontSizeGrop+"",5,3);
				SaveMyRMS("setDis",nFontStyleGrop+"",5,4);
				SaveMyRMS("setDis",nLightStyle+"",5,5);

				System.gc();
			dis.setCurrent(BookList);
		}




		// Reopens record 1 of "continue". The store is opened without being created, so a first
		// run with nothing saved shows an error alert instead.
		if (c == continueCommand)
        {

			RecordStore rd=null;
			try
			{

				rd=RecordStore.openRecordStore("continue", false);
				byte[] byLoadRecord = null;
				byLoadRecord = new byte[rd.getRecordSize(1)];
				byLoadRecord = rd.getRecord(1);
				try
				{
			         String strRecord=new DataInputStream(new ByteArrayInputStream (byLoadRecord)).readUTF();

				String strTempName=strRecord;
				String strTempBack=null;
				String strTempCancelBack=null;
	            // Splits "/3.txt~1200*2400" at the first "~" into the path and "1200*2400", then
	            // at "*" into the position 1200 and nReadByte 2400.
	            for(int j=0;j<strRecord.length();j++)
					if(strRecord.substring(j,j+1).equals("~"))
					{
							strTempBack=strRecord.substring(0,j);
							strTempName=strRecord.substring(j+1,strRecord.length());

							break;
						}
				System.out.println(strTempBack);
				//解析阅读位置和已读字节数
				for(int h=0;h<strTempName.length();h++)
					if(strTempName.substring(h,h+1).equals("*"))
                    {
	                		strTempCancelBack=strTempName.substring(0,h);
							nReadByte=Integer.parseInt(strTempName.substring(h+1,strTempName.length()));
							break;
					}




	   	strTxtFileName=strTempBack;


		bookCanvas=new ShowBookCanvas(this,strTempBack,Integer.parseInt(strTempCancelBack),nReadByte);
		bookCanvas.addCommand(EditData);
		bookCanvas.addCommand(SaveShuqian);

		for(int i=1;this.getClass().getResourceAsStream("/pic"+i+".txt")!=null;i++)
{
                    if(("/"+GetBookTitle(loadText("/pic"+i+".txt"),"*")+".txt")
			.equals(strTxtFileName))
{
			        ShowPicFormCom=new Command("查看插图",Command.SCREEN,1);
			        bookCanvas.addCommand(ShowPicFormCom);
					break;
}
		}
			bookCanvas.addCommand(com_QuickJump);
			bookCanvas.addCommand(com_Timer);
			bookCanvas.addCommand(GetTime);
			bookCanvas.addCommand(returnCommand);
			bookCanvas.setCommandListener(this);
			System.gc();
			dis.setCurrent(bookCanvas);
				}
				catch (IOException e)
				{
					Alert alert=new Alert("错误", "读取数据 失败", null, AlertType.INFO);
				    alert.setTimeout(1500);
					dis.setCurrent(alert);
				}
}catch(RecordStoreException e){
					Alert alert=new Alert("错误", "读取数据失败", null, AlertType.INFO);
					alert.setTimeout(1500);
					dis.setCurrent(alert);
}


		  }


// Builds the progress bar form. Its colour entries use the same seven-entry order as the
// background.
if(c==setProgressCom)
{
		ProgressForm=new Form("设置阅读的进度条");
		setProgressApplyCom=new Command("应用",Command.SCREEN,0);
		ProgressColourGrop=new ChoiceGroup("进度条颜色设置",ChoiceGroup.POPUP);
		WZGrop=new ChoiceGroup("进度条位置设置",ChoiceGroup.POPUP);
		ProgressColourGrop.append("白色",null);
		ProgressColourGrop.append("黑色",null);
		ProgressColourGrop.append("粉红",null);
		ProgressColourGrop.append("黄色",null);
		ProgressColourGrop.append("深红",null);
		ProgressColourGrop.append("绿色",null);
		ProgressColourGrop.append("蓝色",null);

		WZGrop.append("下边",null);
		WZGrop.append("右边",null);
		ProgressForm.append(ProgressColourGrop);
		ProgressForm.append(WZGrop);
		ProgressForm.addCommand(setProgressApplyCom);
		ProgressForm.addCommand(ReturnList);
		ProgressForm.setCommandListener(this);
		dis.setCurrent(ProgressForm);
}


// Maps colour and position, then saves them as records 1 and 2 of "setPro", which showList reads
// back at the next start.
if(c==setProgressApplyCom)
{
		int nProgressColour=ProgressColourGrop.getSelectedIndex();
		int nWZ=WZGrop.getSelectedIndex();
            if(nProgressColour==0)
				{
				ProgressColourRed=255;
				ProgressColourGreen=255;
				ProgressColourBlue=255;
				}
				if(nProgressColour==1)
				{
				ProgressColourRed=0;
				ProgressColourGreen=0;
				ProgressColourBlue=0;
				}
				if(nProgressColour==2)
				{
				ProgressColourRed=255;
				ProgressColourGreen=128;
				ProgressColourBlue=255;
				}
				if(nProgressColour==3)
				{
				ProgressColourRed=255;
				ProgressColourGreen=255;
				ProgressColourBlue=0;
				}
				if(nProgressColour==4)
				{
				ProgressColourRed=255;
				ProgressColourGreen=0;
				ProgressColourBlue=0;
				}
				if(nProgressColour==5)
				{
				ProgressColourRed=0;
				ProgressColourGreen=128;
				ProgressColourBlue=0;
				}
				if(nProgressColour==6)
				{
				ProgressColourRed=0;
				ProgressColourGreen=0;
				ProgressColourBlue=255;
				}
				if(nWZ==0)	strProgress="w";
				if(nWZ==1)	strProgress="r";

				SaveMyRMS("setPro",nProgressColour+"",2,1);
				SaveMyRMS("setPro",nWZ+"",2,2);
				System.gc();
				dis.setCurrent(BookList);
}
// Five fixed entries come first, so the packaged choices /select1.txt, /select2.txt and so on take
// indexes from 5 onward. Each resource's text becomes its entry.
if(c==setPicBackCom)
{
	setPicBackForm=new Form("选择背景图片");
	setPicBackApplyCom=new Command("应用",Command.SCREEN,0);
	setPicBackGrop=new ChoiceGroup("选择背景图片",ChoiceGroup.POPUP);
	setPicBackGrop.append("无背景图片",null);
	setPicBackGrop.append("温馨",null);
	setPicBackGrop.append("天蓝",null);
	setPicBackGrop.append("地球",null);
	setPicBackGrop.append("美女",null);
 	int i=1;
	InputStream in=null;
	in=this.getClass().getResourceAsStream("/"+"select"+i+".txt");
	String strTitle = null;
	String strText = null;
	strTitle="/"+"select"+i+".txt";

    	if (in != null){
	while(in!=null){
				try{
					in.close();in=null;
				}catch(IOException e){}
					strText = loadText(strTitle);
                                    setPicBackGrop.append(strText,null);
					i++;
					strTitle="/"+"select"+i+".txt";
					in = this.getClass().getResourceAsStream(strTitle);
		}
	}


	setPicBackForm.append(setPicBackGrop);
	setPicBackForm.addCommand(setPicBackApplyCom);
	setPicBackForm.addCommand(ReturnList);
	setPicBackForm.setCommandListener(this);
	dis.setCurrent(setPicBackForm);

}
// Index 0 gives black text, index 4 red, and every other index white, the same rule showList
// applies to the saved value. The index is stored as record 1 of "setPicBack".
if(c==setPicBackApplyCom)
{
	nBack=setPicBackGrop.getSelectedIndex();

			if(nBack==0)
			{
			TextColourRed=0;
			TextColourGreen=0;
			TextColourBlue=0;
			}
			else if(nBack==4)
			{
			TextColourRed=245;
			TextColourGreen=0;
			TextColourBlue=0;
			}
			else
			{
			TextColourRed=255;
			TextColourGreen=255;
			TextColourBlue=255;
			}
	
	SaveMyRMS("setPicBack", nBack+"",1,1);

	dis.setCurrent(BookList);

}
     // Handles item selection in an implicit list. Every such list here uses this listener, and
     // this branch acts on BookList's selection: index 0 reopens the saved position, and any other
     // index opens that chapter from its start.
     if (c ==List.SELECT_COMMAND)
{
	 if(0==BookList.getSelectedIndex())
{
			RecordStore rd=null;
			try
			{

				rd=RecordStore.openRecordStore("continue", false);
				byte[] byLoadRecord = null;
				byLoadRecord = new byte[rd.getRecordSize(1)];
				byLoadRecord = rd.getRecord(1);
				try
				{
			         String strRecord=new DataInputStream(new ByteArrayInputStream (byLoadRecord)).readUTF();

				String strTempName=strRecord;
				String strTempBack=null;
				String strTempCancelBack=null;
	            for(int j=0;j<strRecord.length();j++)
					if(strRecord.substring(j,j+1).equals("~"))
					{
							strTempBack=strRecord.substring(0,j);
							strTempName=strRecord.substring(j+1,strRecord.length());

							break;
						}
				System.out.println(strTempBack);
				//解析阅读位置和已读字节数
				for(int h=0;h<strTempName.length();h++)
					if(strTempName.substring(h,h+1).equals("*"))
                    {
	                		strTempCancelBack=strTempName.substring(0,h);
							nReadByte=Integer.parseInt(strTempName.substring(h+1,strTempName.length()));
							break;
					}




	   	strTxtFileName=strTempBack;
	System.out.println(nReadByte);

		bookCanvas=new ShowBookCanvas(this,strTempBack,Integer.parseInt(strTempCancelBack),nReadByte);
		bookCanvas.addCommand(EditData);
		bookCanvas.addCommand(SaveShuqian);

		for(int i=1;this.getClass().getResourceAsStream("/pic"+i+".txt")!=null;i++)
{
                    if(("/"+GetBookTitle(loadText("/pic"+i+".txt"),"*")+".txt")
			.equals(strTxtFileName))
{
			        ShowPicFormCom=new Command("查看插图",Command.SCREEN,1);
			        bookCanvas.addCommand(ShowPicFormCom);
					break;
}
		}
			bookCanvas.addCommand(com_QuickJump);
			bookCanvas.addCommand(com_Timer);
			bookCanvas.addCommand(GetTime);
			bookCanvas.addCommand(returnCommand);
			bookCanvas.setCommandListener(this);
			System.gc();
			dis.setCurrent(bookCanvas);
			return;
				}
				catch (IOException e)
				{
					Alert alert=new Alert("错误", "读取数据 失败", null, AlertType.INFO);
				    alert.setTimeout(1500);
					dis.setCurrent(alert);
				}
}catch(RecordStoreException e){
					Alert alert=new Alert("错误", "读取数据失败", null, AlertType.INFO);
					alert.setTimeout(1500);
					dis.setCurrent(alert);
}
}
else
{
	 // Same open path as showbook, including the PicNum update and the illustration command.
	 strTxtFileName="/"+BookList.getSelectedIndex()+".txt";
	    bookCanvas=new ShowBookCanvas(this,strTxtFileName);
			bookCanvas.addCommand(EditData);
	        bookCanvas.addCommand(SaveShuqian);
			int nPicFlag=0;

			for(int i=1;this.getClass().getResourceAsStream("/pic"+i+".txt")!=null;i++)
{
                    if(("/"+GetBookTitle(loadText("/pic"+i+".txt"),"*")+".txt")
			.equals(strTxtFileName))
{

					if(GetBookText(loadText("/pic"+i+".txt"),"~")!=null)
					PicNum[i-1]=Integer.parseInt(GetBookText(loadText("/pic"+i+".txt"),"~"));
					nPicFlag=1;
}
			}

			if(nPicFlag!=0)
			{
				ShowPicFormCom=new Command("查看插图",Command.SCREEN,1);
				bookCanvas.addCommand(ShowPicFormCom);
			}

			bookCanvas.addCommand(com_QuickJump);
			bookCanvas.addCommand(com_Timer);
			bookCanvas.addCommand(GetTime);
			bookCanvas.addCommand(returnCommand);
			bookCanvas.setCommandListener(this);
			System.gc();
			dis.setCurrent(bookCanvas);
}
   }

    }

	/**
	 * Called by ClockTimerTask on the timer thread after it advances nFlag. It redraws through the
	 * canvas and brings the canvas to the front.
	 */
	void repaintcan(int nFlag)
{
	bookCanvas.RepaintBook();
	dis.setCurrent(bookCanvas);

}
	/**
	 * Cancels the auto page timer if one is running, then restores this listener and the reading
	 * screen. With no timer it does nothing.
	 */
	void Stoprepaintcan()
{
			  if(aTimer!=null){
				aTimer.cancel();
				aTimer=null;
				bookCanvas.setCommandListener(this);
				dis.setCurrent(bookCanvas);
			}

}
	/**
	 * Auto page task: each run adds one to nFlag on the shared MIDlet and asks it to repaint. The
	 * class is static, so it holds the MIDlet in a field.
	 */
	static class ClockTimerTask extends java.util.TimerTask
{
		private final mybook app;
		ClockTimerTask(mybook txtb){
			this.app=txtb;
		}

		public final void run(){
			app.nFlag=app.nFlag+1;
			app.repaintcan(app.nFlag);
				}

	}








        /**
         * Keeps the backlight on: while LightStyle is nonzero, it requests a 1000 ms backlight
         * flash every 500 ms, so the requests overlap and the light stays on. Modes 1 and 2 act
         * the same here. Setting LightStyle to 0 ends the loop and the thread. Each construction
         * in this file passes the same MIDlet as app and txtb.
         */
        static class LightThread extends Thread
{
			mybook txtb;
			private final mybook app;

			public LightThread(mybook app, mybook txtb)
{
			this.app = app;
			this.txtb = txtb;
			}

			public void run()
{
			while (txtb.LightStyle != 0)
{
				try
{
					if (txtb.LightStyle == 2)  //当为保持最大亮度时
					{
							app.dis.flashBacklight(1000);
							Thread.sleep(500);  //500毫秒刷新一次
					} else if (txtb.LightStyle == 1)
					{
							app.dis.flashBacklight(1000);
							Thread.sleep(500);
				}
			} catch (Exception e)
{}
		}
	}
}

}
