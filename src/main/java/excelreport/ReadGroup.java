/*
 * Turns a grouped report formula into a two-dimensional string array: the distinct values of the
 * group column become rows, and each bracketed sub-formula becomes a column. SetDBConn supplies
 * the connection and its row filter. SetFormulaText splits the formula and records the tables, the
 * group columns and an optional Read condition. ExeFormula then gathers the group values, may
 * expand a cross-tab placeholder into one SUM per header value, and fills the cells. Cells come
 * from SUM, COUNT, a plain read, READADDSTRING or a READCOMPUTE expression run by SCompiler, each
 * limited by a per-row group condition from GetGroupTJStr.
 */
package excelreport;

import excelreport.compiler.SCompiler;
import excelreport.db.DBConn;
import excelreport.db.Filter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Objects;

import javax.sql.rowset.FilteredRowSet;

public class ReadGroup {
	private DBConn repDBConn;
	private Comm repComm = new Comm();
	private Filter repFilter;
	private Log  log = new Log("ReadGroup");
	/**
	 * Set only by AllJCColData; RetAry and AppendTJVs data rows are read and written at the
	 * logical row plus this offset.
	 */
	private int rowOffset = 0;                                    //解析Group表达式时，是否更新了行数，决定返回数组起始行的偏移量=1，0

	private String FormulaText = "";                            // 记录完整 ReadGroup(“GroupTablestr","GroupColumnstr"，”交叉列字符串“)[填充的公式] 格式
	private String[] FmlAry;                                    // 记录完整 ReadGroup(“GroupTablestr","GroupColumnstr"，”交叉列字符串“)[填充的公式] 格式
																// 如 FmlAry(0) = ReadGroup(“老手”,”货位号”)[5],  
																//    FmlAry(1) = Sum("boab_HW","qtyhw"," gzxs = '12'")[5]

	private String[][] RetAry;                                  //返回数据的数组，包括列号行号			
	ArrayList<String> GroupCol = new ArrayList<String>();       // 统计之Group列，一列！
    ArrayList<String> AppendTJAry = new ArrayList<String>();    // 每一分组行对应的值
	ArrayList<String> JcColValueAry;                            // 拟构建二维交叉表的，表头值；
	int JcColLoc;                                               // 交叉表头值在FmlAry中的起始位置
	
	String[] FmlDataTableAry;                                   // 公式中多个数据表
	String[] FmlGroupColumnAry;                                 // 公式中、多个数据表的分组列名
	String[] FmlJCValColumnAry;                                 // 公式中，分组“值”列名+显示值列值
	String[] AppendTJVs ;                                       // 每一分组行，对应的条件值！
	
	String FmlAppendTJ = "";
	String FmlAppendTJTab = "";
	String FmlAppendTJCol = "";
	
	/**
	 * Keys are stored as split from the formula and are not trimmed, so a lookup must pass the
	 * name in that same form.
	 */
	Hashtable<String,String> HashfmlDataGrpCol = new Hashtable<String,String>();  //  公式中：
                                                                                  //    key = 数据表名.trim 
                                                                                  //    value = 各数据表的分组列
    
	// 设备DBconn，建立对应数据过滤函数
	public void SetDBConn(DBConn f_DBConn){
		// The filter is taken from the connection here, so this must run before ExeFormula, whose
		// SUM cells and group scans use repFilter.
		repDBConn = f_DBConn;
		repFilter = repDBConn.DataFilter;
	}
	
