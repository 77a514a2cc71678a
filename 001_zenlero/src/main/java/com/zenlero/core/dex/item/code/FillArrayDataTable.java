package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Payload table read from the code stream. It is never executed and cannot be encoded.
 */
public class FillArrayDataTable extends Instruction {
	private final int ident;
	private final int element_width;
	private final long size;
	private final int[] data;

	/**
	 * The ident word is taken as already consumed, so ident is set to 0x0300 and only the width,
	 * the size and the data bytes are read.
	 */
	protected FillArrayDataTable(CodeItem item, int position,
			DexInputStream rawCode) throws IOException {
		super(item, position);
		this.ident = 0x0300;
		this.element_width = rawCode.read_ushort();
		this.size = rawCode.read_uint();
		// One int per byte. For example, width 4 and size 3 give 12 entries.
		this.data = new int[element_width * (int) size];
		for (int i = 0; i < data.length; i++)
			this.data[i] = rawCode.read();
		// an odd number of data bytes is padded with a 0x0 byte
		if (!(data.length % 2 == 0)) {
			// Reading the pad byte leaves the stream at the start of the next 16-bit unit.
			if (rawCode.read() != 0x0)
				throw new IOException(
						"fill-array-data: size*element_width is an odd integer and the data array does not end with 0x0");
		}
	}

	public FillArrayDataTable(int ident, int element_width, int size,
			int[] data, int position) {
		super(null, position);
		this.ident = ident;
		this.element_width = element_width;
		this.size = (long) size;
		// The caller's array is copied, so later changes to it do not affect this table.
		this.data = new int[data.length];
		for (int i = 0; i < this.data.length; i++)
			this.data[i] = data[i];
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FillArrayDataTable) {
			FillArrayDataTable other_item = (FillArrayDataTable) o;
			return (getPosition() == other_item.getPosition())
					&& (getNbWords() == other_item.getNbWords())
					&& (ident == other_item.ident)
					&& (element_width == other_item.element_width)
					&& (size == other_item.size)
					&& (data.length == other_item.data.length)
					&& Arrays.equals(data, other_item.data);
		}
		return false;
	}

	/**
	 * Gets the ith element of the table
	 * 
	 * @param i
	 *            An integer, the index of the element in the table
	 * @return An integer, the ith element of the table
	 */
	public int get(int i) {
		// i indexes bytes, not elements. With width 4, element j occupies bytes 4j to 4j+3.
		return data[i];
	}

	/**
	 * Gets the ident of the table
	 * 
	 * @return An integer, the ident of the table
	 */
	public int getIdent() {
		return ident;
	}

	/**
	 * Gets the element width of the table
	 * 
	 * @return An integer, the element width of the table
	 */
	public int getElementWidth() {
		return element_width;
	}

	/**
	 * Gets the size of the table
	 * 
	 * @return A long, the size of the table
	 */
	public long getSize() {
		return size;
	}

	@Override
	public int getOpcode() {
		return ident;
	}

	@Override
	public long getNbWords() {
		// 4 header units (ident, width, two for size) plus the data bytes rounded up to 16-bit
		// units. For example, width 4 and size 3 give 6 + 4 = 10, and width 1 and size 3 give 2 +
		// 4 = 6.
		return (size * element_width + 1) / 2 + 4;
	}

	/**
	 * Always produces a single sink state.
	 */
	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<State>();
		Printer printer = options.getPrinter();
		printer.printlnIfVerbose(sigma.showActivationStack());
		printer.printIfVerbose(this);
		printer.printIfVerbose(" -- this instruction is not handled yet");
		sigma.setSinkWithMessage(printer);
		printer.printlnIfVerbose();
		nextStates.add(sigma);
		return nextStates;
	}
	
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		throw new IllegalStateException("this instruction is not handled yet");
	}

	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		throw new IllegalStateException("this instruction is not handled yet");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("0x%x: FILL-ARRAY-DATA TABLE (element_width=%d, size=%d)",
				getPosition(), getElementWidth(), getSize()));
		// Each byte is printed as lowercase hex without zero padding; 10 is printed as \xa.
		for(int element : data)
			sb.append(String.format("\\x%x", element));
		return sb.toString();
	}

	@Override
	public String toStringInDex(Dex dex) {
		return toString();
	}
}
