package excelreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
