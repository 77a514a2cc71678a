/*
 * Runs symbolic execution on a sample APK. Setup loads the APK once and builds one executor that
 * both tests share, and teardown closes the APK and the options' printer. One test compares the
 * entry points with two EncodedMethod values built by hand. The other builds four expected States
 * by hand and requires the executor's run to return exactly that list.
 */
package com.zenlero.test;

import com.zenlero.Options;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.format.EncodedMethod;
import com.zenlero.core.dex.item.format.TryItem;
import com.zenlero.execute.symbolic.Configuration;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.SymbolicExecutor;
import com.zenlero.execute.symbolic.heapelement.HeapActivity;
import com.zenlero.execute.symbolic.heapelement.HeapClass;
import com.zenlero.execute.symbolic.heapelement.HeapString;
import com.zenlero.execute.symbolic.heapelement.HeapView;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueIntPrimitive;
import com.zenlero.execute.symbolic.value.ValueRaw;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;
import com.zenlero.execute.symbolic.value.ValueReferenceSymbolic;

import java.util.LinkedList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class Symbex_BranchingTest
{
	private static Options options;
	private static Apk apk;
	private static SymbolicExecutor executor;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		// The executor is built from the same Apk and Options that teardown closes, so both stay
		// open for every test in the class.
		options = new Options(new String[]{});
		apk = new Apk("test/Rundroidtest_branching.apk", options);
		executor = new SymbolicExecutor(apk, options);
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		// These null checks keep teardown from throwing when setup failed before the fields were
		// assigned.
		if (apk != null)
			apk.close();
		if (options != null)
			options.getPrinter().close();
	}

	@Test
	public void testEntryPoints() throws Exception
	{
		// List.equals compares elements in order, so the entry points must come back in this
		// order, each equal to the one built here under EncodedMethod's own equals.
		List<EncodedMethod> entries = new LinkedList<>();
		entries.add(new EncodedMethod(new UnsignedLEB128(1,1),0x2ab, new UnsignedLEB128(4,1),new UnsignedLEB128(139252,3),0x186b9));
		entries.add(new EncodedMethod(new UnsignedLEB128(3,1),0xff9, new UnsignedLEB128(4,1),new UnsignedLEB128(229252,3),0x1b415));
		Assert.assertTrue(apk.getEntryPoints().equals(entries));
	}

	@Test
	public void testSymbex() throws Exception
	{
		// sigma1 is the first expected state: an activity heap element whose fields hold two
		// symbolic references, and an activation stack with one frame over the code built below.
		State sigma1 = new State();
		// activity
		Value refsymb_0 = new ValueReferenceSymbolic("L0",0x41,"Landroid/os/Bundle;");
		Value refsymb_1 = new ValueReferenceSymbolic("L1",0x79,"Landroid/support/v4/app/FragmentManagerImpl;");
		Value refsymb_2 = new ValueReferenceSymbolic("L2",0x70,"Landroid/support/v4/app/FragmentContainer;");
		HeapActivity activity = new HeapActivity(111, "Landroid/support/v4/app/FragmentActivity;");
		activity.set(190, refsymb_2);
		activity.set(192, refsymb_1);
		sigma1.insertHeapElement(activity);
		// stack frame
		byte[] bs1 = new byte[126];
		// These are the literal bytes of the frame's method, 126 in all, passed with fixed header
		// values to the CodeItem that the expected frame runs over.
		bs1[0] = 0x12;  bs1[1] = 0x02;  bs1[2] = 0x54;  bs1[3] = 0x53;  bs1[4] = (byte)0xc0;  bs1[5] = 0x00;
		bs1[6] = 0x54;  bs1[7] = 0x54;  bs1[8] = (byte)0xbe;  bs1[9] = 0x00;
		bs1[10] = 0x6e;  bs1[11] = 0x40;  bs1[12] = (byte)0xf3;  bs1[13] = 0x02;  bs1[14] = 0x53;  bs1[15] = 0x24;
		bs1[16] = 0x6e;  bs1[17] = 0x10;  bs1[18] = (byte)0x9c;  bs1[19] = 0x02;  bs1[20] = 0x05;  bs1[21] = 0x00;  bs1[22] = 0x0c;  bs1[23] = 0x03;
		bs1[24] = 0x6e;  bs1[25] = 0x10;  bs1[26] = 0x2e;  bs1[27] = 0x0e;  bs1[28] = 0x03;  bs1[29] = 0x00;  bs1[30] = 0x0c;  bs1[31] = 0x03;
		bs1[32] = 0x39;  bs1[33] = 0x03;  bs1[34] = 0x09;  bs1[35] = 0x00;
		bs1[36] = 0x6e;  bs1[37] = 0x10;  bs1[38] = (byte)0x9c;  bs1[39] = 0x02;  bs1[40] = 0x05;  bs1[41] = 0x00;  bs1[42] = 0x0c;  bs1[43] = 0x03;
		bs1[44] = 0x6e;  bs1[45] = 0x20;  bs1[46] = 0x30;  bs1[47] = 0x0e;  bs1[48] = 0x53;  bs1[49] = 0x00;
		bs1[50] = 0x6f;  bs1[51] = 0x20;  bs1[52] = 0x19;  bs1[53] = 0x00;  bs1[54] = 0x65;  bs1[55] = 0x00;
		bs1[56] = 0x6e;  bs1[57] = 0x10;  bs1[58] = (byte)0x9b;  bs1[59] = 0x02;  bs1[60] = 0x05;  bs1[61] = 0x00;  bs1[62] = 0x0c;  bs1[63] = 0x00;
		bs1[64] = 0x1f;  bs1[65] = 0x00;  bs1[66] = 0x6e;  bs1[67] = 0x00;
		bs1[68] = 0x38;  bs1[69] = 0x00;  bs1[70] = 0x06;  bs1[71] = 0x00;
		bs1[72] = 0x54;  bs1[73] = 0x03;  bs1[74] = (byte)0xb6;  bs1[75] = 0x00;
		bs1[76] = 0x5b;  bs1[77] = 0x53;  bs1[78] = (byte)0xbc;  bs1[79] = 0x00;
		bs1[80] = 0x38;  bs1[81] = 0x06;  bs1[82] = 0x11;  bs1[83] = 0x00;
		bs1[84] = 0x1a;  bs1[85] = 0x03;  bs1[86] = (byte)0xfc;  bs1[87] = 0x07;
		bs1[88] = 0x6e;  bs1[89] = 0x20;  bs1[90] = 0x28;  bs1[91] = 0x01;  bs1[92] = 0x36;  bs1[93] = 0x00;
		bs1[94] = 0x0c;  bs1[95] = 0x01;
		bs1[96] = 0x54;  bs1[97] = 0x53;  bs1[98] = (byte)0xc0;  bs1[99] = 0x00;
		bs1[100] = 0x38;  bs1[101] = 0x00;  bs1[102] = 0x04;  bs1[103] = 0x00;
		bs1[104] = 0x54;  bs1[105] = 0x02;  bs1[106] = (byte)0xb5;  bs1[107] = 0x00;
		bs1[108] = 0x6e;  bs1[109] = 0x30;  bs1[110] = 0x2a;  bs1[111] = 0x03;  bs1[112] = 0x13;  bs1[113] = 0x02;
		bs1[114] = 0x54;  bs1[115] = 0x52;  bs1[116] = (byte)0xc0;  bs1[117] = 0x00;
		bs1[118] = 0x6e;  bs1[119] = 0x10;  bs1[120] = (byte)0xfb;  bs1[121] = 0x02;  bs1[122] = 0x02;  bs1[123] = 0x00;
		bs1[124] = 0x0e;  bs1[125] = 0x00;
		CodeItem code1 = new CodeItem(7, 2, 4, 0, 0x6BEA9, 0x3F, bs1, 0, new TryItem[]{}, null, 0x21FF4);
		Configuration conf1 = new Configuration(code1);
		// Registers 2 to 6 get a raw zero, the three symbolic references and a primitive reference
		// built from 0x1 and the activity, so the activity is reachable both from the heap and
		// from register 5.
		conf1.setRegister(2, new ValueRaw(0x0));
		conf1.setRegister(3, refsymb_1);
		conf1.setRegister(4, refsymb_2);
		conf1.setRegister(5, new ValueReferencePrimitive(0x1,activity));
		conf1.setRegister(6, refsymb_0);
		// Three moves place the frame three instructions into the code before it is pushed.
		conf1.moveToNextInstruction();
		conf1.moveToNextInstruction();
		conf1.moveToNextInstruction();
		sigma1.pushActivationStack(conf1);
		// constraints
		sigma1.addIntConstraint("(declare-fun L0 () Int)(declare-fun L1 () Int)(declare-fun L2 () Int)");
		sigma1.setSink();

		// sigma2 sets view_2 as the activity's content view and adds view_3, view_4 and view_5 as
		// its children. Each child is made with ref_2 and given its own id, and view_3 is also
		// stored in an activity field.
		State sigma2 = new State();
		// activity
		activity = new HeapActivity(0x218,"Lcom/zenlero/test/branching/MainActivity;");
		HeapView view_2 = new HeapView("Landroid/widget/RelativeLayout;",null);
		Value ref_2 = new ValueReferencePrimitive(0x2,view_2);
		HeapView view_3 = new HeapView("Landroid/widget/TextView;",ref_2);
		view_3.setId(0x7f080000);
		Value ref_3 = new ValueReferencePrimitive(0x3,view_3);
		HeapView view_4 = new HeapView("Landroid/widget/Button;",ref_2);
		view_4.setId(0x7f080001);
		Value ref_4 = new ValueReferencePrimitive(0x4,view_4);
		HeapView view_5 = new HeapView("Landroid/widget/Button;",ref_2);
		view_5.setId(0x7f080002);
		Value ref_5 = new ValueReferencePrimitive(0x5,view_5);
		activity.set(0x3f5, ref_3);
		activity.setContentView(ref_2);
		view_2.addChild(ref_3);
		view_2.addChild(ref_4);
		view_2.addChild(ref_5);
		sigma2.insertHeapElement(activity);
		sigma2.insertHeapElement(view_2);
		sigma2.insertHeapElement(view_3);
		sigma2.insertHeapElement(view_4);
		sigma2.insertHeapElement(view_5);
		sigma2.insertHeapElement(new HeapClass("Lcom/zenlero/test/branching/MainActivity;"));
		sigma2.insertHeapElement(new HeapString("MainActivity"));
		// constraints
		sigma2.addIntConstraint("(declare-fun L3 () Int)(assert (= L3 0))");
		// sigma2 asserts L3 = 0 and ends with integer result 0, which sets it apart from sigma3
		// and sigma4, where both require 0 < L3.
		sigma2.setMethodResult(new ValueIntPrimitive(0x0));
		sigma2.setSink();
		
		State sigma3 = new State();
		// activity
		sigma3.insertHeapElement(activity);
		// sigma3 and sigma4 insert the same activity and view objects as sigma2, not copies, so a
		// change to one of them shows in all three states.
		sigma3.insertHeapElement(view_2);
		sigma3.insertHeapElement(view_3);
		sigma3.insertHeapElement(view_4);
		sigma3.insertHeapElement(view_5);
		sigma3.insertHeapElement(new HeapString());
		// constraints
		sigma3.addIntConstraint("(declare-fun L3 () Int)(assert (< 0 L3))(declare-fun N0 () Int)(assert (>= N0 0))(assert (<= N0 2))(assert (>= N0 0))");
		// After 0 < L3 the states split on N0. sigma3 keeps 0 <= N0 <= 2 and sigma4 keeps N0 > 2,
		// so N0 = 1 fits only sigma3 and N0 = 3 fits only sigma4.
		sigma3.setMethodResult(new ValueIntPrimitive(0x0));
		sigma3.setSink();
		
		State sigma4 = new State();
		// activity
		sigma4.insertHeapElement(activity);
		sigma4.insertHeapElement(view_2);
		sigma4.insertHeapElement(view_3);
		sigma4.insertHeapElement(view_4);
		sigma4.insertHeapElement(view_5);
		sigma4.insertHeapElement(new HeapString());
		// constraints
		sigma4.addIntConstraint("(declare-fun L3 () Int)(assert (< 0 L3))(declare-fun N0 () Int)(assert (>= N0 0))(assert (> N0 2))");
		sigma4.setMethodResult(new ValueIntPrimitive(0x0));
		sigma4.setSink();
		
		List<State> states = new LinkedList<>();
		states.add(sigma1);
		states.add(sigma2);
		states.add(sigma3);
		states.add(sigma4);
		// The executor must return exactly four states, in the order sigma1 to sigma4, each equal
		// to its expected state.
		List<State> results = executor.run();
		Assert.assertTrue(results.equals(states));
	}
}
