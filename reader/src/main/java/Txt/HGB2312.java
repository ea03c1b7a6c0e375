package Txt;

import java.io.UnsupportedEncodingException;

/**
 * Turns GB2312 bytes read from a book into a String: a byte below 0x80 is one character, any
 * other byte starts a two-byte pair, decoded with the platform's GB2312 charset.
 */
public class HGB2312 {

	public String gb2utf8(byte[] buffer) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < buffer.length) {
			// Masking makes the signed byte 0 to 255, so 0x80 and up start a pair.
			if ((buffer[i] & 0xff) < 0x80) {
				sb.append((char) buffer[i]);
				i++;
			} else {
				// A lead byte at the end of buffer is decoded alone.
				sb.append(new String(buffer, i, Math.min(2, buffer.length - i), "GB2312"));
				i += 2;
			}
		}
		return sb.toString();
	}
}
