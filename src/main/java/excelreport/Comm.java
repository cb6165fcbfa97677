/*
 * Shared text, file and process helpers for the report module. Error texts are built from a
 * per-instance prefix (errorStr, extended by setErrTitle) plus the static ContextErrHead. File
 * failures are recorded through a new Log, which reads its settings from the configuration each
 * time it is built. The string replacers are case-insensitive, and ReplaceFormula and
 * ReplaceFormulaToXml are built on ReplaceString. ReplaceParmToSql turns named parameters into "?"
 * placeholders while collecting their values in order.
 */
package excelreport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class Comm {

	private String errorStrCon = "Comm:"; //错误提示头信息												
	private String errorStr = errorStrCon; //错误提示头信息
	private String errTitle;
	
	//Comm
	//-------Get Set方法-------
	public String getErrTitle(){return this.errTitle;};
	/**
	 * Each call appends to errorStr rather than resetting it, so setting "A" then "B" leaves
	 * "Comm:AB".
	 */
	public void setErrTitle(String F_Value){
		this.errTitle = F_Value;
		this.errorStr = this.errorStr + this.errTitle;
	};
	//-------Get Set方法-------
	
	//错误执行过程
	public static String ContextErrHead="";
	
	//Comm
	//-------处理文本、流方法-------
	//返回错误提示"当前时间F_HeadStr：<ContextErrHead F_BodyStr>"信息
	public String CreatErrText(String F_HeadStr,String F_BodyStr){
		String errStr;
		// Example: head "Comm:", ContextErrHead "" and body "x" give the time text followed by
		// "Comm::< x>".
		errStr =Calendar.getInstance().getTime().toString()+F_HeadStr+":<"+this.ContextErrHead+" "+F_BodyStr+">";
		return errStr;
	}
	
	//返回错误提示"F_HeadStr：<ContextErrHead F_BodyStr>F_Exception.getMessage()"信息
	public String CreatErrText(String F_HeadStr,String F_BodyStr,Exception F_Exception){
		String errStr;
		// Unlike the two-argument form, no timestamp is added. F_Exception must be non-null, and a
		// null message appends the text "null".
		errStr = F_HeadStr+":<"+ContextErrHead+" "+F_BodyStr+">"+F_Exception.getMessage();
		return errStr;
	}
	
	//至SourceStrAryList资料列表中找"查找文本"FindStr，返回其索引，找不到返回-1。
	public int FindStrInAry(ArrayList SourceStrAryList,String FindStr){
		 int RetValue = -1;
		 for(int SFi=0;SFi<SourceStrAryList.size();SFi++){  
			  // Elements are compared by toString() with exact, case-sensitive equality, so the
			  // first match wins and a null element throws.
			  if(SourceStrAryList.get(SFi).toString().equals(FindStr)){ 
				  RetValue = SFi;	  
				  break;
			  }
		  }
		 
		 return RetValue;
	}
	
	
	//写入文件
	public void WriteToFile(String F_FileName,String F_WriteStr){
		try{
			File f =  new File(F_FileName);
			// Deleting first means the file is replaced, not appended to; a missing parent
			// directory makes createNewFile throw, which lands in the catch.
			if(f.exists()){
				f.delete();
			}
			f.createNewFile();
			try(OutputStreamWriter  write = new OutputStreamWriter (new FileOutputStream(f),"UTF-8")){
				write.write(F_WriteStr);
			}
		}catch(IOException IOe){
			// The caller gets no exception; the failure is only recorded through Log.
			new Log("Comm").RecErrLog("WriteToFile",CreatErrText(this.errorStr,"写文件\""+F_FileName+"\"出错!",IOe),IOe);
		}
	}
	
	//替换公式字符串 
	public String ReplaceFormula(String FormulaText){
		//[N]  不等于号								
		//[D]  大于号 									
		//[X]  小于号 
		String TempStr = FormulaText;
		//替换[N]替换为"<>"
		TempStr = ReplaceString(TempStr,"[N]","<>");  
		//替换[D]替换为">"
		TempStr = ReplaceString(TempStr,"[D]",">");
		//替换[X]替换为"<"
		TempStr = ReplaceString(TempStr,"[X]","<");
		
		return TempStr;
	};
	//替换公式为xml指定字符串
	public String ReplaceFormulaToXml(String FormulaText){	
		String TempStr = FormulaText;
		//替换<>替换为"[N]"
		TempStr = ReplaceString(TempStr,"<>","[N]");  
		//替换>替换为"[D]"
		TempStr = ReplaceString(TempStr,">","[D]");
		//替换<替换为"[X]"
		TempStr = ReplaceString(TempStr,"<","[X]");
		return TempStr;
	};
	//把SourceStr原始文本"查找文本"FindStr，将之替换成"替换文本"ReplaceStr 里面把原始文本"SourceStr"改为TempStr
	public String ReplaceString(String SourceStr,String FindStr,String ReplaceStr){
		int FindStrLen = FindStr.length();
		int ReplaceStrLen = ReplaceStr.length();
		String TempStr="";	
		String LeftTempStr ="";
		String RightTempStr="";
		int FindLoc;	
		
		if(SourceStr==null)	{
			return "";
		}
		TempStr=SourceStr;
		//不区分大小写查找
		FindLoc= TempStr.toUpperCase().indexOf(FindStr.toUpperCase(),0) ;	
		while(FindLoc>-1){										
			LeftTempStr = TempStr.substring(0, FindLoc);	//0 至 FindLoc-1
			RightTempStr = TempStr.substring(FindLoc + FindStrLen);
			TempStr = LeftTempStr + ReplaceStr + RightTempStr;	
			// The next search starts after the inserted text, so a replacement containing FindStr
			// is not rescanned: ReplaceString("aXbx","x","xx") gives "axxbxx".
			FindLoc = TempStr.toUpperCase().indexOf(FindStr.toUpperCase(),FindLoc+ReplaceStrLen);	
		}					
		return TempStr;		
	};
	//把SQL文本SourceStr中以ParmHead开头的参数换成"?"（'@参数'连同引号），按出现的先后将第ParmPos组参数值加入SqlParms
	public String ReplaceParmToSql(Hashtable<String,String> HashParm,int ParmPos,String SourceStr,String ParmHead,String ParmSplit,ArrayList<String> SqlParms){
		StringBuilder TempStr = new StringBuilder(SourceStr);
		for(int FindLoc = 0; FindLoc < TempStr.length(); FindLoc++){
			//不区分大小写查找，同一位置取最长的参数名
			String ParmName = "";
			String RestStr = TempStr.substring(FindLoc).toUpperCase();
			// At each position the longest key wins, so "@IDX" is not taken as "@ID" followed by
			// "X". The ParmHead test is case-sensitive, the text match is not, and an empty key
			// never matches.
			for(String Name:HashParm.keySet()){
				if((ParmHead.equals("") || Name.indexOf(ParmHead)==0) && Name.length() > ParmName.length()
						&& RestStr.startsWith(Name.toUpperCase())){
					ParmName = Name;
				}
			}
			if(ParmName.equals("")){
				continue;
			}
			String[] ParmValueAry = HashParm.get(ParmName).split(",");
			// The value is split on commas and ParmPos picks one part, clamped into range; the
			// ParmSplit regex is then turned back into commas. Example: "5,6" with ParmPos 3 adds
			// "6".
			SqlParms.add(ParmValueAry[Math.min(Math.max(ParmPos,0),ParmValueAry.length-1)].replaceAll(ParmSplit,","));
			int EndLoc = FindLoc + ParmName.length();
			// Surrounding single quotes are swallowed with the name, so '@ID' becomes a bare ?.
			// After the replace, the loop resumes just past the ?.
			if(FindLoc > 0 && EndLoc < TempStr.length() && TempStr.charAt(FindLoc-1)=='\'' && TempStr.charAt(EndLoc)=='\''){
				FindLoc--;
				EndLoc++;
			}
			TempStr.replace(FindLoc, EndLoc, "?");
		}
		return TempStr.toString();
	}
	
	//Comm
	//-------执行文件、程序 方法-------
	public void DeleteFile(String FileName){
		//删除文件
		try{
			File FileExist =new File(FileName);
			// A missing file is not an error; only a delete that fails is logged.
			if(FileExist.exists() && !FileExist.delete()){
				throw new IOException(FileName);
			}
		}catch(Exception e){
			new Log("Comm").RecErrLog("DeleteFile",CreatErrText(this.errorStr,"删除文件\""+FileName+"\"失败！",e),e);
		}
	}; 
	
	public void ExeProgram(String ExeFileName,String Arguments ){
		try{
			// The command line is split on whitespace into program and arguments, as Runtime.exec
			// does. Its output is discarded, so a full pipe cannot block it; waitFor blocks until
			// the program exits.
			Process proc = new ProcessBuilder((ExeFileName+" "+Arguments).trim().split("\\s+"))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();//执行exe文件
			// "OK" is printed once the process exits, whatever its exit code; failures to start or
			// interruptions only print a message.
			proc.waitFor();
			System.out.println("OK");
		}catch(Exception e){
			System.out.println("Error exec "+ExeFileName);
		}
	}
}
