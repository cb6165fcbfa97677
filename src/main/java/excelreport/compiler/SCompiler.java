/*
 * Turns a formula string into a token table in the constructor, then evaluates it with two stacks
 * in ExeFormula. ReadWordStr scans characters with a small state machine and stores each token,
 * with its state label, in RETHash under consecutive integer keys. ExeFormula walks those keys in
 * order: tokens whose text is registered in ExeHash go through the operator stack, where
 * CompPriority decides between pushing and reducing, and all other tokens go on the data stack as
 * text. StackCompute pops one operator and its operands and pushes one result, using Compute for
 * arithmetic and the DBConn given to SetDBConn for the READ functions.
 */
package excelreport.compiler;

import excelreport.Comm;
import excelreport.Log;
import excelreport.db.DBConn;

import java.util.Hashtable;
import java.util.Stack;

/**
 * 表达式编译与计算
 */

public class SCompiler {
    /**
     * Token table: Integer position (0, 1, 2 …) mapped to {token text, state label}; ExeFormula
     * reads it by position, so keys must stay consecutive from 0.
     */
    private Hashtable RETHash = new Hashtable();
    /**
     * Registry keyed by token text: [0] is the priority when the token arrives, [1] its priority
     * while on OpStack, [2] equals the key only for functions, and the last element names the
     * StackCompute handler.
     */
    private Hashtable<String,String[]> ExeHash = new Hashtable<String, String[]>();
    private Stack OpStack = new Stack();
    /**
     * Operands and intermediate results are all held as strings; numeric handlers parse them and
     * push results back as text.
     */
    private Stack<String> DataStack = new Stack<String>();
    public boolean SaveDebugFlag = false;

    /**
     * Next free key in RETHash, incremented once per stored token.
     */
    private int HashLoc = 0;
    /**
     * Printable labels indexed by tokenizer states 0 to 10.
     */
    private String[] stateAry = new String[20];
    private Comm CommClass = new Comm();
    private DBConn ComDBConn;
    private String SourceFor;
    private Log log = new Log("表达试计算");

    public SCompiler(String SourceString) {
      SourceFor = SourceString;
      // Labels must exist before ReadWordStr runs, since every stored token copies its label from
      // stateAry.
      BeginstateAry();
      AddFunComment();
      OpStack.clear();
      DataStack.clear();
      ReadWordStr();
    }

    /**
     * Must be called before ExeFormula when the formula uses READ, READSUM, READCOUNT or
     * READADDSTRING; otherwise their handlers hit a null connection and the catch blocks push ""
     * or "0".
     */
    public void SetDBConn(DBConn F_DBConn){
        ComDBConn = F_DBConn;
    }

    /**
     * Returns the live token table rather than a copy, so a caller's changes affect ExeFormula.
     */
    public Hashtable getMimFor() {
        return RETHash;
    }

    private void BeginstateAry() {
      stateAry[0] = "开始";
      stateAry[1] = "标识符";
      stateAry[2] = "常数";
      stateAry[3] = "运算符";
      stateAry[4] = "比较符";
      stateAry[5] = "比较符";
      stateAry[6] = "左括号";
      stateAry[7] = "右括号";
      stateAry[8] = "字符串";
      stateAry[9] = "字符串";
      stateAry[10] = "分隔符";

    }

    /**
     * Writes only while SaveDebugFlag is set.
     */
    private void SaveDebugText(String F_FunName, String F_DebugText) {
      if (SaveDebugFlag) {
        log.RecDebugLog("", F_FunName +";"+ F_DebugText);
      }
    }

