/*
 * Looks up report settings by key in conf/global.xml. Each lookup reloads the file into the shared
 * static ReportFile and takes its SetupItem node. It then returns the chosen attribute of the
 * child whose key attribute matches, or an empty string. Because every call rereads the file,
 * edits take effect on the next lookup.
 */
package excelreport;

import excelreport.reportfile.ReportFile;
import excelreport.reportfile.ReportXmlElement;

public class LoadSetup {

	private static String configFileName = "conf\\global.xml";	//配置文件	
	private static String errorStr = "报表模块:";							//错误提示头信息
	private static String errLogFile = "C:\\GlobalErr.txt";				//全局错误日志	
	
	private static ReportFile dsXml = new ReportFile(); 					//配置文件信息
	private static ReportXmlElement dsXmlItem=null;
	private static Comm commClass = new Comm();
	
	//加载配置信息文件
	private static void LoadSetupFile(){
		String osname = System.getProperty("os.name");
		if(osname.indexOf("Windows") <=-1)
			configFileName = "conf/global.xml";	
		
		// The path is relative to the working directory and uses the platform's separator.
		configFileName = "conf" + System.getProperty("file.separator")  + "global.xml";
		//读取配置信息
		try{
			dsXml.LoadReportXmlFile(configFileName);
			System.out.println("[Report open config file:"+configFileName+" success!]");
		}catch(Exception e){
			System.out.println("[Report open config file:"+configFileName+" fail! errmsg:"+e.getMessage()+"]");
			e.printStackTrace();
		}
		
		dsXmlItem = dsXml.findReportNode("SetupItem");
	}
		
	//返回指定的项目
	public static String LoadItem(String SetupItem)
	{
		LoadSetupFile();
		try{
			// Any exception in the lookup is printed and gives "", the same result as an unknown
			// key, so callers cannot tell the two apart.
			int idx = dsXmlItem.getElementIndexByAtt("key",SetupItem);
			if( idx < 0)
			{
				return "";
			}
			return dsXmlItem.getElementAttribValue(idx,"value");
		}catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		return "";	
	}
	
	//返回指定的项目属性
	public static String LoadItemAttrib(String setupitem,String attribstr)
	{
		LoadSetupFile();
		try{
			int idx = dsXmlItem.getElementIndexByAtt("key",setupitem);
			if( idx < 0)
			{
				return "";
			}
			return dsXmlItem.getElementAttribValue(idx,attribstr);
		}catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		return "";	
	}
}
