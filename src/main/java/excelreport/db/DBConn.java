/*
 * Loads SQL query results into named in-memory row sets and answers report lookups against them: a
 * first value, a sum, a row count or a comma-joined list, each optionally narrowed by a where
 * string. A constructor sets the driver and connection settings, FillTableToDS must then run for
 * each name before a Read method uses it, and ClearData empties everything. All readers share the
 * stored row sets, setting or clearing the filter on one before reading it, so a filter outlives
 * the call that set it. Column positions and sums are cached and dropped whenever a table is
 * reloaded. Errors are logged and turn into empty or zero results.
 */
package excelreport.db;

import com.sun.rowset.FilteredRowSetImpl;

import excelreport.Comm;
import excelreport.LoadSetup;
import excelreport.Log;
import excelreport.SysConst;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.rowset.FilteredRowSet;

public class DBConn
{
    /**
     * Loaded row sets by the name given to FillTableToDS; the same table object is handed to
     * DataFilter, so it sees every later load and clear.
     */
    private Hashtable<String, FilteredRowSet> ds;
    private Connection myConnection;
    private PreparedStatement myStmt;
    private Comm CommClass = new Comm();
    /**
     * Sums from ReadDataSum keyed by table, column and where text, so a repeated lookup can skip
     * the row scan.
     */
    private Hashtable<String, Double> SaveSumHS = null;
    private Hashtable<String, Integer> SaveTableIndex = null;
    /**
     * Column positions keyed by table name joined to trimmed column name, e.g. "Orders" and
     * "Amount" are stored under "OrdersAmount".
     */
    private Hashtable<String, Integer> SaveTableColumnIndex = null;
    private Log log = new Log("DataBaseConn");
    private String databaseType = SysConst.SQLSERVER;
    private String connUrl = "";
    private String connUserName = "";
    private String connPassword = "";    
    public Filter DataFilter = new Filter();
    
    /**
     * Maps the lowercased type to a driver class name; an unknown type gives "", which makes
     * Class.forName in the constructor throw ClassNotFoundException, caught and printed there.
     */
    private String getDBDriver(String dbtype){    	
    	if(dbtype.equals(SysConst.ACCESS)){
    		return "sun.jdbc.odbc.JdbcOdbcDriver";
    	}else if(dbtype.equals(SysConst.SQLSERVER)){
    		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    	}else if(dbtype.equals(SysConst.ORACLE)){
    		return "oracle.jdbc.driver.OracleDriver";
    	}else if(dbtype.equals(SysConst.MYSQL)){
    		return "com.mysql.jdbc.Driver";
    	}else{
    		return "";
    	}    	
    }
    
    /**
     * If connecting fails, myConnection is left as it was and the statement that FillTableToDS
     * then prepares fails inside it.
     */
    private void refreshConn(){
    	try
    	{
	    	myConnection = DriverManager.getConnection(connUrl,connUserName ,connPassword);		
    	}catch(SQLException sqle){
    		System.out.println(sqle.getMessage());
            sqle.printStackTrace();
    	}
    }
    