    //======================================注册处理函数===============
    private void AddFunComment() {
      String[] FunCommentAry;
    //=====标识符=====================================
      FunCommentAry = new String[] {
          "30", "30","READSUBSTRING","STRING", "INT", "INT","READSUBSTRING"};
      this.ExeHash.put("READSUBSTRING", FunCommentAry);
      FunCommentAry = new String[] {
          "30", "30","READ","STRING", "STRING", "STRING","READDATASTRING"};
      this.ExeHash.put("READ", FunCommentAry);
      FunCommentAry = new String[] {
          "30", "30","READSUM","STRING", "STRING", "STRING","READSUM"};
      this.ExeHash.put("READSUM", FunCommentAry);
      FunCommentAry = new String[] {
          "30", "30","READCOUNT","STRING", "STRING", "STRING","READCOUNT"};
      this.ExeHash.put("READCOUNT", FunCommentAry);
      FunCommentAry = new String[] {
          "30", "30","READADDSTRING","STRING", "STRING", "STRING","READADDSTRING"};
      this.ExeHash.put("READADDSTRING", FunCommentAry);
    //=====运算符=======================================
      FunCommentAry = new String[] {"10", "10", "DOUBLE", "+",
          "DOUBLE", "JISUAN"};
      this.ExeHash.put("+", FunCommentAry);
      FunCommentAry = new String[] {"10", "10", "DOUBLE", "-",
          "DOUBLE", "JISUAN"};
      this.ExeHash.put("-", FunCommentAry);
      FunCommentAry = new String[] {"20", "20", "DOUBLE", "*",
          "DOUBLE", "JISUAN"};
      this.ExeHash.put("*", FunCommentAry);
      FunCommentAry = new String[] {"20", "20", "DOUBLE", "/",
          "DOUBLE", "JISUAN"};
      this.ExeHash.put("/", FunCommentAry);
    //=====比较符======================================
      FunCommentAry = new String[] {"10", "10", "", "=", ""};
      this.ExeHash.put("=", FunCommentAry);
      FunCommentAry = new String[] {"10", "10", "", ">", ""};
      this.ExeHash.put(">", FunCommentAry);
      FunCommentAry = new String[] {"10", "10", "", "<", ""};
      this.ExeHash.put("<", FunCommentAry);
      FunCommentAry = new String[] {"10", "10", "", ">=", ""};
      this.ExeHash.put(">=", FunCommentAry);
      FunCommentAry = new String[] {"10", "10", "", "<>", ""};
      this.ExeHash.put("<>", FunCommentAry);
      FunCommentAry = new String[] {"10", "10", "", "<=", ""};
      this.ExeHash.put("<=", FunCommentAry);
    //=====括号=========================================
      FunCommentAry = new String[] {"100", "2", "", "(", ""};
      this.ExeHash.put("(", FunCommentAry);
      FunCommentAry = new String[] {"2", "2", "", ")"};
      this.ExeHash.put(")", FunCommentAry);
    }

    /**
     * Stores the buffered text as the next token and empties the buffer; string states 8 and 9 are
     * stored even when empty, so "" becomes an empty-string token, while other states skip an
     * empty buffer, letting callers flush without checking.
     */
    private void AddUnittoHash(StringBuilder UnitStr, int state) {
      if (state == 8 || state == 9) { //字符串
        String[] Item = {
            UnitStr.toString(), stateAry[state]};
        this.RETHash.put(this.HashLoc, Item);
        UnitStr.delete(0, UnitStr.length());
        this.HashLoc++;
      }
      else {
        if (!UnitStr.toString().equals("")) {
          String[] Item = {
              UnitStr.toString(), stateAry[state]};
          this.RETHash.put(this.HashLoc, Item);
          UnitStr.delete(0, UnitStr.length());
          this.HashLoc++;
        }
      }
    }

/**
 * 符号栈比较优先级
 *
 * @param FirstOpr 栈顶符号
 * @param SecondOpr  当前符号
 * @return 两符号级别关系 <返回压栈
 *                        >返回弹栈计算
 *                        =返回括号匹配
 *                        未注册的符号原样返回
 */
   private String CompPriority(String FirstOpr,String SecondOpr) {
        // 左右括号匹配
        if(FirstOpr.equals("(")&&SecondOpr.equals(")"))
          return "=";
        // An unregistered token comes back unchanged, which matches neither '>' nor '=' in
        // ExeFormula, so the incoming token is just pushed.
        if(ExeHash.get(FirstOpr)==null)
          return FirstOpr;
        // The stack side uses column [1] and the incoming side column [0].
        int FirstPriority = Integer.parseInt(ExeHash.get(FirstOpr)[1]);
        if(ExeHash.get(SecondOpr)==null)
          return SecondOpr;
        int SecondPriority= Integer.parseInt(ExeHash.get(SecondOpr)[0]);
        if(FirstPriority>SecondPriority) return ">";
        if(FirstPriority<SecondPriority) return "<";
        // Equal priorities reduce first, making same-level operators left-associative: in 8-3-2
        // the first '-' is applied when the second arrives, giving 5.0 and then 3.0.
        return ">"; // =
   }

