package cat.lib.errors;

import cat.lib.utils.StringUtils;

import java.util.Vector;

/**
 * One error: its code and its messages, written as "NAME: value".
 */
public class ErrorItem {
	private String errorCode = null;			//Codi de l'error
	private Vector errorMsg = new Vector();		//Missatges de l'error

	public void setErrorCode(String _errorCode) {
		errorCode = _errorCode;
	}

	public void addErrorMsg(String msg) {
		errorMsg.add(msg);
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * The code, then each message on a line of its own.
	 */
	public String getErrorMessage() {
		StringBuilder message = new StringBuilder(StringUtils.notNull(errorCode));
		for (int i = 0; i < errorMsg.size(); i++)
			message.append("\n").append(errorMsg.get(i));
		return message.append("\n").toString();
	}

	public String getHtmlErrorMessage() {
		StringBuilder message = new StringBuilder("<p><b>" + escape(errorCode) + "</b>");
		for (int i = 0; i < errorMsg.size(); i++)
			message.append("<br/>").append(escape((String) errorMsg.get(i)));
		return message.append("</p>").toString();
	}

	public String getXmlErrorMessage() {
		StringBuilder message = new StringBuilder("<error><code>" + escape(errorCode) + "</code>");
		for (int i = 0; i < errorMsg.size(); i++)
			message.append("<message>").append(escape((String) errorMsg.get(i))).append("</message>");
		return message.append("</error>").toString();
	}

	/**
	 * The value of the first message named "paramName: value", or null when there is none.
	 */
	public String getErrorParam(String paramName) {
		for (int i = 0; i < errorMsg.size(); i++) {
			String msg = (String) errorMsg.get(i);
			int pos = StringUtils.charPos(msg, ':');
			if (pos != -1 && StringUtils.copy(msg, 0, pos).trim().equalsIgnoreCase(paramName))
				return StringUtils.copy(msg, pos + 1, -1);
		}
		return null;
	}

	private static String escape(String text) {
		return StringUtils.notNull(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
