/*
 * Holds one finished call site from the type analysis: the invoke instruction, the method that
 * contains it, the method id that the instruction names, and the methods it may reach at run time.
 * The constructor copies the given targets into a TreeSet, so duplicates collapse and iteration
 * follows the elements' own ordering.
 */
package com.zenlero.rta;

import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.item.MethodIdItem;
import com.zenlero.core.dex.item.code.StandardInstruction;
import com.zenlero.core.dex.item.format.EncodedMethod;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class CallSite
{
	private final StandardInstruction callInstruction;
	private final EncodedMethod callingMethod;
	private final int staticTargetIdx;
	private final MethodIdItem staticTarget;
	private final Set<EncodedMethod> possibleTargets;
	
	public CallSite(StandardInstruction callInstruction, EncodedMethod callingMethod, Set<EncodedMethod> possibleTargets, Dex dex)
	{
		this.callInstruction = callInstruction;
		this.callingMethod = callingMethod;
		// Operand 0 of an invoke instruction is the method index; the long is cast to int to look
		// up the method id item.
		this.staticTargetIdx = (int) this.callInstruction.getOperand(0);
		this.staticTarget = dex.getMethodIdItem(this.staticTargetIdx);
		this.possibleTargets = new TreeSet<>(possibleTargets);
	}
	
	public StandardInstruction getCallInstruction()
	{
		return this.callInstruction;
	}
	
	public EncodedMethod getCallingMethod()
	{
		return this.callingMethod;
	}
	
	public int getStaticTargetIdx()
	{
		return this.staticTargetIdx;
	}
	
	public MethodIdItem getStaticTarget()
	{
		return this.staticTarget;
	}
	
	public Iterator<EncodedMethod> getPossibleTargetsIterator()
	{
		return this.possibleTargets.iterator();
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Prints only each runtime target's class index, so targets in classes 3 and 7 print as
		// "runtime targets = { 3 7 })".
		sb.append(String.format("(%s,\n", this.callInstruction.getMnemonic()));
		sb.append(String.format(" caller = %s\n", this.callingMethod));
		sb.append(String.format(" static target = %s\n", this.staticTarget));
		sb.append(" runtime targets = {");
		for (EncodedMethod m : this.possibleTargets)
			sb.append(String.format(" %d", m.getMethodIdItem().getClassIdx()));
		sb.append(" })");
		return sb.toString();
	}
}
