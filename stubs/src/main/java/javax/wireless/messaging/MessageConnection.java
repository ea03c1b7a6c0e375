/*
 * Stand-in for the phone's messaging (WMA, JSR 120), which no registry serves: only what the
 * book reader calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	/**
	 * WMA also has newMessage(type, address), receive and setMessageListener; this stub lacks
	 * them.
	 */
	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
