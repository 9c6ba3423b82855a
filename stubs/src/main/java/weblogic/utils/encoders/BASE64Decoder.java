/*
 * Stand-in for the host server's Base64 decoder: hands on to java.util.Base64.
 */
package weblogic.utils.encoders;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
