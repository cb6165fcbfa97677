/*
 * Gathers one report's row heights, column widths, page setup options and cell list, and writes
 * each part out as text lines. Callers set options through the string setters, add sizes and
 * cells, and then call a get*XML(prefix) method. That method rebuilds its fragment, caches it in a
 * field and returns it. The no-argument *XML() methods return only that cache, so they give ""
 * until the matching builder has run. ReleaseMe clears the collections and caches so the object
 * can be reused.
 */
package excelreport.reportdata;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;

public class MidReport {

	/**
	 * Every emitted element ends with this newline.
	 */
	private final String sEn = "\n"; 
	private final String sTab = "\t";
	
	// 存放行和列高数据
	private Hashtable<Integer, Double> RowSizes;
	/**
	 * Keyed by row or column number, and a second put for the same number replaces the earlier
	 * size. Hashtable iteration order is unspecified, so the size elements do not come out in
	 * number order.
	 */
	private Hashtable<Integer, Double> ColumnSizes;
	// 存贮单元格信息
	private ArrayList<CellUnit> CellUs;
	// 页面设置
	private String PaperType;
	/**
	 * Paper type, orientation and margins are stored and emitted as given, without checking.
	 */
	private String PrintOrientation;
	private String Page_LeftMargin = "0";
	private String Page_TopMargin = "0";
	private String Page_Space = "0";
	/**
	 * RepHead and PageHead start as null, which string concatenation writes as the text "null".
	 * ReleaseMe sets them to "0".
	 */
	private String RepHead;
	private String PageHead;
	private boolean Page_TD = false;
	// 是否行高自适应
	private boolean autoRow = false;
	// 强制开启安全字体
	private boolean useSafeFont = false;
	// 是否显示页号页码
	private boolean dispPageNum = true;
	
	/**
	 * Stored as a normalized integer string. getPageSetupXML leaves out the PrintC element while
	 * this is "0".
	 */
	private String Fun_PrintCount = "0";
	/**
	 * Any parse failure stores "0". "3" gives "3", but "abc", null or " 3" give "0" because
	 * Integer.parseInt does not trim. "-2" is kept and emitted.
	 */
	public void SetPrintCount(String F_PrintCount)
	{
		int Tempi;
		try
		{
			Tempi = Integer.parseInt(F_PrintCount);
		}
		catch(Exception e)
		{
			Tempi = 0;
		}
		
		Fun_PrintCount = String.valueOf(Tempi);
	}
	
	
	/**
	 * The flag setters match "TRUE" after trimming and ignoring case, so " true " gives true and
	 * "yes" gives false. A null argument throws NullPointerException.
	 */
	public void SetPageTD(String F_PageTD)
	{
		if( F_PageTD.toUpperCase().trim().equals("TRUE") )
		{
			Page_TD = true;
		}
		else
		{
			Page_TD = false;
		}
	}
	
	public void SetAutoRow(String F_AutoRow)
	{
		if( F_AutoRow.toUpperCase().trim().equals("TRUE") )
		{
			autoRow = true;
		}
		else
		{
			autoRow = false;
		}
	}
	
	public void SetUseSaftFont(String F_UseSafeFont)
	{
		if( F_UseSafeFont.toUpperCase().trim().equals("TRUE") )
		{
			useSafeFont = true;
		}
		else
		{
			useSafeFont = false;
		}
	}
	
	public void SetDispPageNum(String F_DispPageNum)
	{
		if( F_DispPageNum.toUpperCase().trim().equals("TRUE") )
		{
			dispPageNum = true;
		}
		else
		{
			dispPageNum = false;
		}
	}
	
	/**
	 * Unlike the other flags, this one is written out in upper case, as TRUE or FALSE.
	 */
	private boolean Fun_SoonPrint = false;
	public void SetSoonPrint(String F_SoonPrint)
	{
		if( F_SoonPrint.toUpperCase().trim().equals("TRUE") )
		{
			Fun_SoonPrint = true;
		}
		else
		{
			Fun_SoonPrint = false;
		}
	}
	
	
	
	
	public MidReport()
	{
		RowSizes = new Hashtable<Integer, Double>();
		ColumnSizes = new Hashtable<Integer, Double>();
		CellUs = new ArrayList<CellUnit>();
		
		PaperType = "9";
		PrintOrientation = "1";
		
		Fun_SoonPrint = false;
	}
	
	
	/**
	 * Paper type, orientation, SoonPrint and print count are not reset here and keep their current
	 * values.
	 */
	public void ReleaseMe()
	{
		RowSizes.clear();
		ColumnSizes.clear();
		CellUs.clear();
		
		Page_LeftMargin = "0";
		Page_TopMargin = "0";
		Page_Space = "0";
		RepHead = "0";
		PageHead = "0";
		
		Page_TD = false;
		autoRow = false;
		useSafeFont = false;
		dispPageNum = true;
		
		RowSizesXMLStr = "";
		ColumnSizesXMLStr = "";
		PageSetupXMLStr = "";
		CellUnitsXMLStr = "";
		
	}
	
	
	public void SetPageLeftMargin(String F_Margin){ Page_LeftMargin = F_Margin;}
	public void SetPageTopMargin(String F_Margin){ Page_TopMargin = F_Margin;}
	public void SetPageSpace(String F_PageSpace){ Page_Space = F_PageSpace; }
	public void SetPaperType(String F_PaperType){ PaperType = F_PaperType;}
	public void SetPrintOrientation(String F_PrintOrigentation){ PrintOrientation = F_PrintOrigentation;}
	public void SetRepHead(String repheadrow)
	{
		RepHead = repheadrow;
	}
	public void SetPageHead(String pageheadrow)
	{
		PageHead = pageheadrow;
	}

