/*
 * Builds two static lookup tables once when the class loads. prefixAliases maps one written form
 * of a dialling prefix to another, such as "+8201" to "+821". regionPrefixes maps the integer keys
 * 11 to 15 to lists of prefixes.
 */
package region;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public abstract class PhonePrefixTable {

	public static HashMap prefixAliases;
	public static HashMap regionPrefixes;

	static {
		prefixAliases = new HashMap();
		prefixAliases.put("+88609", "+8869");
		prefixAliases.put("+8201", "+821");
		prefixAliases.put("010", "+8210");
		prefixAliases.put("+600", "+60");
		prefixAliases.put("+6208", "+628");
		prefixAliases.put("+6606", "+666");
		prefixAliases.put("+6608", "+668");
		prefixAliases.put("+6609", "+669");
		prefixAliases.put("+6309", "+639");
		prefixAliases.put("+810", "+81");
		prefixAliases.put("+8601", "+861");

		regionPrefixes = new HashMap();
		// A prefix can sit under several keys; "+628" is listed under 13, 14 and 15. These lists
		// are fixed-size.
		regionPrefixes.put(11, Arrays.asList(new String[]{"+65"}));
		regionPrefixes.put(12, Arrays.asList(new String[]{"+852", "+853", "+60", "+666", "+668", "+669"}));
		regionPrefixes.put(13, Arrays.asList(new String[]{"+8869", "+821", "+60", "+628", "+63", "+81"}));
		regionPrefixes.put(14, Arrays.asList(new String[]{"+628", "+861"}));
		regionPrefixes.put(15, Collections.singletonList("+628"));
	}
}
