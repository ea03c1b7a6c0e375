/*
 * Stand-in for the phone's messaging: the "sms" protocol for MicroEmulator's Connector. Nothing
 * goes out; send prints the number and the whole text on one line of standard output. An address
 * that names no number (an optional + and at least one digit) is refused, as a phone refuses it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		number = name.substring(name.indexOf("://") + 3);
		if (!number.matches("\\+?[0-9]+")) {
			throw new IllegalArgumentException("no number in " + name);
		}
		return this;
	}

	/**
	 * The type is ignored and a text message always comes back, where WMA throws
	 * IllegalArgumentException for an unknown type.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		System.out.println("SMS to " + number + ": " + ((Text) msg).text);
	}

	public void close() {
		number = null;
	}

	static class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
