/*
 * JUnit tests that load one test APK, build a symbolic executor over it, and check both the entry
 * points the APK reports and the final states the executor produces. The static fields are filled
 * once in setUpBeforeClass and shared by both tests, then released in tearDownAfterClass.
 * testSymbex builds three expected states by hand, with heap elements, registers, integer
 * constraints, method results and sink flags. It then runs the executor and compares its results
 * to those states by position.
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

public class Symbex_InvokeTest{
	private static Options options;
	private static Apk apk;
	private static SymbolicExecutor executor;

	/**
	 * The order matters: the Apk constructor takes options, and the executor takes both the apk
	 * and options.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// An empty argument array means no command-line options are given.
		options = new Options(new String[0]);
		apk = new Apk("test/Rundroidtest_invoke.apk", options);
		executor = new SymbolicExecutor(apk, options);
	}

	/**
	 * The null checks let teardown finish when setup threw partway, for example when the Apk
	 * constructor failed and apk was never assigned.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		if(apk != null)
			apk.close();
		if(options != null)
			options.getPrinter().close();
	}

	/**
	 * List.equals compares element by element in order, so getEntryPoints must return these two
	 * methods in exactly this order.
	 */
	@Test
	public void testEntryPoints() throws Exception {
		List<EncodedMethod> entries = new LinkedList<EncodedMethod>();
		// The value 139160 passed here is also the last argument of the CodeItem built in
		// testSymbex.
		entries.add(new EncodedMethod(new UnsignedLEB128(1,1), 683, new UnsignedLEB128(4,1), new UnsignedLEB128(139160,3), 99925));
		entries.add(new EncodedMethod(new UnsignedLEB128(2,1), 4087, new UnsignedLEB128(1,1), new UnsignedLEB128(229208,3), 111547));
		Assert.assertTrue(apk.getEntryPoints().equals(entries));
	}

	@Test
	public void testSymbex() throws Exception {
		// (1) FragmentActivity
		State sigma1 = new State();
		// The names L0, L1 and L2 are the ones declared as Int in sigma1's constraint string
		// below.
		Value refsymb_0 = new ValueReferenceSymbolic("L0", 65, "Landroid/os/Bundle;");
		Value refsymb_1 = new ValueReferenceSymbolic("L1", 121, "Landroid/support/v4/app/FragmentManagerImpl;");
		Value refsymb_2 = new ValueReferenceSymbolic("L2", 112, "Landroid/support/v4/app/FragmentContainer;");
		// The activity stores the symbolic container and manager references under the keys 190 and
		// 192.
		HeapActivity activity = new HeapActivity(111, "Landroid/support/v4/app/FragmentActivity;");
		activity.set(190, refsymb_2);
		activity.set(192, refsymb_1);
		sigma1.insertHeapElement(activity);
		// Dalvik bytecode of the method being executed in this state
		byte[] bs = new byte[126];
		// Only the nonzero bytes are assigned, and every other entry of the 126-byte array keeps
		// Java's default of 0.
		bs[0] = 0x12;
		bs[1] = 0x02;
		bs[2] = 0x54;
		bs[3] = 0x53;
		bs[4] = (byte)0xc0;
		bs[6] = 0x54;
		bs[7] = 0x54;
		bs[8] = (byte)0xbe;
		bs[10] = 0x6e;
		bs[11] = 0x40;
		bs[12] = (byte)0xf3;
		bs[13] = 0x02;
		bs[14] = 0x53;
		bs[15] = 0x24;
		bs[16] = 0x6e;
		bs[17] = 0x10;
		bs[18] = (byte)0x9c;
		bs[19] = 0x02;
		bs[20] = 0x05;
		bs[22] = 0x0c;
		bs[23] = 0x03;
		bs[24] = 0x6e;
		bs[25] = 0x10;
		bs[26] = 0x2e;
		bs[27] = 0x0e;
		bs[28] = 0x03;
		bs[30] = 0x0c;
		bs[31] = 0x03;
		bs[32] = 0x39;
		bs[33] = 0x03;
		bs[34] = 0x09;
		bs[36] = 0x6e;
		bs[37] = 0x10;
		bs[38] = (byte)0x9c;
		bs[39] = 0x02;
		bs[40] = 0x05;
		bs[42] = 0x0c;
		bs[43] = 0x03;
		bs[44] = 0x6e;
		bs[45] = 0x20;
		bs[46] = 0x30;
		bs[47] = 0x0e;
		bs[48] = 0x53;
		bs[50] = 0x6f;
		bs[51] = 0x20;
		bs[52] = 0x19;
		bs[54] = 0x65;
		bs[56] = 0x6e;
		bs[57] = 0x10;
		bs[58] = (byte)0x9b;
		bs[59] = 0x02;
		bs[60] = 0x05;
		bs[62] = 0x0c;
		bs[64] = 0x1f;
		bs[66] = 0x6e;
		bs[68] = 0x38;
		bs[70] = 0x06;
		bs[72] = 0x54;
		bs[73] = 0x03;
		bs[74] = (byte)0xb6;
		bs[76] = 0x5b;
		bs[77] = 0x53;
		bs[78] = (byte)0xbc;
		bs[80] = 0x38;
		bs[81] = 0x06;
		bs[82] = 0x11;
		bs[84] = 0x1a;
		bs[85] = 0x03;
		bs[86] = (byte)0xfb;
		bs[87] = 0x07;
		bs[88] = 0x6e;
		bs[89] = 0x20;
		bs[90] = 0x28;
		bs[91] = 0x01;
		bs[92] = 0x36;
		bs[94] = 0x0c;
		bs[95] = 0x01;
		bs[96] = 0x54;
		bs[97] = 0x53;
		bs[98] = (byte)0xc0;
		bs[100] = 0x38;
		bs[102] = 0x04;
		bs[104] = 0x54;
		bs[105] = 0x02;
		bs[106] = (byte)0xb5;
		bs[108] = 0x6e;
		bs[109] = 0x30;
		bs[110] = 0x2a;
		bs[111] = 0x03;
		bs[112] = 0x13;
		bs[113] = 0x02;
		bs[114] = 0x54;
		bs[115] = 0x52;
		bs[116] = (byte)0xc0;
		bs[118] = 0x6e;
		bs[119] = 0x10;
		bs[120] = (byte)0xfb;
		bs[121] = 0x02;
		bs[122] = 0x02;
		bs[124] = 0x0e;
		CodeItem code = new CodeItem(7, 2, 4, 0, 441717, 63, bs, 0, new TryItem[0],null, 139160);
		Configuration conf = new Configuration(code);
		conf.setRegister(2, new ValueRaw(0));
		conf.setRegister(3, refsymb_1);
		conf.setRegister(4, refsymb_2);
		// Register 5 holds a concrete reference numbered 1 to the same activity object that was
		// inserted into sigma1's heap.
		conf.setRegister(5, new ValueReferencePrimitive(1, activity));
		conf.setRegister(6,  refsymb_0);
		// The expected frame is advanced three instructions before it is pushed, so it does not
		// sit at the start of the method.
		conf.moveToNextInstruction();
		conf.moveToNextInstruction();
		conf.moveToNextInstruction();
		sigma1.pushActivationStack(conf);
		sigma1.addIntConstraint("(declare-fun L0 () Int)"
							  + "(declare-fun L1 () Int)"
							  + "(declare-fun L2 () Int)");
		sigma1.setSink();
		
		// (2) MainActivity.onCreate
		activity = new HeapActivity(536, "Lcom/zenlero/test/invoke/MainActivity;");
		// The RelativeLayout is the root, with a null parent, and each of the three child views
		// gets ref_2 as its parent and its own id.
		HeapView view_2 = new HeapView("Landroid/widget/RelativeLayout;", null);
		Value ref_2 = new ValueReferencePrimitive(2, view_2);
		HeapView view_3 = new HeapView("Landroid/widget/TextView;", ref_2);
		view_3.setId(2131230720);
		Value ref_3 = new ValueReferencePrimitive(3, view_3);
		HeapView view_4 = new HeapView("Landroid/widget/Button;", ref_2);
		view_4.setId(2131230721);
		Value ref_4 = new ValueReferencePrimitive(4, view_4);
		HeapView view_5 = new HeapView("Landroid/widget/Button;", ref_2);
		view_5.setId(2131230722);
		Value ref_5 = new ValueReferencePrimitive(5, view_5);
		activity.set(1013, ref_3);
		activity.setContentView(ref_2);
		// Children are added in the order 3, 4, 5.
		view_2.addChild(ref_3);
		view_2.addChild(ref_4);
		view_2.addChild(ref_5);
		State sigma2 = new State();
		sigma2.insertHeapElement(activity);
		sigma2.insertHeapElement(view_2);
		sigma2.insertHeapElement(view_3);
		sigma2.insertHeapElement(view_4);
		sigma2.insertHeapElement(view_5);
		// L3 is fixed to 0 here, while sigma3 asserts 0 < L3, so the two states cover separate
		// ranges of L3.
		sigma2.addIntConstraint("(declare-fun L3 () Int)"
							  + "(assert (= L3 0))");
		sigma2.setMethodResult(ref_3);
		sigma2.setSink();
		
		// (3) some dummy native methods inside Object (getClass, hashCode ...)
		State sigma3 = new State();
		// sigma3 reuses the very heap objects of sigma2, so changing one view would change both
		// expected states.
		sigma3.insertHeapElement(activity);
		sigma3.insertHeapElement(view_2);
		sigma3.insertHeapElement(view_3);
		sigma3.insertHeapElement(view_4);
		sigma3.insertHeapElement(view_5);
		sigma3.insertHeapElement(new HeapClass("Lcom/zenlero/test/invoke/MainActivity;"));
		sigma3.insertHeapElement(new HeapString("MainActivity"));
		sigma3.insertHeapElement(new HeapString());
		// In the last assertion, k = (N0+3)+1 and k+k-k = k, so it reduces to N0+4 >= 6. For
		// example, N0 = 2 gives 6 and meets it, while N0 = 1 gives 5 and does not.
		sigma3.addIntConstraint("(declare-fun L3 () Int)"
							  + "(assert (< 0 L3))"
							  + "(declare-fun N0 () Int)"
							  + "(assert (>= N0 0))"
							  + "(assert (>= N0 0))"
							  + "(assert (>= (- (+ (+ (+ N0 3) 1) (+ (+ N0 3) 1)) (+ (+ N0 3) 1)) 6))");
		sigma3.setMethodResult(new ValueIntPrimitive(0));
		sigma3.setSink();
		List<State> states = new LinkedList<State>();
		states.add(sigma1);
		states.add(sigma2);
		states.add(sigma3);
		// run takes no arguments and works from the apk and options given when the executor was
		// built.
		List<State> results = executor.run();
		// Results are matched by index, so the executor must return the three states in this
		// order, and get throws if fewer than three come back.
		Assert.assertTrue(sigma1.equals(results.get(0)));
		Assert.assertTrue(sigma2.equals(results.get(1)));
		Assert.assertTrue(sigma3.equals(results.get(2)));
	}
}
