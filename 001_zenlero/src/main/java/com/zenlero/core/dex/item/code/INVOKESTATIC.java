/*
 * Handles invoke-static both in symbolic execution and in translation into CLP rules. run first
 * offers the call to simulateStaticMethod. If the simulator handles it, the state advances, and a
 * move-result right after the invoke receives the method result at once. Otherwise staticLookup
 * resolves the target starting from the class named in the method reference, and a new
 * Configuration, filled with the argument registers, is pushed onto the activation stack.
 * toCLPArrayRule, which toCLPTermRule reuses, builds one rule that links this instruction's input
 * atom, the callee's entry predicate and the output of the instruction reached after the call.
 * When no target or no code is found, run sinks the state and rule generation emits
 * getCodeNotFoundRule.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.clp.PredSymbol;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.MethodIdItem;
import com.zenlero.core.dex.item.format.EncodedMethod;
import com.zenlero.execute.symbolic.Configuration;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class INVOKESTATIC extends InvokeInstruction {

    protected INVOKESTATIC(int opcode, int arg, CodeItem code_item, int index, DexInputStream input) throws IOException {
        super(opcode, arg, code_item, index, input);
    }

    public INVOKESTATIC(int method_idx, int[] arguments, int index) throws IOException {
        // Opcode 0x71 uses format 35c. The argument registers are passed in order, and the method
        // index is the only operand.
        super(0x71, "invoke-static", "35c", arguments, new long[] { method_idx }, index);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof INVOKESTATIC && super.equals(o))
            return true;
        
        return false;
    }

    @Override
    public List<State> run(Apk app, Options opt, State state) {
        List<State> result = new LinkedList<State>();
        Printer printer = opt.getPrinter();
        
        this.setUpBeforeRunning(app, opt, state);
        
        if (!state.isSink()) {
            Dex dex = app.getDex();
            String problem = null;

            int method_idx = this.getMethodIdx();
            String methodSignature = dex.getMethodSignature(method_idx);
            printer.printIfVerbose(String.format(" -- method %s", methodSignature));
            MethodIdItem method = dex.getMethodIdItem(method_idx);
            // The simulator is given the simple name of the declaring class together with the full
            // signature.
            String className = dex.getSimpleTypeName(method.getClassIdx());
                            
            // try to simulate the method before looking up its code
            if (this.simulateStaticMethod(app, opt, state, className, methodSignature, this.getAllRegisters())) {
                // The state is tested again because the simulation may have turned it into a sink.
                if (!state.isSink()) {
                    state.moveToNextInstruction();
                    Instruction ins;
                    // A move-result right after the invoke is consumed here, because no callee
                    // frame is pushed to deliver the result later. It is printed as its own step.
                    if ((ins = state.getCurrentInstruction()) instanceof MOVERESULT) {
                        printer.printlnIfVerbose();
                        printer.printIfVerbose(ins);
                        int d = ((MOVERESULT) ins).getDestination();
                        state.setRegister(d, state.getMethodResult());
                        state.moveToNextInstruction();
                    }
                }
            }
            else {
                printer.printIfVerbose(String.format(" -- starting lookup from %s", className));
                // The resolved target may lie in a different class than the one named in the
                // reference. For that reason, the code and the printed class are taken from target
                // and not from method_idx.
                EncodedMethod target = dex.staticLookup(method.getClassIdx(), method); 
                if (target == null)
                    problem = " -- method not found";
                else {
                    CodeItem code_target = dex.getCodeItem((int) target.getMethodIdx());
                    if (code_target != null) {
                        // The caller's frame advances before the callee's frame is pushed, so its
                        // position already points past the invoke.
                        state.moveToNextInstruction();
                        printer.printIfVerbose(String.format(" -- code found -- invoking method %s of class %s", dex.getMethodSignature((int) target.getMethodIdx()), dex.getTypeName(target.getMethodIdItem().getClassIdx())));
                        Configuration conf = new Configuration(code_target);

                        int n = this.getNumberOfRegisters();
                        // Arguments fill the last n registers of the callee. For example, with a
                        // callee of 6 registers and an invoke of v4,v1: p = 6 - 2 = 4, so v4 goes
                        // to register 4 and v1 to register 5.
                        int p = conf.getRegistersSize()-n;
                        for (int i=0; i<n; i++)
                            conf.setRegister(i+p, state.getRegister(this.getRegister(i)));
                        state.pushActivationStack(conf);
                    }
                    else problem = " -- code not found";
                }
            }

            if (problem != null) {
                printer.printIfVerbose(problem);
                state.setSinkWithMessage(printer);           
            }
        }
        
        printer.printlnIfVerbose();
        result.add(state);
        return result;
    }

    @Override
    public List<CLPRule> toCLPTermRule(Apk app, Options opt) {
        return this.toCLPArrayRule(app, opt);
    }

    @Override
    public List<CLPRule> toCLPArrayRule(Apk app, Options opt) {
        LinkedList<CLPRule> result = new LinkedList<CLPRule>();
        Dex dex = app.getDex();
        
        // find the method referred by the instruction
        int method_idx = this.getMethodIdx();
        MethodIdItem method = dex.getMethodIdItem(method_idx);
        int class_idx = method.getClassIdx();
        // The lookup is the same one that run uses, so both paths resolve to the same target or
        // both fail.
        EncodedMethod target = dex.staticLookup(class_idx, method);

        if (target == null)
            result.add(this.getCodeNotFoundRule(method_idx));
        else {
            CodeItem code_target = dex.getCodeItem((int) target.getMethodIdx());

            if (code_target != null) {
                /*
                 *  n = number of arguments passed to the invoked method
                 *  
                 *  IV_0, ..., IV_{n-1}
                 *
                 *  the rule is:
                 *      INPUT :- id_out,
                 *      
                 *      q1(<padding>, <registers>, IA, IN, AA, NN, <move-result register>),
                 *      
                 *      OUTPUT
                 */

                String id_out = null;
                Atom head = null;
                Atom q2 = null;
                boolean moveresult = false;

                // if the instruction is followed by move-result r, then the c argument of the rule is 
                //  (assert (= OV_r RR))
                Instruction next = this.getSuccessor();
                // With a following move-result r, the head is getResultInputAtom(r), the
                // constraint adds OV_r = RR, and the continuation is the instruction after the
                // move-result. The invoke and the move-result thus become a single step.
                if (next instanceof MOVERESULT) {
                    moveresult = true;
                    // Expected: RR = result of the called method => move it to OV_r
                    // => generate the condition OV_r=RR 
                    int r = ((MOVERESULT) next).getDestination();
                    id_out = String.format("(assert (= OV%d RR))%s", r, id(r));
                    head = this.getResultInputAtom(r);
                    q2 = next.getSuccessor().getOutputAtom("AA", "NN", "OA", "ON", "R");
                }
                else {
                    // no move-result: the result of the called method is ignored
                    id_out = this.id();
                    head = this.getInputAtom();
                    // Without a move-result, the continuation is the direct successor, and the
                    // result argument of the call atom is "_".
                    q2 = next.getOutputAtom("AA", "NN", "OA", "ON", "R");
                }

                // get the entry point for the code target
                PredSymbol p = dex.getEntryPoint((int) target.getMethodIdx());

                // build the call atom
                int p_arity = p.getArity();
                // The entry predicate's arity is padding, plus the invoke's registers, plus the
                // five trailing arguments IA, IN, AA, NN and the result. For example, with arity 9
                // and an invoke of v3,v7: offset = 9 - 5 - 2 = 2, so the arguments are 0, 0, IV3,
                // IV7, IA, IN, AA, NN, RR.
                Value[] arguments = new Value[p_arity];

                // offset due to padding
                int offset = p_arity-5-this.getNumberOfRegisters();                 

                // padding registers
                for (int i=0; i<offset; i++)
                    arguments[i] = new ValueCLP("0");

                // registers
                for (int i=offset; i<p_arity-5; i++)
                    arguments[i] = new ValueCLP("IV"+this.getRegister(i-offset));

                // register bases and memory portions
                arguments[p_arity-5] = new ValueCLP("IA");
                arguments[p_arity-4] = new ValueCLP("IN");
                arguments[p_arity-3] = new ValueCLP("AA");
                arguments[p_arity-2] = new ValueCLP("NN");
                arguments[p_arity-1] = new ValueCLP(moveresult?"RR":"_"); 
                Atom q1 = new Atom(p, arguments);

                // the rule
                result.add(new CLPRule(head, id_out, q1, q2));
            }
            else result.add(this.getCodeNotFoundRule(method_idx));
        }
        // The list holds exactly one rule: either the call rule or the code-not-found rule.
        return result;
    }
}
