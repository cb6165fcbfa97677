/*
 * Parses a filter condition such as A = 1 AND (B > 2 OR C <> 'x') into a binary tree of
 * FilterExpression nodes, then evaluates that tree against the current row of a CachedRowSet. The
 * string constructor first fills the state tables with init. Then getExpressionTree splits the
 * text into tokens with a state machine driven by character classes. scanExprissionItem folds the
 * token list into nodes by operator level, and it recurses at each '('. Compute walks the tree and
 * reads named columns from the row set, while getWhereStr prints the tree back in bracketed form.
 */
package excelreport.db;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.sql.rowset.CachedRowSet;

public class FilterExpression {
  /**
   * Row set that Compute reads column values from; it is set on each call and handed down to child
   * nodes.
   */
  private CachedRowSet DataRowSet;
  /**
   * Operand kind read by Compute and getWhereStr: -1 is a sub-expression in LeftExpression, 1 a
   * word (column name or true/false), 4 a number, 21 single-quoted and 31 double-quoted text
   * stored without its quotes; RightType uses the same codes.
   */
  public int LeftType;
  public String LeftOperator;
  public FilterExpression LeftExpression;
  /**
   * Set by setOperatorStr or by the typed constructors; it picks the branch taken in the Comput
   * methods.
   */
  public LogicOperator BoolOperator;
  private String OperatorStr;
  /**
   * Token type of the operator, used as its binding level: 7 for < <= > >=, 6 for = and <>, and 1
   * for word operators such as AND and OR, so comparisons are grouped before AND/OR.
   */
  public int OperatorLevel;
  public int RightType;  
  public String RightOperator;
  public FilterExpression RightExpression;
  /**
   * Tokenizer table mapping current state to (read type to next state). A -1 key in a row marks a
   * state whose collected text is emitted as a token when it is left; states 0, 2 and 3 lack it,
   * so spaces and bare opening quotes are dropped.
   */
  private Hashtable<Integer, Hashtable<Integer, Integer>> stateHash = new Hashtable<Integer, Hashtable<Integer, Integer>>(); 
  /**
   * Maps a state and a next state to flags. Flag 1 keeps the collected text on that transition,
   * neither emitting nor clearing it.
   * Flag 2 flushes the text even when the state stays the same.
   */
  private Hashtable<Integer,Hashtable<Integer,Hashtable<Integer,Integer>>> stateTurnFuncHash = new Hashtable<Integer,Hashtable<Integer,Hashtable<Integer,Integer>>>();
  /**
   * Must run before getExpressionTree; only the string constructor calls it, and with empty tables
   * every transition is undefined.
   */
  private void init(){
    //定义状态转换
   Hashtable<Integer, Integer> state0 = new Hashtable<Integer, Integer>(); //上一个状态为0
    // From space, which is also the start state, each read type enters its own state, '>' shares
    // state 7 with '<', and '.' (5) has no entry.
    state0.put(0, 0);
    state0.put(1, 1);
    state0.put(2, 2);
    state0.put(3, 3);
    state0.put(4, 4);
    state0.put(6, 6);
    state0.put(7, 7);
    state0.put(8, 7);
    state0.put(10, 10);
    state0.put(11, 11);
    stateHash.put(0, state0);
    //字段
    Hashtable<Integer, Integer> state1 = new Hashtable<Integer, Integer>(); //上一个状态为1
    // Inside a word, digits, '-' and '.' stay in state 1, so A345 or a.b is one token; a quote has
    // no entry here.
    state1.put(0, 0);
    state1.put(1, 1);
    state1.put(4, 1);
    state1.put(5, 1);
    state1.put(6, 6);
    state1.put(7, 7);
    state1.put(8, 7);
    state1.put(10, 10);
    state1.put(11, 11);
    state1.put(-1, 1);  //离开该状态时写入表达式项
    stateHash.put(1, state1);
    //'
    Hashtable<Integer, Integer> state2 = new Hashtable<Integer, Integer>(); //上一个状态为2
    // After an opening single quote every other read type moves to 21 and a second quote returns
    // to 0; leaving 2 clears the quote without emitting it, so 'ab' yields token ab with type 21
    // and '' yields no token.
    state2.put(0, 21);
    state2.put(1, 21);
    state2.put(2, 0);
    state2.put(3, 21);
    state2.put(4, 21);
    state2.put(5, 21);
    state2.put(6, 21);
    state2.put(7, 21);
    state2.put(8, 21);
    state2.put(10, 21);
    state2.put(11, 21);
    stateHash.put(2, state2);
    // Any character but a single quote stays in 21, so spaces, '=' and double quotes inside the
    // literal are kept; the closing quote goes to 0 and emits the text with type 21.
    Hashtable<Integer, Integer> state21 = new Hashtable<Integer, Integer>(); //上一个状态为21
    state21.put(0, 21);
    state21.put(1, 21);
    state21.put(2, 0);
    state21.put(3, 21);
    state21.put(4, 21);
    state21.put(5, 21);
    state21.put(6, 21);
    state21.put(7, 21);
    state21.put(8, 21);
    state21.put(10, 21);
    state21.put(11, 21);
    state21.put(-1, 1);  //离开该状态时写入表达式项
    stateHash.put(21, state21);
    
    //"
    Hashtable<Integer, Integer> state3 = new Hashtable<Integer, Integer>(); //上一个状态为3
    // Double-quoted text mirrors the single-quote pair, with 31 as the in-literal state and token
    // type.
    state3.put(0, 31);
    state3.put(1, 31);
    state3.put(2, 31);
    state3.put(3, 0);
    state3.put(4, 31);
    state3.put(5, 31);
    state3.put(6, 31);
    state3.put(7, 31);
    state3.put(8, 31);
    state3.put(10, 31);
    state3.put(11, 31);
    stateHash.put(3, state3);
    Hashtable<Integer, Integer> state31 = new Hashtable<Integer, Integer>(); //上一个状态为31
    state31.put(0, 31);
    state31.put(1, 31);
    state31.put(2, 31);
    state31.put(3, 0);
    state31.put(4, 31);
    state31.put(5, 31);
    state31.put(6, 31);
    state31.put(7, 31);
    state31.put(8, 31);
    state31.put(10, 31);
    state31.put(11, 31);
    state31.put(-1, 1);  //离开该状态时写入表达式项
    stateHash.put(31, state31);
    
    //数字
    Hashtable<Integer, Integer> state4 = new Hashtable<Integer, Integer>(); //上一个状态为4
    // Digits, '-' and '.' stay in state 4, so -3 or 10.25 forms one type 4 token; a letter, quote
    // or '(' right after a number has no entry.
    state4.put(0, 0);
    state4.put(4, 4);
    state4.put(5, 4);
    state4.put(6, 6);
    state4.put(7, 7);
    state4.put(8, 7);
    state4.put(11, 11);
    state4.put(-1, 1);  //离开该状态时写入表达式项
    stateHash.put(4, state4);
    //=
    Hashtable<Integer, Integer> state6 = new Hashtable<Integer, Integer>(); //上一个状态为=
    // '=' may be followed by a space or an operand start but not by '=', '<', '>' or ')', so ==
    // has no transition.
    state6.put(0, 0);
    state6.put(1, 1);
    state6.put(2, 2);
    state6.put(3, 3);
    state6.put(4, 4);
    state6.put(10, 10);
    state6.put(-1, 1);  //离开该状态时写入表达式项
    stateHash.put(6, state6);  
    //<
    Hashtable<Integer, Integer> state7 = new Hashtable<Integer, Integer>(); //上一个状态为<
    // '<' and '>' share this state, and an '=' after either keeps it, so <= and >= arrive as one
    // type 7 token.
    state7.put(0, 0);
    state7.put(1, 1);
    state7.put(2, 2);
    state7.put(3, 3);
    state7.put(4, 4);
    state7.put(6, 7);
    // '>' after '<' goes to state 6. The 7-to-6 flag set at the end of init keeps the '<', giving one
    // type-6 token <>.
    state7.put(8, 6);
    state7.put(10, 10);
    state7.put(-1, 1);  //离开该状态时写入表达式项
    stateHash.put(7, state7);  
        //(
    Hashtable<Integer, Integer> state10 = new Hashtable<Integer, Integer>(); //上一个状态为(
    // '(' may be followed by any operand start or by another '('.
    state10.put(0, 0);
    state10.put(1, 1);
    state10.put(2, 2);
    state10.put(3, 3);
    state10.put(4, 4);
    state10.put(10, 10);
    state10.put(11, 11);
    state10.put(-1, 1);  //离开该状态时写入表达式项
    stateHash.put(10, state10);  
        //)
    Hashtable<Integer, Integer> state11 = new Hashtable<Integer, Integer>(); //上一个状态为)
    // ')' may be followed by a space, a word, a comparison or another ')'.
    state11.put(0, 0);
    state11.put(1, 1);
    state11.put(6, 6);
    state11.put(7, 7);
    state11.put(8, 7);
    state11.put(11, 11);
    state11.put(-1, 1);  //离开该状态时写入表达式项
    stateHash.put(11, state11);  
    
    setTurnStateFunc(7,6,1,1); // <后面是>，合并为<>（不等于）
    setTurnStateFunc(10,10,2,1); // 相连的括号各为一项
    setTurnStateFunc(11,11,2,1);
  }
  /**
   * Records a flag code for one state pair and creates the nested tables on first use; only the
   * key matters, because reads test for its presence.
   */
  private void setTurnStateFunc(int currstate,int turnstate,int funccod,int funcvalue){
	  Hashtable<Integer,Hashtable<Integer,Integer>> statefunchash =  stateTurnFuncHash.get(currstate);
	  if (statefunchash == null){
		  statefunchash = new Hashtable<Integer,Hashtable<Integer,Integer>>();
		  stateTurnFuncHash.put(currstate, statefunchash);
	  }
	  Hashtable<Integer,Integer> funchash = statefunchash.get(turnstate);
	  if (funchash == null){
		  funchash = new Hashtable<Integer,Integer>();
		  statefunchash.put(turnstate, funchash);
	  }
	  funchash.put(funccod, funcvalue);
  }
  /**
   * True when the flag code is present for this state pair; the stored value is never read.
   */
  private boolean getTurnStateFuncToboolean(int currstate,int turnstate,int funccod){
	  Hashtable<Integer,Hashtable<Integer,Integer>> statefunchash =  stateTurnFuncHash.get(currstate);
	  if (statefunchash == null){
		  return false;
	  } else {
		  Hashtable<Integer,Integer> funchash = statefunchash.get(turnstate);
		  if (funchash == null){
			  return false;
		  } else {
			  if (funchash.get(funccod) != null){
				  return true;
			  } else {
				  return false;
			  }
		  }
	  }
  }
  /**
   * Tells whether a state's row has the given key; called with -1 to ask whether the state's text
   * is emitted.
   */
  private boolean checkStateFunc(int statevalue,int funccod){
	  Hashtable<Integer,Integer> statefunchash = stateHash.get(statevalue);
	  if ((statefunchash != null) && (statefunchash.get(funccod) != null)){
		  return true;
	  }
	  else{
		  return false;
	  }	  
  }
  /**
   * Looks up the next state; an undefined pair is printed and returns -1. The caller stores -1 as
   * the state, and since -1 has no row, every later character also maps to -1, no further token is
   * emitted and the rest joins one final item.
   */
  private int changeState(int currstate,int readtype){
    Hashtable<Integer, Integer> turnstatehash = stateHash.get(currstate);
    if (turnstatehash != null){
      Integer turnstate = turnstatehash.get(readtype);
      if (turnstate != null){
        return turnstate;
      } else {
    	System.out.println("  状态："+String.valueOf(currstate)+"该状态下读取类型："+String.valueOf(readtype)+"未定义"  );
      }
    } else {
    	System.out.println("  状态："+String.valueOf(currstate)+"不存在"  );
    }
    return -1;
  }
	/**
	 * Returns the root node, or null for null or empty input or when the tokens do not reduce to a
	 * node at the first position. Each token is a Hashtable with the text under key 0 and its
	 * state under key 1.
	 */
	public FilterExpression getExpressionTree(String sourcee){
		if ((sourcee == null) || sourcee.equals("")) return null;
		//记录当前字符串
		StringBuilder currsubstr = new StringBuilder();
		//表达式对像存放列表
		ArrayList explist = new ArrayList();
		
		int currstate = 0 ; //初始化状态为空格
		for (int i = 0; sourcee != null && i < sourcee.length(); i++) {
			char expresschar = sourcee.charAt(i);
			int readtype = -1; //读取类型 -1:未识别 0:空格1:字母2:引号3:双引号4:数字或负号5:点6:=7:<8:>10:左小括号11:右小括号
			// isSpaceChar covers Unicode space separators only, so tab and newline fall to the
			// unrecognized branch.
			if (Character.isSpaceChar(expresschar)){
			   readtype=0;
			} else if (Character.isLetter(expresschar)){
				readtype=1;
			} else if (Character.isDigit(expresschar) || expresschar=='-'){
				readtype=4;
			} else if (expresschar=='\''){
				readtype=2;
			} else if (expresschar=='"'){
				readtype=3;
			} else if (expresschar=='.'){
				readtype=5;
			} else if (expresschar=='='){
				readtype=6;
			} else if (expresschar=='<'){
				readtype=7;
			} else if (expresschar=='>'){
				readtype=8;
			} else if (expresschar=='('){
				readtype=10;
			} else if (expresschar==')'){
				readtype=11;
			} else {
			      System.out.println(String.valueOf(expresschar)+":未识别"  );
				  readtype=-1;
			}
			// An unrecognized character keeps the state and is still appended below, so it joins
			// the current token.
			if (readtype>-1){
				int turnstate = changeState(currstate,readtype); 
				// Text is flushed on a state change, so a run of characters in the same state forms
				// one token; flag 2 flushes without one, so (( and )) give a token each.
				if (currstate != turnstate || getTurnStateFuncToboolean(currstate,turnstate,2)){
					// Emit only if the state being left carries the -1 mark and flag 1 is not set
					// for this pair.
					if (!getTurnStateFuncToboolean(currstate,turnstate,1) &&  //假定为1，是不写入点
						checkStateFunc(currstate,-1)){ //判断是否开启
						Hashtable expitem = new Hashtable();
						expitem.put(0, currsubstr.toString());
						expitem.put(1, currstate);
						explist.add(expitem);
					}
					if ((!getTurnStateFuncToboolean(currstate,turnstate,1)) &&  //假定为1，是不清空点
							 (currsubstr.length() > 0)){
						currsubstr.delete(0,currsubstr.length());
					}
				}
				currstate = turnstate;
			} 
			// Appended after any flush, so the character opens the next token; for A=1, A is
			// emitted as type 1 when '=' arrives, and = as type 6 when '1' arrives.
			currsubstr.append(expresschar);
		}
		// The last text is added whatever the state, so trailing spaces give a type 0 item; the
		// null that follows ends the list and reads as type 0, which no operator level is below,
		// so pending nodes are built at the end.
		Hashtable expitem = new Hashtable();
		expitem.put(0, currsubstr.toString());
		expitem.put(1, currstate);
		explist.add(expitem);
		//添加结束符
		explist.add(null);
		
		//构建表达式树
		return scanExprissionItem(explist,0);
	}
	/**
	 * 自下向上：1、去空格2、扫描组节点：识别单元3、识别组获取Where条件
	 */
	private FilterExpression scanExprissionItem(ArrayList explist, int startloc){
		int createstep = 1; //1:左操作数、2:操作符、3:右操作数、4:判断是否建立节点
		String scanLeftOperator = "";
	    FilterExpression scanLeftExpression = null;
	    int scanLeftType = 0;         //-1为子表达式，其它为类型值
	    
		String scanOperatorStr = "";
	    int scanOperatorLevel = 0;
	    
		String scanRightOperator = "";
	    FilterExpression scanRightExpression = null;
	    int scanRightType = 0;         //-1为子表达式，其它为类型值
		System.out.println("表达式项目数："+String.valueOf(explist.size()));
		// Works in place on explist: each pass takes left operand, operator and right operand,
		// then peeks at the next item to decide whether to fold the three into one node item of
		// type -1 and restart from startloc.
		for (int i=startloc; i < explist.size(); i++){
			Hashtable itemexp = null;
			int itemexptype = 0;
			String itemvalue = "";	
			FilterExpression itemfilterexp = null;
			if (explist.get(i) != null){
				itemexp = (Hashtable)explist.get(i);
				// Type -1 items hold an already built node under key 0 instead of text.
				itemexptype = Integer.parseInt(itemexp.get(1).toString());
				if (itemexptype != -1){
					itemvalue = itemexp.get(0).toString();
				} else {
					itemfilterexp = (FilterExpression)itemexp.get(0);
				}
			}
			if (createstep  == 1){       //思路走创建第一步
				scanLeftType =  itemexptype;
				// The recursive call folds the bracketed part into one node at i+1 and removes its
				// ')'; removing the '(' then moves that node to i, and scanning resumes past it.
				if (scanLeftType == 10){
					//遇到左小括号
					scanLeftExpression = scanExprissionItem(explist,i+1);
					scanLeftType = -1;
					explist.remove(i);
				} else if (scanLeftType != -1){
					scanLeftOperator = itemvalue;
				} else{
					scanLeftExpression = itemfilterexp;
				}
				createstep++;
				continue;
			} else if (createstep == 2){ //思路走创建第二步，等待操作
				// A ')' where an operator is expected ends this bracketed level, because the group
				// has already been folded to a single node at startloc.
				if (itemexptype == 11){
					explist.remove(i); //删除右小括号
					break;
				}
				scanOperatorStr = itemvalue;
				// The operator's token type becomes its level, as described at OperatorLevel.
				scanOperatorLevel = itemexptype;
				createstep++;
				continue;					
			} else if (createstep == 3){
				scanRightType =  itemexptype;
				if (scanRightType == 10){
					//遇到左小括号
					scanRightExpression = scanExprissionItem(explist,i+1);
					scanRightType = -1;
					explist.remove(i);
				} else if (scanRightType != -1){
					scanRightOperator = itemvalue;		
				} else {
					scanRightExpression = itemfilterexp;	
				}
				createstep ++;
				continue;
			} else if (createstep == 4 ){
				// Fold when the next item closes a bracket or binds no tighter than the pending
				// operator. In A = 1 AND B = 2, the AND after 1 (1 <= 6) folds A = 1, while the =
				// after B (6 > 1) defers, so B = 2 is folded first. Equal levels fold left to
				// right, so AND and OR group in textual order.
				if (itemexptype == 11 || scanOperatorLevel >= itemexptype){
				    //创建表式树
					FilterExpression retexp = new FilterExpression();
					retexp.LeftOperator = scanLeftOperator;
					retexp.LeftExpression = scanLeftExpression;
					retexp.LeftType = scanLeftType;
					retexp.setOperatorStr(scanOperatorStr);
					retexp.OperatorLevel = scanOperatorLevel;
					retexp.RightOperator = scanRightOperator;
					retexp.RightExpression = scanRightExpression;
					retexp.RightType = scanRightType;
					//将返回的表达放入扫苗列表
					Hashtable thash = (Hashtable) explist.get(i-1);
					thash.put(0, retexp);
					thash.put(1, -1);
					explist.remove(i-2);//删除操作符节点
					explist.remove(i-3);//删除左操作数节点
					
					// Rescan from startloc, because the new node may now be the operand of a
					// pending looser operator.
					i=startloc-1; //重头开始分析
					createstep = 1;
					continue;
				} else {
					createstep = 1;
					// The loop increment lands on i-1, the right operand, which becomes the left
					// operand of the tighter operator.
					i=i-2; //从右操作数处重新开始分析
					continue;
				}
			}
		}
    	// At least the null sentinel follows startloc; the node left at startloc is the result,
    	// and a text item there gives null.
    	if (explist.size() > startloc +1){//取起始位置的表达式节点
			Hashtable tempht =  (Hashtable)explist.get(startloc);
			if (((Integer)tempht.get(1)) == -1){
				return (FilterExpression)tempht.get(0);
			}			
			else {
				return null;
			}
    	} else {
    		return null;
    	}
	}
	/**
	 * Copies this node's fields into a new node; sub-expressions are shared by reference, and the
	 * operator goes through setOperatorStr, so BoolOperator is recomputed.
	 */
	public FilterExpression getExpression(){
		FilterExpression retexp = new FilterExpression();
		retexp.LeftOperator = this.LeftOperator;
		retexp.LeftExpression = this.LeftExpression;
		retexp.LeftType = this.LeftType;
		retexp.setOperatorStr(this.getOperatorStr());
		retexp.OperatorLevel = this.OperatorLevel;
		retexp.RightOperator = this.RightOperator;
		retexp.RightExpression = this.RightExpression;
		retexp.RightType = this.RightType;
		return retexp;
	}	
	/**
	 * Gives this node the fields of another node, which is how the string constructor takes on the
	 * parsed root.
	 */
	public void setExpression(FilterExpression retexp){
		this.LeftOperator = retexp.LeftOperator;
		this.LeftExpression = retexp.LeftExpression;
		this.LeftType = retexp.LeftType;
		this.setOperatorStr(retexp.getOperatorStr());
		this.OperatorLevel = retexp.OperatorLevel;
		this.RightOperator = retexp.RightOperator;
		this.RightExpression = retexp.RightExpression;
		this.RightType = retexp.RightType;
	}	
	/**
	 * Parses a sample condition with quotes, decimals, <> and a bracketed group, then prints it
	 * back.
	 */
	public static void main(String[] args) {
		String sourceExpression = "ABC ='de.ew123f=\"天天\"' AND TTTD >= 4  AND TTTD <= 10.25 OR rrr = \"df>af\" and A345 <> 234 AND (DDD > RRR AND RER <= 6)";
		FilterExpression fe = new FilterExpression(sourceExpression);
		System.out.println(fe.getWhereStr());
	}
	/**
	 * Classifies an operand string for the typed constructors: 'x' gives type 21 with x, "x" type
	 * 31, -3.5 type 4, anything else type 1; charAt(0) needs a non-empty string.
	 */
	private void setLeftO(String loperator){
		if ((loperator.charAt(0) == '\'') && 
			(loperator.charAt(loperator.length() -1) == '\'')){
			LeftType = 21;
			LeftOperator =  loperator.substring(1,loperator.length()-1);
		} else if ((loperator.charAt(0) == '\"') && 
				   (loperator.charAt(loperator.length() -1) == '\"')){
			LeftType = 31;
			LeftOperator =  loperator.substring(1,loperator.length()-1);
		} else if (loperator.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")){
			LeftType = 4;
			LeftOperator = loperator;
		} else {
			LeftType = 1;
			LeftOperator = loperator;
		}
	}
	/**
	 * Same classification as setLeftO, applied to the right operand.
	 */
	private void setRightO(String roperator){
		if ((roperator.charAt(0) == '\'') && 
				(roperator.charAt(roperator.length() -1) == '\'')){
			RightType = 21;
			RightOperator =  roperator.substring(1,roperator.length()-1);
		} else if ((roperator.charAt(0) == '\"') && 
				   (roperator.charAt(roperator.length() -1) == '\"')){
			RightType = 31;
			RightOperator =  roperator.substring(1,roperator.length()-1);
		} else if (roperator.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")){
			RightType = 4;
			RightOperator = roperator;
		} else {			
			RightType = 1;
			RightOperator = roperator;
		}
	}
	/**
	 * Text supports only = and <>; any other operator prints a message and yields false.
	 */
	private boolean ComputString(String loper,String roper){
		if (this.BoolOperator == LogicOperator.EQUAL){
			return loper.equals(roper);		
		} else if (this.BoolOperator == LogicOperator.UNEUQAL){
			return !(loper.equals(roper));
		} else {
			System.out.println("字符串比较运算符未识别返回false");
			return false;
		}
	}
	/**
	 * Numeric comparison for the six relational operators; AND, OR and NOT yield false here.
	 */
	private boolean ComputDouble(double loper,double roper){
		if (this.BoolOperator == LogicOperator.EQUAL){
			if (loper == roper){
			return true;
			} 
			else {
			return false;
			}
		} else if (this.BoolOperator == LogicOperator.UNEUQAL){
			if (loper != roper){
				return true;
			} else{
				return false;
			}
		} else if (this.BoolOperator == LogicOperator.GREATETHAN){
		    if (loper > roper)
			    return true;
		    else 
		    	return false;
		} else if (this.BoolOperator == LogicOperator.GREATETHANEUQAL){
		    if (loper >= roper)
			    return true;
		    else 
		    	return false;
		} else if (this.BoolOperator == LogicOperator.LESSTHAN){
		    if (loper < roper)
			    return true;
		    else 
		    	return false;
		} else if (this.BoolOperator == LogicOperator.LESSTHANEQUAL){
		    if (loper <= roper)
			    return true;
		    else 
		    	return false;
		} else {
		   return false;
		}
	}
	/**
	 * Combines two booleans taken from sub-expressions or true/false words: = and <> compare them,
	 * NOT ignores the left side, and relational operators yield false.
	 */
	private boolean ComputBoolean(boolean loper,boolean roper){
		if (this.BoolOperator == LogicOperator.AND){
			if (loper && roper){
				return true;
			} else {
				return false;
			}		
		} else if (this.BoolOperator == LogicOperator.OR){
			if (!loper && !roper){
				return false;
			} else {
				return true;
			}		
		} else if (this.BoolOperator == LogicOperator.NOT){
			return !roper;
		}else if (this.BoolOperator == LogicOperator.EQUAL){
			if (loper==roper){
				return true;
			} else{
				return false;
			}
		} else if (this.BoolOperator == LogicOperator.UNEUQAL){
			return loper ^ roper;
		} else {
			   return false;
        }
		
	}
	public FilterExpression(){
	}
	/**
	 * init has to come first to fill the tokenizer tables; the parsed root's fields are then
	 * copied into this object.
	 */
	public FilterExpression(String expressionetr){
		init();
	    System.out.println("Create FilterExpression:");
	    System.out.println(expressionetr);
	    this.setExpression(this.getExpressionTree(expressionetr));
	}
	/**
	 * Builds a leaf from two operand strings classified by setLeftO and setRightO; OperatorStr
	 * stays unset, because only setOperatorStr assigns it.
	 */
	public FilterExpression(String loperator,LogicOperator booloperator,String roperator){
		setLeftO(loperator);
		BoolOperator = booloperator;
		setRightO(roperator);
	}
	/**
	 * The constructors that take a node mark that side with type -1 and store the node directly.
	 */
	public FilterExpression(String loperator,LogicOperator booloperator,FilterExpression rexpression)
	{
		setLeftO(loperator);
		BoolOperator = booloperator;
		RightType = -1;
		RightExpression = rexpression;		
	}
	public FilterExpression(FilterExpression lexpression,LogicOperator booloperator,String roperator){
		LeftType = -1;
		LeftExpression=lexpression;
		BoolOperator = booloperator;
		setRightO(roperator);
	}
	public FilterExpression(FilterExpression lexpression,LogicOperator booloperator,FilterExpression rexpression){
		LeftType = -1;
		LeftExpression=lexpression;
		BoolOperator = booloperator;
		RightType = -1;
		RightExpression = rexpression;
	}
	/**
	 * Evaluates this node on the row set's current row, and children receive the same row set.
	 * Word operands other than true/false are column names read with getString; a sub-expression
	 * or a true/false word switches to boolean logic. Otherwise, if either side is type 4, both
	 * are parsed as doubles, and if not they are compared as text. Example: TTTD >= 4 with column
	 * TTTD holding 5.5 compares 5.5 >= 4.0 and returns true.
	 */
	public boolean Compute(CachedRowSet cachedrs){
		this.setDataRowSet(cachedrs);
		boolean retbool = false; 
		try{
			int comtype = 0; // 0字符串或数字 3布尔
			String lopr="";
			if (this.LeftType == -1){
				lopr =String.valueOf(this.LeftExpression.Compute(this.DataRowSet));
				comtype=3;
			} else if (this.LeftType == 1){
				// true and false, in any case, are literals rather than column names.
				if (!this.LeftOperator.toLowerCase().equals("true")
				    && !this.LeftOperator.toLowerCase().equals("false")){
				    lopr =this.DataRowSet.getString(LeftOperator);
				}else {
					lopr = this.LeftOperator;
					comtype=3;
				}
			}
			else{
				lopr =this.LeftOperator;
			}
			String ropr="";
			if (this.RightType == -1){
				ropr =String.valueOf(this.RightExpression.Compute(this.DataRowSet));
				comtype=3;
			} else if (this.RightType == 1){ 
				if (!this.RightOperator.toLowerCase().equals("true") &&
					!this.RightOperator.toLowerCase().equals("false")){
				    ropr =this.DataRowSet.getString(RightOperator);
				}else {
					ropr = this.RightOperator;
					comtype=3;
				}
			} else{
				ropr =this.RightOperator;
			}
			if (comtype == 0){
				if ((this.LeftType == 4)
				    || (this.RightType == 4) ){
				    retbool = this.ComputDouble(Double.parseDouble(lopr),Double.parseDouble(ropr));
				} else {
			        retbool = this.ComputString(lopr,ropr);
				}

			}
			else{
				retbool = this.ComputBoolean(Boolean.parseBoolean(lopr),Boolean.parseBoolean(ropr));
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return retbool;		
	}
	/**
	 * Renders the node back as text, restoring quotes by type and wrapping every node in brackets:
	 * A = 1 AND B = 'x' gives [[A = 1] AND [B = 'x']].
	 */
	public String getWhereStr(){
		String retstr = "";
		if (this.LeftType == -1){
			retstr = this.LeftExpression.getWhereStr();
		}	else if (this.LeftType == 21){
			retstr = "'" + this.LeftOperator + "'";
		} else if (this.LeftType == 31){
			retstr = "\"" + this.LeftOperator + "\"";
		} else{
			retstr = this.LeftOperator;
		}
		retstr += " " + this.OperatorStr + " ";

		if (this.RightType == -1){
			retstr += this.RightExpression.getWhereStr();
		} else if (this.RightType == 21){
			retstr += "'" + this.RightOperator + "'";
		} else if (this.RightType == 31){
			retstr += "\"" + this.RightOperator + "\"";
		} else{
			retstr += this.RightOperator;
		}
		return "[" + retstr + "]";
	}
	public CachedRowSet getDataRowSet() {
		return DataRowSet;
	}

	public void setDataRowSet(CachedRowSet dataRowSet) {
		this.DataRowSet = dataRowSet;
	}

	public String getOperatorStr() {
		return OperatorStr;
	}

	/**
	 * Maps operator text to BoolOperator: AND and OR in any case, symbols exactly; other text
	 * leaves BoolOperator as it was.
	 */
	public void setOperatorStr(String operatorStr) {
		this.OperatorStr = operatorStr;
		if (OperatorStr.toUpperCase().equals("AND")){
			BoolOperator = LogicOperator.AND;
		} else if (OperatorStr.toUpperCase().equals("OR")){
			BoolOperator = LogicOperator.OR;
		} else if (OperatorStr.equals("<")){
			BoolOperator = LogicOperator.LESSTHAN;
		} else if (OperatorStr.equals("<=")){
			BoolOperator = LogicOperator.LESSTHANEQUAL;
		} else if (OperatorStr.equals(">")){
			BoolOperator = LogicOperator.GREATETHAN;
		} else if (OperatorStr.equals(">=")){
			BoolOperator = LogicOperator.GREATETHANEUQAL;
		} else if (OperatorStr.equals("=")){
			BoolOperator = LogicOperator.EQUAL;
		} else if (OperatorStr.equals("<>")){
			BoolOperator = LogicOperator.UNEUQAL;
		}
	}
}
