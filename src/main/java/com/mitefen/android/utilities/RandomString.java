package com.mitefen.android.utilities;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random strings of letters and digits of a fixed length (cache busters in tracking URLs).
 */
public class RandomString {

	private static final char[] SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final Random random = new SecureRandom();

	private final char[] buf;

	public RandomString(int length) {
		if (length < 1) {
			throw new IllegalArgumentException("length < 1: " + length);
		}
		buf = new char[length];
	}

	public String nextString() {
		for (int i = 0; i < buf.length; i++) {
			buf[i] = SYMBOLS[random.nextInt(SYMBOLS.length)];
		}
		return new String(buf);
	}
}
