package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements an header item of an dex file
 *
 */
public class HeaderItem extends Item {

	private static final Map<Long, String> ENDIANNESS = new HashMap<Long, String>();

	/**
	 * Initialize the map with the endianness constant
	 */
	static {
		ENDIANNESS.put(0x12345678L, "ENDIAN_CONSTANT");
		ENDIANNESS.put(0x78563412L, "REVERSE_ENDIAN_CONSTANT");
	}

	/*
	 * name: magic type: ubyte[8] value: 0x64 0x65 0x78 0x0a 0x30 0x33 0x35 0x00 description: the magic value
	 * real_type: byte[8]
	 */
	private final byte[] magic = new byte[8];

	/*
	 * name: checksum type: uint value: <unknown> description: adler32 checksum of the rest of the file (everything but
	 * magic and this field); used to detect file corruption
	 */
	private final long checksum;

	/*
	 * name: signature type: ubyte[20] value: <unknown> description: SHA-1 signature (hash) of the rest of the file
	 * (everything but magic, checksum, and this field); used to uniquely identify files
	 */
	private final byte[] signature;

	/*
	 * name: file_size type: uint value: <unknown> description: size of the entire file (including the header), in bytes
	 */
	private final long file_size;

	/*
	 * name: header_size type: uint value: 0x70 description: size of the header (this entire section), in bytes; allows
	 * for at least a limited amount of backwards/forwards compatibility without invalidating the format
	 */
	private final long header_size;

	/*
	 * name: endian_tag type: uint value: 0x12345678 description: endianness tag
	 */
	private final long endian_tag;

	/*
	 * name: link_size type: uint value: <unknown> description: size of the link section, or 0 if this file isn't
	 * statically linked
	 */
	private final long link_size;

	/*
	 * name: link_off type: uint value: <unknown> description: offset from the start of the file to the link section, or
	 * 0 if is isn't statically linked
	 */
	private final long link_off;

	/*
	 * name: map_off type: uint value: <unknown> description: offset from the start of the file to the map item
	 */
	private final long map_off;

	/*
	 * name: string_ids_size type: uint value: <unknown> description: the amount of string ids in the file
	 */
	private final long string_ids_size;

	/*
	 * name: string_ids_off type: uint value: <unknown> description: offset from the start of the file to the string ids
	 * list
	 */
	private final long string_ids_off;

	/*
	 * name: type_ids_size type: uint value: <unknown> description: the amount of type ids in the file
	 */
	private final long type_ids_size;

	/*
	 * name: type_ids_off type: uint value: <unknown> description: offset from the start of the file to the type ids
	 * list
	 */
	private final long type_ids_off;

	/*
	 * name: proto_ids_size type: uint value: <unknown> description: the amount of prototype ids in the file
	 */
	private final long proto_ids_size;

	/*
	 * name: proto_ids_off type: uint value: <unknown> description: offset from the start of the file to the
	 * prototype ids list
	 */
	private final long proto_ids_off;

	/*
	 * name: field_ids_size type: uint value: <unknown> description: the amount of field ids in the file
	 */
	private final long field_ids_size;

	/*
	 * name: field_ids_off type: uint value: <unknown> description: offset from the start of the file to the field ids
	 * list
	 */
	private final long field_ids_off;

	/*
	 * name: method_ids_size type: uint value: <unknown> description: the amount of method ids in the file
	 */
	private final long method_ids_size;

	/*
	 * name: method_ids_off type: uint value: <unknown> description: offset from the start of the file to the method ids
	 * list
	 */
	private final long method_ids_off;

	/*
	 * name: class_defs_size type: uint value: <unknown> description: the amount of class defs in the file
	 */
	private final long class_defs_size;

	/*
	 * name: class_defs_off type: uint value: <unknown> description: offset from the start of the file to the class defs
	 * list
	 */
	private final long class_defs_off;

	/*
	 * name: data_size type: uint value: <unknown> description: the amount of data in the file
	 */
	private final long data_size;

