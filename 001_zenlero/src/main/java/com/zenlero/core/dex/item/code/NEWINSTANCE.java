/*
 * Allocates a new object of the class named by the operand type index and stores its reference in
 * the destination register. Execution inserts a HeapObject into the state's heap and
 * zero-initialises its instance fields from the class data. The two CLP encodings model the same
 * allocation, with the input counter IN as the new location and NN = IN + 1, either as a cons-list
 * heap extended by append or as an SMT array heap updated with store. The rule builders throw
 * unless there is a class definition with class data, whereas execution then leaves the object
 * without fields.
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
import com.zenlero.core.dex.item.ClassDataItem;
import com.zenlero.core.dex.item.ClassDefItem;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.format.EncodedField;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.heapelement.HeapObject;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;
import com.zenlero.execute.symbolic.value.ValueIntPrimitive;
import com.zenlero.execute.symbolic.value.ValueRealPrimitive;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NEWINSTANCE extends StandardInstruction {

    protected NEWINSTANCE(int opcode, int arg, CodeItem item, int position,
            DexInputStream rawCode) throws IOException {
        super(opcode, arg, item, position, rawCode);
    }

    /**
     * Builds the instruction with opcode 0x22 and format 21c: one destination register, with the
     * type index as the only operand.
     */
    public NEWINSTANCE(int destination, int type, int position)
            throws IOException {
        super(0x22, "new-instance", "21c", new int[] { destination },
                new long[] { type }, position);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NEWINSTANCE) {
            return super.equals(o);
        }
        return false;
    }

    public int getDestination() {
        return getRegister(0);
    }

    public int getType() {
        return (int) getOperand(0);
    }

    @Override
    public List<State> run(Apk apk, Options options, State sigma) {
        // Returns exactly one state; when setup has already made it a sink, no object is allocated
        // and the state is not advanced.
        List<State> nextStates = new LinkedList<State>();
        Printer printer = options.getPrinter();

        setUpBeforeRunning(apk, options, sigma);

        if (!sigma.isSink()) {
            Dex dex = apk.getDex();
            int type = getType();
            HeapObject object = new HeapObject(type, dex.getTypeName(type));
            // The location returned by the heap becomes the reference stored in the destination
            // register at the end; the fields are filled in on this same object first.
            int location = sigma.insertHeapElement(object);

            /*
             * initialize all the instance fields to 0 (integral types), 0.0
             * (floating-point types) or null (references) according to the
             * type name given its type_idx.
             */
            ClassDefItem class_def_item = dex.getClassDefItemWithIdx(type);
            // A class with no class definition, or with class data offset 0, is still allocated,
            // just with no fields set.
            if (class_def_item != null) {
                long class_data_off = class_def_item.getClassDataOff();
                if (class_data_off > 0L) {
                    ClassDataItem class_data_item = (ClassDataItem) dex
                            .getDataAtOffset(class_data_off);
                    Iterator<EncodedField> it_f = class_data_item
                            .getInstanceFieldsIterator();

                    while (it_f.hasNext()) {
                        EncodedField field = it_f.next();
                        int fieldTypeIdx = field.getFieldIdItem().getTypeIdx();
                        String fieldTypeName = dex.getTypeName(fieldTypeIdx);
                        // Fields get defaults by type descriptor: the integral descriptors, J
                        // included, get an integer zero, F and D get a real zero, and every other
                        // descriptor, such as a class or array type, gets a null reference.
                        if ("Z".equals(fieldTypeName)
                                || "B".equals(fieldTypeName)
                                || "S".equals(fieldTypeName)
                                || "C".equals(fieldTypeName)
                                || "I".equals(fieldTypeName)
                                || "J".equals(fieldTypeName))
                            // value = 0
                            object.set((int) field.getFieldIdx(),
                                    new ValueIntPrimitive(0L));
                        else if ("F".equals(fieldTypeName)
                                || "D".equals(fieldTypeName))
                            // value = 0.0
                            object.set((int) field.getFieldIdx(),
                                    new ValueRealPrimitive(0.0));
                        else
                            // value = null
                            object.set((int) field.getFieldIdx(),
                                    new ValueReferencePrimitive());
                    }
                }
            }
            sigma.setRegister(getDestination(), new ValueReferencePrimitive(location, object));
            sigma.moveToNextInstruction();
        }
        printer.printlnIfVerbose();

        nextStates.add(sigma);
        return nextStates;
    }

    @Override
    public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
        List<CLPRule> rules = new LinkedList<CLPRule>();
        Dex dex = apk.getDex();

        // The head always uses a separate input name for d here, since this instruction reads no
        // register.
        int class_idx = getType();

        int d = getDestination();
        String c = String.format(
                "(assert (= OV%d IN))(assert (= NN (+ IN 1)))%s", d, id(d));

        // The object is a nested cons list of the class index followed by one (f_name 0) entry per
        // instance field. For class 5 with fields whose names are a and b, it becomes (cons 5(cons
        // (f_a 0)(cons (f_b 0) nil))) once the collected closing parentheses are appended. With no
        // fields it is (cons 5 nil).
        StringBuilder obj = new StringBuilder(
                String.format("(cons %d", class_idx));
        StringBuilder closingPar = new StringBuilder();

        ClassDefItem class_def_item = dex.getClassDefItemWithIdx(class_idx);
        if (class_def_item != null) {
            long class_data_off = class_def_item.getClassDataOff();
            if (class_data_off > 0L) {
                ClassDataItem class_data_item = (ClassDataItem) dex
                        .getDataAtOffset(class_data_off);
                Iterator<EncodedField> it_f = class_data_item
                        .getInstanceFieldsIterator();
                while (it_f.hasNext()) {
                    obj.append(String.format("(cons (f_%s 0)",
                            dex.getFieldName(it_f.next().getFieldIdx())));
                    closingPar.append(")");
                }
                obj.append(" nil)");
                obj.append(closingPar);

                // append(IA, (cons (cons class_idx (cons (f_field 0) ... nil)) nil), AA): the object
                // is one new heap cell.
                PredSymbol p_append = new PredSymbol("append", 3);
                // The object is wrapped in a one-element list so that append adds it as a single
                // heap cell at the end of IA.
                Value[] args_append = new Value[] { new ValueCLP("IA"),
                        new ValueCLP("(cons " + obj + " nil)"), new ValueCLP("AA") };
                Atom append = new Atom(p_append, args_append);

                Atom[] ruleBody = new Atom[] {
                        append,
                        getSuccessor()
                                .getOutputAtom("AA", "NN", "OA", "ON", "R") };
                rules.add(new CLPRule(getInputAtom(d), c, ruleBody));
            } else {
                // Unlike run, a class without class data cannot be encoded, and rule generation
                // fails.
                throw new IllegalStateException(
                        "class_data_off <= 0, can not generate rule");
            }
        } else {
            throw new IllegalStateException(
                    "null class_def_item, can not generate rule");
        }
        return rules;
    }

    @Override
    public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
        List<CLPRule> rules = new LinkedList<CLPRule>();
        Dex dex = apk.getDex();

        int class_idx = getType();

        int d = getDestination();
        // Slot 0 of the object O holds the class index; slots from 1 onward hold the instance
        // fields in iterator order.
        StringBuilder c = new StringBuilder(String.format(
                "(assert (= (select O 0) %d))", class_idx));

        ClassDefItem class_def_item = dex.getClassDefItemWithIdx(class_idx);
        if (class_def_item != null) {
            long class_data_off = class_def_item.getClassDataOff();
            if (class_data_off > 0L) {
                ClassDataItem class_data_item = (ClassDataItem) dex
                        .getDataAtOffset(class_data_off);
                Iterator<EncodedField> it_f = class_data_item
                        .getInstanceFieldsIterator();

                // Each field, whatever its type, is constrained to 0. With two fields this adds
                // (select O 1) = 0 and (select O 2) = 0, and next() is called only to advance the
                // iterator.
                int i = 1;
                while (it_f.hasNext()) {
                    c.append(String.format("(assert (= (select O %d) 0))", i++));
                    it_f.next();
                }
                // As in the array form of new-array, O is stored at location IN, which also
                // becomes the destination's output value, and the counter moves to IN + 1.
                c.append(String
                        .format("(assert (= AA (store IA IN O)))(assert (= OV%d IN))(assert (= NN (+ IN 1)))%s",
                                d, id(d)));

                Atom[] ruleBody = new Atom[] { getSuccessor().getOutputAtom(
                        "AA", "NN", "OA", "ON", "R") };
                rules.add(new CLPRule(getInputAtom(d), c.toString(), ruleBody));
            } else {
                throw new IllegalStateException(
                        "class_data_off <= 0, can not generate rule");
            }
        } else {
            throw new IllegalStateException(
                    "null class_def_item, can not generate rule");
        }
        return rules;
    }

    @Override
    public String toStringInDex(Dex dex) {
        // Appends ' (class = ', then the type name for the type index and ')'.
        StringBuilder sb = new StringBuilder(toString());
        int type_idx = getType();
        sb.append(" (class = ");
        sb.append(dex.getTypeName(type_idx));
        sb.append(")");
        return sb.toString();
    }
}
