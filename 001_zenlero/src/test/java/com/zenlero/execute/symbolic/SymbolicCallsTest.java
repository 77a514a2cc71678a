package com.zenlero.execute.symbolic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlero.Zenlero;
import com.zenlero.ZenleroTest;

import org.junit.Test;

/**
 * Runs -symbex on calls.apk (sources and build.sh beside it), in a JVM of its own, as every test
 * class is, since fresh symbols are numbered across the whole run.
 */
public class SymbolicCallsTest {

	/**
	 * MainActivity.onCreate stores new C().v(), which B.v computes with super.v(), and
	 * getClass().getSimpleName(), compares 3 with an unset field, reads an unset array field, and
	 * tests an unset Object field with instance-of.
	 */
	@Test(timeout = 30000)
	public void calls() throws Throwable {
		String out = ZenleroTest.output(() -> Zenlero.main(new String[] { "-v", "-symbex=5", "src/test/resources/symbex/calls.apk" }));
		// invoke-super in B.v, on a C
		assertTrue(out.contains("\n0x0: invoke-super v1 0x0 -- method public v()I -- code found -- invoking method public v()I of class Lcom/example/calls/A;\n"));
		assertTrue(out.contains(", 4=int(2)})"));
		assertTrue(out.contains("-embeddedString=\"MainActivity\""));
		// if-le v0, v1 with v0 = 3
		assertTrue(out.contains("phi_int = {N0 >= 3}\n"));
		assertTrue(out.contains("phi_int = {N0 < 3}\n"));
		assertTrue(out.contains("\n0x17: iget-object v0 v2 0x1 -- unknown field value -- generating symbolic reference value\n"));
		assertEquals(2, out.split("instance-of v1 v0 0x8 -- the reference can be null -- could not check").length - 1);
	}
}
