/*
 * Describes one Dalvik bytecode instruction and builds the right kind of instruction object from a
 * raw opcode. Two static tables map every opcode from 0x00 to 0xff to a mnemonic and a format
 * code. getInstance picks a concrete subclass, or another factory, by opcode range. The protected
 * constructor then looks up the mnemonic and format and lets InsFormat.readArgs fill the register
 * and operand lists from the code stream. The getters, equals and toString work only on those
 * stored values.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base for each standard (non-payload) instruction. It holds the opcode, the mnemonic, the parsed
 * format, and the decoded registers and operands in the order readArgs produced them.
 */
public abstract class StandardInstruction extends Instruction {

	/**
	 * Keyed by opcode. The static block fills every key from 0x00 to 0xff, so a lookup for a
	 * one-byte opcode never returns null; any key outside that range gets null from both this map
	 * and FORMAT.
	 */
	private static final Map<Integer, String> MNEMONIC = new HashMap<Integer, String>();
	/**
	 * Holds Dalvik format identifiers such as "12x" or "35c". In that naming the first digit is
	 * the number of 16-bit code units and the second is the number of registers, so "35c" spans
	 * three units and names up to five registers.
	 */
	private static final Map<Integer, String> FORMAT = new HashMap<Integer, String>();

	static {
		MNEMONIC.put(0x00, "nop");
		FORMAT.put(0x00, "10x");
		MNEMONIC.put(0x01, "move");
		FORMAT.put(0x01, "12x");
		MNEMONIC.put(0x02, "move/from16");
		FORMAT.put(0x02, "22x");
		MNEMONIC.put(0x03, "move/16");
		FORMAT.put(0x03, "32x");
		MNEMONIC.put(0x04, "move-wide");
		FORMAT.put(0x04, "12x");
		MNEMONIC.put(0x05, "move-wide/from16");
		FORMAT.put(0x05, "22x");
		MNEMONIC.put(0x06, "move-wide/16");
		FORMAT.put(0x06, "32x");
		MNEMONIC.put(0x07, "move-object");
		FORMAT.put(0x07, "12x");
		MNEMONIC.put(0x08, "move-object/from16");
		FORMAT.put(0x08, "22x");
		MNEMONIC.put(0x09, "move-object/16");
		FORMAT.put(0x09, "32x");
		MNEMONIC.put(0x0a, "move-result");
		FORMAT.put(0x0a, "11x");
		MNEMONIC.put(0x0b, "move-result-wide");
		FORMAT.put(0x0b, "11x");
		MNEMONIC.put(0x0c, "move-result-object");
		FORMAT.put(0x0c, "11x");
		MNEMONIC.put(0x0d, "move-exception");
		FORMAT.put(0x0d, "11x");
		MNEMONIC.put(0x0e, "return-void");
		FORMAT.put(0x0e, "10x");
		MNEMONIC.put(0x0f, "return");
		FORMAT.put(0x0f, "11x");
		MNEMONIC.put(0x10, "return-wide");
		FORMAT.put(0x10, "11x");
		MNEMONIC.put(0x11, "return-object");
		FORMAT.put(0x11, "11x");
		MNEMONIC.put(0x12, "const/4");
		FORMAT.put(0x12, "11n");
		MNEMONIC.put(0x13, "const/16");
		FORMAT.put(0x13, "21s");
		MNEMONIC.put(0x14, "const");
		FORMAT.put(0x14, "31i");
		MNEMONIC.put(0x15, "const/high16");
		FORMAT.put(0x15, "21h");
		MNEMONIC.put(0x16, "const-wide/16");
		FORMAT.put(0x16, "21s");
		MNEMONIC.put(0x17, "const-wide/32");
		FORMAT.put(0x17, "31i");
		MNEMONIC.put(0x18, "const-wide");
		FORMAT.put(0x18, "51l");
		MNEMONIC.put(0x19, "const-wide/high16");
		FORMAT.put(0x19, "21h");
		MNEMONIC.put(0x1a, "const-string");
		FORMAT.put(0x1a, "21c");
		MNEMONIC.put(0x1b, "const-string/jumbo");
		FORMAT.put(0x1b, "31c");
		MNEMONIC.put(0x1c, "const-class");
		FORMAT.put(0x1c, "21c");
		MNEMONIC.put(0x1d, "monitor-enter");
		FORMAT.put(0x1d, "11x");
		MNEMONIC.put(0x1e, "monitor-exit");
		FORMAT.put(0x1e, "11x");
		MNEMONIC.put(0x1f, "check-cast");
		FORMAT.put(0x1f, "21c");
		MNEMONIC.put(0x20, "instance-of");
		FORMAT.put(0x20, "22c");
		MNEMONIC.put(0x21, "array-length");
		FORMAT.put(0x21, "12x");
		MNEMONIC.put(0x22, "new-instance");
		FORMAT.put(0x22, "21c");
		MNEMONIC.put(0x23, "new-array");
		FORMAT.put(0x23, "22c");
		MNEMONIC.put(0x24, "filled-new-array");
		FORMAT.put(0x24, "35c");
		MNEMONIC.put(0x25, "filled-new-array/range");
		FORMAT.put(0x25, "3rc");
		MNEMONIC.put(0x26, "fill-array-data");
		FORMAT.put(0x26, "31t");
		MNEMONIC.put(0x27, "throw");
		FORMAT.put(0x27, "11x");
		MNEMONIC.put(0x28, "goto");
		FORMAT.put(0x28, "10t");
		MNEMONIC.put(0x29, "goto/16");
		FORMAT.put(0x29, "20t");
		MNEMONIC.put(0x2a, "goto/32");
		FORMAT.put(0x2a, "30t");
		MNEMONIC.put(0x2b, "packed-switch");
		FORMAT.put(0x2b, "31t");
		MNEMONIC.put(0x2c, "sparse-switch");
		FORMAT.put(0x2c, "31t");
		MNEMONIC.put(0x2d, "cmpl-float");
		FORMAT.put(0x2d, "23x");
		MNEMONIC.put(0x2e, "cmpg-float");
		FORMAT.put(0x2e, "23x");
		MNEMONIC.put(0x2f, "cmpl-double");
		FORMAT.put(0x2f, "23x");
		MNEMONIC.put(0x30, "cmpg-double");
		FORMAT.put(0x30, "23x");
		MNEMONIC.put(0x31, "cmp-long");
		FORMAT.put(0x31, "23x");
		MNEMONIC.put(0x32, "if-eq");
		FORMAT.put(0x32, "22t");
		MNEMONIC.put(0x33, "if-ne");
		FORMAT.put(0x33, "22t");
		MNEMONIC.put(0x34, "if-lt");
		FORMAT.put(0x34, "22t");
		MNEMONIC.put(0x35, "if-ge");
		FORMAT.put(0x35, "22t");
		MNEMONIC.put(0x36, "if-gt");
		FORMAT.put(0x36, "22t");
		MNEMONIC.put(0x37, "if-le");
		FORMAT.put(0x37, "22t");
		MNEMONIC.put(0x38, "if-eqz");
		FORMAT.put(0x38, "21t");
		MNEMONIC.put(0x39, "if-nez");
		FORMAT.put(0x39, "21t");
		MNEMONIC.put(0x3a, "if-ltz");
		FORMAT.put(0x3a, "21t");
		MNEMONIC.put(0x3b, "if-gez");
		FORMAT.put(0x3b, "21t");
		MNEMONIC.put(0x3c, "if-gtz");
		FORMAT.put(0x3c, "21t");
		MNEMONIC.put(0x3d, "if-lez");
		FORMAT.put(0x3d, "21t");
		// Opcodes 0x3e to 0x43 get the mnemonic "nop" and the one-unit format "10x", which keeps
		// the table free of gaps. The factory below still sends them to UnhandledInstruction,
		// because only 0x00 maps to NOP there.
		for (int i = 0x3e; i <= 0x43; i++) {
			MNEMONIC.put(i, "nop");
		}
		for (int i = 0x3e; i <= 0x43; i++) {
			FORMAT.put(i, "10x");
		}
		MNEMONIC.put(0x44, "aget");
		FORMAT.put(0x44, "23x");
		MNEMONIC.put(0x45, "aget-wide");
		FORMAT.put(0x45, "23x");
		MNEMONIC.put(0x46, "aget-object");
		FORMAT.put(0x46, "23x");
		MNEMONIC.put(0x47, "aget-boolean");
		FORMAT.put(0x47, "23x");
		MNEMONIC.put(0x48, "aget-byte");
		FORMAT.put(0x48, "23x");
		MNEMONIC.put(0x49, "aget-char");
		FORMAT.put(0x49, "23x");
		MNEMONIC.put(0x4a, "aget-short");
		FORMAT.put(0x4a, "23x");
		MNEMONIC.put(0x4b, "aput");
		FORMAT.put(0x4b, "23x");
		MNEMONIC.put(0x4c, "aput-wide");
		FORMAT.put(0x4c, "23x");
		MNEMONIC.put(0x4d, "aput-object");
		FORMAT.put(0x4d, "23x");
		MNEMONIC.put(0x4e, "aput-boolean");
		FORMAT.put(0x4e, "23x");
		MNEMONIC.put(0x4f, "aput-byte");
		FORMAT.put(0x4f, "23x");
		MNEMONIC.put(0x50, "aput-char");
		FORMAT.put(0x50, "23x");
		MNEMONIC.put(0x51, "aput-short");
		FORMAT.put(0x51, "23x");
		MNEMONIC.put(0x52, "iget");
		FORMAT.put(0x52, "22c");
		MNEMONIC.put(0x53, "iget-wide");
		FORMAT.put(0x53, "22c");
		MNEMONIC.put(0x54, "iget-object");
		FORMAT.put(0x54, "22c");
		MNEMONIC.put(0x55, "iget-boolean");
		FORMAT.put(0x55, "22c");
		MNEMONIC.put(0x56, "iget-byte");
		FORMAT.put(0x56, "22c");
		MNEMONIC.put(0x57, "iget-char");
		FORMAT.put(0x57, "22c");
		MNEMONIC.put(0x58, "iget-short");
		FORMAT.put(0x58, "22c");
		MNEMONIC.put(0x59, "iput");
		FORMAT.put(0x59, "22c");
		MNEMONIC.put(0x5a, "iput-wide");
		FORMAT.put(0x5a, "22c");
		MNEMONIC.put(0x5b, "iput-object");
		FORMAT.put(0x5b, "22c");
		MNEMONIC.put(0x5c, "iput-boolean");
		FORMAT.put(0x5c, "22c");
		MNEMONIC.put(0x5d, "iput-byte");
		FORMAT.put(0x5d, "22c");
		MNEMONIC.put(0x5e, "iput-char");
		FORMAT.put(0x5e, "22c");
		MNEMONIC.put(0x5f, "iput-short");
		FORMAT.put(0x5f, "22c");
		MNEMONIC.put(0x60, "sget");
		FORMAT.put(0x60, "21c");
		MNEMONIC.put(0x61, "sget-wide");
		FORMAT.put(0x61, "21c");
		MNEMONIC.put(0x62, "sget-object");
		FORMAT.put(0x62, "21c");
		MNEMONIC.put(0x63, "sget-boolean");
		FORMAT.put(0x63, "21c");
		MNEMONIC.put(0x64, "sget-byte");
		FORMAT.put(0x64, "21c");
		MNEMONIC.put(0x65, "sget-char");
		FORMAT.put(0x65, "21c");
		MNEMONIC.put(0x66, "sget-short");
		FORMAT.put(0x66, "21c");
		MNEMONIC.put(0x67, "sput");
		FORMAT.put(0x67, "21c");
		MNEMONIC.put(0x68, "sput-wide");
		FORMAT.put(0x68, "21c");
		MNEMONIC.put(0x69, "sput-object");
		FORMAT.put(0x69, "21c");
		MNEMONIC.put(0x6a, "sput-boolean");
		FORMAT.put(0x6a, "21c");
		MNEMONIC.put(0x6b, "sput-byte");
		FORMAT.put(0x6b, "21c");
		MNEMONIC.put(0x6c, "sput-char");
		FORMAT.put(0x6c, "21c");
		MNEMONIC.put(0x6d, "sput-short");
		FORMAT.put(0x6d, "21c");
		MNEMONIC.put(0x6e, "invoke-virtual");
		FORMAT.put(0x6e, "35c");
		MNEMONIC.put(0x6f, "invoke-super");
		FORMAT.put(0x6f, "35c");
		MNEMONIC.put(0x70, "invoke-direct");
		FORMAT.put(0x70, "35c");
		MNEMONIC.put(0x71, "invoke-static");
		FORMAT.put(0x71, "35c");
		MNEMONIC.put(0x72, "invoke-interface");
		FORMAT.put(0x72, "35c");
		// 0x73 is filled the same way as the other gaps, as a one-unit "nop".
		MNEMONIC.put(0x73, "nop");
		FORMAT.put(0x73, "10x");
		MNEMONIC.put(0x74, "invoke-virtual/range");
		FORMAT.put(0x74, "3rc");
		MNEMONIC.put(0x75, "invoke-super/range");
		FORMAT.put(0x75, "3rc");
		MNEMONIC.put(0x76, "invoke-direct/range");
		FORMAT.put(0x76, "3rc");
		MNEMONIC.put(0x77, "invoke-static/range");
		FORMAT.put(0x77, "3rc");
		MNEMONIC.put(0x78, "invoke-interface/range");
		FORMAT.put(0x78, "3rc");
		// 0x79 and 0x7a are gap fillers as well; the factory does not treat them as NOP.
		MNEMONIC.put(0x79, "nop");
		FORMAT.put(0x79, "10x");
		MNEMONIC.put(0x7a, "nop");
		FORMAT.put(0x7a, "10x");
		MNEMONIC.put(0x7b, "neg-int");
		FORMAT.put(0x7b, "12x");
		MNEMONIC.put(0x7c, "not-int");
		FORMAT.put(0x7c, "12x");
		MNEMONIC.put(0x7d, "neg-long");
		FORMAT.put(0x7d, "12x");
		MNEMONIC.put(0x7e, "not-long");
		FORMAT.put(0x7e, "12x");
		MNEMONIC.put(0x7f, "neg-float");
		FORMAT.put(0x7f, "12x");
		MNEMONIC.put(0x80, "neg-double");
		FORMAT.put(0x80, "12x");
		MNEMONIC.put(0x81, "int-to-long");
		FORMAT.put(0x81, "12x");
		MNEMONIC.put(0x82, "int-to-float");
		FORMAT.put(0x82, "12x");
		MNEMONIC.put(0x83, "int-to-double");
		FORMAT.put(0x83, "12x");
		MNEMONIC.put(0x84, "long-to-int");
		FORMAT.put(0x84, "12x");
		MNEMONIC.put(0x85, "long-to-float");
		FORMAT.put(0x85, "12x");
		MNEMONIC.put(0x86, "long-to-double");
		FORMAT.put(0x86, "12x");
		MNEMONIC.put(0x87, "float-to-int");
		FORMAT.put(0x87, "12x");
		MNEMONIC.put(0x88, "float-to-long");
		FORMAT.put(0x88, "12x");
		MNEMONIC.put(0x89, "float-to-double");
		FORMAT.put(0x89, "12x");
		MNEMONIC.put(0x8a, "double-to-int");
		FORMAT.put(0x8a, "12x");
		MNEMONIC.put(0x8b, "double-to-long");
		FORMAT.put(0x8b, "12x");
		MNEMONIC.put(0x8c, "double-to-float");
		FORMAT.put(0x8c, "12x");
		MNEMONIC.put(0x8d, "int-to-byte");
		FORMAT.put(0x8d, "12x");
		MNEMONIC.put(0x8e, "int-to-char");
		FORMAT.put(0x8e, "12x");
		MNEMONIC.put(0x8f, "int-to-short");
		FORMAT.put(0x8f, "12x");
		MNEMONIC.put(0x90, "add-int");
		FORMAT.put(0x90, "23x");
		MNEMONIC.put(0x91, "sub-int");
		FORMAT.put(0x91, "23x");
		MNEMONIC.put(0x92, "mul-int");
		FORMAT.put(0x92, "23x");
		MNEMONIC.put(0x93, "div-int");
		FORMAT.put(0x93, "23x");
		MNEMONIC.put(0x94, "rem-int");
		FORMAT.put(0x94, "23x");
		MNEMONIC.put(0x95, "and-int");
		FORMAT.put(0x95, "23x");
		MNEMONIC.put(0x96, "or-int");
		FORMAT.put(0x96, "23x");
		MNEMONIC.put(0x97, "xor-int");
		FORMAT.put(0x97, "23x");
		MNEMONIC.put(0x98, "shl-int");
		FORMAT.put(0x98, "23x");
		MNEMONIC.put(0x99, "shr-int");
		FORMAT.put(0x99, "23x");
		MNEMONIC.put(0x9a, "ushr-int");
		FORMAT.put(0x9a, "23x");
		MNEMONIC.put(0x9b, "add-long");
		FORMAT.put(0x9b, "23x");
		MNEMONIC.put(0x9c, "sub-long");
		FORMAT.put(0x9c, "23x");
		MNEMONIC.put(0x9d, "mul-long");
		FORMAT.put(0x9d, "23x");
		MNEMONIC.put(0x9e, "div-long");
		FORMAT.put(0x9e, "23x");
		MNEMONIC.put(0x9f, "rem-long");
		FORMAT.put(0x9f, "23x");
		MNEMONIC.put(0xa0, "and-long");
		FORMAT.put(0xa0, "23x");
		MNEMONIC.put(0xa1, "or-long");
		FORMAT.put(0xa1, "23x");
		MNEMONIC.put(0xa2, "xor-long");
		FORMAT.put(0xa2, "23x");
		MNEMONIC.put(0xa3, "shl-long");
		FORMAT.put(0xa3, "23x");
		MNEMONIC.put(0xa4, "shr-long");
		FORMAT.put(0xa4, "23x");
		MNEMONIC.put(0xa5, "ushr-long");
		FORMAT.put(0xa5, "23x");
		MNEMONIC.put(0xa6, "add-float");
		FORMAT.put(0xa6, "23x");
		MNEMONIC.put(0xa7, "sub-float");
		FORMAT.put(0xa7, "23x");
		MNEMONIC.put(0xa8, "mul-float");
		FORMAT.put(0xa8, "23x");
		MNEMONIC.put(0xa9, "div-float");
		FORMAT.put(0xa9, "23x");
		MNEMONIC.put(0xaa, "rem-float");
		FORMAT.put(0xaa, "23x");
		MNEMONIC.put(0xab, "add-double");
		FORMAT.put(0xab, "23x");
		MNEMONIC.put(0xac, "sub-double");
		FORMAT.put(0xac, "23x");
		MNEMONIC.put(0xad, "mul-double");
		FORMAT.put(0xad, "23x");
		MNEMONIC.put(0xae, "div-double");
		FORMAT.put(0xae, "23x");
		MNEMONIC.put(0xaf, "rem-double");
		FORMAT.put(0xaf, "23x");
		MNEMONIC.put(0xb0, "add-int/2addr");
		FORMAT.put(0xb0, "12x");
		MNEMONIC.put(0xb1, "sub-int/2addr");
		FORMAT.put(0xb1, "12x");
		MNEMONIC.put(0xb2, "mul-int/2addr");
		FORMAT.put(0xb2, "12x");
		MNEMONIC.put(0xb3, "div-int/2addr");
		FORMAT.put(0xb3, "12x");
		MNEMONIC.put(0xb4, "rem-int/2addr");
		FORMAT.put(0xb4, "12x");
		MNEMONIC.put(0xb5, "and-int/2addr");
		FORMAT.put(0xb5, "12x");
		MNEMONIC.put(0xb6, "or-int/2addr");
		FORMAT.put(0xb6, "12x");
		MNEMONIC.put(0xb7, "xor-int/2addr");
		FORMAT.put(0xb7, "12x");
		MNEMONIC.put(0xb8, "shl-int/2addr");
		FORMAT.put(0xb8, "12x");
		MNEMONIC.put(0xb9, "shr-int/2addr");
		FORMAT.put(0xb9, "12x");
		MNEMONIC.put(0xba, "ushr-int/2addr");
		FORMAT.put(0xba, "12x");
		MNEMONIC.put(0xbb, "add-long/2addr");
		FORMAT.put(0xbb, "12x");
		MNEMONIC.put(0xbc, "sub-long/2addr");
		FORMAT.put(0xbc, "12x");
		MNEMONIC.put(0xbd, "mul-long/2addr");
		FORMAT.put(0xbd, "12x");
		MNEMONIC.put(0xbe, "div-long/2addr");
		FORMAT.put(0xbe, "12x");
		MNEMONIC.put(0xbf, "rem-long/2addr");
		FORMAT.put(0xbf, "12x");
		MNEMONIC.put(0xc0, "and-long/2addr");
		FORMAT.put(0xc0, "12x");
		MNEMONIC.put(0xc1, "or-long/2addr");
		FORMAT.put(0xc1, "12x");
		MNEMONIC.put(0xc2, "xor-long/2addr");
		FORMAT.put(0xc2, "12x");
		MNEMONIC.put(0xc3, "shl-long/2addr");
		FORMAT.put(0xc3, "12x");
		MNEMONIC.put(0xc4, "shr-long/2addr");
		FORMAT.put(0xc4, "12x");
		MNEMONIC.put(0xc5, "ushr-long/2addr");
		FORMAT.put(0xc5, "12x");
		MNEMONIC.put(0xc6, "add-float/2addr");
		FORMAT.put(0xc6, "12x");
		MNEMONIC.put(0xc7, "sub-float/2addr");
		FORMAT.put(0xc7, "12x");
		MNEMONIC.put(0xc8, "mul-float/2addr");
		FORMAT.put(0xc8, "12x");
		MNEMONIC.put(0xc9, "div-float/2addr");
		FORMAT.put(0xc9, "12x");
		MNEMONIC.put(0xca, "rem-float/2addr");
		FORMAT.put(0xca, "12x");
		MNEMONIC.put(0xcb, "add-double/2addr");
		FORMAT.put(0xcb, "12x");
		MNEMONIC.put(0xcc, "sub-double/2addr");
		FORMAT.put(0xcc, "12x");
		MNEMONIC.put(0xcd, "mul-double/2addr");
		FORMAT.put(0xcd, "12x");
		MNEMONIC.put(0xce, "div-double/2addr");
		FORMAT.put(0xce, "12x");
		MNEMONIC.put(0xcf, "rem-double/2addr");
		FORMAT.put(0xcf, "12x");
		MNEMONIC.put(0xd0, "add-int/lit16");
		FORMAT.put(0xd0, "22s");
		MNEMONIC.put(0xd1, "rsub-int");
		FORMAT.put(0xd1, "22s");
		MNEMONIC.put(0xd2, "mul-int/lit16");
		FORMAT.put(0xd2, "22s");
		MNEMONIC.put(0xd3, "div-int/lit16");
		FORMAT.put(0xd3, "22s");
		MNEMONIC.put(0xd4, "rem-int/lit16");
		FORMAT.put(0xd4, "22s");
		MNEMONIC.put(0xd5, "and-int/lit16");
		FORMAT.put(0xd5, "22s");
		MNEMONIC.put(0xd6, "or-int/lit16");
		FORMAT.put(0xd6, "22s");
		MNEMONIC.put(0xd7, "xor-int/lit16");
		FORMAT.put(0xd7, "22s");
		MNEMONIC.put(0xd8, "add-int/lit8");
		FORMAT.put(0xd8, "22b");
		MNEMONIC.put(0xd9, "rsub-int/lit8");
		FORMAT.put(0xd9, "22b");
		MNEMONIC.put(0xda, "mul-int/lit8");
		FORMAT.put(0xda, "22b");
		MNEMONIC.put(0xdb, "div-int/lit8");
		FORMAT.put(0xdb, "22b");
		MNEMONIC.put(0xdc, "rem-int/lit8");
		FORMAT.put(0xdc, "22b");
		MNEMONIC.put(0xdd, "and-int/lit8");
		FORMAT.put(0xdd, "22b");
		MNEMONIC.put(0xde, "or-int/lit8");
		FORMAT.put(0xde, "22b");
		MNEMONIC.put(0xdf, "xor-int/lit8");
		FORMAT.put(0xdf, "22b");
		MNEMONIC.put(0xe0, "shl-int/lit8");
		FORMAT.put(0xe0, "22b");
		MNEMONIC.put(0xe1, "shr-int/lit8");
		FORMAT.put(0xe1, "22b");
		MNEMONIC.put(0xe2, "ushr-int/lit8");
		FORMAT.put(0xe2, "22b");
		// 0xe3 to 0xff finish the table as one-unit "nop" entries, so the two maps end up with
		// exactly 256 keys each.
		for (int i = 0xe3; i <= 0xff; i++) {
			MNEMONIC.put(i, "nop");
		}
		for (int i = 0xe3; i <= 0xff; i++) {
			FORMAT.put(i, "10x");
		}
	}

