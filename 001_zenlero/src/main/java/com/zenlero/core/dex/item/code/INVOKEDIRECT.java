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
import com.zenlero.execute.symbolic.Configuration;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * invoke-direct (format 35c) calls exactly the method named by the index, with no virtual lookup.
 * Execution then continues in the callee's frame.
 */
public class INVOKEDIRECT extends InvokeInstruction {
    
    protected INVOKEDIRECT(int opcode, int arg, CodeItem code_item, int index, DexInputStream input) throws IOException {
        super(opcode, arg, code_item, index, input);
    }

    public INVOKEDIRECT(int method_idx, int[] arguments, int index) throws IOException {
        super(0x70, "invoke-direct", "35c", arguments, new long[] { method_idx }, index);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof INVOKEDIRECT && super.equals(o))
            return true;
        
        return false;
    }

    /**
     * Pushes a new frame for the callee. If the method has no code, the path becomes a sink.
     * Unlike invoke-super, the receiver is not checked for null here.
     */
    @Override
    public List<State> run(Apk app, Options opt, State state) {
        List<State> result = new LinkedList<State>();
        Printer printer = opt.getPrinter();
        
        this.setUpBeforeRunning(app, opt, state);
        
        if (!state.isSink()) {
            Dex dex = app.getDex();
            String problem = null;
            
            int method_idx = this.getMethodIdx();
            String method = dex.getMethodSignature(method_idx);
            printer.printIfVerbose(String.format(" -- method %s", method));

            CodeItem code_target;
            if ((code_target = dex.getCodeItem(method_idx)) != null) {
                // The caller is advanced before the push, while it is still the current frame, so
                // it already points past the invoke when the callee's frame is left.
                state.moveToNextInstruction();
                printer.printIfVerbose(String.format(" -- code found -- invoking method %s of class %s", method, dex.getTypeName(dex.getMethodIdItem(method_idx).getClassIdx())));
                Configuration conf = new Configuration(code_target);
                
                int n = this.getNumberOfRegisters();
                // Arguments go into the last n registers of the callee frame. For example, with 6
                // callee registers and 3 argument registers, the arguments land in callee
                // registers 3, 4 and 5 in order. getRegistersSize() must be at least n.
                int p = conf.getRegistersSize()-n;
                for (int i=0; i<n; i++)
                    conf.setRegister(i+p, state.getRegister(this.getRegister(i)));
                state.pushActivationStack(conf);
            }
            else problem = " -- code not found";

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

    /**
     * Builds one CLP clause that links this invoke to the callee's entry predicate. The term and
     * array encodings share this clause.
     */
    @Override
    public List<CLPRule> toCLPArrayRule(Apk app, Options opt) {
        LinkedList<CLPRule> result = new LinkedList<CLPRule>();
        Dex dex = app.getDex();
        
        // find the method referred by the instruction
        int method_idx = this.getMethodIdx();
        CodeItem code_target = dex.getCodeItem(method_idx);

        if (code_target != null) {
            // n = number of registers used by the INVOKE instruction (the receiver followed by the arguments)
            // if the calling instruction is
            //      invoke v4,v2,v5,v3
            // then the called method receives IV4, IV2, IV5, IV3 (v4 is implicitly null checked)

            // the rule is:
            //  (assert (> IV4 0)) id_out               <--- this imposes a not null check on the leading register
            //  INPUT                                   <--- the INPUT of this instruction
            //  :|:
            //  q1:P1(0,...,0,IV4,IV2,IV5,IV3,IA,IN,AA,NN,RR)
            //  OUTPUT                                  <--- the OUTPUT of the instruction reached after the call
 
            String id_out = String.format("(assert (> IV%d 0))", this.getRegister(0));
            Atom head = null;
            Atom q2 = null;
            boolean moveresult = false;

            // if the instruction is followed by move-result r, then add
            //  (assert (= OV_r RR))
            Instruction next = this.getSuccessor();
            if (next instanceof MOVERESULT) {
                moveresult = true;
                // Expected: RR = result of the called method => move it to OV_r
                // => generate the condition OV_r=RR 
                int r = ((MOVERESULT) next).getDestination();
                id_out += String.format("(assert (= OV%d RR))%s", r, id(r));
                head = this.getResultInputAtom(r);
                // The move-result is folded into this clause. The output atom is therefore that of
                // the instruction after the move-result, which gets no step of its own here.
                q2 = next.getSuccessor().getOutputAtom("AA", "NN", "OA", "ON", "R");
            }
            else {
                // no move-result: the result of the called method is ignored
                id_out += this.id();
                head = this.getInputAtom();
                q2 = next.getOutputAtom("AA", "NN", "OA", "ON", "R");
            }

            
            // get the entry point for the code target
            Instruction ins = code_target.iterator().next();
            // The callee's entry predicate is the predicate of its first instruction.
            PredSymbol p = ins.getPredSymbol();
            
            // build the call atom
            int p_arity = p.getArity();
            // The last five slots of the entry predicate are IA, IN, AA, NN and the result.
            // Leading slots not covered by call registers are padded with 0. Example: arity 10 and
            // 3 registers give offset 2, so slots 0-1 are 0, slots 2-4 are the IV registers and
            // slots 5-9 are the fixed tail. Arity must be at least 5 plus the register count.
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
            // Without a move-result, the result slot is the anonymous variable "_", which leaves
            // the callee's return value unconstrained.
            arguments[p_arity-1] = new ValueCLP(moveresult?"RR":"_"); 
            Atom q1 = new Atom(p, arguments);

            // the rule
            result.add(new CLPRule(head, id_out, q1, q2));
        }
        else result.add(this.getCodeNotFoundRule(method_idx));
        return result;
    }

}
