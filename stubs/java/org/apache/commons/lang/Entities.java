/*
 * Stand-in for commons-lang 2's org.apache.commons.lang.Entities, which AdData calls as
 * Entities.HTML40.unescape but which commons-lang keeps package-private in every version. It hands
 * the unescaping of HTML 4.0 entities on to commons-text.
 */
package org.apache.commons.lang;

import org.apache.commons.text.StringEscapeUtils;

public class Entities {
	public static final Entities HTML40 = new Entities();

	public String unescape(String str)	{
		// A null string gives null here, unlike commons-lang 2's Entities, which throws.
		return StringEscapeUtils.unescapeHtml4(str);
	}
}
