/*
 * Stand-in for the phone's messaging (WMA, JSR 120), which no registry serves: only what the
 * book reader calls.
 */
package javax.wireless.messaging;

/**
 * WMA's TextMessage also has getPayloadText; this stub can only set the text.
 */
public interface TextMessage extends Message {
	void setPayloadText(String data);
}
