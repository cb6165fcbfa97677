/*
 * Turns an XML report definition into filled report sheets and writes them out as one XML report
 * packed into a zip. The file-based constructors load the definition, record each sheet's cell
 * formulas that begin with "=read", and derive for every table those formulas name the union of
 * columns to select. AddParm supplies named parameter values. PreviewReport then builds the layout
 * once and, for each comma-separated parameter group, runs LoadData, CreatReportData and
 * getSheetXML, appending one sheet per group to WriteXMLStr. WriteMidReportFile must come last,
 * since it wraps everything accumulated so far; a second constructor instead lays out a single
 * sheet straight from a JDBC ResultSet.
 */
package excelreport;

import excelreport.compiler.SCompiler;
import excelreport.db.DBConn;
import excelreport.db.Filter;
import excelreport.reportdata.CellUnit;
import excelreport.reportdata.FormulaRecord;
import excelreport.reportdata.FormulaType;
import excelreport.reportdata.MidReport;
import excelreport.reportdata.SheetRecord;
import excelreport.reportfile.ReportFile;
import excelreport.reportfile.ReportXmlElement;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import javax.sql.rowset.FilteredRowSet;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class Tctct {
	private DBConn RepDBConn;
	private Filter RepFilter;
	private Comm RepComm;	
	/**
	 * Sheet XML accumulated by every PreviewReport group and by the ResultSet constructor;
	 * WriteMidReportFile wraps all of it, and nothing in this class clears it.
	 */
	private StringBuilder  WriteXMLStr = new StringBuilder();;
	protected String ConnStr;
	/**
	 * Cells computed for the current parameter group; PreviewReport releases it before each group
	 * and returns the last one.
	 */
	private MidReport MidReportData;
	/**
	 * Layout taken from the definition (page setup, row and column sizes, static cells), built
	 * once per PreviewReport and shared by every emitted sheet.
	 */
	private MidReport MidReportSchema;
	private Log log=new Log("报表模块");	
	protected ReportFile ds = new ReportFile();
	/**
	 * Maps a parameter name to its value text; commas separate parameter groups (one output sheet
	 * each), and a semicolon inside a group stands for a literal comma, see ReplaceParm.
	 */
	protected Hashtable<String,String> HashParm = new Hashtable<String,String>();
	protected String ReportFileName,SaveFileName;
	/**
	 * After setup, AutoMaxRow and AutoMaxCol grow only through WAutoMaxRowCol; the start values
	 * are reset per sheet from LineStart_Row and LineStart_Column.
	 */
	private int AutoStartRow = 0, AutoStartCol = 0, AutoMaxRow = 0, AutoMaxCol = 0;
	/**
	 * Regular expression matching a single semicolon, used to turn in-group separators back into
	 * commas.
	 */
	private String ParmSplit="[;]";
	/**
	 * One record per Sheet node, holding the sheet's attributes and its "=read" formula cells in
	 * document order.
	 */
	private SheetRecord[] Sheets;
	/**
	 * Row 0 lists the distinct table names read by formulas; row 1 holds, at the same index, the
	 * comma-separated column list to select from that table.
	 */
	String[][] ReportTabColAry = new String[2][];
	
	/**
	 * Uses the default data source setting from SysConst.
	 */
	public Tctct(String reportfile,String savefile){
		init(reportfile,savefile,SysConst.DEFAUNTDATASTAT);
	}
	
	public Tctct(String reportfile,String savefile,String datasoustat){
		init(reportfile,savefile,datasoustat);
	}
	
	@SuppressWarnings("deprecation")
	private void init(String ReportFile,String SaveFile,String datasoustat)
	{
		//设置报表提供测试期	
		try{
			// A parse failure here is swallowed and setup continues; when the comparison returns
			// early, none of the fields set below are assigned.
			Date nowdate = new Date();
			String mydatestr = "2013-10-15";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			java.util.Date mydate = sdf.parse(mydatestr);
			if(nowdate.before(mydate)==false){
				return; //如果当前时间在设置时间之后则返回
			}
			//如果当前时间在设置之前则运行下面代码生成报表
		}catch(Exception ex){
			//此处出错那么继续运行是好
		}		
		RepComm = new Comm();
		RepDBConn = new DBConn(datasoustat);	
		ReportFileName = ReportFile;
		SaveFileName = SaveFile;
		// ContextErrHead is assigned through the class name, so it is static and every instance
		// shares the most recently opened report file name.
		Comm.ContextErrHead = ReportFileName;
		// Runs after the file names are stored; it fills ds, Sheets and ReportTabColAry, which
		// LoadData and CreatReportData read.
		OpenReportFile(ReportFileName);
	}
	//通过DS和title创建报表
	
	public Tctct(ResultSet ReportDataView, String Title,
			ArrayList<String> F_SelColumn, ArrayList<String> F_ColumnName) {
		// Lays out one sheet: title on row 1, column headers on row 3 (StartLoc - 1), and from row
		// 4 one bordered, editable row per record. The result set must support beforeFirst,
		// because it is rewound once per selected column and once more for the data. SQL errors in
		// the metadata and width scans are dropped silently.
		CellUnit CU;
		int StartLoc=4,SSj;	     
		int Si = 0;
		RepComm = new Comm();
		SaveFileName = "";
		MidReportData = new MidReport();
		MidReportData.SetPaperType("8");
		MidReportData.SetPageLeftMargin("20");
		AutoStartRow = StartLoc;
		AutoStartCol = 1;
		AutoMaxRow = 0;
		try {
			if (F_SelColumn.size() > 0) {
				// With selected columns the sheet is that wide; otherwise the result set's column
				// count is used, but ColLocAry below stays empty and only the title cell is
				// emitted.
				AutoMaxCol = F_SelColumn.size();
			} else {
				AutoMaxCol = ReportDataView.getMetaData().getColumnCount();
			}
		} catch (SQLException e) {
		}
		// 报表单元明细
		// 报表标题行
		CU = new CellUnit("宋体", 11, Font.BOLD);
		CU.setRowLoc(1);
		CU.setColumnLoc(1);
		// The title spans from column 1 across AutoMaxCol - 1 further columns; for example, 5
		// selected columns give a count of 4.
		CU.setColCount(AutoMaxCol - 1);
		CU.Value = Title;
		CU.HAlign = 2;
		MidReportData.AddCellUnit(CU);
		// 报表抬头以及列数据格式
		int[] ColLocAry = new int[F_SelColumn.size()];
		// Walks right to left, so the first WAutoMaxRowCol call already sees the widest column.
		for (int Sj = F_SelColumn.size() - 1; Sj >= 0; Sj--) {
			WAutoMaxRowCol(StartLoc - 1, Sj + 1);
			CU = new CellUnit("宋体", 9, Font.PLAIN);
			CU.setRowLoc(StartLoc - 1);
			CU.setColumnLoc(Sj + 1);
			CU.LBorder = 1;
			CU.RBorder = 1;
			CU.TBorder = 1;
			CU.BBorder = 1;
			CU.HAlign = 2;
			CU.Value = F_ColumnName.get(Sj);
			MidReportData.AddCellUnit(CU);
			try {
				// JDBC 列序号从1开始
				for (SSj = 1; SSj <= ReportDataView.getMetaData()
						.getColumnCount(); SSj++) {
					if (F_SelColumn.get(Sj).toUpperCase()
							.equals(ReportDataView.getMetaData().getColumnName(SSj)
									.toUpperCase())) {
						ColLocAry[Sj] = SSj;
						break;
					}
				}
			} catch (SQLException e) {
			}
		}
		// Rows 1 through AutoStartRow (4) get a fixed height of 20.
		for (SSj = 1; SSj <= AutoStartRow; SSj++) {
			MidReportData.AddRowSize(SSj, 20.0);
		}
		// 报表界面细节定义
		try {
			for (SSj = 0; SSj < ColLocAry.length; SSj++) {
				int ColLong = F_ColumnName.get(SSj).trim().length();
				ReportDataView.beforeFirst(); // 移动到结果集的首行
				while (ReportDataView.next()) {
					String CellStr = ReportDataView.getString(ColLocAry[SSj]);
					if (CellStr != null && ColLong < CellStr.length()) {
						ColLong = CellStr.length();
					}
				}
				// Width is six units per character of the longer of header text and longest value,
				// capped at 250: a 4-character header with a 12-character longest value gives 72,
				// while a 50-character value gives 300 and is cut to 250.
				ColLong = ColLong * 6; // 自动适应列宽
				if (ColLong > 250) {
					ColLong = 250;
				}
				MidReportData.AddColumnSize(SSj + 1, ColLong);
			}
		} catch (SQLException e) {
		}
		// 添加数据区域
		try {
			ReportDataView.beforeFirst(); // 移动到结果集的首行
			while (ReportDataView.next()) {
				for (int Sj = 0; Sj < ColLocAry.length; Sj++) {
					// Si counts records, so record n (from 0) lands on row StartLoc + n.
					WAutoMaxRowCol(Si + StartLoc, Sj + 1);
					CU = new CellUnit("宋体", 9, Font.PLAIN);
					CU.AllowEdit = true;
					CU.setRowLoc(StartLoc + Si);
					CU.setColumnLoc(Sj + 1);
					CU.LBorder = 1;
					CU.RBorder = 1;
					CU.TBorder = 1;
					CU.BBorder = 1;
					CU.Value = ReportDataView.getString(ColLocAry[Sj]);
					MidReportData.AddCellUnit(CU);
				}
				Si++;
			}
		} catch (SQLException e) {
			// Unlike the earlier scans, a failure while copying data is logged together with the
			// title.
			log.RecErrLog("Tctct", Title, e);
		}
		// One MidReport serves as both layout and data, so getSheetXML reads sizes and page setup
		// from the same object that holds the cells.
		MidReportSchema = MidReportData;
		MidReportSchema.getRowSizesXML("\t\t");
		MidReportSchema.getColumnSizesXML("\t\t");
		MidReportSchema.getPageSetupXML("\t\t");
		// Appends this single sheet as P0, ready for WriteMidReportFile.
		WriteXMLStr.append(this.getSheetXML("\t", 0));
	}

	/**
	 * Returns the last backslash-separated segment of SaveFileName, so C:\out\r1.xml gives r1.xml;
	 * only backslashes split the path, and an empty name falls back to "temprpt.xls".
	 */
	public String getReportFile() {
		String FileName = "";
		String[] pathParts = this.SaveFileName.split("\\\\");
		String baseName = "";
		if (pathParts.length > 0)
			baseName = pathParts[pathParts.length - 1];
		FileName = baseName;
		if (FileName.equals(""))
			FileName = "temprpt.xls";
		return FileName;
	}

	public MidReport PreviewReport() {
		int Si;
		int PMaxNum;
		System.out.println();
		log.RecDebugLog("PreviewReport","生成报表开始时间"+Calendar.getInstance().toString());
		PMaxNum = getMaxParmNum();
		MidReportSchema = new MidReport();
		MidReportData = new MidReport();
		CreatReportSchema();
		// Layout XML is generated once, with a two-tab indent, ahead of the loop; getSheetXML then
		// reads the schema side through the no-argument accessors.
		MidReportSchema.getCellUnitsXML("\t\t");
		MidReportSchema.getRowSizesXML("\t\t");
		MidReportSchema.getColumnSizesXML("\t\t");
		MidReportSchema.getPageSetupXML("\t\t");
		for(Si=0;Si<=PMaxNum;Si++){
			// Clears the previous group's cells so each sheet holds only its own data.
			MidReportData.ReleaseMe();
			System.out.println("根据参数加载数据");
			LoadData(HashParm,Si);
			System.out.println("生成报表数据");
			CreatReportData(Si);
			WriteXMLStr.append(this.getSheetXML("\t",Si));
		}		
		log.RecDebugLog("PreviewReport","生成报表结束时间"+Calendar.getInstance().toString());
		return MidReportData;
	}
    
	/**
	 * Emits one Sheet element named P plus PageNum, in this order: the schema's static cells, the
	 * computed cells indented one level deeper than F_Position, then row sizes, column sizes and
	 * page setup.
	 */
	public String getSheetXML(String F_Position,int PageNum){
		StringBuilder retValue =new StringBuilder();
		retValue.append(F_Position+"<Sheet Name=\"P"+String.valueOf(PageNum)+"\">"+"\n");
		retValue.append(MidReportSchema.CellUnitsXML());
		retValue.append(MidReportData.getCellUnitsXML(F_Position + "\t"));
		retValue.append(MidReportSchema.RowSizesXML());
		retValue.append(MidReportSchema.ColumnSizesXML());
		retValue.append(MidReportSchema.PageSetupXML());
		retValue.append(F_Position+"</Sheet>"+"\n");
		return retValue.toString();
	}
	public void WriteMidReportFile(String F_FileName) {
		String WriteAllXML;
		log.RecDebugLog("WriteMidReportFile",
				"保存报表文件开始时间"
						+ Calendar.getInstance().getTime()
								.toString());
		
		// The encoding written into the declaration comes from getCode applied to the sheet text.
		String code=this.getCode(WriteXMLStr.toString());
		WriteAllXML = ( "<?xml version=\"1.0\" encoding=\""+code+"\" ?>" + "\n" + "<Report>" + "\n");
		WriteAllXML = (WriteAllXML  + WriteXMLStr+"</Report>" + "\n");
		
		RepComm.WriteToFile(F_FileName, WriteAllXML);
		String YSFileName= F_FileName + ".zip";
		// Removes a zip left by an earlier run, so the existence check below sees only a zip made
		// by this call.
		RepComm.DeleteFile(YSFileName);
		// getZipFile deletes its partial output when it fails, so when zipping fails the plain XML
		// file is kept.
		this.getZipFile(F_FileName);
		// 压缩失败时保留报表文件
		if (new File(YSFileName).exists()) {
			RepComm.DeleteFile(F_FileName);
		}
		log.RecDebugLog("WriteMidReportFile",
				"保存报表文件结束时间"
						+ Calendar.getInstance().getTime()
								.toString());
	}

	/**
	 * 识别字符串编码
	 * 
	 * @return 编码的近似值
	 */
	public String getCode(String sourcestr) {
		// Tests whether the text survives a round trip through each charset. Java strings are
		// UTF-16, so the UTF-8 round trip alters only text holding unpaired surrogates; in
		// practice the first branch answers, and the fallback is also UTF-8.
		String utf8str;
		String gb2312str;
		try {
			utf8str = new String(sourcestr.getBytes("UTF-8"),"UTF-8");
			if (sourcestr.equals(utf8str)) {
				log.RecDebugLog("getCode", "字符串：UTF-8");
				return "UTF-8";
			}
			gb2312str = new String(sourcestr.getBytes("gb2312"),"gb2312");
			if (sourcestr.equals(gb2312str)) {
				log.RecDebugLog("getCode", "字符串：gb2312");
				return "gb2312";
			}
		} catch (Exception e) {
			log.RecDebugLog("getCode", "识别报表文件编码异常:" + e.getMessage());
		}
		log.RecDebugLog("getCode", "未能识别报表文件编码");
		return "UTF-8";
	}

	/**
	 * UTF-8等编码转换为GB2312
	 * 
	 * @param sourcestr
	 *            源字符串
	 * @return 转换后的字符串
	 */
	public String ConverToGB2312(String sourcestr) {
		// Tries the branches in order, and the first encoder that accepts the text wins. A UTF-8
		// encoder accepts any well-formed string, so most input takes the first branch, where
		// characters GB2312 cannot map become the charset's replacement byte. The ISO-8859-1
		// branch reinterprets Latin-1 bytes as GB2312. On an error the input is returned
		// unchanged.
		String retstr = sourcestr;
		try {
			if (Charset.forName("UTF-8").newEncoder().canEncode(sourcestr)) {
				// sourcestr使用UTF-8编码
				System.out.println("编码为：UTF-8");
				retstr = new String(sourcestr.getBytes("GB2312"), "GB2312");
			} else if (Charset.forName("ISO-8859-1").newEncoder().canEncode(
					sourcestr)) {
				// sourcestr使用ISO-8859-1编码
				System.out.println("编码为：ISO-8859-1");
				retstr = new String(sourcestr.getBytes("ISO-8859-1"), "GB2312");
			} else if (Charset.forName("GB2312").newEncoder().canEncode(
					sourcestr)) {
				retstr = sourcestr;
			} else {
				System.out.println("未识别编码");
			}
		} catch (Exception e) {
			log.RecDebugLog("WriteMidReportFile", "报表文件字符编码错误");
		}
		return retstr;
	}

	/**
	 * 打开报表文件 
	 */
	public void OpenReportFile(
		   String ReportFileName
	) {
		// A load failure is only logged; the lookups below then run on whatever ds holds.
		try {
			ds.LoadReportXmlFile(ReportFileName);
		} catch (Exception e) {
			log.RecErrLog("Open ReportFile", "ReportFileName:"+ReportFileName+"error",e);
		}
		ReportXmlElement SheetRows = ds.findReportNode("Sheet");
		int i, j;
		// Each Sheet node becomes a SheetRecord; only formulas longer than five characters that
		// start with the exact lower-case "=read" are recorded.
		Sheets = new SheetRecord[SheetRows.getLength()];
		for (i = 0; i < SheetRows.getLength(); i++) {
			ReportXmlElement CellRows = SheetRows.getChildElements(i, "Cell");
			Sheets[i] = new SheetRecord();
			Sheets[i].SheetData = SheetRows.getChildNodeToHash(i);
			Sheets[i].Formulas = new ArrayList<FormulaRecord>();
			for (j = 0; j < CellRows.getLength(); j++) {
				String FormulaTempStr;
				Hashtable<String, String> CellRow = CellRows.getChildNodeToHash(j);
				FormulaTempStr = CellRow.get("Formula");
				if (FormulaTempStr.length() > 5) {
					if (FormulaTempStr.substring(0, 5).equals("=read")) {
						FormulaRecord cellforrec = new FormulaRecord();
						cellforrec.FormulaData=CellRow;
						Sheets[i].Formulas.add(cellforrec);
						cellforrec.Type=FormulaType.Other;
						// Splitting on double quotes puts quoted arguments at odd indexes:
						// =read("T1","A,B","x") gives =read( | T1 | , | A,B | , | x | ), so index
						// 1 is the table, 3 the column list and 5 the third argument.
						cellforrec.FormulaTempAry = FormulaTempStr.split("\"");
						// 判断类型
						if (cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READ(") > -1) {
							cellforrec.Type=FormulaType.read;
						} else if (cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READMULIT(", 0) > -1) {
							cellforrec.Type=FormulaType.readMulit;
						} else if (cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READCOMPUTE(", 0) > -1) {
							cellforrec.Type=FormulaType.readCompute;
						} else if (cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READGROUP(", 0) > -1) {
							cellforrec.Type=FormulaType.readGroup;
						} else if (cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READSUBSTRING(", 0) > -1) {
							cellforrec.Type=FormulaType.readSubString;
						} else if (cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READADDSTRING(", 0) > -1) {
							cellforrec.Type=FormulaType.readAddString;
						} else if (cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READCOUNT(", 0) > -1) {
							cellforrec.Type=FormulaType.readCount;
						} else if (cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READSUM(", 0) > -1) {
							cellforrec.Type=FormulaType.readSum;
						}
					}
				}
			}
		}
	    // Collects distinct first arguments (table names) across all sheets into one comma-joined
	    // string, skipping formulas without a quoted argument and names starting with STJ_; a
	    // formula that throws is logged with its quotes restored and skipped.
	    String FormulaTempStr="";
		for (SheetRecord SheetRow : Sheets) {
			for (FormulaRecord CellRow : SheetRow.Formulas) {
				try{
					if (CellRow.FormulaTempAry.length < 2) {
						continue;
					}
					if (CellRow.FormulaTempAry[1].startsWith("STJ_")) {
						continue;
					}
					if (FormulaTempStr.equals("")) {
						FormulaTempStr = CellRow.FormulaTempAry[1];
						continue;
					}
					String[] ForTempAry = FormulaTempStr.split(",");
					if (this.IndexOfAry(CellRow.FormulaTempAry[1], ForTempAry) == -1) {
						FormulaTempStr = FormulaTempStr + ","
								+ CellRow.FormulaTempAry[1];
					}
				}catch ( Exception e){
					String allFormula = "";
					for(int i1=0;i1<CellRow.FormulaTempAry.length;i1++){
						if ( allFormula.equals("")) {
							allFormula = CellRow.FormulaTempAry[i1];
							continue;
						}else{
							allFormula +="\"" + CellRow.FormulaTempAry[i1];
						}
					}
					log.RecErrLog("加载报表","公式错误:"+allFormula,e);
				}
			}
		}
		//获得报表使用的实体
		this.ReportTabColAry[0] = FormulaTempStr.split(",");
		this.ReportTabColAry[1] = new String [this.ReportTabColAry[0].length];
		// Scans every Cell in the document, not only recorded formulas. A cell whose formula
		// contains an opening parenthesis directly followed by the quoted table name, and whose
		// fourth quote segment is non-blank, contributes its columns without duplicates; for
		// example, "A,B" then "B,C" gives "A,B,C".
		ReportXmlElement DataRowACells = ds.findReportNode("Cell");
		for (int Si = 0; Si < this.ReportTabColAry[0].length; Si++) {
			String TableName = this.ReportTabColAry[0][Si];
			String ColumnStr = "";
			String RowFilter = "(\"" + TableName + "\"";
			for (i = 0; i < DataRowACells.getLength(); i++) {
				Hashtable<String, String>  drow = DataRowACells.getChildNodeToHash(i);
				String cellformula = drow.get("Formula");
				String[] TempAry = cellformula.split("\"");
				if (TempAry.length >= 4 && cellformula.indexOf(RowFilter) > -1 && !TempAry[3].trim().equals("")) {
					if (!ColumnStr.equals("")) {
						String[] TempAry1 = TempAry[3].split(",");
						for (String ItemStr1 : TempAry1) {
							String[] ForTempAry = ColumnStr.split(",");
							if (this.IndexOfAry(ItemStr1, ForTempAry) == -1) {
								ColumnStr = ColumnStr + "," + ItemStr1;
							}
						}
					} else {
						ColumnStr = TempAry[3];
					}
				}
			}
			this.ReportTabColAry[1][Si] = ColumnStr;
	    }
	}

	/**
	 * A Hashtable keeps one value per key, so adding an existing name overwrites it; a value with
	 * several comma-separated groups makes PreviewReport emit one sheet per group.
	 */
	public void AddParm(String TJName, String TJText) {
		//TJName是参数的名称，TJText是条件内容以,分割
		//HashParm 用于替换文本内容
		HashParm.put(TJName, TJText);
	}

	/**
	 * Merges consecutive ReportCS rows that share a Name into one six-slot array: name, display
	 * name, tables, columns, OprStr after ReplaceFormula, and comment. Tables and columns of later
	 * rows are comma-appended, so two rows for "d" on T1 and T2 give "T1,T2"; a Name that
	 * reappears after a different one starts a new entry. On failure the entries collected so far
	 * are returned.
	 */
	public ArrayList GetParm() {
		String TempStr;
		ArrayList CSStrAryList = new ArrayList();
		try {
			ReportXmlElement CSRowAry = ds.findReportNode("ReportCS");
			int CountDataRow=CSRowAry.getLength();
			//判断有数据的情况
			if(CountDataRow>0){
				int Si;
				TempStr="";
				String[] CSStrAry=new String[6];
				for(Si=0;Si<CSRowAry.getLength();Si++){
					Hashtable<String, String> CSRow = CSRowAry.getChildNodeToHash(Si);
					if (!TempStr.equals(CSRow.get("Name"))) {
						//将得到的添加进去
						if (!TempStr.equals("")) {
							CSStrAryList.add(CSStrAry);
						}
						CSStrAry = new String[6];
						TempStr = CSRow.get("Name");
						CSStrAry[0] = TempStr;
						CSStrAry[1] = CSRow.get("DispName");
						CSStrAry[2] = CSRow.get("TableName");
						CSStrAry[3] = CSRow.get("ColumnName");
						CSStrAry[4] = RepComm.ReplaceFormula(CSRow.get("OprStr"));
						CSStrAry[5] = CSRow.get("Comment");
					} else {
						CSStrAry[2] = CSStrAry[2] + "," + CSRow.get("TableName");
						CSStrAry[3] = CSStrAry[3] + "," + CSRow.get("ColumnName");
					}
				}
				if (!TempStr.equals("")) {
						CSStrAryList.add(CSStrAry);
				}
			}
		} catch (Exception e) {
			log.RecErrLog("GetParm",
					  "得到报表参数错！或因为使用旧版本的报表定义程序！",e);
		}
		return CSStrAryList;
	}

	/**
	 * Clears the connection's loaded data, then loads one result per table in ReportTabColAry and
	 * one per AppendData node, each stored under its table or node name, using parameter group
	 * ParmPos. A failing table is logged and the loop goes on. Must precede CreatReportData, which
	 * reads RepDBConn and the RepFilter set at the end.
	 */
	public void LoadData(
			Hashtable WhereHash, 
			int ParmPos	// 使用第几组参量
	) {
		String TableName1="";
		String strSql1="";
		String strSql = "";
		String TableName = "";
		String ColumnName;
		log.RecDebugLog("LoadData","加载数据开始时间:"+Calendar.getInstance().toString());	
		RepDBConn.ClearData();
		Hashtable<String, String> CSRow;
		ReportXmlElement CSRows=ds.findReportNode("ReportTJ");
		for (int Si = 0; Si < this.ReportTabColAry[0].length; Si++) {
			try{
				TableName = this.ReportTabColAry[0][Si];
				ColumnName = this.ReportTabColAry[1][Si];
				if(TableName.equals("") ||ColumnName.equals("")){
					continue;
				}
				String WhereStr="";
				ArrayList<String> SqlParms = new ArrayList<String>();
				for(int i=0;i<CSRows.getLength();i++){
					CSRow = CSRows.getChildNodeToHash(i);
					// If several ReportTJ nodes match the table, the last non-blank one wins,
					// because WhereStr and SqlParms are reset on each match.
					if ((CSRow.get("Name").equals(TableName)) && !CSRow.get("TJ_Text").trim().equals("")) {
						WhereStr = " Where " + RepComm.ReplaceFormula(CSRow.get("TJ_Text"));
						SqlParms.clear();
						// The condition text passes through ReplaceParmToSql with the parameter
						// group and SqlParms, and SqlParms then travels with the statement to
						// FillTableToDS.
						WhereStr = RepComm.ReplaceParmToSql(HashParm, ParmPos, WhereStr, "@", ParmSplit, SqlParms);				
					}
				}
				// For table T1 with columns "A,B", the statement starts SELECT A,B FROM T1,
				// followed by the processed Where clause when one was found.
				strSql = "SELECT "+ColumnName + " FROM "+ TableName;
				if (!WhereStr.equals("")) {
					strSql += WhereStr;
				}
				System.out.println("\t加载数据"+TableName+":"+strSql);
				RepDBConn.FillTableToDS(strSql, TableName, SqlParms.toArray(new String[0]));
			} catch (Exception e) {
					log.RecErrLog("LoadData:"+ReportFileName,TableName+TableName1+":"+strSql+strSql1,e);
			}                            
			// Reset so that a failure on a later table does not log this table's SQL.
			strSql="";
	    }
		//加载附加数据
		ReportXmlElement AppendDataRows = ds.findReportNode("AppendData");
		for(int i=0;i<AppendDataRows.getLength();i++){
			Hashtable<String, String>  AppendDataRow =  AppendDataRows.getChildNodeToHash(i);
			try{
				TableName1=AppendDataRow.get("Name");
				strSql1=RepComm.ReplaceFormula(AppendDataRow.get("SQL_Text"));					
				if(TableName1.equals("") ||strSql1.equals("")){
					continue;
				}
				ArrayList<String> SqlParms = new ArrayList<String>();
				strSql1=RepComm.ReplaceParmToSql(HashParm,ParmPos,strSql1,"@",ParmSplit,SqlParms);
				System.out.println("\t加载附加数据"+TableName1+":"+strSql1);
				RepDBConn.FillTableToDS(strSql1, TableName1, SqlParms.toArray(new String[0]));		
			} catch (Exception e) {
					log.RecErrLog("LoadData:"+ReportFileName,TableName+TableName1+":"+strSql+strSql1,e);
			}
			strSql1="";
		}		    
		// The filter is taken from the connection only after every table is loaded; readMulit
		// cells filter their rows through it.
		this.RepFilter = this.RepDBConn.DataFilter;
		log.RecDebugLog("LoadData","加载数据结束时间:"+Calendar.getInstance().toString());	
	}

	/**
	 * Copies each Sheet node's page settings into MidReportSchema, falling back to fixed defaults
	 * when a setter throws, then adds row heights, column widths and cells. Margins, MaxRow and
	 * MaxColumn have no fallback, so a missing or non-numeric value throws out of the method. All
	 * Sheet nodes write into the one schema, so later sheets overwrite earlier settings.
	 */
	public void CreatReportSchema() {
		Hashtable<String, String> dRow;
		int RowNumber;
		@SuppressWarnings("unused")
		int ColumnNumber;
		String CellFormula;
		int MaxUseRow,MaxUseColumn;	
		
		Hashtable<String, String> CellSizeRow;
		ReportXmlElement CellSizeRows;
		Hashtable<String, String> CellRow;
		ReportXmlElement CellRows;

		ReportXmlElement dRows=ds.findReportNode("Sheet");
		for(int i=0;i<dRows.getLength();i++){	
			dRow=dRows.getChildNodeToHash(i);
			try {
				MidReportSchema.SetPaperType(dRow.get("Page_PaperSize"));
			} catch (Exception e) {
				this.log.RecErrLog("CreatReportSchema"+this.ReportFileName, "纸张选择定义错误！", e);
				MidReportSchema.SetPaperType("9");
			}
			try {
				MidReportSchema.SetPrintOrientation(dRow.get("Page_Orientation"));
			} catch (Exception e) {
				this.log.RecErrLog("CreatReportSchema:"+this.ReportFileName,"打印方向未定义！",e);
				MidReportSchema.SetPrintOrientation("1");
			}
			try {
				MidReportSchema.SetPageSpace(dRow.get("Page_Space"));
			} catch (Exception e) {
				this.log.RecErrLog("CreatReportSchema:"+this.ReportFileName,"页间距未定义！",e);
				MidReportSchema.SetPageSpace("0");
			}
			try {
				MidReportSchema.SetSoonPrint(dRow.get("Fun_SoonPrint"));
			} catch (Exception e) {
				MidReportSchema.SetSoonPrint("False");
			}
			try {
				MidReportSchema.SetPageTD(dRow.get("Page_TD"));
			} catch (Exception e) {
				MidReportSchema.SetPageTD("False");
			}
			try {
				MidReportSchema.SetPrintCount(dRow.get("PrintC"));
			} catch (Exception e) {
				MidReportSchema.SetPrintCount("0");
			}
			try {
				MidReportSchema.SetAutoRow(dRow.get("AutoRow"));
			} catch (Exception e) {
				MidReportSchema.SetAutoRow("False");
			}
			try {
				MidReportSchema.SetUseSaftFont(dRow.get("UseSafeFont"));
			} catch (Exception e) {
				MidReportSchema.SetUseSaftFont("False");
			}		
			try {
				MidReportSchema.SetRepHead(dRow.get("RepHead").trim());
			} catch (Exception e) {
				MidReportSchema.SetRepHead("0");
			}
			try {
				MidReportSchema.SetPageHead(dRow.get("PageHead").trim());
			} catch (Exception e) {
				MidReportSchema.SetPageHead("0");
			}
			MidReportSchema.SetPageLeftMargin(dRow.get("Page_LeftMargin"));
			MidReportSchema.SetPageTopMargin(dRow.get("Page_TopMargin"));
			
			MaxUseRow = Integer.parseInt(dRow.get("MaxRow"));
			MaxUseColumn = Integer.parseInt(dRow.get("MaxColumn"));
			
			CellSizeRows=dRows.getChildElements(i, "CellSize");
			for(int j=0;j<CellSizeRows.getLength();j++){
				CellSizeRow = CellSizeRows.getChildNodeToHash(j);
				// One CellSize entry serves as both a row and a column number: CellNumber 3 sets
				// row 3's height if MaxRow is at least 3, and column 3's width if MaxColumn is at
				// least 3.
				RowNumber = Integer.parseInt(CellSizeRow.get("CellNumber"));
				if (RowNumber <= MaxUseRow) {
					MidReportSchema.AddRowSize(RowNumber,Double.parseDouble(CellSizeRow.get("height")));
				}	
				if (RowNumber <= MaxUseColumn) {
					MidReportSchema.AddColumnSize(RowNumber,Double.parseDouble(CellSizeRow.get("width")));
				}
			}
			
			CellRows=dRows.getChildElements(i, "Cell");
			for(int j=0;j<CellRows.getLength();j++){
				CellRow = CellRows.getChildNodeToHash(j);
				
				RowNumber = Integer.parseInt(CellRow.get("RowN"));
				ColumnNumber = Integer.parseInt(CellRow.get("ColumnN"));
				//取出单元格公式
				CellFormula = CellRow.get("Formula");
				// Blank formulas and plain-text cells are added with their own content.
				if(CellFormula.trim().equals("")==false){
					//以=或[开头的公式单元使用空值占位
					if (!(CellFormula.substring(0,1).equals("=") || CellFormula.substring(0,1).equals("["))) {
						MidReportSchema.AddCellUnit(CellRow);
					} else {
						MidReportSchema.AddCellUnit(CellRow, "");
					}
				}else{
					MidReportSchema.AddCellUnit(CellRow);
				}				
			}		
		}
	}


	/**
	 * 根据收集的参数生成报表数据
	 * @param ParmPos 参数位置，从0开始	
	 */
	@SuppressWarnings("unchecked")
	public void CreatReportData( int ParmPos ) {
		// For each recorded formula of each sheet, substitutes parameter group ParmPos and writes
		// the computed value into MidReportData. MulitNum[r][c] holds how many extra rows earlier
		// output has pushed template row r, column c down: a cell on row r reads MulitNum[r -
		// 1][c] and shifts by it, then SetAryVal records its own growth for row r. Formulas are
		// handled in document order, which this row-by-row propagation relies on.
		int Sj;
		int Si;
		// 由公式生成数据
		String FormulaText = "";
		FilteredRowSet drowFormulaData = null;
		int DispRowCount = 0;

		String FormulaTempStr;

		String[] ColumnDataAry;

		int MaxUseRow, MaxUseColumn;

		int[][] MulitNum;

		Hashtable<String,String> CellRow;
		
		ReportXmlElement sheetxmlrows = ds.findReportNode("Sheet");
		
		for (SheetRecord SheetRow : Sheets) {
			MaxUseRow = Integer.parseInt(SheetRow.SheetData.get("MaxRow"));
			MaxUseColumn = Integer.parseInt(SheetRow.SheetData.get("MaxColumn"));
			MulitNum = new int[MaxUseRow + 1][MaxUseColumn + 1];
			// Blank LineStart values count as 0.
			AutoStartRow = Integer.parseInt(SheetRow.SheetData.get("LineStart_Row").trim().equals("") ? "0" : SheetRow.SheetData.get("LineStart_Row").trim());
			AutoStartCol = Integer.parseInt(SheetRow.SheetData.get("LineStart_Column").trim().equals("") ? "0" : SheetRow.SheetData.get("LineStart_Column").trim());
			for (FormulaRecord CellRow1 : SheetRow.Formulas) {
				CellRow = CellRow1.FormulaData;
				int RowNum,ColNum;
				RowNum=Integer.parseInt(CellRow.get("RowN"));
				ColNum=Integer.parseInt(CellRow.get("ColumnN"));
				FormulaTempStr = CellRow.get("Formula");
				FormulaText = "";
				// Fixed formula rewrites, then @-parameters from group ParmPos, are applied before
				// the quote split, so arguments may come from parameters.
				FormulaTempStr = RepComm.ReplaceFormula(FormulaTempStr);
				FormulaTempStr = ReplaceParm(this.HashParm, ParmPos, FormulaTempStr, "@");
				String FormulaSplitStr = "\"";
				String[] FormulaTempAry = FormulaTempStr.split(FormulaSplitStr);
				if (CellRow1.Type == FormulaType.read) {
					// Example: a read cell at row 5, column 2, below a row-4 readMulit that
					// printed 3 rows (MulitNum[4][2] = 2), is written to row 7.
					RowNum = RowNum+ MulitNum[RowNum - 1][ColNum];// 考虑合并行的情况

					WAutoMaxRowCol(RowNum, ColNum);
					// The first three quoted arguments go to ReadDataString.
					this.OutReportData(RowNum, ColNum, CellRow, RepDBConn.ReadDataString(FormulaTempAry[1], FormulaTempAry[3], FormulaTempAry[5]));

					SetAryVal(MulitNum, Integer.parseInt(CellRow.get("RowN")),
								Integer.parseInt(CellRow.get("ColumnN")),
								Integer.parseInt(CellRow.get("MergeCol")), 0);
				} else if (CellRow1.Type == FormulaType.readMulit) {
					RowNum = RowNum+ MulitNum[RowNum - 1][ColNum];// 考虑合并行的情况
					// The fourth quoted argument is the row filter applied to the table named by
					// the first.
					drowFormulaData = this.RepFilter.GetFilterDrAry(
							FormulaTempAry[1], FormulaTempAry[7]); // 平铺数据
					// The third argument caps the rows shown: with a cap of 3 and 10 matches, 3
					// are printed; a cap of 0, or fewer matches than the cap, prints them all.
					if ((Integer.parseInt(FormulaTempAry[5]) > 0)
							&& (drowFormulaData.size() >= Integer.parseInt(FormulaTempAry[5]))) {
						DispRowCount = Integer.parseInt(FormulaTempAry[5]);
					} else {
						DispRowCount = drowFormulaData.size();
					}
					ColumnDataAry = FormulaTempAry[3].split(",");
					if (DispRowCount <= 0) {
						this.OutReportData(RowNum, ColNum, CellRow, "");
					}
					Si = 0;
					try{
						drowFormulaData.beforeFirst(); // 移动到结果集的首行
						while (drowFormulaData.next() && (Si < DispRowCount)) {
							FormulaText = "";
							for (String ColumnData : ColumnDataAry) {
								String tempcol = drowFormulaData.getString(ColumnData);
								// Each listed column's value is prefixed with a space and null
								// becomes empty, so columns A and B holding "x" and null give " x
								// ".
								FormulaText = FormulaText+ " "+ (tempcol == null ? "" : tempcol);
							}
							// 输出平铺行
							WAutoMaxRowCol(RowNum + Si, ColNum); // 每行输出一次
							this.OutReportData( RowNum + Si, ColNum, CellRow, FormulaText);
							Si++;
						}
					}catch(SQLException e){
						log.RecErrLog("CreatReportData", FormulaTempStr, e);
					};
					// At least one row is counted, so an empty result still occupies its own row
					// and adds no offset, while 5 printed rows add 4.
					if (Si <= 0) {
						Si = 1;
					}
					SetAryVal( MulitNum, Integer.parseInt(CellRow.get("RowN")),
							Integer.parseInt(CellRow.get("ColumnN")),
							Integer.parseInt(CellRow.get("MergeCol")), Si - 1);
				} else if (CellRow1.Type == FormulaType.readCompute) {
					//=readCompute("@fqj@*BM10*BM10")						
					int TextLen = FormulaTempStr.length();
					int TextLen1 = "=readCompute(".length();
				
					RowNum = RowNum + MulitNum[RowNum - 1][ColNum];
					WAutoMaxRowCol(RowNum, ColNum);
					// For =readCompute("@fqj@*BM10*BM10"), the 13-character prefix and the final
					// parenthesis are cut off, so ReadCompute receives the quoted expression after
					// parameter substitution.
					this.OutReportData(RowNum, ColNum, CellRow, ReadCompute(FormulaTempStr.substring(TextLen1, TextLen - 1)));					
					SetAryVal( MulitNum, Integer.parseInt(CellRow.get("RowN")),
							Integer.parseInt(CellRow.get("ColumnN")),
							Integer.parseInt(CellRow.get("MergeCol")), 0);
				} else if (CellRow1.Type == FormulaType.readGroup) {
					// Builds one group expression from this cell plus the cells of the same
					// template row whose formulas start with "[". Each piece is followed by its
					// column number, and every "][" inside it gets that column inserted, so
					// "[a][b]" in column 4 becomes "[a]4[b]4". A piece ending in ";" loses the
					// semicolon and ends the scan.
					int maxColNum=0;
					String ForTStr;

					Hashtable<String,Hashtable<String,String>>  HashCellRow=new Hashtable<String,Hashtable<String,String>>(); 
					//分析[],并创建表达式
					FormulaTempStr = FormulaTempStr + String.valueOf(ColNum);
					HashCellRow.put(String.valueOf(ColNum), CellRow);
					maxColNum = ColNum;
					
					// RowNum is still the template row here, so the lookup finds cells by their
					// RowN within the Sheet node whose Name matches this record.
					ReportXmlElement GroupForRows =sheetxmlrows.getChildElementsByChildAtt(sheetxmlrows.getElementIndexByAtt("Name",SheetRow.SheetData.get("Name")),"RowN",String.valueOf(RowNum),"Cell");
					for (int i=0;i<GroupForRows.getLength();i++) {
						Hashtable<String,String>  GroupForRow = GroupForRows.getChildNodeToHash(i);
						ForTStr = GroupForRow.get("Formula").trim();
						if (ForTStr.equals("")) {
							continue;
						}							
						if (ForTStr.substring(0, 1).equals("[")) {
							if (ForTStr.substring(ForTStr.length() - 1).equals(";")) {													
								ForTStr = ForTStr.substring(0,ForTStr.length() - 1);
								ForTStr = RepComm.ReplaceString(ForTStr,"][","]"+GroupForRow.get("ColumnN")+"[");
								
								FormulaTempStr = FormulaTempStr+ ForTStr + GroupForRow.get("ColumnN");
								HashCellRow.put(GroupForRow.get("ColumnN"), GroupForRow);
							} else {
								ForTStr = RepComm.ReplaceString(ForTStr,"][","]"+GroupForRow.get("ColumnN")	+ "[");
								
								FormulaTempStr = FormulaTempStr + ForTStr
										+ GroupForRow.get("ColumnN");
								HashCellRow.put(GroupForRow.get("ColumnN"), GroupForRow);
							}
							if (maxColNum < Integer.parseInt(GroupForRow.get("ColumnN"))) {
								maxColNum = Integer.parseInt(GroupForRow.get("ColumnN"));
							}
							if (GroupForRow.get("Formula").trim().endsWith(";")) {
								break;
							}
						}
					}	
					
					// With no bracket piece at all, an empty one aimed at the next column is
					// appended.
					if (FormulaTempStr.indexOf("[") == -1) {
						FormulaTempStr = FormulaTempStr + "[]"
								+ (ColNum + 1);
					}
					
					FormulaTempStr = RepComm.ReplaceFormula(FormulaTempStr);
					FormulaTempStr = ReplaceParm( this.HashParm, ParmPos, FormulaTempStr, "@");
					RowNum = RowNum + MulitNum[RowNum - 1][ColNum];

					ReadGroup computReadGroup = new ReadGroup();
					computReadGroup.SetDBConn(RepDBConn);
					computReadGroup.SetFormulaText(FormulaTempStr);
					// Row 0 of the result lists target column numbers, and each later row is one
					// output row; consecutive entries with the same column are concatenated into
					// one cell.
					String[][] DataAry = computReadGroup.ExeFormula();

					for (int Sk = 1; Sk < DataAry.length; Sk++) {
						ForTStr = "";
						int ForTLoc = 0;
						for (Sj = 0; Sj < DataAry[0].length; Sj++) {
							WAutoMaxRowCol(RowNum + Sk - 1,
									Integer.parseInt(DataAry[0][Sj]));
							if (ForTLoc == Integer.parseInt(DataAry[0][Sj])) {
								ForTStr = ForTStr + DataAry[Sk][Sj];
							} else {
								ForTLoc = Integer.parseInt(DataAry[0][Sj]);
								ForTStr = DataAry[Sk][Sj];
							}
							// Columns past the last defined group cell borrow the formatting of
							// the cell at maxColNum.
							if (ForTLoc > maxColNum) {
								this.OutReportData(RowNum + Sk - 1,ForTLoc,HashCellRow.get(String.valueOf(maxColNum)),ForTStr);
							} else {
								this.OutReportData(RowNum + Sk - 1,ForTLoc,HashCellRow.get(String.valueOf(ForTLoc)),ForTStr);
							}								
						}
					}
					
					// Every target column records rows - 1 extra rows (0 when no data row came
					// back); MergeCol comes from the column's own cell, or from the maxColNum cell
					// for columns beyond it.
					for (Sj = 0; Sj < DataAry[0].length; Sj++) {
						int useColNum = Integer.parseInt(DataAry[0][Sj]);
						
						if (useColNum > maxColNum) {
							useColNum = maxColNum;
						}
						SetAryVal( MulitNum, Integer.parseInt(CellRow.get("RowN")),Integer.parseInt(DataAry[0][Sj]),Integer.parseInt(HashCellRow.get(String.valueOf(useColNum)).get("MergeCol")),
								(((DataAry.length - 1) <= 0)?1:(DataAry.length- 1)) - 1);
					}
				} else {
					// 特殊处理
					String ForTStr = "";		
						
					RowNum = RowNum + MulitNum[RowNum - 1][ColNum];
					WAutoMaxRowCol(RowNum, ColNum);
					// Remaining types, including readSum, readCount and the string forms, go to
					// SCompiler without the leading "=".
					SCompiler FComp = new SCompiler(FormulaTempStr.substring(1));
					FComp.SetDBConn(RepDBConn);
					ForTStr = FComp.ExeFormula();
					
					this.OutReportData(RowNum, ColNum, CellRow, ForTStr);

					SetAryVal( MulitNum, Integer.parseInt(CellRow.get("RowN")),
							Integer.parseInt(CellRow.get("ColumnN")),
							Integer.parseInt(CellRow.get("MergeCol")), 0);
				}
			}
		}
	}

	/**
	 * 输出一个单元
	 */
	@SuppressWarnings("rawtypes")
	private void OutReportData(int RowNumber, int ColNumber, Hashtable<String,String> CellRow, String ForText) {
		// Null becomes an empty string, and NUL characters are removed before the cell is stored
		// with the true flag.
		String strTemp = "";
		if (ForText != null) {
			strTemp = ForText.replace("\0", "");
		}
		this.MidReportData.AddCellUnit(RowNumber, ColNumber, CellRow, true, strTemp);
	}

	private int getMaxParmNum() {
		int ParmNum;
		int retVal = 0;
		for (String ParmVal : HashParm.values()) {
			// Highest group index over all parameters: values "a,b,c" and "x" give 2. split drops
			// trailing empty strings, so "a,b," counts as 1.
			ParmNum = ParmVal.split(",").length - 1;
			if (ParmNum > retVal){
				retVal = ParmNum;
			}
		}
		return retVal;
	}

	/**
	 * 自动增加最大行列值
	 */
	private void WAutoMaxRowCol(int RowNum, int ColNum) {
		if (RowNum > AutoMaxRow)
			AutoMaxRow = RowNum;
		if (ColNum > AutoMaxCol)
			AutoMaxCol = ColNum;
	}

	/**
	 * 自动设置数组的值
	 * @param F_ColCount 如果F_ColCount大于0则延长F_Col-F_Col+F_ColCount列设置值
	 * @param F_Val 如果F_Val大于0则加上F_Val
	 */
	private void SetAryVal(int[][] SourceAry,int F_Row,int F_Col,int F_ColCount,int F_Val){
		// Takes the offset already in force on row F_Row - 1 for column F_Col (or that row's last
		// column when F_Col lies beyond it), adds F_Val, and writes the sum into row F_Row for
		// columns F_Col through F_Col + F_ColCount, clamped to the array. F_Row must lie between 1
		// and the last row index. Example: with M[2][2] = 1, SetAryVal(M, 3, 2, 1, 4) sets M[3][2]
		// and M[3][3] to 5.
		int rowCount;
		if(F_Col>=SourceAry[F_Row-1].length){
			rowCount=SourceAry[F_Row-1][SourceAry[F_Row-1].length-1];
		}else{
			rowCount=SourceAry[F_Row-1][F_Col];
		}
		int SSi;
		int FColWNum = F_Col + F_ColCount;
		if(FColWNum >= SourceAry[F_Row].length){
			FColWNum = SourceAry[F_Row].length-1;
		}
		for(SSi =F_Col;SSi<=FColWNum;SSi++){
			SourceAry[F_Row][SSi]=F_Val+rowCount;
		}
	}
	
	public String ReadCompute(String ComputeText) {
		SCompiler FComp = new SCompiler(ComputeText);
		FComp.SetDBConn(this.RepDBConn);
		String ForTStr = FComp.ExeFormula();
		// 例如ForTStr的内容是124545.78456789，那么只取后2位，不要四舍五入
		int DotLoc = -1;
		DotLoc = ForTStr.indexOf('.');
		// Only fractions longer than two digits are cut; "3.5" and integers pass unchanged, and
		// "3.123" becomes "3.12".
		if ((DotLoc > -1) && ((ForTStr.length() - DotLoc) > 3)) {
			ForTStr = ForTStr.substring(0, DotLoc + 3);
		}
		return ForTStr;
	}

	/**
	 * 判断字符串是否包含于一个字符数组中
	 * 
	 * @param SourceStr
	 *            源字符串
	 * @param FindStrAry
	 *            查找字符串数组
	 * @return 查找字符串数组中的下标，如返回-1说明没查到
	 */
	public int IndexOfAry(String SourceStr, String[] FindStrAry) {
		int i;
		int RetValue = -1, FindLoc;
		FindLoc = -1;
		// FindLoc keeps the latest match and RetValue the smallest, so searching [a, b, a] for "a"
		// gives 0; the comparison is case-sensitive.
		for (i = 0; i < FindStrAry.length; i++) {
			if (SourceStr.equals(FindStrAry[i])) {
				FindLoc = i;
			}
			if (FindLoc > -1) {
				if (RetValue == -1) {
					RetValue = FindLoc;
				} else if (FindLoc < RetValue) {
					// 取第一个地址
					RetValue = FindLoc;
				}
			}
		}
		return RetValue;
	}

	/**
	 * 替换字符串参数
	 * SourceStr 源字符串
	 * ParmPos 参数位置，从0开始     
	 * ParmHead 参数头
	 */	
	
	public String ReplaceParm(Hashtable<String,String> HashParm, int ParmPos, String SourceStr,String ParmHead) {
		String TempStr; 
		Object[] ParmTempAry = new String[HashParm.size()];
		String[] ParmValueAry;
		TempStr = SourceStr;
		if (ParmPos < 0) {
			ParmPos = 0;
		}
		// Keys are visited in Hashtable order, and each must start with ParmHead unless ParmHead
		// is empty. A group index beyond a value's groups uses the last one, so "@d" = "x,y" gives
		// y for ParmPos 3. Within the chosen group each semicolon becomes a comma, so "1;2" yields
		// "1,2".
		ParmTempAry = HashParm.keySet().toArray();
		for (int Si = 0; Si < ParmTempAry.length; Si++) {		
			//如果指定了参数头那么只接受符合要求的参数头，否则全部接受
			if (ParmHead.equals("") || (ParmTempAry[Si].toString().indexOf(ParmHead)==0)) {
				ParmValueAry = HashParm.get(ParmTempAry[Si].toString()).split(",");
				// 按照逗号分割,如果Si大于最高的那么使用最高的
				String ParmValue; 
				if (ParmPos > ParmValueAry.length - 1) {
					ParmValue = ParmValueAry[ParmValueAry.length - 1];
				} else {
					ParmValue = ParmValueAry[ParmPos];
				}
				ParmValue=ParmValue.replaceAll(ParmSplit,",");		
				TempStr = RepComm.ReplaceString( TempStr, ParmTempAry[Si].toString(), ParmValue);
			}
		}
		return TempStr;
	}

	/**
	 * 查找关于第2维搜索文本的第1维的位置 
	 * （等于指定文本），
	 * 如无返回-1
	 */
	public int FindInAryToLoc(String[][] SourceStrAry, int ColNum,
			String FindText) {
		int AryLen, Si;
		AryLen = SourceStrAry.length;
		// Returns the first row index whose ColNum entry equals FindText.
		for (Si = 0; Si < AryLen; Si++) {
			if (SourceStrAry[Si][ColNum].equals(FindText)) {
				return Si;
			}
		}
		return -1;
	}
	
	
	/**
	 * 压缩报表文件
	 * @param sourcename 源文件名称
	 */
	public void getZipFile(String sourcename){ 
		// Streams the file into a single-entry zip named after the file's base name, written
		// beside it as sourcename.zip; on any failure the partial zip is deleted, which
		// WriteMidReportFile relies on to keep the plain file.
		try {
			File f = new File(sourcename);
			FileInputStream fis = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(fis);
			byte[] buf = new byte[1024];
			FileOutputStream fos = new FileOutputStream(f.getPath()+".zip");
			BufferedOutputStream bos = new BufferedOutputStream(fos);
	
			ZipOutputStream zos =  new ZipOutputStream(bos);
			ZipEntry ze = new ZipEntry(f.getName());
			zos.putNextEntry(ze);
	
			int len;
			while(( len = bis.read(buf))!=-1){
				zos.write(buf,0,len);
				zos.flush();
			}
			bis.close();
			zos.close();		
		} catch (Exception e) {
			log.RecErrLog("getZipFile","压缩报表文件出错："+sourcename,e);
			new File(sourcename+".zip").delete();
		}		
	}
}
