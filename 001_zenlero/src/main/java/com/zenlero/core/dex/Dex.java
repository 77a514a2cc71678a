/*
 * Parses a dex file from an Apk into its id tables, class definitions and a map of data items
 * keyed by file offset, then indexes every defined method's encoded entry and code by method index
 * and builds a DexClassManager over the result. Reading takes two passes over fresh streams: the
 * first reaches the map list through the header's map offset, and the second walks the map list's
 * entries in order, skipping to each one's offset and reading its records. Name and signature
 * lookups resolve indices through the type, string and proto tables to string data found by
 * offset, and the print methods render classes and methods as smali-like text.
 */
package com.zenlero.core.dex;

import com.zenlero.clp.PredSymbol;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.item.AnnotationItem;
import com.zenlero.core.dex.item.AnnotationSetItem;
import com.zenlero.core.dex.item.AnnotationSetRefList;
import com.zenlero.core.dex.item.AnnotationsDirectoryItem;
import com.zenlero.core.dex.item.ClassDataItem;
import com.zenlero.core.dex.item.ClassDefItem;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.EncodedArrayItem;
import com.zenlero.core.dex.item.FieldIdItem;
import com.zenlero.core.dex.item.HeaderItem;
import com.zenlero.core.dex.item.Item;
import com.zenlero.core.dex.item.MapList;
import com.zenlero.core.dex.item.MethodIdItem;
import com.zenlero.core.dex.item.ProtoIdItem;
import com.zenlero.core.dex.item.StringDataItem;
import com.zenlero.core.dex.item.StringIdItem;
import com.zenlero.core.dex.item.TypeIdItem;
import com.zenlero.core.dex.item.TypeList;
import com.zenlero.core.dex.item.code.Instruction;
import com.zenlero.core.dex.item.format.EncodedField;
import com.zenlero.core.dex.item.format.EncodedMethod;
import com.zenlero.core.dex.item.format.EncodedValue;
import com.zenlero.core.dex.item.format.MapItem;
import com.zenlero.core.dex.item.format.TypeItem;
import com.zenlero.core.dex.item.format.UbyteArray;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parsed representation of a dex file: id tables, class definitions
 * and the data items indexed by their offset.
 */

public class Dex {
    
	final private HeaderItem header;
	final private StringIdItem[] string_ids;
	final private TypeIdItem[] type_ids;
	final private ProtoIdItem[] proto_ids;
	final private FieldIdItem[] field_ids;
	final private MethodIdItem[] method_ids;
	final private ClassDefItem[] class_defs;
	/**
	 * Keyed by class_idx, the type index a class defines; a later class_def with the same
	 * class_idx replaces the earlier one, and lookups for types not defined in this dex return
	 * null.
	 */
	final private Map<Long, ClassDefItem> class_defs_map = new HashMap<Long, ClassDefItem>();
	/**
	 * Every data-section item by its file offset, including the map list; addData refuses a second
	 * item at an offset already taken.
	 */
	final private Map<Long, Item> data = new HashMap<Long, Item>();
	final private MapList mapList;
	
	/**
	 * Both per-method arrays are indexed by method_idx and sized to method_ids; slots stay null
	 * for methods no class data defines, and code_items also stays null where a method's code
	 * offset is 0.
	 */
	final private EncodedMethod[] encoded_methods;
	final private CodeItem[] code_items;
	final private DexClassManager classManager;
	
