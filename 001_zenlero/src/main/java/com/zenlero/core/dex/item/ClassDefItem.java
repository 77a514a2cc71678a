package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class definition item
 * 
 */
public class ClassDefItem extends Item {
	final private static Map<Integer, String> ACC_CLASSES = new HashMap<Integer, String>();
	static {
		ACC_CLASSES.put(0x0001, "ACC_PUBLIC");
		ACC_CLASSES.put(0x0002, "ACC_PRIVATE");
		ACC_CLASSES.put(0x0004, "ACC_PROTECTED");
		ACC_CLASSES.put(0x0008, "ACC_STATIC");
		ACC_CLASSES.put(0x0010, "ACC_FINAL");
		ACC_CLASSES.put(0x0200, "ACC_INTERFACE");
		ACC_CLASSES.put(0x0400, "ACC_ABSTRACT");
		ACC_CLASSES.put(0x1000, "ACC_SYNTHETIC");
		ACC_CLASSES.put(0x2000, "ACC_ANNOTATION");
		ACC_CLASSES.put(0x4000, "ACC_ENUM");
	}

	private final long class_idx;
	private final long access_flags;
	private final long superclass_idx;
	private final long interfaces_off;
	private final long source_file_idx;
	private final long annotations_off;
	private final long class_data_off;
	private final long static_values_off;

	/**
	 * Constructor for {@link ClassDefItem}
	 * {@link DataElement} expects {@link DexInputStream} to read from
	 * 
	 * @param dexfile
	 *            {@link DexInputStream} to read from
	 * @throws IOException
	 *             if there is a read failure
	 */
	public ClassDefItem(final DexInputStream dexfile) throws IOException {
		super(dexfile);

		this.class_idx = dexfile.read_uint();
		this.access_flags = dexfile.read_uint();
		this.superclass_idx = dexfile.read_uint();
		this.interfaces_off = dexfile.read_uint();
		this.source_file_idx = dexfile.read_uint();
		this.annotations_off = dexfile.read_uint();
		this.class_data_off = dexfile.read_uint();
		this.static_values_off = dexfile.read_uint();
	}

	public ClassDefItem(int class_idx, int access_flags, long superclass_idx,
			long interfaces_off, long source_file_idx, long annotations_off,
			long class_data_off, long static_values_off, long offset) {
		super(offset);
		
		this.class_idx = class_idx;
		this.access_flags = access_flags;
		this.superclass_idx = superclass_idx;
		this.interfaces_off = interfaces_off;
		this.source_file_idx = source_file_idx;
		this.annotations_off = annotations_off;
		this.class_data_off = class_data_off;
		this.static_values_off = static_values_off;
	}

	/**
	 * Compares fields of given {@link Item} and this
	 * 
	 * @param item
	 *            {@link Item} to compare to
	 * @return true if items are equal, false otherwise
	 */
	public boolean equalsFields(final Item item) {
		if (item instanceof ClassDefItem) {
			final ClassDefItem otherItem = (ClassDefItem) item;
			if (this.class_idx == otherItem.class_idx
					&& this.access_flags == otherItem.access_flags
					&& this.superclass_idx == otherItem.superclass_idx
					&& this.interfaces_off == otherItem.interfaces_off
					&& this.source_file_idx == otherItem.source_file_idx
					&& this.annotations_off == otherItem.annotations_off
					&& this.class_data_off == otherItem.class_data_off
					&& this.static_values_off == otherItem.static_values_off) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns class idx
	 * 
	 * @return class idx
	 */
	public long getClassIdx() {
		return this.class_idx;
	}

	/**
	 * Returns access flags
	 * 
	 * @return access flags
	 */
	public long getAccessFlags() {
		return this.access_flags;
	}

	/**
	 * Returns access flags names
	 * 
	 * @return access flags names
	 */
	public String getAccessFlagsNames() {
		final StringBuilder sb = new StringBuilder();
		final Set<Map.Entry<Integer, String>> entries = ACC_CLASSES.entrySet();
		for (final Map.Entry<Integer, String> entry : entries) {
			int k = entry.getKey();
			if ((k & this.access_flags) == k) {
				sb.append(" ");
				sb.append(entry.getValue());
			}
		}
		if( sb.length() > 0 ) {
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}

	/**
	 * Returns superclass idx
	 * 
	 * @return superclass idx
	 */
	public long getSuperclassIdx() {
		return this.superclass_idx;
	}

	/**
	 * Returns interfaces offset
	 * 
	 * @return interfaces offset
	 */
	public long getInterfacesOff() {
		return this.interfaces_off;
	}

	/**
	 * Returns source file idx
	 * 
	 * @return source file idx
	 */
	public long getSourceFileIdx() {
		return this.source_file_idx;
	}

	/**
	 * Returns annotations offset
	 * 
	 * @return annotations offset
	 */
	public long getAnnotationsOff() {
		return this.annotations_off;
	}

	/**
	 * Returns class data offset
	 * 
	 * @return class data offset
	 */
	public long getClassDataOff() {
		return this.class_data_off;
	}

	/**
	 * Returns static values offset
	 * 
	 * @return static values offset
	 */
	public long getStaticValuesOff() {
		return this.static_values_off;
	}

	/**
	 * Returns number of bytes for the given {@link DataElement}
	 * 
	 * @return number of bytes for the given {@link DataElement}
	 */
	public long getNumberOfBytes() {
		return 32L;
	}

	/**
	 * Returns alignment for given {@link DataElement}
	 * 
	 * @return alignment for given {@link DataElement}
	 */
	public int getAlignment() {
		return 4;
	}

	/**
	 * Returns name for given {@link DataElement}
	 * 
	 * @return name for given {@link DataElement}
	 */
	public String getName() {
		return "CLASS_DEF_ITEM";
	}

	/**
	 * Returns formatted list of fields found in given {@link DataElement}
	 * 
	 * @return formatted list of fields found in given {@link DataElement}
	 */
	public String toStringFields() {
		return String
				.format("(class_idx=%d,access_flags=%d,access_flags_name=%s,superclass_idx=%d,interfaces_off=%d,source_file_idx=%d,annotations_off=%d,class_data_off=%d,static_values_off=%d)",
						this.class_idx, this.access_flags,
						this.getAccessFlagsNames(), this.superclass_idx,
						this.interfaces_off, this.source_file_idx,
						this.annotations_off, this.class_data_off,
						this.static_values_off);
	}
}
