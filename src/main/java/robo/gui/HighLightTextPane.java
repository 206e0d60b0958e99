/*
 * Draws a text pane whose unselected text is colored by an ordered list of regex-and-color styles,
 * with any unmatched text in a default color. The pane installs an editor kit whose view factory
 * builds a PlainView subclass for each element. On every paint, that view's drawUnselectedText
 * matches the styles against the range being drawn and uses the fill and any helpers to track
 * which characters are already claimed. The default style shares its color with the pane's
 * foreground, and setForeground keeps the two in step.
 */
package robo.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;

/**
 *
 * Highlights text by supplying {@link PatternStyle}s. The document sets the
 * "__EndOfLine__" property and enables i18n.
 */
public class HighLightTextPane extends BasicTextPane {
    /**
     * Order matters, because earlier styles win where matches overlap. getPatternStyles returns
     * this list itself, so edits made through it change later painting.
     */
    ArrayList<PatternStyle> patternStyles;
    /**
     * Style that is used for text that doesn't match one of the rules
     */
    public PatternStyle defaultPatternStyle;

    private static final long serialVersionUID = 6270183148379328084L;

    protected boolean lineWrap;

    /**
     * Constructor methods
     */
    public HighLightTextPane() {
        this(new ArrayList<PatternStyle>());
    }

    public HighLightTextPane(PatternStyle... patternStyles) {
        this(Arrays.asList(patternStyles));
    }

    public HighLightTextPane(Collection<PatternStyle> patternStyles) {
        super(new HTMLDocument());
        // The default style's empty pattern is never matched. Only its color is used, and it
        // starts as the current foreground.
        setDefaultPatternStyle(new PatternStyle("", getForeground()));
        setPatternStyles(patternStyles);
        // The kit is registered before setContentType, so switching to text/html picks up this
        // kit. Its new document gets the properties.
        setEditorKitForContentType("text/html", new HLEditorKit());
        setContentType("text/html");
        getDocument().putProperty("__EndOfLine__", "\n");
        getDocument().putProperty("i18n", Boolean.TRUE);
    }

    public ArrayList<PatternStyle> getPatternStyles() {
        return patternStyles;
    }

    /**
     * The collection is copied, so later changes to the argument don't affect highlighting.
     */
    public void setPatternStyles(Collection<PatternStyle> patternStyles) {
        this.patternStyles = new ArrayList<PatternStyle>(patternStyles);
    }

    public PatternStyle getDefaultPatternStyle() {
        return defaultPatternStyle;
    }

    public void setDefaultPatternStyle(PatternStyle defaultPatternStyle) {
        this.defaultPatternStyle = defaultPatternStyle;
    }

    /**
     * Swing can call setForeground during superclass construction, before the default style
     * exists, hence the null check.
     */
    public void setForeground(Color fg) {
        super.setForeground(fg);
        if (defaultPatternStyle != null)
            defaultPatternStyle.color = fg;
    }

    public class HLEditorKit extends StyledEditorKit {
        private static final long serialVersionUID = 2969169649596107757L;

        private ViewFactory hlViewFactory;

        public HLEditorKit() {
            hlViewFactory = new HLViewFactory();
        }

        public ViewFactory getViewFactory() {
            return hlViewFactory;
        }

        public String getContentType() {
            return "text/plain";
        }
    }

    public class HLViewFactory implements ViewFactory {
        public View create(Element element) {
            return new HLView(element);
        }

        public class HLView extends PlainView {

            public HLView(Element element) {
                super(element);
                // Each new view sets the document's tab size to 4 characters.
                getDocument().putProperty("tabSize", 4);
            }

