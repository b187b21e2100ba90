/*
 * Accumulates error entries in call order, each a trimmed code plus trimmed parameter messages,
 * and echoes each new one to the optional LogsFile or else to standard output. Readers pick
 * entries by position: the code and the plain and XML messages use the newest entry, while the
 * HTML message and the parameter lookup use the oldest. addParam extends the newest entry.
 */
package cat.lib.errors;

import cat.lib.files.LogsFile;
import cat.lib.utils.StringUtils;

import java.util.Vector;

public class ErrorEx {
	private Vector errorList = null;			//Llista amb els items amb els errors
	private LogsFile logs = null;				//Objecte opcional per a mostrar els errors al fitxer de logs

	public ErrorEx() {
		errorList = new Vector();
	}
	
	public ErrorEx(LogsFile _logs) {
		errorList = new Vector();
		logs = _logs;
	}
	
	public String toString() {
		return getXmlErrorMessage();
	}
	
	/**
	 * A null code records and logs nothing; a null params array gives an entry with no messages.
	 */
	public void setError(String errorCode, String... params) {
		if (errorCode != null) {
			ErrorItem e = new ErrorItem();
			e.setErrorCode(errorCode.trim());
			if (params != null)
				for (int i=0; i<params.length; i++) {
					e.addErrorMsg(params[i].trim());
				}
			errorList.add(e);
			if (logs != null) {
				logs.error(e.getErrorMessage());
			} else System.out.println(e.getErrorMessage());
		}
	}
	
	public void setLogsFile(LogsFile _logs) {
		logs = _logs;
	}
	
	public String getError() {
		ErrorItem e;
		// Newest entry wins; null when nothing has been recorded.
		e = errorList.isEmpty() ? null : (ErrorItem)errorList.lastElement();
		if (e != null) {
			return e.getErrorCode();
		};
		return null;
	}
	
	public String getErrorMessage(boolean all) {
		ErrorItem e;
		StringBuilder message = new StringBuilder();
		
		if(errorList.size() > 0) {
			int i;
			// all=false starts at the last index, so only the newest entry is appended; e.g. with
			// three entries, i starts at 2.
			i = all ? 0 : errorList.size()-1;
			for(;i < errorList.size(); i++) {
				e = (ErrorItem)errorList.get(i);
				message.append(e.getErrorMessage());
			}
		}
		return message.toString();
	}
	
	public String getErrorMessage() {
		return getErrorMessage(false);
	}

	public String getHtmlErrorMessage(boolean all) {
		ErrorItem e;
		StringBuilder message = new StringBuilder();
		
		boolean found = false;
		
		if(errorList.size() > 0) {
			// Unlike the plain and XML forms, all=false stops after index 0, so the oldest entry
			// is returned.
			for(int i = 0;(i < errorList.size()) && !found; i++) {
				e = (ErrorItem)errorList.get(i);
				message.append(e.getHtmlErrorMessage());
				if(!all) {
					found = true;
				}
			}
		}
		return message.toString();
	}
	
	public String getHtmlErrorMessage() {
		return getHtmlErrorMessage(false);
	}

	public String getXmlErrorMessage(boolean all) {
		ErrorItem e;
		StringBuilder message = new StringBuilder();
		
		if(errorList.size() > 0) {
			int i;
			i = all ? 0 : errorList.size()-1;
			for(;i < errorList.size(); i++) {
				e = (ErrorItem)errorList.get(i);
				message.append(e.getXmlErrorMessage());
			}
		} else {
			// An empty list is reported as an OK result rather than empty text.
			message.append("<result>OK</result>");
		}
		return message.toString();
	}

	public String getXmlErrorMessage() {
		return getXmlErrorMessage(false);
	}

    public String getErrorParam(String errorCode) {
	ErrorItem e;

	e = errorList.isEmpty() ? null : (ErrorItem)errorList.firstElement();

	if(e != null) {
	    return StringUtils.notNull(e.getErrorParam(errorCode)).trim();
	}
	
	return StringUtils.notNull(null).trim();		
    }
	
	
	public void clearErrors() {
		errorList.clear();
	}

	public void addError(String errorCode, String... params) {
		setError(errorCode, params);
	}
	public void addParam(String param) {
	ErrorItem e;
		
		// Appends to the newest entry; with no entries the param is dropped.
		e = errorList.isEmpty() ? null : (ErrorItem)errorList.lastElement();
		if (e != null) e.addErrorMsg(param.trim());
	}
}
