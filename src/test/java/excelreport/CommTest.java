/*
 * Checks Comm's text helpers (case-insensitive replacement and the two-way mapping between [N],
 * [D], [X] marks and the <>, >, < operators), and that writing and launching a program end without
 * throwing or hanging.
 */
package excelreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class CommTest {
	private final Comm comm = new Comm();

	@Test
	void replaceStringIgnoresCase() {
		assertEquals("a <> b <>", comm.ReplaceString("a [n] b [N]", "[N]", "<>"));
	}

	@Test
	void formulaMarksBecomeOperatorsAndBack() {
		assertEquals("x <> 1 AND y > 2 AND z < 3", comm.ReplaceFormula("x [N] 1 AND y [D] 2 AND z [X] 3"));
		assertEquals("a[N]b[D]c[X]d", comm.ReplaceFormulaToXml("a<>b>c<d"));
	}

	@Test
	void writeErrorIsLogged() {
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Standard output goes to a buffer and is restored in finally, so a failing call cannot
		// leave it redirected.
		System.setOut(new PrintStream(seen, true));
		try {
			// The folder does not exist, so the write cannot succeed; the path must be printed
			// instead of an exception escaping.
			comm.WriteToFile("target/no-such-folder/report.xml", "x");
		} finally {
			System.setOut(out);
		}
		assertTrue(seen.toString().contains("target/no-such-folder/report.xml"));
	}

	@Test
	void programWithMuchOutputRunsToItsEnd() {
		// head emits one megabyte of zeros, and the call must still return within ten seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> comm.ExeProgram("head", "-c 1000000 /dev/zero"));
	}
}