	/**
	 * Reads and validates the dex in two passes; any failed size, count, type or index check
	 * throws IOException and no Dex is produced.
	 */
	public Dex(Apk apk) throws IOException{
		// First pass: only the header and the map list are read from this stream.
		DexInputStream dexfile = new DexInputStream(apk.getDexStream());
		
		header = new HeaderItem(dexfile);
		
		// Without a map list no section can be located, so parsing stops here.
		if(header.getMapOff()==0){
			dexfile.close();
			throw new IOException("no map list");
		}
		
		// Load Map List
		dexfile.skip(header.getMapOff()-dexfile.getOffset());
		// The map list is read before any table because its entries give the type, count and
		// offset of every section read in the second pass.
		mapList = new MapList(dexfile);
		// Registering it claims its offset in data, so a parsed item at the same offset later
		// raises overlapping offsets.
		addData(mapList);
		// The sections before the map list still have to be read, so the second pass opens a new
		// stream from the start of the dex.
		dexfile.close();
		
		// config array to store all tables
		dexfile = new DexInputStream(new BufferedInputStream(apk.getDexStream()));
		
		// id tables lie in front of the data section holding the map list
		long map_off = header.getMapOff();
		// Each table is sized from the header count, with tableSize checking that count times the
		// fixed record size (4, 4, 12, 8, 8 and 32 bytes) does not exceed map_off; the map entries
		// below fill them.
		string_ids = new StringIdItem[tableSize(header.getStringIdsSize(), 4, map_off)];
		type_ids = new TypeIdItem[tableSize(header.getTypeIdsSize(), 4, map_off)];
		proto_ids = new ProtoIdItem[tableSize(header.getProtoIdsSize(), 12, map_off)];
		field_ids = new FieldIdItem[tableSize(header.getFieldIdsSize(), 8, map_off)];
		method_ids = new MethodIdItem[tableSize(header.getMethodIdsSize(), 8, map_off)];
		class_defs = new ClassDefItem[tableSize(header.getClassDefsSize(), 32, map_off)];
		
		// Parse foreach MapList item
		for(MapItem item : this.mapList){
			// Skips forward by the gap between the entry's offset and the current position, then
			// reads size consecutive records; a section left unread, such as debug info, is passed
			// over by the next entry's skip.
			dexfile.skip(item.getOffsetField()-dexfile.getOffset());
			long size = item.getSize();
			switch(item.getType()){
				case 0x0000:/* TYPE_HEADER_ITEM */
					// already read above
					break;
				case 0x0001:/* TYPE_STRING_ID_ITEM */
					// The map count may be smaller than the header count, leaving trailing slots
					// null, but never larger; this check also makes the int cast in the loop
					// exact.
					checkTableCount(size, this.string_ids.length);
					for(int i = 0 ; i < (int)size ; i++){
						this.string_ids[i] = new StringIdItem(dexfile);
					}
					break;
				case 0x0002:/* TYPE_TYPE_ID_ITEM  */
					checkTableCount(size, this.type_ids.length);
					for(int i = 0 ; i < (int)size ; i++){
						this.type_ids[i] = new TypeIdItem(dexfile);
					}
					break;
				case 0x0003:/* TYPE_PROTO_ID_ITEM */
					checkTableCount(size, this.proto_ids.length);
					for(int i = 0 ; i < (int)size ; i++){
						this.proto_ids[i] = new ProtoIdItem(dexfile);
					}
					break;
				case 0x0004:/* TYPE_FIELD_ID_ITEM */
					checkTableCount(size, this.field_ids.length);
					for(int i = 0 ; i < (int)size ; i++){
						this.field_ids[i] = new FieldIdItem(dexfile);
					}
					break;
				case 0x0005:/* TYPE_METHOD_ID_ITEM */
					checkTableCount(size, this.method_ids.length);
					for(int i = 0 ; i < (int)size ; i++){
						this.method_ids[i] = new MethodIdItem(dexfile);
					}
					break;
				case 0x0006:/* TYPE_CLASS_DEF_ITEM */
					checkTableCount(size, this.class_defs.length);
					for(int i = 0 ; i < (int)size ; i++){
						ClassDefItem c = new ClassDefItem(dexfile);
						this.class_defs[i] = c;
						// The class is also indexed by the type it defines, for
						// getClassDefItemWithIdx.
						class_defs_map.put(c.getClassIdx(), c);
					}
					break;
				case 0x1000:/* TYPE_MAP_LIST    */
					// already read above
					break;
 				// Data-section records have no fixed table, so each is stored in data under its
 				// own offset, and the map count alone decides how many are read.
 				case 0x1001:/* TYPE_TYPE_LIST   */
 					for(int i = 0 ; i < (int)size ; i++){
 						addData(new TypeList(dexfile));
					}
					break;
 				case 0x1002:/* TYPE_ANNOTATION_SET_REF_LIST   */
 					for(int i = 0 ; i < (int)size ; i++){
 						addData(new AnnotationSetRefList(dexfile));
					}
					break;
 				case 0x1003:/* TYPE_ANNOTATION_SET_ITEM   */
 					for(int i = 0 ; i < (int)size ; i++){
 						addData(new AnnotationSetItem(dexfile));
					}
					break;
				case 0x2000:/* TYPE_CLASS_DATA_ITEM */
					for(int i = 0 ; i < (int)size ; i++){
 						// Unlike the other items, class data is given this Dex while being read.
 						addData(new ClassDataItem(dexfile, this));
					}
					break;
				case 0x2001:/* TYPE_CODE_ITEM */
 					for(int i = 0 ; i < (int)size ; i++){
 						addData(new CodeItem(dexfile));
					}
					break;
				case 0x2002:/* TYPE_STRING_DATA_ITEM */
 					for(int i = 0 ; i < (int)size ; i++){
 						addData(new StringDataItem(dexfile));
					}
					break;
				// Debug info records are not read and no bytes are consumed here.
				case 0x2003:/* TYPE_DEBUG_INFO_ITEM  */
					// not parsed
					break;
				case 0x2004:/* TYPE_ANNOTATION_ITEM  */
 					for(int i = 0 ; i < (int)size ; i++){
 						addData(new AnnotationItem(dexfile));
					}
					break;
				case 0x2005:/* TYPE_ENCODED_ARRAY_ITEM  */
 					for(int i = 0 ; i < (int)size ; i++){
 						addData(new EncodedArrayItem(dexfile));
					}
					break;
				case 0x2006:/* TYPE_ANNOTATIONS_DIRECTORY_ITEM  */
 					for(int i = 0 ; i < (int)size ; i++){
 						addData(new AnnotationsDirectoryItem(dexfile));
					}
					break;
				// Any type code outside those listed aborts the whole parse.
				default:
					dexfile.close();
					throw new IOException("unknown map_item");
			}
		}
		dexfile.close();
		
		// Setup class manager
		encoded_methods = new EncodedMethod[method_ids.length];
		code_items = new CodeItem[method_ids.length];
		for(ClassDefItem item : this.class_defs){
			long class_data_off = item.getClassDataOff();
			// A class_data_off of 0 means the class has no class data, so it adds nothing.
			if(class_data_off > 0) {
				ClassDataItem class_data_item = (ClassDataItem) getDataAtOffset(class_data_off);
				Iterator<EncodedMethod> it_m = class_data_item.getDirectMethodsIterator();
				while(it_m.hasNext()){
					EncodedMethod m = it_m.next();
					// methodIndex rejects a method_idx outside method_ids before it is used as an
					// array index.
					int m_idx = methodIndex(m.getMethodIdx());
					encoded_methods[m_idx] = m;
					int code_offset = m.getCodeOff().getValue() ;
					// Code items were already parsed into data by offset, so this only links the
					// method to the CodeItem stored there.
					if(code_offset > 0) code_items[m_idx] = (CodeItem) getDataAtOffset(code_offset);
				}
				Iterator<EncodedMethod> it_virtual = class_data_item.getVirtualMethodsIterator();
				while(it_virtual.hasNext()){
					EncodedMethod m = it_virtual.next();
					int m_idx = methodIndex(m.getMethodIdx());
					encoded_methods[m_idx] = m;
					int code_offset = m.getCodeOff().getValue() ;
					if(code_offset > 0) code_items[m_idx] = (CodeItem) getDataAtOffset(code_offset);
				}
			}
		}
		// Created only after every table and data item is in place, since it is handed this Dex.
		classManager = new DexClassManager(this);
	}
    
