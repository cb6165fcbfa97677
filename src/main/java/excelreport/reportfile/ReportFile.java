/*
 * Parses an XML file into a DOM document held in a field, then answers lookups of every element
 * with a given tag name from that document.
 */
package excelreport.reportfile;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 报表定义或配置XML文件：加载文件，并按元素名取出全部同名元素
 */
public class ReportFile {
	private Document reportDocument;

	public void LoadReportXmlFile(String fileName) throws Exception {
		// A parse failure propagates before the assignment, so the previously loaded document
		// stays in place.
		reportDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
	}

	/**
	 * 文档中全部名为name的元素；未加载文件时为空
	 */
	public ReportXmlElement findReportNode(String name) {
		ReportXmlElement nodes = new ReportXmlElement();
		if (reportDocument != null) {
			nodes.setReportElementList(reportDocument.getElementsByTagName(name));
		}
		return nodes;
	}
}
