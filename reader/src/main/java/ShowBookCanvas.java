/*
 * Displays a book stored as a GB2312 text resource, one page at a time, on a full-screen canvas.
 * It keeps the reading place as a byte offset (nReadByte) and a character count (WordNum), and
 * copies both into the shared mybook object after each move. paint either reads a fresh page from
 * the stream with LoadLine or redraws the page text kept in strBookText when PaintOk is 0. Before
 * reading, it reopens the stream and moves to a stored place when PaintOk is 2 or 3. Forward page
 * moves add the page's byte count nPageByte to nReadByte; backward moves reopen the stream, read a
 * window of bytes ending at nReadByte with LoadSelText, and measure rows from its end to find
 * where the earlier page starts. A picture resource can appear between pages when the character
 * count reaches one of mainList.PicNum's marks, and keys and touches drive page moves, picture
 * panning and a temporary status screen.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Txt.HGB2312;

/**
 * Keeps one stream, in, on the book resource, and every reader and skipper here goes on from
 * wherever it stands; LoadLine opens it only when it is null, so callers that need a fixed place
 * reopen it first.
 */
public class ShowBookCanvas extends Canvas
{
    /**
     * Screen size, read again at the start of each paint.
     */
    public int width = 0;
    int height = 0;
    /**
     * Font built from mainList's style and size; paint rebuilds it each time, so a changed setting
     * takes effect on the next repaint.
     */
    Font afont;
    /**
     * Text read back before nReadByte by the last backward move, decoded.
     */
    String strRes;
    /**
     * How many 'k'-wide characters fit across the screen and how many font-high rows fit down it;
     * backward moves size their read window from their product.
     */
    int nwidthNum, nheightNum;
    /**
     * Copy of the constructors' i argument; under PaintOk 3, paint treats it as a byte offset to
     * walk to.
     */
    int nFlag = 0;
    int strSearchFlag = 0;
    /**
     * Shared reader state: settings, colours and the saved place (nFlag, nReadByte) are read from
     * it and written back to it.
     */
    mybook mainList = null;
    /**
     * Selects what paint does: 0 redraws strBookText from memory, 1 reads the next page from where
     * the stream stands, 2 reopens and skips nReadByte bytes first, and 3 reopens and walks whole
     * characters up to byte nFlag first.
     */
    public int PaintOk = 0;
    /**
     * Shared input stream; when it is null, LoadLine opens it from its url argument.
     */
    InputStream in = null;
    String strUrl = "";
    /**
     * Characters counted up to the top of the page on screen, mirrored into mainList.nFlag.
     */
    int WordNum = 0;
    int BookTextLength = 0;
    int UpFlag, UpFlag2 = 0;
    String strSYText = "";
    /**
     * Text of the page on screen, with '\n' after rows that ended before the width limit; PaintOk
     * 0 redraws from it, and moves subtract or add its length.
     */
    String strBookText = "";
    String strText = "";
    /**
     * Holds the page text while the star key shows the status text.
     */
    String strOldText = "";
    int nArray = 0;
    /**
     * Illustration that is pending or on screen; while it is set and PaintOk is not 0, paint shows
     * it instead of text.
     */
    Image bimage = null;
    /**
     * Offset at which the picture is drawn, changed by the pan keys.
     */
    int newX = 0;
    int newY = 0;
    /**
     * Pan step, one sixth of the screen in each direction; a 240-pixel width gives 40.
     */
    int stepX = 0;
    int stepY = 0;
    /**
     * Set to 1 once paint has drawn bimage; the next forward move then drops the picture and
     * advances.
     */
    int picFlag = 0;
    int PicWordFlag = 0; 
    HGB2312 gb;
    /**
     * Bytes that the last LoadLine call consumed, line breaks included; reset at each call.
     */
    int nByte;
    /**
     * Byte offset in the resource of the top of the page on screen, mirrored into
     * mainList.nReadByte.
     */
    int nReadByte = 0;
    /**
     * Bytes from nReadByte to where the stream stands: those of the page that was last read, or
     * after a step back those put in front of the page. It is added to nReadByte when the reader
     * moves forward.
     */
    int nPageByte = 0;
    /**
     * Characters that the last LoadLine call consumed, counting each line-break byte as one.
     */
    int nWord;
    /**
     * Set equal to WordNum after keyboard moves.
     */
    int nReadWord = 0;
    /**
     * Characters in the page last read; DOWN adds it to WordNum.
     */
    int nPageWord = 0;
    
    
    /**
     * Shifts the picture's drawing offset; values add up without bounds, and each press moves it
     * by one step.
     */
    public void steppingXY (int deltaX, int deltaY) {
    		newX += deltaX;
    		newY += deltaY; 
    }
    
    /**
     * Same forward move as DOWN: a picture already shown is dropped, and then, unless a picture is
     * still pending, the place moves past the page on screen, with WordNum advanced by
     * strBookText's length and nReadByte by nPageByte. PaintOk 1 makes paint read on from the
     * stream, which stands at the end of that page.
     */
    public void RepaintBook() {
    		if(picFlag==1)		    		
    		{
    			bimage = null;	  
    			picFlag=0;
    		}
    		if(bimage==null)
    		{
    			WordNum = WordNum + strBookText.length();    		    		
    			mainList.nFlag = WordNum; 
    			nReadByte = nPageByte + nReadByte;
    			mainList.nReadByte = nReadByte;
        }
    		PaintOk = 1;
    		repaint();
    }
    