   private void StackCompute() {
       String ErrorText = "";
       String ComputeOpr = (String)OpStack.pop();
       String[] OprInfo = ExeHash.get(ComputeOpr);
       // Operands are popped right to left, so the last pushed argument becomes the last
       // parameter.
       String ProcessFun = OprInfo[OprInfo.length-1];
       if (ProcessFun.equals("JISUAN"))
       {
           try {
               String ROprStr = DataStack.pop();
               String LOprStr = DataStack.pop();
               // Blank operands count as 0; a parse failure or a missing operand is caught and the
               // result becomes "0".
               if (ROprStr.trim().equals("")) ROprStr = "0";
               if (LOprStr.trim().equals("")) LOprStr = "0";
               double ROpr = Double.parseDouble(ROprStr);
               double LOpr = Double.parseDouble(LOprStr);
               // Pushed as text such as "6.0", since String.valueOf(double) keeps the decimal
               // part.
               DataStack.push(String.valueOf(Compute.JiSuan(LOpr, ComputeOpr,
           ROpr)));
               SaveDebugText("Jisuan", String.valueOf(LOpr)+ComputeOpr+
                  String.valueOf(ROpr) + " = " +DataStack.peek());
           }catch (Exception e) {
               DataStack.push("0");
           }
       }
       else if (ProcessFun.equals("READSUBSTRING")) {
           try {
               int threeOpr = Integer.parseInt(DataStack.pop());
               int twoOpr = Integer.parseInt(DataStack.pop());
               String oneOpr = DataStack.pop();
               // READSUBSTRING("abcdef",1,3) pops 3 as end and 1 as start, then "abcdef", and
               // pushes "bc"; bad indices push "".
               DataStack.push(oneOpr.substring(twoOpr,threeOpr));
           }catch (Exception e) {
               DataStack.push("");
           }
       }
       else if (ProcessFun.equals("READDATASTRING")) {
           try {
               String threeOprS = DataStack.pop();
               String twoOprS = DataStack.pop();
               String oneOprS = DataStack.pop();
               DataStack.push(ComDBConn.ReadDataString(oneOprS,twoOprS,threeOprS));
               SaveDebugText("ReadDataString", oneOprS+","+twoOprS+","+threeOprS+" = " +DataStack.peek());
           }catch (Exception e) {
        	   log.RecErrLog("计算公式", "READ:", e);
        	   // The failure is logged and replaced by "", so one value still takes the call's
        	   // place on the stack.
        	   DataStack.push("");
           }
       }
       else if (ProcessFun.equals("READSUM")) {
           try {
               String threeOprS = DataStack.pop();
               String twoOprS = DataStack.pop();
               String oneOprS = DataStack.pop();
               DataStack.push(String.valueOf(ComDBConn.ReadDataSum(oneOprS,twoOprS,threeOprS)));
           }catch (Exception e) {
        	   log.RecErrLog("计算公式", "READSUM:", e);
        	   DataStack.push("0");
           }
       }
       else if (ProcessFun.equals("READCOUNT")) {
           try {
               String threeOprS = DataStack.pop();
               String twoOprS = DataStack.pop();
               String oneOprS = DataStack.pop();
               // The middle argument is popped to keep the stack aligned, but only the first and
               // third are passed on.
               DataStack.push(String.valueOf(ComDBConn.ReadDataCount(oneOprS,threeOprS)));
           }catch (Exception e) {
        	   log.RecErrLog("计算公式", "READCOUNT:", e);
        	   DataStack.push("0");
           }
       }
       else if (ProcessFun.equals("READADDSTRING")) {
           try {
               String threeOprS = DataStack.pop();
               String twoOprS = DataStack.pop();
               String oneOprS = DataStack.pop();
               DataStack.push(ComDBConn.ReadAddString(oneOprS,twoOprS,threeOprS));
           }catch (Exception e) {
        	   // Unlike the other READ handlers, failures here are not logged.
        	   DataStack.push("");
           }
       }
       else {
           // A message is pushed instead of a result, and no operands are consumed.
           ErrorText = "未找到" + ComputeOpr + "的处理函数";
           DataStack.push(ErrorText);
       }
   }

