/*
 * Applies a binary arithmetic operator, passed as a string, to two doubles; SCompiler's stack
 * evaluator calls it for +, -, * and /.
 */
package excelreport.compiler;

/**
 * 四则运算
 */

public class Compute {
    public static double JiSuan(double FirstCzs, String Ysf,double SecondCzs) {
        double  RetValue;
        if (Ysf.equals("|"))
           RetValue=SecondCzs;
        else if(Ysf.equals("+"))
           RetValue=FirstCzs+SecondCzs;
        else if(Ysf.equals("-"))
           RetValue=FirstCzs-SecondCzs;
        else if(Ysf.equals("*"))
           RetValue=FirstCzs*SecondCzs;
        else if(Ysf.equals("/")){
           // Division by zero returns 0 rather than Infinity.
           if (SecondCzs==0)
              RetValue=0;
           else
              RetValue=FirstCzs/SecondCzs;
        } else
           RetValue=-10000;
        return RetValue;
    }

}
