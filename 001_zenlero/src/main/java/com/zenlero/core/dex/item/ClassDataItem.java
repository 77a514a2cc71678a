package com.zenlero.core.dex.item;

import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.format.EncodedField;
import com.zenlero.core.dex.item.format.EncodedMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class data item (in data area)
 * 
 */
public class ClassDataItem extends Item {
	private final UnsignedLEB128 static_fields_size;
	private final UnsignedLEB128 instance_fields_size;
	private final UnsignedLEB128 direct_methods_size;
	private final UnsignedLEB128 virtual_methods_size;
	private final List<EncodedField> static_fields = new ArrayList<EncodedField>();
	private final List<EncodedField> instance_fields = new ArrayList<EncodedField>();
	private final List<EncodedMethod> direct_methods = new ArrayList<EncodedMethod>();
	private final List<EncodedMethod> virtual_methods = new ArrayList<EncodedMethod>();
	private final long numberOfBytes;

	/**
	 * Constructor for {@link ClassDataItem}
	 * {@link DataElement} expects {@link DexInputStream} to read from
	 * 
	 * @param dexfile
	 *            {@link DexInputStream} to read from
	 * @param dex
	 *            {@link Dex}
	 * @throws IOException
	 *             if there is a read failure
	 */
	public ClassDataItem(final DexInputStream dexfile, final Dex dex) throws IOException {
		super(dexfile);
		this.static_fields_size = new UnsignedLEB128(dexfile);
		this.instance_fields_size = new UnsignedLEB128(dexfile);
		this.direct_methods_size = new UnsignedLEB128(dexfile);
		this.virtual_methods_size = new UnsignedLEB128(dexfile);

		long n = this.static_fields_size.getSize() + this.instance_fields_size.getSize()
				+ this.direct_methods_size.getSize() + this.virtual_methods_size.getSize();

		long prev = 0L;
		for (int i = 0; i < this.static_fields_size.getValue(); i++) {
			final EncodedField f = new EncodedField(dexfile, prev, dex);
			this.static_fields.add(f);
			n += f.getNumberOfBytes();
			prev = f.getFieldIdx();
		}
		prev = 0L;
		for (int i = 0; i < this.instance_fields_size.getValue(); i++) {
			final EncodedField f = new EncodedField(dexfile, prev, dex);
			this.instance_fields.add(f);
			n += f.getNumberOfBytes();
			prev = f.getFieldIdx();
		}
		prev = 0L;
		for (int i = 0; i < this.direct_methods_size.getValue(); i++) {
			final EncodedMethod m = new EncodedMethod(dexfile, prev, dex);
			this.direct_methods.add(m);
			n += m.getNumberOfBytes();
			prev = m.getMethodIdx();
		}
		prev = 0L;
		for (int i = 0; i < this.virtual_methods_size.getValue(); i++) {
			final EncodedMethod m = new EncodedMethod(dexfile, prev, dex);
			this.virtual_methods.add(m);
			n += m.getNumberOfBytes();
			prev = m.getMethodIdx();
		}

		this.numberOfBytes = n;
	}

	/**
	 * Constructor for {@link ClassDataItem}
	 * {@link DataElement} uses given values
	 * 
	 * @param static_fields_size
	 * @param instance_fields_size
	 * @param direct_methods_size
	 * @param virtual_methods_size
	 * @param static_fields
	 * @param instance_fields
	 * @param direct_methods
	 * @param virtual_methods
	 * @param offset
	 *            offset
	 */
	public ClassDataItem(final UnsignedLEB128 static_fields_size, final UnsignedLEB128 instance_fields_size,
			final UnsignedLEB128 direct_methods_size, final UnsignedLEB128 virtual_methods_size,
			final EncodedField[] static_fields, final EncodedField[] instance_fields,
			final EncodedMethod[] direct_methods, final EncodedMethod[] virtual_methods, final long offset) {
		super(offset);

		this.static_fields_size = static_fields_size;
		this.instance_fields_size = instance_fields_size;
		this.direct_methods_size = direct_methods_size;
		this.virtual_methods_size = virtual_methods_size;

		long n = this.static_fields_size.getSize() + this.instance_fields_size.getSize()
				+ this.direct_methods_size.getSize() + this.virtual_methods_size.getSize();

		for (int i = 0; i < static_fields.length; i++) {
			this.static_fields.add(static_fields[i]);
			n += static_fields[i].getNumberOfBytes();
		}
		for (int i = 0; i < instance_fields.length; i++) {
			this.instance_fields.add(instance_fields[i]);
			n += instance_fields[i].getNumberOfBytes();
		}
		for (int i = 0; i < direct_methods.length; i++) {
			this.direct_methods.add(direct_methods[i]);
			n += direct_methods[i].getNumberOfBytes();
		}
		for (int i = 0; i < virtual_methods.length; i++) {
			this.virtual_methods.add(virtual_methods[i]);
			n += virtual_methods[i].getNumberOfBytes();
		}

		this.numberOfBytes = n;
	}

