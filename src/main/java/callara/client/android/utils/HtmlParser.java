/*
 * Converts an HTML string into styled text, adding styles that Html.fromHtml does not apply on its
 * own. fromHtml first inserts em spaces after paragraphs that have a text-indent, renders the
 * result with Html.fromHtml, and then scans the same markup with regexes for span tags. For each
 * span it records the font size, rgb colors, underline and line-through in an Element, along with
 * where its text starts in the rendered output. Those Elements are then set on the rendered
 * builder as size, color, underline and strikethrough spans. Only inline styles written in the
 * exact forms the patterns expect are recognized.
 */
package callara.client.android.utils;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {
    public static final String SPACE = "\u2003";
    public static final String BACKGROUND_COLOR = "background-color";
    public static final String COLOR = "color";
    public static final String UNDER_LINE = "text-decoration: underline;";
    public static final String LINE_THROUGH = "text-decoration: line-through;";

    /**
     * Matches an opening p tag whose attributes contain a whole-number em text-indent, capturing
     * the number. No slash may appear before the indent, and the match ends at the tag's closing
     * angle bracket.
     */
    private static final Pattern indentPattern = Pattern.compile("<p\\s[^/]+text-indent:\\s(\\d+)em[^/>]*>");
    /**
     * Captures an opening span tag with attributes and the plain text right after it, up to the
     * next tag. Empty spans and any text after a nested tag are not captured.
     */
    private static final Pattern spanPattern = Pattern.compile("(<span\\s+[^/]*?>)([^<>]+)");
    private static final Pattern sizePattern = Pattern.compile("font-size:\\s?(\\d+)px;");
    /**
     * Group 1 is color or background-color. The required leading space or quote stops the color
     * inside background-color from matching again on its own.
     */
    private static final Pattern colorPattern = Pattern.compile("[\\s\"]((background-)?color):\\s?rgb\\(([^)]+)\\);");

    /**
     * Appends one em space per em of indent right after each matching p tag, so 2em becomes two
     * U+2003 characters at the start of the paragraph. Tags with a zero or unparseable indent get
     * no replacement call and are copied unchanged by the next appendReplacement or appendTail.
     */
    private static String handleIndent(String htmlContent) {
        Matcher indentMatcher = indentPattern.matcher(htmlContent);
        final StringBuffer indentBuffer = new StringBuffer();
        while (indentMatcher.find()) {
            int indentNum = 0;
            try {
                indentNum = Integer.parseInt(indentMatcher.group(1));
            } catch (NumberFormatException e) {
            }

            if (indentNum > 0) {
                StringBuilder indentText = new StringBuilder();
                for (int i=0; i<indentNum; i++) {
                    indentText.append(SPACE);
                }
                String value = indentMatcher.group();
                String indentValue = value + indentText;

                indentMatcher.appendReplacement(indentBuffer,
                        Matcher.quoteReplacement(indentMatcher.group().replace(value, indentValue)));
            }
        }
        indentMatcher.appendTail(indentBuffer);
        return indentBuffer.toString();
    }

    /**
     * Style read from one span. A zero in fontSize or a color field means not set, and index is
     * the offset of value in the rendered text.
     */
    public static class Element {
        String value;
        int fontSize;
        int textColor;
        int backgroundColor;
        boolean hasUnderLine;
        boolean hasLineThrough;
        int index;

        @Override
        public String toString() {
            return "value=" + value + "\nfontSize=" + fontSize
                    + "\ntextColor=" + textColor
                    + "\n";
        }
    }

    private static void parseSpan(Element element, String span) {
        Matcher sizeMatcher = sizePattern.matcher(span);
        if (sizeMatcher.find()) {
            try {
                element.fontSize = Integer.parseInt(sizeMatcher.group(1));
            } catch (NumberFormatException e) {
            }
        }

        Matcher colorMatcher = colorPattern.matcher(span);
        // Every color declaration is applied in order, so a later one of the same kind wins. A
        // value without exactly three components, such as rgba, leaves color 0, which later counts
        // as unset; non-numeric parts are skipped by the catch. For example, rgb(255, 0, 0) gives
        // 0xFFFF0000.
        while (colorMatcher.find()) {
            try {
                String[] rgbArray = colorMatcher.group(3).replace(" ", "").split(",");
                int color = 0;
                if (rgbArray.length == 3) {
                    int red = Integer.parseInt(rgbArray[0]);
                    int green = Integer.parseInt(rgbArray[1]);
                    int blue = Integer.parseInt(rgbArray[2]);
                    color = Color.argb(0xff, red, green, blue);
                }
                String attr = colorMatcher.group(1);
                if (!TextUtils.isEmpty(attr)) {
                    if (attr.equals(BACKGROUND_COLOR)) {
                        element.backgroundColor = color;
                    } else if (attr.equals(COLOR)) {
                        element.textColor = color;
                    }
                }
            } catch (NumberFormatException e) {
            }
        }

        element.hasUnderLine = span.contains(UNDER_LINE);
        element.hasLineThrough = span.contains(LINE_THROUGH);
    }

    private static List<Element> parse(String htmlContent) {
        List<Element> elements = new ArrayList<Element>();

        final StringBuffer soFarSb = new StringBuffer();
        Matcher matcher = spanPattern.matcher(htmlContent);
        while (matcher.find()) {
            String span = matcher.group(1);
            String value = matcher.group(2);

            // Copies the text since the previous match plus this match unchanged, so soFarSb holds
            // the markup from the start through this span's text. No appendTail is needed because
            // only this prefix is used.
            matcher.appendReplacement(soFarSb, Matcher.quoteReplacement(matcher.group()));

            Element element = new Element();
            element.value = Html.fromHtml(value).toString();
            // The rendered prefix ends with this span's text, so lastIndexOf points at this
            // occurrence rather than at an earlier duplicate.
            element.index = Html.fromHtml(soFarSb.toString()).toString().lastIndexOf(element.value);
            if (!TextUtils.isEmpty(span)) {
                parseSpan(element, span);
            }

            elements.add(element);
        }

        return elements;
    }

    private static void addUnSupportSpans(SpannableStringBuilder spannableBuilder, List<Element> elements) {
        String spannableStringStr = spannableBuilder.toString();
        if (elements != null) {
            for (Element e : elements) {
                int start = e.index;
                int end = start + e.value.length();
                //check correction
                String scheckdStr = (start >= 0 && end <= spannableStringStr.length())
                        ? spannableStringStr.substring(start, end) : null;
                // If the recorded index does not hold the same text in the final builder, the
                // lookup falls back to the first occurrence of the text anywhere.
                if (!e.value.equals(scheckdStr)) {
                    start = spannableStringStr.indexOf(e.value);
                    end = start + e.value.length();
                }
                if (start < 0 || end >= spannableStringStr.length()) {
                    continue;
                }

                if (e.fontSize > 0) {
                    // Sizes are relative to 14 px, so font-size: 21px gives a 1.5 scale.
                    spannableBuilder.setSpan(new RelativeSizeSpan((float) ((double) e.fontSize/14)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (e.textColor != 0) {
                    spannableBuilder.setSpan(new ForegroundColorSpan(e.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (e.backgroundColor != 0) {
                    spannableBuilder.setSpan(new BackgroundColorSpan(e.backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (e.hasUnderLine) {
                    spannableBuilder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (e.hasLineThrough) {
                    spannableBuilder.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * 解析Html
     *
     * @param htmlContent
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder fromHtml(String htmlContent) {
        if (!TextUtils.isEmpty(htmlContent)) {
            htmlContent = handleIndent(htmlContent);
            // Relies on Html.fromHtml returning a SpannableStringBuilder, so spans can be added
            // and the text shortened in place.
            SpannableStringBuilder spannableBuilder = (SpannableStringBuilder) Html.fromHtml(htmlContent);
            if (spannableBuilder.length() > 0) {
                // Drops the last rendered character, so index checks in addUnSupportSpans run
                // against the shortened text.
                spannableBuilder.delete(spannableBuilder.length() - 1, spannableBuilder.length());
            }

            // Parses the indent-processed markup, so the rendered prefixes used for indexes
            // contain the same em spaces as the builder.
            List<Element> elements = parse(htmlContent);
            addUnSupportSpans(spannableBuilder, elements);
            return spannableBuilder;
        }
        // Null or empty input returns null rather than an empty builder.
        return null;
    }
}
