/*
 * Holds one formula's kind, a string array and keyed string data.
 */
package excelreport.reportdata;

import java.util.Hashtable;

public class FormulaRecord {

	public FormulaType Type;
	public String[] FormulaTempAry;
	public Hashtable<String,String> FormulaData;

}
