package com.zenlero.execute.symbolic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlero.Options;
import com.zenlero.Zenlero;
import com.zenlero.ZenleroTest;
import com.zenlero.core.Apk;
import com.zenlero.execute.symbolic.heapelement.HeapActivity;
import com.zenlero.execute.symbolic.heapelement.HeapView;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueIntPrimitive;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;

import java.util.List;

import org.junit.Test;

/**
 * Runs -symbex on app.apk and loop.apk (sources and build.sh beside them).
 */
public class SymbolicExecutorTest {

	private static final String DIR = "src/test/resources/symbex/";

	/**
	 * MainActivity.onCreate inflates res/layout/main.xml (a UTF-16 string pool), stores
	 * findViewById(R.id.label) in its first field, tests the Bundle twice and, when it is not null,
	 * stores sum(3) in its second.
	 */
	@Test
	public void symbex() throws Exception {
		Options options = new Options(new String[] { "-symbex", DIR + "app.apk" });
		Apk apk = new Apk(DIR + "app.apk", options);
		List<State> L = new SymbolicExecutor(apk, options).run();
		apk.close();

		HeapActivity activity = new HeapActivity(4, "Lcom/example/symbex/MainActivity;");
		HeapView root = new HeapView("Landroid/widget/LinearLayout;", null);
		root.setId(0x7f030000);
		Value rootRef = new ValueReferencePrimitive(2, root);
		HeapView label = new HeapView("Landroid/widget/TextView;", rootRef);
		label.setId(0x7f030001);
		Value labelRef = new ValueReferencePrimitive(3, label);
		HeapView frame = new HeapView("Landroid/widget/FrameLayout;", rootRef);
		Value frameRef = new ValueReferencePrimitive(4, frame);
		HeapView ok = new HeapView("Landroid/widget/Button;", frameRef);
		ok.setId(0x7f030002);
		root.addChild(labelRef);
		root.addChild(frameRef);
		frame.addChild(new ValueReferencePrimitive(5, ok));
		activity.setContentView(rootRef);
		activity.set(0, labelRef);
		State bundleNull = new State();
		bundleNull.insertHeapElement(activity);
		bundleNull.insertHeapElement(root);
		bundleNull.insertHeapElement(label);
		bundleNull.insertHeapElement(frame);
		bundleNull.insertHeapElement(ok);
		bundleNull.addIntConstraint("(declare-fun L0 () Int)(assert (= L0 0))");
		bundleNull.setMethodResult(labelRef);
		bundleNull.setSink();
		assertEquals(2, L.size());
		assertEquals(bundleNull, L.get(0));

		// The other outcome of the branch, where the solver rules out the second test of the Bundle
		// and sum(3) runs concretely.
		HeapActivity summed = new HeapActivity(activity);
		summed.set(1, new ValueIntPrimitive(6));
		State bundleSet = new State();
		bundleSet.insertHeapElement(summed);
		bundleSet.insertHeapElement(root);
		bundleSet.insertHeapElement(label);
		bundleSet.insertHeapElement(frame);
		bundleSet.insertHeapElement(ok);
		bundleSet.addIntConstraint("(declare-fun L0 () Int)(assert (< 0 L0))(assert (< 0 L0))");
		// The copy made at the branch keeps findViewById's result.
		bundleSet.setMethodResult(labelRef);
		bundleSet.setSink();
		assertEquals(bundleSet, L.get(1));
	}

	/**
	 * MainActivity.onCreate inflates a layout with a UTF-8 string pool, then runs sum on an unset
	 * field: with -symbex=2 each path runs the loop test at most twice (without it, forever).
	 */
	@Test(timeout = 30000)
	public void maxRuns() throws Throwable {
		String out = ZenleroTest.output(() -> Zenlero.main(new String[] { "-v", "-symbex=2", DIR + "loop.apk" }));
		assertEquals(3, out.split("Final state =").length - 1);
		assertTrue(out.contains("phi_int = {N0 =< 0}\n"));
		assertTrue(out.contains("phi_int = {N0 > 0, (N0 + -1) =< 0}\n"));
		assertTrue(out.contains("\n0x1: if-lez v1 0x7 (offset=0x6) -- would run more than 2 times -- stopping path execution\n"));
		assertTrue(out.contains("phi_int = {N0 > 0, (N0 + -1) > 0}\n"));
		assertTrue(out.contains("contentView=ref(loc=2, type_idx=0xffffffffffffffff, type_name=Landroid/widget/FrameLayout;), "
				+ "2:view_obj(class_idx=?,typeName=\"Landroid/widget/FrameLayout;\",fields={})-id=0x7f030000-parent=null-children=[]]"));
	}
}
