package com.sap.conn.idoc.rt.xml;

/**
 * This class defines some basic character properties used for XML names, white space, markup and
 * surrogates. Handles only UTF-16 code units as input, looked up in a table covering all 65 536 char
 * values.
 */
public class XMLChar {

	/**
	 * Each basic flag is a distinct power of two so several can be OR-ed into one table entry. The
	 * composite constants are unions tested with (CHAR[c] & mask) != 0, meaning any one bit
	 * suffices.
	 */
	public static final int IS_VALID = 1;

	public static final int IS_HIGH_SURROGATE = 2;

	public static final int IS_LOW_SURROGATE = 4;
	/**
	 * IS_SURROGATE is 6 and IS_VALID_OR_SURROGATE is 7, so one AND covers both surrogate halves or
	 * both halves plus valid.
	 */
	public static final int IS_SURROGATE = IS_LOW_SURROGATE | IS_HIGH_SURROGATE;
	public static final int IS_VALID_OR_SURROGATE = IS_SURROGATE | IS_VALID;

	public static final int IS_WHITE_SPACE = 8;
	public static final int IS_BASIC_LATIN_CAPITAL_LETTER = 16;
	public static final int IS_BASIC_LATIN_SMALL_LETTER = 32;
	public static final int IS_BASIC_LATIN_LETTER = IS_BASIC_LATIN_CAPITAL_LETTER | IS_BASIC_LATIN_SMALL_LETTER;
	/**
	 * Encoding names may start only with A-Z or a-z; digits and '-', '.', '_' are allowed only
	 * after the first character.
	 */
	public static final int IS_ENCNAME_START = IS_BASIC_LATIN_LETTER;

	public static final int IS_BASIC_LATIN_DIGIT = 64;

	/**
	 * Only ASCII 0-9, whereas IS_DIGIT also covers the digit ranges of other scripts listed in
	 * digitRanges.
	 */
	public static final int IS_DECDIGIT = IS_BASIC_LATIN_DIGIT;

	public static final int IS_ENCNAME_SPECIAL = 128;
	public static final int IS_ENCNAME = IS_ENCNAME_START | IS_ENCNAME_SPECIAL | IS_BASIC_LATIN_DIGIT;

	public static final int IS_BASE = 256;
	public static final int IS_IDEOGRAPHIC = 512;

	public static final int IS_LETTER = IS_BASE | IS_IDEOGRAPHIC;

	public static final int IS_DIGIT = 1024;
	public static final int IS_COMBINING = 2048;
	public static final int IS_EXTENDER = 4096;

	public static final int IS_NAME_START_SPECIAL = 8192;
	public static final int IS_NAME_ADDITIONAL_SPECIAL = 16384;
	public static final int IS_NAME_SPECIAL = IS_NAME_START_SPECIAL | IS_NAME_ADDITIONAL_SPECIAL;

	public static final int IS_NAME_START = IS_LETTER | IS_NAME_START_SPECIAL;
	/**
	 * Includes ':' through IS_NAME_START_SPECIAL, whereas IS_NCNAME below has no ':' bit. That is
	 * the only difference between the two name sets.
	 */
	public static final int IS_NAME = IS_LETTER | IS_DIGIT | IS_NAME_SPECIAL | IS_COMBINING | IS_EXTENDER;
	/**
	 * Same mask as IS_NAME, so isNameChar also answers name-token membership.
	 */
	public static final int IS_NMTOKEN = IS_NAME;

	public static final int IS_PUBID_SPECIAL = 32768;
	public static final int IS_PUBID = IS_BASIC_LATIN_LETTER | IS_BASIC_LATIN_DIGIT | IS_PUBID_SPECIAL;

	public static final int IS_MARKUP = 65536;

	public static final int IS_NCNAME_START_SPECIAL = 131072;
	public static final int IS_NCNAME_ADDITIONAL_SPECIAL = 262144;
	public static final int IS_NCNAME_SPECIAL = IS_NCNAME_START_SPECIAL | IS_NCNAME_ADDITIONAL_SPECIAL;
	public static final int IS_NCNAME_START = IS_LETTER | IS_NCNAME_START_SPECIAL;
	public static final int IS_NCNAME = IS_LETTER | IS_DIGIT | IS_NCNAME_SPECIAL | IS_COMBINING | IS_EXTENDER;

