/*
 * Loads an XML reference of known OpenOCD failure traces once, then classifies trace text against
 * it. The constructor parses the file into a DOM. Each analyzeTrace call rebuilds trace entries
 * from that DOM, each holding a visibility flag, a severity, a comment and key strings. It returns
 * the first visible entry whose key strings all occur in the text, as a comment plus an Eclipse
 * status code, or null when nothing visible matches.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.processanalyzer.parser;

import com.st.stm32cube.ide.mcu.debug.MCUDebugResources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OpenOcdTraceParser {
	
	/**
	 * Severity names used in the reference file, each paired with the Eclipse Status code it maps
	 * to. DEBUG shares the INFO code, so both give the same dialog severity.
	 */
	public enum StatusSeverity {
	    ERROR("Error", Status.ERROR),
	    WARNING("Warning", Status.WARNING),
	    INFO("Info", Status.INFO),
	    DEBUG("Debug", Status.INFO);
	         
	    private final String    text;
	    private final int code ;

	    /**
	     * @param text
	     */
	    private StatusSeverity(final String text, final int code) {
	        this.text = text;
	        this.code = code;
	    }

	    /* (non-Javadoc)
	     * @see java.lang.Enum#toString()
	     */
	    @Override
	    public String toString() {
	        return text;
	    }
	    
	    /**
	     * Matches the display text case-insensitively, so "warning" and "WARNING" both give
	     * WARNING. Null or unknown text falls back to ERROR rather than failing.
	     */
	    public static StatusSeverity fromString(String text) {
	        if (text != null) {
	          for (StatusSeverity status : StatusSeverity.values()) {
	              if (text.equalsIgnoreCase(status.text)) {
	                  return status;
	              }
	          }
	        }
	        return ERROR;
	    }
	    
	    public int getSeverityCode() {
	    	return code;
	    }
	    
	}
	
	public static String TRACE_NODE = "trace";
	public static String COMMENT_ATTR = "shortComment";
	public static String ISENDUSERVISIBLE_ATTR = "isEndUserVisible";
	public static String SEVERITY_ATTR = "severity";
	public static String KEYSTR_NODE = "keyStrings";
	public static String KEYSTR_ELEMENT = "keyString";

	private File file = MCUDebugResources.getOpenOcdProcessErrorTrace();
	private Document doc = null;

	/**
	 * One trace entry from the reference file. The defaults set here (hidden, INFO, no key
	 * strings, no comment) stay in force for any attribute the entry leaves out.
	 */
	private class OpenOcdTraceElement {
		private boolean isEndUserVisible;
		private StatusSeverity severity;
		private List<String> keyStringList;
		private String comment;

		public OpenOcdTraceElement() {
			this.isEndUserVisible = false;
			this.severity = StatusSeverity.INFO;
			this.keyStringList = new ArrayList<String>();
			this.comment = null;
		}

		public void setEndUserVisible(boolean isVisible) {
			this.isEndUserVisible = isVisible;
		}

		public void setSeverity(StatusSeverity severity) {
			this.severity = severity;
		}

		public void addKeyString(String keyString) {
			if (keyString != null) {
				this.keyStringList.add(keyString);
			}
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public boolean isEndUserVisible() {
			return isEndUserVisible;
		}

		public String getComment() {
			return comment;
		}

		public StatusSeverity getSeverity() {
			return severity;
		}

		public List<String> getKeyStringList() {
			return keyStringList;
		}

	}

	public class OpenOcdTraceAnalyserStatus {
		
		private boolean isEndUserVisible;
		private StatusSeverity severity;
		private String explicitMessage;
		
		/**
		 * Private, so only the parser builds results. The message is null when the matched entry
		 * had no comment.
		 */
		private OpenOcdTraceAnalyserStatus(boolean isEndUserVisible, StatusSeverity severity, String explicitMessage) {
			this.isEndUserVisible = isEndUserVisible;
			this.severity = severity;
			this.explicitMessage = explicitMessage;
		}

		public boolean isEndUserVisible() {
			return isEndUserVisible;
		}

		public String getExplicitMessage() {
			return explicitMessage;
		}

		/**
		 * Gives the Eclipse Status code rather than the enum, so callers can pass it straight to a
		 * Status.
		 */
		public int getSeverity() {
			return severity.getSeverityCode();
		}
		
	}

	// parse XML doc
	public OpenOcdTraceParser() throws ParserConfigurationException, SAXException, IOException {

		// External general and parameter entities are switched off before the builder is made, so
		// entity references in the file are not loaded from outside it.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(file);
		// Normalizing merges adjacent text nodes, so each key string's text arrives as one piece.
		doc.getDocumentElement().normalize();
	}
	
	public OpenOcdTraceAnalyserStatus analyzeTrace(String traceTxt) {
		
		if (doc == null) {
			return new OpenOcdTraceAnalyserStatus(false, StatusSeverity.ERROR, null);
		}
	
		// The references are parsed again on every call, and kept in file order, so when several
		// visible traces match, the first one in the file wins.
		Set<OpenOcdTraceElement> openOcdTraceElementSet = parseReferenceTrace(doc.getDocumentElement());
		
		for (OpenOcdTraceElement refTraceElement : openOcdTraceElementSet) {
			if (isTraceMatched(traceTxt, refTraceElement)) {
				// A matching entry that is not marked visible is passed over, and the search goes
				// on to later entries.
				if (refTraceElement.isEndUserVisible()) {
					return new OpenOcdTraceAnalyserStatus(true, refTraceElement.getSeverity(), refTraceElement.getComment());
				}
			}
		}
		
		// Null when no visible entry matches, which includes a null trace text.
		return null;

	}

	/**
	 * Every key string must occur as a plain substring. For example, keys "Error:" and "target"
	 * match "Error: target not halted" but not "Error: timeout". An entry with no key strings
	 * matches any non-null text.
	 */
	private boolean isTraceMatched(String traceTxt, OpenOcdTraceElement refTraceElement) {
		if (traceTxt == null) {
			return false;
		}
		
		for (String keyString : refTraceElement.getKeyStringList()) {
			if (!traceTxt.contains(keyString)) { return false; }
		}
		return true;
	}

	private Set<OpenOcdTraceElement> parseReferenceTrace(Element openOcdTraceReferences) {

		// Insertion order keeps file order. The entry type has no equals, so identical entries are
		// never merged.
		Set<OpenOcdTraceElement> setOpenOcdTraceElement = new LinkedHashSet<OpenOcdTraceElement>();
		
		// This search finds trace elements at any depth under the root, in document order.
		NodeList listNodeTraceReference = openOcdTraceReferences.getElementsByTagName(TRACE_NODE);
		
		for (int i = 0; i < listNodeTraceReference.getLength(); ++i) {
			
			Node nodeTrace = listNodeTraceReference.item(i);
			if (nodeTrace.getNodeType() == Node.ELEMENT_NODE) {
				
				OpenOcdTraceElement traceElement = new OpenOcdTraceElement();
				
				Element eTrace = (Element) nodeTrace;
				
				// getAttribute gives an empty string for a missing attribute, so each empty check
				// keeps the default. Boolean.valueOf reads only "true", in any letter case, as
				// true.
				String isEndUserVisibleAttr = eTrace.getAttribute(ISENDUSERVISIBLE_ATTR);
				if (!isEndUserVisibleAttr.isEmpty()) {
					traceElement.setEndUserVisible(Boolean.valueOf(isEndUserVisibleAttr));
				}
				
				String severityAttr = eTrace.getAttribute(SEVERITY_ATTR);
				if (!severityAttr.isEmpty()) {
					traceElement.setSeverity(StatusSeverity.fromString(severityAttr));
				}
				
				String commentAttr = eTrace.getAttribute(COMMENT_ATTR);
				if (!commentAttr.isEmpty()) {
					traceElement.setComment(commentAttr);
				}
				
				//Identify and parse Trace's key strings
				
				NodeList nodelist = eTrace.getChildNodes();
				
				// Only keyStrings elements that are direct children of the trace are read; other
				// children are ignored.
				for(int j = 0; j < nodelist.getLength(); ++j){

				    Node node = nodelist.item(j);
				    
				    if (node != null 
				    		&& node.getNodeType() == Node.ELEMENT_NODE
				    		&& node.getNodeName().equals(KEYSTR_NODE)) {

				    	parseKeyStrings(traceElement, node);

				    }
				}
				
				setOpenOcdTraceElement.add(traceElement);
				
			}
		}
		return setOpenOcdTraceElement;
	}

	private void parseKeyStrings(OpenOcdTraceElement traceElement, Node nodeKeyStrings) {
		
		Element eKeyStrings = (Element) nodeKeyStrings;		
		// Unlike the child scan above, this finds keyString elements at any depth inside
		// keyStrings.
		NodeList listKeyStrings = eKeyStrings.getElementsByTagName(KEYSTR_ELEMENT);
		
		for (int i = 0; i < listKeyStrings.getLength(); ++i) {
			Node nodeKeyString = listKeyStrings.item(i);
			// The text is kept untrimmed, so any surrounding whitespace becomes part of the
			// substring to match.
			traceElement.addKeyString(((Element) nodeKeyString).getTextContent());	
		}
		
	}

}
