/*
 * Loads emp once into a FilteredRowSet and checks DBConn's reads of single values, sums, counts
 * and comma-joined strings. The where strings use quotes, AND, OR and brackets, and
 * FilterExpression nodes are also combined by hand.
 */
package excelreport.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import excelreport.SysConst;

import javax.sql.rowset.FilteredRowSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Needs the example data in MariaDB (example/setup-db.sh).
class DBConnTest {
	private static DBConn db;

	@BeforeAll
	static void load() {
		db = new DBConn(SysConst.DEFAUNTDATASTAT);
		db.FillTableToDS("SELECT id,name,dept,salary,kind FROM emp_salary ORDER BY id", "emp");
	}

	@Test
	void readsWithAndWithoutWhereString() {
		assertEquals("Alice", db.ReadDataString("emp", "name", ""));
		assertEquals("Carol", db.ReadDataString("emp", "name", "id = 3"));
		// When no row matches, the fourth argument comes back as the default.
		assertEquals("none", db.ReadDataString("emp", "name", "id = 9", "none"));
		assertEquals(6500.5, db.ReadDataSum("emp", "salary", ""));
		// A column given as table.column must read like the plain name; B's two salaries total
		// 3500.0.
		assertEquals(3500.0, db.ReadDataSum("emp", "emp.salary", "dept = 'B'"));
		assertEquals(4, db.ReadDataCount("emp", ""));
		assertEquals(2, db.ReadDataCount("emp", "dept = 'A'"));
	}

	@Test
	void whereStringsFilterRows() {
		assertEquals("Alice,Bob,Carol", db.ReadAddString("emp", "name", "salary >= 1000.5"));
		assertEquals("Carol,Dan", db.ReadAddString("emp", "name", "dept = 'B'"));
		assertEquals("Bob", db.ReadAddString("emp", "name", "dept = \"A\" AND kind <> 'Y'"));
		// OR keeps Carol and Dan from B, and Alice for her salary under 1500.
		assertEquals("Alice,Carol,Dan", db.ReadAddString("emp", "name", "dept = 'B' OR salary < 1500"));
		// The bracketed OR forms one operand of AND, and of those three names only Dan has kind X.
		assertEquals("Dan", db.ReadAddString("emp", "name", "kind = 'X' AND (dept = 'B' OR salary < 1500)"));
		assertEquals("Dan", db.ReadAddString("emp", "name", "kind = 'X' AND ((dept = 'B') OR (salary < 1500))"));
		// -2 must be read as a negative constant, so all four ids pass.
		assertEquals(4, db.ReadDataCount("emp", "id > -2"));
	}

	@Test
	void nodesBuiltOnSubtreesComputeThem() throws Exception {
		FilteredRowSet carol = db.GetDataSet().get("emp");
		// This clears any filter left by earlier reads and puts the cursor on row 3, Carol, before
		// computing nodes directly.
		carol.setFilter(null);
		carol.absolute(3);
		FilterExpression isCarol = new FilterExpression("id", LogicOperator.EQUAL, "3");
		FilterExpression isBob = new FilterExpression("id", LogicOperator.EQUAL, "2");
		// Subtree operands on the right, on the left or on both sides must each be computed
		// against the current row.
		assertTrue(new FilterExpression("true", LogicOperator.AND, isCarol).Compute(carol));
		assertTrue(new FilterExpression(isCarol, LogicOperator.AND, "true").Compute(carol));
		assertTrue(new FilterExpression(isBob, LogicOperator.OR, isCarol).Compute(carol));
	}
}
