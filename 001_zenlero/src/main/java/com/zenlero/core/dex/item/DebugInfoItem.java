/*
 * Parses a debug info header from the stream in fixed order: a ULEB128 start line, a ULEB128
 * parameter count, then that many ULEB128 parameter name values.
 */
package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;

import java.io.IOException;

/**
 * Debug info representation
 * 
 */
public class DebugInfoItem {
	private final UnsignedLEB128 line_start;
	private final UnsignedLEB128 parameters_size;
	private final UnsignedLEB128[] parameter_names;

	public DebugInfoItem(final DexInputStream dexfile) throws IOException {
		this.line_start = new UnsignedLEB128(dexfile);
		this.parameters_size = new UnsignedLEB128(dexfile);
		// The array length is the decoded count, so a count of zero gives an empty array and the
		// loop below reads nothing more.
		this.parameter_names = new UnsignedLEB128[this.parameters_size
				.getValue()];
		for (int i = 0; i < this.parameter_names.length; i++) {
			// Each value is read straight after the previous one, so the reads must stay in array
			// order.
			this.parameter_names[i] = new UnsignedLEB128(dexfile);
		}
	}

	/**
	 * @return the line_start
	 */
	public UnsignedLEB128 getLineStart() {
		return this.line_start;
	}

	/**
	 * @return the parameters_size
	 */
	public UnsignedLEB128 getParametersSize() {
		return this.parameters_size;
	}
}
