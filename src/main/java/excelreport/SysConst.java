/*
 * Public static strings naming the supported database kinds and the default connection setting.
 */
package excelreport;

 // 系统常数
 public class SysConst {  
  // 系统默认信息
  public static  String DEFAUNTDATASTAT = "strConnection";     
  public static  String ORACLE = "oracle";       
  public static  String SQLSERVER = "sqlserver";   
  public static  String ACCESS = "access";
  public static  String MYSQL = "mysql";
}
