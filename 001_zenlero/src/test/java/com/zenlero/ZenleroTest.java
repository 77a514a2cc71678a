/*
 * Runs Zenlero.main with command-line arguments, mostly on app.apk, and checks the printed text by
 * prefix, substring or count. output() captures System.out for the run and is public static so
 * other test classes can reuse it. errorPaths builds bad inputs in a temporary folder and checks
 * the type and message of each exception.
 */
package com.zenlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Zenlero as its command line does, on app.apk (sources and build.sh beside it).
 */
public class ZenleroTest {

	static final String APP = "src/test/resources/app/app.apk";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns what the program printed on standard output.
	 */
	public static String output(ThrowingRunnable program) throws Throwable {
		// Kept so the finally block can put the real stream back even when the program throws;
		// otherwise later tests would print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The buffer is read only after the program has returned and System.out is restored.
		System.setOut(new PrintStream(buffer, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		// Decoded with the platform default charset, which is enough for the ASCII the assertions
		// look for.
		return buffer.toString();
	}

	private static String run(String... args) throws Throwable {
		// Any exception from main propagates unchanged, so assertThrows in errorPaths sees the
		// program's own exception.
		return output(() -> Zenlero.main(args));
	}

	@Test
	public void help() throws Throwable {
		// An apk with no option prints usage, and the plain usage leaves out -symbex.
		String help = run(APP);
		assertTrue(help.startsWith("Usage: [-h|--help|-v|-printapk|-printentries|-printnonlib|-printclp[=domain]] file.apk\n"));
		assertTrue(!help.contains("-symbex"));

		// With -v, help starts with the banner and lists -symbex with its optional run count.
		String verbose = run("-v", "--help");
		assertTrue(verbose.startsWith("Zenlero (March 2017)\n\nZenleRo is free software"));
		assertTrue(verbose.contains("\n-symbex[=n]: runs a symbolic execution of the specified apk file\n"));
	}

	@Test
	public void printApk() throws Throwable {
		String out = run("-printapk", APP);
		// The printed order is checked: the file name, a blank line, then the layout files.
		assertTrue(out.startsWith("APK file name = " + APP + "\n\nlayout files = [main.xml]\n\n"));
		assertTrue(out.contains("\n.field final public static main:I = 0x7f020000 (value_type = VALUE_INT)\n"));
		// The two instructions are adjacent: const/16 takes two 16-bit code units, so add-int/lit8
		// starts at 0xa.
		assertTrue(out.contains("\n  0x8: const/16 v0 200\n  0xa: add-int/lit8 v1 v0 10\n"));
	}

	@Test
	public void printEntries() throws Throwable {
		String out = run("-printentries", APP);
		assertTrue(out.startsWith("** class Lcom/example/app/MainActivity;\n"
				+ ".method protected onCreate(Landroid/os/Bundle;)V (method_idx = 0x6)\n  .registers 6\n"));
		// Splitting yields one more piece than there are matches, so the count minus 1 is the
		// number of classes printed, here exactly one.
		assertEquals(1, out.split("\\*\\* class").length - 1);
	}

	@Test
	public void printNonLib() throws Throwable {
		String out = run("-printnonlib", APP);
		// Only the app's own classes are listed, each with its index, starting with Calc.
		assertTrue(out.startsWith(".class Lcom/example/app/Calc; (idx = 0x3)\n"));
		assertTrue(out.contains("\n.method public sum([I)I (method_idx = 0x3)\n"));
		assertTrue(out.contains("\n.class Lcom/example/app/MainActivity; (idx = 0x4)\n"));
		assertTrue(out.contains("\n.class Lcom/example/app/R$id; (idx = 0x5)\n"));
	}

	@Test
	public void printClpArray() throws Throwable {
		String out = run("-printclp", APP);
		// The array domain starts with the codeNotFound fact, then the rules.
		assertTrue(out.startsWith("codeNotFound(_).\n\np892_0(IV0,IA,IN,OA,ON,R) :- "));
		// add-int/lit8 v1, v0, 10
		assertTrue(out.contains("p1008_10(IV0,_IV1,IV2,IV3,IV4,IV5,IA,IN,OA,ON,R) :- {OV1 = (IV0 + 10), "));
		// invoke-direct: the callee's entry, then what follows the call
		assertTrue(out.contains("}, p892_0(IV0,IA,IN,AA,NN,_), p1008_19(OV0,OV1,OV2,OV3,OV4,OV5,AA,NN,OA,ON,R).\n"));
		// In the array domain slot 1 of an array cell holds its size and element i sits at slot 2
		// + i, so the index must be non-negative and below the size.
		assertTrue(out.contains("{IV5 > 0, IV1 >= 0, IA[IV5][1] > IV1, IA[IV5][(2 + IV1)] = OV3, "));
	}

	@Test
	public void printClpTermVerbose() throws Throwable {
		String out = run("-printclp=term", APP);
		// The term domain starts by loading clpq and defining list helpers such as append.
		assertTrue(out.startsWith(":- use_module(library(clpq)).\n\nappend([],Ys,Ys).\n"));
		// aget
		assertTrue(out.contains("}, nth(IA,IV5,Ar), nth(Ar,2,S), nth(Ar,D,OV3), p940_7("));

		// Verbose-only lines are Prolog comments, and the rules stay as they were.
		String verbose = run("-v", "-printclp=term", APP);
		// Each verbose line, the empty one as well, gets the "% " prefix, so the output stays a
		// Prolog program.
		assertTrue(verbose.startsWith("% Zenlero (March 2017)\n% \n% ZenleRo is free software"));
		assertTrue(verbose.contains("\n% 0x5: aget v3 v5 v1\np940_5("));
		// Removing every "% " line from the verbose run must give exactly the plain run, so -v
		// only adds comment lines.
		assertEquals(out, verbose.replaceAll("(?m)^% .*\n", ""));
	}

	/**
	 * A call whose result register is also one of its registers reads that register's input, and
	 * a new object or array is one new heap cell.
	 */
	@Test
	public void printClpCallsAndAllocations() throws Throwable {
		String term = run("-printclp=term", APP);
		// invoke-virtual {v0, v2}, Calc;->sum and invoke-static {v2}, Calc;->twice, each with move-result v2
		assertTrue(term.contains("\np1008_27(IV0,IV1,IV2,IV3,IV4,IV5,IA,IN,OA,ON,R) :- {IV0 > 0, OV2 = RR, "));
		assertTrue(term.contains("\np1008_31(IV0,IV1,IV2,IV3,IV4,IV5,IA,IN,OA,ON,R) :- {OV2 = RR, "));
		// The array domain checks the same call through the receiver's slot 0 instead of the term
		// domain's IV0 > 0.
		assertTrue(run("-printclp", APP).contains("\np1008_27(IV0,IV1,IV2,IV3,IV4,IV5,IA,IN,OA,ON,R) :- {3 = IA[IV0][0], "));
		// new-instance and new-array
		assertTrue(term.contains("}, append(IA,[[3,f_total(0)]],AA), p1008_16("));
		// new-array appends one cell holding its type and the size register IV2.
		assertTrue(term.contains("}, append(IA,[[10,IV2]],AA), p1008_22("));
		// aget: nth counts from 1, and element 0 follows the type and the size
		assertTrue(term.contains(", D = (IV1 + 3), "));
	}

	@Test
	public void errorPaths() throws Throwable {
		File notZip = tmp.newFile("text.apk");
		Files.writeString(notZip.toPath(), "not a zip");
		// A text file is not a zip, so opening it fails with an IOException.
		assertThrows(IOException.class, () -> run("-printapk", notZip.getPath()));

		// Each archive has one empty entry, so exactly one of the two required entries is missing.
		assertEquals("invalid apk file: no classes.dex found",
				assertThrows(IOException.class, () -> run("-printapk", zipWith("AndroidManifest.xml"))).getMessage());
		assertEquals("invalid apk file: no AndroidManifest.xml found",
				assertThrows(IOException.class, () -> run("-printapk", zipWith("classes.dex"))).getMessage());

		// Bad option values are rejected with an IllegalStateException.
		assertEquals("the specified domain has to be one of \"term\" or \"array\"",
				assertThrows(IllegalStateException.class, () -> run("-printclp=foo", APP)).getMessage());
		assertEquals("the specified number of runs has to be an integer",
				assertThrows(IllegalStateException.class, () -> run("-symbex=x", APP)).getMessage());
	}

	/**
	 * Closing the ZipOutputStream finishes the archive, so the file is a valid zip before its path
	 * is handed out.
	 */
	private String zipWith(String entry) throws IOException {
		File zip = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
		}
		return zip.getPath();
	}
}
