/*
 * Hands out a named row set from a shared table with a where-string filter applied or cleared and
 * its cursor rewound for reading. SetSourceData must run first; until then every lookup returns a
 * new empty row set. Failures are reported through CreatErrText with errorStr as the source.
 */
package excelreport.db;

import com.sun.rowset.FilteredRowSetImpl;

import excelreport.Comm;

import java.util.Hashtable;

import javax.sql.rowset.FilteredRowSet;

public class Filter
{
    private final String errorStrCon = "Filter:";
    /**
     * Error source prefix; setErrRep appends the report name, e.g. "Filter:" and "Sales" give
     * "Filter:Sales".
     */
    private String errorStr = errorStrCon;
    private String errRepName;
    private Comm CommClass = new Comm();
    /**
     * 0 until SetSourceData is called, which selects the table branch in GetFilterDrAry.
     */
    private int SourceDataType = 0;
    private Hashtable<String, FilteredRowSet> FilterDataSet;
    

     public String getErrRep()
     {
         return errRepName;
     }
     public void setErrRep(String val)
     {
         errRepName = val;
         errorStr = errorStrCon + errRepName;
     }

    public void SetSourceData(Hashtable<String, FilteredRowSet> F_DataSet)
     {
         // The table is kept by reference, so rows loaded into it later are visible here.
         FilterDataSet = F_DataSet;
         SourceDataType = 1;
     }    


     /**
      * Returns the stored row set itself, its cursor before the first row. The filter set here
      * stays on it for every later reader.
      * On error a new empty row set is returned instead, or null if one cannot be created.
      */
     public FilteredRowSet GetFilterDrAry(String F_TableName, String F_FilterStr)
     {
         FilteredRowSet RetRowAry = null;
         switch(SourceDataType)
         {
             case 1://数据集取值
                 try
                 {
                     if (F_FilterStr != null && !F_FilterStr.equals(""))
                     {
                    	 RetRowAry = FilterDataSet.get(F_TableName);
                         DataSetFilter dsfilter = new DataSetFilter(new FilterExpression(F_FilterStr));//条件过滤对象
                         
                         RetRowAry.setFilter(dsfilter);//条件过滤
                     }
                     else
                     {
                    	 RetRowAry = FilterDataSet.get(F_TableName);
                    	 RetRowAry.setFilter(null);
                     }
                     RetRowAry.beforeFirst();
                 }
                 catch (Exception e)
                 {
                	 try{
                		 RetRowAry = new FilteredRowSetImpl();
                	 }catch(Exception ex){
                		 
                	 }
                     CommClass.CreatErrText(errorStr + "GetFilterDrAry", SourceDataType + " " + F_TableName + " " + F_FilterStr, e);
                 }
                 break;
        
             default:
            	 try{
            		 RetRowAry = new FilteredRowSetImpl();
            	 }catch(Exception e){
            		 
            	 }
                 break;
         }
         return RetRowAry;
     }


     public FilteredRowSet GetFilterDrAry(Hashtable<String, FilteredRowSet> F_DataSet, String F_TableName, String F_FilterStr)
     {
         // The stored source is replaced for all later calls, not only this one.
         SetSourceData(F_DataSet);
         return GetFilterDrAry(F_TableName, F_FilterStr);
     }


    
}
