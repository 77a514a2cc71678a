/*
 * Runs the RTA tool on rta.apk and checks its printed result: the set S on the second line, then
 * each call site line starting with "(" with its runtime targets.
 */
package com.zenlero.rta;

import static org.junit.Assert.assertEquals;

import com.zenlero.ZenleroTest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class RTATest {

	/**
	 * rta.apk: main(String[]) makes a Calc through invoke-direct/range, then calls Calc.sum with
	 * invoke-virtual/range and Calc.twice with invoke-static/range (sources in app/rta).
	 */
	@Test
	public void callSitesFromMain() throws Throwable {
		String out = ZenleroTest.output(() -> Main.main(new String[] { "src/test/resources/app/rta.apk" }));
		// The lines are looked up by position, so the output's order matters.
		List<String> lines = Arrays.asList(out.split("\n"));

		assertEquals("S = { 1 }", lines.get(1));
		// The call sites are printed in this order, each opening with its instruction name.
		assertEquals(Arrays.asList("(invoke-direct/range,", "(invoke-static/range,", "(invoke-direct,", "(invoke-virtual/range,"),
				lines.stream().filter(l -> l.startsWith("(")).collect(Collectors.toList()));
		// substring(19) drops the 19-character prefix " runtime targets = "; the sets follow the
		// call-site order, so invoke-direct alone has no target.
		assertEquals(Arrays.asList("{ 1 })", "{ 1 })", "{ })", "{ 1 })"),
				lines.stream().filter(l -> l.startsWith(" runtime targets = ")).map(l -> l.substring(19)).collect(Collectors.toList()));
	}
}