	/**
	 * Builds a Dex from items parsed elsewhere; the id tables are copied into new arrays, and no
	 * tableSize or checkTableCount checks are made. A duplicate offset among the map list and the
	 * data items still throws IOException.
	 */
	public Dex (
			final HeaderItem header,
			final StringIdItem[] string_ids,
			final TypeIdItem[] type_ids,
			final ProtoIdItem[] proto_ids,
			final FieldIdItem[] field_ids,
			final MethodIdItem[] method_ids,
			final ClassDefItem[] class_defs,
			final MapList mapList,
			final TypeList[] type_lists,
			final AnnotationSetRefList[] annotation_set_ref_lists,
			final AnnotationSetItem[] annotation_set_items,
			final ClassDataItem[] class_data_items,
			final CodeItem[] code_items,
			final StringDataItem[] string_data_items,
			final AnnotationItem[] annotation_items,
			final EncodedArrayItem[] encoded_array_items,
			final AnnotationsDirectoryItem[] annotations_directory_items
		) throws IOException {
		
		this.header = header;
		this.mapList = mapList;
		addData(this.mapList);
		this.string_ids = new StringIdItem[string_ids.length];
		this.type_ids = new TypeIdItem[type_ids.length];
		this.proto_ids = new ProtoIdItem[proto_ids.length];
		this.field_ids = new FieldIdItem[field_ids.length];
		this.method_ids = new MethodIdItem[method_ids.length];
		this.class_defs = new ClassDefItem[class_defs.length];
		
		for(int i = 0; i < string_ids.length; i++) this.string_ids[i] = string_ids[i];
		for(int i = 0; i < type_ids.length; i++) this.type_ids[i] = type_ids[i];
		for(int i = 0; i < proto_ids.length; i++) this.proto_ids[i] = proto_ids[i];
		for(int i = 0; i < field_ids.length; i++) this.field_ids[i] = field_ids[i];
		for(int i = 0; i < method_ids.length; i++) this.method_ids[i] = method_ids[i];
		for(int i = 0; i < class_defs.length; i++) this.class_defs[i] = class_defs[i];
		// Same indexing by class_idx as the stream constructor, with a later duplicate replacing
		// the earlier one.
		for(ClassDefItem c : class_defs) class_defs_map.put(c.getClassIdx(), c);
		
		for(TypeList item: type_lists) addData(item);
		for(AnnotationSetRefList item: annotation_set_ref_lists) addData(item);
		for(AnnotationSetItem item: annotation_set_items) addData(item);
		for(ClassDataItem item: class_data_items) addData(item);
		for(CodeItem item: code_items) addData(item);
		for(StringDataItem item: string_data_items) addData(item);
		for(AnnotationItem item: annotation_items) addData(item);
		for(EncodedArrayItem item: encoded_array_items) addData(item);
		for(AnnotationsDirectoryItem item: annotations_directory_items) addData(item);
		
		// per-method tables, from the class data of every class
		encoded_methods = new EncodedMethod[method_ids.length];
		this.code_items = new CodeItem[method_ids.length];
		// getAllMethods reads class_defs and data, so this runs only after both are filled above.
		for(EncodedMethod m : getAllMethods()){
			int m_idx = methodIndex(m.getMethodIdx());
			encoded_methods[m_idx] = m;
			if(m.getCodeOff().getValue() > 0) this.code_items[m_idx] = (CodeItem) getDataAtOffset(m.getCodeOff().getValue());
		}
		classManager = new DexClassManager(this);
	}

