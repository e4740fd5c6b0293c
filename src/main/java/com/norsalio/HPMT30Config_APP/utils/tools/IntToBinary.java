package com.norsalio.HPMT30Config_APP.utils.tools;

public class IntToBinary {

	/**
	 * Left-pads to 16 binary digits: 5 gives "0000000000000101". Values needing more bits,
	 * including negatives, come back unpadded.
	 */
	public static String stringToBString(int num) {
		String Binary = Integer.toBinaryString(num);
		char[] binarys = Binary.toCharArray();
		String string = "";
		for (int j = 16; j > binarys.length; j--) {
			string = string + 0;
		}
		for (int i = 0; i < binarys.length; i++) {

			string = string + binarys[i];
		}
		return string;
	}

	/**
	 * No padding: 5 gives "101".
	 */
	public static String SizeToBString(int num) {
		String Binary = Integer.toBinaryString(num);
		return Binary;
	}

}