	// 解析公式，取出分组数据表、分组列、交叉列及追加的条件
	public String SetFormulaText(String f_FormulaText){
		int EndLoc,readLoc;
		String ColumnLoc = "";
		String[] TempAry;
	
		FormulaText = f_FormulaText;
		// For example, ReadGroup("t","hz")1[Sum("qty","")]2 splits into ReadGroup("t","hz")1 and
		// Sum("qty","")]2; each later piece ends with ] and its target column number.
		FmlAry = FormulaText.split("\\[");                   //以“[”切开表达式，前面为GROUP表达式，后面为在GROUP基础上聚合运算
  
		// 抽出列号，待后续计算
		EndLoc = FmlAry[0].lastIndexOf(")");
		ColumnLoc = FmlAry[0].substring(EndLoc+1);
		
		// 在此获取第一个GroupFml,及其数据表
		TempAry =  FmlAry[0].split("\"");                  //以“"”切开,虚的位置为：0,1,2,3,4,5,6
		                                                   //对应的真实位置为  :1,3,5
		FmlDataTableAry = TempAry[1].split(",");           //多重Group的多个数据表名称
		FmlGroupColumnAry = TempAry[3].split(",");		   //多重Group的多个分组字段
		FmlJCValColumnAry = TempAry.length > 5 ? TempAry[5].split(",") : new String[0];  //交叉列名及显示值列名，可省略
		
		// 数组中数据表名称与分组字段数量须一致
		if(FmlDataTableAry.length !=  FmlGroupColumnAry.length){
			log.RecErrLog("设置公式", FmlAry[0] + "Group表名与Group列名不匹配！", null);
			return "Err";
		}
		// 建立各数据表与其分组列的对应
		for(int SSi = 0; SSi < FmlDataTableAry.length; SSi ++){
		    HashfmlDataGrpCol.put(FmlDataTableAry[SSi], FmlGroupColumnAry[SSi]); 	
		}
		
		// 条件查询表达式解析
		// ReadGroup("货主表", "货主号","货主名称",_
		//           Read("货主盘库","gzxs","Sequ="&ValueCol&" And hz='"&@hz&"'"),_
		//           "货主盘库","gzxs",Sequ="&ValueCol&" And hz='"&@hz&"'","Sequ","@valuecol","@valuecol")[2]
		if(TempAry.length >= 8 && TempAry[7].trim() != ""){
		   readLoc =  TempAry[7].toUpperCase().indexOf("READ(", 0); 
		   // Pieces 8 and 10 are the Read table and column; with fewer than 15 pieces nothing is
		   // set and no append condition applies.
		   if(readLoc == 0 && TempAry.length >= 15){
		      FmlAppendTJ = "'@VALUE'" + TempAry[13];   // 通配符串：'@VALUE' And hz='"&@hz&"'
		      FmlAppendTJTab = TempAry[8].trim();         // 表名
		      FmlAppendTJCol = TempAry[10].trim();        // 列名
		   }else if(readLoc > 0 && TempAry.length >= 15){
		      FmlAppendTJ = repComm.ReplaceString(TempAry[7],"READ(", "'@VALUE'");
		      FmlAppendTJTab = TempAry[8].trim();
		      FmlAppendTJCol = TempAry[10].trim();
		   }
		}	

		return "";                    //正确返回空串
	}

	private String GetGroupTJStr(String tableName, int dataRowIdx){
	  // 表达式中无追加条件查询
	  // 或该值无追加的条件等式
	  // 返回非交叉表公共Group等式值
	  if(! FmlAppendTJ.equals("")){
		  if(dataRowIdx > 0 ){
			   return FmlAppendTJ.replace("@VALUE", AppendTJVs[dataRowIdx + rowOffset]);    
		  }else{
			   return FmlAppendTJ;
		  }
	  }else{
		   if(tableName == ""){
			   if(dataRowIdx > 0){
				   return FmlGroupColumnAry[0] + " = '" + RetAry[dataRowIdx + rowOffset][0] + "'";
			   }else{
				   return FmlGroupColumnAry[0];
			   }				   
		   }else{
			   try{
				if(dataRowIdx > 0){
					return Objects.requireNonNull(HashfmlDataGrpCol.get(tableName)) + " = '" + RetAry[dataRowIdx + rowOffset][0] + "'";
				}else{
					return Objects.requireNonNull(HashfmlDataGrpCol.get(tableName));  
				}
			   }catch(Exception e){
					log.RecErrLog("ExeFormula", "GROUP公式中未定义<" + tableName + ">表", e);
					if(dataRowIdx > 0){
						return  " '1' = '2' ";
					}else{
						return "";
					}
			   }
		   }	   
      }   
   }
	
