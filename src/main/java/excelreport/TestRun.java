/*
 * Command-line driver that builds one report. main takes the input template and output paths from
 * the arguments. testFileStr loads the template into CreatReport, registers fixed parameter
 * values, previews the report and writes the result. testStrCode separately reads a file and
 * prints its bytes decoded as UTF-8 and as GB2312 to compare encodings.
 */
package excelreport;

import java.io.File;
import java.io.FileInputStream;

public class TestRun {

	public static void main(String[] args) {
		TestRun trun = new TestRun();
		// Each argument, when given, replaces the built-in default path.
		String sfile = args.length > 0 ? args[0] : "E:\\JAVA\\ProResFile\\道路运输经营业户_汇总.xml";
		String outfile = args.length > 1 ? args[1] : "E:\\JAVAReport.xml";
		trun.testFileStr(sfile, outfile);
	}
	
	 public void  testFileStr(String sfile, String outfile){
		System.out.println("操作系统名称：" + System.getProperty("os.name"));
		System.out.println("文件分隔符：" + System.getProperty("file.separator"));
		System.out.println("Java\ufffd\ufffd\ufffd\ufffd");	
		
		String ofile = "";
		// An empty output name is passed here; the output file is given later to
		// WriteMidReportFile.
		CreatReport cReport = new CreatReport(sfile,ofile);
		cReport.getCode(sfile);
		// Each call pairs a formula parameter name with the text to use for it; all are added
		// before PreviewReport runs.
		cReport.AddParm("@gldw", "TJText");
		cReport.AddParm("@YeH", "TJText");
	    cReport.AddParm("@Date1", "2011-01-01");
	    cReport.AddParm("@Date2", "2013-12-12");
	    cReport.AddParm("@sysid", "1");
	    cReport.AddParm("@Address", "12345");
	    cReport.AddParm("@StartTime", "12345");
	    cReport.AddParm("@EndTime", "12345");
	    cReport.AddParm("@ValueCol", "12345");
	    cReport.AddParm("@HuKXZh", "12345");
		
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		System.out.println("\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\u0524\ufffd\ufffd");
		cReport.PreviewReport();
		cReport.WriteMidReportFile(outfile);		
		System.out.println("\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\u0524\ufffd\ufffd\ufffd\ufffd\ufffd");					
	}

	 public void testStrCode(){
		System.out.println("Java\ufffd\ufffd\ufffd\ufffd");	
		
		String sfile = "机动车综合性能检测服务能力认定书.xml";
		
		File codef = new File(sfile); 
		
		try (FileInputStream fis = new FileInputStream(codef)) {
			System.out.println("filestr:" + fis.toString());
 			// The buffer is sized from the file length cast to int, and readNBytes fills it from
 			// the stream.
 			byte[] fb = new byte[(int) codef.length()];
			fis.readNBytes(fb, 0, fb.length);
			String fsutf8 = new String(fb,"UTF-8");
			System.out.println(codef + " UTF-8内容："+ fsutf8);
			// getBytes() encodes with the platform default charset, so these lines show how those
			// bytes read back as UTF-8 and as GB2312.
			System.out.println(codef + " UTF-8转UTF-8内容："+ new String(fsutf8.getBytes(),"UTF-8"));
			System.out.println(codef + " UTF-8转GB2312内容："+ new String(fsutf8.getBytes(),"GB2312"));	
			String fsgb2312 = new String(fb,"GB2312");
			System.out.println(codef +" GB2312内容："+ fsgb2312);		 			
			 			
		} catch (Exception e) {
			System.out.println("出错");
			System.out.println(e.getMessage());				
		}
							
	}
}
