/*
 * Wraps an ordered list of DOM nodes and answers index-based queries on them: attribute values,
 * the text of leaf children, and nested lists of descendants by tag name. The list is created on
 * the first setReportElementList or addNode call, and getLength reports zero until then. Each
 * lookup checks its index against getLength and returns an empty string, -1 or null when the index
 * is out of range. Lookups that return a ReportXmlElement build a fresh wrapper over the matching
 * descendants, so callers can chain queries level by level.
 */
package excelreport.reportfile;

import excelreport.Comm;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportXmlElement {
	/**
	 * Stays null until the first node is added.
	 */
	private ArrayList<Node> reportElementList;
	public Element element;
	public String elementName;
	public String elementValue;
	public Comm commfun = new Comm();
	/**
	 * 检查元素节点下面是否有非文本子节点
	 */
	private  boolean checkIsChildNode(Node xmlnode) {
		// Any non-text child, including a comment or CDATA node, counts. An element holding only
		// text and whitespace therefore returns false and is treated as a leaf.
		NodeList xcnodes  = xmlnode.getChildNodes();
		for(int i=0; i < xcnodes.getLength();i++) {
			if(xcnodes.item(i).getNodeType() != Node.TEXT_NODE) {
				return  true;		
			}
		}
		return false;
	}
	/**
	 * 遍历全部元素,每个元素输出一个换行和一个制表符
	 */
	public  void outElementItem(){
		Node nd;
		NamedNodeMap nnm;
		NodeList cns;
		Node xnd;		
		for(int i = 0; i < this.getLength(); i++) {
			nd = this.reportElementList.get(i);
			nnm = nd.getAttributes();
			cns = nd.getChildNodes();
			for(int j=0;nnm != null && j < nnm.getLength(); j++){
				
			}
			System.out.println();
			System.out.print("\t");
		for(int j=0; j < cns.getLength(); j++) {
				xnd = cns.item(j);
				if(xnd.getNodeType() != Node.TEXT_NODE) {
					if(!checkIsChildNode(xnd)) {	
						
					}
				}
			}
		}
	}
	/**
	 * @getChildNodeToHash 从ReportXmlElement中取出xml元素的属性及其下的叶子元素,返回名称与值的哈希表
 	*/
	public Hashtable<String,String>  getChildNodeToHash(int i) {

		// An out-of-range index yields null rather than an empty table.
		if(i >= 0 && i < this.getLength()) {
			Hashtable<String,String> rethash = new Hashtable<String,String>();
			Node nd = this.reportElementList.get(i);
			NamedNodeMap nnm = nd.getAttributes();
			NodeList cns = nd.getChildNodes();
			// Attributes are stored first, so a leaf child with the same name overwrites the
			// attribute's entry; for example, <col name="a"><name>b</name></col> gives name=b.
			for(int j=0;nnm != null && j < nnm.getLength(); j++){
				rethash.put(nnm.item(j).getNodeName(),nnm.item(j).getNodeValue());
			}			
			try {
				for(int j=0; j < cns.getLength(); j++) {
						Node xnd = cns.item(j);
						if(xnd.getNodeType() != Node.TEXT_NODE) {
							// Only leaf elements are copied. A child that has element children of
							// its own is skipped.
							if(!checkIsChildNode(xnd)) {
								
								String textcon = xnd.getTextContent();				
								rethash.put(xnd.getNodeName(), textcon);
							}
						}
				}
				return rethash;
				} catch(Exception e) {}
				return rethash;
				}
		return null;
	}
	public void setReportElementList( NodeList nodes){
		if(this.reportElementList == null){
			this.reportElementList = new ArrayList<Node>();
		}
		// Appends to any existing entries, so calling this twice keeps the earlier nodes. Items
		// are read out of the NodeList at call time.
		for(int i = 0;i < nodes.getLength();i++){
			this.reportElementList.add(nodes.item(i));
		}
	}
	public void addNode(Node node){
		if(this.reportElementList == null){
			this.reportElementList = new ArrayList<Node>();
		}
		this.reportElementList.add(node);
	}
	public int getLength(){
		if(this.reportElementList != null){
			return this.reportElementList.size();
		}
		return 0;
	}
	/**
	 * @getElementAttribValue 从ReportXmlElement中取指定索引xml元素的属性值
	 */
	public String getElementAttribValue(int num, String attname){
		String retstr = "";
		if(num >= 0 && num < this.getLength()){
			// The cast requires every stored node to be an Element. The DOM getAttribute returns
			// an empty string when the attribute is absent.
			retstr = ((Element)this.reportElementList.get(num)).getAttribute(attname);
		}
		return retstr;
	}
	/**
	 * @getChildElementValue 从ReportXmlElement中取出xml元素下的值
	 */
	public String getChildElementValue(int num, String nodename){
		String retstr = "";
		if(num >= 0 && num < this.getLength()){
			// getElementsByTagName searches all descendants in document order, not only direct
			// children, and the first match's text is used.
			NodeList nls = ((Element)this.reportElementList.get(num)).getElementsByTagName(nodename);
			if(nls != null && nls.getLength() > 0){
				retstr = nls.item(0).getTextContent();
			}
		}
		return retstr;
	}
	/**
	 * @getChildElements 从ReportXmlElement中取出xml元素下的全部同名的xml元素
	 */
	public ReportXmlElement getChildElements(int num, String nodename){
		// Null for a bad index; otherwise a wrapper, which may be empty.
		ReportXmlElement retnodes = null; 
		if(num >= 0 && num < this.getLength()){
			NodeList nls = ((Element)this.reportElementList.get(num)).getElementsByTagName(nodename);
			retnodes = new ReportXmlElement();
			retnodes.setReportElementList(nls);
		}
		return retnodes;
	}
	/**
	 * @getChildElementsByAtt 从ReportXmlElement中按节点属性值取出节点下的全部同名的xml元素
	 */
	public ReportXmlElement getChildElementsByAtt(
			String attribname, 
			String attribvalue, 
			String nodename) {
		ReportXmlElement retnodes = null;
		// Only the first node whose attribute matches is searched. The result stays null when no
		// node matches.
		for(int i=0;this.reportElementList != null && i < this.getLength(); i++) {
			String nodeattv = this.getElementAttribValue(i, attribname);
			if(nodeattv.equals(attribvalue)){
				retnodes = this.getChildElements(i,nodename);
				break;
			}
		}
		return retnodes;
	}
	public ReportXmlElement getChildElementsByChildAtt(int num, 
			String attribname, 
			String attribvalue, 
			String nodename) {
		// Unlike getChildElements, this returns an empty wrapper, never null, for a bad index.
		ReportXmlElement retnodes = new ReportXmlElement(); 
		if(num >= 0 && num < this.getLength()){
			NodeList nls = ((Element)this.reportElementList.get(num)).getElementsByTagName(nodename);
			for(int i = 0; i < nls.getLength(); i++){
				// attribvalue must not be null, since equals is called on it.
				if(attribvalue.equals(((Element)nls.item(i)).getAttribute(attribname))){
					retnodes.addNode(nls.item(i));
				}
			}
		}
		return retnodes;
	}
	/**
	 * @getElementIndexByAtt 从ReportXmlElement中按节点属性找出节点索引
	 */
	public int getElementIndexByAtt(String attribname, String attribvalue){
		// The first match wins; -1 when nothing matches or the list is empty.
		for(int i=0;this.reportElementList != null && i < this.getLength(); i++) {
			String nodeattv = this.getElementAttribValue(i, attribname);
			if(nodeattv.equals(attribvalue)){
				return i; 
			}
		}
		return -1;
	}
}
