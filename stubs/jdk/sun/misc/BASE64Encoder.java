// Stand-in for the JDK 8 class that JDK 9+ dropped: hands on to java.util.Base64.
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {
	/**
	 * Never wraps lines, unlike the JDK 8 class, which breaks output every 76 characters.
	 */
	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
