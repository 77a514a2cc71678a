/*
 * Decodes the four invoke opcodes into their concrete instruction classes and provides what they
 * share: reading the method index operand, building CLP rule heads and a fallback rule for calls
 * whose code cannot be found, and running simulated library behaviour during symbolic execution.
 * Simulation works by reflection. A receiver or definer type name is mapped to a class named Heap
 * followed by that name in the symbolic heap-element package. A method there whose name is
 * simulated_ followed by the called method's name is then invoked with the apk, options, state and
 * argument registers. When an invoke is followed by move-result, the result register is handled in
 * the invoke's rule, since MOVERESULT emits no rules of its own.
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
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.heapelement.HeapElement;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;
import com.zenlero.execute.symbolic.value.ValueReferenceSymbolic;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

abstract public class InvokeInstruction extends StandardInstruction {

    /**
     * Chooses the subclass from the opcode alone; any opcode other than 0x6E to 0x71 yields an
     * UnhandledInstruction rather than an error, so a non-null instruction is always returned.
     */
    public static Instruction getInstance(int opcode, int arg, CodeItem item,
            int position, DexInputStream rawCode) throws IOException {
        Instruction ins = null;

        /** bytecode instruction 0x6E: invoke-virtual */
        if (opcode == 0x6E) {
            ins = new INVOKEVIRTUAL(opcode, arg, item, position, rawCode);
        }
        // bytecode instruction 0x6F: invoke-super
        else if (opcode == 0x6F) {
            ins = new INVOKESUPER(opcode, arg, item, position, rawCode);
        }
        // bytecode instruction 0x70: invoke-direct
        else if (opcode == 0x70) {
            ins = new INVOKEDIRECT(opcode, arg, item, position, rawCode);
        }
        /** bytecode instruction 0x71: invoke-static */
        else if (opcode == 0x71) {
            ins = new INVOKESTATIC(opcode, arg, item, position, rawCode);
        }
        // unhandled instructions
        else {
            ins = new UnhandledInstruction(opcode, arg, item, position, rawCode);
        }

        return ins;
    }

    protected InvokeInstruction(int opcode, int arg, CodeItem item,
            int position, DexInputStream rawCode) throws IOException {
        super(opcode, arg, item, position, rawCode);
    }

    public InvokeInstruction(int opcode, String mnemonic, String format,
            int[] registers, long[] operands, int position) throws IOException {
        super(opcode, mnemonic, format, registers, operands, position);
    }

    /**
     * The method index is the first operand, narrowed from long to int; toStringInDex uses it to
     * look up the dex method id item and signature.
     */
    public int getMethodIdx() {
        return (int) getOperand(0);
    }

    /**
     * The head of a rule into which move-result d is folded: register d gets a separate input
     * name, unless the call reads it too (as receiver or argument), so that the call gets its input.
     */
    protected Atom getResultInputAtom(int d) {
        // Scans every register the call reads; for example with registers {3, 4} and d = 4 the
        // shared input atom is used, while d = 5 gets its own input name through getInputAtom(5).
        for (int register : this.getAllRegisters())
            if (register == d)
                return this.getInputAtom();
        return this.getInputAtom(d);
    }

    /**
     * Each call builds a new symbol; the predicate takes one argument, which getCodeNotFoundRule
     * fills with the method index.
     */
    public static PredSymbol getCodeNotFoundPredSymbol() {
        return new PredSymbol("codeNotFound", 1);
    }

    public CLPRule getCodeNotFoundRule(int method_idx) {
        // Only the first register is compared with the result destination below, and the
        // constraint requires its input value to be above zero; register 2, for example, gives
        // (assert (> IV2 0)).
        int reg = getRegister(0);
        StringBuilder c = new StringBuilder(String.format("(assert (> IV%d 0))",
                reg));
        Atom head = null, next = null;

        Instruction successor = getSuccessor();
        // When the next instruction is move-result, one rule covers both: it skips past the
        // move-result to that instruction's successor and names register d in the output atom, so
        // the result register is written by this rule.
        if (successor instanceof MOVERESULT) {
            int d = ((MOVERESULT) successor).getDestination();
            c.append(id(d));
            head = (d == reg) ? getInputAtom() : getInputAtom(d);
            next = successor.getSuccessor().getOutputAtom(d);
        } else {
            c.append(id());
            head = getInputAtom();
            next = successor.getOutputAtom();
        }

        // The method index is written as a decimal literal argument, so method 12 gives a
        // codeNotFound atom with argument 12.
        Atom notFound = new Atom(getCodeNotFoundPredSymbol(),
                new ValueCLP[] { new ValueCLP("" + method_idx) });

        // The body requires both the codeNotFound fact for this method and the continuation at the
        // following instruction.
        return new CLPRule(head, c.toString(), new Atom[] { notFound, next });
    }

    /**
     * Returns true when a simulation was found and run, or when setting it up failed and the state
     * was made a sink; false means no simulating class or method was found. A concrete reference
     * is resolved to the heap element it points to, while a symbolic reference is replaced by a
     * fresh instance of the Heap class named after its static type.
     */
    public boolean simulateInstanceMethod(Apk apk, Options options, State sigma,
            String methodSignature, Value receiver, int[] args) {
        Printer printer = options.getPrinter();
        if (receiver instanceof ValueReferencePrimitive) {
            HeapElement receiverObj = sigma
                    .getHeapElement(((ValueReferencePrimitive) receiver)
                            .getLocation());
            return simulateInstanceMethod(apk, options, sigma, methodSignature,
                    receiverObj, args);
        } else if (receiver instanceof ValueReferenceSymbolic) {
            try {
                ValueReferenceSymbolic receiverRef = (ValueReferenceSymbolic) receiver;
                // For example, a simple type name of String would look up HeapString in the
                // heapelement package; newInstance needs that class to have an accessible
                // no-argument constructor.
                String definerName = apk.getDex().getSimpleTypeName(
                        receiverRef.getTypeIdx());
                Class<?> clazz = Class
                        .forName(String
                                .format("com.zenlero.execute.symbolic.heapelement.Heap%s",
                                        definerName));
                return simulateInstanceMethod(apk, options, sigma,
                        methodSignature, (HeapElement) clazz.newInstance(),
                        args);
            } catch (ClassNotFoundException e) {
                // A missing Heap class means the type has no simulation, so the state is left
                // untouched and false is returned.
                printer.printIfVerbose(" -- not simulated");
                return false;
            } catch (InstantiationException e) {
                printer.printIfVerbose(String.format(" -- EXCEPTION: %s", e));
                sigma.setSinkWithMessage(printer);
            } catch (IllegalAccessException e) {
                printer.printIfVerbose(String.format(" -- EXCEPTION: %s", e));
                sigma.setSinkWithMessage(printer);
            }
            // Reached only after an instantiation or access failure, by which point the state has
            // already been made a sink.
            return true;
        } else {
            // Any other kind of value, such as an integer primitive, is rejected with an exception
            // rather than a false result.
            throw new IllegalArgumentException("the receiver is not a reference");
        }
    }

    private boolean simulateInstanceMethod(Apk apk, Options options, State sigma,
            String methodSignature, HeapElement receiver, int[] args) {
        Printer printer = options.getPrinter();
        // Matching is by name only. With methodSignature foo(I)V the target string is
        // simulated_foo(I)V, and any public instance method named simulated_foo matches, because
        // its name plus '(' is a prefix of that string whatever its parameter list; the first such
        // method found is the one run.
        String simulatedSignature = String.format("simulated_%s",
                methodSignature);

        // getMethods includes inherited public methods, so a simulation defined in a superclass of
        // the heap element also matches.
        for (Method m : receiver.getClass().getMethods()) {
            if (!Modifier.isStatic(m.getModifiers())) {
                StringBuilder m_signature = new StringBuilder(m.getName());
                m_signature.append("(");

                if (simulatedSignature.startsWith(m_signature.toString())) {
                    try {
                        printer.printIfVerbose(" -- running simulation");
                        // The simulation gets the state and the argument register numbers and
                        // updates the state itself; its return value is not used.
                        m.invoke(receiver, apk, options, sigma, args);
                    } catch (InvocationTargetException e) {
                        printer.printIfVerbose(String.format(" -- EXCEPTION: %s", e));
                        sigma.setSinkWithMessage(printer);
                    } catch (IllegalAccessException e) {
                        printer.printIfVerbose(String.format(" -- EXCEPTION: %s", e));
                        sigma.setSinkWithMessage(printer);
                    }
                    // True is returned even after an exception, because the failure has been
                    // recorded by making the state a sink.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static counterpart of the instance lookup. The Heap class is named from the definer's simple
     * name, only static methods declared directly in that class are considered (getDeclaredMethods
     * excludes inherited ones), and the match is again by name prefix. Returns true after running
     * a simulation or failing to invoke it, and false when the class or a matching method is
     * absent.
     */
    public boolean simulateStaticMethod(Apk apk, Options options, State sigma,
            String definerName, String methodSignature, int[] args) {
        Printer printer = options.getPrinter();
        String simulatedSignature = String.format("simulated_%s",
                methodSignature);

        try {
            Class<?> clazz = Class
                    .forName(String
                            .format("com.zenlero.execute.symbolic.heapelement.Heap%s",
                                    definerName));
            for (Method m : clazz.getDeclaredMethods()) {
                if (Modifier.isStatic(m.getModifiers())) {
                    StringBuilder m_signature = new StringBuilder(m.getName());
                    m_signature.append("(");

                    if (simulatedSignature.startsWith(m_signature.toString())) {
                        try {
                            printer.printIfVerbose(" -- running simulation");
                            // The target object is null because the method is static.
                            m.invoke(null, apk, options, sigma, args);
                        } catch (InvocationTargetException e) {
                            printer.printIfVerbose(String.format(" -- EXCEPTION: %s", e));
                            sigma.setSinkWithMessage(printer);
                        } catch (IllegalAccessException e) {
                            printer.printIfVerbose(String.format(" -- EXCEPTION: %s", e));
                            sigma.setSinkWithMessage(printer);
                        }
                        return true;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            printer.printIfVerbose(" -- not simulated");
        }

        return false;
    }

    @Override
    public String toStringInDex(Dex dex) {
        StringBuilder sb = new StringBuilder(toString());
        int method_idx = getMethodIdx();
        MethodIdItem method_id_item = dex.getMethodIdItem(method_idx);
        sb.append(" (method = ");
        sb.append(dex.getTypeName(method_id_item.getClassIdx()));
        sb.append("->");
        sb.append(dex.getMethodSignature(method_idx));
        sb.append(")");
        return sb.toString();
    }
}
