package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The StringDataItem class represents an item of type string_data_item
 * 
 */
public class StringDataItem extends Item  {

	/*
     * name: utf16_size
     *   type: uleb128
     *   value: <unknown>
     *   description: size of this string, in UTF-16 code units (which is the "string length" in many systems)
	 */
	private final UnsignedLEB128 utf16_size;

	/*
     * name: data
     *   type: ubyte[]
     *   value: <unknown>
     *   description: a series of MUTF-8 code units (a.k.a. octets,
	 * C strings), followed by a byte of value 0
	 */
	private final byte[] data;

	/**
	 * Constructs a <code>string_data_item</code> using the dex file
	 * 
	 * @param dexfile the stream containing the dex file
	 * @throws IOException if an I/O error occurs
	 */
	public StringDataItem(DexInputStream dexfile) throws IOException {
		super(dexfile);
		utf16_size = new UnsignedLEB128(dexfile);
		List<Byte> bytes = new ArrayList<Byte>();
		int value = -1;
		while((value = dexfile.read()) != 0) {
			if (value < 0)
				throw new EOFException("unterminated string data");
			bytes.add((byte) value);
		}
		data = new byte[bytes.size()];
		int i = 0;
		for (byte current : bytes)
			data[i++] = current;
	}

	/**
	 * Constructs an <code>ubyte[]</code> from a <code>String</code>
	 * 
	 * @param utf16_size the utf16_size field
	 * @param data the data field
	 * @param offset the offset of the item
	 */
	public StringDataItem(UnsignedLEB128 utf16_size, String data, long offset) {
		super(offset);
		this.utf16_size = utf16_size;
		byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
		this.data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			this.data[i] = bytes[i];
	}

	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof StringDataItem) {
			StringDataItem otherItem = (StringDataItem) item;
			if (this.utf16_size.equals(otherItem.utf16_size) && this.data.length == otherItem.data.length) {
				for (int i = 0; i < data.length; i++)
					if (this.data[i] != otherItem.data[i])
						return false;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the utf16_size of this string
	 * This value is the size of this string, in UTF-16 code units (which is the "string length" in many systems)
	 * 
	 * @return the utf16_size of this string
	 */
	public UnsignedLEB128 getUtf16Size() {
		return utf16_size;
	}

	/**
	 * Returns the string value of this item in form of a string
	 * 
	 * @return the string value of this item in form of a string
	 */
	public String getData() {
		return new String(data, Charset.forName("UTF-8"));
	}

	/***
	 * Returns the total number of bytes of the dex file that this string_data_item represents
	 * 
	 * @return the total number of bytes of the dex file that this string_data_item represents
	 */
	@Override
	public long getNumberOfBytes() {
		return utf16_size.getSize() + data.length + 1;
	}
	
	@Override
	public int getAlignment() {
		return 1;
	}

	@Override
	public String getName() {
		return "STRING_DATA_ITEM";
	}

	@Override
	public String toStringFields() {
		return String.format("(utf16_size=%s,data=%s)", utf16_size, getData());
	}

}