	/**
	 * Equal when the header, the six id tables element by element, the data map and the map list
	 * all match; encoded_methods, code_items and the class manager are derived from these and are
	 * not compared.
	 */
	public boolean equals(final Object o){
		if(o instanceof Dex){
			final Dex otherDex = (Dex)o;
			if(!this.header.equals(otherDex.header)
					|| !equalsArrays(this.string_ids, otherDex.string_ids)
					|| !equalsArrays(this.type_ids, otherDex.type_ids)
					|| !equalsArrays(this.proto_ids, otherDex.proto_ids)
					|| !equalsArrays(this.field_ids, otherDex.field_ids)
					|| !equalsArrays(this.method_ids, otherDex.method_ids)
					|| !equalsArrays(this.class_defs, otherDex.class_defs)
					|| !this.data.equals(otherDex.data)
					|| !this.mapList.equals(otherDex.mapList))
				return false;
			else
				return true;
		}
		else return false;
	}

	/**
	 * t1 must be non-null; a null slot matches only a null slot, other slots compare with equals
	 * in order, and the first difference returns false.
	 */
	private static boolean equalsArrays(final Object[] t1, final Object[] t2){
		if(t2==null) return false;

		final int len = t1.length;
		if(len != t2.length) return false;

		for(int i=0; i<len; i++){
			if(t1[i]==null) {
				if(t2[i]!=null) return false;
			}
			else if(!t1[i].equals(t2[i])) return false;
		}
		return true;
	}
    
    public HeaderItem getHeader(){
    	return this.header;
    }
    
    /**
     * Indices are not range-checked here: an index outside the table throws
     * ArrayIndexOutOfBoundsException, and a slot the map list did not fill returns null.
     */
    public StringIdItem getStringIdItem(int index){
    	return string_ids[index];
    }
    
    public int getStringIdsSize(){
    	return string_ids.length;
    }
    
    public TypeIdItem getTypeIdItem(int index){
    	return type_ids[index];
    }
    
    public int getTypeIdsSize(){
    	return type_ids.length;
    }
    
    public ProtoIdItem getProtoIdItem(int index){
    	return proto_ids[index];
    }
    
    public int getProtoIdsSize(){
    	return proto_ids.length;
    }
    
    public FieldIdItem getFieldIdItem(int index){
    	return field_ids[index];
    }
    
    public int getFieldIdsSize(){
    	return field_ids.length;
    }
    
