/*
 * Checks that MidReport writes one cell, given as a hashtable of attributes plus its position and
 * value, as a single pipe-separated <C> element.
 */
package excelreport.reportdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class MidReportTest {
	@Test
	void cellBecomesOneCElement() {
		Hashtable<String, String> row = new Hashtable<String, String>();
		row.put("RowN", "3");
		row.put("ColumnN", "2");
		row.put("MergeRow", "0");
		row.put("MergeCol", "1");
		row.put("Formula", "=read(\"t\",\"c\",\"\")");
		row.put("Font_Name", " 宋体 ");
		row.put("Font_Size", "10");
		row.put("Font_Style", "加粗倾斜");
		row.put("HAlign", "xlHAlignRight");
		row.put("VAlign", "xlVAlignTop");
		row.put("LeftBorder", "2,5");
		row.put("RightBorder", "0,5");
		row.put("TopBorder", "1");
		row.put("BottomBorder", "0");
		MidReport report = new MidReport();
		report.AddCellUnit(5, 2, row, true, "a<>b");
		// The expected line has the font name trimmed, the two-part style written as true|true,
		// and the <> in the value turned into [N].
		assertEquals("\t<C>true|5|2|0|1|1|0|1|0|宋体|10|true|true|3|1|a[N]b</C>\n", report.getCellUnitsXML("\t"));
	}
}
