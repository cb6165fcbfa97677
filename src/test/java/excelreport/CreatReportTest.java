package excelreport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

// Needs the example data in MariaDB (example/setup-db.sh).
class CreatReportTest {
	@Test
	void getParmListsTheParameterRows() {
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
		report.WriteMidReportFile("target/two-tables.xml");
		String xml = ReportOutput.read("target/two-tables.xml");
		assertEquals("Research", ReportOutput.cell(xml, 0, 1, 1));
		assertEquals("A,B", ReportOutput.cell(xml, 0, 1, 2));
		assertEquals("Bob", ReportOutput.cell(xml, 0, 2, 1));
		assertEquals("10.0", ReportOutput.cell(xml, 0, 2, 2));
	}
}
