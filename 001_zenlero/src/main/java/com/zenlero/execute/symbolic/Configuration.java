/*
 * Models one method activation for symbolic execution: the code being run, a program counter into
 * it and a register file sized from the code's register count. Copies get their own register array
 * and program counter.
 */
package com.zenlero.execute.symbolic;

import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.code.Instruction;
import com.zenlero.execute.symbolic.value.Value;

public class Configuration {
	private final CodeItem code;
	private int pc;
	private final Value[] r;
	
	public Configuration(CodeItem code) {
		pc = 0;
		if (code == null) {
			throw new IllegalArgumentException("cannot run a null code");
		}
		this.code = code;
		// There is one slot per register the code declares, and every slot starts null until it is
		// set.
		r = new Value[this.code.getRegistersSize()];
	}
	
	public Configuration(Configuration conf) {
		if (conf == null) {
			throw new IllegalArgumentException("cannot copy a null configuration");
		}
		this.code = conf.code;
		this.pc = conf.pc;
		
		// The copy gets a fresh array that still points at the same Value objects, so setting a
		// register in the copy does not affect the source.
		this.r = new Value[conf.r.length];
		for (int i=0; i<this.r.length; i++) {
			this.r[i] = conf.r[i];
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Configuration) {
			Configuration obj = (Configuration) o;
			if (!code.equals(obj.code) || pc != obj.pc) {
				return false;
			}
			int len = r.length;
			if (len != obj.r.length) {
				return false;
			}
			// Registers are compared one by one, and two null slots count as equal.
			for (int i=0; i<len; i++) {
				if (r[i] == null ? obj.r[i] != null : !r[i].equals(obj.r[i])) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	public Instruction getCurrentInstruction() {
		return code.getInstructionAtPosition(pc);
	}

	public void moveToNextInstruction() {
		// pc counts words, not instructions: a 3-word instruction at pc 4 moves pc to 7.
		pc += getCurrentInstruction().getNbWords();
	}
	
	public void moveToInstructionAtPosition(int position) {
		pc=position;
	};
	
	public Value getRegister(int i) {
		return r[i];
	}
	
	public void setRegister(int i, Value v) {
		r[i] = v;
	}
	
	public int getRegistersSize() {
		return r.length;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int n = r.length;
		sb.append("reg[");
		for (int i=0; i<n; i++) {
			sb.append("V");
			sb.append(i);
			sb.append(":");
			sb.append(r[i]);
			if (i<n-1) {
				sb.append(", ");
			}
		}
		sb.append(String.format("]-pc=%d",pc));
		return sb.toString();
	}
}