	// 执行行结果公式并返回一个二维数组
	public String[][] ExeFormula(){
		int i;
		int SSi;                 // 每执行函数时辅助信息List中用                   
		int EndLoc;
		String ColumnLoc = "";   // 錶達式後列號数
		String GroupTJ = "";     //  groupfml数组中的各数据表间分组条件一致
		
		// The order matters: group values must exist before RetAry is sized, and AllJCColData may
		// replace FmlAry and set rowOffset, which both sizes below read.
		AllGroupRowData();       // 取出所有分组的值
		AllJCColData();          // 取出交叉列的值
				
        // 执行方法，各列执行完！

		// 计算行数(共几个group的值 + 表头列号 + offset偏移的起始值)，并加以初始化
		// 计算列数(Funlist函数数量 + 行号记录，即每行的第一个值！)
		RetAry = new String [GroupCol.size() + 1 + rowOffset][FmlAry.length];
		
		// 定义同样行数的、辅助公用条件语句的数组！
		AppendTJVs  = new String [GroupCol.size() + 1 + rowOffset]; 
		
		// 首行首列记录Group公式的列号
		RetAry [0][0] = String.valueOf(GetFormulaColNum(FmlAry[0])) ;
		  
		// Both lists grow together in AllGroupRowData; AppendTJVs entries stay null when no append
		// column was parsed.
		for(SSi = 0;SSi < GroupCol.size(); SSi++){
			RetAry[SSi + 1 + rowOffset][0] = GroupCol.get(SSi); 
			
			// 对应的追加条件值
			if(AppendTJAry.size() > SSi){
			  AppendTJVs[SSi + 1 + rowOffset] = AppendTJAry.get(SSi);				
			}			
		}
		
		// 将交叉表的头填充!
		if(rowOffset > 0){
			for(i = 0; i < JcColValueAry.size(); i++){
				   // Headers start at JcColLoc, where the placeholder stood, in line with the SUM
				   // formulas generated there.
				   RetAry[rowOffset][i + JcColLoc] = JcColValueAry.get(i);
			}		
		}
		
		// 方法中，表名.列名的修正！对“交叉列字符串”有效（FmlGroupColumnAry保存的均为外层Groups公式的表名）
		String CXDataTab = ""; 	    // 修正表名！
		String CXGroupColumn =FmlGroupColumnAry[0];
		String CXColumn = "";       // 修正列名！
		
		double SumRet = 0;
		int CountRet = 0;
		
		// 针对各行、列数据执行公式中的方法
		for(int Sj = 0; Sj < RetAry.length - rowOffset; Sj ++ ){
			if(Sj == 0){
				for(i = 1; i < FmlAry.length; i++){
					// 抽出列号，待后续计算
					EndLoc = FmlAry[i].indexOf("]", 0);
					ColumnLoc = FmlAry[i].substring(EndLoc+1);
					RetAry[Sj][i] = ColumnLoc;					
				}			
			}else{
			    // 对从该行开始的表达式逐一运行！
				for(i = 1; i < FmlAry.length; i++){
				   CXDataTab = "";
			
				   // 针对真实表达式进行解析、类型if判别！
				   String[] ChildGSAry;
				   ChildGSAry = FmlAry[i].split("\"");
				   // 先抽出表名 如果表名中没有"."，说明仅一个表，没有交叉表！
				   String[] TabCol = ChildGSAry[1].split("\\.");
				   if(TabCol.length == 1){
				       CXDataTab = FmlDataTableAry[0].trim();
				       CXColumn = ChildGSAry[1];
				   }else{
					   CXDataTab = TabCol[0];
					   CXColumn = TabCol[1];   
				   }
				   GroupTJ = GetGroupTJStr(CXDataTab, Sj);
																	
				   // 1. ReadCompute表达式！
				   String groupsubexp = ChildGSAry[0].trim().toUpperCase();
				   
				   // The READCOMPUTE body is rebuilt into FunCs without its prefix and then
				   // evaluated by SCompiler; an unrecognised operator is only logged, and its cell
				   // stays null.
				   if(groupsubexp.equals("READCOMPUTE(")){  
					    String ForTStr;
					    String FunCs = "";
					  					    
						// 将公式中所有Read部分修正为带Group的条件方式！（完全碾压式的！这样Sum部分可以适合各种情况Read或Addstring了！）
						for(SSi = 1; SSi < ChildGSAry.length; SSi++){
							 // Split consumed the quotes, so they are re-added: ReadSum( + t2.qty
							 // + , + x>0 becomes ReadSum("t2","qty","hz = 'A01' And (x>0)", with
							 // the group condition merged into piece SSi+3.
							 if(ChildGSAry[SSi].trim().toUpperCase().indexOf("READ(") >= 0 || ChildGSAry[SSi].trim().toUpperCase().indexOf("READCOUNT(") >= 0|| ChildGSAry[SSi].trim().toUpperCase().indexOf("READSUM(") >= 0){
								   // SSi 为sum方法中的数据表名！
							       String[] ComputAry = ChildGSAry[SSi+1].split("\\.");
								   if(ComputAry.length > 1){
									   ChildGSAry[SSi] = ChildGSAry[SSi] + "\"" + ComputAry[0] + "\",";
									   ChildGSAry[SSi+1] = "\"" + ComputAry[1] +"\"";
									   GroupTJ = GetGroupTJStr(ComputAry[0], Sj);  //给出Group部分条件信息
								   }else{
									   ChildGSAry[SSi] = ChildGSAry[SSi] + "\"" + FmlDataTableAry[0].trim() +"\",";  // 在Read方法中追意添加一个默认的datatab，与原sum函数格式一致！！！
									   ChildGSAry[SSi+1] = "\"" + ChildGSAry[SSi+1] +"\"";
									   GroupTJ = GetGroupTJStr(FmlDataTableAry[0].trim(), Sj);  //给出Group部分条件信息
								   }										   			
			
								   // group部分条件与除“Read(" 方法后均要有GROUPTJ判别信息！
								   if(ChildGSAry[SSi+3].trim().equals("")){
									    ChildGSAry[SSi+3] = "\"" + GroupTJ + "\"";  // 只有分组，
								   }else{
									    ChildGSAry[SSi+3] = "\"" + GroupTJ + " And (" + ChildGSAry[SSi+3] +")\"";
								   }										   		
							  }
							  
							  // The last piece ends with the closing ) of READCOMPUTE, then ] and
							  // the column number; cutting one character before ] removes all
							  // three.
							  if(SSi == ChildGSAry.length - 1){
								   // 去掉末尾的“]”及其前一个字符
								   ChildGSAry[SSi] =ChildGSAry[SSi].substring(0,ChildGSAry[SSi].indexOf("]") - 1);
							  }		                      	
							  FunCs = FunCs + ChildGSAry[SSi];													
					     }
						// 下一步：执行compiler执行	
						SCompiler FComp = new SCompiler(FunCs);                                          //构造函数，是要将表达式传来
						FComp.SetDBConn(this.repDBConn);        //获取数据库信息！
						ForTStr = FComp.ExeFormula();           //表达式结果为字符型
						
						// 小数位数，默认是2位！！！
						int DotLoc = -1;
						DotLoc = ForTStr.indexOf('.');
						// This truncates rather than rounds: 12.3456 has its dot at 2 and a length
						// of 7, so it becomes 12.34.
						if(DotLoc > -1 && ( ForTStr.length() - DotLoc) > 3){
							ForTStr = ForTStr.substring(0,DotLoc + 3);
						}										
						RetAry[Sj + rowOffset][i] = ForTStr;
						
				  // 2. sum部分！
				  }else if(groupsubexp.equals("SUM(")){
					  // 条件处理：f_condition 数据筛选时使用	
					  // 首先：条件判别解析，无就无，有就有。
					  String CxTJ1 = "";
					  // The second quoted argument is an extra condition, ANDed in parentheses
					  // after the group condition.
					  if(! ChildGSAry[3].equals("")){
						  CxTJ1 = " AND (" + ChildGSAry[3] + ")";
					  }
		
					  FilteredRowSet tempfdr = repFilter.GetFilterDrAry(CXDataTab, GroupTJ + CxTJ1); 
					  try{
					  	  // After a read error the sum gathered so far is still written to the
					  	  // cell.
					  	  SumRet = 0;
					  	  // 读取列信息
			              while (tempfdr.next() ){
		       	    		  SumRet = SumRet + tempfdr.getDouble(CXColumn);  // 几列累加
       	    		  }
					  }catch(Exception e){
						  log.RecErrLog("ReadGroup", FmlAry[i], e);
					  }
					  RetAry[Sj + rowOffset][i] =  String.valueOf(SumRet);	
					  
				  // 3. count部分！条件为已经自带Group条件！
				  }else if(groupsubexp.equals("COUNT(")){
					  String CxTJ2 = "";
					  if(! ChildGSAry[3].equals("")){
						  CxTJ2 = " AND (" + ChildGSAry[3] + ")";
					  }
					  // !!! 按==count算！
					  CountRet = repDBConn.ReadDataCount(CXDataTab, GroupTJ + CxTJ2);		  
					  RetAry[Sj + rowOffset][i] =  String.valueOf(CountRet);
					  
				  // 呃，读到一个值！反正不确定有几个值！
				  }else if(groupsubexp.equals("(")){
				  	  String CxTJ;
					  if(ChildGSAry[3].equals("")){
						  CxTJ = "";
					  }else{
						  CxTJ = " AND (" + ChildGSAry[3] + ")";
					  }
					  // 这里在含交叉列、分类字符串中仅有个别元素在循环，因其牵涉“交叉信息”所以按照非search考虑，filter无效！有多少读多少出来！
					  RetAry[Sj + rowOffset][i] = repDBConn.ReadDataString(CXDataTab, CXColumn, GroupTJ + CxTJ);
					  
				  // 4.呃，读到一个值,addstring
				  }else if(groupsubexp.equals("READADDSTRING(")){
				  	  String CxTJ3 = "";
					  if(! ChildGSAry[3].equals("")){
						  CxTJ3 = " AND (" + ChildGSAry[3] + ")";
					  }
					  // 这里在含交叉列、分类字符串中仅有个别元素在循环，因其牵涉“交叉信息”所以按照排除重复信息查询考虑！find
					  RetAry[Sj + rowOffset][i] = repDBConn.ReadAddString(CXDataTab, CXColumn, GroupTJ + CxTJ3);				                          
				  }else{
					  // 5.不可知表达式记录！
					  log.RecErrLog("ReadGroup", FmlAry[i] + "不知道的运算符！", null);
				  }
				}  
			 } 
	    }
		return RetAry ;	
	}