	/**
	 * Picks the concrete class by checking opcode ranges in order and passes every argument
	 * through unchanged. Branches, switches and fill-array-data go to
	 * TargetInstruction.getInstance, and the invoke family goes to InvokeInstruction.getInstance.
	 * Any opcode not listed, for example 0x0d move-exception, 0x1d monitor-enter, 0x27 throw or
	 * 0x92 mul-int, becomes an UnhandledInstruction. Because construction reads the instruction's
	 * arguments from rawCode, calling this advances the stream.
	 */
	public static Instruction getInstance(int opcode, int arg, CodeItem item,
			int position, DexInputStream rawCode) throws IOException {
		Instruction ins = null;
		// Only 0x00 yields NOP; the other opcodes that the tables call "nop" reach the final else
		// branch.
		if (opcode == 0x00) {
			ins = new NOP(opcode, arg, item, position, rawCode);
		} else if (0x01 <= opcode && opcode <= 0x09) {
			ins = new MOVE(opcode, arg, item, position, rawCode);
		} else if (0x0a <= opcode && opcode <= 0x0c) {
			ins = new MOVERESULT(opcode, arg, item, position, rawCode);
		} else if (opcode == 0x0e) {
			ins = new RETURNVOID(opcode, arg, item, position, rawCode);
		} else if (0x0f <= opcode && opcode <= 0x11) {
			ins = new RETURN(opcode, arg, item, position, rawCode);
		} else if (0x12 <= opcode && opcode <= 0x1c) {
			ins = new CONST(opcode, arg, item, position, rawCode);
		} else if (opcode == 0x1f) {
			ins = new CAST(opcode, arg, item, position, rawCode);
		} else if (opcode == 0x20) {
			ins = new INSTANCEOF(opcode, arg, item, position, rawCode);
		} else if (opcode == 0x21) {
			ins = new ARRAYLENGTH(opcode, arg, item, position, rawCode);
		} else if (opcode == 0x22) {
			ins = new NEWINSTANCE(opcode, arg, item, position, rawCode);
		} else if (opcode == 0x23) {
			ins = new NEWARRAY(opcode, arg, item, position, rawCode);
		} else if (opcode == 0x26
				|| (0x28 <= opcode && opcode <= 0x2c)
				|| (0x32 <= opcode && opcode <= 0x3d)) {
			ins = TargetInstruction.getInstance(opcode, arg, item, position,
					rawCode);
		} else if (0x2d <= opcode && opcode <= 0x31) {
			ins = new CMP(opcode, arg, item, position, rawCode);
		} else if (0x44 <= opcode && opcode <= 0x4a) {
			ins = new AGET(opcode, arg, item, position, rawCode);
		} else if (0x4b <= opcode && opcode <= 0x51) {
			ins = new APUT(opcode, arg, item, position, rawCode);
		} else if (0x52 <= opcode && opcode <= 0x58) {
			ins = new IGET(opcode, arg, item, position, rawCode);
		} else if (0x59 <= opcode && opcode <= 0x5f) {
			ins = new IPUT(opcode, arg, item, position, rawCode);
		} else if (0x60 <= opcode && opcode <= 0x66) {
			ins = new SGET(opcode, arg, item, position, rawCode);
		} else if (0x67 <= opcode && opcode <= 0x6d) {
			ins = new SPUT(opcode, arg, item, position, rawCode);
		} else if ((0x6e <= opcode && opcode <= 0x72)
				|| (0x74 <= opcode && opcode <= 0x78)) {
			ins = InvokeInstruction.getInstance(opcode, arg, item, position,
					rawCode);
		} else if (0x7b <= opcode && opcode <= 0x8f) {
			ins = new UNARYOP(opcode, arg, item, position, rawCode);
		} else if (opcode == 0x90 || opcode == 0x9b || opcode == 0xa6
				|| opcode == 0xab || opcode == 0xb0 || opcode == 0xbb
				|| opcode == 0xc6 || opcode == 0xcb || opcode == 0xd0
				|| opcode == 0xd8) {
			ins = new ADD(opcode, arg, item, position, rawCode);
		} else if (opcode == 0x91 || opcode == 0x9c || opcode == 0xa7
				|| opcode == 0xac || opcode == 0xb1 || opcode == 0xbc
				|| opcode == 0xc7 || opcode == 0xcc || opcode == 0xd1
				|| opcode == 0xd9) {
			ins = new SUB(opcode, arg, item, position, rawCode);
		} else {
			ins = new UnhandledInstruction(opcode, arg, item, position, rawCode);
		}
		return ins;
	}

