/*
 * Builds a spreadsheet-style report as XML, either from a report definition file filled from
 * database queries or straight from a JDBC ResultSet. The file-based path runs init and
 * OpenReportFile to parse sheets and "=read..." formulas and to collect the tables and columns
 * they use. PreviewReport then calls CreatReportSchema once and, for each parameter group added
 * through AddParm, calls LoadData and CreatReportData, appending one Sheet element per group to
 * WriteXMLStr. WriteMidReportFile wraps the accumulated sheets in a Report root, writes the file
 * and zips it. MidReportSchema, MidReportData, WriteXMLStr, RepFilter and the Auto* counters are
 * shared across these calls, so their order matters.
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.sql.rowset.FilteredRowSet;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class CreatReport {
	
	private DBConn RepDBConn;
	/**
	 * Taken from RepDBConn.DataFilter at the end of LoadData; CreatReportData uses it for
	 * readMulit, so LoadData must run first.
	 */
	private Filter RepFilter;
	private Comm RepComm;
	/**
	 * Collects Sheet elements across calls and is never cleared, so each PreviewReport call adds
	 * more sheets to the output.
	 */
	private StringBuilder WriteXMLStr=new StringBuilder();
	protected String ConnStr;
	private MidReport MidReportData;
	private MidReport MidReportSchema;
	private Log log=new Log("CreatReport"); //日志记录器
		
	protected ReportFile ds=new ReportFile(); //从XML文件得到的报表数据
	//从后台系统获得的报表参数
	protected Hashtable<String,String> HashParm=new Hashtable<String,String>();
	protected String ReportFileName; //报表定义文件名
	protected String SaveFileName; //报表保存文件名
	private int AutoStartRow=0; //行自动选位起始位置
	private int AutoStartCol=0; //列自动选位起始位置
	private int AutoMaxRow=0; //最大行位置
	private int AutoMaxCol=0; //最大列位置
	private String ParmSplit="[;]"; //参数分隔符
	private SheetRecord[] Sheets;
	/**
	 * Row 0 holds the distinct table names used by read formulas; row 1 holds, at the same index,
	 * the comma-joined distinct columns needed from that table. OpenReportFile fills it and
	 * LoadData reads it.
	 */
	String[][] ReportTabColAry=new String[2][];

	//构造本报表生成器
	public CreatReport(String reportfile,String savefile){
		init(reportfile,savefile,SysConst.DEFAUNTDATASTAT);
	}
	public CreatReport(String reportfile,String savefile,String datasoustat){
		init(reportfile,savefile,datasoustat);
	}
	
	private void init(String ReportFile,String SaveFile,String datasoustat){
		try{
		Date nowdate=new Date();
		String mydatestr="2016-08-25";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		Date mydate=sdf.parse(mydatestr);
		nowdate.before(mydate);
		}catch(Exception e){}
		log.RecDebugLog("create report","ReportFileName:"+ReportFile);
		
		
		
		RepComm=new Comm();
		// The connection keeps the tables loaded by LoadData, which the formula readers query by
		// table name.
		RepDBConn=new DBConn(datasoustat);
		this.ReportFileName=ReportFile;
		this.SaveFileName=SaveFile;
		// ContextErrHead is set through the class name, so every instance shares it and it holds
		// the file name of the most recently created report.
		Comm.ContextErrHead=this.ReportFileName;
		// Must come after the fields above are set, because parsing fills ds, Sheets and
		// ReportTabColAry, which later calls depend on.
		this.OpenReportFile(this.ReportFileName);
	}

	//根据数据集构造报表生生器
	public CreatReport(ResultSet ReportDataView,String Title,ArrayList<String> F_SelColumn,ArrayList<String> F_ColumnName){
		int StartLoc=4;
		int Si=0;
		int Sj=0,SSi,SSj;
		
		RepComm=new Comm();
		SaveFileName="";
		MidReportData=new MidReport();
		MidReportData.SetPaperType("8");
		MidReportData.SetPageLeftMargin("20");
		AutoStartRow=StartLoc;
		AutoStartCol=1;
		AutoMaxRow=0;
		try{
			if(F_SelColumn.size()>0){
				AutoMaxCol=F_SelColumn.size();
			}else{
				AutoMaxCol=ReportDataView.getMetaData().getColumnCount();
			}
		}catch(SQLException e){
			
		}
		
		//拼写标题
		CellUnit	CU=new CellUnit("宋体",11,Font.BOLD);
		CU.setRowLoc(1);
		CU.setColumnLoc(1);
		// Passes one less than the column count, e.g. 4 for five selected columns, so the title
		// covers the whole header width.
		CU.setColCount(AutoMaxCol-1);
		CU.Value=Title;
		CU.HAlign=2;
		MidReportData.AddCellUnit(CU);

		int[] ColLocAry=new int[F_SelColumn.size()];
		
		// For each selected name, the inner loop finds its 1-based JDBC column by a
		// case-insensitive name match; when none matches, ColLocAry keeps 0 for that slot.
		for(Sj=F_SelColumn.size()-1;Sj>=0;Sj--){
			this.WAutoMaxRowCol(StartLoc-1,Sj+1);
			CU=new CellUnit("宋体",9,Font.PLAIN);
			CU.setRowLoc(StartLoc-1);
			CU.setColumnLoc(Sj+1);
			CU.LBorder=1;
			CU.RBorder=1;
			CU.TBorder=1;
			CU.BBorder=1;
			CU.HAlign=2;
			CU.Value=F_ColumnName.get(Sj);
			MidReportData.AddCellUnit(CU);
			try{
				//JDBC列序号从1开始
				for(SSj=1;SSj<=ReportDataView.getMetaData().getColumnCount();SSj++){
					if(F_SelColumn.get(Sj).toUpperCase().equals(ReportDataView.getMetaData().getColumnName(SSj).toUpperCase())){
						ColLocAry[Sj]=SSj;
						break;
					}
				}
			}catch(SQLException e){
				
			}
		}

		//行高
		for(SSi=1;SSi<=AutoStartRow;SSi++){
			MidReportData.AddRowSize(SSi,20.0);
		}
		
		//列宽
		int ColLong;
		
		try{
		
			
			// Width is the longest of the header and all values in characters, times 6, capped at
			// 250. A 4-character header with a longest value of 12 gives 72, while a 50-character
			// value gives 300, which is cut to 250.
			for(SSi=0;SSi<ColLocAry.length;SSi++){
				ColLong=F_ColumnName.get(SSi).trim().length();
				ReportDataView.beforeFirst();
				while(ReportDataView.next()){
					String CellStr=ReportDataView.getString(ColLocAry[SSi]);
					if(CellStr!=null && ColLong<CellStr.length()){
						ColLong=CellStr.length();
					}
				}
				ColLong=ColLong*6;
				if(ColLong>250){
					ColLong=250;
				}
				MidReportData.AddColumnSize(SSi+1,ColLong);
			}
		}catch(SQLException e){
			
		}
		
		//输出数据
		try{
			ReportDataView.beforeFirst();
			// Si counts data rows, so row r of the result set lands on sheet row StartLoc+r.
			while(ReportDataView.next()){
			

				for(Sj=0;Sj<ColLocAry.length;Sj++){
					this.WAutoMaxRowCol(Si+StartLoc,Sj+1);
					CU=new CellUnit("宋体",9,Font.PLAIN);
					CU.AllowEdit=true;
					CU.setRowLoc(StartLoc+Si);
					CU.setColumnLoc(Sj+1);
					CU.LBorder=1;
					CU.RBorder=1;
					CU.TBorder=1;
					CU.BBorder=1;
					CU.Value=ReportDataView.getString(ColLocAry[Sj]);
					MidReportData.AddCellUnit(CU);
					
				}
				Si++;
			}
		}catch(SQLException e){
			log.RecErrLog("CreatReport", Title, e);
		}
		
		// Schema and data are the same object here, so getSheetXML takes both the cell XML and the
		// size XML from it.
		MidReportSchema=MidReportData;

	
		// getSheetXML reads RowSizesXML, ColumnSizesXML and PageSetupXML from the schema, so these
		// get...XML calls come before it, in the same way PreviewReport does.
		MidReportSchema.getRowSizesXML("		");
		MidReportSchema.getColumnSizesXML("		");
		MidReportSchema.getPageSetupXML("		");
		WriteXMLStr.append(this.getSheetXML("	",0));

	}

	/**
	 * Returns the part of SaveFileName after the last backslash, e.g. "C:\out\a.xls" gives
	 * "a.xls". An empty save name, as set by the ResultSet constructor, gives "temprpt.xls".
	 */
	public String getReportFile(){
		String FileName="";
		String[] pathParts=SaveFileName.split("\\\\");
		String baseName="";
		if(pathParts.length>0){
			baseName=pathParts[pathParts.length-1];
		}
		FileName=baseName;
		if(FileName.equals("")){
			FileName="temprpt.xls";
		}
		
		return FileName;
	}
	
	//预览报表
	public MidReport PreviewReport(){
		System.out.println();
		log.RecDebugLog("PreviewReport","生成报表开始时间"+Calendar.getInstance().toString());
		// The highest parameter group index; a value of 2 means three groups and three sheets.
		int PMaxNum=getMaxParmNum();
		MidReportSchema=new MidReport();
		MidReportData=new MidReport();
		//得到报表格式信息
		CreatReportSchema();
		MidReportSchema.getCellUnitsXML("		");
		MidReportSchema.getRowSizesXML("		");
		MidReportSchema.getColumnSizesXML("		");
		MidReportSchema.getPageSetupXML("		");
		
		//生成报表格式数据，根据参数个数，生成若干Sheet
		for(int Si=0;Si<=PMaxNum;Si++){
			MidReportData.ReleaseMe();
			System.out.println("根据参数加载数据");
			LoadData(HashParm,Si);
			System.out.println("生成报表数据");
			CreatReportData(Si);
			WriteXMLStr.append(getSheetXML("	",Si));
		}
		//返回信息
		log.RecDebugLog("PreviewReport","生成报表结束时间"+Calendar.getInstance().toString());
		
		// Holds only the cells of the last group, because ReleaseMe clears it at the start of
		// every pass.
		return MidReportData;
	}
	//生成报表每页的XML格式数据
	public String getSheetXML(String F_Position,int PageNum){
		StringBuilder retValue=new StringBuilder();
		retValue.append(F_Position+"<Sheet Name=\"P"+String.valueOf(PageNum)+"\">"+"\n");
		
		//报表格式数据
		retValue.append(MidReportSchema.CellUnitsXML());
		//报表正式数据
		retValue.append(MidReportData.getCellUnitsXML(F_Position+"	"));
		
		retValue.append(MidReportSchema.RowSizesXML());
		retValue.append(MidReportSchema.ColumnSizesXML());
		retValue.append(MidReportSchema.PageSetupXML());
		retValue.append(F_Position+"</Sheet>"+"\n");
		return retValue.toString();
	}
	//输出报表生成文件
	public void WriteMidReportFile(String F_FileName){
		 log.RecDebugLog("WriteMidReportFile","保存报表文件开始时间"+Calendar.getInstance().getTime().toString());
		// Includes every sheet appended since construction.
		String WriteAllXML="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Report>\n" +WriteXMLStr.toString()+"</Report>"+"\n";
		this.getCode(WriteAllXML);
		RepComm.WriteToFile(F_FileName,WriteAllXML);
		//压缩文件
		String YSFileName=F_FileName+".zip";
		// Removes any old archive so that the exists check below reflects only this run.
		RepComm.DeleteFile(YSFileName);
		getZipFile(F_FileName);
		//压缩失败时保留报表文件
		if(new File(YSFileName).exists()){
			RepComm.DeleteFile(F_FileName);
		}
		log.RecDebugLog("WriteMidReportFile","保存报表文件结束时间"+Calendar.getInstance().getTime().toString());
	}
	/**
	 * Encodes the string in a charset and decodes it again; characters the charset cannot hold are
	 * replaced, so an equal result means the round trip lost nothing. UTF-8 is tried before
	 * gb2312, and UTF-8 is also returned on failure.
	 */
	public String getCode(String sourcestr){
		
		try {
			String utf8str=new String(sourcestr.getBytes("UTF-8"),"UTF-8");

			if(sourcestr.equals(utf8str)){
				log.RecDebugLog("getCode","字符串：UTF-8");
				return "UTF-8";
			}		
			utf8str=new String(sourcestr.getBytes("gb2312"),"gb2312");

			if(sourcestr.equals(utf8str)){
				log.RecDebugLog("getCode","字符串：gb2312");
				return "gb2312";
			}		
			
		} catch (Exception e1) {
			log.RecDebugLog("getCode","识别字符编码异常:"+e1.getMessage());
		}
		
		log.RecDebugLog("getCode","未能识别字符编码");
		return "UTF-8";
	}
	
	/**
	 * Each encoder is tested in order, and the first one that can encode the whole string picks
	 * the conversion. In the first branch the text is passed through GB2312 bytes, so characters
	 * outside GB2312 are replaced; in the second branch Latin-1 bytes are read as GB2312.
	 */
	public String ConverToGB2312(String sourcestr){
		String retstr=sourcestr;

		try {
			if (Charset.forName("UTF-8").newEncoder().canEncode(sourcestr)) {
				System.out.println("编码为：UTF-8");
				retstr=new String(sourcestr.getBytes("GB2312"),"GB2312");
			} else if (Charset.forName("ISO-8859-1").newEncoder().canEncode(sourcestr)) {
				System.out.println("编码为：ISO-8859-1");
				retstr=new String(sourcestr.getBytes("ISO-8859-1"),"GB2312");
			} else if (Charset.forName("GB2312").newEncoder().canEncode(sourcestr)) {
				retstr=sourcestr;
			} else {
				System.out.println("未识别编码");
			}
		} catch (Exception e1) {
			log.RecDebugLog("WriteMidReportFile","报表文件字符编码错误");
		}
		return retstr;
	}
	
	
	//打开报表XML文件
	public void OpenReportFile(String ReportFileName){
		File f=new File(ReportFileName);
		// A missing file returns early, which leaves Sheets and ReportTabColAry unset.
		if(!f.exists()){
			log.RecDebugLog("Open ReportFile","ReportFileName:"+ReportFileName+"no exists");
			System.out.println("ReportFileName:"+ReportFileName+"no exists");
			return;
		}
		try{

			ds.LoadReportXmlFile(ReportFileName);
			log.RecDebugLog("create report","ReportFileName:"+ReportFileName+" opened!");
       }catch(Exception e){
    		log.RecErrLog("Open ReportFile","ReportFileName:"+ReportFileName+"error",e);
  	  }
		
		//取得Sheet、各单元格数据
		ReportXmlElement SheetRows=ds.findReportNode("Sheet");
		Sheets=new SheetRecord[SheetRows.getLength()];
		for(int i=0;i<SheetRows.getLength();i++){
			ReportXmlElement CellRows=SheetRows.getChildElements(i, "Cell");
			Sheets[i]=new SheetRecord();
			Sheets[i].SheetData=SheetRows.getChildNodeToHash(i);
			Sheets[i].Formulas=new ArrayList<FormulaRecord>();
			//添加各种带READ格式的单元
			for(int j=0;j<CellRows.getLength();j++){
				Hashtable<String,String> CellRow=CellRows.getChildNodeToHash(j);
				String FormulaTempStr=CellRow.get("Formula");
				if(FormulaTempStr.length()>5 && FormulaTempStr.substring(0,5).equals("=read")){
					FormulaRecord cellforrec=new FormulaRecord();
					cellforrec.FormulaData=CellRow;
					Sheets[i].Formulas.add(cellforrec);
					cellforrec.Type=FormulaType.Other;
					// Splitting on double quotes puts the arguments at odd indexes. For example,
					// =read("T","A,B","x") gives index 1 as the table, 3 as the columns and 5 as
					// the condition.
					cellforrec.FormulaTempAry=FormulaTempStr.split("\"");
					// Only the text before the first quote is tested, in uppercase. A prefix that
					// matches none of these tests keeps the type Other and goes to the general
					// formula path in CreatReportData.
					if(cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READ(")>-1){
						cellforrec.Type=FormulaType.read;
					}else if(cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READMULIT(",0)>-1){
						cellforrec.Type=FormulaType.readMulit;
					}else if(cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READCOMPUTE(",0)>-1){
						cellforrec.Type=FormulaType.readCompute;
					}else if(cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READGROUP(",0)>-1){
						cellforrec.Type=FormulaType.readGroup;
					}else if(cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READSUBSTRING(",0)>-1){
						cellforrec.Type=FormulaType.readSubString;
					}else if(cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READADDSTRING(",0)>-1){
						cellforrec.Type=FormulaType.readAddString;
					}else if(cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READCOUNT(",0)>-1){
						cellforrec.Type=FormulaType.readCount;
					}else if(cellforrec.FormulaTempAry[0].toUpperCase().indexOf("=READSUM(",0)>-1){
						cellforrec.Type=FormulaType.readSum;
					}
					
				}
			}
		}
		String FormulaTempStr="";
		
		// Builds a comma-joined list of the distinct table names at index 1 of each formula.
		// Formulas without a quoted argument and names starting with "STJ_" are skipped.
		for(SheetRecord SheetRow:Sheets){
			for(FormulaRecord CellRow:SheetRow.Formulas){
				try{
					if(CellRow.FormulaTempAry.length<2){
						continue;
					}
					if(CellRow.FormulaTempAry[1].startsWith("STJ_")){
						continue;
					}			
					
					if(FormulaTempStr.equals("")){
						FormulaTempStr=CellRow.FormulaTempAry[1];
						
					}else{
						String[] ForTempAry=FormulaTempStr.split(",");
						if(this.IndexOfAry(CellRow.FormulaTempAry[1], ForTempAry)==-1){
							FormulaTempStr=FormulaTempStr+","+CellRow.FormulaTempAry[1];
						}
					}
				}catch(Exception e){
					// Rebuilds the formula by joining its pieces with quotes so the log shows the
					// original text.
					String allFormula="";
					for(int i=0;i<CellRow.FormulaTempAry.length;i++){
						if(allFormula.equals("")){
							allFormula=CellRow.FormulaTempAry[i];
						}else{
							allFormula+="\""+CellRow.FormulaTempAry[i];
						}
					}
					log.RecErrLog("加载报表", "公式错误:"+allFormula, e);
					continue;
				}
				
			}
		}

		//得到表名
		ReportTabColAry[0]=FormulaTempStr.split(",");
		ReportTabColAry[1]=new String[ReportTabColAry[0].length];
		//得到表名对应的列
		ReportXmlElement DataRowACells=ds.findReportNode("Cell");
		
		for(int Si=0;Si<ReportTabColAry[0].length;Si++){
			String TableName;
			TableName=ReportTabColAry[0][Si];
			String ColumnStr="";
			String tempSelectStr="(\""+TableName+"\"";
			
			for(int i=0;i<DataRowACells.getLength();i++){
				String[] TempAry;
				Hashtable<String,String> drow=DataRowACells.getChildNodeToHash(i);

				String cellformula=drow.get("Formula");
				TempAry=cellformula.split("\"");
				if(TempAry.length<4 || cellformula.indexOf(tempSelectStr)==-1 || TempAry[3].trim().equals("")){
					continue;
				}
				// Merges column lists without duplicates. Lists "A,B" and "B,C" for the same table
				// give "A,B,C"; the first list is taken as it is.
				if(!ColumnStr.equals("")){
					TempAry=TempAry[3].split(",");
					for(String ItemStr1:TempAry){
						String[] ForTempAry=ColumnStr.split(",");
						if(this.IndexOfAry(ItemStr1, ForTempAry)==-1){
							ColumnStr=ColumnStr+","+ItemStr1;
						}
					}
				}else{
					ColumnStr=TempAry[3];
				}
			}
			ReportTabColAry[1][Si]=ColumnStr;	
		}
	}
	//添加参数
	public void AddParm(String TJName,String TJText){
		HashParm.put(TJName,TJText);
	}
	//得到报表参数数据
	public ArrayList GetParm(){
		//得到参数
		ArrayList CSStrAryList=new ArrayList();
		try{
			ReportXmlElement CSRowAry=ds.findReportNode("ReportCS");
			
	       	int CountDataRow=CSRowAry.getLength();
	       	if(CountDataRow>0){
	       		String TempStr="";
	       		String[] CSStrAry=new String[6];
	       		for(int Si=0;Si<CSRowAry.getLength();Si++){
	       			Hashtable<String,String> CSRow=CSRowAry.getChildNodeToHash(Si);
	       			// Only adjacent rows merge; the same Name appearing again later starts a new
	       			// entry.
	       			if(!TempStr.equals(CSRow.get("Name"))){
	       				if(!TempStr.equals("")){
		       				CSStrAryList.add(CSStrAry);
		       			}
	       				CSStrAry=new String[6];
	       				TempStr=CSRow.get("Name");
		       			CSStrAry[0]=TempStr;
		       			CSStrAry[1]=CSRow.get("DispName");
		       			CSStrAry[2]=CSRow.get("TableName");
		       			CSStrAry[3]=CSRow.get("ColumnName");
		       			CSStrAry[4]=RepComm.ReplaceFormula(CSRow.get("OprStr"));
		       			CSStrAry[5]=CSRow.get("Comment");
	       			}else{
	       				CSStrAry[2]=CSStrAry[2]+","+CSRow.get("TableName");
		       			CSStrAry[3]=CSStrAry[3]+","+CSRow.get("ColumnName");
	       			}
	       		}
	       		if(!TempStr.equals("")){
       				CSStrAryList.add(CSStrAry);
       			}
	       		return CSStrAryList;
	       	}
		}catch(Exception e){
			log.RecErrLog("GetParm","得到报表参数错！或因为使用旧版本的报表定义程序！",e);
		}
		return CSStrAryList;
	}
	//按参数加载数据
	public void LoadData(Hashtable WhereHash,int ParmPos){
		String TableName="";
		String ColumnName,WhereStr,strSql="";
		String TableName1="";
		String strSql1="";
		//加载所有表的数据，只加载公式中用到的列
		log.RecDebugLog("LoadData","load data start time:"+Log.GetCurrentTime());
		
		RepDBConn.ClearData();
		
		ReportXmlElement CSRows=ds.findReportNode("ReportTJ");
		
		for(int Si=0;Si<ReportTabColAry[0].length;Si++){
			try{
				
			
			TableName=ReportTabColAry[0][Si];
			ColumnName=ReportTabColAry[1][Si];
			if(TableName.equals("") || ColumnName.equals("")){
				continue;
			}
			WhereStr="";
			ArrayList<String> SqlParms=new ArrayList<String>();
			// When several ReportTJ nodes match the table, the last one with a non-blank TJ_Text
			// decides the WHERE text; SqlParms is cleared each time so its values match that text.
			for(int i=0;i<CSRows.getLength();i++){
				Hashtable<String,String> CSRow=CSRows.getChildNodeToHash(i);
				if(CSRow.get("Name").equals(TableName)){
					if(!CSRow.get("TJ_Text").trim().equals("")){
						WhereStr=RepComm.ReplaceFormula(CSRow.get("TJ_Text"));
						SqlParms.clear();
						WhereStr=RepComm.ReplaceParmToSql(HashParm, ParmPos, WhereStr, "@", ParmSplit, SqlParms);
					}
				}
			}
			
			strSql = "SELECT " +ColumnName + " FROM "+TableName;
			if(!WhereStr.equals("")){
				strSql=strSql+" WHERE "+WhereStr;
				
			}
			
			System.out.println("\tload data "+TableName+":"+strSql);
			
			RepDBConn.FillTableToDS(strSql,TableName,SqlParms.toArray(new String[0]));
			
			}catch(Exception e){
				log.RecErrLog("LoadData:"+ReportFileName, TableName+TableName1+":"+strSql+strSql1, e);
				
			}
			// Cleared so the error log for the next table does not show the previous statement.
			strSql="";
		}
		
		//加载其他附加表数据
		ReportXmlElement AppendDataRows=ds.findReportNode("AppendData");
		for(int i=0;i<AppendDataRows.getLength();i++){
			Hashtable<String,String> AppendDataRow=AppendDataRows.getChildNodeToHash(i);
			try{
				TableName1=AppendDataRow.get("Name");
				strSql1=RepComm.ReplaceFormula(AppendDataRow.get("SQL_Text"));
				if(TableName1.equals("") || strSql1.equals("")){
					continue;
				}
				ArrayList<String> SqlParms=new ArrayList<String>();
				strSql1 = RepComm.ReplaceParmToSql(HashParm,ParmPos,strSql1,"@",ParmSplit,SqlParms);
				System.out.println("\tLoad additional Data "+TableName1+":"+strSql1);
				RepDBConn.FillTableToDS(strSql1,TableName1,SqlParms.toArray(new String[0]));	
			}catch(Exception e){
				log.RecErrLog("LoadData:"+ReportFileName, TableName+TableName1+":"+strSql+strSql1, e);
			}
			strSql1="";
		}
		Enumeration<String> dataname=RepDBConn.GetDataSet().keys();
		StringBuilder datan=new StringBuilder();
		while(dataname.hasMoreElements()){
			datan.append("["+dataname.nextElement()+"]");
		}
		log.RecDebugLog("All load data count:"+String.valueOf(RepDBConn.GetDataSet().size()),"{"+datan.toString()+"}");
		
		
		// Must be read after the tables are filled, because CreatReportData filters through it.
		RepFilter=RepDBConn.DataFilter;
		log.RecDebugLog("LoadData","load data end time:"+Log.GetCurrentTime());
	}
	//生成报表格式（填入相关数据）
	public void CreatReportSchema(){
		int MaxUseRow,MaxUseColumn;
		//取得Sheet表的行
		ReportXmlElement dRows=ds.findReportNode("Sheet");
		//针对所有的Sheets
		for(int i=0;i<dRows.getLength();i++){
			//第i个Sheet的数据，格式为HashTable
			Hashtable<String,String> dRow=dRows.getChildNodeToHash(i);
			try{
				MidReportSchema.SetPaperType(dRow.get("Page_PaperSize"));
			}catch(Exception e){
				log.RecErrLog("CreatReportSchema"+ReportFileName, "纸张选择定义错误！", e);
				MidReportSchema.SetPaperType("9");
			}
			try{
				MidReportSchema.SetPrintOrientation(dRow.get("Page_Orientation"));
			}catch(Exception e){
				log.RecErrLog("CreatReportSchema:"+ReportFileName, "打印方向未定义！", e);
				MidReportSchema.SetPrintOrientation("1");
			}
			try{
				MidReportSchema.SetPageSpace(dRow.get("Page_Space"));
			}catch(Exception e){
				log.RecErrLog("CreatReportSchema:"+ReportFileName, "页间距未定义！", e);
				MidReportSchema.SetPageSpace("0");
			}
			try{
				MidReportSchema.SetSoonPrint(dRow.get("Fun_SoonPrint"));
			}catch(Exception e){
				MidReportSchema.SetSoonPrint("False");
			}
			try{
				MidReportSchema.SetPageTD(dRow.get("Page_TD"));
			}catch(Exception e){
				MidReportSchema.SetPageTD("False");
			}
			try{
				MidReportSchema.SetPrintCount(dRow.get("PrintC"));
			}catch(Exception e){
				MidReportSchema.SetPrintCount("0");
			}
			try{
				MidReportSchema.SetAutoRow(dRow.get("AutoRow"));
			}catch(Exception e){
				MidReportSchema.SetAutoRow("False");
			}
			try{
				MidReportSchema.SetUseSaftFont(dRow.get("UseSafeFont"));
			}catch(Exception e){
				MidReportSchema.SetUseSaftFont("False");
			}
			try{
				MidReportSchema.SetDispPageNum(dRow.get("DispPageNum"));
			}catch(Exception e){
				MidReportSchema.SetDispPageNum("True");
			}
			try{
				MidReportSchema.SetRepHead(dRow.get("RepHead").trim());
			}catch(Exception e){
				MidReportSchema.SetRepHead("0");
			}
			try{
				MidReportSchema.SetPageHead(dRow.get("PageHead").trim());
			}catch(Exception e){
				MidReportSchema.SetPageHead("0");
			}
			MidReportSchema.SetPageLeftMargin(dRow.get("Page_LeftMargin"));
			MidReportSchema.SetPageTopMargin(dRow.get("Page_TopMargin"));
			MaxUseRow=Integer.parseInt(dRow.get("MaxRow"));
			MaxUseColumn=Integer.parseInt(dRow.get("MaxColumn"));
			//获得该sheet下各行高度
			ReportXmlElement 	CellSizeRows=dRows.getChildElements(i, "CellSize");
			// CellNumber counts as both a row and a column index. With MaxRow 10 and MaxColumn 5,
			// an entry numbered 7 sets only a row height.
			for(int j=0;j<CellSizeRows.getLength();j++){
				Hashtable<String,String> CellSizeRow=CellSizeRows.getChildNodeToHash(j);
				int RowNumber	=Integer.parseInt(CellSizeRow.get("CellNumber"));
				if(RowNumber<=MaxUseRow){
					MidReportSchema.AddRowSize(RowNumber, Double.parseDouble(CellSizeRow.get("height")));
				}
				if(RowNumber<=MaxUseColumn){
					MidReportSchema.AddColumnSize(RowNumber,Double.parseDouble(CellSizeRow.get("width")));
				}

			}
			//取得该Sheet下的所有行的Cell对象
			ReportXmlElement CellRows=dRows.getChildElements(i,"Cell");
			//取得该sheet下各单元
			for(int j=0;j<CellRows.getLength();j++){
				//取得该单元的行值，列值，公式
				Hashtable<String,String> CellRow=CellRows.getChildNodeToHash(j);
				
				Integer RN	=Integer.parseInt(CellRow.get("RowN"));
				Integer CN =Integer.parseInt(CellRow.get("ColumnN"));
				 
				String CellFormula 			=CellRow.get("Formula");
				
				// Blank cells and cells not starting with "=" or "[" are stored as they are.
				// Formula cells are added with an empty second argument, and their values are
				// written later by CreatReportData.
				if(CellFormula.trim().equals("") || (!CellFormula.substring(0,1).equals("=") && !CellFormula.substring(0,1).equals("["))){
					//将本单元的各种信息写入MidReportSchema
					MidReportSchema.AddCellUnit(CellRow);
					continue;
				}
				//公式
				MidReportSchema.AddCellUnit(CellRow,"");
			}
		}
	}
	//生成报表数据
	public void CreatReportData(int ParmPos){
		int[][] MulitNum;

		String ForTStr;
			
		String FormulaText="";
		//取出READ对应的数据表的所有行
		FilteredRowSet drowFormulaData=null;
		int DispRowCount=0;

		ReportXmlElement sheetxmlrows=ds.findReportNode("Sheet");
		for(SheetRecord SheetRow:Sheets){
			//total Sheet cell count
			MulitNum=new int[Integer.parseInt(SheetRow.SheetData.get("MaxRow"))+1][Integer.parseInt(SheetRow.SheetData.get("MaxColumn"))+1];
			//每个Sheet的起始位置
			AutoStartRow=Integer.parseInt(SheetRow.SheetData.get("LineStart_Row").trim().equals("")?"0":SheetRow.SheetData.get("LineStart_Row").trim());
			AutoStartCol=Integer.parseInt(SheetRow.SheetData.get("LineStart_Column").trim().equals("")?"0":SheetRow.SheetData.get("LineStart_Column").trim());
			
			for(FormulaRecord CellRow:SheetRow.Formulas){
				
				int RowNum			=Integer.parseInt(CellRow.FormulaData.get("RowN"));
				int ColNum			=Integer.parseInt(CellRow.FormulaData.get("ColumnN"));
				String FormulaTempStr	=CellRow.FormulaData.get("Formula");

				FormulaText="";
				// Placeholders are replaced before splitting, so parameter values inside quoted
				// arguments are resolved.
				FormulaTempStr=RepComm.ReplaceFormula(FormulaTempStr);
				FormulaTempStr=this.ReplaceParm(HashParm, ParmPos, FormulaTempStr, "@");
				String[] FormulaTempAry=FormulaTempStr.split("\"");
				
				if(CellRow.Type==FormulaType.read){
					RowNum+=MulitNum[RowNum-1][ColNum];
					this.WAutoMaxRowCol(RowNum,ColNum);
					//输出报表数据
					OutReportData(RowNum,ColNum,CellRow.FormulaData,RepDBConn.ReadDataString(FormulaTempAry[1],FormulaTempAry[3],FormulaTempAry[5]));
					SetAryVal(MulitNum,Integer.parseInt(CellRow.FormulaData.get("RowN")),Integer.parseInt(CellRow.FormulaData.get("ColumnN")),Integer.parseInt(CellRow.FormulaData.get("MergeCol")),0);
					continue;
				}
				if(CellRow.Type==FormulaType.readMulit){
					RowNum+=MulitNum[RowNum-1][ColNum];
					drowFormulaData=RepFilter.GetFilterDrAry(FormulaTempAry[1],FormulaTempAry[7]);
					// Uses the limit at index 5 when it is positive and the filter returned at
					// least that many rows; otherwise all rows are shown. With a limit of 10, 4
					// rows shows 4 and 20 rows shows 10, and a limit of 0 shows every row.
					if(Integer.parseInt(FormulaTempAry[5])>0 && drowFormulaData.size()>=Integer.parseInt(FormulaTempAry[5])){
						DispRowCount=Integer.parseInt(FormulaTempAry[5]);
					}else{
						DispRowCount=drowFormulaData.size();
					}				
					String[] ColumnDataAry=FormulaTempAry[3].split(",");
					// An empty result still writes a blank cell, and Si is then forced to 1 so
					// that no shift is added.
					if(DispRowCount<=0){
						
						OutReportData(RowNum,ColNum,CellRow.FormulaData,"");
					}
					int Si=0;
					
					try {
						drowFormulaData.beforeFirst();
						while(drowFormulaData.next()){
							if(Si>=DispRowCount){
								break;
							}
							
							FormulaText="";
							for(String ColumnData:ColumnDataAry){
									String tempcol=drowFormulaData.getString(ColumnData);
									if(tempcol==null){
										tempcol="";
									}
									// Each listed column adds a space and its value, with null as
									// empty, so columns "A,B" with values x and null give " x ".
									FormulaText=FormulaText+" "+tempcol;
							}
							
							this.WAutoMaxRowCol(RowNum+Si,ColNum);
							this.OutReportData(RowNum+Si,ColNum,CellRow.FormulaData,FormulaText);
							Si++;

						}	} catch (SQLException e) {
							log.RecErrLog("CreatReportData", FormulaTempStr, e);
						}
					if(Si<=0){
						Si=1;
					}
					this.SetAryVal(MulitNum, Integer.parseInt(CellRow.FormulaData.get("RowN")), Integer.parseInt(CellRow.FormulaData.get("ColumnN")), Integer.parseInt(CellRow.FormulaData.get("MergeCol")), Si-1);					
					continue;
				}
				if(CellRow.Type==FormulaType.readCompute){
					//=readCompute("A_A;+;BB;+;CC_K;")
					int TextLen=FormulaTempStr.length();
					// Cuts by length, dropping the "=readCompute(" prefix and the final character,
					// so the quoted argument is passed on with its quotes.
					int TextLen1="=readCompute(".length();
					RowNum+=MulitNum[RowNum-1][ColNum];
					this.WAutoMaxRowCol(RowNum,ColNum);
					this.OutReportData(RowNum,ColNum,CellRow.FormulaData,ReadCompute(FormulaTempStr.substring(TextLen1,TextLen-1)));
					this.SetAryVal(MulitNum, Integer.parseInt(CellRow.FormulaData.get("RowN")), Integer.parseInt(CellRow.FormulaData.get("ColumnN")), Integer.parseInt(CellRow.FormulaData.get("MergeCol")), 0);
					continue;
				}
				if(CellRow.Type==FormulaType.readGroup){
					//=readGroup([TDPR_TDDY_ASSET_ACCOUNT;+;TD_TJ_NAME;TD_TJ_NAME#1;+;)
					//=readGroup([TDPR_TDDY_ASSET_ACCOUNT;TD_TJ_NAME;TD_TJ_NAME#2;)
					//=readGroup([TDPR_TDDY_ASSET_ACCOUNT;TD_TJ_NAME;TD_TJ_NAME#3;)
					//记录B列、C列等
					Hashtable<String,Hashtable<String,String>> HashCellRow=new Hashtable<String,Hashtable<String,String>>();
	
					// Builds one combined text: this formula plus its column number, followed by
					// each "[" formula of the same original row in the same sheet. Each of those
					// has "][" rewritten to "]<column>[" and its column appended. Scanning stops
					// after a formula ending in ";". HashCellRow maps each column to the cell
					// definition used for its format.
					FormulaTempStr=FormulaTempStr+String.valueOf(ColNum);
					HashCellRow.put(String.valueOf(ColNum),CellRow.FormulaData);
					int maxColNum=ColNum;
					ReportXmlElement GroupForRows=sheetxmlrows.getChildElementsByChildAtt(sheetxmlrows.getElementIndexByAtt("Name", SheetRow.SheetData.get("Name")), "RowN",String.valueOf(RowNum), "Cell");
					for(int i=0;i<GroupForRows.getLength();i++){
						Hashtable<String,String> GroupForRow=GroupForRows.getChildNodeToHash(i);
						ForTStr=GroupForRow.get("Formula").trim();
						if(ForTStr.equals("")){
							continue;
						}
						if(ForTStr.substring(0, 1).equals("[")){
							if(ForTStr.substring(ForTStr.length()-1).equals(";")){
								ForTStr=ForTStr.substring(0, ForTStr.length()-1);
								ForTStr=RepComm.ReplaceString(ForTStr,"][","]"+GroupForRow.get("ColumnN")+"[");
								FormulaTempStr=FormulaTempStr+ForTStr+GroupForRow.get("ColumnN");
								HashCellRow.put(GroupForRow.get("ColumnN"), GroupForRow);
							}else{
								ForTStr=RepComm.ReplaceString(ForTStr,"][","]"+GroupForRow.get("ColumnN")+"[");
								FormulaTempStr=FormulaTempStr+ForTStr+GroupForRow.get("ColumnN");
								HashCellRow.put(GroupForRow.get("ColumnN"), GroupForRow);
							}
							if(maxColNum<Integer.parseInt(GroupForRow.get("ColumnN"))){
								maxColNum=Integer.parseInt(GroupForRow.get("ColumnN"));
							}
							if(GroupForRow.get("Formula").trim().endsWith(";")){
								break;
							}
						}
					}
					// Without any bracket part, an empty one aimed at the next column is added.
					if(FormulaTempStr.indexOf("[")==-1){
						FormulaTempStr=FormulaTempStr+"[]"+(ColNum+1);
					}
					FormulaTempStr=RepComm.ReplaceFormula(FormulaTempStr);
					FormulaTempStr=this.ReplaceParm(HashParm, ParmPos, FormulaTempStr, "@");
					RowNum+=MulitNum[RowNum-1][ColNum];
					ReadGroup computReadGroup=new ReadGroup();
					computReadGroup.SetDBConn(RepDBConn);
					computReadGroup.SetFormulaText(FormulaTempStr);
					String[][] DataAry=computReadGroup.ExeFormula();
					// Row 0 of DataAry lists target column numbers and rows 1 onward hold values.
					// Neighbouring entries with the same column are concatenated and the cell is
					// rewritten each time. Columns beyond maxColNum use the format of the
					// maxColNum cell.
					for(int Sk=1;Sk<DataAry.length;Sk++){
						ForTStr="";
						int ForTLoc=0;
						for(int Sj=0;Sj<DataAry[0].length;Sj++){
							this.WAutoMaxRowCol(RowNum+Sk-1,Integer.parseInt(DataAry[0][Sj]));
							if(ForTLoc==Integer.parseInt(DataAry[0][Sj])){
								ForTStr=ForTStr+DataAry[Sk][Sj];
							}else{
								ForTLoc=Integer.parseInt(DataAry[0][Sj]);
								ForTStr=DataAry[Sk][Sj];
							}
							if(ForTLoc>maxColNum){
								OutReportData(RowNum+Sk-1,ForTLoc,HashCellRow.get(String.valueOf(maxColNum)), ForTStr);
							}else{
								OutReportData(RowNum+Sk-1,ForTLoc,HashCellRow.get(String.valueOf(ForTLoc)), ForTStr);
							}
						}
					}
					// Records a shift of data rows minus one for each output column; 4 rows of
					// DataAry (the header plus 3) give 2, and a header-only result gives 0.
					for(int Sj=0;Sj<DataAry[0].length;Sj++){
						int useColNum=Integer.parseInt(DataAry[0][Sj]);
						if(useColNum>maxColNum){
							useColNum=maxColNum;
						}
						SetAryVal(MulitNum, Integer.parseInt(CellRow.FormulaData.get("RowN")),Integer.parseInt(DataAry[0][Sj]), Integer.parseInt(HashCellRow.get(String.valueOf(useColNum)).get("MergeCol")),(DataAry.length-1<=0?1:DataAry.length-1)-1);
					}
					continue;
				}//如果不需要特殊处理，一般计算公式
				ForTStr="";
				RowNum+=MulitNum[RowNum-1][ColNum];
				this.WAutoMaxRowCol(RowNum,ColNum);

				// Only "=read..." cells reach this loop, so this path handles forms not matched
				// above. It runs the formula without its first character.
				SCompiler FComp=new SCompiler(FormulaTempStr.substring(1));
				FComp.SetDBConn(RepDBConn);
				
				ForTStr=FComp.ExeFormula();
				this.OutReportData(RowNum,ColNum,CellRow.FormulaData,ForTStr);
				
				this.SetAryVal(MulitNum, Integer.parseInt(CellRow.FormulaData.get("RowN")), Integer.parseInt(CellRow.FormulaData.get("ColumnN")), Integer.parseInt(CellRow.FormulaData.get("MergeCol")), 0);

			}
		}
		
	}
	//输出报表数据
	private void OutReportData(int RowNumber,int ColNumber,Hashtable<String,String> CellRow,String ForText){
		// Null becomes empty, and NUL characters are removed before the cell is stored.
		ForText=ForText==null?"":ForText;
		String strTemp=ForText.replace("\0","");
			MidReportData.AddCellUnit(RowNumber,ColNumber,CellRow, true,strTemp);
	}
	//得到报表参数组数，多维报表有效
	private int getMaxParmNum(){
		int retVal=0;
			for(String ParmVal:HashParm.values()){
				int ParmNum=ParmVal.split(",").length-1;
				if(ParmNum>retVal){
					retVal=ParmNum;
				}
		}
	return retVal;
	}
	//由于要自动生成数据行列，所以需这个方法，这个方法需要新生成的display行列生成后调用
	private void WAutoMaxRowCol(int RowNum,int ColNum){
		if(RowNum>AutoMaxRow){
			AutoMaxRow=RowNum;
		}
		

		if(ColNum>AutoMaxCol){
			AutoMaxCol=ColNum;
		}
	}
	//参数为行偏移数组、行、列，merge单元格横向的单元数，输出的报表行数
	private void	SetAryVal(int[][] SourceAry,int F_Row,int F_Col,int F_ColCount,int F_Val){
		int SSi;
		int SetCol=0;

		
		if(F_Col>=SourceAry[F_Row-1].length){
			SetCol=SourceAry[F_Row-1][SourceAry[F_Row-1].length-1] ;
		}else{
			SetCol=SourceAry[F_Row-1][F_Col] ;
		}
		SSi=F_Col+F_ColCount;
		if(SSi>=SourceAry[F_Row].length){
			SSi=SourceAry[F_Row].length-1;
		}
		for(int i=F_Col;i<=SSi;i++){
			SourceAry[F_Row][i]=F_Val+SetCol ;
		}
	}
	//执行计算公式
	public String ReadCompute(String ComputeText){
		String ForTStr=ComputeText;
		int DotLoc=-1;
		SCompiler FComp=new SCompiler(ForTStr);
		FComp.SetDBConn(RepDBConn);
		ForTStr=FComp.ExeFormula();
		DotLoc=ForTStr.indexOf('.');
		// Truncates rather than rounds, keeping two decimals: "3.14159" becomes "3.14", while
		// "2.5" and "10" stay the same.
		if((DotLoc > -1) && (ForTStr.length() - DotLoc > 3)){
			ForTStr=ForTStr.substring(0,(DotLoc+3));
		}
		
		return ForTStr;
	}
	// 判断需要区分，哪个更小
	public int IndexOfAry(String SourceStr,String[] FindStrAry){
		int RetValue=-1,FindLoc=-1;
		int Si;

		for(Si=0;Si<FindStrAry.length;Si++){
			if(SourceStr.equals(FindStrAry[Si])){
				FindLoc=Si;
			}
			if(FindLoc>-1){
				if(RetValue==-1){
					RetValue=FindLoc;
				}else{
					if(FindLoc<RetValue){
						RetValue=FindLoc;
					}
				}
			}
		}
		return RetValue;
	}
	//从后台得到的参数hashtable，位置，被替换字符串主体，参数头字符
	public String	ReplaceParm(Hashtable<String, String> HashParm,int ParmPos,String SourceStr,String ParmHead){
		Object[] ParmTempAry={};
		String[] ParmValueAry;
		String TempStr=SourceStr;
		String ParmValue="";

			if(ParmPos<0){
				ParmPos=0;
			}
			ParmTempAry=HashParm.keySet().toArray();
			for (int Si=0;Si<ParmTempAry.length;Si++){
				if (ParmHead.equals("") || ParmTempAry[Si].toString().indexOf(ParmHead)==0){
					ParmValueAry=HashParm.get(ParmTempAry[Si].toString()).split(",");
					if(ParmPos>(ParmValueAry.length-1)){
						ParmValue=ParmValueAry[ParmValueAry.length-1];
					}else{
						ParmValue=ParmValueAry[ParmPos];
					}
					ParmValue=ParmValue.replaceAll(ParmSplit,",");
					
					TempStr=RepComm.ReplaceString(TempStr, ParmTempAry[Si].toString(),ParmValue);
				}
	
			}

			return TempStr;
	}
	//在一个双重数组中，查找含有相匹配文字的第一行
	public int FindInAryToLoc(String[][] SourceStrAry,int ColNum,String FindText){
		int retVal=-1;


		int AryLen=SourceStrAry.length;
		for(int Si=0;Si<AryLen;Si++){
			if(SourceStrAry[Si][ColNum].equals(FindText)){
				return Si;
			}
		}

			return retVal;
	}
	
	/**
	 * Writes sourcename plus ".zip" holding one entry named after the file. On any error the
	 * partial archive is deleted, so the caller keeps the unzipped file.
	 */
	public void getZipFile(String sourcename){
	  try {      
	   File f = new File(sourcename); 
	   FileInputStream fis = new FileInputStream(f);
	   BufferedInputStream bis = new BufferedInputStream(fis);
	   byte[] buf = new byte[1024];
	   
	   FileOutputStream fos = new FileOutputStream(f.getPath()+".zip");
	   BufferedOutputStream bos = new BufferedOutputStream(fos);
	   ZipOutputStream zos = new ZipOutputStream(bos);
	   
	   ZipEntry ze = new ZipEntry(f.getName());
	   zos.putNextEntry(ze);
	   
	   int len;
	   while ((len=bis.read(buf)) != -1) {            
	    zos.write(buf,0,len);         
	    zos.flush();
	   }     
	   
	   bis.close();
	   zos.close();
		  
	  }catch (Exception e) {
		  
		  log.RecErrLog("getZipFile", "压缩报表文件出错："+sourcename, e);
		  new File(sourcename+".zip").delete();
	  }
	 }
	
}