	/*
	 * name: data_off type: uint value: <unknown> description: offset from the start of the file to the data
	 */
	private final long data_off;

	/**
	 * Constructs an dex header from the file
	 * 
	 * @param dexfile the dex file
	 * @throws IOException if an I/O error occurs
	 */
	public HeaderItem(DexInputStream dexfile) throws IOException {
		super(dexfile);
		dexfile.read(magic);
		checksum = dexfile.read_uint();
		signature = new byte[20];
		dexfile.read(signature);
		file_size = dexfile.read_uint();
		header_size = dexfile.read_uint();
		endian_tag = dexfile.read_uint();
		link_size = dexfile.read_uint();
		link_off = dexfile.read_uint();
		map_off = dexfile.read_uint();
		string_ids_size = dexfile.read_uint();
		string_ids_off = dexfile.read_uint();
		type_ids_size = dexfile.read_uint();
		type_ids_off = dexfile.read_uint();
		proto_ids_size = dexfile.read_uint();
		proto_ids_off = dexfile.read_uint();
		field_ids_size = dexfile.read_uint();
		field_ids_off = dexfile.read_uint();
		method_ids_size = dexfile.read_uint();
		method_ids_off = dexfile.read_uint();
		class_defs_size = dexfile.read_uint();
		class_defs_off = dexfile.read_uint();
		data_size = dexfile.read_uint();
		data_off = dexfile.read_uint();
	}

