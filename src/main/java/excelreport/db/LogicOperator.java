/*
 * Operators a FilterExpression node applies when computing its boolean result.
 */
package excelreport.db;

public enum LogicOperator {
AND,OR,NOT,LESSTHAN,LESSTHANEQUAL,GREATETHAN,GREATETHANEUQAL,EQUAL,UNEUQAL
}