	/**
	 * Compares fields of given {@link Item} and this
	 * 
	 * @param item
	 *            {@link Item} to compare to
	 * @return true if items are equal, false otherwise
	 */
	public boolean equalsFields(final Item item) {
		if (item instanceof ClassDataItem) {
			final ClassDataItem otherItem = (ClassDataItem) item;
			if (this.static_fields_size.equals(otherItem.static_fields_size)
					&& this.instance_fields_size.equals(otherItem.instance_fields_size)
					&& this.direct_methods_size.equals(otherItem.direct_methods_size)
					&& this.virtual_methods_size.equals(otherItem.virtual_methods_size)
					&& this.static_fields.equals(otherItem.static_fields)
					&& this.instance_fields.equals(otherItem.instance_fields)
					&& this.direct_methods.equals(otherItem.direct_methods)
					&& this.virtual_methods.equals(otherItem.virtual_methods)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns static {@link EncodedField} at given index
	 * 
	 * @param index
	 *            index to return item at
	 * @return static {@link EncodedField} at given index
	 */
	public EncodedField getStaticField(final int index) {
		return this.static_fields.get(index);
	}

	/**
	 * Returns {@link UnsignedLEB128} representing static fields size
	 * 
	 * @return {@link UnsignedLEB128} representing static fields size
	 */
	public UnsignedLEB128 getStaticFieldsSize() {
		return this.static_fields_size;
	}

	/**
	 * Returns {@link Iterator} for static {@link EncodedField} list
	 * 
	 * @return {@link Iterator} for static {@link EncodedField} list
	 */
	public Iterator<EncodedField> getStaticFieldsIterator() {
		return this.static_fields.iterator();
	}

	/**
	 * Returns instance {@link EncodedField} at given index
	 * 
	 * @param index
	 *            index to return item at
	 * @return instance {@link EncodedField} at given index
	 */
	public EncodedField getInstanceField(final int index) {
		return this.instance_fields.get(index);
	}

	/**
	 * Returns {@link UnsignedLEB128} representing instance field size
	 * 
	 * @return {@link UnsignedLEB128} representing instance field size
	 */
	public UnsignedLEB128 getInstanceFieldsSize() {
		return this.instance_fields_size;
	}

	/**
	 * Returns {@link Iterator} for instance {@link EncodedField} list
	 * 
	 * @return {@link Iterator} for instance {@link EncodedField} list
	 */
	public Iterator<EncodedField> getInstanceFieldsIterator() {
		return this.instance_fields.iterator();
	}

	/**
	 * Returns direct {@link EncodedMethod} at given index
	 * 
	 * @param index
	 *            index to return item at
	 * @return direct {@link EncodedMethod} at given index
	 */
	public EncodedMethod getDirectMethod(final int index) {
		return this.direct_methods.get(index);
	}

	/**
	 * Returns {@link UnsignedLEB128} representing direct method size
	 * 
	 * @return {@link UnsignedLEB128} representing direct method size
	 */
	public UnsignedLEB128 getDirectMethodsSize() {
		return this.direct_methods_size;
	}

	/**
	 * Returns {@link Iterator} for direct {@link EncodedMethod} list
	 * 
	 * @return {@link Iterator} for direct {@link EncodedMethod} list
	 */
	public Iterator<EncodedMethod> getDirectMethodsIterator() {
		return this.direct_methods.iterator();
	}

	/**
	 * Returns virtual {@link EncodedMethod} at given index
	 * 
	 * @param index
	 *            index to return item at
	 * @return virtual {@link EncodedMethod} at given index
	 */
	public EncodedMethod getVirtualMethod(final int index) {
		return this.virtual_methods.get(index);
	}

	/**
	 * Returns {@link UnsignedLEB128} representing virtual method size
	 * 
	 * @return {@link UnsignedLEB128} representing virtual method size
	 */
	public UnsignedLEB128 getVirtualMethodsSize() {
		return this.virtual_methods_size;
	}

	/**
	 * Returns {@link Iterator} for virtual {@link EncodedMethod} list
	 * 
	 * @return {@link Iterator} for virtual {@link EncodedMethod} list
	 */
	public Iterator<EncodedMethod> getVirtualMethodsIterator() {
		return this.virtual_methods.iterator();
	}

	/**
	 * Returns {@link EncodedMethod} with same signature as given
	 * {@link MethodIdItem}
	 * 
	 * @param method_id_item
	 *            {@link MethodIdItem} to get signature from
	 * @return {@link EncodedMethod} with same signature as given
	 *         {@link MethodIdItem}
	 */
	public EncodedMethod getMethodWithSameSignature(final MethodIdItem method_id_item) {
		for (final EncodedMethod m : this.direct_methods) {
			if (m.getMethodIdItem().equalsSignature(method_id_item)) {
				return m;
			}
		}
		for (final EncodedMethod m : this.virtual_methods) {
			if (m.getMethodIdItem().equalsSignature(method_id_item)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Returns {@link EncodedMethod} with given idx
	 * 
	 * @param method_idx
	 *            idx to get {@link EncodedMethod} at
	 * @return {@link EncodedMethod} with given idx
	 */
	public EncodedMethod getMethodWithIdx(long method_idx) {
		for (final EncodedMethod m : this.direct_methods) {
			if (m.getMethodIdx() == method_idx) {
				return m;
			}
		}
		for (final EncodedMethod m : this.virtual_methods) {
			if (m.getMethodIdx() == method_idx) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Returns number of bytes for the given {@link DataElement}
	 * 
	 * @return number of bytes for the given {@link DataElement}
	 */
	public long getNumberOfBytes() {
		return this.numberOfBytes;
	}

	/**
	 * Returns alignment for given {@link DataElement}
	 * 
	 * @return alignment for given {@link DataElement}
	 */
	public int getAlignment() {
		return 1;
	}

	/**
	 * Returns name for given {@link DataElement}
	 * 
	 * @return name for given {@link DataElement}
	 */
	public String getName() {
		return "CLASS_DATA_ITEM";
	}

	/**
	 * Returns formatted list of fields found in given {@link DataElement}
	 * 
	 * @return formatted list of fields found in given {@link DataElement}
	 */
	public String toStringFields() {
		final StringBuilder sb = new StringBuilder();
		sb.append(String.format(
				"(static_fields_size=%s,instance_fields_size=%s,direct_methods_size=%s,virtual_methods_size=%s,static_fields=[",
				this.static_fields_size, this.instance_fields_size, this.direct_methods_size, this.virtual_methods_size));
		for (final EncodedField item : this.static_fields) {
			sb.append(item.toString());
		}
		sb.append("],instance_fields=[");
		for (final EncodedField item : this.instance_fields) {
			sb.append(item.toString());
		}
		sb.append("],direct_methods=[");
		for (final EncodedMethod item : this.direct_methods) {
			sb.append(item.toString());
		}
		sb.append("],virtual_methods=[");
		for (final EncodedMethod item : this.virtual_methods) {
			sb.append(item.toString());
		}
		sb.append("])");
		return sb.toString();
	}
}