    /**
     * States: 0 start, 1 identifier, 2 number, 3 arithmetic operator or dot, 4 '<', 5 '>' or '=',
     * 6 left bracket, 7 right bracket, 8 double-quoted and 9 single-quoted string; a character
     * that cannot extend the current token flushes it through AddUnittoHash and begins the next.
     */
    private void ReadWordStr() {
      StringBuilder SB = new StringBuilder();
      int state = 0; // 初始符号
      String c;
      // 分析字符串
      for (int Si = 0; Si < this.SourceFor.length(); Si++) {
        c = this.SourceFor.substring(Si,Si+1);
           char[] ch = c.toCharArray();
           // 字符是 字母,@,_
           if (Character.isLetter(ch[0]) || c.equals("_") || c.equals("@")) {
           if (state == 0 || state == 1) {// 开始/标识符
             // Identifiers are upper-cased so they match ExeHash keys; quoted text keeps its case.
             SB.append(c.toUpperCase());
             state = 1;
           }else if ( state == 2) {
             // 常数后的字母忽略
           }
           else if (state == 8 || state == 9){
             SB.append(c);
           } else {
             AddUnittoHash(SB, state);
             SB.append(c.toUpperCase());
             state = 1;
           }
         }else if (Character.isDigit(ch[0])) {// 正数
           // Digits continue an identifier, so A1 stays one token, and begin a number only from
           // state 0.
           if (state == 0 || state == 1 || state==2) {
             SB.append(c);
             if (state == 0) state = 2;
           }
           else if (state==3 || state==4 || state==5 || state==6 || state==7){
               AddUnittoHash(SB, state);
               SB.append(c);
               state=2;
           } else if (state==8 || state==9)
               SB.append(c);
         }else if (c.equals("+") || c.equals("-") || c.equals("*")||
          c.equals("/") || c.equals(".")) { //运算符
           // A dot inside a constant is its decimal point, so 1.5 stays one token.
           if (state==8 || state==9 || (state==2 && c.equals(".")))
               SB.append(c);
           else {
             // Each operator character becomes its own token, since state 3 never appends: "+-"
             // gives "+" and "-".
             AddUnittoHash(SB, state);
             state = 3;
             SB.append(c);
           }
         }else if (c.equals("<")) {
           if (state==8 || state==9)
           {
               SB.append(c);
           }else{
           AddUnittoHash(SB, state);
           state = 4;
           SB.append(c);
         }
         }else if (c.equals(">") || c.equals("=")) {
           // Only a preceding '<' absorbs the character, giving the single tokens "<=" and "<>";
           // any other case begins a new token.
           if (state == 4 || state==8 || state==9 ) //<=
             SB.append(c);
           else {
             AddUnittoHash(SB, state);
             state = 5;
             SB.append(c);
           }
         }else if (c.equals("(") || c.equals("[") ) {
           if (state==8 || state==9)
               SB.append(c);
           else{
              AddUnittoHash(SB, state);
              state = 6;
              SB.append(c);
           }
         }
           // 右括号自成一项
             else if(c.equals(")") || c.equals("]")) {
          if (state != 0) {
            if (state != 8 && state != 9)
              AddUnittoHash(SB, state);
          }
          // Inside quotes the state stays 8 or 9, and the bracket becomes part of the string.
          if (state != 8 && state != 9)
            state = 7;
          // A right bracket is always a one-character token, because anything that later extends a
          // token flushes state 7 first.
          SB.append(c);
        } else if (c.equals("\"")) {
                // Quote characters are never stored: the opening quote flushes any pending token
                // and enters state 8, the closing one stores the text even if empty and returns to
                // 0; a double quote inside a single-quoted string is literal.
                if (state == 9){
                    SB.append(c);
                }else {
                AddUnittoHash(SB, state);
                if (state != 8)
                     state = 8;
                else
                     state = 0;
              }
        }else  if (c.equals("'")) {
                // Mirrors the double-quote case with states 8 and 9 swapped.
                if (state == 8){
                    SB.append(c);
                }else {
                AddUnittoHash(SB, state);
                if (state != 9)
                    state = 9;
                else
                    state = 0;
                }
        }
        else {
            //  空格、逗号，中止当前分析项目
            if (c.equals(" ")) {
                  if (state == 8 ||state == 9)
                      SB.append(c);
                  else {
                      AddUnittoHash(SB, state);
                      state = 0;
                  }
            }
            else if (c.equals(",")) {
                if (state == 8 || state==9)
                    SB.append(c);
                else {
                    AddUnittoHash(SB, state);
                    state = 0;
                }
             }else{
                  // Any other character outside quotes, such as a tab, is dropped without ending
                  // the current token.
                  if (state==8 || state==9)
                        SB.append(c);
             }
        }
      }
      // Flushes the last token; an unclosed quote still yields its string token.
      this.AddUnittoHash(SB, state);
    }

