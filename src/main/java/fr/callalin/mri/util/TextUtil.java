/*
 * Small string helpers for count messages, digit and suffix trimming, zero padding and camel-case
 * prefixes.
 */
package fr.callalin.mri.util;

public class TextUtil
{

	//Pluralize the word unless count is 1
	public static String getSingularOrPluralMessage(int count, String template, String replace) {
		String result = template.replaceAll("%", "" + count);
		if (count == 1) return result;
		// The replace word is matched as a regular expression and every match gains an "s"; count
		// 2, template "% file", replace "file" gives "2 files".
		return result.replaceAll(replace, replace + "s");
	}

	public static String copyWithoutTrailingDigits(String referenceName) {
		StringBuffer buf = new StringBuffer(referenceName);
		String reversed = buf.reverse().toString();
		// For "ab12" the reversed text "21ba" first has a non-digit at 2, leaving "ab"; an
		// all-digit name keeps index 0 and returns unchanged.
		int index = 0;
		for (int i = 0; i < reversed.length(); i++) {
			if (!Character.isDigit(reversed.charAt(i))) {
				index = i;
				break;
			}
		}
		buf = new StringBuffer(reversed.substring(index));
		return buf.reverse().toString();
	}


	public static String copyWithoutSuffix(String string, String separator) {
		int lastSepIndex = string.lastIndexOf(separator);
		if (lastSepIndex == -1) return string;
		return string.substring(0, lastSepIndex);
	}


	public static String zeroPaddedString(String str, int len) {
		String result = str;
		// Adds len minus the current length zeros, so ("7", 3) gives "007"; longer input stays as
		// is.
		for (int i = 0; i < len - str.length(); i++) {
			result = "0" + result;
		}
		return result;
	}


	//E.g. "ImageDataset" should return "Image", "Presentation" should return "Presentation"
	public static String getFirstPartOfClassName(String className) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < className.length(); i++) {
			char c = className.charAt(i);
			if (i > 0 && Character.isUpperCase(c)) {
				return result.toString();
			}
			result.append(c);
		}
		return result.toString();
	}


}