	/*
	 * must not conflict with any other
	 */
	public static final int IS_HEXDIGIT_CAPITAL_LETTER = 16777216;
	/**
	 * Bits 2^19 ... 2^23 are unused, so a new flag can take one of them without clashing.
	 */
	public static final int IS_HEXDIGIT_SMALL_LETTER = 33554432;
	public static final int IS_HEXDIGIT_LETTER = IS_HEXDIGIT_CAPITAL_LETTER | IS_HEXDIGIT_SMALL_LETTER;
	/**
	 * Hex digits are 0-9, A-F and a-f; the digit part reuses IS_BASIC_LATIN_DIGIT.
	 */
	public static final int IS_HEXDIGIT = IS_HEXDIGIT_LETTER | IS_BASIC_LATIN_DIGIT;

	/**
	 * Indexed directly by a char value, so the char overloads need no range check. The int
	 * overloads must check 0 ... 0xffff before indexing.
	 */
	public static final int[] CHAR = new int[65536];

	static {
		// White space also receives IS_VALID here, since the general validity loop starts only at
		// 0x0021.
		char whiteSpaceChars[] = new char[] { 0x0009, 0x000a, 0x000d, 0x0020 };

		char encNameSpecialChars[] = new char[] { 0x002d, 0x002e, 0x005f };

		int baseCharRanges[] = new int[] { 0x0041, 0x005a, 0x0061, 0x007a, 0x00c0, 0x00d6, 0x00d8, 0x00f6, 0x00f8, 0x00ff, 0x0100, 0x0131,
				0x0134, 0x013e, 0x0141, 0x0148, 0x014a, 0x017e, 0x0180, 0x01c3, 0x01cd, 0x01f0, 0x01f4, 0x01f5, 0x01fa, 0x0217, 0x0250, 0x02a8,
				0x02bb, 0x02c1, 0x0386, 0x0386, 0x0388, 0x038a, 0x038c, 0x038c, 0x038e, 0x03a1, 0x03a3, 0x03ce, 0x03d0, 0x03d6, 0x03da, 0x03da,
				0x03dc, 0x03dc, 0x03de, 0x03de, 0x03e0, 0x03e0, 0x03e2, 0x03f3, 0x0401, 0x040c, 0x040e, 0x044f, 0x0451, 0x045c, 0x045e, 0x0481,
				0x0490, 0x04c4, 0x04c7, 0x04c8, 0x04cb, 0x04cc, 0x04d0, 0x04eb, 0x04ee, 0x04f5, 0x04f8, 0x04f9, 0x0531, 0x0556, 0x0559, 0x0559,
				0x0561, 0x0586, 0x05d0, 0x05ea, 0x05f0, 0x05f2, 0x0621, 0x063a, 0x0641, 0x064a, 0x0671, 0x06b7, 0x06ba, 0x06be, 0x06c0, 0x06ce,
				0x06d0, 0x06d3, 0x06d5, 0x06d5, 0x06e5, 0x06e6, 0x0905, 0x0939, 0x093d, 0x093d, 0x0958, 0x0961, 0x0985, 0x098c, 0x098f, 0x0990,
				0x0993, 0x09a8, 0x09aa, 0x09b0, 0x09b2, 0x09b2, 0x09b6, 0x09b9, 0x09dc, 0x09dd, 0x09df, 0x09e1, 0x09f0, 0x09f1, 0x0a05, 0x0a0a,
				0x0a0f, 0x0a10, 0x0a13, 0x0a28, 0x0a2a, 0x0a30, 0x0a32, 0x0a33, 0x0a35, 0x0a36, 0x0a38, 0x0a39, 0x0a59, 0x0a5c, 0x0a5e, 0x0a5e,
				0x0a72, 0x0a74, 0x0a85, 0x0a8b, 0x0a8d, 0x0a8d, 0x0a8f, 0x0a91, 0x0a93, 0x0aa8, 0x0aaa, 0x0ab0, 0x0ab2, 0x0ab3, 0x0ab5, 0x0ab9,
				0x0abd, 0x0abd, 0x0ae0, 0x0ae0, 0x0b05, 0x0b0c, 0x0b0f, 0x0b10, 0x0b13, 0x0b28, 0x0b2a, 0x0b30, 0x0b32, 0x0b33, 0x0b36, 0x0b39,
				0x0b3d, 0x0b3d, 0x0b5c, 0x0b5d, 0x0b5f, 0x0b61, 0x0b85, 0x0b8a, 0x0b8e, 0x0b90, 0x0b92, 0x0b95, 0x0b99, 0x0b9a, 0x0b9c, 0x0b9c,
				0x0b9e, 0x0b9f, 0x0ba3, 0x0ba4, 0x0ba8, 0x0baa, 0x0bae, 0x0bb5, 0x0bb7, 0x0bb9, 0x0c05, 0x0c0c, 0x0c0e, 0x0c10, 0x0c12, 0x0c28,
				0x0c2a, 0x0c33, 0x0c35, 0x0c39, 0x0c60, 0x0c61, 0x0c85, 0x0c8c, 0x0c8e, 0x0c90, 0x0c92, 0x0ca8, 0x0caa, 0x0cb3, 0x0cb5, 0x0cb9,
				0x0cde, 0x0cde, 0x0ce0, 0x0ce1, 0x0d05, 0x0d0c, 0x0d0e, 0x0d10, 0x0d12, 0x0d28, 0x0d2a, 0x0d39, 0x0d60, 0x0d61, 0x0e01, 0x0e2e,
				0x0e30, 0x0e30, 0x0e32, 0x0e33, 0x0e40, 0x0e45, 0x0e81, 0x0e82, 0x0e84, 0x0e84, 0x0e87, 0x0e88, 0x0e8a, 0x0e8a, 0x0e8d, 0x0e8d,
				0x0e94, 0x0e97, 0x0e99, 0x0e9f, 0x0ea1, 0x0ea3, 0x0ea5, 0x0ea5, 0x0ea7, 0x0ea7, 0x0eaa, 0x0eab, 0x0ead, 0x0eae, 0x0eb0, 0x0eb0,
				0x0eb2, 0x0eb3, 0x0ebd, 0x0ebd, 0x0ec0, 0x0ec4, 0x0f40, 0x0f47, 0x0f49, 0x0f69, 0x10a0, 0x10c5, 0x10d0, 0x10f6, 0x1100, 0x1100,
				0x1102, 0x1103, 0x1105, 0x1107, 0x1109, 0x1109, 0x110b, 0x110c, 0x110e, 0x1112, 0x113c, 0x113c, 0x113e, 0x113e, 0x1140, 0x1140,
				0x114c, 0x114c, 0x114e, 0x114e, 0x1150, 0x1150, 0x1154, 0x1155, 0x1159, 0x1159, 0x115f, 0x1161, 0x1163, 0x1163, 0x1165, 0x1165,
				0x1167, 0x1167, 0x1169, 0x1169, 0x116d, 0x116e, 0x1172, 0x1173, 0x1175, 0x1175, 0x119e, 0x119e, 0x11a8, 0x11a8, 0x11ab, 0x11ab,
				0x11ae, 0x11af, 0x11b7, 0x11b8, 0x11ba, 0x11ba, 0x11bc, 0x11c2, 0x11eb, 0x11eb, 0x11f0, 0x11f0, 0x11f9, 0x11f9, 0x1e00, 0x1e9b,
				0x1ea0, 0x1ef9, 0x1f00, 0x1f15, 0x1f18, 0x1f1d, 0x1f20, 0x1f45, 0x1f48, 0x1f4d, 0x1f50, 0x1f57, 0x1f59, 0x1f59, 0x1f5b, 0x1f5b,
				0x1f5d, 0x1f5d, 0x1f5f, 0x1f7d, 0x1f80, 0x1fb4, 0x1fb6, 0x1fbc, 0x1fbe, 0x1fbe, 0x1fc2, 0x1fc4, 0x1fc6, 0x1fcc, 0x1fd0, 0x1fd3,
				0x1fd6, 0x1fdb, 0x1fe0, 0x1fec, 0x1ff2, 0x1ff4, 0x1ff6, 0x1ffc, 0x2126, 0x2126, 0x212a, 0x212b, 0x212e, 0x212e, 0x2180, 0x2182,
				0x3041, 0x3094, 0x30a1, 0x30fa, 0x3105, 0x312c, 0xac00, 0xd7a3, };

		int ideographicRanges[] = new int[] { 0x3007, 0x3007, 0x3021, 0x3029, 0x4e00, 0x9fa5, };

		int digitRanges[] = new int[] { 0x0030, 0x0039, 0x0660, 0x0669, 0x06f0, 0x06f9, 0x0966, 0x096f, 0x09e6, 0x09ef, 0x0a66, 0x0a6f,
				0x0ae6, 0x0aef, 0x0b66, 0x0b6f, 0x0be7, 0x0bef, 0x0c66, 0x0c6f, 0x0ce6, 0x0cef, 0x0d66, 0x0d6f, 0x0e50, 0x0e59, 0x0ed0, 0x0ed9,
				0x0f20, 0x0f29, };

		int combiningCharRanges[] = new int[] { 0x0300, 0x0345, 0x0360, 0x0361, 0x0483, 0x0486, 0x0591, 0x05a1, 0x05a3, 0x05b9, 0x05bb,
				0x05bd, 0x05bf, 0x05bf, 0x05c1, 0x05c2, 0x05c4, 0x05c4, 0x064b, 0x0652, 0x0670, 0x0670, 0x06d6, 0x06dc, 0x06dd, 0x06df, 0x06e0,
				0x06e4, 0x06e7, 0x06e8, 0x06ea, 0x06ed, 0x0901, 0x0903, 0x093c, 0x093c, 0x093e, 0x094c, 0x094d, 0x094d, 0x0951, 0x0954, 0x0962,
				0x0963, 0x0981, 0x0983, 0x09bc, 0x09bc, 0x09be, 0x09be, 0x09bf, 0x09bf, 0x09c0, 0x09c4, 0x09c7, 0x09c8, 0x09cb, 0x09cd, 0x09d7,
				0x09d7, 0x09e2, 0x09e3, 0x0a02, 0x0a02, 0x0a3c, 0x0a3c, 0x0a3e, 0x0a3e, 0x0a3f, 0x0a3f, 0x0a40, 0x0a42, 0x0a47, 0x0a48, 0x0a4b,
				0x0a4d, 0x0a70, 0x0a71, 0x0a81, 0x0a83, 0x0abc, 0x0abc, 0x0abe, 0x0ac5, 0x0ac7, 0x0ac9, 0x0acb, 0x0acd, 0x0b01, 0x0b03, 0x0b3c,
				0x0b3c, 0x0b3e, 0x0b43, 0x0b47, 0x0b48, 0x0b4b, 0x0b4d, 0x0b56, 0x0b57, 0x0b82, 0x0b83, 0x0bbe, 0x0bc2, 0x0bc6, 0x0bc8, 0x0bca,
				0x0bcd, 0x0bd7, 0x0bd7, 0x0c01, 0x0c03, 0x0c3e, 0x0c44, 0x0c46, 0x0c48, 0x0c4a, 0x0c4d, 0x0c55, 0x0c56, 0x0c82, 0x0c83, 0x0cbe,
				0x0cc4, 0x0cc6, 0x0cc8, 0x0cca, 0x0ccd, 0x0cd5, 0x0cd6, 0x0d02, 0x0d03, 0x0d3e, 0x0d43, 0x0d46, 0x0d48, 0x0d4a, 0x0d4d, 0x0d57,
				0x0d57, 0x0e31, 0x0e31, 0x0e34, 0x0e3a, 0x0e47, 0x0e4e, 0x0eb1, 0x0eb1, 0x0eb4, 0x0eb9, 0x0ebb, 0x0ebc, 0x0ec8, 0x0ecd, 0x0f18,
				0x0f19, 0x0f35, 0x0f35, 0x0f37, 0x0f37, 0x0f39, 0x0f39, 0x0f3e, 0x0f3e, 0x0f3f, 0x0f3f, 0x0f71, 0x0f84, 0x0f86, 0x0f8b, 0x0f90,
				0x0f95, 0x0f97, 0x0f97, 0x0f99, 0x0fad, 0x0fb1, 0x0fb7, 0x0fb9, 0x0fb9, 0x20d0, 0x20dc, 0x20e1, 0x20e1, 0x302a, 0x302f, 0x3099,
				0x3099, 0x309a, 0x309a, };

		int extenderRanges[] = new int[] { 0x00b7, 0x00b7, 0x02d0, 0x02d1, 0x0387, 0x0387, 0x0640, 0x0640, 0x0e46, 0x0e46, 0x0ec6, 0x0ec6,
				0x3005, 0x3005, 0x3031, 0x3035, 0x309d, 0x309e, 0x30fc, 0x30fe, };

		char nameStartSpecialChars[] = new char[] { 0x003a, 0x005f };
		char nameAdditionalSpecialChars[] = new char[] { 0x002d, 0x002e };
		// Includes LF, CR and space but not tab, so isPubidChar('\t') is false while
		// isWhiteSpace('\t') is true.
		char pubidSpecialChars[] = new char[] { 0x000a, 0x000d, 0x0020, 0x0021, 0x0023, 0x0024, 0x0025, 0x0027, 0x0028, 0x0029, 0x002a,
				0x002b, 0x002c, 0x002d, 0x002e, 0x002f, 0x003a, 0x003b, 0x003d, 0x003f, 0x0040, 0x005f, };

		// The characters '%', '&' and '<'.
		char markupChars[] = new char[] { 0x0025, 0x0026, 0x003c };
		char ncnameStartSpecialChars[] = new char[] { 0x005f };
		char ncnameAdditionalSpecialChars[] = new char[] { 0x002d, 0x002e };

		int i = 0;
		int j = 0;

		for (i = 0; i < whiteSpaceChars.length; i++) {
			CHAR[whiteSpaceChars[i]] |= IS_WHITE_SPACE | IS_VALID;
		}

		// Validity starts at 0x0021 because the white space loop above already marked tab, LF, CR
		// and space valid; every other code below 0x0020 keeps no IS_VALID bit and is invalid.
		for (i = 0x0021; i < 0xd800; i++) {
			CHAR[i] |= IS_VALID;
		}

		// high surrogates 0xd800 ... 0xdbff
		while (i < 0xdc00) {
			CHAR[i] |= IS_HIGH_SURROGATE;
			i += 1;
		}

		// low surrogates 0xdc00 ... 0xdfff
		while (i < 0xe000) {
			CHAR[i] |= IS_LOW_SURROGATE;
			i += 1;
		}

		// Continues from 0xe000 and stops before 0xfffe, so 0xfffe and 0xffff never get IS_VALID
		// and count as invalid.
		while (i < 0xfffe) {
			CHAR[i] |= IS_VALID;
			i += 1;
		}

		// This single bit also feeds IS_DECDIGIT, IS_HEXDIGIT, IS_ENCNAME and IS_PUBID.
		for (i = 0x0030; i <= 0x0039; i++) {
			CHAR[i] |= IS_BASIC_LATIN_DIGIT;
		}

		for (i = 0x0041; i <= 0x0046; i++) {
			CHAR[i] |= IS_HEXDIGIT_CAPITAL_LETTER | IS_BASIC_LATIN_CAPITAL_LETTER;
		}
		// Continues from i == 0x0047, left by the loop above, so 'G' to 'Z' get only the letter
		// bit and 'A' to 'F' also keep the hex bit.
		while (i <= 0x005a) {
			CHAR[i] |= IS_BASIC_LATIN_CAPITAL_LETTER;
			i += 1;
		}
		for (i = 0x0061; i <= 0x0066; i++) {
			CHAR[i] |= IS_HEXDIGIT_SMALL_LETTER | IS_BASIC_LATIN_SMALL_LETTER;
		}
		// Continues from i == 0x0067 left by the loop above, marking 'g' to 'z'.
		while (i <= 0x007a) {
			CHAR[i] |= IS_BASIC_LATIN_SMALL_LETTER;
			i += 1;
		}

		for (i = 0; i < encNameSpecialChars.length; i++) {
			CHAR[encNameSpecialChars[i]] |= IS_ENCNAME_SPECIAL;
		}

		// Each range array holds inclusive start/end pairs, with single characters written as
		// start == end. An odd length would index past the end and fail class initialisation.
		for (i = 0; i < baseCharRanges.length; i += 2) {
			for (j = baseCharRanges[i]; j <= baseCharRanges[i + 1]; j++) {
				CHAR[j] |= IS_BASE;
			}
		}

		for (i = 0; i < ideographicRanges.length; i += 2) {
			for (j = ideographicRanges[i]; j <= ideographicRanges[i + 1]; j++) {
				CHAR[j] |= IS_IDEOGRAPHIC;
			}
		}

		for (i = 0; i < digitRanges.length; i += 2) {
			for (j = digitRanges[i]; j <= digitRanges[i + 1]; j++) {
				CHAR[j] |= IS_DIGIT;
			}
		}

		for (i = 0; i < combiningCharRanges.length; i += 2) {
			for (j = combiningCharRanges[i]; j <= combiningCharRanges[i + 1]; j++) {
				CHAR[j] |= IS_COMBINING;
			}
		}

		for (i = 0; i < extenderRanges.length; i += 2) {
			for (j = extenderRanges[i]; j <= extenderRanges[i + 1]; j++) {
				CHAR[j] |= IS_EXTENDER;
			}
		}

		for (i = 0; i < nameStartSpecialChars.length; i++) {
			CHAR[nameStartSpecialChars[i]] |= IS_NAME_START_SPECIAL;
		}
		for (i = 0; i < nameAdditionalSpecialChars.length; i++) {
			CHAR[nameAdditionalSpecialChars[i]] |= IS_NAME_ADDITIONAL_SPECIAL;
		}
		for (i = 0; i < pubidSpecialChars.length; i++) {
			CHAR[pubidSpecialChars[i]] |= IS_PUBID_SPECIAL;
		}
		for (i = 0; i < markupChars.length; i++) {
			CHAR[markupChars[i]] |= IS_MARKUP;
		}
		for (i = 0; i < ncnameStartSpecialChars.length; i++) {
			CHAR[ncnameStartSpecialChars[i]] |= IS_NCNAME_START_SPECIAL;
		}
		for (i = 0; i < ncnameAdditionalSpecialChars.length; i++) {
			CHAR[ncnameAdditionalSpecialChars[i]] |= IS_NCNAME_ADDITIONAL_SPECIAL;
		}

	}

