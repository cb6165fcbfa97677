/*
 * Writes SQL, error and debug entries to a daily text file. The file's folder and the on/off
 * switches come from LoadSetup when a Log is built. Each entry is a Begin line, the message and an
 * End line, appended by reopening the file for every entry. Error entries are also echoed to the
 * console with the stack trace.
 */
package excelreport;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Log
{
	/**
	 * All three switches default to on; only a configured value of "false", in any case, turns one
	 * off, and a missing key leaves it on.
	 */
	private boolean ifRecSql=true; //是否记录SQL
	private boolean ifRecErr=true; //是否记录错误
	private boolean ifRecDebug=true;//是否记录调试
	private String repLogFile=""; //报表日志文件	
	
	public String ErrModelName=""; //错误模块名称	
	
	public static String GetCurrentDate()
	{
		String datestr = "";
	    SimpleDateFormat  format=new SimpleDateFormat("yyyy-MM-dd");
	    datestr=format.format(Calendar.getInstance().getTime());
	    return datestr;
	}

	public static String GetCurrentTime()
	{
		String datestr = "";
	    SimpleDateFormat  format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    datestr=format.format(Calendar.getInstance().getTime());
	    return datestr;
	}

	//--写入文件（头、体)
	private void AppendToFile(String F_FileName,String[] writestrs)
	{
		try
		{
			// Opening in append mode on each call keeps earlier entries. Body and End strings end
			// in "\n" and println adds another line break, so each is followed by a blank line.
			FileWriter resultsFile=new FileWriter(F_FileName,true);   //加了true，就会 在文件尾，增加写。
			PrintWriter toFile=new PrintWriter(resultsFile);
			for(int i=0;i<writestrs.length;i++){
				toFile.println(writestrs[i]);
			}
	        toFile.close();
	        resultsFile.close();	            		
		}catch(IOException IOe)
		{
			System.out.println("写文件\""+F_FileName+"\"出错!"+IOe.getMessage());
		}
	}
	
	public Log(String errmodname){
		String replogpathstr;
		String itemval;
		
		this.ErrModelName = errmodname;
		//报表日志文件路径
		replogpathstr = LoadSetup.LoadItem("RepLogPath");
		System.out.println("报表日志路径RepLogPath:"+replogpathstr);
		if("".equals(replogpathstr)){			
			replogpathstr = "C:\\";
		}		
		// RepLogPath is concatenated as is, so it needs a trailing separator: "logs/" gives
		// "logs/ReportLog_<yyyy-MM-dd>.txt". The date is fixed here, so a Log kept past midnight
		// keeps writing to the earlier day's file.
		repLogFile = replogpathstr + "ReportLog_" + GetCurrentDate() + ".txt";
		
		//是否记录SQL
		itemval = LoadSetup.LoadItem("ifRecSql").toLowerCase();
		if("false".equals(itemval)){
			this.ifRecSql = false;
		}
		//是否记录错误
		itemval = LoadSetup.LoadItem("ifRecErr").toLowerCase();
		if("false".equals(itemval)){
			this.ifRecErr = false;
		}
		//是否记录调试
		itemval = LoadSetup.LoadItem("ifRecDebug").toLowerCase();
		if("false".equals(itemval)){
			this.ifRecDebug = false;
		}		
	}
	
	public void RecSqlLog(String loghead,String logmsg){
		if(this.ifRecSql == false) return ;
		
		String logary[]=new String[3]; 
		logary[0] = "[SQL Data][" + GetCurrentTime() + "][" + ErrModelName + "." + loghead + "][Begin]--";
		logary[1] = logmsg + "\n";
		logary[2] = "[" + ErrModelName + "." + loghead + "][End]--" + "\n";
	    AppendToFile(repLogFile,logary);;
	}
	
	//记录错误日志
	public void RecErrLog(String loghead,String logmsg,Exception e){
		if(this.ifRecErr == false) return ;
		
		String errmsg = "";
		String logary[]=new String[3]; 
		// With a null exception, errmsg stays empty; with an exception whose message is null, the
		// text "null" is logged. The message appears twice in the file body and once more on the
		// console.
		if(e!=null)
		{
			errmsg = e.getMessage();
		}
		
		logary[0] = "[Error][" + GetCurrentTime() + "][" + ErrModelName + "." + loghead + "][Begin]--";
		logary[1] = "["  + logmsg + "]" + errmsg + "\n" + errmsg + "\n";
		logary[2] = "[" + ErrModelName + "." + loghead + "][End]--" + "\n";
	    AppendToFile(repLogFile,logary);;
	    
	    System.out.println(logary[0]);
	    System.out.println(logary[1]);
	    System.out.println(errmsg);
	    if(e!=null)
	    {
	    	e.printStackTrace();
	    }
	    System.out.println(logary[2]);
	    
	}
	
	//记录调试日志
	public void RecDebugLog(String loghead,String logmsg){
		if(this.ifRecDebug == false) return;
		
		String logary[]=new String[3]; 
		logary[0] = "[Debug][" + GetCurrentTime()  + "][" + ErrModelName + "." + loghead + "][Begin]--";
		logary[1] = logmsg + "\n";
		logary[2] = "[" + ErrModelName + "." + loghead + "][End]--" + "\n";
	    AppendToFile(repLogFile,logary);;
	}
}
