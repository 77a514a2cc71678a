package com.zenlero.core.axml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for Android binary XML, the form aapt compiles an apk's XML files into. The file is
 * a chunk holding a string pool, a resource map, namespace chunks and start/end element chunks,
 * all little-endian. Names are indexes into the string pool, and each attribute carries its typed
 * value, e.g. the resource id of "@+id/x". Resource maps and other chunks are skipped.
 */
public class AXmlResourceParser {
	private static final int CHUNK_XML = 0x0003;
	private static final int CHUNK_STRING_POOL = 0x0001;
	private static final int CHUNK_START_NAMESPACE = 0x0100;
	private static final int CHUNK_END_NAMESPACE = 0x0101;
	private static final int CHUNK_START_ELEMENT = 0x0102;
	private static final int CHUNK_END_ELEMENT = 0x0103;
	private static final int CHUNK_CDATA = 0x0104;
	private static final int UTF8_FLAG = 1 << 8;
	
	private ByteBuffer buf;
	private String[] strings;
	/**
	 * The namespaces in scope, innermost last, each as the string indexes {prefix, uri}.
	 */
	private final List<int[]> namespaces = new ArrayList<int[]>();
	private int name;
	// Position of the current element's first attribute, the size of one attribute, and their count.
	private int attributeStart;
	private int attributeSize;
	private int attributeCount;
	
	public void open(InputStream in) throws IOException {
		buf = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		namespaces.clear();
	}
	
	/**
	 * Moves to the next start tag, end tag or text chunk and returns its XmlPullParser event type,
	 * or END_DOCUMENT after the last chunk.
	 */
	public int next() throws XmlPullParserException {
		try {
			if (buf.position() == 0) {
				// The file header: its type, then its header size, where the first inner chunk begins.
				if (buf.getShort(0) != CHUNK_XML) {
					throw new XmlPullParserException("not an Android binary XML file");
				}
				buf.position(buf.getShort(2));
			}
			while (buf.hasRemaining()) {
				// Every chunk starts with its type, its header size and its whole size.
				int start = buf.position();
				int type = buf.getShort(start);
				int ext = start + buf.getShort(start + 2);
				int size = buf.getInt(start + 4);
				if (size < 8) {
					throw new XmlPullParserException(String.format("bad chunk size %d at %#x", size, start));
				}
				buf.position(start + size);
				switch (type) {
					case CHUNK_STRING_POOL:
						readStringPool(start);
						break;
					case CHUNK_START_NAMESPACE:
						namespaces.add(new int[] { buf.getInt(ext), buf.getInt(ext + 4) });
						break;
					case CHUNK_END_NAMESPACE:
						namespaces.remove(namespaces.size() - 1);
						break;
					case CHUNK_START_ELEMENT:
						// After the namespace and name: the attributes' start (from ext), size and count.
						name = buf.getInt(ext + 4);
						attributeStart = ext + buf.getShort(ext + 8);
						attributeSize = buf.getShort(ext + 10);
						attributeCount = buf.getShort(ext + 12);
						return XmlPullParser.START_TAG;
					case CHUNK_END_ELEMENT:
						name = buf.getInt(ext + 4);
						return XmlPullParser.END_TAG;
					case CHUNK_CDATA:
						return XmlPullParser.TEXT;
				}
			}
			return XmlPullParser.END_DOCUMENT;
		} catch (IndexOutOfBoundsException | IllegalArgumentException e) {
			throw new XmlPullParserException("truncated Android binary XML file");
		}
	}
	
	/**
	 * The header holds the string count, the style count, the flags and the start of the string
	 * data; the string offsets follow the header. A UTF-16 string is its length in chars (one
	 * short, or two if the high bit is set) and the chars; a UTF-8 string is its length in chars
	 * and then in bytes (one byte each, or two if the high bit is set) and the bytes.
	 */
	private void readStringPool(int start) {
		int count = buf.getInt(start + 8);
		boolean utf8 = (buf.getInt(start + 16) & UTF8_FLAG) != 0;
		int data = start + buf.getInt(start + 20);
		int offsets = start + buf.getShort(start + 2);
		strings = new String[count];
		for (int i = 0; i < count; i++) {
			int pos = data + buf.getInt(offsets + 4 * i);
			if (utf8) {
				pos += (buf.get(pos) & 0x80) != 0 ? 2 : 1;
				int len = buf.get(pos++) & 0xff;
				if ((len & 0x80) != 0) {
					len = (len & 0x7f) << 8 | buf.get(pos++) & 0xff;
				}
				strings[i] = new String(buf.array(), pos, len, StandardCharsets.UTF_8);
			} else {
				int len = buf.getShort(pos) & 0xffff;
				pos += 2;
				if ((len & 0x8000) != 0) {
					len = (len & 0x7fff) << 16 | buf.getShort(pos) & 0xffff;
					pos += 2;
				}
				strings[i] = new String(buf.array(), pos, 2 * len, StandardCharsets.UTF_16LE);
			}
		}
	}
	
	public String getName() {
		return strings[name];
	}
	
	public int getAttributeCount() {
		return attributeCount;
	}
	
	/**
	 * Returns the prefix declared for the attribute's namespace, or null when none is.
	 */
	public String getAttributePrefix(int index) {
		int uri = buf.getInt(attributeStart + index * attributeSize);
		for (int i = namespaces.size() - 1; i >= 0; i--) {
			if (namespaces.get(i)[1] == uri) {
				return strings[namespaces.get(i)[0]];
			}
		}
		return null;
	}
	
	public String getAttributeName(int index) {
		return strings[buf.getInt(attributeStart + index * attributeSize + 4)];
	}
	
	/**
	 * Each attribute is its namespace, name and raw string value, then its typed value: size,
	 * zero, data type and the data returned here.
	 */
	public int getAttributeValueData(int index) {
		return buf.getInt(attributeStart + index * attributeSize + 16);
	}
	
	public void close() {
		buf = null;
		strings = null;
	}
}