	/**
	 * The raw one-byte opcode; getInstance only passes values it has range-checked.
	 */
	private final int opcode;
	/**
	 * Taken from MNEMONIC when decoded from a code stream, or given by the caller of the public
	 * constructor.
	 */
	private final String mnemonic;
	/**
	 * The parsed format wrapper. It drives argument reading in the protected constructor and the
	 * word count in getNbWords.
	 */
	private final InsFormat format;
	/**
	 * Register numbers in the order readArgs appended them, or in the caller's array order.
	 * toString prints them in this order.
	 */
	private final List<Integer> registers = new ArrayList<Integer>();
	/**
	 * Literals, indices or offsets, stored as long so that 51l wide constants fit.
	 */
	private final List<Long> operands = new ArrayList<Long>();

	/**
	 * The field initializers for registers and operands run after super returns and before this
	 * body, so both lists exist and are empty when readArgs appends to them. The mnemonic and
	 * format always come from the tables here; the stored opcode and the format that drives
	 * readArgs therefore always agree.
	 */
	protected StandardInstruction(int opcode, int arg, CodeItem item,
			int position, DexInputStream rawCode) throws IOException {
		super(item, position);
		this.opcode = opcode;
		this.mnemonic = MNEMONIC.get(this.opcode);
		this.format = new InsFormat(FORMAT.get(this.opcode));
		format.readArgs(opcode, arg, rawCode, registers, operands);
	}

