/*
 * Marks whether a cell fills one grid position or a merged block.
 */
package excelreport.reportdata;

public enum CellType {
	SingleCell,
	MergeCell
}