	// 表达式中各分组表，起条件词。获取所有分组值，结果在GrupCol表中
	private void AllGroupRowData(){
		FilteredRowSet tempfrs;
		
		// Values are gathered across all group tables in first-seen order and trimmed; nulls and
		// values FindStrInAry already finds in GroupCol are skipped. An append value is added only
		// with a new group value, which keeps AppendTJAry index-aligned with GroupCol. A failing
		// table is logged and the scan moves on.
		for(int i = 0; i < FmlDataTableAry.length; i++){
  		   try{
		       tempfrs = repFilter.GetFilterDrAry(FmlDataTableAry[i].trim(),"");     // 条件为空，即可知道所有表头的值！！！
		       //将tempfrs中指定列的值装入相应的列表,防止重复，空值不成组
		   	   while (tempfrs.next() ){
		       	  if(tempfrs.getString(FmlGroupColumnAry[i].trim()) != null && repComm.FindStrInAry(GroupCol, tempfrs.getString(FmlGroupColumnAry[i].trim()).trim() )  == -1 ){
		              GroupCol.add(tempfrs.getString(FmlGroupColumnAry[i].trim()).trim());
		              
		              // 按照条件处理
		              if(! FmlAppendTJCol.trim().equals("") ){
		            	  AppendTJAry.add(tempfrs.getString(FmlAppendTJCol).trim());
		              }
		          }
		       }
		   }
		   catch(Exception e){
			   log.RecErrLog("ReadGroup:", FmlAry[0], e);
		   }
		}
	}

