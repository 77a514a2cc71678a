/*
 * Runs JUnit checks of the DEX parser against two APK fixtures. The small fixture has its whole
 * Dex model rebuilt by hand and compared with one equals call; the larger one is checked by
 * sampling. setUpBeforeClass opens both Apk objects once and stores their Dex models in static
 * fields that all the tests share, and tearDownAfterClass closes the Apk objects afterwards. The
 * expected values are raw indices and byte offsets, so each entry can be cross-checked against the
 * header counts and offsets, the map list and the other tables. Later tests decode one method's
 * instructions, list the Activity class chain and query subclass relations by type index.
 */
package com.zenlero.test;

import com.zenlero.Options;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.integer.SignedLEB128;
import com.zenlero.core.dex.integer.UnsignedLEB128;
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
import com.zenlero.core.dex.item.MapList;
import com.zenlero.core.dex.item.MethodIdItem;
import com.zenlero.core.dex.item.ProtoIdItem;
import com.zenlero.core.dex.item.StringDataItem;
import com.zenlero.core.dex.item.StringIdItem;
import com.zenlero.core.dex.item.TypeIdItem;
import com.zenlero.core.dex.item.TypeList;
import com.zenlero.core.dex.item.code.CONST;
import com.zenlero.core.dex.item.code.GOTO;
import com.zenlero.core.dex.item.code.IF;
import com.zenlero.core.dex.item.code.IFZ;
import com.zenlero.core.dex.item.code.INVOKEDIRECT;
import com.zenlero.core.dex.item.code.INVOKESTATIC;
import com.zenlero.core.dex.item.code.INVOKEVIRTUAL;
import com.zenlero.core.dex.item.code.Instruction;
import com.zenlero.core.dex.item.code.MOVERESULT;
import com.zenlero.core.dex.item.code.NEWINSTANCE;
import com.zenlero.core.dex.item.code.NOP;
import com.zenlero.core.dex.item.code.RETURN;
import com.zenlero.core.dex.item.code.SparseSwitchTable;
import com.zenlero.core.dex.item.code.UnhandledInstruction;
import com.zenlero.core.dex.item.format.AnnotationElement;
import com.zenlero.core.dex.item.format.AnnotationOffItem;
import com.zenlero.core.dex.item.format.EncodedAnnotation;
import com.zenlero.core.dex.item.format.EncodedArray;
import com.zenlero.core.dex.item.format.EncodedCatchHandler;
import com.zenlero.core.dex.item.format.EncodedCatchHandlerList;
import com.zenlero.core.dex.item.format.EncodedField;
import com.zenlero.core.dex.item.format.EncodedMethod;
import com.zenlero.core.dex.item.format.EncodedTypeAddrPair;
import com.zenlero.core.dex.item.format.EncodedValue;
import com.zenlero.core.dex.item.format.FieldAnnotation;
import com.zenlero.core.dex.item.format.MapItem;
import com.zenlero.core.dex.item.format.MethodAnnotation;
import com.zenlero.core.dex.item.format.ParameterAnnotation;
import com.zenlero.core.dex.item.format.TryItem;
import com.zenlero.core.dex.item.format.TypeItem;
import com.zenlero.core.dex.item.format.UbyteArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class DexTest {

	/**
	 * Built from an empty argument array and handed to both Apk constructors, so both fixtures are
	 * parsed with the same Options object.
	 */
	private static Options options;
	/**
	 * Kept so tearDownAfterClass can close the archives; the tests themselves work on the Dex
	 * fields below.
	 */
	private static Apk direct1_apk;
	private static Apk wherewasi_apk;
	/**
	 * Each is fetched once by getDex in setUpBeforeClass and read by every test, so no test may
	 * depend on another having run first.
	 */
	private static Dex direct1_dex;
	private static Dex wherewasi_dex;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		options = new Options(new String[]{});
		direct1_apk = new Apk("test/direct1.apk", options);
		wherewasi_apk = new Apk("test/Wherewasi.apk", options);
		direct1_dex = direct1_apk.getDex();
		wherewasi_dex = wherewasi_apk.getDex();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// The null checks matter because setUpBeforeClass may have thrown before assigning a
		// field; without them teardown would add a NullPointerException on top of the first
		// failure.
		if(direct1_apk != null) {
			direct1_apk.close();
		}
		if(wherewasi_apk != null) {
			wherewasi_apk.close();
		}
	}

	@Test
	public void testHeader() {
		// wherewasi.apk
		byte[] magic = {'d', 'e', 'x', '\n', '0', '3', '5', 0};
		// The 20 signature bytes are written as signed Java bytes and compared exactly as
		// recorded, so any rebuilt fixture needs new values here and for the checksum.
		byte[] signature_wherewasi = {77, -93, 96, 31, -26, -88, -95, -39, -61, -74, -105, 52, 69, 31, 54, 101, -93, 118, -73, 112};
		// Several size and offset pairs reappear in the other tests: 3675 strings at 112, 524
		// types at 14812, 702 protos at 16908, 763 fields at 25332, 3174 methods at 31436 and 288
		// class defs at 56828. 325208 is the MapList offset, and the pair 259372/66044 ends at
		// 66044 + 259372 = 325416, the value given fourth.
		HeaderItem header_wherewasi = new HeaderItem(magic, 3634986501L, signature_wherewasi, 325416L, 112L, 305419896L, 0L, 0L, 325208L, 3675L, 112L, 524L, 14812L, 702L, 16908L, 763L, 25332L, 3174L, 31436L, 288L, 56828L, 259372L, 66044L, 0L);
		// assertTrue on equals reports only true or false, so a mismatch has to be traced field by
		// field outside the assertion.
		Assert.assertTrue(header_wherewasi.equals(wherewasi_dex.getHeader()));
	}

	@Test
	public void testStringIds() {
		// wherewasi.apk
		int length_wherewasi = 3675;
		// Only the count and the first and last three of the 3675 entries are sampled.
		Assert.assertEquals(length_wherewasi, wherewasi_dex.getStringIdsSize());
		// StringIdItem holds the offset of the string's data, then the item's own offset. Own
		// offsets grow by 4 from 112, so the last entry, 3674, sits at 112 + 4 * 3674 = 14808. The
		// first data offset, 195636, is where testMapList starts a block of 3675 items.
		Assert.assertTrue(new StringIdItem(195636L, 112L).equals(wherewasi_dex.getStringIdItem(0)));
		Assert.assertTrue(new StringIdItem(195638L, 116L).equals(wherewasi_dex.getStringIdItem(1)));
		Assert.assertTrue(new StringIdItem(195641L, 120L).equals(wherewasi_dex.getStringIdItem(2)));
		Assert.assertTrue(new StringIdItem(272143L, 14800L).equals(wherewasi_dex.getStringIdItem(length_wherewasi - 3)));
		Assert.assertTrue(new StringIdItem(272152L, 14804L).equals(wherewasi_dex.getStringIdItem(length_wherewasi - 2)));
		Assert.assertTrue(new StringIdItem(272155L, 14808L).equals(wherewasi_dex.getStringIdItem(length_wherewasi - 1)));
	}

	@Test
	public void testTypeIds() {
		// wherewasi.apk
		int length_wherewasi = 524;
		// Must equal the 524 of the header and of the type map entry.
		Assert.assertEquals(length_wherewasi, wherewasi_dex.getTypeIdsSize());
		// TypeIdItem takes a string index and its own offset. The first one sits at 14812, four
		// bytes after the last string id at 14808, and entry 523 is at 14812 + 4 * 523 = 16904.
		Assert.assertTrue(new TypeIdItem(341L, 14812L).equals(wherewasi_dex.getTypeIdItem(0)));
		Assert.assertTrue(new TypeIdItem(388L, 14816L).equals(wherewasi_dex.getTypeIdItem(1)));
		Assert.assertTrue(new TypeIdItem(416L, 14820L).equals(wherewasi_dex.getTypeIdItem(2)));
		Assert.assertTrue(new TypeIdItem(1508L, 16896L).equals(wherewasi_dex.getTypeIdItem(length_wherewasi - 3)));
		Assert.assertTrue(new TypeIdItem(1509L, 16900L).equals(wherewasi_dex.getTypeIdItem(length_wherewasi - 2)));
		Assert.assertTrue(new TypeIdItem(1510L, 16904L).equals(wherewasi_dex.getTypeIdItem(length_wherewasi - 1)));
	}

	@Test
	public void testProtoIds() {
		// wherewasi.apk
		int length_wherewasi = 702;
		// Matches the 702 protos at 16908 in the header.
		Assert.assertEquals(length_wherewasi, wherewasi_dex.getProtoIdsSize());
		// ProtoIdItem entries are 12 bytes apart, with the item's own offset last: entry 701 lies
		// at 16908 + 12 * 701 = 25320.
		Assert.assertTrue(new ProtoIdItem(343L, 0L, 192188L, 16908L).equals(wherewasi_dex.getProtoIdItem(0)));
		Assert.assertTrue(new ProtoIdItem(388L, 1L, 0L, 16920L).equals(wherewasi_dex.getProtoIdItem(1)));
		Assert.assertTrue(new ProtoIdItem(389L, 1L, 192196L, 16932L).equals(wherewasi_dex.getProtoIdItem(2)));
		Assert.assertTrue(new ProtoIdItem(530L, 522L, 0L, 25296L).equals(wherewasi_dex.getProtoIdItem(length_wherewasi - 3)));
		Assert.assertTrue(new ProtoIdItem(549L, 522L, 192396L, 25308L).equals(wherewasi_dex.getProtoIdItem(length_wherewasi - 2)));
		Assert.assertTrue(new ProtoIdItem(557L, 522L, 195628L, 25320L).equals(wherewasi_dex.getProtoIdItem(length_wherewasi - 1)));
	}

	@Test
	public void testFieldIds() {
		// wherewasi.apk
		int length_wherewasi = 763;
		// Matches the 763 fields of the header.
		Assert.assertEquals(length_wherewasi, wherewasi_dex.getFieldIdsSize());
		// FieldIdItem entries are 8 bytes apart, so the last one is at 25332 + 8 * 762 = 31428.
		Assert.assertTrue(new FieldIdItem(12, 3, 1635L, 25332L).equals(wherewasi_dex.getFieldIdItem(0)));
		Assert.assertTrue(new FieldIdItem(12, 403, 1755L, 25340L).equals(wherewasi_dex.getFieldIdItem(1)));
		Assert.assertTrue(new FieldIdItem(12, 3, 1807L, 25348L).equals(wherewasi_dex.getFieldIdItem(2)));
		Assert.assertTrue(new FieldIdItem(472, 472, 1357L, 31412L).equals(wherewasi_dex.getFieldIdItem(length_wherewasi - 3)));
		Assert.assertTrue(new FieldIdItem(474, 474, 344L, 31420L).equals(wherewasi_dex.getFieldIdItem(length_wherewasi - 2)));
		Assert.assertTrue(new FieldIdItem(502, 502, 1286L, 31428L).equals(wherewasi_dex.getFieldIdItem(length_wherewasi - 1)));
	}

	@Test
	public void testMethodIds() {
		// wherewasi.apk
		int length_wherewasi = 3174;
		// Matches the 3174 methods of the header.
		Assert.assertEquals(length_wherewasi, wherewasi_dex.getMethodIdsSize());
		// MethodIdItem entries are also 8 bytes apart, 31436 + 8 * 3173 = 56820. The last three
		// share their second and third values, 282 and 1718, and differ only in the first.
		Assert.assertTrue(new MethodIdItem(5, 625, 2051L, 31436L).equals(wherewasi_dex.getMethodIdItem(0)));
		Assert.assertTrue(new MethodIdItem(5, 312, 2084L, 31444L).equals(wherewasi_dex.getMethodIdItem(1)));
		Assert.assertTrue(new MethodIdItem(5, 312, 2110L, 31452L).equals(wherewasi_dex.getMethodIdItem(2)));
		Assert.assertTrue(new MethodIdItem(510, 282, 1718L, 56804L).equals(wherewasi_dex.getMethodIdItem(length_wherewasi - 3)));
		Assert.assertTrue(new MethodIdItem(518, 282, 1718L, 56812L).equals(wherewasi_dex.getMethodIdItem(length_wherewasi - 2)));
		Assert.assertTrue(new MethodIdItem(520, 282, 1718L, 56820L).equals(wherewasi_dex.getMethodIdItem(length_wherewasi - 1)));
	}

	@Test
	public void testClassDefs() {
		// wherewasi.apk
		int length_wherewasi = 288;
		// Matches the 288 class defs of the header.
		Assert.assertEquals(length_wherewasi, wherewasi_dex.getClassDefsSize());
		// ClassDefItem entries are 32 bytes apart, 56828 + 32 * 287 = 66012. Several values line
		// up with testMapList: 191748 starts 419 items there, 186428 starts 241 items and 310233
		// starts 284 items. 461 is the type index that testClassRelation_wherewasi expects from
		// getObjectIdx.
		Assert.assertTrue(new ClassDefItem(7, 9729, 461L, 191748L, 1334L, 186428L, 310233L, 0L, 56828L).equals(wherewasi_dex.getClassDefItem(0)));
		Assert.assertTrue(new ClassDefItem(8, 9729, 461L, 191748L, 1370L, 186444L, 310241L, 0L, 56860L).equals(wherewasi_dex.getClassDefItem(1)));
		Assert.assertTrue(new ClassDefItem(63, 1536, 461L, 0L, 291L, 186460L, 310249L, 0L, 56892L).equals(wherewasi_dex.getClassDefItem(2)));
		Assert.assertTrue(new ClassDefItem(419, 1, 423L, 0L, 1326L, 191692L, 325030L, 0L, 65948L).equals(wherewasi_dex.getClassDefItem(length_wherewasi - 3)));
		Assert.assertTrue(new ClassDefItem(420, 0, 461L, 192180L, 1468L, 191716L, 325077L, 0L, 65980L).equals(wherewasi_dex.getClassDefItem(length_wherewasi - 2)));
		Assert.assertTrue(new ClassDefItem(421, 1, 424L, 0L, 1468L, 191732L, 325121L, 310225L, 66012L).equals(wherewasi_dex.getClassDefItem(length_wherewasi - 1)));
	}

	@Test
	public void testMapList() {
		// wherewasi.apk
		MapItem[] items_wherewasi = new MapItem[] {
			new MapItem(0, 0, 1L, 0L, 325212L),
			new MapItem(1, 0, 3675L, 112L, 325224L),
			new MapItem(2, 0, 524L, 14812L, 325236L),
			new MapItem(3, 0, 702L, 16908L, 325248L),
			new MapItem(4, 0, 763L, 25332L, 325260L),
			new MapItem(5, 0, 3174L, 31436L, 325272L),
			new MapItem(6, 0, 288L, 56828L, 325284L),
			new MapItem(4099, 0, 337L, 66044L, 325296L),
			new MapItem(8193, 0, 1986L, 69540L, 325308L),
			new MapItem(8198, 0, 241L, 186428L, 325320L),
			new MapItem(4097, 0, 419L, 191748L, 325332L),
			new MapItem(8194, 0, 3675L, 195636L, 325344L),
			new MapItem(8195, 0, 1986L, 272159L, 325356L),
			new MapItem(8196, 0, 395L, 304030L, 325368L),
			new MapItem(8197, 0, 45L, 309586L, 325380L),
			new MapItem(8192, 0, 284L, 310233L, 325392L),
			new MapItem(4096, 0, 1L, 325208L, 325404L)
		};
		// MapList takes the entry count, the entries and its own offset. 325208 is the map offset
		// from the header, the first entry sits 4 bytes later at 325212, and each entry is 12
		// bytes on, so the 17th is at 325212 + 12 * 16 = 325404. Counts and offsets repeat the
		// header, for example 3675 at 112, and the last entry points back at the map itself at
		// 325208. The second argument is 0 in every entry.
		MapList mapList_wherewasi = new MapList(17L, items_wherewasi, 325208L);
		Assert.assertTrue(mapList_wherewasi.equals(wherewasi_dex.getMapList()));
	}

	/**
	 * Builds every table of the small fixture by hand and compares them through one Dex equals
	 * call. Offsets in each array are tied to the header, the map and the other arrays, so an edit
	 * to one value usually means matching edits elsewhere.
	 */
	@Test
	public void testDex_direct1() throws Exception {

		// Same magic as the larger fixture: dex, a newline, 035 and a zero byte.
		byte[] magic = {'d', 'e', 'x', '\n', '0', '3', '5', 0};
		byte[] signature_direct1 = {112, -106, -40, -14, -104, -112, 30, -108, 79, 92, 102, -125, 43, 27, 76, -71, 49, -21, -18, -97};
		// Header pairs match the arrays below: 76 string ids at 112, 26 type ids at 416, 11 protos
		// at 520, 4 fields at 652, 28 methods at 684 and 10 class defs at 908, each array having
		// exactly that many entries. The pair 2452/1228 ends at 1228 + 2452 = 3680, the value
		// given fourth, and 3472 is where mapList_direct1 sits.
		HeaderItem header_direct1 = new HeaderItem(magic, 63319662L, signature_direct1, 3680L, 112L, 305419896L, 0L, 0L, 3472L, 76L, 112L, 26L, 416L, 11L, 520L, 4L, 652L, 28L, 684L, 10L, 908L, 2452L, 1228L, 0L);

		// The second value steps by 4 from 112 to 112 + 4 * 75 = 412. Each first value equals the
		// offset of the StringDataItem at the same position in string_data_items_direct1, for
		// example 1998 for ".:/data/local" and 2013 for "<init>".
		StringIdItem[] string_ids_direct1 = new StringIdItem[] {
			new StringIdItem(1998L, 112L),
			new StringIdItem(2013L, 116L),
			new StringIdItem(2021L, 120L),
			new StringIdItem(2029L, 124L),
			new StringIdItem(2037L, 128L),
			new StringIdItem(2045L, 132L),
			new StringIdItem(2059L, 136L),
			new StringIdItem(2062L, 140L),
			new StringIdItem(2065L, 144L),
			new StringIdItem(2069L, 148L),
			new StringIdItem(2073L, 152L),
			new StringIdItem(2078L, 156L),
			new StringIdItem(2102L, 160L),
			new StringIdItem(2123L, 164L),
			new StringIdItem(2144L, 168L),
			new StringIdItem(2171L, 172L),
			new StringIdItem(2198L, 176L),
			new StringIdItem(2225L, 180L),
			new StringIdItem(2252L, 184L),
			new StringIdItem(2285L, 188L),
			new StringIdItem(2331L, 192L),
			new StringIdItem(2363L, 196L),
			new StringIdItem(2393L, 200L),
			new StringIdItem(2427L, 204L),
			new StringIdItem(2461L, 208L),
			new StringIdItem(2488L, 212L),
			new StringIdItem(2524L, 216L),
			new StringIdItem(2556L, 220L),
			new StringIdItem(2591L, 224L),
			new StringIdItem(2617L, 228L),
			new StringIdItem(2636L, 232L),
			new StringIdItem(2672L, 236L),
			new StringIdItem(2692L, 240L),
			new StringIdItem(2712L, 244L),
			new StringIdItem(2732L, 248L),
			new StringIdItem(2759L, 252L),
			new StringIdItem(2767L, 256L),
			new StringIdItem(2773L, 260L),
			new StringIdItem(2786L, 264L),
			new StringIdItem(2803L, 268L),
			new StringIdItem(2806L, 272L),
			new StringIdItem(2810L, 276L),
			new StringIdItem(2814L, 280L),
			new StringIdItem(2835L, 284L),
			new StringIdItem(2838L, 288L),
			new StringIdItem(2842L, 292L),
			new StringIdItem(2855L, 296L),
			new StringIdItem(2865L, 300L),
			new StringIdItem(2871L, 304L),
			new StringIdItem(2877L, 308L),
			new StringIdItem(2880L, 312L),
			new StringIdItem(2891L, 316L),
			new StringIdItem(2905L, 320L),
			new StringIdItem(2914L, 324L),
			new StringIdItem(2927L, 328L),
			new StringIdItem(2937L, 332L),
			new StringIdItem(2953L, 336L),
			new StringIdItem(2957L, 340L),
			new StringIdItem(2974L, 344L),
			new StringIdItem(2982L, 348L),
			new StringIdItem(2985L, 352L),
			new StringIdItem(2991L, 356L),
			new StringIdItem(2997L, 360L),
			new StringIdItem(3003L, 364L),
			new StringIdItem(3007L, 368L),
			new StringIdItem(3013L, 372L),
			new StringIdItem(3016L, 376L),
			new StringIdItem(3026L, 380L),
			new StringIdItem(3046L, 384L),
			new StringIdItem(3062L, 388L),
			new StringIdItem(3075L, 392L),
			new StringIdItem(3084L, 396L),
			new StringIdItem(3092L, 400L),
			new StringIdItem(3095L, 404L),
			new StringIdItem(3101L, 408L),
			new StringIdItem(3108L, 412L)
		};

		// Each first value is an index into the strings. Type 1 names string 11,
		// "Landroid/app/Activity;", and type 9 names string 19, the MyAndroidAppActivity
		// descriptor; these are the ids testClassRelation_direct1 expects. Type 0 is string 6,
		// "I", and type 25 is string 42, the String array descriptor.
		TypeIdItem[] type_ids_direct1 = new TypeIdItem[] {
			new TypeIdItem(6L, 416L),
			new TypeIdItem(11L, 420L),
			new TypeIdItem(12L, 424L),
			new TypeIdItem(13L, 428L),
			new TypeIdItem(14L, 432L),
			new TypeIdItem(15L, 436L),
			new TypeIdItem(16L, 440L),
			new TypeIdItem(17L, 444L),
			new TypeIdItem(18L, 448L),
			new TypeIdItem(19L, 452L),
			new TypeIdItem(20L, 456L),
			new TypeIdItem(21L, 460L),
			new TypeIdItem(22L, 464L),
			new TypeIdItem(23L, 468L),
			new TypeIdItem(24L, 472L),
			new TypeIdItem(25L, 476L),
			new TypeIdItem(26L, 480L),
			new TypeIdItem(27L, 484L),
			new TypeIdItem(28L, 488L),
			new TypeIdItem(29L, 492L),
			new TypeIdItem(30L, 496L),
			new TypeIdItem(31L, 500L),
			new TypeIdItem(32L, 504L),
			new TypeIdItem(33L, 508L),
			new TypeIdItem(39L, 512L),
			new TypeIdItem(42L, 516L)
		};

		// Each entry holds a shorty string index, a return type index, a parameter list offset and
		// its own offset, 12 bytes apart. Entry 1 has shorty 8, "LI", returns type 3 (View) and
		// points at 1952, the TypeList holding type 0, "I". Entry 0 has shorty "I", returns type 0
		// and has offset 0, which fits a shorty with no parameter letters.
		ProtoIdItem[] proto_ids_direct1 = new ProtoIdItem[] {
			new ProtoIdItem(6L, 0L, 0L, 520L),
			new ProtoIdItem(8L, 3L, 1952L, 532L),
			new ProtoIdItem(7L, 5L, 0L, 544L),
			new ProtoIdItem(9L, 19L, 1960L, 556L),
			new ProtoIdItem(9L, 22L, 1960L, 568L),
			new ProtoIdItem(10L, 22L, 1968L, 580L),
			new ProtoIdItem(39L, 24L, 0L, 592L),
			new ProtoIdItem(40L, 24L, 1952L, 604L),
			new ProtoIdItem(41L, 24L, 1976L, 616L),
			new ProtoIdItem(41L, 24L, 1984L, 628L),
			new ProtoIdItem(41L, 24L, 1992L, 640L)
		};

		// Each entry holds class type, field type, name string and its own offset, 8 bytes apart.
		// The first gives class 9 (MyAndroidAppActivity) a field of type 4 (TextView) named string
		// 72, "t". The other three are int fields of R$id, R$layout and R$string, named
		// hello_textview, main and app_name.
		FieldIdItem[] field_ids_direct1 = new FieldIdItem[] {
			new FieldIdItem(9, 4, 72L, 652L),
			new FieldIdItem(11, 0, 55L, 660L),
			new FieldIdItem(12, 0, 62L, 668L),
			new FieldIdItem(13, 0, 46L, 676L)
		};

		// Each entry holds class type, proto index, name string and its own offset, 8 bytes apart,
		// up to 684 + 8 * 27 = 900. The class column never decreases. Entry 2, for example, sits
		// on type 4 (TextView) with proto 9: shorty "VL", with one CharSequence parameter through
		// the TypeList at 1984. Its name is string 70, "setText".
		MethodIdItem[] method_ids_direct1 = new MethodIdItem[] {
			new MethodIdItem(1, 6, 1L, 684L),
			new MethodIdItem(1, 8, 66L, 692L),
			new MethodIdItem(4, 9, 70L, 700L),
			new MethodIdItem(5, 6, 1L, 708L),
			new MethodIdItem(5, 2, 59L, 716L),
			new MethodIdItem(5, 6, 61L, 724L),
			new MethodIdItem(5, 6, 63L, 732L),
			new MethodIdItem(6, 6, 1L, 740L),
			new MethodIdItem(6, 6, 60L, 748L),
			new MethodIdItem(6, 6, 63L, 756L),
			new MethodIdItem(7, 6, 1L, 764L),
			new MethodIdItem(7, 2, 59L, 772L),
			new MethodIdItem(8, 6, 1L, 780L),
			new MethodIdItem(8, 10, 62L, 788L),
			new MethodIdItem(9, 6, 1L, 796L),
			new MethodIdItem(9, 1, 51L, 804L),
			new MethodIdItem(9, 8, 66L, 812L),
			new MethodIdItem(9, 7, 68L, 820L),
			new MethodIdItem(10, 6, 1L, 828L),
			new MethodIdItem(11, 6, 1L, 836L),
			new MethodIdItem(12, 6, 1L, 844L),
			new MethodIdItem(13, 6, 1L, 852L),
			new MethodIdItem(14, 6, 1L, 860L),
			new MethodIdItem(19, 3, 52L, 868L),
			new MethodIdItem(21, 6, 1L, 876L),
			new MethodIdItem(21, 0, 54L, 884L),
			new MethodIdItem(23, 4, 53L, 892L),
			new MethodIdItem(23, 5, 69L, 900L)
		};

		// Values follow the order of a DEX class_def: class type, access flags, superclass,
		// interfaces offset, source file string, annotations offset, class data offset and static
		// values offset, then the item's own offset, 32 bytes apart. Entry 1 is class 6 (B) with
		// superclass 5 (A) and source "B.java", and entry 4 is class 9 with superclass 1. The
		// annotation offsets from 1872, the class data offsets from 3332 and the static values
		// 3314, 3320 and 3326 each match an array below.
		ClassDefItem[] class_defs_direct1 = new ClassDefItem[] {
			new ClassDefItem(5, 1, 21L, 0L, 2L, 0L, 3332L, 0L, 908L),
			new ClassDefItem(6, 1, 5L, 0L, 3L, 0L, 3354L, 0L, 940L),
			new ClassDefItem(7, 1, 21L, 0L, 4L, 0L, 3372L, 0L, 972L),
			new ClassDefItem(8, 1, 21L, 0L, 5L, 0L, 3386L, 0L, 1004L),
			new ClassDefItem(9, 1, 1L, 0L, 34L, 0L, 3400L, 0L, 1036L),
			new ClassDefItem(10, 17, 21L, 0L, 35L, 1872L, 3416L, 0L, 1068L),
			new ClassDefItem(11, 17, 21L, 0L, 35L, 1888L, 3426L, 3314L, 1100L),
			new ClassDefItem(12, 17, 21L, 0L, 35L, 1904L, 3438L, 3320L, 1132L),
			new ClassDefItem(13, 17, 21L, 0L, 35L, 1920L, 3450L, 3326L, 1164L),
			new ClassDefItem(14, 17, 21L, 0L, 35L, 1936L, 3462L, 0L, 1196L)
		};

		// Each count equals the length of the array that starts at that offset. These are 5 at
		// 1228 for the annotation sets, 18 at 1284 for the code items, 5 at 1872 for the
		// directories, 6 at 1952 for the type lists and 76 at 1998 for the string data. Then come
		// 6 at 3258 for the annotation items, 3 at 3314 for the encoded arrays and 10 at 3332 for
		// the class data. The 18 items at 3111 start where the first CodeItem's fifth value
		// points.
		MapItem[] map_items_direct1 = new MapItem[] {
			new MapItem(0, 0, 1L, 0L, 3476L),
			new MapItem(1, 0, 76L, 112L, 3488L),
			new MapItem(2, 0, 26L, 416L, 3500L),
			new MapItem(3, 0, 11L, 520L, 3512L),
			new MapItem(4, 0, 4L, 652L, 3524L),
			new MapItem(5, 0, 28L, 684L, 3536L),
			new MapItem(6, 0, 10L, 908L, 3548L),
			new MapItem(4099, 0, 5L, 1228L, 3560L),
			new MapItem(8193, 0, 18L, 1284L, 3572L),
			new MapItem(8198, 0, 5L, 1872L, 3584L),
			new MapItem(4097, 0, 6L, 1952L, 3596L),
			new MapItem(8194, 0, 76L, 1998L, 3608L),
			new MapItem(8195, 0, 18L, 3111L, 3620L),
			new MapItem(8196, 0, 6L, 3258L, 3632L),
			new MapItem(8197, 0, 3L, 3314L, 3644L),
			new MapItem(8192, 0, 10L, 3332L, 3656L),
			new MapItem(4096, 0, 1L, 3472L, 3668L)
		};

		// 17 entries at the header's map offset 3472; the first entry follows 4 bytes later at
		// 3476 and the last is at 3476 + 12 * 16 = 3668.
		MapList mapList_direct1 = new MapList(17L, map_items_direct1, 3472L);

		// TypeList takes a count, its TypeItems (type index, own offset) and its own offset. Items
		// are 2 bytes each after the 4-byte count, and each list starts on a multiple of 4: the
		// list at 1952 ends at 1958, so the next starts at 1960, while the two-item list at 1968
		// ends exactly at 1976. The last list ends at 1998, where string data begins with no gap.
		TypeList[] type_lists_direct1 = new TypeList[] {
			new TypeList(1L, new TypeItem[] {
				new TypeItem(0, 1956L)
			}, 1952L),
			new TypeList(1L, new TypeItem[] {
				new TypeItem(22, 1964L)
			}, 1960L),
			new TypeList(2L, new TypeItem[] {
				new TypeItem(22, 1972L),
				new TypeItem(22, 1974L)
			}, 1968L),
			new TypeList(1L, new TypeItem[] {
				new TypeItem(2, 1980L)
			}, 1976L),
			new TypeList(1L, new TypeItem[] {
				new TypeItem(18, 1988L)
			}, 1984L),
			new TypeList(1L, new TypeItem[] {
				new TypeItem(25, 1996L)
			}, 1992L)
		};

		// Left empty; the Dex constructor still takes an array in this position, and every
		// directory below has an empty ParameterAnnotation array.
		AnnotationSetRefList[] annotation_set_ref_lists_direct1 = new AnnotationSetRefList[] {
		};

		// AnnotationSetItem takes a size, one AnnotationOffItem per entry (annotation offset, own
		// offset) and its own offset, and spans 4 + 4 * size bytes: 1228 + 4 + 8 = 1240 for the
		// next set. The first four sets all point at 3258, the first annotation item, plus one
		// other each. The sets at 1228 to 1276 are the class annotation offsets of the five
		// directories below, in the same order.
		AnnotationSetItem[] annotation_set_items_direct1 = new AnnotationSetItem[] {
			new AnnotationSetItem(2L, new AnnotationOffItem[] {
				new AnnotationOffItem(3258L, 1232L),
				new AnnotationOffItem(3264L, 1236L)
			}, 1228L),
			new AnnotationSetItem(2L, new AnnotationOffItem[] {
				new AnnotationOffItem(3258L, 1244L),
				new AnnotationOffItem(3273L, 1248L)
			}, 1240L),
			new AnnotationSetItem(2L, new AnnotationOffItem[] {
				new AnnotationOffItem(3258L, 1256L),
				new AnnotationOffItem(3282L, 1260L)
			}, 1252L),
			new AnnotationSetItem(2L, new AnnotationOffItem[] {
				new AnnotationOffItem(3258L, 1268L),
				new AnnotationOffItem(3291L, 1272L)
			}, 1264L),
			new AnnotationSetItem(1L, new AnnotationOffItem[] {
				new AnnotationOffItem(3300L, 1280L)
			}, 1276L)
		};

		// Each ClassDataItem holds four counts (static fields, instance fields, direct methods,
		// virtual methods), the four matching arrays and its own offset; each count equals its
		// array's length. Within a list, the second EncodedMethod value is the running sum of the
		// first, for example 4, 5 and 6 for the first class's virtual methods. Widths add up: the
		// direct method at 3336 has UnsignedLEB128 widths 1 + 3 + 2, so the next entry starts at
		// 3342, and three 4-byte entries put the next class at 3354.
		ClassDataItem[] class_data_items_direct1 = new ClassDataItem[] {
			new ClassDataItem(new UnsignedLEB128(0, 1), new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(3, 1), new EncodedField[] {
			}, new EncodedField[] {
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(3, 1), 3L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1284, 2), 3336L)
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(4, 1), 4L, new UnsignedLEB128(1, 1), new UnsignedLEB128(1308, 2), 3342L),
				new EncodedMethod(new UnsignedLEB128(1, 1), 5L, new UnsignedLEB128(1, 1), new UnsignedLEB128(1336, 2), 3346L),
				new EncodedMethod(new UnsignedLEB128(1, 1), 6L, new UnsignedLEB128(1, 1), new UnsignedLEB128(1356, 2), 3350L)
			}, 3332L),
			new ClassDataItem(new UnsignedLEB128(0, 1), new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(2, 1), new EncodedField[] {
			}, new EncodedField[] {
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(7, 1), 7L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1384, 2), 3358L)
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(8, 1), 8L, new UnsignedLEB128(1, 1), new UnsignedLEB128(1408, 2), 3364L),
				new EncodedMethod(new UnsignedLEB128(1, 1), 9L, new UnsignedLEB128(1, 1), new UnsignedLEB128(1428, 2), 3368L)
			}, 3354L),
			new ClassDataItem(new UnsignedLEB128(0, 1), new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(1, 1), new EncodedField[] {
			}, new EncodedField[] {
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(10, 1), 10L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1464, 2), 3376L)
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(11, 1), 11L, new UnsignedLEB128(1, 1), new UnsignedLEB128(1488, 2), 3382L)
			}, 3372L),
			new ClassDataItem(new UnsignedLEB128(0, 1), new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(1, 1), new EncodedField[] {
			}, new EncodedField[] {
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(12, 1), 12L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1508, 2), 3390L)
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(13, 1), 13L, new UnsignedLEB128(1, 1), new UnsignedLEB128(1532, 2), 3396L)
			}, 3386L),
			new ClassDataItem(new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(1, 1), new EncodedField[] {
			}, new EncodedField[] {
				new EncodedField(new UnsignedLEB128(0, 1), 0L, new UnsignedLEB128(2, 1), 3404L)
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(14, 1), 14L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1592, 2), 3406L)
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(16, 1), 16L, new UnsignedLEB128(1, 1), new UnsignedLEB128(1616, 2), 3412L)
			}, 3400L),
			new ClassDataItem(new UnsignedLEB128(0, 1), new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(0, 1), new EncodedField[] {
			}, new EncodedField[] {
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(18, 1), 18L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1752, 2), 3420L)
			}, new EncodedMethod[] {
			}, 3416L),
			new ClassDataItem(new UnsignedLEB128(1, 1), new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(0, 1), new EncodedField[] {
				new EncodedField(new UnsignedLEB128(1, 1), 1L, new UnsignedLEB128(25, 1), 3430L)
			}, new EncodedField[] {
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(19, 1), 19L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1776, 2), 3432L)
			}, new EncodedMethod[] {
			}, 3426L),
			new ClassDataItem(new UnsignedLEB128(1, 1), new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(0, 1), new EncodedField[] {
				new EncodedField(new UnsignedLEB128(2, 1), 2L, new UnsignedLEB128(25, 1), 3442L)
			}, new EncodedField[] {
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(20, 1), 20L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1800, 2), 3444L)
			}, new EncodedMethod[] {
			}, 3438L),
			new ClassDataItem(new UnsignedLEB128(1, 1), new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(0, 1), new EncodedField[] {
				new EncodedField(new UnsignedLEB128(3, 1), 3L, new UnsignedLEB128(25, 1), 3454L)
			}, new EncodedField[] {
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(21, 1), 21L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1824, 2), 3456L)
			}, new EncodedMethod[] {
			}, 3450L),
			new ClassDataItem(new UnsignedLEB128(0, 1), new UnsignedLEB128(0, 1), new UnsignedLEB128(1, 1), new UnsignedLEB128(0, 1), new EncodedField[] {
			}, new EncodedField[] {
			}, new EncodedMethod[] {
				new EncodedMethod(new UnsignedLEB128(22, 1), 22L, new UnsignedLEB128(65537, 3), new UnsignedLEB128(1848, 2), 3466L)
			}, new EncodedMethod[] {
			}, 3462L)
		};

		// Each CodeItem holds registers, ins, outs and tries count, then a debug info offset and a
		// size in 16-bit units. Then come the instruction bytes (twice that size), a value that is
		// 0 in each entry, the try items, a handler list (null without tries) and its own offset.
		// Items start on multiples of 4 after a 16-byte head: 1336 + 16 + 2 = 1354 rounds up to
		// 1356. At 1616 + 16 + 108 = 1740 a try covers addresses 31 to 43; its handler offset 1
		// counts from the list at 1748 to the handler at 1749, which catches type 20 at address
		// 45.
		CodeItem[] code_items_direct1 = new CodeItem[] {
			new CodeItem(1, 1, 1, 0, 3111L, 4L, new byte[] { 112, 16, 24, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1284L),
			new CodeItem(2, 1, 1, 0, 3116L, 6L, new byte[] { 34, 0, 6, 0, 112, 16, 7, 0, 0, 0, 17, 0 }, 0, new TryItem[] {}, null, 1308L),
			new CodeItem(1, 1, 0, 0, 3121L, 1L, new byte[] { 14, 0 }, 0, new TryItem[] {}, null, 1336L),
			new CodeItem(2, 1, 1, 0, 3126L, 6L, new byte[] { 34, 0, 5, 0, 112, 16, 3, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1356L),
			new CodeItem(1, 1, 1, 0, 3137L, 4L, new byte[] { 112, 16, 3, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1384L),
			new CodeItem(1, 1, 0, 0, 3142L, 1L, new byte[] { 14, 0 }, 0, new TryItem[] {}, null, 1408L),
			new CodeItem(2, 1, 1, 0, 3147L, 9L, new byte[] { 34, 0, 7, 0, 112, 16, 10, 0, 0, 0, 110, 16, 11, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1428L),
			new CodeItem(1, 1, 1, 0, 3158L, 4L, new byte[] { 112, 16, 24, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1464L),
			new CodeItem(2, 1, 0, 0, 3163L, 2L, new byte[] { 18, 0, 17, 0 }, 0, new TryItem[] {}, null, 1488L),
			new CodeItem(1, 1, 1, 0, 3168L, 4L, new byte[] { 112, 16, 24, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1508L),
			new CodeItem(5, 2, 1, 0, 3173L, 21L, new byte[] { 34, 0, 6, 0, 112, 16, 7, 0, 0, 0, 110, 16, 4, 0, 0, 0, 12, 1, 110, 16, 6, 0, 1, 0, 34, 2, 21, 0, 112, 16, 24, 0, 2, 0, 110, 16, 25, 0, 2, 0, 14, 0 }, 0, new TryItem[] {}, null, 1532L),
			new CodeItem(1, 1, 1, 0, 3196L, 4L, new byte[] { 112, 16, 0, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1592L),
			new CodeItem(7, 2, 2, 1, 3201L, 54L, new byte[] { 111, 32, 1, 0, 101, 0, 21, 3, 2, 127, 110, 32, 17, 0, 53, 0, 21, 3, 4, 127, 110, 32, 15, 0, 53, 0, 12, 3, 31, 3, 4, 0, 91, 83, 0, 0, 26, 3, 57, 0, 26, 4, 0, 0, 113, 32, 27, 0, 67, 0, 26, 3, 57, 0, 113, 16, 26, 0, 3, 0, 12, 1, 26, 3, 36, 0, 113, 16, 23, 0, 3, 0, 12, 0, 84, 83, 0, 0, 26, 4, 37, 0, 110, 32, 2, 0, 67, 0, 14, 0, 13, 2, 84, 83, 0, 0, 26, 4, 38, 0, 110, 32, 2, 0, 67, 0, 40, -9 }, 0, new TryItem[] { new TryItem(31L, 13, 1, 1740L) }, new EncodedCatchHandlerList(new UnsignedLEB128(1, 1), new EncodedCatchHandler[] { new EncodedCatchHandler(new SignedLEB128(1, 1), new EncodedTypeAddrPair[] { new EncodedTypeAddrPair(new UnsignedLEB128(20, 1), new UnsignedLEB128(45, 1), 1750L) }, null, 1749L) }, 1748L), 1616L),
			new CodeItem(1, 1, 1, 0, 3232L, 4L, new byte[] { 112, 16, 24, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1752L),
			new CodeItem(1, 1, 1, 0, 3237L, 4L, new byte[] { 112, 16, 24, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1776L),
			new CodeItem(1, 1, 1, 0, 3242L, 4L, new byte[] { 112, 16, 24, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1800L),
			new CodeItem(1, 1, 1, 0, 3247L, 4L, new byte[] { 112, 16, 24, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1824L),
			new CodeItem(1, 1, 1, 0, 3252L, 4L, new byte[] { 112, 16, 24, 0, 0, 0, 14, 0 }, 0, new TryItem[] {}, null, 1848L)
		};

		// StringDataItem takes the character count as an UnsignedLEB128, the text and its own
		// offset. Offsets advance by one length byte, the characters and one more byte, so
		// "<init>" follows at 1998 + 1 + 13 + 1 = 2013. The entries are sorted by text, and the
		// last, "x" at 3108, ends at 3111, where the 18 items of the map begin.
		StringDataItem[] string_data_items_direct1 = new StringDataItem[] {
			new StringDataItem(new UnsignedLEB128(13, 1), ".:/data/local", 1998L),
			new StringDataItem(new UnsignedLEB128(6, 1), "<init>", 2013L),
			new StringDataItem(new UnsignedLEB128(6, 1), "A.java", 2021L),
			new StringDataItem(new UnsignedLEB128(6, 1), "B.java", 2029L),
			new StringDataItem(new UnsignedLEB128(6, 1), "C.java", 2037L),
			new StringDataItem(new UnsignedLEB128(12, 1), "Example.java", 2045L),
			new StringDataItem(new UnsignedLEB128(1, 1), "I", 2059L),
			new StringDataItem(new UnsignedLEB128(1, 1), "L", 2062L),
			new StringDataItem(new UnsignedLEB128(2, 1), "LI", 2065L),
			new StringDataItem(new UnsignedLEB128(2, 1), "LL", 2069L),
			new StringDataItem(new UnsignedLEB128(3, 1), "LLL", 2073L),
			new StringDataItem(new UnsignedLEB128(22, 1), "Landroid/app/Activity;", 2078L),
			new StringDataItem(new UnsignedLEB128(19, 1), "Landroid/os/Bundle;", 2102L),
			new StringDataItem(new UnsignedLEB128(19, 1), "Landroid/view/View;", 2123L),
			new StringDataItem(new UnsignedLEB128(25, 1), "Landroid/widget/TextView;", 2144L),
			new StringDataItem(new UnsignedLEB128(25, 1), "Lcom/example/myandroid/A;", 2171L),
			new StringDataItem(new UnsignedLEB128(25, 1), "Lcom/example/myandroid/B;", 2198L),
			new StringDataItem(new UnsignedLEB128(25, 1), "Lcom/example/myandroid/C;", 2225L),
			new StringDataItem(new UnsignedLEB128(31, 1), "Lcom/example/myandroid/Example;", 2252L),
			new StringDataItem(new UnsignedLEB128(44, 1), "Lcom/example/myandroid/MyAndroidAppActivity;", 2285L),
			new StringDataItem(new UnsignedLEB128(30, 1), "Lcom/example/myandroid/R$attr;", 2331L),
			new StringDataItem(new UnsignedLEB128(28, 1), "Lcom/example/myandroid/R$id;", 2363L),
			new StringDataItem(new UnsignedLEB128(32, 1), "Lcom/example/myandroid/R$layout;", 2393L),
			new StringDataItem(new UnsignedLEB128(32, 1), "Lcom/example/myandroid/R$string;", 2427L),
			new StringDataItem(new UnsignedLEB128(25, 1), "Lcom/example/myandroid/R;", 2461L),
			new StringDataItem(new UnsignedLEB128(34, 1), "Ldalvik/annotation/EnclosingClass;", 2488L),
			new StringDataItem(new UnsignedLEB128(30, 1), "Ldalvik/annotation/InnerClass;", 2524L),
			new StringDataItem(new UnsignedLEB128(33, 1), "Ldalvik/annotation/MemberClasses;", 2556L),
			new StringDataItem(new UnsignedLEB128(24, 1), "Ljava/lang/CharSequence;", 2591L),
			new StringDataItem(new UnsignedLEB128(17, 1), "Ljava/lang/Class;", 2617L),
			new StringDataItem(new UnsignedLEB128(34, 1), "Ljava/lang/ClassNotFoundException;", 2636L),
			new StringDataItem(new UnsignedLEB128(18, 1), "Ljava/lang/Object;", 2672L),
			new StringDataItem(new UnsignedLEB128(18, 1), "Ljava/lang/String;", 2692L),
			new StringDataItem(new UnsignedLEB128(18, 1), "Ljava/lang/System;", 2712L),
			new StringDataItem(new UnsignedLEB128(25, 1), "MyAndroidAppActivity.java", 2732L),
			new StringDataItem(new UnsignedLEB128(6, 1), "R.java", 2759L),
			new StringDataItem(new UnsignedLEB128(4, 1), "Test", 2767L),
			new StringDataItem(new UnsignedLEB128(11, 1), "Test found!", 2773L),
			new StringDataItem(new UnsignedLEB128(15, 1), "Test not found!", 2786L),
			new StringDataItem(new UnsignedLEB128(1, 1), "V", 2803L),
			new StringDataItem(new UnsignedLEB128(2, 1), "VI", 2806L),
			new StringDataItem(new UnsignedLEB128(2, 1), "VL", 2810L),
			new StringDataItem(new UnsignedLEB128(19, 1), "[Ljava/lang/String;", 2814L),
			new StringDataItem(new UnsignedLEB128(1, 1), "a", 2835L),
			new StringDataItem(new UnsignedLEB128(2, 1), "aa", 2838L),
			new StringDataItem(new UnsignedLEB128(11, 1), "accessFlags", 2842L),
			new StringDataItem(new UnsignedLEB128(8, 1), "app_name", 2855L),
			new StringDataItem(new UnsignedLEB128(4, 1), "args", 2865L),
			new StringDataItem(new UnsignedLEB128(4, 1), "attr", 2871L),
			new StringDataItem(new UnsignedLEB128(1, 1), "c", 2877L),
			new StringDataItem(new UnsignedLEB128(9, 1), "classpath", 2880L),
			new StringDataItem(new UnsignedLEB128(12, 1), "findViewById", 2891L),
			new StringDataItem(new UnsignedLEB128(7, 1), "forName", 2905L),
			new StringDataItem(new UnsignedLEB128(11, 1), "getProperty", 2914L),
			new StringDataItem(new UnsignedLEB128(8, 1), "hashCode", 2927L),
			new StringDataItem(new UnsignedLEB128(14, 1), "hello_textview", 2937L),
			new StringDataItem(new UnsignedLEB128(2, 1), "id", 2953L),
			new StringDataItem(new UnsignedLEB128(15, 1), "java.class.path", 2957L),
			new StringDataItem(new UnsignedLEB128(6, 1), "layout", 2974L),
			new StringDataItem(new UnsignedLEB128(1, 1), "m", 2982L),
			new StringDataItem(new UnsignedLEB128(4, 1), "mBar", 2985L),
			new StringDataItem(new UnsignedLEB128(4, 1), "mFoo", 2991L),
			new StringDataItem(new UnsignedLEB128(4, 1), "main", 2997L),
			new StringDataItem(new UnsignedLEB128(2, 1), "mm", 3003L),
			new StringDataItem(new UnsignedLEB128(4, 1), "name", 3007L),
			new StringDataItem(new UnsignedLEB128(1, 1), "o", 3013L),
			new StringDataItem(new UnsignedLEB128(8, 1), "onCreate", 3016L),
			new StringDataItem(new UnsignedLEB128(18, 1), "savedInstanceState", 3026L),
			new StringDataItem(new UnsignedLEB128(14, 1), "setContentView", 3046L),
			new StringDataItem(new UnsignedLEB128(11, 1), "setProperty", 3062L),
			new StringDataItem(new UnsignedLEB128(7, 1), "setText", 3075L),
			new StringDataItem(new UnsignedLEB128(6, 1), "string", 3084L),
			new StringDataItem(new UnsignedLEB128(1, 1), "t", 3092L),
			new StringDataItem(new UnsignedLEB128(4, 1), "this", 3095L),
			new StringDataItem(new UnsignedLEB128(5, 1), "value", 3101L),
			new StringDataItem(new UnsignedLEB128(1, 1), "x", 3108L)
		};

		// AnnotationItem takes a first value of 2 in each entry, then an EncodedAnnotation (type,
		// element count, elements, offset) and its own offset. Each item advances one byte per
		// part: the item at 3258 has its annotation at 3259, element at 3261, value at 3262 and
		// payload at 3263, so the next item begins at 3264. Types 15, 16 and 17 are the
		// EnclosingClass, InnerClass and MemberClasses types, and names 74, 45 and 64 are "value",
		// "accessFlags" and "name".
		AnnotationItem[] annotation_items_direct1 = new AnnotationItem[] {
			new AnnotationItem(2, new EncodedAnnotation(new UnsignedLEB128(15, 1), new UnsignedLEB128(1, 1), new AnnotationElement[] {
				new AnnotationElement(new UnsignedLEB128(74, 1), new EncodedValue(0, 24, new UbyteArray(new byte[] { 14, }, 3263L), 3262L), 3261L)
			}, 3259L), 3258L),
			new AnnotationItem(2, new EncodedAnnotation(new UnsignedLEB128(16, 1), new UnsignedLEB128(2, 1), new AnnotationElement[] {
				new AnnotationElement(new UnsignedLEB128(45, 1), new EncodedValue(0, 4, new UbyteArray(new byte[] { 25, }, 3269L), 3268L), 3267L),
				new AnnotationElement(new UnsignedLEB128(64, 1), new EncodedValue(0, 23, new UbyteArray(new byte[] { 48, }, 3272L), 3271L), 3270L)
			}, 3265L), 3264L),
			new AnnotationItem(2, new EncodedAnnotation(new UnsignedLEB128(16, 1), new UnsignedLEB128(2, 1), new AnnotationElement[] {
				new AnnotationElement(new UnsignedLEB128(45, 1), new EncodedValue(0, 4, new UbyteArray(new byte[] { 25, }, 3278L), 3277L), 3276L),
				new AnnotationElement(new UnsignedLEB128(64, 1), new EncodedValue(0, 23, new UbyteArray(new byte[] { 56, }, 3281L), 3280L), 3279L)
			}, 3274L), 3273L),
			new AnnotationItem(2, new EncodedAnnotation(new UnsignedLEB128(16, 1), new UnsignedLEB128(2, 1), new AnnotationElement[] {
				new AnnotationElement(new UnsignedLEB128(45, 1), new EncodedValue(0, 4, new UbyteArray(new byte[] { 25, }, 3287L), 3286L), 3285L),
				new AnnotationElement(new UnsignedLEB128(64, 1), new EncodedValue(0, 23, new UbyteArray(new byte[] { 58, }, 3290L), 3289L), 3288L)
			}, 3283L), 3282L),
			new AnnotationItem(2, new EncodedAnnotation(new UnsignedLEB128(16, 1), new UnsignedLEB128(2, 1), new AnnotationElement[] {
				new AnnotationElement(new UnsignedLEB128(45, 1), new EncodedValue(0, 4, new UbyteArray(new byte[] { 25, }, 3296L), 3295L), 3294L),
				new AnnotationElement(new UnsignedLEB128(64, 1), new EncodedValue(0, 23, new UbyteArray(new byte[] { 71, }, 3299L), 3298L), 3297L)
			}, 3292L), 3291L),
			new AnnotationItem(2, new EncodedAnnotation(new UnsignedLEB128(17, 1), new UnsignedLEB128(1, 1), new AnnotationElement[] {
				new AnnotationElement(new UnsignedLEB128(74, 1), new EncodedValue(0, 28, new EncodedArray(new UnsignedLEB128(4, 1), new EncodedValue[] {
					new EncodedValue(0, 24, new UbyteArray(new byte[] { 13, }, 3307L), 3306L),
					new EncodedValue(0, 24, new UbyteArray(new byte[] { 12, }, 3309L), 3308L),
					new EncodedValue(0, 24, new UbyteArray(new byte[] { 11, }, 3311L), 3310L),
					new EncodedValue(0, 24, new UbyteArray(new byte[] { 10, }, 3313L), 3312L)
				}, 3305L), 3304L), 3303L)
			}, 3301L), 3300L)
		};

		// EncodedArrayItem wraps an EncodedArray (count, values, offset) that starts at the item's
		// own offset, so both offsets are equal. In every EncodedValue here whose payload is a
		// UbyteArray, that payload is one byte longer than the first argument: here 3 with four
		// bytes. 3314 + 1 count byte + 1 header byte + 4 payload bytes = 3320, the next item.
		// These three offsets are the static values offsets of class defs 6, 7 and 8.
		EncodedArrayItem[] encoded_array_items_direct1 = new EncodedArrayItem[] {
			new EncodedArrayItem(new EncodedArray(new UnsignedLEB128(1, 1), new EncodedValue[] {
				new EncodedValue(3, 4, new UbyteArray(new byte[] { 0, 0, 4, 127, }, 3316L), 3315L)
			}, 3314L), 3314L),
			new EncodedArrayItem(new EncodedArray(new UnsignedLEB128(1, 1), new EncodedValue[] {
				new EncodedValue(3, 4, new UbyteArray(new byte[] { 0, 0, 2, 127, }, 3322L), 3321L)
			}, 3320L), 3320L),
			new EncodedArrayItem(new EncodedArray(new UnsignedLEB128(1, 1), new EncodedValue[] {
				new EncodedValue(3, 4, new UbyteArray(new byte[] { 0, 0, 3, 127, }, 3328L), 3327L)
			}, 3326L), 3326L)
		};

		// Each AnnotationsDirectoryItem holds a class annotation set offset, three counts, the
		// field, method and parameter arrays and its own offset. With all counts 0 and the arrays
		// empty, each item is 16 bytes, so they sit at 1872, 1888 and so on up to 1936. These are
		// the annotation offsets of class defs 5 to 9.
		AnnotationsDirectoryItem[] annotations_directory_items_direct1 = new AnnotationsDirectoryItem[] {
			new AnnotationsDirectoryItem(1228L, 0L, 0L, 0L, new FieldAnnotation[] {
			}, new MethodAnnotation[] {
			}, new ParameterAnnotation[] {
			}, 1872L),
			new AnnotationsDirectoryItem(1240L, 0L, 0L, 0L, new FieldAnnotation[] {
			}, new MethodAnnotation[] {
			}, new ParameterAnnotation[] {
			}, 1888L),
			new AnnotationsDirectoryItem(1252L, 0L, 0L, 0L, new FieldAnnotation[] {
			}, new MethodAnnotation[] {
			}, new ParameterAnnotation[] {
			}, 1904L),
			new AnnotationsDirectoryItem(1264L, 0L, 0L, 0L, new FieldAnnotation[] {
			}, new MethodAnnotation[] {
			}, new ParameterAnnotation[] {
			}, 1920L),
			new AnnotationsDirectoryItem(1276L, 0L, 0L, 0L, new FieldAnnotation[] {
			}, new MethodAnnotation[] {
			}, new ParameterAnnotation[] {
			}, 1936L)
		};

		// The Dex is rebuilt from seventeen parts in constructor order. Every array lists its
		// items in the order the parser reads them, so a reordered or missing item changes the
		// expected object. On failure the assertion gives no detail; comparing the parts one at a
		// time, as the table tests do for the other fixture, narrows the mismatch down.
		Assert.assertTrue(direct1_dex.equals(new Dex(header_direct1, string_ids_direct1, type_ids_direct1, proto_ids_direct1, field_ids_direct1, method_ids_direct1, class_defs_direct1, mapList_direct1, type_lists_direct1, annotation_set_ref_lists_direct1, annotation_set_items_direct1, class_data_items_direct1, code_items_direct1, string_data_items_direct1, annotation_items_direct1, encoded_array_items_direct1, annotations_directory_items_direct1)));
	}

	/**
	 * Looks for class type 64 among the class defs, follows its class data to the direct method
	 * with index 262, and compares that method's decoded instruction stream with a hand-written
	 * list. The outer loop stops at the first class def with index 64 whether or not the method
	 * turns up, and found stays false if it was not there.
	 */
	@Test
	public void testDex_wherewasi() throws Exception {
		// Set only after the instruction lists compare equal.
		boolean found = false;
		int n = wherewasi_dex.getClassDefsSize();
		for(int i = 0 ; i < n ; i++) {
			ClassDefItem c = wherewasi_dex.getClassDefItem(i);
			long class_idx = c.getClassIdx();
			// A linear scan; 64 is the type index whose descriptor is checked next.
			if(class_idx == 64L) {
				Assert.assertTrue("Landroid/support/v4/accessibilityservice/AccessibilityServiceInfoCompat;".equals(wherewasi_dex.getTypeName(class_idx)));
				long superclass_idx = c.getSuperclassIdx();
				// 461 is also what testClassRelation_wherewasi expects from getObjectIdx.
				Assert.assertTrue(superclass_idx == 461L);
				Assert.assertTrue("Ljava/lang/Object;".equals(wherewasi_dex.getTypeName(superclass_idx)));
				long class_data_off = c.getClassDataOff();
				// Must be positive before it is used as the lookup key for getDataAtOffset.
				Assert.assertTrue(class_data_off > 0);
				// The cast throws ClassCastException if a non-null object of another item type is
				// found at that offset.
				ClassDataItem class_data_item = (ClassDataItem)wherewasi_dex.getDataAtOffset(class_data_off);
				Assert.assertTrue(class_data_item != null);
				// look for feedbackTypeToString method
				Iterator<EncodedMethod> it_m = class_data_item.getDirectMethodsIterator();
				while(it_m.hasNext()) {
					EncodedMethod method = it_m.next();
					long method_idx = method.getMethodIdx();
					// The expected signature puts access words, name and proto together in the
					// form getMethodSignature returns.
					if(method_idx == 262L) {
						Assert.assertTrue("public static feedbackTypeToString(I)Ljava/lang/String;".equals(wherewasi_dex.getMethodSignature((int)method_idx)));
						// The offset is only checked to be positive; the code itself is fetched
						// below by method index through getCodeItem.
						int code_offset = method.getCodeOff().getValue();
						Assert.assertTrue(code_offset > 0);
						CodeItem code_m = wherewasi_dex.getCodeItem((int)method_idx);
						Assert.assertTrue(code_m != null);
						// The last argument of each instruction is its address in 16-bit units,
						// derived from the unit counts in the format names (the first digit).
						// const/4 (11n) takes one unit, so new-instance is at 1; its two units put
						// invoke-direct at 3, and its three units put const-string at 6.
						List<Instruction> instructions = new ArrayList<>();
						// public static feedbackTypeToString(I)Ljava/lang/String;
						instructions.add(new CONST(18, "const/4", "11n", 3, 1L, 0));
						instructions.add(new NEWINSTANCE(0, 465, 1));
						// new int[1] is a one-element array holding 0, so the single argument
						// register is v0. The same holds at addresses 22 and 72.
						instructions.add(new INVOKEDIRECT(3095, new int[1], 3));
						instructions.add(new CONST(26, "const-string", "21c", 2, 1494L, 6));
						instructions.add(new INVOKEVIRTUAL(3101, new int[]{ 0, 2 }, 8));
						// if-lez on v4 with offset 56 branches from 11 to 11 + 56 = 67, the last
						// const-string.
						instructions.add(new IFZ(61, "if-lez", 4, 56, 11));
						instructions.add(new INVOKESTATIC(3061, new int[]{ 4 }, 13));
						instructions.add(new MOVERESULT(10, "move-result", 2, 16));
						// Operands are passed as a register array and a literal array: shl-int
						// names registers 1, 3 and 2 with no literal, while xor-int/lit8 below
						// carries the literal 255.
						instructions.add(new UnhandledInstruction(152, "shl-int", "23x", new int[]{ 1, 3, 2 }, new long[]{ }, 17));
						instructions.add(new UnhandledInstruction(223, "xor-int/lit8", "22b", new int[]{ 2, 1 }, new long[]{ 255 }, 19));
						instructions.add(new UnhandledInstruction(181, "and-int/2addr", "12x", new int[]{ 4, 2 }, new long[]{ }, 21));
						instructions.add(new INVOKEVIRTUAL(3104, new int[1], 22));
						instructions.add(new MOVERESULT(10, "move-result", 2, 25));
						// if-le compares v2 with v3 and branches 7 units, from 26 to 33, the
						// sparse-switch.
						instructions.add(new IF(55, "if-le", 2, 3, 7, 26));
						instructions.add(new CONST(26, "const-string", "21c", 2, 160L, 28));
						instructions.add(new INVOKEVIRTUAL(3101, new int[]{ 0, 2 }, 30));
						// The literal 45 is the distance to the switch table, 33 + 45 = 78, the
						// SparseSwitchTable address; register 1 is the switched value.
						instructions.add(new UnhandledInstruction(44, "sparse-switch", "31t", new int[]{ 1 }, new long[]{ 45 }, 33));
						// Read as a signed byte, 231 is -25, so this goto at 36 returns to address
						// 11, the if-lez. Each later goto also lands at 11: 42 - 31, 48 - 37, 54 -
						// 43, 60 - 49 and 66 - 55.
						instructions.add(new GOTO(40, "goto", "10t", 231, 36));
						instructions.add(new CONST(26, "const-string", "21c", 2, 422L, 37));
						instructions.add(new INVOKEVIRTUAL(3101, new int[]{ 0, 2 }, 39));
						instructions.add(new GOTO(40, "goto", "10t", 225, 42));
						instructions.add(new CONST(26, "const-string", "21c", 2, 419L, 43));
						instructions.add(new INVOKEVIRTUAL(3101, new int[]{ 0, 2 }, 45));
						instructions.add(new GOTO(40, "goto", "10t", 219, 48));
						instructions.add(new CONST(26, "const-string", "21c", 2, 421L, 49));
						instructions.add(new INVOKEVIRTUAL(3101, new int[]{ 0, 2 }, 51));
						instructions.add(new GOTO(40, "goto", "10t", 213, 54));
						instructions.add(new CONST(26, "const-string", "21c", 2, 420L, 55));
						instructions.add(new INVOKEVIRTUAL(3101, new int[]{ 0, 2 }, 57));
						instructions.add(new GOTO(40, "goto", "10t", 207, 60));
						instructions.add(new CONST(26, "const-string", "21c", 2, 423L, 61));
						instructions.add(new INVOKEVIRTUAL(3101, new int[]{ 0, 2 }, 63));
						instructions.add(new GOTO(40, "goto", "10t", 201, 66));
						instructions.add(new CONST(26, "const-string", "21c", 2, 1516L, 67));
						instructions.add(new INVOKEVIRTUAL(3101, new int[]{ 0, 2 }, 69));
						instructions.add(new INVOKEVIRTUAL(3105, new int[1], 72));
						instructions.add(new MOVERESULT(12, "move-result-object", 2, 75));
						// Returns v2, which move-result-object filled at 75.
						instructions.add(new RETURN(17, "return-object", 2, 76));
						// The nop fills unit 77 after the one-unit return, so the table starts at
						// the even address 78.
						instructions.add(new NOP(77));
						// The second argument is the key count. Keys 1, 2, 4, 8 and 16 pair in
						// order with targets relative to the switch at 33: 4 gives 37, 16 gives
						// 49, 10 gives 43, 28 gives 61 and 22 gives 55, each of them a
						// const-string above.
						instructions.add(new SparseSwitchTable(512, 5, new int[]{ 1, 2, 4, 8, 16 }, new int[]{ 4, 16, 10, 28, 22 }, 78));
						List<Instruction> instructions_wherewasi = new ArrayList<>();
						// CodeItem is iterated directly; List.equals then needs its instructions
						// in the same order as the expected list, including the nop and the table.
						for(Instruction ins : code_m) {
							instructions_wherewasi.add(ins);
						}
						Assert.assertTrue(instructions_wherewasi.equals(instructions));
						found = true;
						break;
					}
				}
				break;
			}
		}
		// Also fails when class 64 or method 262 is missing, since the loop can end without
		// reaching the instruction comparison.
		Assert.assertTrue(found);
	}

	@Test
	public void testClassRelation_direct1() throws Exception {
		// Two entries are expected here: the Activity type, index 1, and type 9, whose class def
		// names 1 as superclass.
		Assert.assertTrue(direct1_dex.getActivityClassesSize() == 2);
		// check ids
		List<Long> activities = new ArrayList<>();
		// List.equals compares position by position, so the iterator must yield 1 before 9.
		activities.add(1L);
		activities.add(9L);
		// Landroid/app/Activity;
		// Lcom/example/myandroid/MyAndroidAppActivity;
		// check names
		List<String> activities_string = new ArrayList<>();
		activities_string.add("Landroid/app/Activity;");
		activities_string.add("Lcom/example/myandroid/MyAndroidAppActivity;");
		List<Long> activities_direct1_dex = new ArrayList<>();
		List<String> activities_string_direct1_dex = new ArrayList<>();
		// Each index from the iterator is also turned into a descriptor by getTypeName, so ids and
		// names are checked in step.
		Iterator<Long> it = direct1_dex.getActivityClassesIterator();
		while(it.hasNext()) {
			long l = it.next();
			activities_direct1_dex.add(l);
			activities_string_direct1_dex.add(direct1_dex.getTypeName(l));
		}
		Assert.assertTrue(activities.equals(activities_direct1_dex));
		Assert.assertTrue(activities_string.equals(activities_string_direct1_dex));
	}

	@Test
	public void testClassRelation_wherewasi() throws Exception {
		// wherewasi:
		long object_idx = 461L;
		// In this fixture, 9 is the Activity type as well, and 461 is the superclass of the first
		// class defs in testClassDefs.
		long activity_idx = 9L;
		Assert.assertTrue(object_idx == wherewasi_dex.getObjectIdx());
		Assert.assertTrue(activity_idx == wherewasi_dex.getActivityIdx());
		// Four activity types, in the order listed next; the last class def in testClassDefs shows
		// 421 with superclass 424.
		Assert.assertTrue(wherewasi_dex.getActivityClassesSize() == 4);
		// check ids
		List<Long> activities = new ArrayList<>();
		activities.add(activity_idx);
		activities.add(80L);
		activities.add(421L);
		activities.add(424L);
		// check names
		List<String> activities_string = new ArrayList<>();
		activities_string.add("Landroid/app/Activity;");
		activities_string.add("Landroid/support/v4/app/FragmentActivity;");
		activities_string.add("Lcom/etienne/wherewasi/WherewasiActivity;");
		activities_string.add("Lcom/google/android/maps/MapActivity;");
		List<Long> activities_wherewasi_dex = new ArrayList<>();
		List<String> activities_string_wherewasi_dex = new ArrayList<>();
		Iterator<Long> it = wherewasi_dex.getActivityClassesIterator();
		while(it.hasNext()) {
			long l = it.next();
			activities_wherewasi_dex.add(l);
			activities_string_wherewasi_dex.add(wherewasi_dex.getTypeName(l));
		}
		Assert.assertTrue(activities.equals(activities_wherewasi_dex));
		Assert.assertTrue(activities_string.equals(activities_string_wherewasi_dex));
		// The first argument is the class being tested, the second the ancestor. Swapping them, as
		// in the third check below, gives 0.
		Assert.assertTrue(1 == wherewasi_dex.isSubclass(421L, activity_idx));
		// 424 is also in the activity list and gives 1 against the Activity type.
		Assert.assertTrue(1 == wherewasi_dex.isSubclass(424L, activity_idx));
		Assert.assertTrue(0 == wherewasi_dex.isSubclass(activity_idx, 424L));
		// 419 is not in the activity list, yet gives 2; its class def in testClassDefs names 423
		// as superclass.
		Assert.assertTrue(2 == wherewasi_dex.isSubclass(419L, activity_idx));
		// A pair with no Activity type in it: 391 against 365 gives 1.
		Assert.assertTrue(1 == wherewasi_dex.isSubclass(391L, 365L));
		// The Activity type against 365 gives 0 as well.
		Assert.assertTrue(0 == wherewasi_dex.isSubclass(activity_idx, 365L));
	}

}