	/**
	 * Builds an instruction from explicit values without reading any code. The code item is null,
	 * and the mnemonic and format are not checked against the opcode tables. The arrays are copied
	 * element by element, so later changes to them do not affect this instruction. A null array
	 * throws NullPointerException at its length check.
	 */
	public StandardInstruction(int opcode, String mnemonic, String format,
			int[] registers, long[] operands, int position) throws IOException {
		super(null, position);
		this.opcode = opcode;
		this.mnemonic = mnemonic;
		this.format = new InsFormat(format);
		for (int i = 0; i < registers.length; i++) {
			this.registers.add(registers[i]);
		}
		for (int i = 0; i < operands.length; i++) {
			this.operands.add(operands[i]);
		}
	}

	/**
	 * Two instructions are equal when position, opcode, mnemonic, format, registers and operands
	 * all match. The owning code item is not compared, and any StandardInstruction subclass is
	 * accepted, so equal fields at the same position in two methods compare equal. List equality
	 * checks order, so registers [1, 2] differ from [2, 1].
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof StandardInstruction) {
			StandardInstruction otherInstruction = (StandardInstruction) o;
			if (this.getPosition() == otherInstruction.getPosition()
					&& this.opcode == otherInstruction.opcode
					&& this.mnemonic.equals(otherInstruction.mnemonic)
					&& this.format.equals(otherInstruction.format)
					&& this.registers.equals(otherInstruction.registers)
					&& this.operands.equals(otherInstruction.operands)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public int getOpcode() {
		return opcode;
	}

	public String getMnemonic() {
		return mnemonic;
	}

	/**
	 * Returns the format string held by InsFormat, for example "23x" for add-int.
	 */
	public String getFormat() {
		return format.getFormat();
	}

