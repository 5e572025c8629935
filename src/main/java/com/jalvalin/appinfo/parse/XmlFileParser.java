/*
 * Turns a compiled XML file inside an APK back into indented XML text, using the platform
 * AssetManager and XmlResourceParser. parseApkFile registers the APK path through a reflective
 * addAssetPath call, then walks every token. It appends tags, attributes, text and comments to a
 * StringBuilder and records SpanText ranges for coloring. Node objects hold the state of each
 * element, so the '>' of an opening tag is written lazily, only once a child or text shows up.
 * setLineSpace and setMarkColor are chained toggles to set before parsing, and parseApplication
 * first resolves an installed package to its APK path.
 */
package com.jalvalin.appinfo.parse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XML分析，使用系统的API
 */

public class XmlFileParser {

    private static final String TAG = XmlFileParser.class.getSimpleName();

    private static final String NAMESPACE_ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String NAMESPACE_APP = "http://schemas.android.com/apk/res-auto";
    private static final String NAMESPACE_TOOLS = "http://schemas.android.com/tools";

    /**
     * Colors for each span category; they only reach the output when markColor is on.
     */
    private static final int COLOR_TAG = Color.parseColor("#000080");
    private static final int COLOR_ATTR_PREFIX = Color.parseColor("#660E7A");
    private static final int COLOR_ATTR_NAME = Color.parseColor("#0000ff");
    private static final int COLOR_ATTR_VALUE = Color.parseColor("#008000");
    private static final int COLOR_COMMENT = Color.parseColor("#808080");

    /**
     * A static map shared by every instance, which each constructor fills again with the same
     * three entries. An attribute whose namespace is not a key is printed without a prefix.
     */
    private static final Map<String, String> mNamespaces = new HashMap<>();

    /**
     * When true, an extra newline follows each element that gets closed.
     */
    private boolean lineSpace = false;
    /**
     * When true, parseApkFile returns a SpannableString with colored spans; otherwise it returns
     * the plain StringBuilder.
     */
    private boolean markColor = false;

    private Context mContext;

    public XmlFileParser(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        mNamespaces.put(NAMESPACE_ANDROID, "android");
        mNamespaces.put(NAMESPACE_TOOLS, "tools");
        mNamespaces.put(NAMESPACE_APP, "app");
    }

