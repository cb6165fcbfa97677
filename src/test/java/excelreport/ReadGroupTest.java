/*
 * Runs ReadGroup formulas against one shared emp table. A formula names the table, the group
 * column and optional cross-tab columns, followed by bracketed cells each tagged with a column
 * number. In the returned grid, row 0 lists the output column numbers, a header row follows only
 * for cross-tabs, and then there is one row per group value.
 */
package excelreport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import excelreport.db.DBConn;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Needs the example data in MariaDB (example/setup-db.sh).
class ReadGroupTest {
	private static DBConn db;

	@BeforeAll
	static void load() {
		db = new DBConn(SysConst.DEFAUNTDATASTAT);
		db.FillTableToDS("SELECT id,name,dept,salary,kind,NULLIF(kind,'Y') AS other_kind FROM emp_salary ORDER BY id", "emp");
	}

	/**
	 * A fresh ReadGroup is built per formula; only the DBConn and its loaded table are shared
	 * between tests.
	 */
	private String[][] group(String formula) {
		ReadGroup readGroup = new ReadGroup();
		readGroup.SetDBConn(db);
		readGroup.SetFormulaText(formula);
		return readGroup.ExeFormula();
	}

	@Test
	void groupsAllRowsAfterAnotherReaderMovedTheCursor() {
		// This moves the emp cursor first. Grouping must still see all four rows, so A sums to
		// 3000.5 and B to 3500.0.
		db.ReadAddString("emp", "name", "");
		String[][] rows = group("=readGroup(\"emp\",\"dept\",\"\")1[SUM(\"salary\",\"\")]2");
		assertArrayEquals(new String[] {"1", "2"}, rows[0]);
		assertArrayEquals(new String[] {"A", "3000.5"}, rows[1]);
		assertArrayEquals(new String[] {"B", "3500.0"}, rows[2]);
	}

	@Test
	void countTakesTheRowsOfItsGroup() {
		// A where string on COUNT narrows within each group: two rows per department, of which one
		// has kind 'Y'.
		String[][] rows = group("=readGroup(\"emp\",\"dept\",\"\")1[COUNT(\"id\",\"\")]2[COUNT(\"id\",\"kind = 'Y'\")]3");
		assertArrayEquals(new String[] {"A", "2", "1"}, rows[1]);
		assertArrayEquals(new String[] {"B", "2", "1"}, rows[2]);
	}

	@Test
	void crossTabMovesTheFollowingCellsRight() {
		// kind,salary spreads into one column per kind value (Y, then X) starting at the [] cell's
		// number 2, which pushes the COUNT cell from 3 to 4. Salary fills those cells: A gets
		// 1000.5 under Y and 2000.0 under X.
		String[][] rows = group("=readGroup(\"emp\",\"dept\",\"kind,salary\")1[]2[COUNT(\"id\",\"\")]3");
		assertArrayEquals(new String[] {"1", "2", "3", "4"}, rows[0]);
		assertArrayEquals(new String[] {null, "Y", "X", null}, rows[1]);
		assertArrayEquals(new String[] {"A", "1000.5", "2000.0", "2"}, rows[2]);
		assertArrayEquals(new String[] {"B", "3000.0", "500.0", "2"}, rows[3]);
		// the cross-tab after another bracket cell: its header sits over its own columns
		rows = group("=readGroup(\"emp\",\"dept\",\"kind,salary\")1[COUNT(\"id\",\"\")]2[]3");
		// Here COUNT keeps column 2, and the two header values sit over columns 3 and 4 instead.
		assertArrayEquals(new String[] {null, null, "Y", "X"}, rows[1]);
		assertArrayEquals(new String[] {"A", "2", "1000.5", "2000.0"}, rows[2]);
		// Numbering starts from the first tag and keeps counting: 9, 10, 11, 12.
		rows = group("=readGroup(\"emp\",\"dept\",\"kind,salary\")9[]10[COUNT(\"id\",\"\")]11");
		assertArrayEquals(new String[] {"9", "10", "11", "12"}, rows[0]);
	}

	@Test
	void nullValuesMakeNoGroupAndNoHeader() {
		// other_kind is NULL for the 'Y' rows, so they form no group and only X remains, with its
		// two rows.
		String[][] rows = group("=readGroup(\"emp\",\"other_kind\",\"\")1[COUNT(\"id\",\"\")]2");
		assertArrayEquals(new String[] {"X", "2"}, rows[1]);
		// As a cross column, NULL values give no header column, so only X appears.
		rows = group("=readGroup(\"emp\",\"dept\",\"other_kind,salary\")1[]2");
		assertArrayEquals(new String[] {null, "X"}, rows[1]);
		assertArrayEquals(new String[] {"A", "2000.0"}, rows[2]);
	}

	@Test
	void crossColumnsMayBeLeftOut() {
		// Leaving out the third argument gives the same sums as an empty cross list.
		String[][] rows = group("=readGroup(\"emp\",\"dept\")1[SUM(\"salary\",\"\")]2");
		assertArrayEquals(new String[] {"A", "3000.5"}, rows[1]);
		assertArrayEquals(new String[] {"B", "3500.0"}, rows[2]);
	}
}
