/*
 * Decodes one DEX parameter-annotation entry, a method index followed by an annotations offset.
 * The pair comes either from a DexInputStream or from given values, and the class supplies the
 * Item size, alignment, name and printing hooks.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;

public class ParameterAnnotation extends Item {
	
	private final long method_idx;
	private final long annotations_off;
	
	/**
	 * Reads method_idx and then annotations_off, in that order, because that is how the entry lays
	 * them out.
	 */
	public ParameterAnnotation(DexInputStream dexfile) throws IOException {
		super(dexfile);
		method_idx = dexfile.read_uint();
		annotations_off = dexfile.read_uint();
	}
	
	public ParameterAnnotation(long method_idx, long annotations_off, long offset) {
		super(offset);
		this.method_idx = method_idx;
		this.annotations_off = annotations_off;
	}


	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof ParameterAnnotation) {
			ParameterAnnotation other = (ParameterAnnotation) item;
			return method_idx == other.method_idx && annotations_off == other.annotations_off;
		}
		return false;
	}
	
	public long getMethodIdx() {
		return method_idx;
	}
	
	public long getAnnotationsOff() {
		return annotations_off;
	}

	@Override
	public long getNumberOfBytes() {
		// Two 4-byte unsigned fields, so the encoded entry always takes 8 bytes.
		return 8;
	}

	@Override
	public int getAlignment() {
		return 1;
	}

	@Override
	public String getName() {
		return "PARAMETER_ANNOTATION";
	}

	@Override
	public String toStringFields() {
		return String.format("(method_idx=%d,annotations_off=%d)",method_idx,annotations_off);
	}
}
