package excelreport;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

// Reads back what WriteMidReportFile leaves: path.zip holding the report XML.
final class ReportOutput {
	private static final Pattern CELL = Pattern.compile("<C>(?:true|false)\\|(\\d+)\\|(\\d+)\\|(?:[^|]*\\|){12}(.*?)</C>");

	static String read(String path) throws Exception {
		assertFalse(new File(path).exists(), "the plain XML is deleted");
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path + ".zip"))) {
			zip.getNextEntry();
			return new String(zip.readAllBytes(), "UTF-8");
		}
	}

	// The value last written at row, col of sheet Pn; null when there is none.
	static String cell(String xml, int sheet, int row, int col) {
		String part = xml.split("<Sheet Name=\"P" + sheet + "\">")[1].split("</Sheet>")[0];
		String value = null;
		Matcher m = CELL.matcher(part);
		while (m.find()) {
			if (m.group(1).equals(String.valueOf(row)) && m.group(2).equals(String.valueOf(col))) {
				value = m.group(3);
			}
		}
		return value;
	}
}