	/**
	 * Builds a fresh array on each call, so writing into it leaves the instruction unchanged.
	 */
	public int[] getAllRegisters() {
		int[] args = new int[registers.size()];
		int i = 0;
		for (int reg : registers) {
			args[i++] = reg;
		}
		return args;
	}

	/**
	 * An index outside 0 to getNumberOfRegisters()-1 throws IndexOutOfBoundsException from the
	 * list.
	 */
	public int getRegister(int index) {
		return registers.get(index);
	}

	public int getNumberOfRegisters() {
		return registers.size();
	}

	/**
	 * Iterates over the live list; calling remove() on this iterator deletes the register from the
	 * instruction itself.
	 */
	public Iterator<Integer> getRegistersIterator() {
		return registers.iterator();
	}

	/**
	 * Unboxes into a fresh array, like getAllRegisters, so callers cannot change the stored
	 * operands through it.
	 */
	public long[] getAllOperands() {
		long[] args = new long[operands.size()];
		int i = 0;
		for (long op : operands) {
			args[i++] = op;
		}
		return args;
	}

	/**
	 * The same bounds rule as getRegister: valid indices run from 0 to getNumberOfOperands()-1.
	 */
	public long getOperand(int index) {
		return operands.get(index);
	}

	public int getNumberOfOperands() {
		return operands.size();
	}

