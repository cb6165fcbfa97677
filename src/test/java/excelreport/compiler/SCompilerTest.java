package excelreport.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SCompilerTest {
	private String exe(String formula) {
		return new SCompiler(formula).ExeFormula();
	}

	@Test
	void arithmeticFollowsPrecedenceAndBrackets() {
		assertEquals("14.0", exe("2+3*4"));
		assertEquals("20.0", exe("(2+3)*4"));
		assertEquals("3.0", exe("8-3-2"));
		assertEquals("2.5", exe("10/(2+2)"));
	}
}