    // Reads one screen line of GB2312 text from the stream, up to the given pixel width or a line break
    protected String LoadLine( String url, int nStringWidth) 
    {		
    		// The url is used only here; an open stream is read on from its current place,
    		// whatever url is passed.
    		if( in == null ) 
        {
        		in = getClass().getResourceAsStream(url);
        } 	     
        String ret = ""; 
        int bytechar = 0;
        int charachar = 0;
        byte Gb2[] = new byte[2];
        // Collects the line's raw bytes; line-break bytes are never stored here.
        byte Gb[] = new byte[250];     
        int len = 0;    
       
        int lenret = 0;
        // Width is estimated, not measured: each single-byte character counts as the width of 'g'
        // and each double-byte one as the width of the sample wide character. With nStringWidth
        // 160 and a wide width of 12, thirteen wide characters sum to 156; the fourteenth brings
        // 168 and ends the line with 28 bytes.
        Font afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);        
    		int gwidth = afont.charWidth('g');
    		int gbwidth = afont.charWidth('高');   		
    		// Counters are reset per call; paint adds them into nPageByte and nPageWord after each
    		// line.
    		nByte = 0;
    		nWord = 0;
    		int byteNum = 0;
    	while (true)
    	{ 
    	   try
    		{
    		      // nByte counts each byte read below; the end of the stream adds nothing.
    		      bytechar=in.read(); 
    		      // At the end of the stream, the bytes gathered so far become the line, which is
    		      // empty when none were gathered.
    		      if(bytechar == -1)
    		      {
    		      		byteNum = len;
    		      		byte[] Gbyte = new byte[byteNum];
                	
                	System.arraycopy(Gb, 0, Gbyte, 0, byteNum);
            		try
            		{
            			ret =gb.gb2utf8(Gbyte);
            		}  
            		catch (Exception e)
            		{
            		}
    		      		break;
    		      }
    		      nByte++;
    		      // A byte below 127 is one character; a byte of 127 or above starts a two-byte
    		      // character.
    		      if (bytechar < 127)
    		      { 
    		      	nWord++; 
    		      	if(bytechar !=0x0a&&bytechar !=0x0d)
    		      	{          
    		      				Gb[len]=(byte)bytechar;           		      				       
    		      				len++;  		   
    		      				lenret +=gwidth;
    		      				// The character that reaches the limit is kept, so the estimated
    		      				// width can pass nStringWidth by one character.
    		      				if( lenret >= nStringWidth )
    		              	{ 
    		              		   byteNum = len;
    		      								byte[] Gbyte = new byte[byteNum];
    		              		 
    		              		   System.arraycopy(Gb, 0, Gbyte, 0, byteNum);
    		              		try
    		              		{
    		              			ret =gb.gb2utf8(Gbyte);    		              			
    		              		}
    		              		catch (Exception e)
    		              		{
    		              		}  
    		              		 break;   		   	         
    		              }    		          
    		      	}
    		      	else
    		      	{  
    		      				// a line break only ends the line once it holds some text
    		      				if(len==0)
    		      				{
    		      				}
    		      				else
    		      				{
    		              	          byteNum = len;
    		              	 	  				byte[] Gbyte = new byte[byteNum];
    		              			
    		              		   		System.arraycopy(Gb, 0, Gbyte, 0, byteNum);
    		              		   		try
    		              		   		{
    		              		   			ret =gb.gb2utf8(Gbyte);
    		              		   		}
    		              			catch (Exception e)
    		              			{
    		              			}  
    		              	          break; 
    		              		}
    		              	}
    		      }
    		      else if( bytechar >= 127)
    		      {
    		      	nWord++; 
    		      	
    		      	Gb2[0] = (byte)bytechar;            	
    		      	// The second byte of a pair is read unconditionally, so a pair is never split
    		      	// across two lines.
    		      	charachar = in.read();
    		      	nByte++;
    		      	Gb2[1] = (byte)charachar;            							      	
    		      	
    		      	Gb[len] = Gb2[0];
    		      	Gb[len+1] = Gb2[1];
    		      	
    		      	len+=2;         	
    		      	lenret +=gbwidth;
    		      	
    		      	if( lenret >= nStringWidth )
    		      	{      		      	
    		      		byteNum = len;
    		      		byte[] Gb3 = new byte[byteNum];
                	System.arraycopy(Gb, 0, Gb3, 0, byteNum);
    		      		try
    		      		{
    		      			ret =gb.gb2utf8(Gb3);
    		      		}
    		      		catch (Exception e)
    		      				{
    		      				}  
    		      break;
    		      }
    		}
                         	
        }   
        catch (IOException e) 
        {     }             
    	}
          // A decoding exception leaves ret empty, while nByte and nWord still count the bytes
          // consumed.
          return ret;
    }
    
    
    /**
     * Reads len bytes that lie start bytes past where the stream stands, and decodes them. Callers
     * reopen the stream first, so start is an offset from the resource's beginning. With len 0 it
     * only skips, leaving the stream at start, or at start+1 when a pair straddles start.
     */
    protected String LoadSelText( int start, int len) 
    { 
    							int bytechar = 0;
    							int charachar = 0;
    							int nstart = 0;
    							int nlen = 0;
    							String ret = "";
    							
    							// One spare byte for a double-byte character that ends past
    							// start+len. Only the nlen bytes read are decoded.
    							byte byteta[] = new byte[len+1];
    	
    	        // skip to the start offset, keeping double-byte characters whole
    	        while (nstart < start)
    	        {
    		          try
    		          {       		
    		          	// For start 3 over two single-byte characters and then a pair, nstart goes
    		          	// 1, 2, 4 and stops one byte past start.
    		          	bytechar = in.read();
    		          	nstart++;
    		          	if( bytechar >= 127)
    		          	{
    		          		charachar = in.read();
    		          		nstart ++;
    		          	}
    		          }      
    		        catch( Exception e ) 
    		        {      }             
    	        }
    	
    	        // read up to start+len, where a skip that ended one byte past start ends one early
    	        while (nstart + nlen < start + len)
    	        {
    		          try
    		          {      
    		          	bytechar = in.read();        	
    		          	byteta[nlen] = (byte)bytechar;
    		            nlen++;
    		          	// A pair is read whole even if its second byte lies past start+len; the
    		          	// spare byte in byteta holds it.
    		          	if( bytechar >= 127)
    		          	{
    		          		charachar = in.read();
    		          		byteta[nlen] = (byte)charachar;
    		            	nlen++;
    		          	}         	
    		          }         
    		          catch( Exception e ) 
    		          {      }         
    	        }
    	        // Only the first nlen bytes are decoded; a decoding exception returns the empty
    	        // string.
    	        try
    	        {
    	        	byte Gbyte[] = new byte[nlen];
    	        	System.arraycopy(byteta, 0, Gbyte, 0, nlen);
    	        	ret = gb.gb2utf8(Gbyte);
    	        }
    	        catch (Exception e)
    	        {}
    	        return ret;
    }
    
    
    /**
     * Consumes characters until number of them have been counted, where line-break bytes do not
     * count, and returns the bytes consumed. For "a", a line feed and then one pair, number 2
     * reads 4 bytes. At least one character is read even when number is 0 or less.
     */
    protected int SkipSelChar( int number ) 
    { 
    		  int istartByte = 0;
    		  int istartWord = 0;
    		  int bytechar = 0;
    		  int charachar = 0;
    		 
    		 	while (true)
    	        {
    		          try
    		          {       	
    		          	bytechar = in.read();             
    		          	istartByte ++;
    		          	
    		          	if( bytechar < 127)
    		            {
    		            	if( bytechar !=0x0d&&bytechar !=0x0a )
    		            	{     		   
    		            		istartWord++;
    		            	}
    		            }
    		          	else if( bytechar >= 127)
    		          	{
    		          		charachar = in.read();
    		          		istartByte++;
    		          		istartWord++;
    		          	}
    		          	if( istartWord >= number ) 
    		          	{      		            	  
    		            	return istartByte;
    		          	}
    		          }         
    		          catch( Exception e ) 
    		          {      }             
    	        } 	 	
    }
    
    
    /**
     * Like SkipSelChar, but every character counts, line breaks included; returns the bytes
     * consumed for num characters.
     */
    protected int SkipWord( int num) 
    { 	   
    		int istartByte = 0;
    		int istartWord = 0;
    		int bytechar = 0;
    		int charachar = 0;
    		
    	 	while (true)
    	        {
    		          try
    		          {       		        
    		          	bytechar = in.read();
    		          	istartWord ++;
    		          	istartByte ++;
    		          	if( bytechar >= 127)
    		          	{
    		          		charachar = in.read();
    		          		istartByte++;
    		          	}     	        	
    		          	if( istartWord >= num ) 
    		          	{      		     
    		            	return istartByte;
    		          	}
    		          }         
    		          catch( Exception e ) 
    		          {      }         
    	        } 
    }
    
    
    /**
     * Opens the book at its beginning: nReadByte stays 0, and PaintOk 1 lets the first LoadLine
     * open the stream.
     */
    public ShowBookCanvas( mybook parent, String url ) 
    {	
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        strUrl = url;
        mainList = parent;
        afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
        int wwidth = afont.charWidth('k');
        int wheight = afont.getHeight();
    	    // For example, a 240-pixel screen with a 6-pixel 'k' gives nwidthNum 40, and a
    	    // 320-pixel height with 16-pixel rows gives nheightNum 20.
    	    nwidthNum = width/ wwidth;
        nheightNum = height/ wheight;
        
        PaintOk = 1;  
        WordNum = 0;
        mainList.nFlag = WordNum;
        mainList.nReadByte = nReadByte;
        mainList.nwidthNum = nwidthNum;
        mainList.nheightNum = nheightNum;   
        
        stepX = width / 6;
        stepY = height / 6;
        try
      	{
      			gb = new HGB2312();
      	}
      	catch (Exception e)
      	{}
  }
    
    
    /**
     * Opens at byte target i: PaintOk 3 makes the first paint reopen the stream and walk whole
     * characters until i bytes are passed, which then sets nReadByte and WordNum.
     */
    public ShowBookCanvas( mybook parent, String url, int i) 
    {	   
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        strUrl = url;
        mainList = parent;
        afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
        int wwidth = afont.charWidth('k');
        int wheight = afont.getHeight();
    	    nwidthNum = width/ wwidth;
        nheightNum = height/ wheight;
        
        PaintOk = 3;  
        nFlag = i;    
        WordNum = nFlag;
        mainList = parent;
        mainList.nFlag = WordNum;
        mainList.nwidthNum = nwidthNum;
        mainList.nheightNum = nheightNum;
        // An estimate of two bytes per character, kept only until paint replaces it.
        nReadByte = nFlag*2;
        stepX = width / 6;
        stepY = height / 6;
        try
      	{
      			gb = new HGB2312();
      	}
      	catch (Exception e)
      	{}
    }	
    
    
    /**
     * Restores an exact place: PaintOk 2 makes paint reopen the stream and skip num1 bytes, and
     * WordNum starts at i.
     */
    public ShowBookCanvas( mybook parent, String url, int i,int num1) 
    { setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        strUrl = url;
        mainList = parent;
        afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
        int wwidth = afont.charWidth('k');
        int wheight = afont.getHeight();
    	    nwidthNum = width/ wwidth;
        nheightNum = height/ wheight;
        
        PaintOk = 2;  
        nFlag = i;    
        WordNum = nFlag;
        mainList = parent;
        mainList.nFlag = WordNum;
        mainList.nwidthNum = nwidthNum;
        mainList.nheightNum = nheightNum;
        nReadByte = num1;
        stepX = width / 6;
        stepY = height / 6;
      	try
      	{
      			gb = new HGB2312();
      	}
      	catch (Exception e)
      	{}
      	
    }
    
    /**
     * Opens at character num: the stream is opened and SkipSelChar consumes num characters, then
     * PaintOk 1 reads on from there.
     */
    public ShowBookCanvas( mybook parent, int num, String url ) 
    {	
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        strUrl = url;
        mainList = parent;
        afont = Font.getFont(Font.FACE_PROPORTIONAL, mainList.FontStyle, mainList.FontSize);
        int wwidth = afont.charWidth('k');
        int wheight = afont.getHeight();
    	    nwidthNum = width/ wwidth;
        nheightNum = height/ wheight;
        
        int n = num;
        // WordNum is set ten characters before num, floored at 0: num 5 gives 0, and num 100 gives
        // 90.
        if(n - 10<=0){
        	WordNum = 0;
        } else {
        	WordNum = n-10;
        }
        mainList.nwidthNum = nwidthNum;
        mainList.nheightNum = nheightNum;    
        PaintOk = 1;  
        
        
        if(in != null)
        	{
        	in = null;
        	}
        
        try
      	{
      			gb = new HGB2312();
      	}
      	catch (Exception e)
      	{}
      	
      	try
        {
        	in = getClass().getResourceAsStream(strUrl);
        }
        catch (Exception e)
        {}
      	    
        // nReadByte becomes the byte offset of character num, which later backward moves depend
        // on, and is handed to mainList so that the place is saved from here.
        nReadByte = SkipSelChar( num );
        mainList.nReadByte = nReadByte;
        mainList.nFlag = WordNum;
        
        stepX = width / 6;
        stepY = height / 6;
    }
    
    
    /**
     * Draws the background first, then either the pending picture or text; the text branches also
     * draw the progress bar and update nwidthNum and nheightNum in mainList, because the font or
     * screen may have changed.
     */
    public void paint( Graphics g ) 
    {   	 	
        width = getWidth();
        height = getHeight();     
        g.setColor(mainList.BlackColourRed,mainList.BlackColourGreen,mainList.BlackColourBlue); 
        g.fillRect(0, 0, width, height);   
        g.setColor(mainList.TextColourRed,mainList.TextColourGreen,mainList.TextColourBlue); 
        afont= Font.getFont(Font.FACE_PROPORTIONAL, 
                mainList.FontStyle, mainList.FontSize);
        
        Image imgB = null;
        
        // nBack 0 keeps the plain fill; 1 to 4 choose fixed images, and larger values a numbered
        // one, so nBack 6 loads /select2.png.
        if(mainList.nBack != 0)
        {
        		try
        		{
        				if(mainList.nBack == 1)
        				{
        						imgB = Image.createImage("/wenxin.png");
        				}
        				else if(mainList.nBack == 2)
        				{
        						imgB = Image.createImage("/tianlan.png");
        				}
        				else if(mainList.nBack == 3)
        				{
       							imgB = Image.createImage("/diqiu.png");
        				}
        				else if(mainList.nBack == 4)
        				{
       							imgB = Image.createImage("/meinv.png");
        				}
        				else
        				{
       						imgB = Image.createImage("/select"+(mainList.nBack-4)+".png");
        				}
        		}
        		catch(IOException e)
          	{}
          // a picture that could not be read leaves the plain fill
          if(imgB != null)
          {
          int wP = imgB.getWidth();
          int hP = imgB.getHeight();
          
          // tile the background image over the whole screen
          int nX = 0;
          int nY = 0;
          // Tiles from the top-left, stepping by the image's width and height until past the right
          // and bottom edges; a 100x80 image on a 240x320 screen is drawn at x 0, 100 and 200 on
          // rows y 0, 80, 160, 240 and 320.
          while(nY<=height)
          {
          		while(nX<=width)
          		{
          				g.drawImage(imgB, nX,nY, Graphics.LEFT|
            	     						Graphics.TOP);
          				nX += wP;
          		}
          		nY += hP;
          		nX = 0;
          }
          }
        }
        
        // A picture is drawn only while PaintOk is not 0, so a PaintOk 0 redraw keeps showing
        // text.
        if(PaintOk!=0&&bimage != null)
        {
       				g.translate(newX, newY);
        			g.drawImage(bimage, 0, 0, Graphics.LEFT|
           		            Graphics.TOP);
       				// The method returns before PaintOk is reset, so repaints from the pan keys
       				// keep showing the picture.
       				picFlag = 1;
       				return;                  				
        }
        else
        {                	 
        		   // Measured as in the constructors, from the current font and screen.
        		   int wwidth = afont.charWidth('k');
               int wheight = afont.getHeight();
    	         nwidthNum = width/ wwidth;
               nheightNum = height/ wheight;    
               mainList.nwidthNum = nwidthNum;
               mainList.nheightNum = nheightNum;  
               
               g.setFont(afont); 
            	
            // Skips one byte at a time without regard to pairs, so nReadByte has to lie on a
            // character boundary for the page to start on one.
            if(PaintOk==2)
            {
            	if(in != null)
   				{
   					in = null;
   				}
            		      	
    		    			int bytechar = 0;
    		    			int istartByte = 0;

    	in = getClass().getResourceAsStream(strUrl);
 
    	// skip the bytes already read
    	try
    	{ 
    				while (true)
    				{   		        	
    					// Skips exactly nReadByte bytes, none when nReadByte is 0.
    					if( istartByte >= nReadByte) 
    					{
    							break;
    					}
    					bytechar = in.read();
    					
    					istartByte ++;
    				}
        }
        catch(Exception e){}
        	
        
        mainList.nwidthNum = nwidthNum;
        mainList.nheightNum = nheightNum;
            }
            else if(PaintOk==3)
            {
            	if(in != null)
   				{
   					in = null;
   				}
          	
             	// Walks pair by pair, so the stream stops on a character boundary; nReadByte can
             	// exceed nFlag by one when a pair straddles it.
             	int istartWord = 0;
    		    	int bytechar = 0;
    		    	int istartByte = 0;
    		    	int charachar;
    	
    	in = getClass().getResourceAsStream(strUrl);
 
    	try
    	{ 
    				while (true)
    				{   		        	
    					bytechar = in.read();
    						
    					istartByte ++;
    					istartWord++;
    					if( bytechar >= 127)
    		    		{
    		    			charachar = in.read();
    		          istartByte++;
    		    		}
    					
    					// Converts the stored byte target nFlag into a character count by walking
    					// whole characters. WordNum becomes the number of characters passed, and
    					// nReadByte the offset the stream stands at.
    					if( istartByte >= nFlag) 
    					{
    						  nReadByte = istartByte;
    						  mainList.nReadByte = nReadByte;
    							WordNum = istartWord;
    							
    							break;						
    					}
    				}
        }
        catch(Exception e){
        	
        }
        	
        
        mainList.nwidthNum = nwidthNum;
        mainList.nheightNum = nheightNum;
            }
            

            // Reads a fresh page of nheightNum rows from where the stream stands, rebuilding
            // strBookText, nPageByte and nPageWord from zero.
            if(PaintOk != 0) 
            { 

         	    strBookText = "";
         	    nPageByte = 0;
         	    nPageWord = 0;
         	
         	for(int i = 0 ;i <= nheightNum-1;i++)
         	{ 
         		int a = width-afont.charWidth('高') ;
              int c;
              // Each row may fill the width less one wide character, a margin for the estimate
              // overshooting by one character.
              String strLine = LoadLine( strUrl, width-afont.charWidth('高') );
     
              // Summing the per-line counts makes nPageByte the bytes from nReadByte to where the
              // stream now stands, line breaks included.
              nPageByte = nByte + nPageByte;
              nPageWord = nWord+nPageWord;
            
              c = afont.charsWidth(strLine.toCharArray(),0,strLine.length());
              // A row whose measured width reaches the limit was cut by width, so it gets no '\n';
              // a shorter row ended at a break or at the end of the stream and gets one. The
              // PaintOk 0 redraw and the one-row step back rely on these markers to find the rows
              // again.
              if(c>=a)	
              {
              		strBookText = strBookText + strLine;
           	  }
           	  else
           	  {
           	  	strBookText = strBookText + strLine + '\n';
           		}
           		
              // Row i is drawn at y equal to i times the font height, one pixel in from the left.
              g.drawString(strLine, 1, i*(wheight), Graphics.TOP
                           | Graphics.LEFT);
              
              // Character count reached by the end of this row: mainList.nFlag, the page top, plus
              // the page text so far, markers included.
              int newPicWoretat =  mainList.nFlag+strBookText.length();
              
              // show an illustration when the reading position reaches one of the book's picture marks
              for(int j=1 ; getClass().getResourceAsStream("/pic"+j+".txt")!= null ; j++)
              {
              		// Each /picN.txt resource names a book; only the one whose name, with "/" and
              		// ".txt" added, equals strUrl has its marks checked.
              		String tmpName = mainList.GetBookTitle(mainList.loadText("/pic"+j+".txt"),"*");
              		tmpName = "/"+tmpName + ".txt";
              		if(tmpName.equals(strUrl))
              		{
              			for(int k = 0 ; k < mainList.PicNum.length ; k++)
              			{
              					// A mark matches within 50 characters after it: with PicNum[0] at
              					// 1000, counts 1000 to 1049 load /1.png. The check runs for every
              					// row, so a later row can replace the picture chosen by an earlier
              					// one.
              					if(newPicWoretat>=mainList.PicNum[k]&& newPicWoretat<mainList.PicNum[k]+50)
              					{
              						try 
              						{
              								bimage = Image.createImage( "/"+ (k+1)+ ".png");
                   						break;
              						}
              						catch (IOException e) {
              							break;
              						}
              					} 
              			}
              		}
              		
              }
         	}       
            
            // Resetting to 0 makes the next repaint redraw this text rather than read on.
            PaintOk = 0;           
            mainList.strBookText =  strBookText;
            
            g.setColor(mainList.ProgressColourRed,mainList.ProgressColourGreen,mainList.ProgressColourBlue);
            System.gc();
            
            // The bar length is (nReadByte + page length) divided by (GetWordNum() / screen side).
            // With GetWordNum 24000 and width 240, each pixel stands for 100, so 5000 plus 300
            // gives 53 pixels. When the book is shorter than the side, nPerPixel is 0 and the bar
            // stays empty, which also avoids dividing by zero.
            if(mainList.strProgress.equals("w"))
            {
            	int nN = 0;
            	int nPerPixel = mainList.GetWordNum()/width;
            	if( nPerPixel > 0 && nReadByte + strBookText.length() >= nPerPixel)
            	{
            		nN = ((nReadByte + strBookText.length())) / nPerPixel;
            	}
            	g.fillRect( 0, height-2, nN, height-1 );
        		}
            else
            {
            	int nN = 0;
            	int nPerPixel = mainList.GetWordNum()/height;
            	if( nPerPixel > 0 && nReadByte + strBookText.length() >= nPerPixel)
            	{
            		nN = ((nReadByte + strBookText.length())) / nPerPixel;
            	}
            	// The vertical form is a 3-pixel bar on the right edge, growing down from the top.
            	g.fillRect( width-3, 0, width, nN );
            }                       
        }
        
        else 
        {
            // Redraw branch: splits strBookText back into rows without touching the stream or the
            // place.
            mainList.strBookText = strBookText;
         		String oldString = strBookText;
         		for(int i = 0 ; i <= nheightNum-1 ; i++)
         		{
               int nStringWidth = 0;
            	
            	 for (int number = 0; number < oldString.length(); number++) 
                 {
                 		char Contrlchar = oldString.charAt(number);
                     nStringWidth +=afont.charWidth(Contrlchar);
                     // A break at index 0 is not a split point, so it is measured and kept in the
                     // row; other breaks end the row and are dropped.
                     if ((Contrlchar == '\n' || Contrlchar == '\r') && number != 0)
                     { 
                 				String strCon = oldString.substring( 0, number );
                     		
                     			g.drawString(strCon, 1, i*(wheight), Graphics.TOP
                                   | Graphics.LEFT);
                     			oldString = oldString.substring( number+1, oldString.length());
                     			break;
                     }
                     // A width cut keeps the character that reached the limit, matching the rule
                     // in LoadLine.
                     if( nStringWidth >=
                           width-afont.charWidth('高') )
                     {
                     	String strCon = oldString.substring( 0, number+1 );                    
                     	g.drawString(strCon, 1, i*(wheight), Graphics.TOP
                                   | Graphics.LEFT);
                    	oldString = oldString.substring( number+1, oldString.length());
                     break;
                 }   
             }
         		}
                              
              // Same progress bar as in the reading branch.
              g.setColor(mainList.ProgressColourRed,mainList.ProgressColourGreen,mainList.ProgressColourBlue);
            System.gc();
            
            if(mainList.strProgress.equals("w"))
            {
            	int nN = 0;
            	int nPerPixel = mainList.GetWordNum()/width;
            	if( nPerPixel > 0 && nReadByte + strBookText.length() >= nPerPixel)
            	{
            		nN = ((nReadByte + strBookText.length())) / nPerPixel;
            	}
            	g.fillRect( 0, height-2, nN, height-1 );
        		}
            else
            {
            	int nN = 0;
            	int nPerPixel = mainList.GetWordNum()/height;
            	if( nPerPixel > 0 && nReadByte + strBookText.length() >= nPerPixel)
            	{
            		nN = ((nReadByte + strBookText.length())) / nPerPixel;
            	}
            	g.fillRect( width-3, 0, width, nN );
            }
        }
    }
    }
    
    
    /**
     * Length of s in GB2312 bytes, the unit in which the stream and nReadByte are counted.
     */
    int gbLength(String s)
    {
    	try
    	{
    		// GB2312 gives two bytes per Chinese character and one per ASCII character, so "ab"
    		// followed by one Chinese character gives 4, where length() gives 3.
    		return s.getBytes("GB2312").length;
    	}
    	catch (IOException e)
    	{
    		// If the platform lacks the encoding, the character count is used instead.
    		return s.length();
    	}
    }
    
    
    /**
     * Touches below the middle move forward as RepaintBook does, and touches above it move back a
     * page; a touch exactly at height/2 does nothing.
     */
    protected void pointerPressed(int x, int y)
    {
    	if(y>height/2)
    	{
    		if(picFlag==1)			    		
    		{
    			bimage = null;	  
    			picFlag=0;
    		}
    	   	if(bimage==null)
    		{
    			WordNum = WordNum + strBookText.length();    		    		
    			mainList.nFlag = WordNum; 
    			nReadByte = nPageByte + nReadByte;
    			mainList.nReadByte = nReadByte;
    		}
    	  	PaintOk = 1;
    		repaint();
    	  	System.gc();
       }
    	else if (y<height/2)
    	{
    		// A picture on screen or still due is dropped: going back shows text.
    			bimage = null;	  
    			picFlag=0;
	    		if(in != null)  
	    		{
     			   in = null;
		    	}
		    	try
		        {
			  	      in = getClass().getResourceAsStream(strUrl);
      			}
		  	    	
	        catch (Exception e)
	        {}
	    	  	
	        try
	        {   		        	
	        		// Reading back starts from nReadByte minus twice the screen capacity in
	        		// characters, so that a full page of double-byte text fits. Near the start it
	        		// reads from offset 0 up to nReadByte.
	        		if( nReadByte - nwidthNum * nheightNum *2 <= 0 ) 
	            {   	
	            	strRes = LoadSelText( 0, nReadByte);                             
	        	}
	        	else
	            {		
	            	// With nwidthNum 40 and nheightNum 20 the window is 1600 bytes, so from
	            	// nReadByte 5000 it reads bytes 3400 to 4999.
	            	strRes=LoadSelText( nReadByte - (nwidthNum
	                    * nheightNum)*2, nwidthNum * nheightNum*2);
		 					}
		  
	 					PaintOk = 0;        		        
	        }
	        catch (Exception ex )
	        {        		 
	        }
	        
	        	int d = 0;
	        	int nlen = 0;
	      
	   			   // Counts rows from the end of the text backward: a row ends where the summed
	   			   // width reaches the screen width, or at a line feed.
	   			   for (int i = strRes.length()-1; i >=0; i-- ) 
	    			   { 
					   				char c = strRes.charAt(i);
					   				d +=afont.charWidth(c);
					   				if( d >= width||
					   				            c == '\n') 
					   				{            		
		    			    		nlen++;
		    			    		d=0;                   
	   		   				}
	   		   				// Once nheightNum-1 row ends have been found, the text from here to
	   		   				// the end is taken as the earlier page.
	   		   				if (nlen == nheightNum -1) 
	   		   				{
	   		      			strBookText = strRes.substring( i,strRes.length());   		                   
						   		   		
						   		   		// The page is measured in GB2312 bytes, as the stream is.
						   		   		nPageByte = gbLength(strBookText);
						   		   		nReadByte = nReadByte-nPageByte;
						   		   		nPageWord = strBookText.length();
						   		   		mainList.nReadByte = nReadByte;
						   		   	
						   		   		// PaintOk 0 redraws the taken text from memory. The stream
						   		   		// stays at the old top, which is the new nReadByte plus
						   		   		// nPageByte, so the next forward move reads on from there.
						   		   		PaintOk = 0;  
						   		   		WordNum = WordNum-strBookText.length();
						   		   		mainList.nFlag = WordNum;
						   		  		repaint();
	   		      					return;
	   						 }
			   	} 	          
			   	// Fewer rows were found than the screen holds: the position goes back by all the
			   	// bytes read, to offset 0 near the start, and the page is read again from there.
			   	nReadByte = nReadByte-gbLength(strRes);
			   	mainList.nReadByte = nReadByte;
		    	   		
		    	   		strBookText = strRes;
	  					// PaintOk 2 reopens the stream and skips to the new nReadByte before
	  					// reading the page.
	  					PaintOk = 2;
    	   		// WordNum goes back by the decoded characters read back, line breaks included.
    	   		WordNum = WordNum-strBookText.length();
    	   		mainList.nFlag = WordNum;       	   		
	    	   repaint();
        }	   
        System.gc();
	}
	        
    
    /**
     * Star shows a status page until the key is released; 1, 3, 4, 6 and # are handed to mainList;
     * 9, 0, 7 and 5 pan the picture; page moves go through game actions.
     */
    protected void keyPressed( int keyCode ) 
    {
        if( ( keyCode == KEY_STAR ) ) 
        {   	
        		strOldText = strBookText;
            Calendar calendar = 
                    Calendar.getInstance();
            int nYear = calendar.get(Calendar.YEAR);
            int nMonth = calendar
                    .get(Calendar.MONTH)+1;
            int nDay = calendar.get(Calendar.DAY_OF_MONTH);
            int nHour = calendar.get(Calendar.HOUR_OF_DAY);
            int nMinute = calendar.get(Calendar.MINUTE);
            // Status text: the current date and time, the chapter line loaded from the title
            // resource for the current text file (a file named /a.txt gives /titlea.txt),
            // mainList.nFlag, and whole minutes since mainList.StartTime.
            strBookText = "  当前时间："+nYear+"年"+nMonth+"月"+
                    nDay+"日"+nHour+"时"+
                    nMinute+"分";        
                    
            strBookText = strBookText + 
                    "  \n\r当前章节名字和字数："+
                    mainList
                    .loadText("/title"+mainList.strTxtFileName
                    .substring(
                    1,mainList.strTxtFileName.length()));
            strBookText = strBookText + 
                    "   \n\r已经阅读字数："+mainList.nFlag;
            strBookText = strBookText + 
                    "   \n\r你已经阅读了"+
                    (System.currentTimeMillis()-
                    mainList.StartTime)/60000+
                    "分钟\n";        	
            // Star does not return, so the checks below and the game-action switch still run for
            // it.
            PaintOk = 0;   	
            repaint();
        }
        
        
        if( ( keyCode == KEY_NUM1 ) )
        {
            mainList.HotKeyNum1();
            return;
        }
        if( ( keyCode == KEY_NUM3 ) ) 
        {
            mainList.HotKeyNum3();
            return;
        }
        if( ( keyCode == KEY_NUM4 ) )
        {
            mainList.HotKeyNum4();
            return;
        }
        if( ( keyCode == KEY_NUM6 ) ) 
        {
            mainList.HotKeyNum6();
            return;
        }
        if( ( keyCode == KEY_POUND ) )
        { 
            mainList.ReturnMainList();
            return; 
        }
        // Vertical panning does not require picFlag, but horizontal panning (7 and 5) does. None
        // of the pan keys return, so if the device maps one of them to a game action, the switch
        // below runs that move too.
        if( ( keyCode == KEY_NUM9 ) )
        {
        		steppingXY(0, stepY);           
        		repaint();                
        }  
        if( ( keyCode == KEY_NUM0 ) )
        { 
        		steppingXY(0, -stepY);           
        		repaint();           
        } 
        if( ( keyCode == KEY_NUM7 )&&(picFlag==1) )
        {
        		steppingXY(-stepX, 0);            
        		repaint();                
        }  
        if( ( keyCode == KEY_NUM5 )&&(picFlag==1) )
        { 
        		steppingXY(stepX, 0);           
        		repaint();           
        } 
         
        switch (getGameAction(keyCode)) 
        {
        
        // Back one page, with the same steps as the upper-half touch, also setting nReadWord.
        case UP:
        {	         	
    		// A picture on screen or still due is dropped: going back shows text.
    			bimage = null;	  
    			picFlag=0;
        	if(in != null)
    				{
    							in = null;
    				}
        			
        			try
      				{
      					in = getClass().getResourceAsStream(strUrl);
      				}
      				
      			  catch (Exception e)
      			  {}
      			
       	    try
        	  {   		        	
        			if( nReadByte - nwidthNum * nheightNum *2 <= 0 )
              {   	
              	strRes = LoadSelText( 0, nReadByte);                             
            	}
            	else
              {		
              	strRes=LoadSelText( nReadByte - (nwidthNum
                    * nheightNum)*2, nwidthNum * nheightNum*2);
	 					}
	 					PaintOk = 0;
	 				
  					}
  					catch (Exception ex )   			  
        			{       		  
           }
           
           int wordlen = 0;
           int nlen = 0;    		  
     
          	for (int i = strRes.length()-1; i >=0; i-- ) 
	   				{  
      				  char c = strRes.charAt(i);
         			wordlen +=afont.charWidth(c);
	   						if( wordlen>= width||
	   						            c == '\n') 
	   						{            		
		   			    		nlen++;
		   			    		wordlen=0;                   
	   		   			}
	   
	   		   			if(nlen == nheightNum-1) 
	   		   			{  
		   		 		strBookText = strRes.substring( i,strRes.length()); 
		   		 			            		   	
						  	nPageByte = gbLength(strBookText);
						  	nReadByte = nReadByte-nPageByte;
						  	nPageWord = strBookText.length();
						  	mainList.nReadByte = nReadByte;
						  	PaintOk = 0;
						  	WordNum = WordNum-strBookText.length();
						  	mainList.nFlag = WordNum; 
						  	repaint();
		   		 	return;
	   				}
        }
       					
					nReadByte = nReadByte-gbLength(strRes);
					mainList.nReadByte = nReadByte;
	   		  
	   		  strBookText = strRes;
	 				PaintOk = 2;
	   		  WordNum = WordNum-strBookText.length();
	   		  nReadWord = WordNum;
           mainList.nFlag = WordNum;
	         repaint();
	         System.gc();
	         return;
			  }
        
        // Back by one row: reads up to nwidthNum*2 bytes before nReadByte (80 bytes for nwidthNum
        // 40) and puts them in front of the page; near the start it reads from 0 up to nReadByte.
        case LEFT:
        {
    		// A picture on screen or still due is dropped: going back shows text.
    			bimage = null;	  
    			picFlag=0;
        	if(in != null)
    		{
    			in = null;
    		}
    			
    		try
      		{
      			in = getClass().getResourceAsStream(strUrl);
      		}
      				
      		catch (Exception e)
      		{}
      			
        	try
        	{
        		if( nReadByte - nwidthNum * 2 <= 0 )
            {   	
            	strRes = LoadSelText( 0, nReadByte);                             
        	}
        	else
            {		
            	strRes=LoadSelText( nReadByte - nwidthNum * 2, nwidthNum * 2);
	 		}
	 		PaintOk = 0;
	 	
   		}
   		catch (Exception ex)
   		{        		  
        }
           
        int wordlen = 0;
           
            int i = strRes.length() - 1;
            if(i>=0)
            {
            	char c = strRes.charAt(i);
     			  wordlen +=afont.charWidth(c);
   					// The text read back is used when its last character is narrower than the
   					// screen and is not a line feed; otherwise the page is read again, as below.
   					if( wordlen < width && c != '\n') 
		   			{  
		   				int n =0;
		   				
	    				// The stream stands at the old top, the end of the bytes put in front.
	    				nPageByte = gbLength(strRes);
	    				nReadByte = nReadByte-nPageByte;
	    				mainList.nReadByte = nReadByte;
	    				nPageWord = strRes.length();
	    			          			   
	               // Prepending makes the page too long, so the loop below cuts it from its end.
	               strBookText =  strRes + strBookText;
	             
	               int nR = 0;
	    			
	    			// cut the text back to what fits on the screen
	    			for (int number = strBookText.length() - 1; number >=0; number-- ) 
	            {
	            	  // Walking from the end, the text is cut before the first line feed met, or
	            	  // where the width summed from the end reaches the row limit, whichever comes
	            	  // first.
	            	  char Contrlchar = strBookText.charAt(number);
							    		nR +=afont.charWidth(Contrlchar);
							   			if (Contrlchar == '\n'|| nR >= width-afont.charWidth('高'))
			                {
			                		strBookText = strBookText.substring( 0, number);
			                		break;
			                }
         	   				// n stays 0, so this test stops the walk at once only when nheightNum
         	   				// is 1 or less.
         	   				if (n >= nheightNum-1)
         	   				{
         							break;
         	   				}         	
            }
	    			
	    				PaintOk = 0;
	               // WordNum goes back by the characters put in front.
	               WordNum = WordNum - strRes.length();
	               mainList.nFlag = WordNum;
	               nReadWord = WordNum;
	    			  
	    			  repaint();
	    			 
	               System.gc();
		   			  return;
		   			}
		   			
			           wordlen=0;                   
		   			strRes = strRes.substring( i, strRes.length());
	   			}
	   		// Nothing was put in front, but the stream was reopened and stands at nReadByte: the
	   		// page is read again from there.
	   		PaintOk = 1;
	   		repaint();
        }
        // Only RIGHT leaves the switch and goes on to the one-line scroll below. Every other case
        // returns.
        return;
                
        // Leaves the switch for the one-line scroll below.
        case RIGHT:
        break;
        
        case DOWN:
        {
        	if(picFlag==1)			    		
    		{
    			bimage = null;	  
    			picFlag=0;
    		}
    		// As in RepaintBook, the position moves forward only once no picture is pending. Here
    		// the count of characters read is WordNum, that of the top of the page on screen, plus
    		// nPageWord, the characters in the bytes that nPageByte counts.
    		if(bimage==null)
    		{           
    			nReadByte = nPageByte + nReadByte;
    			mainList.nReadByte = nReadByte;
    			nReadWord = WordNum+nPageWord;
    			WordNum = nReadWord;    		    		
    			mainList.nFlag = WordNum;
    		}
       	// PaintOk 1 reads on from the stream, which stands at the end of the page just shown, or
       	// shows the pending picture.
       	PaintOk = 1;       		 
        repaint();
        System.gc(); 
        return;
        }
        
        // FIRE hands control to mainList.Stoprepaintcan.
        case FIRE: 
        {	
           mainList.Stoprepaintcan();
           return;
        }
        
        // Any other game action, or none, ends the handling.
        default:
        {
        	return;
        }
      }
        
        // scroll the text down by one line: the first row is read again from nReadByte, so that
        // its bytes, line breaks included, move nReadByte on, and the page reads on from there;
        // like going back, it shows text, so a picture on screen or still due is dropped
		bimage = null;
		picFlag = 0;
		in = getClass().getResourceAsStream(strUrl);
		// With length 0, LoadSelText only skips, leaving the freshly opened stream at nReadByte.
		LoadSelText( nReadByte, 0 );
  			String con =  LoadLine( strUrl, 
                				width-afont.charWidth('高') );
				// WordNum grows by the decoded characters of the row, which leave out line breaks,
				// while nReadByte grows by nByte, which counts them.
				WordNum = WordNum + (con.length()) ;
         mainList.nFlag = WordNum;
         nReadWord = WordNum;
			  nReadByte = nReadByte+nByte;
			  mainList.nReadByte = nReadByte;
			  PaintOk = 1; 
   		  repaint(); 
    }
    
    /**
     * Releasing star puts back the page text saved on press and redraws it from memory.
     */
    public void keyReleased( int keyCode )
    {
    	if( ( keyCode == KEY_STAR ) )
        { 
    			strBookText = strOldText;
    	
						PaintOk = 0;
		        repaint();
    	}
    } 	

}