	/**
	 * Replaces any size already stored for the same row.
	 */
	public void AddRowSize(int RowNum, double RowSize)
	{
		RowSizes.put(RowNum, RowSize);
	}
	public void AddColumnSize(int ColumnNum, double ColumnSize)
	{
		ColumnSizes.put(ColumnNum, ColumnSize);
	}
	
	
	/**
	 * Caches filled by the get*XML(prefix) builders and cleared by ReleaseMe.
	 */
	String RowSizesXMLStr = "";
	String ColumnSizesXMLStr = "";
	String PageSetupXMLStr = "";
	String CellUnitsXMLStr = "";
	
	public String CellUnitsXML()
	{
		return CellUnitsXMLStr;
	}
	
	public String RowSizesXML()
	{
		return RowSizesXMLStr;
	}
	public String ColumnSizesXML()
	{
		return ColumnSizesXMLStr;
	}
	public String PageSetupXML()
	{
		return PageSetupXMLStr;
	}
	
	public void AddCellUnit(CellUnit CellU)
	{
		CellUs.add(CellU);
	}
	
	/**
	 * Each overload builds a cell from the data row, then overrides some fields. Positions passed
	 * in still go through the clamping setters, so 0 becomes 1.
	 */
	public void AddCellUnit(Hashtable<String, String> CellDataRow)
	{
		CellUs.add(getCellUnitFromDataRow(CellDataRow));
	}
	public void AddCellUnit(Hashtable<String, String> CellDataRow, String newValue)
	{
		CellUnit nCellUnit = getCellUnitFromDataRow(CellDataRow);
		nCellUnit.Value = newValue;
		CellUs.add(nCellUnit);
	}
	public void AddCellUnit(int newRowNum, int newColumnNum,Hashtable<String, String> CellDataRow, String newValue)
	{
		CellUnit nCellUnit = getCellUnitFromDataRow(CellDataRow);
		nCellUnit.setRowLoc(newRowNum);
		nCellUnit.setColumnLoc(newColumnNum);
		nCellUnit.Value = newValue;
		CellUs.add(nCellUnit);
	}
	public void AddCellUnit(int newRowNum, int newColumnNum,Hashtable<String, String> CellDataRow, boolean AllowEdit, String newValue)
	{
		CellUnit nCellUnit = getCellUnitFromDataRow(CellDataRow);
		nCellUnit.AllowEdit = AllowEdit;
		nCellUnit.setRowLoc(newRowNum);
		nCellUnit.setColumnLoc(newColumnNum);
		nCellUnit.Value = newValue;
		CellUs.add(nCellUnit);
	}	
	
	
	/**
	 * The row must hold Font_Style, Font_Name, Font_Size, RowN, ColumnN, MergeRow, MergeCol,
	 * HAlign, VAlign and the four *Border keys. A missing one throws NullPointerException, and a
	 * non-integer number throws NumberFormatException. A missing Formula only leaves Value null.
	 */
	public CellUnit getCellUnitFromDataRow(Hashtable<String, String> CellDataRow)
	{
		// 处理字体的加粗倾斜
		String StyleAry[] = {"常规","加粗","倾斜"};
		int CellFontStyle = Font.PLAIN;
		String CellFontStyleStr = CellDataRow.get("Font_Style");
		// Starting at 1 skips the first entry. Index 1 adds Font.BOLD and index 2 adds Font.ITALIC,
		// so a style naming both gives both.
		for( int Si=1;Si<StyleAry.length;Si++ )
		{  
			// This is a substring test, so a style naming both words gives Font.BOLD 1 plus
			// Font.ITALIC 2, which is 3, or BOLD|ITALIC.
			if( CellFontStyleStr.indexOf(StyleAry[Si],0)>=0)
			{
				switch (Si)
				{
				case 1:
					 if( CellFontStyle == Font.PLAIN)  CellFontStyle = Font.BOLD;
					 else CellFontStyle = CellFontStyle + Font.BOLD;
				break;
				case 2:
					 if( CellFontStyle == Font.PLAIN ) CellFontStyle = Font.ITALIC;
					 else CellFontStyle = CellFontStyle + Font.ITALIC;
				break;
				default: break;
				}
			}
		}
		
		// The font name is trimmed but the size is not, so a size such as " 9" throws
		// NumberFormatException.
		CellUnit newCellUnit = new CellUnit(CellDataRow.get("Font_Name").trim(), 
				Integer.parseInt(CellDataRow.get("Font_Size")), CellFontStyle);
		
		newCellUnit.setRowLoc(Integer.parseInt(CellDataRow.get("RowN")));
		newCellUnit.setColumnLoc(Integer.parseInt(CellDataRow.get("ColumnN")));
		
		newCellUnit.setRowCount(Integer.parseInt(CellDataRow.get("MergeRow")));
		newCellUnit.setColCount(Integer.parseInt(CellDataRow.get("MergeCol")));

		newCellUnit.Value = CellDataRow.get("Formula");

		// A merge needs both spans above zero. MergeRow 2 with MergeCol 0 gives SingleCell, yet
		// the row count 2 is still stored and emitted.
		if( newCellUnit.getRowCount() == 0 || newCellUnit.getColCount() == 0)
		{
			newCellUnit.celltype = CellType.SingleCell;
		}
		else
		{
			newCellUnit.celltype = CellType.MergeCell;
		}
		
		// Any unrecognized horizontal value falls back to left, code 1.
		String HAlign = CellDataRow.get("HAlign").trim();
		if( HAlign.equals("xlHAlignLeft") )
		{
			newCellUnit.HAlign = 1;
		}
		else if( HAlign.equals("xlHAlignRight") )
		{
			newCellUnit.HAlign = 3;
		}
		else if( HAlign.equals("xlHAlignCenter") )
		{
			newCellUnit.HAlign = 2;
		}
		else
		{
			newCellUnit.HAlign = 1;
		}
		// Any unrecognized vertical value falls back to center, code 2.
		String VAlign = CellDataRow.get("VAlign").trim();
		if( VAlign.equals("xlVAlignTop") )
		{
			newCellUnit.VAlign = 1;
		}
		else if( VAlign.equals("xlVAlignBottom") )
		{
			newCellUnit.VAlign = 3;
		}
		else if( VAlign.equals("xlVAlignCenter") )
		{
			newCellUnit.VAlign = 2;
		}
		else
		{
			newCellUnit.VAlign = 2;
		}
		
		
		// Only the first comma-separated piece of each border text is read. "2,…" gives a border
		// of 1 and "0,…" gives 0. An empty string splits to one empty piece, and parsing it
		// throws.
		String BorderAryL[] = CellDataRow.get("LeftBorder").trim().split(",");
		String BorderAryR[] = CellDataRow.get("RightBorder").trim().split(",");
		String BorderAryT[] = CellDataRow.get("TopBorder").trim().split(",");
		String BorderAryB[] = CellDataRow.get("BottomBorder").trim().split(",");
		
		if( Integer.parseInt(BorderAryL[0])  > 0 )
		{
			newCellUnit.LBorder = 1;
		}
		else
		{
			newCellUnit.LBorder = 0;
		}
		if( Integer.parseInt(BorderAryR[0])  > 0 )
		{
			newCellUnit.RBorder = 1;
		}
		else
		{
			newCellUnit.RBorder = 0;
		}
		
		if( Integer.parseInt(BorderAryT[0])  > 0 )
		{
			newCellUnit.TBorder = 1;
		}
		else
		{
			newCellUnit.TBorder = 0;
		}
		
		if( Integer.parseInt(BorderAryB[0])  > 0 )
		{
			newCellUnit.BBorder = 1;
		}
		else
		{
			newCellUnit.BBorder = 0;
		}
		
		
		return newCellUnit;
	}
	
