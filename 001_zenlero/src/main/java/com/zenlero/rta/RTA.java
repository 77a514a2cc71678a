package com.zenlero.rta;

import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.MethodIdItem;
import com.zenlero.core.dex.item.code.Instruction;
import com.zenlero.core.dex.item.code.StandardInstruction;
import com.zenlero.core.dex.item.format.EncodedMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Rapid type analysis over one Dex. Methods whose signature is exactly "public static
 * main([Ljava/lang/String;)V" are the roots. Virtual and interface calls are resolved only against
 * classes that appear in new-instance instructions of methods already found reachable.
 */
public class RTA
{
	private final Dex dex;
	private final Set<EncodedMethod> rootMethods;
	private final Set<Long> instantiatedClasses;
	private final Set<EncodedMethod> reachableMethods;
	private final List<CallSite> callSites;
	
	public RTA(Dex dex) throws IOException
	{
		this.rootMethods = new TreeSet<>();
		this.instantiatedClasses = new TreeSet<>();
		this.reachableMethods = new TreeSet<>();
		this.callSites = new LinkedList<>();
		
		this.dex = dex;
		for (EncodedMethod m : this.dex.getAllMethods())
			if (("public static main([Ljava/lang/String;)V").equals(this.dex.getMethodSignature((int) m.getMethodIdx())))
			{
				this.rootMethods.add(m);
				this.reachableMethods.add(m);
			}
		
		this.extract();
	}
	
	/**
	 * Scan one method.
	 * 
	 * @param m : the encoded method to scan
	 * @param newClasses : output set with new instantiated classes
	 * @param virtualInstructions : output list with virtual calls
	 * @param otherInstructions : output list with all the other interesting calls
	 * @throws IOException
	 */
	private void scan(EncodedMethod m, Set<Long> newClasses, List<StandardInstruction> virtualInstructions, List<StandardInstruction> otherInstructions) throws IOException
	{
		CodeItem code = this.dex.getCodeItem((int)(m.getMethodIdx()));
		
		for (Instruction ins : code)
		{
			if (!(ins instanceof StandardInstruction))
				continue;
			StandardInstruction standard_ins = (StandardInstruction) ins;
			
			switch (standard_ins.getOpcode())
			{
				case 0x22: // new-instance
				{
					long class_idx = standard_ins.getOperand(0);
					// Set.add returns true only the first time a class is seen in any method.
					// newClasses therefore holds only classes that are new to the whole analysis,
					// which is what step 2.b needs.
					if (this.instantiatedClasses.add(class_idx))
						newClasses.add(class_idx);
					break;
				}
				case 0x6e: // invoke-virtual
				case 0x72: // invoke-interface
				case 0x74: // invoke-virtual/range
				case 0x78: // invoke-interface/range
				{
					virtualInstructions.add(standard_ins);
					break;
				}
				case 0x6f: // invoke-super
				case 0x70: // invoke-direct
				case 0x71: // invoke-static
				case 0x75: // invoke-super/range
				case 0x76: // invoke-direct/range
				case 0x77: // invoke-static/range
				{
					otherInstructions.add(standard_ins);
					break;
				}
				// Here continue and break have the same effect: the loop moves to the next
				// instruction.
				default: // otherwise, we are not interested in the instruction
					continue;
			}
		}
	}
	
	/**
	 * Extract the call-graph of the program.
	 * 
	 * @throws IOException
	 */
	private void extract() throws IOException
	{
		// The worklist is depth-first, because pop, push and addAll(0, ...) all work on the front.
		// Non-virtual call sites are recorded as soon as they are scanned. Virtual ones are turned
		// into CallSites only after the worklist is empty, because any later new-instance can
		// still add targets to them. callSites therefore lists all non-virtual sites first, then
		// the virtual ones.
		List<VirtualCallSite> virtualCallSites = new LinkedList<>();
		Set<Long> newInstantiatedClasses = new TreeSet<>();
		List<StandardInstruction> virtualInstructions = new LinkedList<>();
		List<StandardInstruction> otherInstructions = new LinkedList<>();
		Map<Integer,Set<EncodedMethod>> cacheVirtual = new HashMap<>();
		Map<Integer,Set<Long>> cacheSubclasses = new HashMap<>();
		LinkedList<EncodedMethod> worklist = new LinkedList<>(this.rootMethods);
		while (worklist.size() != 0)
		{
			// Step 2.b runs before 2.c. Older virtual sites only need the classes first seen in
			// this method. This method's own virtual sites are resolved in 2.c against the full
			// instantiated set, which already includes those classes.
			EncodedMethod m = worklist.pop();
			
			// 2.a) scan of the current method
			this.scan(m, newInstantiatedClasses, virtualInstructions, otherInstructions);
			// 2.b) registration of the new instantiated classes for "old" virtual call-sites
			for (VirtualCallSite i : virtualCallSites)
				worklist.addAll(0, this.analyzeVirtual(i, newInstantiatedClasses, cacheVirtual));
			// 2.c) registration of newly found virtual call-sites
			for (StandardInstruction ins : virtualInstructions)
			{
				VirtualCallSite i = new VirtualCallSite(ins, m, cacheSubclasses);
				worklist.addAll(0, this.analyzeVirtual(i, this.instantiatedClasses/*contains new instantiated classes*/, cacheVirtual));
				virtualCallSites.add(i);
			}
			// 2.d) analysis of non-virtual call-sites
			for (StandardInstruction ins : otherInstructions)
			{
				// A non-virtual call whose target cannot be resolved is still recorded, with an
				// empty target set.
				Set<EncodedMethod> possibleTargets = new TreeSet<>();
				EncodedMethod target = this.analyzeOther(ins);
				if (target != null)
				{
					// reachableMethods doubles as the visited set, so a method enters the worklist
					// at most once. Roots are already in it from the constructor.
					if (this.reachableMethods.add(target))
						worklist.push(target);
					possibleTargets.add(target);
				}
				this.callSites.add(new CallSite(ins, m, possibleTargets, this.dex));
			}
			// 2.e) Clear lists before next iteration
			newInstantiatedClasses.clear();
			virtualInstructions.clear();
			otherInstructions.clear();
			// cacheVirtual is valid only within one iteration, because the instantiated set grows
			// between iterations. cacheSubclasses is never cleared, because subclass sets do not
			// depend on instantiation.
			cacheVirtual.clear();
		}
		// 3) Terminate the analysis of non-final virtual call-sites
		for (VirtualCallSite i : virtualCallSites)
			this.callSites.add(new CallSite(i.getCallInstruction(), i.getCallingMethod(), i.getPossibleTargets(), this.dex));
	}
	
	/**
	 * Resolve a non-final virtual call and return new registered targets in the worklist.
	 * 
	 * @param i : the call-sites of the call
	 * @param instantiated : set of instantiated classes
	 * @param cacheVirtual : cache of already resolved targets, it is updated
	 * @return the newly reached target methods
	 * @throws IOException
	 */
	private List<EncodedMethod> analyzeVirtual(VirtualCallSite i, Set<Long> instantiated, Map<Integer,Set<EncodedMethod>> cacheVirtual) throws IOException
	{
		// Only methods reached for the first time are returned. Targets already reachable are
		// still added to the call site.
		List<EncodedMethod> worklist = new LinkedList<>();
		int st = i.getStaticTargetIdx();
		Set<EncodedMethod> targets = cacheVirtual.get(st);
		
		if (targets == null)
		{
			// Compute all target methods
			for (long class_idx : i.getSubclassesIn(instantiated))
			{
				EncodedMethod target = i.getTarget(class_idx);
				if (target != null)
				{
					if (this.reachableMethods.add(target))
						worklist.add(target);
					i.addPossibleTarget(target);
				}
			}
			// The cache is keyed by method id alone and stores this call site's live set, not a
			// copy. On a cache hit the site's targets are replaced, not merged, and nothing is
			// returned, because the first computation already queued the new methods.
			cacheVirtual.put(st, i.getPossibleTargets());
		} else
		{
			// Use already computed targets
			i.setPossibleTargets(targets);
		}
		
		return worklist;
	}
	
	/**
	 * Resolve a non-virtual call and return its unique target method
	 * or null if it calls an unknown method or abstract method.
	 * 
	 * @param ins : the call in the call-sites
	 * @return the target method, or null
	 */
	private EncodedMethod analyzeOther(StandardInstruction ins)
	{
		int staticTargetIdx = (int) ins.getOperand(0);
		MethodIdItem staticTarget = this.dex.getMethodIdItem(staticTargetIdx);
		EncodedMethod target = null;
		switch (ins.getOpcode())
		{
			// invoke-super and invoke-static are both looked up from the class of the referenced
			// method. invoke-direct takes the encoded method for the method index directly. The
			// default branch is never taken, because scan passes only these opcodes.
			case 0x6f: // invoke-super
			case 0x75: // invoke-super/range
			{
				// get target of the super class
				target = this.dex.staticLookup(staticTarget.getClassIdx(), staticTarget);
				break;
			}
			case 0x70: // invoke-direct
			case 0x76: // invoke-direct/range
			{
				target = this.dex.getEncodedMethod(staticTargetIdx);
				break;
			}
			case 0x71: // invoke-static
			case 0x77: // invoke-static/range
			{
				target = this.dex.staticLookup(staticTarget.getClassIdx(), staticTarget);
				break;
			}
			default:
				break;
		}
		// In the dex format a code offset of 0 means the method has no code, as with abstract or
		// native methods. Such targets count as unresolved. The message goes to standard output,
		// mixed with Main's output.
		if ((target == null) || (target.getCodeOff().getValue() == 0))
		{
			// NON-EXISTING FUNCTION IN THE CALL GRAPH
			// cannot find the method, e.g., because of abstract method or weak inheritance
			System.out.format("Failed: cannot find method with name_idx=%d and proto_idx=%d from class_idx=%d\n", staticTarget.getNameIdx(), staticTarget.getProtoIdx(), staticTarget.getClassIdx());
			target = null;
		}
		return target;
	}
	
	
	public Iterator<EncodedMethod> getRootMethodsIterator()
	{
		return this.rootMethods.iterator();
	}
	
	public Iterator<Long> getInstanciatedClassesIterator()
	{
		return this.instantiatedClasses.iterator();
	}
	
	public Iterator<EncodedMethod> getReachableMethodsIterator()
	{
		return this.reachableMethods.iterator();
	}
	
	public Iterator<CallSite> getCallSitesIterator()
	{
		return this.callSites.iterator();
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("S = {");
		for (long class_idx : this.instantiatedClasses)
			sb.append(String.format(" %d", class_idx));
		sb.append(" }\n");
		if (this.callSites.size() != 0)
		{
			sb.append("I consists of:");
			for (CallSite i : this.callSites)
				sb.append(String.format("\n%s", i));
		} else
			sb.append("I is empty");
		
		return sb.toString();
	}
	
	// NESTED CLASSES
	
	private class VirtualCallSite
	{
		private final StandardInstruction callInstruction;
		private final EncodedMethod callingMethod;
		private final int staticTargetIdx;
		private final MethodIdItem staticTarget;
		private final Set<EncodedMethod> possibleTargets;
		private final Set<Long> subclasses;
		
		public VirtualCallSite(StandardInstruction callInstruction, EncodedMethod callingMethod, Map<Integer,Set<Long>> cacheSubclasses)
		{
			this.possibleTargets = new TreeSet<>();
			
			this.callInstruction = callInstruction;
			this.callingMethod = callingMethod;
			this.staticTargetIdx = (int) this.callInstruction.getOperand(0);
			this.staticTarget = RTA.this.dex.getMethodIdItem(this.staticTargetIdx);
			int class_idx = this.staticTarget.getClassIdx();
			
			Set<Long> cachedSubclasses = cacheSubclasses.get(class_idx);
			if (cachedSubclasses != null)
				this.subclasses = cachedSubclasses;
			else
			{
				this.subclasses = RTA.this.dex.getSub(class_idx);
				cacheSubclasses.put(class_idx, this.subclasses);
			}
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
		
		public void addPossibleTarget(EncodedMethod method)
		{
			this.possibleTargets.add(method);
		}
		
		public void setPossibleTargets(Set<EncodedMethod> targets)
		{
			this.possibleTargets.clear();
			this.possibleTargets.addAll(targets);
		}
		
		public Set<EncodedMethod> getPossibleTargets()
		{
			return this.possibleTargets;
		}
		
		public EncodedMethod getTarget(long class_idx)
		{
			// The lookup starts at the receiver class, not the declared class, so an override in a
			// subclass is found.
			EncodedMethod target = RTA.this.dex.staticLookup(class_idx, this.staticTarget);
			if ((target == null) || (target.getCodeOff().getValue() == 0))
			{
				// NON-EXISTING FUNCTION IN THE CALL GRAPH
				// It happens when the method is abstract or weakly inherited.
				System.out.format("Failed: static lookup of a method with name_idx=%d and proto_idx=%d from class_idx=%d\n", this.staticTarget.getNameIdx(), this.staticTarget.getProtoIdx(), class_idx);
				target = null;
			}
			return target;
		}
		
		public Set<Long> getSubclassesIn(Set<Long> instantiated)
		{
			// This returns a new set, which may be empty, so callers never alias the shared
			// subclasses set.
			Set<Long> intersection = new TreeSet<>();
			for (Long idx : this.subclasses)
				if (instantiated.contains(idx))
					intersection.add(idx);
			return intersection;
		}
	}
}