            /**
             * Styles are tried in list order, and within a style in match order. A match is kept
             * only if none of its characters are already claimed, so the first style to touch a
             * character wins it and an overlapping later match is dropped whole. Kept matches are
             * drawn in start order, with the gaps between them in the default color. Example: for
             * "if x" with one style matching "if", [0,2) is drawn in that style's color and " x"
             * [2,4) in the default color.
             */
            protected int drawUnselectedText(Graphics graphics, int x, int y, int startOffset, int endOffset) throws BadLocationException {
                Document doc = getDocument();
                String text = doc.getText(startOffset, endOffset - startOffset);
                // One flag per character of the range; index 0 corresponds to startOffset.
                boolean[] done = new boolean[text.length()];
                Segment segment = getLineBuffer();
                SortedMap<Integer, Integer> startMap = new TreeMap<Integer, Integer>();
                SortedMap<Integer, PatternStyle> styleMap = new TreeMap<Integer, PatternStyle>();
                for (PatternStyle style : patternStyles) {
                    Matcher matcher = style.pattern.matcher(text);
                    // Zero-length matches claim no character, so they are skipped.
                    while (matcher.find()) {
                        if (matcher.end() > matcher.start() && !any(done, matcher.start(), matcher.end())) {
                            startMap.put(matcher.start(), matcher.end());
                            styleMap.put(matcher.start(), style);
                            fill(done, true, matcher.start(), matcher.end());
                        }
                    }
                }
                // i is the end of the last drawn piece, relative to startOffset. x moves right
                // with each piece and is returned as the end position.
                int i = 0;
                Graphics2D g2 = (Graphics2D) graphics;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                for (Map.Entry<Integer, Integer> entry : startMap.entrySet()) {
                    int start = entry.getKey(), end = entry.getValue();
                    if (i < start) {
                        g2.setColor(defaultPatternStyle.color);
                        // Fills the view's shared line buffer with just the gap before this match.
                        doc.getText(startOffset + i, start - i, segment);
                        x = Utilities.drawTabbedText(segment, x, y, (Graphics) g2, this, i);
                    }
                    PatternStyle style = styleMap.get(start);
                    g2.setColor(style.color);
                    i = end;
                    doc.getText(startOffset + start, i - start, segment);
                    x = Utilities.drawTabbedText(segment, x, y, (Graphics) g2, this, start);
                }
                // Draws any text after the last match in the default color; when nothing matched,
                // this is the whole range.
                if (i < text.length()) {
                    g2.setColor(defaultPatternStyle.color);
                    doc.getText(startOffset + i, text.length() - i, segment);
                    x = Utilities.drawTabbedText(segment, x, y, (Graphics) g2, this, i);
                }

                return x;
            }

            /**
             * PlainView draws the selection itself, so selected text shows without style colors.
             */
            protected int drawSelectedText(Graphics graphics, int x, int y, int startOffset, int endOffset) throws BadLocationException {
                return super.drawSelectedText(graphics, x, y, startOffset, endOffset);
            }
        }
    }

    /**
     * Ranges are half-open: from is included and to is not.
     */
    protected void fill(boolean[] bs, boolean v, int from, int to) {
        for (int i = from; i < to; i++) bs[i] = v;
    }

    protected boolean any(boolean[] bs, int from, int to) {
        for (int i = from; i < to; i++)
            if (bs[i]) return true;
        return false;
    }

    /**
     * A {@link Pattern} and {@link Color} in which a part of text should be highlighted.
     */
    public static class PatternStyle {
        protected Pattern pattern;
        protected Color color;

        public PatternStyle(Pattern pattern, Color color) {
            this.pattern = pattern;
            this.color = color;
        }

        public PatternStyle(String pattern, Color color) {
            this.pattern = Pattern.compile(pattern);
            this.color = color;
        }

        /**
         * Equality and hash use only the pattern and ignore the color. Pattern doesn't override
         * equals, so two styles compiled separately from the same regex are unequal.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PatternStyle)) return false;

            PatternStyle that = (PatternStyle) o;

            return pattern != null ? pattern.equals(that.pattern) : that.pattern == null;
        }

        public int hashCode() {
            return (pattern != null ? pattern.hashCode() : 0);
        }

    }
}