    public DBConn()
    {    	
    	// The configured type is lowercased so it can be compared with the SysConst values, and an
    	// empty setting falls back to SysConst.SQLSERVER.
    	databaseType = LoadSetup.LoadItem("DataBaseType").toLowerCase();
    	if(databaseType.equals("")) databaseType = SysConst.SQLSERVER;
        // This constructor loads one fixed driver and uses fixed connection settings whatever type
        // was read above.
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException e) {
        }
    	connUrl = "jdbc:oracle:thin:@10.0.0.13:1521:orcl";
        connUserName = "username";
        connPassword = "password";
        ds = new Hashtable<String, FilteredRowSet>();        
        SaveSumHS = new Hashtable<String, Double>();
        SaveTableIndex = new Hashtable<String, Integer>();
        SaveTableColumnIndex = new Hashtable<String, Integer>();
        // DataFilter keeps this reference rather than a copy, so it must be given the table after
        // ds is created.
        DataFilter.SetSourceData(this.ds);
    }
    
    /**
     * The argument names a setup item whose value is the connection URL and whose attributes give
     * the database type, user and password.
     */
    public DBConn(String datasourcestat) {
    	databaseType = LoadSetup.LoadItemAttrib(datasourcestat,"DataBaseType").toLowerCase();
    	if(databaseType.equals("")) databaseType = SysConst.SQLSERVER;
        connUrl = LoadSetup.LoadItem(datasourcestat);
        connUserName = LoadSetup.LoadItemAttrib(datasourcestat,"user");
        connPassword = LoadSetup.LoadItemAttrib(datasourcestat,"password");
        try {
        	String dbdri = this.getDBDriver(this.databaseType);
            Class.forName(dbdri);
        } catch (ClassNotFoundException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        ds = new Hashtable<String, FilteredRowSet>();
        SaveSumHS = new Hashtable<String, Double>();
        SaveTableIndex = new Hashtable<String, Integer>();
        SaveTableColumnIndex = new Hashtable<String, Integer>();
        DataFilter.SetSourceData(this.ds);
    }    
    
    /**
     * Resolves a column name to its position through the cache, asking the row set with findColumn
     * on a miss; any error, such as an unknown table or column, is logged and gives -1.
     */
    private int GetTableColumnIndex(String tablename,String columnname){
    	int retval = -1;    	
    	columnname = columnname.trim();
    	if(SaveTableColumnIndex.get(tablename + columnname) == null){
    		try{    		        
	    		FilteredRowSet tdt = ds.get(tablename.trim());
	    		int cidx = tdt.findColumn(columnname);
	    		if(cidx < 0)
	    			return retval;
	    		else {
	    			SaveTableColumnIndex.put(tablename + columnname, cidx);
	    			return cidx;
	    		}  	        
    		}catch(Exception e){
    			log.RecErrLog("DBConn.GetTableColumnIndex方法", "表名:" + tablename + " 列名:" + columnname , e);
    		}
    	} else {
    		retval = SaveTableColumnIndex.get(tablename + columnname);
    		return retval;
    	}    	
    	return retval;
    }
    
    private void GroupDataTable(FilteredRowSet SourceDataTable,String SumColumn,String GroupColumns){
    	GroupColumns = GroupColumns.trim();
    	if(GroupColumns.equals("")) return;
    	
    }
    
    private boolean CompColumnValue(FilteredRowSet SourceTable,int RowIndex,String[] Columns,String[] Values){    	
    	return false;
    }
    
    /**
     * The caches are emptied too, since positions and sums would otherwise refer to row sets that
     * are gone.
     */
    public void ClearData(){
    	this.ds.clear();
        this.SaveSumHS.clear();
        this.SaveTableIndex.clear();
        this.SaveTableColumnIndex.clear();        
    }
    
    /**
     * Returns the live table, so changes made through it affect every reader here and DataFilter.
     */
    public Hashtable<String, FilteredRowSet> GetDataSet(){
    	return this.ds;
    }
    
    /**
     * Opens a connection on each call, because the connection is closed once the rows are copied.
     * Each ? in F_SqlStr is bound to the next of F_Parms.
     * Loading an existing name replaces its rows and drops the cached sums and column positions.
     */
    public void FillTableToDS(String F_SqlStr, String F_TableName, String... F_Parms){
        ResultSet trs;
        FilteredRowSet tfrs = null;
        try
        {
        	// A connection is opened when none exists yet or the previous load closed it.
        	if(myConnection == null){
        		this.refreshConn();
        	} else if(myConnection.isClosed()){
        		this.refreshConn();
        	}
            // Scroll-insensitive because last() and beforeFirst() follow, which a forward-only
            // result set rejects.
            myStmt = myConnection.prepareStatement(F_SqlStr,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            // Every parameter is bound as a string, in order; with no parameters the loop does
            // nothing.
            for(int i = 0; i < F_Parms.length; i++){
            	myStmt.setString(i + 1, F_Parms[i]);
            }
            trs = myStmt.executeQuery();
            // Jumping to the last row makes getRow the row count for the log line, e.g. 25 rows
            // print 25; beforeFirst then rewinds so populate copies from the first row.
            trs.last();
            System.out.println("加载数据:" + F_TableName + "行数:" + trs.getRow());
            trs.beforeFirst();
            
            // The rows are copied into a disconnected row set, which is why the statement and
            // connection can be closed right after.
            tfrs = new FilteredRowSetImpl();
            tfrs.populate(trs);
            ds.put(F_TableName, tfrs);
            // Sums and column positions are dropped for every table, not only this one.
            this.SaveSumHS.clear();
            this.SaveTableColumnIndex.clear();
            myStmt.close();
            myConnection.close();
            log.RecDebugLog("Load Data","DataName" + F_TableName + " success!");
        }        
        catch (Exception e)
        {        	
        	log.RecErrLog("FillTableToDS", F_SqlStr + " " + F_TableName, e);
            e.printStackTrace();
        }        
    }
    
    //读字符串类数据
    public String ReadDataString(String F_TableName,String F_ColumnName,String F_WhereStr)
    {
    	// Returns the column of the first row passing the where string, or "" when no row matches,
    	// the value is null or any step fails.
    	String RetStr = "";
    	FilteredRowSet DataRowAry = null;
        try
        {        	
        	DataRowAry = ds.get(F_TableName);
        	// The filter is cleared first so one left by an earlier call cannot narrow an
        	// unfiltered read.
        	DataRowAry.setFilter(null);
            if(F_WhereStr != null && !F_WhereStr.equals("")){
            	DataRowAry = ds.get(F_TableName);                            
                DataSetFilter dsfilter = new DataSetFilter(new FilterExpression(F_WhereStr));//条件过滤对象                
                DataRowAry.setFilter(dsfilter);//条件过滤
            }
            
            // size() counts every held row, filtered or not; if none passes the filter, first()
            // finds no row, getString throws and the catch path returns "".
            if(DataRowAry.size() > 0) {
            	System.out.println("返回数据条数：" + DataRowAry.size());
            	
            	System.out.println("得到当前行：" + DataRowAry.getRow());
            	// first() moves to the first row that passes the filter, so the value comes from a
            	// matching row.
            	DataRowAry.first();
            	System.out.println("得到当前行1：" + DataRowAry.getRow());
            	
            	RetStr = DataRowAry.getString(F_ColumnName);
            	if(RetStr == null) RetStr = "";
            }            
        }
        catch (Exception e)
        {
        	log.RecErrLog("ReadDataString", F_TableName + " " + F_ColumnName + " " + F_WhereStr, e);
        }
        return RetStr;
    }
    
    public double ReadDataSum(String F_TableName, String F_ColumnName, String F_WhereStr){
    	String saveindex = "";
    	double RetValue = 0;
    	// A qualified name such as "T.Amount" is split on the dot and only "Amount" is used as the
    	// column.
    	String[] colAry = F_ColumnName.split("\\.");
    	String colName = F_ColumnName;
    	FilteredRowSet DataRowAry = null;
    	int columnidx = 0;
    	if(colAry.length > 1) colName = colAry[1];
    	if(this.SaveSumHS.get(saveindex) != null) {
    		RetValue = SaveSumHS.get(saveindex);
    		return RetValue;
    	}
        try
        {        	
        	// The position is looked up by the short column name; a -1 makes getDouble throw, so
        	// the sum ends in the catch block with nothing cached.
        	columnidx = this.GetTableColumnIndex(F_TableName, colName);
        	DataRowAry = ds.get(F_TableName);
            DataRowAry.setFilter(null);
            saveindex = F_TableName + colName;
            if(F_WhereStr != null && !F_WhereStr.equals(""))
            {
            	FilterExpression whereexp = new FilterExpression(F_WhereStr);
            	DataRowAry = ds.get(F_TableName);
            	DataSetFilter f = new DataSetFilter(whereexp);//f 条件过滤对象                
            	DataRowAry.setFilter(f);//条件过滤
            	// The cache key adds the where text, so filtered and unfiltered sums of one column
            	// are kept apart.
            	saveindex = F_TableName + colName + whereexp.getWhereStr();                  	
            }            
            
            if(DataRowAry.size() > 0) {
            	DataRowAry.setReadOnly(true);            	
            	DataRowAry.beforeFirst();
            	// Only rows passing the filter are visited; e.g. amounts 10, 2.5 and 7 give 19.5.
            	while(DataRowAry.next()){
            		RetValue += DataRowAry.getDouble(columnidx);
            	}
            }
            // Stored only when the scan completes; a failed scan returns whatever was added before
            // the error.
            this.SaveSumHS.put(saveindex, RetValue);            
        }
        catch (Exception e)
        {
        	log.RecErrLog("ReadDataSum", F_TableName + " " + F_ColumnName + " " + F_WhereStr, e);
        }
        return RetValue;
    }
    
    public int ReadDataCount(String F_TableName, String F_WhereStr){
    	// Counts all rows of a table, or only those passing the where string; errors are logged
    	// and the count reached by then is returned.
    	int RetValue = 0;
    	FilteredRowSet DataRowAry = null;
        try
        {        	
        	DataRowAry = ds.get(F_TableName);
            DataRowAry.setFilter(null);            
            // size() counts all rows held, so it is the answer only when no where string is given.
            RetValue = DataRowAry.size();
            if(F_WhereStr != null && !F_WhereStr.equals(""))
            {
            	FilterExpression whereexp = new FilterExpression(F_WhereStr);
            	DataRowAry = ds.get(F_TableName);
            	DataSetFilter f = new DataSetFilter(whereexp);//f 条件过滤对象                
            	DataRowAry.setFilter(f);//条件过滤
            	// With a filter, matching rows are counted by stepping next(), which skips rows
            	// the filter rejects.
            	RetValue = 0;
            	DataRowAry.beforeFirst();
            	while(DataRowAry.next()){
            		RetValue++;
            	}
            }            
        }
        catch (Exception e)
        {
        	log.RecErrLog("ReadDataCount", F_TableName + " " + F_WhereStr, e);
        }
        return RetValue;
    }
    
    public String ReadAddString(String F_TableName,String F_ColumnName,String F_WhereStr){
    	// Joins the column value from each row passing the where string with commas; null values
    	// count as empty.
    	String RetStr = "";
    	FilteredRowSet DataRowAry = null;
        try
        {        	
            if(F_WhereStr != null && !F_WhereStr.equals(""))
            {
            	DataRowAry = ds.get(F_TableName);                            
                DataSetFilter dsfilter = new DataSetFilter(new FilterExpression(F_WhereStr));//条件过滤对象                
                DataRowAry.setFilter(dsfilter);//条件过滤
            } else {
            	DataRowAry = ds.get(F_TableName);
                DataRowAry.setFilter(null);
            }
            if(DataRowAry.size() > 0)
            {
            	DataRowAry.setReadOnly(true);
            	String tempcol = "";
            	DataRowAry.beforeFirst();
            	while(DataRowAry.next()){
            		tempcol = DataRowAry.getString(F_ColumnName);
            		if(tempcol == null) tempcol = "";
            		// An empty result so far means no separator yet; values "", "a", "b" therefore
            		// give "a,b", while "a", "", "b" give "a,,b".
            		if(RetStr.equals("")){
            			RetStr = tempcol;
            		} else {
            			RetStr += "," + tempcol;
            		}
            	}
            }            
        }
        catch (Exception e)
        {
        	log.RecErrLog("ReadAddString", F_TableName + " " + F_ColumnName + " " + F_WhereStr, e);
        }
        return RetStr;
    }
    

    public String ReadDataString(String F_TableName, String F_ColName, String F_WhereStr, String F_DefaultRet)
    {
        // Any empty result, whether from no match, a null or empty value or an error, is replaced
        // by F_DefaultRet.
        String RetValue = ReadDataString(F_TableName, F_ColName, F_WhereStr);
        if (RetValue.equals("")) RetValue = F_DefaultRet;
        return RetValue;
    }

    public double ReadDataDouble(String F_TableName, String F_ColumnName, String F_WhereStr)
    {
        double RetValue = 0;
        String RetTemp = "";
        // The string read is trimmed and parsed, so " 12.5" gives 12.5; an empty result gives 0,
        // and unparsable text is logged and also gives 0.
        RetTemp = ReadDataString(F_TableName, F_ColumnName, F_WhereStr).trim();
        if (!RetTemp.equals(""))
        {
            try
            {
                RetValue = Double.parseDouble(RetTemp);
            }
            catch(Exception e)
            {
            	log.RecErrLog("ReadDataDouble", F_TableName + " " + F_ColumnName + " " + F_WhereStr, e);
            }
        }
        return RetValue;
    }
 
}
