/*
 * Lists the formula kinds a FormulaRecord can carry, plus Other.
 */
package excelreport.reportdata;

public enum FormulaType {
	read,
	readMulit,
	readCompute,
	readGroup,
	readSubString,
	readSum,
	readCount,
	readAddString,
	Other
}