	/**
	 * Get the surrogates high part of a validated UTF-16 code point.
	 * 
	 * @param codepoint
	 *            the full UTF-16 code point
	 * @return the high surrogate
	 */
	public static char highSurrogate(int codepoint) {
		// No range check; the caller must pass a code point in 0x10000 ... 0x10ffff, otherwise the
		// result is not a high surrogate. Example: 0x1F600 - 0x10000 = 0xF600, shifted right by 10
		// gives 0x3D, plus 0xD800 gives 0xD83D.
		return (char) (0xD800 + ((codepoint - 0x10000) >>> 10));
	}

	/**
	 * Checks if the given character is a base character.
	 * 
	 * @param c the character to be checked
	 * @return is base character
	 */
	public static final boolean isBaseChar(char c) {
		return (CHAR[c] & IS_BASE) != 0;
	}

	/**
	 * Checks if the given character is a base character. Values outside the range 0x0000 ... 0xffff are
	 * never base characters.
	 * 
	 * @param c the character to be checked as int code point
	 * @return is base character
	 */
	public static final boolean isBaseChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_BASE) != 0;
	}

	public static final boolean isBasicLatinCapitalLetter(char c) {
		return (CHAR[c] & IS_BASIC_LATIN_CAPITAL_LETTER) != 0;
	}

	public static final boolean isBasicLatinCapitalLetter(int c) {
		// The range check keeps a supplementary or negative value from indexing past the table;
		// such values return false instead of throwing. The other int overloads follow the same
		// pattern.
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_BASIC_LATIN_CAPITAL_LETTER) != 0;
	}

	public static final boolean isBasicLatinDigit(char c) {
		return (CHAR[c] & IS_BASIC_LATIN_DIGIT) != 0;
	}

	public static final boolean isBasicLatinDigit(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_BASIC_LATIN_DIGIT) != 0;
	}

	public static final boolean isBasicLatinLetter(char c) {
		return (CHAR[c] & IS_BASIC_LATIN_LETTER) != 0;
	}

	public static final boolean isBasicLatinLetter(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_BASIC_LATIN_LETTER) != 0;
	}

	public static final boolean isBasicLatinSmallLetter(char c) {
		return (CHAR[c] & IS_BASIC_LATIN_SMALL_LETTER) != 0;
	}

	public static final boolean isBasicLatinSmallLetter(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_BASIC_LATIN_SMALL_LETTER) != 0;
	}

	/**
	 * Checks if the given character is a combining character.
	 * 
	 * @param c the character to be checked
	 * @return is combining character
	 */
	public static final boolean isCombiningChar(char c) {
		return (CHAR[c] & IS_COMBINING) != 0;
	}

	/**
	 * Checks if the given character is a combining character. Values outside the range 0x0000 ... 0xffff
	 * are never combining characters.
	 * 
	 * @param c the character to be checked as int code point
	 * @return is combining character
	 */
	public static final boolean isCombiningChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_COMBINING) != 0;
	}

	public static final boolean isDecDigit(char c) {
		return (CHAR[c] & IS_DECDIGIT) != 0;
	}

	public static final boolean isDecDigit(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_DECDIGIT) != 0;
	}

	/**
	 * Checks if the given character is a digit.
	 * 
	 * @param c the character to be checked
	 * @return is digit character
	 */
	public static final boolean isDigit(char c) {
		// True for the ASCII digits and the other script ranges in digitRanges, so it accepts more
		// than isDecDigit.
		return (CHAR[c] & IS_DIGIT) != 0;
	}

	/**
	 * Checks if the given character is a digit. Values outside the range 0x0000 ... 0xffff are never
	 * digits.
	 * 
	 * @param c the character to be checked as int code point
	 * @return is digit character
	 */
	public static final boolean isDigit(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_DIGIT) != 0;
	}

	public static final boolean isEncNameChar(char c) {
		return (CHAR[c] & IS_ENCNAME) != 0;
	}

	public static final boolean isEncNameChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_ENCNAME) != 0;
	}

	public static final boolean isEncNameStartChar(char c) {
		return (CHAR[c] & IS_ENCNAME_START) != 0;
	}

	public static final boolean isEncNameStartChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_ENCNAME_START) != 0;
	}

	/**
	 * Checks if the given character is a character from the "extender" Unicode category.
	 * 
	 * @param c the character to be checked
	 * @return is extender character
	 */
	public static final boolean isExtender(char c) {
		return (CHAR[c] & IS_EXTENDER) != 0;
	}

	/**
	 * Checks if the given character is a character from the "extender" Unicode category. Values outside
	 * the range 0x0000 ... 0xffff are never extenders.
	 * 
	 * @param c the character to be checked
	 * @return is extender character
	 */
	public static final boolean isExtender(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_EXTENDER) != 0;
	}

	public static final boolean isHexDigit(char c) {
		return (CHAR[c] & IS_HEXDIGIT) != 0;
	}

	public static final boolean isHexDigit(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_HEXDIGIT) != 0;
	}

	/**
	 * Is given character a high surrogate.
	 * 
	 * @param c the character to be checked
	 * @return is high surrogate
	 */
	public static final boolean isHighSurrogate(char c) {
		return (CHAR[c] & IS_HIGH_SURROGATE) != 0;
	}

	/**
	 * Checks if the given character is a ideographic Unicode category.
	 * 
	 * @param c the character to be checked
	 * @return is ideographic
	 */
	public static final boolean isIdeographic(char c) {
		return (CHAR[c] & IS_IDEOGRAPHIC) != 0;
	}

	/**
	 * Checks if the given character is a ideographic. Values outside the range 0x0000 ... 0xffff are
	 * never ideographic.
	 * 
	 * @param c the character to be checked
	 * @return is ideographic
	 */
	public static final boolean isIdeographic(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_IDEOGRAPHIC) != 0;
	}

	/**
	 * Disjoint from isInSupplementaryPlane; negative values and values above 0x10ffff satisfy
	 * neither.
	 */
	public static final boolean isInBasicMultilingualPlane(int codePoint) {
		return 0x0000 <= codePoint && codePoint <= 0xffff;
	}

	public static final boolean isInSupplementaryPlane(int codePoint) {
		return 0x10000 <= codePoint && codePoint <= 0x10ffff;
	}

	/**
	 * The given character value is a non valid.
	 * 
	 * @param c the character to be checked
	 * @return is non valid character
	 */
	public static final boolean isInvalid(char c) {
		return (CHAR[c] & IS_VALID) == 0x00;
	}

	/**
	 * The character code point value is a non valid. Negative values and values above 0x10ffff are
	 * invalid, supplementary code points are valid.
	 * 
	 * @param c the character to be checked as int code point
	 * @return is non valid character
	 */
	public static final boolean isInvalid(int c) {
		// Negative values and values from 0x110000 up are invalid. BMP values go through the
		// table, so lone surrogates and 0xfffe/0xffff are invalid. Supplementary code points match
		// no branch and return false.
		return c < 0x00
				|| 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_VALID) == 0x00 || 0x110000 <= c;
	}

	/**
	 * The given character value is a non valid after the surrogates has been excluded.
	 * 
	 * @param c the character to be checked
	 * @return is non valid character
	 */
	public static final boolean isInvalidIgnoreSurrogates(char c) {
		// Surrogates count as acceptable here. Example: 0xD800 gives false, while 0xFFFE and
		// 0x0000 give true.
		return (CHAR[c] & IS_VALID_OR_SURROGATE) == 0x00;
	}

	/**
	 * Checks if the given character is a letter
	 * 
	 * @param c the character to be checked
	 * @return is letter
	 */
	public static final boolean isLetter(char c) {
		return (CHAR[c] & IS_LETTER) != 0;
	}

	/**
	 * Checks if the given character is a letter. Values outside the range 0x0000 ... 0xffff are never
	 * letters.
	 * 
	 * @param c the character to be checked as int code point
	 * @return is letter
	 */
	public static final boolean isLetter(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_LETTER) != 0;
	}

	/**
	 * Is given character a low surrogate.
	 * 
	 * @param c the character to be checked
	 * @return is low surrogate
	 */
	public static final boolean isLowSurrogate(char c) {
		return (CHAR[c] & IS_LOW_SURROGATE) != 0;
	}

	/**
	 * Checks if the given character starts markup or an entity reference.
	 * 
	 * @param c the character to be checked
	 * @return is markup
	 */
	public static final boolean isMarkupChar(char c) {
		return (CHAR[c] & IS_MARKUP) != 0;
	}

	/**
	 * Checks if the given character starts markup or an entity reference. Values outside the range
	 * 0x0000 ... 0xffff are never markup.
	 * 
	 * @param c the character to be checked as int code point
	 * @return is markup
	 */
	public static final boolean isMarkupChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_MARKUP) != 0;
	}

	public static final boolean isNameChar(char c) {
		return (CHAR[c] & IS_NAME) != 0;
	}

	public static final boolean isNameChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_NAME) != 0;
	}

	public static final boolean isNameStartChar(char c) {
		return (CHAR[c] & IS_NAME_START) != 0;
	}

	public static final boolean isNameStartChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_NAME_START) != 0;
	}

	public static final boolean isNCNameChar(char c) {
		return (CHAR[c] & IS_NCNAME) != 0;
	}

	public static final boolean isNCNameChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_NCNAME) != 0;
	}

	public static final boolean isNCNameStartChar(char c) {
		return (CHAR[c] & IS_NCNAME_START) != 0;
	}

	public static final boolean isNCNameStartChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_NCNAME_START) != 0;
	}

	public static final boolean isPubidChar(char c) {
		return (CHAR[c] & IS_PUBID) != 0;
	}

	public static final boolean isPubidChar(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_PUBID) != 0;
	}

	public static final boolean isSurrogate(char c) {
		// True for the whole block 0xd800 ... 0xdfff, high or low half.
		return (CHAR[c] & IS_SURROGATE) != 0;
	}

	public static final boolean isValid(char c) {
		return (CHAR[c] & IS_VALID) != 0x0;
	}

	public static final boolean isValid(int c) {
		// Supplementary code points 0x10000 ... 0x10ffff count as valid without a table lookup. A
		// surrogate passed as an int is not valid, because the table gives surrogates no IS_VALID
		// bit.
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_VALID) != 0x0 || 0x010000 <= c && c <= 0x10ffff;
	}

	/**
	 * The given character value is a valid after the surrogates has been excluded
	 * 
	 * @param c the character to be checked
	 * @return is valid character value
	 */
	public static final boolean isValidIgnoreSurrogates(char c) {
		return (CHAR[c] & IS_VALID_OR_SURROGATE) != 0x0;
	}

	public static final boolean isWhiteSpace(char c) {
		return (CHAR[c] & IS_WHITE_SPACE) != 0;
	}

	public static final boolean isWhiteSpace(int c) {
		return 0x00 <= c && c <= 0xffff && (CHAR[c] & IS_WHITE_SPACE) != 0;
	}

	/**
	 * Get the surrogates low part of a validated UTF-16 code point.
	 * 
	 * @param codepoint the full UTF-16 code point
	 * @return the low surrogate
	 */
	public static final char lowSurrogate(int codepoint) {
		// Takes the low 10 bits of the offset from 0x10000. Example: 0x1F600 - 0x10000 = 0xF600, &
		// 0x3ff gives 0x200, plus 0xDC00 gives 0xDE00.
		return (char) (((codepoint - 0x10000) & 0x3ff) + 0xdc00);
	}

	/**
	 * Get the full code point of a validated UTF-16 surrogates pair.
	 * 
	 * @param high the high surrogate
	 * @param low the low surrogate
	 * @return the code point
	 */
	public static final int supplementaryChar(char high, char low) {
		// Inverse of highSurrogate and lowSurrogate, with no check that the pair really is high
		// then low. Example: (0xD83D, 0xDE00) gives (0x3D << 10) + 0x200 + 0x10000 = 0xF400 +
		// 0x200 + 0x10000 = 0x1F600.
		return ((high - 0xd800) << 10) + (low - 0xdc00) + 0x010000;
	}
}