    /**
     * For 1+2*3: 1 is data, '+' is pushed, 2 is data, '*' (20) outranks '+' (10) and is pushed, 3
     * is data; the final loop reduces 2*3 to 6.0, then 1+6.0, returning "7.0".
     */
    public String ExeFormula() {
        String oprPriority;
        String retVal = "";

        SaveDebugText("源表达式", this.SourceFor);
        for (int Si = 0; Si < RETHash.size(); Si++) {
            String[] ForDataAry = (String[]) RETHash.get(Si);
            // 操作符入符号栈,否则入数据栈
            if (ExeHash.get(ForDataAry[0])!=null) {
                oprPriority="";
                if(OpStack.size()>0)
                    oprPriority = CompPriority( (String)OpStack.peek(),ForDataAry[0]);
                // 判断优先级，小于等于栈顶则计算
                if (OpStack.size()>0 && (oprPriority.equals(">") || oprPriority.equals("="))) {
                    // 栈从低级操作符开始(最后堆入的为最高级)
                    boolean delOpr=false;
                    // Reduce while the stack top outranks the incoming token, comparing again
                    // against each new top.
                    while (OpStack.size()>0 && (oprPriority.equals(">") ||
                                              oprPriority.equals("="))) {
                        // 最高级操作符，执行计算
                        if(oprPriority.equals(">")) {
                            StackCompute();
                            if(OpStack.size()>0) { //计算后需重新比较堆栈的最高操作符
                                oprPriority = CompPriority( (String) OpStack.peek(),
                                                           ForDataAry[0]);
                            }else
                                oprPriority = "";
                        } else { //删除括号
                            // '=' means the top is the '(' matching an incoming ')': the pair is
                            // discarded and the loop ends.
                            OpStack.pop();
                            delOpr=true;
                            oprPriority="";
                            // If the bracket closed a function call, the function is now on top
                            // (its column [2] equals its own name) and is applied at once:
                            // READSUBSTRING("abcdef",1,3) reduces to "bc" when ')' arrives.
                            if(OpStack.size()>0 &&
                               ExeHash.get(OpStack.peek().toString())[2].equals(OpStack.peek().toString()))
                                StackCompute();
                        }
                    }
                    // A ')' that matched its bracket is not pushed; any other incoming token is
                    // pushed after the reductions.
                    if(!delOpr)
                        OpStack.push(ForDataAry[0]);
                }
                else // 高级操作符，保存计算
                OpStack.push(ForDataAry[0]);
            } else {
                DataStack.push(ForDataAry[0]);
            }
        }
        // Remaining operators are reduced from the most recently pushed downward.
        while (OpStack.size()>0) {
            StackCompute();
        }
        // The last pushed value is the result; with no tokens DataStack is empty and pop throws
        // EmptyStackException to the caller.
        retVal = DataStack.pop(); // 返回值
        return retVal;
    }

}