	public Hashtable<Integer, Double> getRowSizes()
	{
		return RowSizes;
	}
	/**
	 * Writes one line per entry. Row 3 with size 15.0 becomes prefix + <RS N="3"  S="15.0">R</RS>.
	 */
	public String getRowSizesXML(String F_Position)
	{
		StringBuilder RetXMLStr = new StringBuilder();
		for( Integer Key : RowSizes.keySet())
		{
			RetXMLStr.append(F_Position + "<RS N=\"" + Key + "\"  S=\"" + String.valueOf(RowSizes.get(Key)) + "\">R</RS>" + sEn);
			
		}
		RowSizesXMLStr = RetXMLStr.toString(); 
		return RowSizesXMLStr;
		
		
	}
	
	
	public Hashtable<Integer, Double> getColumnSizes()
	{
		return ColumnSizes;
	}
	/**
	 * Same format as the row sizes, but with CS elements and C as the text.
	 */
	public String getColumnSizesXML(String F_Position)
	{
		StringBuilder RetXMLStr = new StringBuilder();
		for( Integer Key : ColumnSizes.keySet())
		{
			RetXMLStr.append(F_Position + "<CS N=\"" + Key + "\"  S=\"" + String.valueOf(ColumnSizes.get(Key)) + "\">C</CS>" + sEn);
			
		}
		ColumnSizesXMLStr = RetXMLStr.toString();
		return ColumnSizesXMLStr;
	}