	/**
	 * Like getRegistersIterator, remove() here changes the stored operands.
	 */
	public Iterator<Long> getOperandsIterator() {
		return operands.iterator();
	}

	/**
	 * The instruction length in 16-bit code units comes from InsFormat for this format, not from
	 * the number of registers or operands read.
	 */
	@Override
	public long getNbWords() {
		return format.getNbWords();
	}

	/**
	 * Prints the activation stack of the given state, then this instruction. Both go through the
	 * printer's verbose-only methods, so nothing appears unless verbose output is on.
	 */
	protected void setUpBeforeRunning(Apk apk, Options options, State sigma) {
		// printing the current values of the sigma state
		Printer printer = options.getPrinter();
		printer.printlnIfVerbose(sigma.showActivationStack());
		// printing the instruction to be executed
		printer.printIfVerbose(this);
	}

	/**
	 * Example: a move at position 0x10 with registers 1 and 2 prints "0x10: move v1 v2". Registers
	 * are decimal and operands are hex, and %x on a long prints two's complement, so an operand of
	 * -1 appears as 0xffffffffffffffff.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("0x%x: %s", getPosition(), mnemonic));
		for (int reg : registers) {
			sb.append(String.format(" v%d", reg));
		}
		for (long op : operands) {
			sb.append(String.format(" 0x%x", op));
		}
		return sb.toString();
	}

	/**
	 * The dex argument is ignored, so index operands print as raw hex numbers here; resolving them
	 * to names would need an override.
	 */
	@Override
	public String toStringInDex(Dex dex) {
		return toString();
	}

}