	/**
	 * Constructs a header item with all args
	 * 
	 * @param magic the magic field
	 * @param checksum the checksum field
	 * @param signature the signature field
	 * @param file_size the file_size field
	 * @param header_size the header_size field
	 * @param endian_tag the endian_tag field
	 * @param link_size the link_size field
	 * @param link_off the link_off field
	 * @param map_off the map_off field
	 * @param string_ids_size the string_ids_size field
	 * @param string_ids_off the string_ids_off field
	 * @param type_ids_size the type_ids_size field
	 * @param type_ids_off the type_ids_off field
	 * @param proto_ids_size the proto_ids_size field
	 * @param proto_ids_off the proto_ids_off field
	 * @param field_ids_size the field_ids_size field
	 * @param field_ids_off the field_ids_off field
	 * @param method_ids_size the method_ids_size field
	 * @param method_ids_off the method_ids_off field
	 * @param class_defs_size the class_defs_size field
	 * @param class_defs_off the class_defs_off field
	 * @param data_size the data_size field
	 * @param data_off the data_off field
	 * @param offset the offset of the item
	 */
	public HeaderItem(byte[] magic, long checksum, byte[] signature, long file_size, long header_size, long endian_tag,
			long link_size, long link_off, long map_off, long string_ids_size, long string_ids_off,
			long type_ids_size, long type_ids_off, long proto_ids_size, long proto_ids_off, long field_ids_size,
			long field_ids_off, long method_ids_size, long method_ids_off, long class_defs_size, long class_defs_off,
			long data_size, long data_off, long offset) {
		super(offset);
		for (int i = 0; i < 8; i++)
			this.magic[i] = magic[i];
		this.signature = new byte[20];
		for (int i = 0; i < 20; i++)
			this.signature[i] = signature[i];
		this.checksum = checksum;
		this.file_size = file_size;
		this.header_size = header_size;
		this.endian_tag = endian_tag;
		this.link_size = link_size;
		this.link_off = link_off;
		this.map_off = map_off;
		this.string_ids_size = string_ids_size;
		this.string_ids_off = string_ids_off;
		this.type_ids_size = type_ids_size;
		this.type_ids_off = type_ids_off;
		this.proto_ids_size = proto_ids_size;
		this.proto_ids_off = proto_ids_off;
		this.field_ids_size = field_ids_size;
		this.field_ids_off = field_ids_off;
		this.method_ids_size = method_ids_size;
		this.method_ids_off = method_ids_off;
		this.class_defs_size = class_defs_size;
		this.class_defs_off = class_defs_off;
		this.data_size = data_size;
		this.data_off = data_off;
	}

	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof HeaderItem) {
			HeaderItem otherHeader = (HeaderItem) item;
			for (int i = 0; i < 20; i++)
				if (this.signature[i] != otherHeader.signature[i])
					return false;
			if (this.getMagic() == otherHeader.getMagic() && (this.checksum == otherHeader.checksum)
					&& (this.file_size == otherHeader.file_size) && (this.header_size == otherHeader.header_size)
					&& (this.endian_tag == otherHeader.endian_tag) && (this.link_size == otherHeader.link_size)
					&& (this.link_off == otherHeader.link_off) && (this.map_off == otherHeader.map_off)
					&& (this.string_ids_size == otherHeader.string_ids_size)
					&& (this.string_ids_off == otherHeader.string_ids_off)
					&& (this.type_ids_size == otherHeader.type_ids_size)
					&& (this.type_ids_off == otherHeader.type_ids_off)
					&& (this.proto_ids_size == otherHeader.proto_ids_size)
					&& (this.proto_ids_off == otherHeader.proto_ids_off)
					&& (this.field_ids_size == otherHeader.field_ids_size)
					&& (this.field_ids_off == otherHeader.field_ids_off)
					&& (this.method_ids_size == otherHeader.method_ids_size)
					&& (this.method_ids_off == otherHeader.method_ids_off)
					&& (this.class_defs_size == otherHeader.class_defs_size)
					&& (this.class_defs_off == otherHeader.class_defs_off)
					&& (this.data_size == otherHeader.data_size) && (this.data_off == otherHeader.data_off))
				return true;
		}
		return false;
	}

	/**
	 * Returns the magic of the dex file
	 * 
	 * @return the magic of the dex file
	 */
	public long getMagic() {
		return ByteBuffer.wrap(magic).order(ByteOrder.LITTLE_ENDIAN).getLong();
	}

	/**
	 * Returns the checksum over all the file beyond the magic and this field
	 * 
	 * @return the checksum over all the file beyond the magic and this field
	 */
	public long getChecksum() {
		return checksum;
	}

	/**
	 * Returns the SHA-1 signature (hash) of the rest of the file (everything but magic, checksum, and this field);
	 * 
	 * @return the SHA-1 signature (hash) of the rest of the file (everything but magic, checksum, and this field);
	 */
	public byte[] getSignature() {
		return signature;
	}

	/**
	 * Returns the size of the entire dex file
	 * 
	 * @return the size of the entire dex file
	 */
	public long getFileSize() {
		return file_size;
	}

	/**
	 * Returns the header size
	 * 
	 * @return the header size
	 */
	public long getHeaderSize() {
		return header_size;
	}

	/**
	 * Returns the endian_tag of the dex file
	 * 
	 * @return the endian_tag of the dex file
	 */
	public long getEndianTag() {
		return endian_tag;
	}

	/**
	 * Returns the endianness of the dex file
	 * 
	 * @return the endianness of the dex file
	 */
	public String getEndianness() {
		return ENDIANNESS.get(endian_tag);
	}

	/**
	 * Returns the size of the link section, zero means the file isn't statically linked
	 * 
	 * @return the size of the link section, zero means the file isn't statically linked
	 */
	public long getLinkSize() {
		return link_size;
	}

	/**
	 * Returns the offset to the link section
	 * 
	 * @return the offset to the link section
	 */
	public long getLinkOff() {
		return link_off;
	}

	/**
	 * Returns the offset of the map item
	 * 
	 * @return the offset of the map item
	 */
	public long getMapOff() {
		return map_off;
	}

	/**
	 * Returns the amount of string identifiers in this dex file
	 * 
	 * @return the amount of string identifiers in this dex file
	 */
	public long getStringIdsSize() {
		return string_ids_size;
	}

	/**
	 * Returns the offset of the string identifiers list
	 * 
	 * @return the offset of the string identifiers list
	 */
	public long getStringIdsOff() {
		return string_ids_off;
	}

	/**
	 * Returns the amount of type identifiers
	 * 
	 * @return the amount of type identifiers
	 */
	public long getTypeIdsSize() {
		return type_ids_size;
	}

	/**
	 * Returns the offset of the type identifiers list
	 * 
	 * @return the offset of the type identifiers list
	 */
	public long getTypeIdsOff() {
		return type_ids_off;
	}

	/**
	 * Returns the amount of formal prototype data structures
	 * 
	 * @return the amount of formal prototype data structures
	 */
	public long getProtoIdsSize() {
		return proto_ids_size;
	}

	/**
	 * Returns the offset of the formal prototype data structures
	 * 
	 * @return the offset of the formal prototype data structures
	 */
	public long getProtoIdsOff() {
		return proto_ids_off;
	}

	/**
	 * Returns the amount of field identifiers list
	 * 
	 * @return the amount of field identifiers list
	 */
	public long getFieldIdsSize() {
		return field_ids_size;
	}

	/**
	 * Returns the offset of the field identifiers list
	 * 
	 * @return the offset of the field identifiers list
	 */
	public long getFieldIdsOff() {
		return field_ids_off;
	}

	/**
	 * Returns the amount of method identifiers list
	 * 
	 * @return the amount of method identifiers list
	 */
	public long getMethodIdsSize() {
		return method_ids_size;
	}

	/**
	 * Returns the offset of the method identifiers list
	 * 
	 * @return the offset of the method identifiers list
	 */
	public long getMethodIdsOff() {
		return method_ids_off;
	}

	/**
	 * Returns the amount of class definitions list
	 * 
	 * @return the amount of class definitions list
	 */
	public long getClassDefsSize() {
		return class_defs_size;
	}

	/**
	 * Returns the offset of the class definitions list
	 * 
	 * @return the offset of the class definitions list
	 */
	public long getClassDefsOff() {
		return class_defs_off;
	}

	/**
	 * Returns the size of data section in bytes
	 * 
	 * @return the size of data section in bytes
	 */
	public long getDataSize() {
		return data_size;
	}

	/**
	 * Returns the offset of data section in bytes
	 * 
	 * @return the offset of data section in bytes
	 */
	public long getDataOff() {
		return data_off;
	}

	@Override
	public long getNumberOfBytes() {
		return header_size;
	}

	@Override
	public int getAlignment() {
		return 4;
	}

	@Override
	public String getName() {
		return "HEADERITEM";
	}

	@Override
	public String toStringFields() {
		StringBuilder sb = new StringBuilder();
		sb.append("(magic=");
		for (int i = 0; i < 8; i++)
			sb.append(String.format("\\x%x", magic[i]));
		sb.append(String.format(",checksum=%d,signature=", checksum));
		for (int i = 0; i < 20; i++)
			sb.append(String.format("\\x%x", signature[i]));
		sb.append(String.format(",file_size=%d,header_size=%d,endian_tag=%s", file_size, header_size, this
				.getEndianness()));
		sb.append(String.format(",link_size=%d,link_off=%d,map_off=%d", link_size, link_off, map_off));
		sb.append(String.format(",string_ids_size=%d,string_ids_off=%d,type_ids_size=%d,type_ids_off=%d", string_ids_size, string_ids_off, type_ids_size, type_ids_off));
		sb.append(String.format(",proto_ids_size=%d,proto_ids_off=%d,field_ids_size=%d,field_ids_off=%d", proto_ids_size, proto_ids_off, field_ids_size, field_ids_off));
		sb.append(String.format(",method_ids_size=%d,method_ids_off=%d,class_defs_size=%d,class_defs_off=%d", method_ids_size, method_ids_off, class_defs_size, class_defs_off));
		sb.append(String.format(",data_size=%d,data_off=%d)", data_size, data_off));
		return sb.toString();
	}

}