	// 获得表达式功能的号数
	private int GetFormulaColNum(String f_FormulaStr){
	   int EndLoc;
	   int retVal = 1;    
	   String ColumnLoc;
	    
	   // Sum("qty","")]5 gives 5, and ReadGroup("t","hz")2 gives 2 via the last ). Text that will
	   // not parse is logged and yields 1.
	   EndLoc = f_FormulaStr.indexOf("]", 0);       
	   if (EndLoc < 0) {                                          // 有时公式结尾数组号没要求，如cp部分的"Read("车辆进出记录","carnum","日期="&rqstr&" And inouttype=-1")",这时EndLoc为负值
	        EndLoc = f_FormulaStr.lastIndexOf(")");
	   }	   
	   ColumnLoc = f_FormulaStr.substring(EndLoc+1);
	   
	   try{
	       retVal = Integer.parseInt(ColumnLoc);
	   }catch(Exception e){     		    
		   log.RecErrLog("ReadGroup", f_FormulaStr + " 公式解析列号错误！", null);
	   }
	   return retVal;
	}
	
	private void AllJCColData(){
	   int EndLoc,loc,i;	
	   String[] jcTabColAry;
	   String jcColName;                  // 交叉表头列名（公式中表头Group条件）

	   // 避开read部分的，找一个[*]出来！
	   for(loc = 1; loc < FmlAry.length; loc++){
	      EndLoc = FmlAry[loc].indexOf("]", 0);
	      if(EndLoc == 0){
	  	     break;
	      }else if(loc == FmlAry.length -1){
	    	 // 非交叉类型表，直接返回
	    	 return;   
	      }	  
	   }
	  	  
	   // Two names are required: the header column (optionally table.column) and the value column
	   // summed per header.
	   if(FmlJCValColumnAry.length != 2){
		   log.RecErrLog("ReadGroup",  FmlAry[0] + "交差列名，必须定义显示值列名！", null);
		   return;
	   }
	  
	   // 非交叉表，同样方法！
	   jcTabColAry = FmlJCValColumnAry[0].trim().split("\\.");        //非交叉场形，filterDR中，还是以列名 "功能"形式取列名，所以此处，有，则有就取点后名称！无 就是整个名字！
	   JcColValueAry = new ArrayList<String>();

	   // Without a table prefix, headers come from every group table; with one, they come only
	   // from that table's named column. Nulls and repeats are skipped.
	   if(jcTabColAry.length <= 1){
		  // 取出所有交叉表头值（可连续，不连续！）到arrylist中！空值不作表头
	      jcColName = FmlJCValColumnAry[0].trim();

	      for(i = 0; i < FmlDataTableAry.length; i++){
	    	    FilteredRowSet tempfrs = repFilter.GetFilterDrAry(FmlDataTableAry[i].trim(),"");
       	  		try{
       	  			while (tempfrs.next() ){
                  	  if(tempfrs.getString(jcColName) != null && repComm.FindStrInAry(JcColValueAry, tempfrs.getString(jcColName).trim() )  == -1 ){
                          JcColValueAry.add(tempfrs.getString(jcColName).trim());
                      }
	              }
       	  		}catch(Exception e){
       	  			log.RecErrLog("ReadGroup", FmlAry[0], e);
       	  		}
	      }	  
	   }else{
		  // 取出所有交叉表头值（可连续，不连续！）到arrylist中！
		  jcColName = jcTabColAry[1];
		  FilteredRowSet tempfrs = repFilter.GetFilterDrAry(jcTabColAry[0],"");
     	  try{
     	  	  while (tempfrs.next() ){
                  if(tempfrs.getString(jcColName) != null && repComm.FindStrInAry(JcColValueAry, tempfrs.getString(jcColName).trim() )  == -1 ){
                      JcColValueAry.add(tempfrs.getString(jcColName).trim()); 
                  }
	          }
     	  }catch(Exception e){
     		  log.RecErrLog("ReadGroup", FmlAry[0], e);
     	  }  
	   }
	  
	   // 进行一下功能行的扩展！（Computer就不参与了，除非有权利介入操作类扩展！）
	   // 所以，功能行的批量化，针对的是Sum和Addstring,实则是将列参数（即分组数据）加入运算中！
	   String[] newFmlAry = new String[FmlAry.length + JcColValueAry.size() -1 ];
	   int currColNum = 0;
	   
	   for(i = 0; i < newFmlAry.length; i++){  
		   if(i <= loc){
		      // Updating stops at loc, so currColNum keeps the placeholder's own number, 3 in the
		      // example above.
		      currColNum = GetFormulaColNum(FmlAry[i]);    // 仅在FmlAry范围内有效，放前面！				   
		   }
		   if(i < loc){
			   newFmlAry[i] = FmlAry[i];
		   }else if((i - loc) < JcColValueAry.size()){
			   newFmlAry[i] =  "SUM(\"" + this.FmlJCValColumnAry[1].trim() + "\",\"" + jcColName + " = '" + JcColValueAry.get(i - loc) + "'\")]";
			   newFmlAry[i] = newFmlAry[i] + String.valueOf(currColNum + (i - loc) );			   
		   }else{
			   // 放未处理的尾数，用分隔符后的最新Fmlnum = currColNum + JcColValueAry.size() -1 ！
		       newFmlAry[i] = FmlAry[i - JcColValueAry.size() +1].substring(0, FmlAry[i - JcColValueAry.size() +1].lastIndexOf("]") + 1);
		       newFmlAry[i] = newFmlAry[i] + String.valueOf(GetFormulaColNum(FmlAry[i - JcColValueAry.size() +1]) + (JcColValueAry.size() -1) ); 
		   }		   
	   }  
	   
	   // 增加头行获取数组偏移量
	   rowOffset = 1;
	   JcColLoc = loc;
	   FmlAry = newFmlAry;
   }
}
