/*
 * Checks that DexInputStream keeps reading until it has every byte it needs when the wrapped
 * stream returns short reads, and reports how many bytes it got when input runs out.
 */
package com.zenlero.core.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

public class DexInputStreamTest {

	/**
	 * An inflating zip stream may hand out fewer bytes than asked for; here one a call.
	 */
	@Test
	public void readsFully() throws IOException {
		// Six bytes in all, four for the int and two left over.
		DexInputStream in = new DexInputStream(new FilterInputStream(new ByteArrayInputStream(new byte[] { 0x78, 0x56, 0x34, 0x12, 1, 2 })) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		});
		// The bytes 78 56 34 12, read little-endian, give 0x12345678.
		assertEquals(0x12345678, in.read_int());
		assertEquals(4, in.getOffset());
		// Only two bytes remain, and the message gives that count.
		assertEquals("did not read 4 bytes, 2 byte(s) read instead", assertThrows(IOException.class, in::read_uint).getMessage());
	}
}