    public CharSequence parseApkFile(String apkPath, String xmlPath) {
        XmlResourceParser parser = null;
        try {
            AssetManager assetManager = mContext.getApplicationContext().getAssets();
            Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
            method.setAccessible(true);
            // addAssetPath returns a cookie, and 0 means the path was not added. The cookie is
            // later passed to openXmlResourceParser, so xmlPath is looked up in this APK.
            int cookie = (int) method.invoke(assetManager, apkPath);
            if (cookie == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            List<SpanText> spanTextList = new ArrayList<>();
            // Keyed by tag name plus NUL plus parser depth, so an END_TAG finds the Node its
            // START_TAG created. A later sibling with the same name and depth replaces the entry
            // only after the earlier one has closed.
            Map<String, Node> openNodeMap = new HashMap<>();
            parser = assetManager.openXmlResourceParser(cookie, xmlPath);

            Node node = null;

            // A counter of its own, raised at each START_TAG and lowered at each END_TAG; it
            // drives indentation through makeIndent.
            int depth = 0;

            int eventType = parser.getEventType();

            // nextToken is used rather than next, so comments, CDATA and other tokens are reported
            // too.
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.nextToken()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        // A child start tag writes the parent's pending '>' if no text has done so
                        // already. It also marks the parent as having sub tags, so the parent's
                        // END_TAG writes a full closing tag.
                        if (node != null && node.isTagOpen && !node.hasText) {
                            spanTextList
                                    .add(new SpanText(sb.length(), sb.length() + 1, COLOR_TAG));
                            sb.append(">").append("\n");
                            node.hasSubTag = true;
                        }
                        depth++;
                        node =
                                new Node(parser.getName(), parser.getDepth(),
                                        parser.isEmptyElementTag(),
                                        parser.getAttributeCount());
                        openNodeMap.put(parser.getName() + '\0' + parser.getDepth(), node);
                        // Every tag except the first starts on a new line.
                        if (sb.length() > 0) {
                            sb.append('\n');
                        }
                        sb.append(makeIndent(depth));
                        // The span covers '<' plus the name, so a name of 12 characters gives a
                        // span of 13.
                        spanTextList.add(new SpanText(sb.length(),
                                sb.length() + 1 + node.name.length(), COLOR_TAG));
                        sb.append('<');
                        sb.append(node.name);
                        // A single attribute stays on the tag line after a space. Two or more
                        // attributes each go on their own line, indented one level deeper.
                        if (node.attrCount > 0) {
                            if (node.attrCount == 1) {
                                sb.append(' ');
                            } else {
                                sb.append('\n');
                            }

                            for (int i = 0; i < node.attrCount; i++) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                String namespace = parser.getAttributeNamespace(i);
                                if (node.attrCount > 1) {
                                    sb.append(makeIndent(depth + 1));
                                }
                                String prefix = mNamespaces.get(namespace);
                                if (prefix == null) {
                                    spanTextList.add(new SpanText(sb.length(),
                                            sb.length() + name.length() + 1,
                                            COLOR_ATTR_NAME));
                                    sb.append(name).append('=');
                                } else {
                                    spanTextList.add(new SpanText(sb.length(),
                                            sb.length() + prefix.length() + 1,
                                            COLOR_ATTR_PREFIX));
                                    sb.append(prefix + ":");
                                    spanTextList.add(new SpanText(sb.length(),
                                            sb.length() + name.length() + 1,
                                            COLOR_ATTR_NAME));
                                    sb.append(name).append('=');
                                }
                                // The value span includes both quotes, so the value wrap gives a
                                // span of length 6.
                                spanTextList.add(new SpanText(sb.length(),
                                        sb.length() + ("\"" + value + "\"").length(),
                                        COLOR_ATTR_VALUE));
                                sb.append('"').append(value).append('"');
                                if (node.attrCount > 1 && i != node.attrCount - 1) {
                                    sb.append('\n');
                                }
                            }
                        }
                        // An element reported as empty is closed at once with "/>". Its END_TAG
                        // then finds isTagOpen false, writes nothing, and only lowers depth.
                        if (node.isEmptyTag) {
                            spanTextList.add(new SpanText(sb.length(),
                                    sb.length() + 2, COLOR_TAG));
                            sb.append("/>");
                            node.isTagOpen = false;
                            node.hasSubTag = false;
                            if (lineSpace) {
                                sb.append('\n');
                            }
                        }

                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        Node openNode = openNodeMap.get(parser.getName() + '\0' + parser.getDepth());
                        // An element with children or text gets a full closing tag on its own
                        // line. An element with neither is closed with " />", and its span starts
                        // one character later to skip the space.
                        if (openNode.isTagOpen) {
                            if (openNode.hasSubTag || openNode.hasText) {
                                sb.append('\n');
                                // depth still equals this element's own level here, because it is
                                // lowered only after the tag is written.
                                sb.append(makeIndent(depth));
                                spanTextList.add(new SpanText(sb.length(),
                                        sb.length() + 3 + parser.getName().length(), COLOR_TAG));
                                sb.append("</").append(parser.getName()).append(">");
                            } else {
                                spanTextList
                                        .add(new SpanText(sb.length() + 1, sb.length() + 1 + 2,
                                                COLOR_TAG));
                                sb.append(" />");
                            }
                            if (lineSpace) {
                                sb.append('\n');
                            }
                            openNode.isTagOpen = false;
                        }
                        depth--;
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        // Text before any start tag is ignored. The first text of a still open
                        // tag writes its '>', and whitespace-only text adds only that '>'.
                        if (node != null) {
                            if (node.isTagOpen && !node.hasSubTag && !node.hasText) {
                                spanTextList
                                        .add(new SpanText(sb.length(), sb.length() + 1, COLOR_TAG));
                                sb.append('>');
                            }
                            if (!parser.isWhitespace()) {
                                sb.append(parser.getText());
                            }
                            // node is the most recently started element, which may already be
                            // closed. If it has more than one attribute, a newline follows the
                            // text.
                            if (node.attrCount > 1) {
                                sb.append('\n');
                            }
                            node.hasText = true;
                        }
                        break;
                    }
                    case XmlPullParser.COMMENT: {
                        // A comment goes on its own line, one level deeper than the current depth.
                        // The extra 9 characters in its span cover "<!-- " and " -->".
                        sb.append('\n');
                        sb.append(makeIndent(depth + 1));
                        spanTextList.add(new SpanText(sb.length(),
                                sb.length() + 9 + parser.getText().length(), COLOR_COMMENT));
                        sb.append("<!-- ").append(parser.getText()).append(" -->");
                        break;
                    }
                    case XmlPullParser.CDSECT: {
                        Log.i(TAG, "CDATA: " + parser.getText());
                        break;
                    }
                    default: {
                        Log.i(TAG, "event: " + eventType);
                    }
                }
            }

            // Each recorded range becomes a ForegroundColorSpan with SPAN_EXCLUSIVE_INCLUSIVE
            // flags.
            if (markColor) {
                SpannableString spannableString = new SpannableString(sb);

                for (SpanText spanText : spanTextList) {
                    ForegroundColorSpan span =
                            new ForegroundColorSpan(spanText.color);
                    spannableString
                            .setSpan(span, spanText.start, spanText.end,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                return spannableString;
            } else {
                return sb;
            }

        } catch (Exception e) {
            // Any exception, from reflection, lookup or parsing, is logged and leads to a null
            // return; finally still closes the parser.
            e.printStackTrace();
            Log.i(TAG, e.toString());

        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }

    public CharSequence parseApplication(String pkgName, String xmlPath) {
        // Returns null when the package is not installed.
        String apkPath = getApkFileFromPackageName(pkgName);
        if (apkPath != null) {
            return parseApkFile(apkPath, xmlPath);
        }
        return null;
    }

    private String makeIndent(int depth) {
        // Gives four spaces per level above 1, so depth 1 yields "" and depth 3 yields 8 spaces. A
        // depth of 0 or less also yields "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < (depth - 1) * 4; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    public XmlFileParser setLineSpace(boolean lineSpace) {
        // Returns this so the setters can be chained.
        this.lineSpace = lineSpace;
        return this;
    }

    public XmlFileParser setMarkColor(boolean markColor) {
        this.markColor = markColor;
        return this;
    }

    private String getApkFileFromPackageName(String pkgName) {
        // Gives the installed package's sourceDir. It returns null, after printing the stack
        // trace, when the package is not found.
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo != null) {
            return applicationInfo.sourceDir;
        }
        return null;
    }

    public boolean isAppInstalled(String pkgName) {
        try {
            // Only the absence of NameNotFoundException is checked; the returned info itself is
            // not used.
            mContext.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * isTagOpen stays true until the element is closed with "/>", " />" or a closing tag.
     * hasSubTag and hasText decide which of those forms END_TAG writes.
     */
    private class Node {
        String name;
        int depth;
        boolean isTagOpen = true;
        boolean hasSubTag;
        boolean hasText;

        boolean isEmptyTag;
        int attrCount;

        public Node(String name, int depth, boolean isEmptyTag, int attrCount) {
            this.name = name;
            this.depth = depth;
            this.isEmptyTag = isEmptyTag;
            this.attrCount = attrCount;
        }
    }

    /**
     * A range [start, end) in the output builder, together with the color to paint it.
     */
    private class SpanText {
        int start;
        int end;
        int color;

        public SpanText(int start, int end, int color) {
            this.start = start;
            this.end = end;
            this.color = color;
        }
    }
}
