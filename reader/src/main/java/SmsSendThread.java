import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the SMS off the UI thread, since a blocking send would freeze the MIDlet's event handling.
 */
final class SmsSendThread extends Thread
{
    final mybook outer;
    
    SmsSendThread(mybook mybook)
    {
       
        outer = mybook;
        
    }

    public void run()
    {
    	try {
    		// The number from InputPhoneNumTextBox is used unchecked; an empty or bad number makes
    		// open or send throw, landing in the catch, which tells the user the SMS was not sent.
    		// A connection that was open is left open.
    		String addr = "sms://" + outer.InputPhoneNumTextBox.getString();
            MessageConnection smscon = (MessageConnection)Connector.open(addr);
        	TextMessage msg = (TextMessage)smscon.newMessage(MessageConnection.TEXT_MESSAGE);
        	// 70 characters is the limit checked here; longer text is never sent, only reported by
        	// alert.
        	if(outer.strSmsText.length()<=70){
	            msg.setPayloadText(outer.strSmsText);
	            smscon.send(msg);
	            Alert MsgAlert = new Alert("成功","短信发送成功",null,AlertType.INFO);
	        	MsgAlert.setTimeout(3000);
	        	outer.dis.setCurrent(MsgAlert);
        	}
        	else {
	            Alert MsgAlert = new Alert("失败","短信内容超过70个字符",null,AlertType.INFO);
	        	MsgAlert.setTimeout(3000);
	        	outer.dis.setCurrent(MsgAlert);
        	}

            smscon.close();
        }
        catch(Exception exception) { 
            exception.printStackTrace();
            Alert MsgAlert = new Alert("失败","短信发送失败",null,AlertType.INFO);
        	MsgAlert.setTimeout(3000);
        	outer.dis.setCurrent(MsgAlert);
        }

       
    }
}
