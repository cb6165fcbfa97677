/*
 * Holds the layout, font, alignment, borders and value of one report cell. Position setters clamp
 * their input, so a stored location is at least 1 and a span count is at least 0. Each get*XML
 * method turns one field into text, and MidReport.getCellUnitsXML joins them in a fixed order.
 */
package excelreport.reportdata;

import excelreport.Comm;

import java.awt.Font;

public class CellUnit {
	
	private Comm commfun = new Comm();
	
	public boolean AllowEdit;
	
	/**
	 * MidReport.getCellUnitFromDataRow stores only 0 or 1 here, but these public fields accept any
	 * int and are written out as they are.
	 */
	public int LBorder;
	public int RBorder;
	public int TBorder;
	public int BBorder;
	
	public CellType celltype;
	private int RowLocP;
	public int getRowLoc() {return RowLocP; }
	/**
	 * Locations count from 1: zero or negative input is stored as 1, so setRowLoc(-3) gives 1.
	 */
	public void setRowLoc(int value) 
	{
		if( value > 0 ) RowLocP = value;
		else RowLocP = 1;
	}
	private int ColumnLocP;
	public int getColumnLoc() {return ColumnLocP; }
	public void setColumnLoc(int value)
	{
		if( value > 0 ) ColumnLocP = value;
		else ColumnLocP = 1;
	}
	private int RowCountP;
	public int getRowCount() {return RowCountP; }
	/**
	 * Negative counts become 0. MidReport treats a zero in either count as a single cell.
	 */
	public void setRowCount(int value)
	{
		if( value >= 0 ) RowCountP = value;
		else RowCountP = 0;
	}
	private int ColCountP;
	public int getColCount() {return ColCountP; }
	public void setColCount(int value)
	{
		if( value >= 0 ) ColCountP = value;
		else ColCountP = 0;
	}
	
	public String Value;
	
	public Font CellFont;
	/**
	 * Codes set by MidReport: HAlign is left 1, center 2, right 3; VAlign is top 1, center 2,
	 * bottom 3.
	 */
	public int HAlign;
	public int VAlign;
	
	private final String sEn = "\n";
	
	/**
	 * Defaults give an uneditable single cell at row 1, column 1 with no span, no borders, an
	 * empty value, a plain 9-point font, left and center alignment.
	 */
	public CellUnit()
	{
		LBorder = 0;
		RBorder = 0;
		TBorder = 0;
		BBorder = 0;
		
		AllowEdit = false;
		celltype = CellType.SingleCell;
		
		setRowLoc(1);
		setColumnLoc(1);
		setRowCount(0);
		setColCount(0);
		
		Value = "";
		
		CellFont = new Font("宋体",Font.PLAIN,9);
		
		HAlign = 1;
		VAlign = 2;
		
	}
	
	/**
	 * Font takes its arguments as name, style, size, so this constructor reorders its own size and
	 * style arguments to match.
	 */
	public CellUnit(String CellFontName, int CellFontSize, int CellFontStyle )
	{
		LBorder = 0;
		RBorder = 0;
		TBorder = 0;
		BBorder = 0;
		
		AllowEdit = false;
		celltype = CellType.SingleCell;
		
		setRowLoc(1);
		setColumnLoc(1);
		setRowCount(0);
		setColCount(0);
		
		Value = "";
		
		CellFont = new Font(CellFontName,CellFontStyle,CellFontSize);
		
		HAlign = 1;
		VAlign = 2;
	}
	
	public String getAllowEditXML()
	{
		return String.valueOf(AllowEdit);
	}
	
	public String getRowLocXML()
	{
		return String.valueOf(getRowLoc());
	}
	
	public String getColumnLocXML()
	{
		return String.valueOf(getColumnLoc());
	}
	
	public String getRowCountXML()
	{
		return String.valueOf(getRowCount());
	}
	
	public String getColCountXML()
	{
		return String.valueOf(getColCount());
	}
	
	
	public String getLBorderXML()
	{
		return String.valueOf(LBorder);
	}
	
	public String getRBorderXML()
	{
		return String.valueOf(RBorder);
	}
	
	public String getTBorderXML()
	{
		return String.valueOf(TBorder);
	}
	
	public String getBBorderXML()
	{

		return String.valueOf(BBorder);

	}
	
	public String getHAlignXML()
	{
		return String.valueOf(HAlign);
	}
	
	public String getVAlignXML()
	{
		return String.valueOf(VAlign);
	}
	
	/**
	 * The font getters read CellFont directly, so they need it to be non-null.
	 */
	public String getFontNameXML()
	{
		return CellFont.getName();
	}
	
	public String getFontSizeXML()
	{
		return String.valueOf(CellFont.getSize());
	}
	
	public String getFontBoldXML()
	{
		return String.valueOf(CellFont.isBold());
	}
	
	public String getFontItalicXML()
	{
		return String.valueOf(CellFont.isItalic());
	}
	
	private Comm CellComm = new Comm();
	
	/**
	 * Value is set from a Hashtable lookup in MidReport and can be null when the "Formula" key is
	 * absent.
	 */
	public String getValueXML() 
	{
		return CellComm.ReplaceFormulaToXml(this.Value);
	}
	
}
