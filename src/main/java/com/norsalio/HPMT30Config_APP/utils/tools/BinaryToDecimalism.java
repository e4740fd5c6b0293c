/*
 * Turns a string of binary digits into its decimal text through BigInteger, so there is no length
 * limit: "1010" gives "10".
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import java.math.BigInteger;

public class BinaryToDecimalism {

	public static String binaryToDecimalism(String bString) {
		// Any character other than 0 or 1, or an empty string, makes BigInteger throw
		// NumberFormatException.
		BigInteger bigInteger = new BigInteger(bString, 2);
		String decimal = bigInteger.toString();
		return decimal;
	}
}