    public MethodIdItem getMethodIdItem(int index){
    	return method_ids[index];
    }
    
    public int getMethodIdsSize(){
    	return method_ids.length;
    }
    
    public ClassDefItem getClassDefItem(int index){
    	return class_defs[index];
    }
    
    public int getClassDefsSize(){
    	return class_defs.length;
    }
    
    /**
     * Returns null when no class_def in this dex defines that type.
     */
    public ClassDefItem getClassDefItemWithIdx(long class_idx){
    	return class_defs_map.get(class_idx);
    }
    
    /**
     * Null for a method whose defining class has no class data in this dex.
     */
    public EncodedMethod getEncodedMethod(int index) {
    	return encoded_methods[index];
    }
    
    /**
     * Null when the method has a code offset of 0 or is not defined here; printMethod checks for
     * null, while getEntryPoint expects a CodeItem.
     */
    public CodeItem getCodeItem(int index){
    	return code_items[index];
    }
    
    public int getObjectIdx(){
    	return classManager.getObjectIdx();
    }
    
    public int getActivityIdx(){
    	return classManager.getActivityIdx();
    }
    
    public Iterator<Long> getActivityClassesIterator(){
    	return classManager.getActivityClassesIterator();
    }
    
    public int getActivityClassesSize(){
    	return classManager.getActivityClassesSize();
    }
    
    public boolean isActivityClass(long class_idx){
    	return classManager.isActivityClass(class_idx);
    }
    
    public MapList getMapList(){
    	return this.mapList;
    }
    
    /**
     * Null when no parsed item starts exactly at that offset; callers cast the result to the item
     * type they expect there.
     */
    public Item getDataAtOffset(long offset){
    	return this.data.get(offset);
    }
    
    /**
     * HashMap.put returns the item previously stored under the key, so a non-null result means two
     * items share an offset; the new item has already replaced the old one when the exception is
     * thrown.
     */
    private void addData(final Item data) throws IOException{
    	if(this.data.put(data.getOffset(), data)!=null)
    		throw new IOException("overlapping offsets");
    }

    /**
     * Rejects negative counts, counts beyond int range and tables larger than limit. Example: 1000
     * string ids at 4 bytes need 4000 bytes, so with map_off 3000 this throws, while with map_off
     * 5000 it returns 1000.
     */
    private static int tableSize(long size, int item_size, long limit) throws IOException{
    	if(size < 0 || size > Integer.MAX_VALUE || size * item_size > limit)
    		throw new IOException("invalid table size");
    	return (int)size;
    }

    /**
     * A map entry may list at most length records for a table sized from the header; a count of 12
     * against 10 slots throws.
     */
    private static void checkTableCount(long count, int length) throws IOException{
    	if(count < 0 || count > length)
    		throw new IOException("map_item size exceeds table size");
    }

    /**
     * Valid indices run from 0 to method_ids.length - 1; the cast is exact once the range check
     * passes.
     */
    private int methodIndex(long method_idx) throws IOException{
    	if(method_idx < 0 || method_idx >= method_ids.length)
    		throw new IOException("method_idx out of range");
    	return (int)method_idx;
    }

    /**
     * Follows type_idx to its descriptor string index, then to that string id's data offset, then
     * to the StringDataItem stored there, returning descriptors such as Ljava/lang/Object; or I.
     */
    public String getTypeName(long type_idx){
    	int descriptor_idx = (int)getTypeIdItem((int)type_idx).getDescriptorIdx();
    	long offset = getStringIdItem(descriptor_idx).getStringDataOff();
    	StringDataItem string_data_item = (StringDataItem)getDataAtOffset(offset);
    	return string_data_item.getData();
    }
    
    /**
     * Drops the first and last characters and keeps the text after the last slash, so a class
     * without a package, LMain;, gives Main.
     */
    public String getSimpleTypeName(long type_idx) {
    	// e.g. Lcom/fsck/k9/K9; -> K9
    	String fullName = getTypeName(type_idx); // fullName = L........./K9;
		String[] parts = fullName.substring(1, fullName.length()-1).split("/");
		return parts[parts.length-1];
    }
    
    /**
     * Same chain as getTypeName but starting from the field's name index, so it returns the bare
     * name without class or type.
     */
    public String getFieldName(long field_idx){
    	int name_idx = (int)getFieldIdItem((int)field_idx).getNameIdx();
    	long offset = getStringIdItem(name_idx).getStringDataOff();
    	StringDataItem string_data_item = (StringDataItem)getDataAtOffset(offset);
    	return string_data_item.getData();
    }
    
