/*
 * Sends the owner's strSmsText by SMS to the number typed in InputPhoneNumTextBox, on its own
 * thread so the send runs off the caller's. Each outcome is shown as a three-second info Alert on
 * the owner's display: sent, refused, or failed.
 */
package Txt;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsSendThread extends Thread {
   private final TxtBook outer;

   SmsSendThread(TxtBook outer) {
      this.outer = outer;
   }

   public void run() {
      try {
         MessageConnection conn = (MessageConnection)Connector.open("sms://" + outer.InputPhoneNumTextBox.getString());
         TextMessage messa = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
         // Texts longer than 70 characters are refused without sending; the connection has already
         // been opened by then and is closed below.
         if (outer.strSmsText.length() <= 70) {
            messa.setPayloadText(outer.strSmsText);
            conn.send(messa);
            Alert msg1 = new Alert("成功", "短信发送成功", null, AlertType.INFO);
            msg1.setTimeout(3000);
            outer.dis.setCurrent(msg1);
         } else {
            Alert msg2 = new Alert("失败", "短信内容超过70个字符", null, AlertType.INFO);
            msg2.setTimeout(3000);
            outer.dis.setCurrent(msg2);
         }

         conn.close();
      } catch (Exception e) {
         e.printStackTrace();
         Alert msg3 = new Alert("失败", "短信发送失败", null, AlertType.INFO);
         msg3.setTimeout(3000);
         outer.dis.setCurrent(msg3);
      }

   }
}