	/**
	 * Elements come out in a fixed order. Boolean flags print as true or false, values are
	 * inserted without escaping, and PrintC is added only for a nonzero count.
	 */
	public String getPageSetupXML(String F_Position)
	{
		StringBuilder RetXMLStr = new StringBuilder();
		
		RetXMLStr.append(F_Position + "<PaperType>" + PaperType + "</PaperType>" + sEn);
		RetXMLStr.append(F_Position + "<PrintOrientation>" + PrintOrientation + "</PrintOrientation>" + sEn);
		RetXMLStr.append(F_Position + "<PageLeftMargin>" + Page_LeftMargin + "</PageLeftMargin>" + sEn);
		RetXMLStr.append(F_Position + "<PageTopMargin>" + Page_TopMargin + "</PageTopMargin>" + sEn);
		RetXMLStr.append(F_Position + "<PageSpace>" + Page_Space + "</PageSpace>" + sEn);
		RetXMLStr.append(F_Position + "<PageTD>" + Page_TD + "</PageTD>" + sEn);
		RetXMLStr.append(F_Position + "<SoonPrint>" + String.valueOf(Fun_SoonPrint).toUpperCase() + "</SoonPrint>" + sEn);
		RetXMLStr.append(F_Position + "<AutoRow>" + autoRow + "</AutoRow>" + sEn);
		RetXMLStr.append(F_Position + "<UseSafeFont>" + useSafeFont + "</UseSafeFont>" + sEn);
		RetXMLStr.append(F_Position + "<DispPageNum>" + dispPageNum + "</DispPageNum>" + sEn);
		RetXMLStr.append(F_Position + "<RepHead>" + RepHead + "</RepHead>" + sEn);
		RetXMLStr.append(F_Position + "<PageHead>" + PageHead + "</PageHead>" + sEn);
		if( !Fun_PrintCount.equals("0"))
		{
			RetXMLStr.append(F_Position + "<PrintC>"+Fun_PrintCount+"</PrintC>" + sEn);
		}
		
		PageSetupXMLStr = RetXMLStr.toString();
		
		return PageSetupXMLStr;
	}

	
	/**
	 * Returns the live raw-typed list, so changes made through it show up in later output.
	 */
	public ArrayList getCellUnits()
	{
		return CellUs;
	}
	/**
	 * Each cell becomes one C element: fifteen fields each followed by "|", then the value. An
	 * uneditable cell at row 2, column 3, with all four borders, a 9-point bold font and
	 * left/center alignment gives <C>false|2|3|0|0|1|1|1|1|<font
	 * name>|9|true|false|1|2|<value></C>.
	 */
	public String getCellUnitsXML(String F_Position)
	{
		CellUnit CU ;
		StringBuilder RetXMLStr = new StringBuilder();
		String sSep = "|";
		for(int i = 0; i < CellUs.size(); i++)
		{
			CU = CellUs.get(i);			
			RetXMLStr.append(F_Position + "<C>");
			RetXMLStr.append(CU.getAllowEditXML()+sSep);
			
			RetXMLStr.append(CU.getRowLocXML()+sSep);
			RetXMLStr.append(CU.getColumnLocXML()+sSep);
			
			RetXMLStr.append(CU.getRowCountXML()+sSep);
			RetXMLStr.append(CU.getColCountXML()+sSep);
			
			RetXMLStr.append(CU.getLBorderXML()+sSep);
			RetXMLStr.append(CU.getRBorderXML()+sSep);
			RetXMLStr.append(CU.getTBorderXML()+sSep);
			RetXMLStr.append(CU.getBBorderXML()+sSep);

			RetXMLStr.append(CU.getFontNameXML()+sSep);
			RetXMLStr.append(CU.getFontSizeXML()+sSep);
			RetXMLStr.append(CU.getFontBoldXML()+sSep);
			RetXMLStr.append(CU.getFontItalicXML()+sSep);

			RetXMLStr.append(CU.getHAlignXML()+sSep);
			RetXMLStr.append(CU.getVAlignXML()+sSep);
			
			
			RetXMLStr.append(CU.getValueXML());


			RetXMLStr.append("</C>"+sEn);
			
		}
		
		CellUnitsXMLStr = RetXMLStr.toString();
		
		return CellUnitsXMLStr;
		
	}
	
}
