package com.zenlero.core.dex.item.code;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each instruction format name to its size in 16-bit code units and decodes that format's
 * operands. The reads in each readArgs branch consume exactly the units after the first one, e.g.
 * 35c reads one ushort and two bytes, which is two more units, three in all.
 */
public class InsFormat {
	// format name -> number of 16-bit code units
	private static final Map<String, Integer> FORMAT = new HashMap<>();
	static {
		FORMAT.put("10x", 1);
		FORMAT.put("12x", 1);
		FORMAT.put("11n", 1);
		FORMAT.put("11x", 1);
		FORMAT.put("10t", 1);
		
		FORMAT.put("20t", 2);
		FORMAT.put("22x", 2);
		FORMAT.put("21t", 2);
		FORMAT.put("21s", 2);
		FORMAT.put("21h", 2);
		FORMAT.put("21c", 2);
		FORMAT.put("23x", 2);
		FORMAT.put("22b", 2);
		FORMAT.put("22t", 2);
		FORMAT.put("22s", 2);
		FORMAT.put("22c", 2);
		FORMAT.put("22cs", 2);

		FORMAT.put("30t", 3);
		FORMAT.put("32x", 3);
		FORMAT.put("31i", 3);
		FORMAT.put("31t", 3);
		FORMAT.put("31c", 3);
		FORMAT.put("35c", 3);
		FORMAT.put("35ms", 3);
		FORMAT.put("35fs", 3);
		FORMAT.put("3rc", 3);
		FORMAT.put("3rms", 3);
		FORMAT.put("3rfs", 3);
		FORMAT.put("51l", 5);
	}
	
	private final String format;
	private final int nbWords;

