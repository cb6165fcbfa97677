/*
 * Wraps a FilterExpression as a RowSet Predicate, so a filtered row set keeps a whole row only
 * when the expression computes true for it.
 */
package excelreport.db;

import java.sql.SQLException;

import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.Predicate;

/**
 * 行过滤条件：保留FilterExpression计算为真的行
 */
public class DataSetFilter implements Predicate {
	private FilterExpression expression;

	public DataSetFilter(FilterExpression F_Expression) {
		expression = F_Expression;
	}

	public boolean evaluate(RowSet rs) {
		// The cast throws ClassCastException for a row set that is not a CachedRowSet.
		return expression.Compute((CachedRowSet) rs);
	}

	// 单个列值无法计算整行条件，写入不受限制
	public boolean evaluate(Object value, int column) throws SQLException {
		return true;
	}

	public boolean evaluate(Object value, String columnName) throws SQLException {
		return true;
	}
}
