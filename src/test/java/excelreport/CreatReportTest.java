/*
 * Runs CreatReport end to end on the example database data. The parameter list is read from a
 * report definition, or the report is previewed and written, and cells are read back through
 * ReportOutput by sheet, row and column. Sheets are named P0, P1 and so on.
 */
package excelreport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

// Needs the example data in MariaDB (example/setup-db.sh).
class CreatReportTest {
	@Test
	void getParmListsTheParameterRows() {
		// Each row is a String array of six fields, and the fifth holds the comparison operator,
		// checked here for all three rows.
		ArrayList rows = new CreatReport("example/report.xml", "").GetParm();
		assertEquals(3, rows.size());
		assertArrayEquals(new String[] {"@Date1", "Paid from", "emp_salary", "pay_date", ">=", "first pay date"}, (String[]) rows.get(0));
		assertEquals("<=", ((String[]) rows.get(1))[4]);
		assertEquals("<>", ((String[]) rows.get(2))[4]);
	}

	@Test
	void eachTableLoadsTheColumnsItsCellsRead() throws Exception {
		CreatReport report = new CreatReport("src/test/resources/two-tables.xml", "");
		report.PreviewReport();
		// Only the zip beside the given path remains; ReportOutput.read asserts that the plain XML
		// is gone.
		report.WriteMidReportFile("target/two-tables.xml");
		String xml = ReportOutput.read("target/two-tables.xml");
		// Cells reading two different tables must both resolve, so each table has to load the
		// columns its own cells use.
		assertEquals("Research", ReportOutput.cell(xml, 0, 1, 1));
		assertEquals("A,B", ReportOutput.cell(xml, 0, 1, 2));
		assertEquals("Bob", ReportOutput.cell(xml, 0, 2, 1));
		assertEquals("10.0", ReportOutput.cell(xml, 0, 2, 2));
		assertEquals("2", ReportOutput.cell(xml, 0, 3, 1));
		// the ";" on column 2 ends the group row, so column 3 keeps its empty placeholder
		assertEquals("A", ReportOutput.cell(xml, 0, 5, 1));
		assertEquals("2", ReportOutput.cell(xml, 0, 6, 2));
		assertEquals("", ReportOutput.cell(xml, 0, 5, 3));
	}

	@Test
	void parameterValuesReachTheQueriesAndFormulasAsGiven() throws Exception {
		CreatReport report = new CreatReport("src/test/resources/two-tables.xml", "");
		// A single quote in one value and a ';' in another are the awkward inputs. The quote must
		// not break the query, and the pair shows up as a,b in row 4.
		report.AddParm("@Title", "Smith's");
		report.AddParm("@Pair", "a;b");
		report.PreviewReport();
		report.WriteMidReportFile("target/parameters.xml");
		String xml = ReportOutput.read("target/parameters.xml");
		assertEquals("Research", ReportOutput.cell(xml, 0, 1, 1));
		assertEquals("2", ReportOutput.cell(xml, 0, 3, 2));
		assertEquals("a,b", ReportOutput.cell(xml, 0, 4, 1));
		// Chinese text must come back from ConverToGB2312 unchanged.
		assertEquals("报表", report.ConverToGB2312("报表"));
	}

	@Test
	void exampleGivesOneSheetPerParameterValue() throws Exception {
		CreatReport report = new CreatReport("example/report.xml", "");
		report.AddParm("@Date1", "2012-01-01");
		// Two comma-separated values for @Date2 give two sheets, P0 for the first and P1 for the
		// second, both starting from the same @Date1.
		report.AddParm("@Date2", "2012-02-28,2012-12-31");
		report.AddParm("@sysid", "1");
		report.PreviewReport();
		report.WriteMidReportFile("target/example.xml");
		String xml = ReportOutput.read("target/example.xml");
		// P0: paid up to February, Alice and Bob of department A
		assertEquals("3000.5", ReportOutput.cell(xml, 0, 3, 2));
		// 3000.5 over two rows is 1500.25, the per-row average shown in row 5.
		assertEquals("1500.25", ReportOutput.cell(xml, 0, 5, 2));
		assertEquals("1", ReportOutput.cell(xml, 0, 6, 2));
		assertEquals("Alice,Bob", ReportOutput.cell(xml, 0, 7, 2));
		// Detail lines are expected with a leading space and amounts to two decimals.
		assertEquals(" Bob X 2000.00", ReportOutput.cell(xml, 0, 10, 2));
		// P1: the whole year
		assertEquals("Sales", ReportOutput.cell(xml, 1, 2, 2));
		// 6500.50 is the same total DBConnTest sums over all four rows, and 6500.5 / 4 = 1625.125
		// appears as 1625.12 in row 5.
		assertEquals("6500.50", ReportOutput.cell(xml, 1, 4, 2));
		assertEquals("1625.12", ReportOutput.cell(xml, 1, 5, 2));
		assertEquals("3", ReportOutput.cell(xml, 1, 6, 2));
		assertEquals("Alice,Bob,Carol,Dan", ReportOutput.cell(xml, 1, 7, 2));
		assertEquals("ob", ReportOutput.cell(xml, 1, 8, 2));
		assertEquals(" Alice Y 1000.50", ReportOutput.cell(xml, 1, 9, 2));
		assertEquals(" Carol Y 3000.00", ReportOutput.cell(xml, 1, 11, 2));
		assertEquals(" Dan X 500.00", ReportOutput.cell(xml, 1, 12, 2));
		assertEquals("Y", ReportOutput.cell(xml, 1, 14, 2));
		// Row 16 holds a group row for B. 500.0 matches B's X salary from ReadGroupTest, and
		// 3500.0 matches B's total in DBConnTest.
		assertEquals("B", ReportOutput.cell(xml, 1, 16, 1));
		assertEquals("500.0", ReportOutput.cell(xml, 1, 16, 3));
		assertEquals("2", ReportOutput.cell(xml, 1, 16, 4));
		assertEquals("3500.0", ReportOutput.cell(xml, 1, 16, 5));
	}
}