	public InsFormat(String format) {
		// Any name missing from the table, null included, is rejected here, so every instance has
		// a known size.
		Integer n = FORMAT.get(format); 
		if (n == null) {
			throw new IllegalArgumentException(String.format("unknown %s format", format));
		}
		this.format = format;
		this.nbWords = n;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof InsFormat) {
			InsFormat other = (InsFormat)o;
			if (format.equals(other.format) && nbWords == other.nbWords) {
				return true;
			}
			return false;
		}
		return false;
	}

	public String getFormat() { return format; }
	public int getNbWords() { return nbWords; }

	// byte == 8 bits
	// short/ushort == 16 bits (unsigned with ushort)
	// int/uint == 32 bits
	// long == 64 bits
	public void readArgs(int opcode, int arg, DexInputStream rawCode, List<Integer> registers, List<Long> operands) throws IOException {
		if ("10x".equals(format)) {
			// format: "00(8x)"
			// do nothing
		} else if ("12x".equals(format)) {
			// format: "B|A|...(4x,4x)"; parameters: vA, vB
			registers.add(arg & 0xF);
			// The high nibble of the arg byte is vB and the low nibble is vA.
			registers.add((arg & 0xF0) >>> 4);
		} else if ("11n".equals(format)) {
			// format: "B|A|...(4x,4s)"; parameters: vA, +B
			// i.e. const/4 vA, lit4
			registers.add(arg & 0xF);
			byte b = (byte)(arg & 0xF0);
			// Masking keeps the high nibble in the top of a byte so the signed shift sign-extends
			// it: nibble 0xF gives (byte)0xF0 = -16, and -16 >> 4 = -1.
			operands.add((long)(b >> 4));
		} else if ("11x".equals(format)) {
			// format: "AA"; parameters vAA
			registers.add(arg);
		} else if ("10t".equals(format)) {
			// format: "+AA"; parameters: +A
			// i.e. goto
			operands.add((long)arg);
		} else if ("20t".equals(format)) {
			// format: "00|+AAAA (8x, 16s)"
			// i.e. goto/16
			operands.add((long)rawCode.read_ushort()); // ushort or signed??
		} else if ("22x".equals(format)) {
			// format: "AA|BBBB (8x, 16x,  parameters: vAA, vBBBB)"
			registers.add(arg);
			// The second register is a full 16-bit number here, not a nibble or byte.
			registers.add(rawCode.read_ushort());
		} else if ("21t".equals(format)) {
			// format: "AA|+BBBB (8x, 16s parameters vAA, +BBBB)"
			registers.add(arg);
			operands.add((long)rawCode.read_ushort());
		} else if ("21s".equals(format)) {
			// format: "AA|#BBBB (8x,16x,  parameters vAA, #+BBBB)"
			registers.add(arg);
			operands.add((long)rawCode.read_short());
		} else if ("21h".equals(format)) {
			// format: "AA|#BBBB0000 (8x,16x,  parameters vAA, #+BBBB0000)"
			// i.e. const/high16, const-wide/high16 vAA, #+BBBB000000000000
			registers.add(arg);
			int BBBB = rawCode.read_ushort();
			if (opcode == 21) {
				// Opcode 21 takes the 32-bit int shift and the cast sign-extends it: BBBB 0x8000
				// gives 0x80000000, stored as -2147483648. Other opcodes shift the long into the
				// top 16 of 64 bits.
				operands.add((long)(BBBB << 16));
			} else {
				operands.add((long)BBBB << 48);
			}
		} else if ("21c".equals(format)) {
			// format: "AA|[BBBB (8x,16x,  parameters vAA, field@BBBB)"
			registers.add(arg);
			operands.add((long)rawCode.read_ushort());
		} else if ("23x".equals(format)) {
			// format: "AA|CC|BB (8x,8x,8x,  parameters vAA, vBB, vCC)"
			registers.add(arg);
			registers.add(rawCode.read());
			registers.add(rawCode.read());
		} else if ("22b".equals(format)) {
			// format: "AA|BB|+CC (8x,8s, parameters vAA, vBB, +CC)"
			registers.add(arg);
			registers.add(rawCode.read());
			operands.add((long)rawCode.read_byte());
		} else if ("22t".equals(format)) {
			// format: "B|A|CCCC (4x,4x, 16s,   parameters vA, vB, +CCCC)"
			registers.add(arg & 0xF);
			registers.add((arg & 0xF0) >>> 4);
			operands.add((long)rawCode.read_ushort());
		} else if ("22s".equals(format)) {
			// format: "B|A|#DDDD (4x,4x, 16s,   parameters vA, vB, #+DDDD)"
			// i.e. xor-int/lit16 vA, vB, #+DDDD
			registers.add(arg & 0xF);
			registers.add((arg & 0xF0) >>> 4);
			operands.add((long)rawCode.read_short());
		} else if ("22c".equals(format)) {
			// format: "B|A|[DDDD (4x,4x, 16x, parameters vA, vB, type/field@ref)"
			// i.e. instance-of vA, vB, type@DDDD
			registers.add(arg & 0xF);
			registers.add((arg & 0xF0) >>> 4);
			operands.add((long)rawCode.read_ushort());
		} else if ("22cs".equals(format)) {
			// format: "B|A|[DDDD (4x,4x, 16x, parameters vA, vB, field offset)"
			// . i.e. iget-quick vA, vB, field@CCCC
			registers.add(arg & 0xF);
			registers.add((arg & 0xF0) >>> 4);
			operands.add((long)rawCode.read_ushort());
		} else if ("30t".equals(format)) {
			// format: "00|+AAAAAAAA (8x, 32x parameters +AAAAAAAA)"
			int low = rawCode.read_ushort();
			int high = rawCode.read_ushort()  << 16;
			// The low unit comes first in the stream. The int result is sign-extended when cast:
			// low 0x0000 and high 0xFFFF give -65536.
			operands.add((long)(high | low));
		} else if ("32x".equals(format)) {
			// format: "AAAA|BBBB (16x,16x,  parameters vAAAA, vBBBB)"
			registers.add(rawCode.read_ushort());
			registers.add(rawCode.read_ushort());
		} else if ("31i".equals(format) || "31t".equals(format) || "31c".equals(format)) {
			// format: "AA|#BBBBBBBB (8x, 32x, parameters vAA, #+BBBBBBBB)"
			registers.add(arg);
			int low = rawCode.read_ushort();
			int high = rawCode.read_ushort()  << 16;
			operands.add((long)(high | low));
		} else if ("35c".equals(format)) {
			// format: "A|G|op BBBB F|E|D|C (4x,4x,16x, 4x,4x,4x,4x, parameters {vC,vD,vE,vF,vG}, kind@BBBB)"
			// A is the register count
			operands.add((long)rawCode.read_ushort());
			int ED = rawCode.read();
			int GF = rawCode.read();
			// The cases fall through on purpose. G is appended, then F, E, D and C are each
			// inserted at index 0, leaving the order vC,vD,vE,vF,vG. This assumes registers starts
			// empty, otherwise earlier entries end up after vC..vG.
			switch((arg & 0xF0) >>> 4) {
			case 5: registers.add(arg & 0xF);
			case 4: registers.add(0, (GF & 0xF0) >>> 4);
			case 3: registers.add(0, GF & 0xF);
			case 2: registers.add(0, (ED & 0xF0) >>> 4);
			case 1: registers.add(0, ED & 0xF);
			case 0: break;
			default: throw new IOException(String.format("unknown instruction \\x%x%x", arg, opcode));
			}
		} else if ("35ms".equals(format)) {
			// format: "A|G|op BBBB F|E|D|C (4x,4x,16x, 4x,4x,4x,4x, parameters {vC,vD,vE,vF,vG}, vtaboff@BBBB)"
			// a register count of 0 is rejected
			operands.add((long)rawCode.read_ushort());
			int ED = rawCode.read();
			int GF = rawCode.read();
			switch((arg & 0xF0) >>> 4) {
			case 5: registers.add(arg & 0xF);
			case 4: registers.add(0, (GF & 0xF0) >>> 4);
			case 3: registers.add(0, GF & 0xF);
			case 2: registers.add(0, (ED & 0xF0) >>> 4);
			case 1: registers.add(0, ED & 0xF); break;
			default: throw new IOException(String.format("unknown instruction \\x%x%x", arg, opcode));
			}
		} else if ("35fs".equals(format)) {
			// same register layout as 35c, but the index is read as two separate bytes
			// a register count of 0 is rejected
			operands.add((long)rawCode.read());
			operands.add((long)rawCode.read());
			int FE = rawCode.read();
			int HG = rawCode.read();
			switch((arg & 0xF0) >>> 4) {
			case 5: registers.add(arg & 0xF);
			case 4: registers.add(0, (HG & 0xF0) >>> 4);
			case 3: registers.add(0, HG & 0xF);
			case 2: registers.add(0, (FE & 0xF0) >>> 4);
			case 1: registers.add(0, FE & 0xF); break;
			default: throw new IOException(String.format("unknown instruction \\x%x%x", arg, opcode));
			}
		} else if ("3rc".equals(format)) {
			// format: "AA|op BBBB CCCC (8x, 16x,16x,   parameters{vCCCC .. vNNNN}, kind@BBBB)"
			operands.add((long)rawCode.read_ushort());
			int CCCC = rawCode.read_ushort();
			// AA registers starting at CCCC: CCCC=10 and arg=3 give v10,v11,v12. An arg of 0 adds
			// none.
			for(int i = 0; i < arg; i++) {
				registers.add(CCCC + i);
			}
		} else if ("3rms".equals(format)) {
			// format: "AA|op BBBB CCCC (8x, 16x,16x,   parameters{vCCCC .. vNNNN}, kind@BBBB)"
			operands.add((long)rawCode.read_ushort());
			int CCCC = rawCode.read_ushort();
			for(int i = 0; i < arg; i++) {
				registers.add(CCCC + i);
			}
		} else if ("3rfs".equals(format)) {
			// same register range as 3rc, but the index is read as two separate bytes
			operands.add((long)rawCode.read());
			operands.add((long)rawCode.read());
			int DDDD = rawCode.read_ushort();
			for(int i = 0; i < arg; i++) {
				registers.add(DDDD + i);
			}
		} else if ("51l".equals(format)) {
			// format: "AA|#BBBBBBBBBBBBBBBB (8x, 64x, parameters vAA, #+BBBBBBBBBBBBBBBB)"
			registers.add(arg);
			int low = rawCode.read_ushort();
			long mid1 = (long)rawCode.read_ushort() << 16;
			long mid2 = (long)rawCode.read_ushort() << 32;
			long high = (long)rawCode.read_ushort() << 48;
			// Units arrive lowest first, each shifted into its 16-bit slot of the 64-bit literal.
			operands.add(high | mid2 | mid1 | low);
		} else {
			// Reached only if a name is added to the table without a matching branch above.
			throw new IOException(String.format("unknown instruction format %s", format));
		}
	}
	
	@Override
	public String toString() {
		return String.format("FORMATTER(format=%s, nbWords=%d)", format, nbWords);
	}
}
