/*
 * Pages through a GB2312-encoded text resource on a full-screen canvas. Bytes are read one at a
 * time from a single stream opened on strUrl, each screen line is converted through
 * HGB2312.gb2utf8, and the text is drawn in the font and colours held in the shared mybook object.
 * PaintOk picks what paint does: any nonzero value reads a fresh page from the stream (modes 2 and
 * 3 first reposition it), while 0 redraws the cached strBookText. Forward moves let the next paint
 * keep reading; backward moves reopen the stream and re-read a byte window ending at nReadByte.
 * Position counters are copied into mainList fields, and a progress bar is drawn from nReadByte.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShowBookCanvas extends Canvas{
	/**
	 * Screen size, taken at construction and refreshed at the start of every paint.
	 */
	public int width=0;
	int height=0;
	Font afont;
	String strRes;
	/**
	 * nwidthNum and nheightNum are the characters per line (estimated from the width of 'k') and
	 * the lines per page; nFlag holds the start offset passed to the positioning constructors.
	 */
	int nwidthNum,nheightNum,nFlag=0,strSearchFlag=0;
	mybook mainList=null;
	/**
	 * Mode for the next paint: 0 redraws strBookText, 1 reads the next page from the stream's
	 * current position, 2 first skips nReadByte bytes from the start, and 3 first skips nFlag
	 * bytes while counting characters.
	 */
	public int PaintOk=0;
	/**
	 * The one reading stream shared by LoadLine, LoadSelText, SkipSelChar and SkipWord; its
	 * position is the reading position, so every backward move replaces it with a fresh stream.
	 */
	InputStream  in = null;
	String strUrl="";
	/**
	 * WordNum is the character offset of the reading position and is mirrored into mainList.nFlag
	 * after moves.
	 */
	int WordNum=0,BookTextLength=0,UpFlag=0,UpFlag2=0,nArray=0;
	/**
	 * strBookText is the text now on screen, its lines joined with '\n' when a line ended short of
	 * the width.
	 */
	String strSYText="",strBookText="",strText="";
	/**
	 * Holds the page text while the star key shows the information screen; keyReleased restores
	 * it.
	 */
	String strOldText="";
	/**
	 * A picture found while loading a page; while it is set, paint shows it instead of text.
	 */
	Image bimage=null;
	/**
	 * newX/newY are pan offsets applied with g.translate; stepX/stepY are one sixth of the screen;
	 * picFlag is set once the picture has actually been drawn.
	 */
	int newX=0,newY=0,stepX=0,stepY=0,picFlag=0,PicWordFlag=0;
	HGB2312 gb;
	/**
	 * nByte is the bytes consumed by the last LoadLine, nPageByte the sum for the current page,
	 * and nReadByte the byte offset where the current page starts.
	 */
	int nByte=0,nReadByte=0,nPageByte=0;
	/**
	 * Character counterparts of the byte counters above; only the DOWN key uses nReadWord to set
	 * WordNum.
	 */
	int nWord=0,nReadWord=0,nPageWord=0;
	
	public void steppingXY(int x, int y) {
		newX += x;
		newY += y;
	}
	/**
	 * Advances one page the same way as a tap on the lower half. Counters move only when no
	 * picture is pending, so a picture found during loading is shown once before reading
	 * continues.
	 */
	public void RepaintBook(){
		/**
		 * 此函数用于电子书正常浏览时候，读取图片时候的浏览
		 */
		if(picFlag==1){
			bimage=null;picFlag=0;
		}
		if(bimage==null){
			
			WordNum+=strBookText.length();
			mainList.nFlag=WordNum;
			nReadByte+=nPageByte;
			mainList.nReadByte=nReadByte;
		}
		PaintOk=1;
		repaint();
	}
	
	/**
	 * Reads one display line from the stream. A byte below 0x7f is one narrow character; any other
	 * byte is the lead of a two-byte pair. The line ends when the estimated width reaches end, or
	 * at CR/LF once some bytes are collected. The end parameter is used as a pixel width, and url
	 * is used only to open the stream.
	 */
	protected String LoadLine(String url,int end){
		if( in==null )
			in=this.getClass().getResourceAsStream(url);
		String ch = new String();
		byte []bc=new byte[250];
		int i=0,j=0;
		int charWidth=0,gWidth=0;
		int nchar=0;
		ch="";
		// Widths are estimated from 'g' for single bytes and '高' for pairs, not measured per
		// character, so a line can be slightly narrower than end.
		Font sfont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
		charWidth=sfont.charWidth('g');
		gWidth=sfont.charWidth('高');
		i =0;j=0;nchar=0;
		nByte=0;nWord=0;
		while (true) {
			try{
				i = in.read();
				// nByte counts every byte consumed, including the line break and the -1 read at
				// end of stream, so callers can add it to byte offsets.
				nByte++;
				if (i== -1) break;
				if (i < 0x7f) {
					nWord++;
					if (i==10||i==13) {
						if(j!=0)
						{
							byte [] bd = new byte [j];
							System.arraycopy(bc, 0, bd, 0, j);
							try{
								ch=gb.gb2utf8(bd);
							}catch(Exception e1){
								return ch;
							}
							break;
						}
						// line breaks before any text are skipped
						continue;
					}
					bc[j]=(byte)i;
					j++;
					nchar+=charWidth;
					if(nchar>=end)	break;
				} 
				else {
					nWord++;
					bc[j]=(byte)i;
					i = in.read();
					nByte++;
					bc[j+1]=(byte)i;
					j+=2;
					nchar+=gWidth;
					if(nchar>=end)	break;     
				}
			 }catch (IOException e2)
			 {continue;}
		 }
		// Reached at the width limit or end of stream; at end of stream with nothing collected
		// this converts an empty array.
		byte [] bd = new byte [j];
		System.arraycopy(bc, 0, bd, 0, j);
		try{
			ch=gb.gb2utf8(bd);
		}catch(Exception e1){
			return ch;
		}
		return ch;
	}
	
	
	/**
	 * Skips at least Startnchar bytes, keeping two-byte pairs together so the skip can overshoot
	 * by one. It then collects at least endBytehar bytes and decodes them; the extra array slot
	 * holds a pair that starts on the last position.
	 */
	protected String LoadSelText(int Startnchar,int endBytehar){
		int i =0,j=0;
		byte[] bc=new byte[endBytehar+1];
		String str="";
		while (j<Startnchar) {
			try{
				i = in.read();
				j++;
				if (i>=0x7f)
				{
					i = in.read();
					j++;
				}
			}catch (Exception e) {
				continue;
			}
			if (j>=Startnchar) break;
		}
		j=0;
		while (true) {
			try{
				i = in.read();	
				bc[j]=(byte)i;
				j++;
				if (i>=0x7f)
				{
					i = in.read();
					bc[j]=(byte)i;
					j++;
					}
			}catch (Exception e) {
				continue;
			}
			if (j>=endBytehar) break;
		 }
		try{
			str=gb.gb2utf8(bc);
		}catch(Exception e1){
			
		}
		return str;
	}
	
	/**
	 * Advances the stream until endhar characters have been counted, ignoring CR and LF, and
	 * returns the bytes consumed. Example: "a", a pair, "\n", "b" with endhar 3 returns 5. A -1 at
	 * end of stream counts as a character, so the loop ends.
	 */
	protected int SkipSelChar(int endhar){
		int i =0,j=0,k=0;
		while (true) {
			try{
				i = in.read();
				k++;
				if (i < 0x7f) {
					if (i != 0x0d && i != 0x0a) {
						j++;
					}
					if(j>=endhar) break;
				} else {
					if (i>=0x7f)
					{
						i = in.read();
						k++;
						j++;
					}
					if(j>=endhar) break;
				}
			}catch (Exception e) {
				continue;
			}
		 }
		return k;
	}

	/**
	 * Like SkipSelChar, but counts line breaks as characters; returns the bytes consumed.
	 */
	protected int SkipWord(int endhar){
		int i =0,j=0,k=0;
		while (true) {
			try{
				i = in.read();
				j++;
				k++;
				if (i>=0x7f)
				{
					i = in.read();
					k++;
				}
				if(j>=endhar) break;
			}catch (Exception e) {
				continue;
			}
		 }
		return k;
	}
	
	
	

	/**
	 * Opens a book at its start in mode 1; the stream is opened lazily by the first LoadLine in
	 * paint.
	 */
	public ShowBookCanvas(mybook list,String strBookUrl) {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		this.strUrl=strBookUrl;
		mainList=list;
		afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
		int charWidth=afont.charWidth('k');
		int eHeight = afont.getHeight();
		nwidthNum = width/charWidth; // 一行放多少个字
	    nheightNum = height/eHeight; // 一页放多少行
	    PaintOk=1;
		WordNum=0;
		mainList.nFlag=WordNum;
		mainList.nwidthNum=nwidthNum;
		mainList.nheightNum=nheightNum;
		stepX = width / 6;
		stepY = height / 6;
		try {
			// If HGB2312 construction throws, gb stays null.
			gb=new HGB2312();
		}catch (Exception e) {}
	} // end constructor
	
	/**
	 * Mode 3: paint skips strFlag bytes from the start, then sets nReadByte to nFlag and WordNum
	 * to the characters counted, overwriting the strFlag*2 estimate set here.
	 */
	public ShowBookCanvas(mybook list,String str,int strFlag) {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		this.strUrl=str;
		mainList=list;
		afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
		int charWidth=afont.charWidth('k');
		int eHeight = afont.getHeight();
		nwidthNum = width/charWidth; // 一行放多少个字
	    nheightNum = height/eHeight; // 一页放多少行
	    PaintOk=3;
	    nFlag=strFlag;
		WordNum=nFlag;
		mainList=list;
		mainList.nFlag=WordNum;
		mainList.nwidthNum=nwidthNum;
		mainList.nheightNum=nheightNum;
		nReadByte=nFlag*2;
		stepX = width / 6;
		stepY = height / 6;
		try {
			gb=new HGB2312();
		}catch (Exception e) {}
	} // end constructor
	
	/**
	 * Mode 2: paint skips nByteNum bytes from the start before reading a page.
	 */
	public ShowBookCanvas(mybook list,String str,int strFlag,int nByteNum) {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		this.strUrl=str;
		mainList=list;
		afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
		int charWidth=afont.charWidth('k');
		int eHeight = afont.getHeight();
		nwidthNum = width/charWidth; // 一行放多少个字
	    nheightNum = height/eHeight; // 一页放多少行
	    PaintOk=2;
	    nFlag=strFlag;
		WordNum=nFlag;
		mainList=list;
		mainList.nFlag=WordNum;
		mainList.nwidthNum=nwidthNum;
		mainList.nheightNum=nheightNum;
		nReadByte=nByteNum;
		stepX = width / 6;
		stepY = height / 6;
		try {
			gb=new HGB2312();
		}catch (Exception e) {}
	} // end constructor
	
	/**
	 * Positions the stream right away by skipping Flag characters, so nReadByte becomes the
	 * matching byte offset; WordNum is Flag minus 10, clamped at 0. Mode 1 then reads from there.
	 */
	public ShowBookCanvas(mybook list,int Flag,String str) {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		this.strUrl=str;
		this.mainList=list;
		afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
		int charWidth=afont.charWidth('k');
		int eHeight = afont.getHeight();
		nwidthNum = width/charWidth; // 一行放多少个字
	    nheightNum = height/eHeight; // 一页放多少行
    	if (Flag-10<=0){WordNum=0;}
	    else  	        {WordNum=Flag-10;}
	    mainList.nwidthNum=nwidthNum;mainList.nheightNum=nheightNum;
	    PaintOk=1;
		if(in!=null)
			in=null;
    	try {
    		gb=new HGB2312();
		}catch (Exception e) {}
		try {
    		in=this.getClass().getResourceAsStream(strUrl);
		} catch (Exception e){}
		nReadByte=SkipSelChar(Flag);

		stepX = width / 6;
		stepY = height / 6;
	} // end constructor
	
	
	
	
	
	
	
	
	public void paint(Graphics g) {
		// Size and font are reread on each paint so changes made in mainList take effect.
		width = getWidth();
		height = getHeight();
		g.setColor(mainList.BlackColourRed, mainList.BlackColourGreen, mainList.BlackColourBlue);
		g.fillRect(0, 0, width, height);	
		//背景图片
		g.setColor(mainList.TextColourRed, mainList.TextColourGreen, mainList.TextColourBlue);
		afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
		Image aimage=null;
		int imgWidth=0,imgHeight=0;
	    // nBack 0 means a plain background; 1 to 4 pick named images, and higher values pick
	    // /select(nBack-4).png, tiled from the top left to past the edges.
	    if(mainList.nBack!=0){
			try { 
				if(mainList.nBack==1)
					aimage = Image.createImage("/wenxin.png");
				else if(mainList.nBack==2)
					aimage = Image.createImage("/tianlan.png");
				else if(mainList.nBack==3)
					aimage = Image.createImage("/diqiu.png");
				else if(mainList.nBack==4)
					aimage = Image.createImage("/meinv.png");
				else
					aimage = Image.createImage("/select"+(mainList.nBack-4)+".png");
			} catch (IOException e) {} 
		    imgWidth=aimage.getWidth();
		    imgHeight=aimage.getHeight();
			
			for(int j=0;j<=height;j+=imgHeight){
		    	for(int i=0;i<=width;i+=imgWidth){
				   g.drawImage(aimage, i,j, Graphics.TOP|Graphics.LEFT);
		    	}
		    }
		}		
		// A pending picture replaces the page, shifted by the pan offsets; picFlag tells the next
		// forward move to drop it and advance.
		if (PaintOk!=0&& bimage!=null ){
			g.translate(newX, newY);
			g.drawImage(bimage, 0, 0, Graphics.TOP|Graphics.LEFT);
			picFlag=1;
			return;
		}

		// Layout is recomputed from the current font and published to mainList.
		int charWidth=afont.charWidth('k');
		int eHeight = afont.getHeight();
		nwidthNum = width/charWidth; // 一行放多少个字
	    nheightNum = height/eHeight; // 一页放多少行
	    mainList.nwidthNum=nwidthNum;
	    mainList.nheightNum=nheightNum;
		g.setFont(afont);
		if(PaintOk!=1){
			// Reopens the stream and discards bytes until nReadByte are read; at least one byte is
			// read even when nReadByte is 0.
			if (PaintOk==2){
		    	if (in!=null)
		    		in=null;
				int i = 0, j=0;
				
		    	in=this.getClass().getResourceAsStream(strUrl);
		    	try {
			    	while (true) {
						i = in.read();
						j++;
						if(j>=nReadByte)break;
					}
		    	} catch (Exception e){}
		    	mainList.nwidthNum=nwidthNum;mainList.nheightNum=nheightNum;
			}
			else if (PaintOk==3){
		    	if (in!=null)
		    		in=null;
				int i =0,j=0,k=0;

		    	in=this.getClass().getResourceAsStream(strUrl);
		    	try {
			    	while (true) {
						i = in.read();
						j++;
						k++;
		                if (i >= 0x7f)
		                {
		                	i = in.read();
		                    j++;
		                }
		                if(j>=nFlag)break;
					}
			    	nReadByte=nFlag;
					WordNum=k;
		    	} catch (Exception e){}
		    	mainList.nwidthNum=nwidthNum;mainList.nheightNum=nheightNum;
			}
		}
		
		// Reads nheightNum lines. A line that fills the width is stored without '\n' and is
		// rewrapped on redraw; a shorter line, ended by a break or end of stream, gets '\n'.
		if (PaintOk!=0) {
			String str2;
			this.strBookText="";
			int i = 0, j=0, length=0;
			nPageByte=0;nPageWord=0;
			for (i = 0; i <= nheightNum-1; i++) {
				j = 0;
				StringBuffer sb=new StringBuffer();
				str2=LoadLine(strUrl,width-afont.charWidth('高'));
				nPageByte+=nByte;
				nPageWord+=nWord;
				if (afont.charsWidth(str2.toCharArray(), 0, str2.length())>=width-afont.charWidth('高'))
					this.strBookText+=str2;
				else{
					this.strBookText+=str2;
					this.strBookText+='\n';
				}
				g.drawString(str2, 1, i*eHeight, Graphics.TOP|Graphics.LEFT);
				// Character offset at the end of this line, compared against the book's picture
				// offsets.
				length=mainList.nFlag+str2.length();
				j=1;
				// Tries /pic1.txt, /pic2.txt and so on until one is missing. For a file whose
				// title matches the selected book, a PicNum entry covering this offset loads
				// /k+1.png into bimage.
				while (true) {
					InputStream tin = this.getClass().getResourceAsStream("/pic"+j+".txt"); //读入文件
					if(tin==null)
						break;
					if (mainList.GetBookTitle(mainList.loadText("/pic"+j+".txt"),"*").equals(mainList.BookList.getString(mainList.BookList.getSelectedIndex()).trim())){
						for(int k=0;k<mainList.PicNum.length;k++){
							if (length>=mainList.PicNum[k]&&length<mainList.PicNum[k]+sb.toString().length()){
								try {
									bimage = Image.createImage("/"+String.valueOf(k+1)+".png");		
									break;
								} catch (IOException e) {
									break;
								}	
							}
						}
					}
					j++;
				}
			}
			// Back to mode 0, so later repaints such as panning redraw this page instead of
			// reading further.
			PaintOk=0;
            mainList.strBookText=this.strBookText;
		    g.setColor(mainList.ProgressColourRed, mainList.ProgressColourGreen, mainList.ProgressColourBlue);
            System.gc();
		    if(mainList.strProgress.equals("w")){
			   int length2=0;
			   // The bar length is the position divided by the word count per pixel, for example
			   // 20000 words on a 200 pixel wide screen is 100 words per pixel, so position 5000
			   // gives a 50 pixel bar; when the book has fewer words than pixels the divisor is 0,
			   // so the guard keeps length2 at 0.
			   if(mainList.GetWordNum()/width>0&&nReadByte+this.strBookText.length()>=mainList.GetWordNum()/width){
				   length2=(nReadByte+this.strBookText.length())/(mainList.GetWordNum()/width);
			   }
			   g.fillRect(0, height-2, length2, height-1);
		   }
		   else{
			   // Vertical variant along the right edge, scaled by height instead of width.
			   int length2=0;
			   if(mainList.GetWordNum()/height>0&&nReadByte+this.strBookText.length()>=mainList.GetWordNum()/height){
				   length2=(nReadByte+this.strBookText.length())/(mainList.GetWordNum()/height);
			   }
			   g.fillRect(width-3, 0, width, length2);
		   }
			
		return;
			}
		// Redraw path: rewraps the cached text into at most nheightNum lines without touching the
		// stream.
		mainList.strBookText=this.strBookText;
		String strTemp=this.strBookText;
		// A leading newline, as text from a page back can have, is dropped before redrawing.
		if(strTemp.startsWith("\n"))
		strTemp=strTemp.substring(1,strTemp.length());
		for (int i = 0; i <= nheightNum-1; i++) {
			// A line ends at a '\n', which is left at the head of the remainder, or at the width
			// limit including the current character. The j!=0 test stops that leading '\n' from
			// ending the next line empty.
			int k=106,j=0,nchar=0;
			for (j=0;j<strTemp.length();j++)
			{
				k=strTemp.charAt(j);
				nchar+=afont.charWidth((char)k);
			    if ((char)k=='\n'&&j!=0)
			    	{
				    g.drawString(strTemp.substring(0,j), 1,i*eHeight , Graphics.TOP | Graphics.LEFT);
				    strTemp=strTemp.substring(j,strTemp.length());
				    break;
			    }
			    if(nchar>=width-afont.charWidth('高'))
		    	{
		    		g.drawString(strTemp.substring(0,j+1), 1,i*eHeight , Graphics.TOP | Graphics.LEFT);
		    		strTemp=strTemp.substring(j+1,strTemp.length());
		    		break;
		    	}
			}
		}
		
		//进度条
	    g.setColor(mainList.ProgressColourRed, mainList.ProgressColourGreen, mainList.ProgressColourBlue);
        System.gc();
	    if(mainList.strProgress.equals("w")){
		   int length2=0;
		   if(mainList.GetWordNum()/width>0&&nReadByte+this.strBookText.length()>=mainList.GetWordNum()/width){
			   length2=(nReadByte+this.strBookText.length())/(mainList.GetWordNum()/width);
		   }
		   g.fillRect(0, height-2, length2, height-1);
	   }
	   else{
		   int length2=0;
		   if(mainList.GetWordNum()/height>0&&nReadByte+this.strBookText.length()>=mainList.GetWordNum()/height){
			   length2=(nReadByte+this.strBookText.length())/(mainList.GetWordNum()/height);   
		   }
		   g.fillRect(width-3, 0, width, length2);
	   }	
	}
	
	protected void pointerPressed(int x, int y) {
		// The lower half of the screen moves forward, with the same counter update as RepaintBook.
		if (y>height/2) {
			//绘画下一页
			if (picFlag==1)
			{
			    bimage=null;  
			    picFlag=0;
			}
			if(bimage==null){
				
				WordNum+=strBookText.length();
				mainList.nFlag=WordNum;
				nReadByte+=nPageByte;
				mainList.nReadByte=nReadByte;
			}
			this.PaintOk=1;
			repaint();
		    System.gc();
		 }
		else if(y<height/2){
	        //绘画上一页
		    if (picFlag==1)
		    {
			    bimage=null;  
			    picFlag=0;
		    }
		    int nStartFlag=0;
			if(in!=null)
		    	in=null;
	    	 try {
		    		in=this.getClass().getResourceAsStream(strUrl);
			}catch (Exception e){}
				try {
					if (nReadByte-nwidthNum*nheightNum*2<=0){
							nStartFlag=0;
						    strRes = LoadSelText(nStartFlag,nwidthNum*nheightNum*2);
						}
					else{
							nStartFlag=nReadByte-nwidthNum*nheightNum*2;
						    strRes = LoadSelText(nStartFlag,nwidthNum*nheightNum*2);
						}
					PaintOk=0;
				}catch (Exception e) {}
				int nline = 0;
				int nchar = 0;
				// Walks the window backward, counting a line at each break or full width; the tail
				// holding nheightNum-1 lines becomes the page, and its byte length is taken off
				// nReadByte.
				for (int i = strRes.length()-1; i >= 0; i--) {
					char c = strRes.charAt(i);
					nchar += afont.charWidth(c);
					if (nchar >= width || c == '\n') {
						nline++;
						nchar = 0;
					}
					if (nline == nheightNum-1) {
						strBookText = strRes.substring(i, strRes.length());
						nReadByte-=strBookText.getBytes().length;
						this.PaintOk=0;
						WordNum-=strBookText.length();
						mainList.nFlag=WordNum;
						repaint();
						return;
					}
				}
				// With fewer lines found, the whole window becomes the page, and nReadByte goes to
				// 0 if the window began at the file start.
				if (nReadByte-nwidthNum*nheightNum*2<=0){nReadByte=0;}
				else {nReadByte-=strRes.getBytes().length;}
				strBookText = strRes;
				PaintOk=0;
				WordNum-=strBookText.length();
				mainList.nFlag =WordNum;
				repaint();
		}
	     System.gc();
	}// end pointerPressed

	protected void keyPressed(int keycode) {
		// Shows the time, the chapter title file (/title plus strTxtFileName without its first
		// character), the characters read and the minutes since mainList.StartTime.
		if(keycode==Canvas.KEY_STAR)
		{strOldText=strBookText;
			    Calendar calendar = Calendar.getInstance();
			    int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day=calendar.get(Calendar.DATE);
				int hour=calendar.get(Calendar.HOUR_OF_DAY);
				int min=calendar.get(Calendar.MINUTE);
			    strBookText="  "+"当前时间："+new String().valueOf(year)+"年"+new String().valueOf(month)+"月"+new String().valueOf(day)+"日"+new String().valueOf(hour)+"时"+new String().valueOf(min)+"分";
			    strBookText+="  \n\r"+"当前章节名字和字数："+ mainList.loadText("/title"+mainList.strTxtFileName.substring(1, mainList.strTxtFileName.length()));
			    strBookText+="   \n\r"+"已经阅读字数："+ mainList.nFlag;
			    strBookText+="   \n\r"+"你已经阅读了"+String.valueOf((System.currentTimeMillis()-mainList.StartTime)/(60*1000))+"分钟";
			    PaintOk=0;
			    repaint();
		}

		// Number hot keys and # are handed to mainList and end handling.
		if(keycode==Canvas.KEY_NUM1){mainList.HotKeyNum1();return;}
		if(keycode==Canvas.KEY_NUM3){mainList.HotKeyNum3();return;}
		if(keycode==Canvas.KEY_NUM4){mainList.HotKeyNum4();return;}
		if(keycode==Canvas.KEY_NUM6){mainList.HotKeyNum6();return;}
		if(keycode==Canvas.KEY_POUND){mainList.ReturnMainList();return;}
		// Keys 9 and 0 pan vertically at any time; 7 and 5 pan horizontally only while a picture
		// is shown.
		if(keycode==Canvas.KEY_NUM9) {this.steppingXY(0, stepY); repaint();}
		if(keycode==Canvas.KEY_NUM0) {this.steppingXY(0, -stepY); repaint();}
		if(keycode==Canvas.KEY_NUM7) if (picFlag==1) {this.steppingXY(-stepX, 0); repaint();}
		if(keycode==Canvas.KEY_NUM5) if (picFlag==1) {this.steppingXY(stepX, 0); repaint();}
		int action = getGameAction(keycode);
		switch (action) {
			// Same as a forward tap, except that WordNum comes from the accumulated nPageWord
			// count rather than the page text length.
			case DOWN:
				//绘画下一页
				if (picFlag==1)
				{
				    bimage=null;  
				    picFlag=0;
				}
				if(bimage==null){
					nReadByte+=nPageByte;
					mainList.nReadByte=nReadByte;
					nReadWord+=nPageWord;
					WordNum=nReadWord;
					mainList.nFlag=WordNum;
				}
				this.PaintOk=1;
				repaint();
			    System.gc();
				return;
			// Same as an upper-half tap, but also resynchronises nReadWord.
			case UP:
			    //绘画上一页
			    if (picFlag==1)
			    {
				    bimage=null;  
				    picFlag=0;
			    }
			    int nStartFlag=0;
				if(in!=null)
					in=null;
				try {
					in=this.getClass().getResourceAsStream(strUrl);
				} catch (Exception e)
				{}
				try {
				if (nReadByte-nwidthNum*nheightNum*2<=0)
				{
					nStartFlag=0;
				    strRes = LoadSelText(nStartFlag,nwidthNum*nheightNum*2);
				}
				else if(true){
					nStartFlag=nReadByte-nwidthNum*nheightNum*2;
				    strRes = LoadSelText(nStartFlag,nwidthNum*nheightNum*2);
				}
				PaintOk=0;}catch (Exception e) {}
				int nline = 0;
				int nchar = 0;
				for (int i = strRes.length()-1; i >= 0; i--) {
					char c = strRes.charAt(i);
					nchar += afont.charWidth(c);
					if (nchar >= width || c == '\n') {
						nline++;
						nchar = 0;
					}
						if (nline == nheightNum-1) {
					    strBookText = strRes.substring(i, strRes.length());
					    nReadByte-=strBookText.getBytes().length;
						PaintOk=0;
						WordNum-=strBookText.length();
						mainList.nFlag=WordNum;
						repaint();
						return;
					}
				}
				if (nReadByte-nwidthNum*nheightNum*2<=0)
					nReadByte=0;
				else{nReadByte-=strRes.getBytes().length;}
				strBookText = strRes;
				PaintOk=0;
				WordNum-=strBookText.length();
				nReadWord=WordNum;
				mainList.nFlag =WordNum;

				repaint();
			    System.gc();
				return;
			// Moves back one line: reads a window of nwidthNum*2 bytes ending at nReadByte and
			// prepends it to the page.
			case LEFT:
				//绘画上一行
				if(picFlag==1)
				{
					bimage=null;  
					picFlag=0;
				}
			    if(in!=null)
			    	in=null;
		    	 try {
			    		in=this.getClass().getResourceAsStream(strUrl);
				}catch (Exception e){}
					try {
						if (nReadByte-nwidthNum*2<=0){
								nStartFlag=0;
							    strRes = LoadSelText(nStartFlag,nwidthNum*2);
							}
						else{
								nStartFlag=nReadByte-nwidthNum*2;
							    strRes = LoadSelText(nStartFlag,nwidthNum*2);
							}
						PaintOk=0;
					}catch (Exception e) {}
					int nline2 = 0;
					nchar = 0;
					// only the last character is examined; both paths leave the loop
					for (int i = strRes.length()-1; i >= 0; i--) {
						char c = strRes.charAt(i);
						nchar += afont.charWidth(c);
						if (nchar >= width || c == '\n'){
							nline2++;
							nchar = 0;
							strRes=strRes.substring(i, strRes.length());
							break;}			
						nReadByte-=strRes.getBytes().length;
						mainList.nReadByte=nReadByte;
						strBookText=strRes+strBookText;
						nchar=0;
						nline2=0;
						int k3=0;
						// Cuts the combined text back from its end to the last newline or
						// full-width point, so the page does not grow past the screen.
						for (k3 = strBookText.length()-1; k3 >= 0; k3--) {
							c = strBookText.charAt(k3);
							nchar += afont.charWidth(c);
							if (nchar >= width-afont.charWidth('高') || c == '\n') {
								strBookText=strBookText.substring(0, k3);
								break;}
							 if(nline2 >= nheightNum-1)
							 break;
							}
						PaintOk=0;
						WordNum-=strRes.length();
						mainList.nFlag=WordNum;
						nReadWord=WordNum;
						repaint();
					    System.gc();
						break;
					}
			return;
			// RIGHT leaves the switch and runs the next-line code below.
			case RIGHT:
				break;
				
			case Canvas.FIRE:
				mainList.Stoprepaintcan();
				return;
			default:
				return;
		}
		//绘画下一行
		String strTemp="";
		if(strBookText.charAt(0)=='\n')
			strTemp=strBookText.substring(1,strBookText.length());
		else
			strTemp=strBookText;
		int j=0,nchar=0;
		while (j<strTemp.length()) {
			char c=strTemp.charAt(j);
		    nchar+= afont.charWidth(c);
		    if (c=='\n'){
		    	j++;
		    	break;
		    }
		    if(nchar>=width-afont.charWidth('高'))
	    	{
	    		j++;
	    		break;
	    	}
		j++;
		}
		strBookText=strTemp.substring(j,strTemp.length());
		String str2=LoadLine(strUrl,width-afont.charWidth('高'));
	    strBookText+='\n'+str2;
	    mainList.strBookText=strBookText;
		WordNum+=str2.length();
		mainList.nFlag=WordNum;
		nReadWord=WordNum;
		// The byte offset grows by the bytes of the dropped text, while WordNum grows by the new
		// line's length.
		nReadByte+=strTemp.substring(0, j).getBytes().length;
		mainList.nReadByte=nReadByte;
		PaintOk=0;
		repaint();
	}
	/**
	 * Releasing the star key restores the page saved when it was pressed and redraws it.
	 */
	public void keyReleased( int keyCode ) {
		if(keyCode==Canvas.KEY_STAR)
		{this.strBookText=strOldText;
		PaintOk=0;
		repaint();}
	}

}
