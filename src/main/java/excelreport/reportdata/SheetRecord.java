/*
 * Pairs a sheet's key-value data with its list of formula records.
 */
package excelreport.reportdata;

import java.util.ArrayList;
import java.util.Hashtable;

public class SheetRecord {
	public Hashtable<String,String> SheetData;
	public ArrayList<FormulaRecord> Formulas;
}
