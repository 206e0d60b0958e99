/*
 * The text pane that the script editor builds on: a JTextPane on a given document, with find and
 * find next. A search selects its match; find next goes on after the selection and wraps around
 * to the start.
 */
package robo.gui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

public class BasicTextPane extends JTextPane {

	private Pattern searchPattern;

	public BasicTextPane(Document doc) {
		super((StyledDocument) doc);
	}

	/**
	 * Selects the first match; false when there is none, the text is empty or the regular
	 * expression is invalid.
	 */
	public boolean find(String text, boolean regex, boolean caseSensitive, boolean wholeWords) {
		searchPattern = null;
		if (text.isEmpty()) {
			return false;
		}
		String p = regex ? text : Pattern.quote(text);
		if (wholeWords) {
			p = "\\b(?:" + p + ")\\b";
		}
		try {
			searchPattern = Pattern.compile(p, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		} catch (PatternSyntaxException e) {
			return false;
		}
		return findFrom(0);
	}

	public boolean findNext() {
		return searchPattern != null && (findFrom(getSelectionEnd()) || findFrom(0));
	}

	private boolean findFrom(int from) {
		Document doc = getDocument();
		try {
			Matcher m = searchPattern.matcher(doc.getText(0, doc.getLength()));
			while (m.find(from)) {
				if (m.end() > m.start()) {
					select(m.start(), m.end());
					getCaret().setSelectionVisible(true);
					return true;
				}
				from = m.end() + 1;
				if (from > doc.getLength()) break;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return false;
	}
}
