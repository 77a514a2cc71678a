/*
 * Decodes one tagged value from a dex stream: a header byte gives a type and an argument, and the
 * type decides how the payload is read. Arrays and annotations are parsed as nested items, and
 * booleans and nulls have no payload. The scalar and index types read a raw byte run whose length
 * comes from the argument. The stored payload item is used for equality, byte counting and the
 * text form.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EncodedValue
extends Item
{

	public static final int 
		VALUE_BYTE = 0x00,
		VALUE_SHORT = 0x02,
		VALUE_CHAR = 0x03,
		VALUE_INT = 0x04,
		VALUE_LONG = 0x06,
		VALUE_FLOAT = 0x10,
		VALUE_DOUBLE = 0x11,
		VALUE_STRING = 0x17,
		VALUE_TYPE = 0x18,
		VALUE_FIELD = 0x19,
		VALUE_METHOD = 0x1a,
		VALUE_ENUM = 0x1b,
		VALUE_ARRAY = 0x1c,
		VALUE_ANNOTATION = 0x1d,
		VALUE_NULL = 0x1e,
		VALUE_BOOLEAN = 0x1f;

	
	private static final Map<Integer, String> TYPENAMES = new HashMap<Integer, String>();
	static
	{
		TYPENAMES.put(VALUE_BYTE,"VALUE_BYTE");
		TYPENAMES.put(VALUE_SHORT,"VALUE_SHORT");
		TYPENAMES.put(VALUE_CHAR,"VALUE_CHAR");
		TYPENAMES.put(VALUE_INT,"VALUE_INT");
		TYPENAMES.put(VALUE_LONG,"VALUE_LONG");
		TYPENAMES.put(VALUE_FLOAT,"VALUE_FLOAT");
		TYPENAMES.put(VALUE_DOUBLE,"VALUE_DOUBLE");
		TYPENAMES.put(VALUE_STRING,"VALUE_STRING");
		TYPENAMES.put(VALUE_TYPE,"VALUE_TYPE");
		TYPENAMES.put(VALUE_FIELD,"VALUE_FIELD");
		TYPENAMES.put(VALUE_METHOD,"VALUE_METHOD");
		TYPENAMES.put(VALUE_ENUM,"VALUE_ENUM");
		TYPENAMES.put(VALUE_ARRAY,"VALUE_ARRAY");
		TYPENAMES.put(VALUE_ANNOTATION,"VALUE_ANNOTATION");
		TYPENAMES.put(VALUE_NULL,"VALUE_NULL");
		TYPENAMES.put(VALUE_BOOLEAN,"VALUE_BOOLEAN");
	}
	
	private final int value_arg, value_type;
	private final Item value;

	public EncodedValue(DexInputStream dexfile)
	throws IOException
	{
		super(dexfile);
		int b = dexfile.read();
		// high 3 bits hold the argument, low 5 bits the type
		value_arg = b >>> 5;
		value_type = b & 0x1f;
		Item v = null;
		// A header of 0x24 gives argument 1 and type 0x04, an int that is read as 2 bytes.
		switch(value_type)
		{
		case VALUE_ARRAY:
			v = new EncodedArray(dexfile);
			break;
		case VALUE_ANNOTATION:
			v = new EncodedAnnotation(dexfile);
			break;
		case VALUE_BYTE:
			// A byte value always takes exactly one payload byte, whatever the argument.
			v = new UbyteArray(dexfile, 1);
			break;
		// A boolean's value is carried in the argument bits, so the payload stays null here, as it
		// does for null.
		case VALUE_BOOLEAN:
		case VALUE_NULL:
			//just the type, no value field
			break;
		case VALUE_SHORT:
		case VALUE_CHAR:
		case VALUE_INT:
		case VALUE_LONG:
		case VALUE_FLOAT:
		case VALUE_DOUBLE:
		case VALUE_STRING:
		case VALUE_TYPE:
		case VALUE_FIELD:
		case VALUE_METHOD:
		case VALUE_ENUM:
			// The argument is one less than the byte count, so arguments 0 through 7 read 1 to 8
			// bytes.
			v = new UbyteArray(dexfile, value_arg + 1);
			break;
		default:
			// Type codes outside the known set stop parsing with an IOException, so a parsed value
			// always has a name in TYPENAMES.
			throw new IOException(String.format("unknown encoded_value type 0x%x", value_type));
		}
		value = v;
	}
	
	public EncodedValue(int value_arg, int value_type, Item value, long offset)
	{
		super(offset);
		this.value_arg = value_arg;
		this.value_type = value_type;
		this.value = value;
	}

	@Override
	public boolean equalsFields(Item item)
	{
		if(item instanceof EncodedValue)
		{
			EncodedValue otherValue = (EncodedValue) item;
			// A null payload equals only another null payload; otherwise the payloads' equals
			// method decides.
			if(value_arg == otherValue.value_arg && value_type == otherValue.value_type && ((value == null) ? otherValue.value == null : value.equals(otherValue.value)))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public int getValueArg() {
		return value_arg;
	}

	public int getValueType() {
		return value_type;
	}

	public String getValueTypeName() {
		return TYPENAMES.get(value_type);
	}

	public Item getValue()
	{
		return value;
	}

	@Override
	public long getNumberOfBytes()
	{
		// One header byte plus the payload, so the int above takes 3 bytes and a boolean takes 1.
		return 1 + ((value==null) ? 0 : value.getNumberOfBytes());
	}

	@Override
	public int getAlignment()
	{
		return 1;
	}

	@Override
	public String getName()
	{
		return "ENCODED_VALUE";
	}

	@Override
	public String toStringFields()
	{
		return String.format("(value_type=%s,value_arg=%d,value=%s)", getValueTypeName(), value_arg, value);
	}
}
