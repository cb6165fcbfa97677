/*
 * Checks SCompiler's evaluation of formula text: arithmetic results come back as double strings,
 * brackets inside single quotes stay part of the string, and a nested call runs against a loaded
 * table.
 */
package excelreport.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import excelreport.SysConst;
import excelreport.db.DBConn;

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
		// Division by zero is expected to give 0.0, not an error or Infinity.
		assertEquals("0.0", exe("5/(2-2)"));
		assertEquals("3.5", exe("1.5+2"));
	}

	@Test
	void bracketInsideSingleQuotesStaysInTheString() {
		// Characters 1 to 3 of 'a)bcd' give ")b", so the quoted ')' did not close the call.
		assertEquals(")b", exe("readSubString('a)bcd',1,3)"));
	}

	// Needs the example data in MariaDB (example/setup-db.sh).
	@Test
	void innerFunctionRunsWhenItsBracketCloses() {
		DBConn db = new DBConn(SysConst.DEFAUNTDATASTAT);
		db.FillTableToDS("SELECT id,name FROM emp_salary", "emp");
		SCompiler compiler = new SCompiler("readSubString(read(\"emp\",\"name\",\"id = 3\"),1,3)");
		compiler.SetDBConn(db);
		// id 3 is Carol, and characters 1 to 3 of "Carol" are "ar".
		assertEquals("ar", compiler.ExeFormula());
	}
}