    public String getFieldSignature(EncodedField field){
    	StringBuilder sb = new StringBuilder();
    	long field_idx = field.getFieldIdx();
    	FieldIdItem field_item = getFieldIdItem((int)field_idx);
    	String access_flag_names = field.getAccessFlagsNames();
    	sb.append(access_flag_names);
    	if(access_flag_names.length()>0) sb.append(" ");
    	sb.append(getFieldName(field_idx));
    	sb.append(":");
    	sb.append(getTypeName(field_item.getTypeIdx()));
    	return sb.toString();
    }
    
    
    /**
     * Builds the signature of a method: access flags (when known), name,
     * parameter types and return type, e.g. <code>private doWork()V</code>.
     */
    public String getMethodSignature(int method_idx) {
    	StringBuilder sb = new StringBuilder();
    	MethodIdItem method_id_item = getMethodIdItem(method_idx);
    	// access flags
		EncodedMethod encoded_method = getEncodedMethod(method_idx);
    	// Flags are known only for methods defined in this dex; for other methods the signature
    	// starts with the name.
    	if(encoded_method != null){
    		sb.append(encoded_method.getAccessFlagsNames());
    		sb.append(" ");
    	}
    	
    	// method name
    	int name_idx = (int)method_id_item.getNameIdx();
    	long offset = getStringIdItem(name_idx).getStringDataOff();
    	StringDataItem string_data_item = (StringDataItem)getDataAtOffset(offset);
    	sb.append(string_data_item.getData());
    	
    	// arguments and return type
    	int proto_idx = method_id_item.getProtoIdx();
    	ProtoIdItem proto_id_item = getProtoIdItem(proto_idx);
    	sb.append("(");
    	long parameters_off = proto_id_item.getParametersOff();
    	// A parameters_off of 0 means the method takes no parameters, giving ().
    	if(parameters_off > 0){
    		TypeList type_list = (TypeList)getDataAtOffset(parameters_off);
    		// Parameter descriptors are joined with no separator, as in (ILjava/lang/String;)V.
    		for(TypeItem type_item : type_list){
    			sb.append(getTypeName(type_item.getTypeIdx()));
    		}
    	}
    	sb.append(")");
    	sb.append(getTypeName(proto_id_item.getReturnTypeIdx()));
    	return sb.toString();
	}
    
    /**
     * @param method_idx
     * @return the type idx of the return type of the method
     */
    public int getMethodReturnType(int method_idx) {
    	// Goes from the method through its proto to the return type index; getTypeName turns that
    	// index into a descriptor.
    	int proto_idx = getMethodIdItem(method_idx).getProtoIdx();
    	ProtoIdItem proto_id_item = getProtoIdItem(proto_idx);
    	return (int)proto_id_item.getReturnTypeIdx();
	}

	/**
	 * Lists methods class by class in class_defs order, direct methods before virtual ones;
	 * classes without class data add none. A new list is built on every call.
	 */
	public List<EncodedMethod> getAllMethods() {
		List<EncodedMethod> allMethods = new ArrayList<EncodedMethod>();
		for(ClassDefItem item : this.class_defs){
			long class_data_off = item.getClassDataOff();
			if(class_data_off > 0) {
				ClassDataItem class_data_item = (ClassDataItem) getDataAtOffset(class_data_off);
				Iterator<EncodedMethod> it_m = class_data_item.getDirectMethodsIterator();
				while(it_m.hasNext()){
					allMethods.add(it_m.next());
				}
				it_m = class_data_item.getVirtualMethodsIterator();
				while(it_m.hasNext()){
					allMethods.add(it_m.next());
				}
			}
		}
		return allMethods;
	}
	
	public Set<Long> getDirectSub(long class_idx){
		return classManager.getDirectSub(class_idx);
	}
	
	public Set<Long> getSub(long class_idx){
		return classManager.getSub(class_idx);
	}
	
	public int isSubclass_library(String subclass, String superclass){
		return classManager.isSubclass_library(subclass, superclass);
	}
	
	/**
	 * Test if subclass ≺ superclass
	 */
	public int isSubclass(long subclass_idx, long superclass_idx){
		return classManager.isSubclass(subclass_idx, superclass_idx);
	}
	
