/*
 * Stand-in for the host platform: resource texts. No translations are held, so the default text
 * is formatted with its arguments.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
	
	public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
		return MessageFormat.format(text, args);
	}
}
