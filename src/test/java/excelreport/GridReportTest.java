/*
 * Loads the staff rows once into a shared ResultSet. It then checks that CreatReport and Tctct,
 * each built from that result set with a title, a column list and a title list, lay it out as the
 * same grid: the title in row 1, the headers in row 3, and one record per row from row 4. A Tctct
 * built from a definition file is also checked for an empty parameter list.
 */
package excelreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import excelreport.db.DBConn;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Needs the example data in MariaDB (example/setup-db.sh).
class GridReportTest {
	private static final ArrayList<String> COLUMNS = new ArrayList<String>(List.of("name", "salary", "other_kind"));
	private static final ArrayList<String> TITLES = new ArrayList<String>(List.of("Name", "Salary", "Other kind"));
	/**
	 * Filled once in load() and read by both grid tests.
	 */
	private static ResultSet staff;

	@BeforeAll
	static void load() {
		DBConn db = new DBConn(SysConst.DEFAUNTDATASTAT);
		// NULLIF turns kind 'Y' into SQL NULL, so other_kind has empty values. Ordering by id puts
		// Alice in row 4 and Dan in row 7.
		db.FillTableToDS("SELECT id,name,salary,NULLIF(kind,'Y') AS other_kind FROM emp_salary ORDER BY id", "staff");
		staff = db.GetDataSet().get("staff");
	}

	private void assertGrid(String path) throws Exception {
		String xml = ReportOutput.read(path);
		assertEquals("Staff", ReportOutput.cell(xml, 0, 1, 1));
		assertEquals("Name", ReportOutput.cell(xml, 0, 3, 1));
		assertEquals("Salary", ReportOutput.cell(xml, 0, 3, 2));
		assertEquals("Alice", ReportOutput.cell(xml, 0, 4, 1));
		assertEquals("1000.50", ReportOutput.cell(xml, 0, 4, 2));
		assertEquals("Dan", ReportOutput.cell(xml, 0, 7, 1));
		// A NULL value must come out as an empty cell, while the next record's non-null X is kept.
		assertEquals("", ReportOutput.cell(xml, 0, 4, 3));
		assertEquals("X", ReportOutput.cell(xml, 0, 5, 3));
	}

	@Test
	void creatReportWritesResultSetAsGrid() throws Exception {
		CreatReport report = new CreatReport(staff, "Staff", COLUMNS, TITLES);
		report.WriteMidReportFile("target/grid.xml");
		// With no report path given, the file name is expected to be temprpt.xls.
		assertEquals("temprpt.xls", report.getReportFile());
		assertGrid("target/grid.xml");
		// Empty column and title lists must still produce the title in row 1.
		new CreatReport(staff, "Staff", new ArrayList<String>(), new ArrayList<String>()).WriteMidReportFile("target/grid-title.xml");
		assertEquals("Staff", ReportOutput.cell(ReportOutput.read("target/grid-title.xml"), 0, 1, 1));
	}

	@Test
	void tctctWritesResultSetAsGrid() throws Exception {
		Tctct report = new Tctct(staff, "Staff", COLUMNS, TITLES);
		report.WriteMidReportFile("target/grid-tctct.xml");
		assertEquals("temprpt.xls", report.getReportFile());
		assertGrid("target/grid-tctct.xml");
	}

	@Test
	void tctctDefinitionStopsAtItsTrialCheck() {
		// With the same definition file, CreatReport returns three parameter rows and Tctct must
		// return none.
		assertTrue(new Tctct("example/report.xml", "").GetParm().isEmpty());
	}
}