	/**
	 * Linear scan over every type id comparing full descriptors, so className must look like
	 * Lcom/a/B; rather than com.a.B. Returns the first matching type index, the key used by
	 * getClassDefItemWithIdx, or -1 when nothing matches or className is null.
	 */
	public int getClassIdx(String className){
		int class_idx = -1;
		if (className != null){
			for(int i = 0 ; i < type_ids.length ; i++){
				if(className.equals(getTypeName(i))){
					class_idx = i;
					break;
				}
			}
		}
		return class_idx;
	}
	
	/**
	 * @param field_idx index of an instance field
	 * @return the 1-based position of the field among the instance fields of its defining class
	 */
	public int getInstanceFieldPositionInDefiningClass(int field_idx) {
		// The field's defining class is found by its type index; a class not defined here, or one
		// without class data, throws IllegalStateException.
		int class_idx = getFieldIdItem(field_idx).getClassIdx();
		int pos = 1 ;
		ClassDefItem class_def_item = getClassDefItemWithIdx(class_idx);
		if(class_def_item != null){
			long class_data_off = class_def_item.getClassDataOff();
			if(class_data_off > 0) {
				ClassDataItem class_data_item = (ClassDataItem) getDataAtOffset(class_data_off);
				Iterator<EncodedField> it_f = class_data_item.getInstanceFieldsIterator();
				// Each field passed before the match adds one. Example: instance fields f0, f1, f2
				// searched for f1: f0 differs so pos becomes 2, then f1 matches and 2 is returned.
				// If the field is absent the iterator runs out and the result is the field count
				// plus one.
				while(it_f.hasNext() && it_f.next().getFieldIdx()!=field_idx){
					pos++;
				}
				return pos;
			}
			else throw new IllegalStateException("class_data_off <= 0, can not compute field position");
		}
		else throw new IllegalStateException("null class_def_item, can not compute field position");
		
	}
	
	public String getLayoutIdName(int layoutIdVal){
		return classManager.getLayoutIdName(layoutIdVal);
	}
	
	/**
	 * find a method declared in class_idx or one of its superclasses with the signature specified in method.
	 * @return null if not found
	 */
	public EncodedMethod staticLookup(long class_idx, MethodIdItem method){
		// Checks the class's own class data, then recurses into its superclass. The search ends
		// with null at a class not defined in this dex, and also at a defined class with no class
		// data, without looking further up.
		ClassDefItem class_def_item = getClassDefItemWithIdx(class_idx);
		if(class_def_item != null){
			long class_data_off = class_def_item.getClassDataOff();
			if(class_data_off > 0) {
				ClassDataItem class_data_item = (ClassDataItem) getDataAtOffset(class_data_off);
				EncodedMethod m = class_data_item.getMethodWithSameSignature(method);
				if(m != null) return m; // we found the method
				return staticLookup(class_def_item.getSuperclassIdx(), method);
			}
		}
		return null; // null if not found
	}
	
	public PredSymbol getEntryPoint(int method_idx){
		// Requires the method to have code: the predicate symbol comes from the first instruction
		// of its CodeItem.
		CodeItem code = getCodeItem(method_idx);
		Instruction first = code.iterator().next();
		return first.getPredSymbol();
	}
	
	public String printMethod(int method_idx){
		StringBuilder sb = new StringBuilder();
		// The header line shows the signature and the index in hex, e.g. .method public run()V
		// (method_idx = 0x1a), followed by the register count and one line per instruction
		// rendered through this Dex.
		sb.append(String.format(".method %s (method_idx = %#x)\n", getMethodSignature(method_idx), method_idx));
		CodeItem code = getCodeItem(method_idx);
		if(code != null){
			sb.append("  .registers ");
			sb.append(code.getRegistersSize());
			sb.append("\n");
			for(Instruction ins : code) {
				sb.append("  ");
				sb.append(ins.toStringInDex(this));
				sb.append("\n");
			}
		}
		else
			sb.append("  NO CODE FOUND!\n");
		
		sb.append(".end method");
		
		return sb.toString();
	}
	
	public String printClass(ClassDefItem cl){
		// Prints the class and superclass descriptors with their type indices, then one section
		// for each non-empty group of class data: instance fields, static fields with initial
		// values, direct methods and virtual methods.
		StringBuilder sb = new StringBuilder();
		long class_idx = cl.getClassIdx();
		long superclass_idx = cl.getSuperclassIdx();
		sb.append(String.format(".class %s (idx = 0x%x)\n", getTypeName(class_idx), class_idx));
		sb.append(String.format(".super %s (idx = 0x%x)\n", getTypeName(superclass_idx), superclass_idx));
		long class_data_off = cl.getClassDataOff();
		if(class_data_off > 0){
			ClassDataItem class_data_item = (ClassDataItem) getDataAtOffset(class_data_off);
			
			/* instance fields */
			if(class_data_item.getInstanceFieldsSize().getValue() > 0) {
				sb.append("\n# instance fields");
				Iterator<EncodedField> it_field = class_data_item.getInstanceFieldsIterator();
				while(it_field.hasNext()) {
					sb.append("\n.field ");
					sb.append(getFieldSignature(it_field.next()));
					sb.append("\n");
				}
			}

			/* static fields */
			if(class_data_item.getStaticFieldsSize().getValue() > 0) {
				sb.append("\n# static fields");
				// The class_def's static_values_off is passed so the initial values can be paired
				// with the static fields.
				sb.append(printStaticFields(class_data_item.getStaticFieldsIterator(), cl.getStaticValuesOff()));
			}

			/* direct methods */
			if(class_data_item.getDirectMethodsSize().getValue() > 0) {
				sb.append("\n# direct methods");
				Iterator<EncodedMethod> it_m = class_data_item.getDirectMethodsIterator();
				while(it_m.hasNext()) {
					sb.append("\n");
					sb.append(printMethod((int) it_m.next().getMethodIdx()));
					sb.append("\n");
				}
			}

			/* virtual methods */
			if(class_data_item.getVirtualMethodsSize().getValue() > 0) {
				sb.append("\n# virtual methods"); 
				Iterator<EncodedMethod> it_m = class_data_item.getVirtualMethodsIterator();
				while(it_m.hasNext()) {
					sb.append("\n");
					sb.append(printMethod((int) it_m.next().getMethodIdx()));
					sb.append("\n");
				}
			}
		}
		else {
			sb.append("NO DATA\n");
		}
		sb.append(".end class");
		return sb.toString();
	}
	
	public String toString(){
		// Concatenates printClass for every class_def in table order, separated by blank lines, so
		// a large dex yields one very large string.
		StringBuilder sb = new StringBuilder();
		int n = getClassDefsSize();
		for(int i = 0 ; i < n ; i++){
			sb.append(printClass(getClassDefItem(i)));
			sb.append("\n\n\n");
		}
		return sb.toString();
	}

	/**
	 * @param static_values_off 0 when the class has no static values
	 */
	private String printStaticFields(Iterator<EncodedField> it_field,
			long static_values_off) {
		// Pairs static values with fields by position: the first value goes with the first field,
		// and once values run out the remaining fields print without a value. Only VALUE_INT
		// payloads are decoded; other values print just their type name.
		StringBuilder sb = new StringBuilder();
		Iterator<EncodedValue> it_value = null;
		if(static_values_off > 0) {
			EncodedArrayItem encoded_array_item = (EncodedArrayItem) getDataAtOffset(static_values_off);
			if(encoded_array_item != null) it_value = encoded_array_item.getValue().iterator();
		}
		while(it_field.hasNext()) {
			sb.append("\n.field ");
			sb.append(getFieldSignature(it_field.next()));
			if(it_value != null && it_value.hasNext()){
				EncodedValue value = it_value.next();
				if(value.getValueType()==EncodedValue.VALUE_INT) { // integer
					byte [] b = ((UbyteArray)value.getValue()).toArray();
					
					// Little-endian, as dex stores encoded values. Formatter prints Byte and Short
					// results in their own width, so a one-byte payload 0xff prints as 0xff, not
					// 0xffffffff.
					ByteBuffer bf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);  
					switch(b.length){
					// Only 1- to 4-byte payloads are read here, sign-extended. Any other length prints
					// VALUE ERROR with the byte count.
					case 1: sb.append(String.format(" = %#x", bf.get())); break;
					case 2: sb.append(String.format(" = %#x", bf.getShort())); break;
					// ByteBuffer has no three-byte read, so the value is built by hand: the low
					// two bytes are masked and the top byte is not, so its sign spreads. Example:
					// bytes 01 02 80 give 0x0201 | 0xff800000 = 0xff800201.
					case 3: sb.append(String.format(" = %#x", (b[0] & 0xff) | (b[1] & 0xff) << 8 | b[2] << 16)); break;
					case 4: sb.append(String.format(" = %#x", bf.getInt())); break;
					default: sb.append(String.format(" VALUE ERROR (%d bytes)",  b.length)); break;
					}
				}
				sb.append(String.format(" (value_type = %s)", value.getValueTypeName()));
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
