/*
 * Parses an XML font description pulled event by event from a raw resource. The info tag creates a
 * font in the engine's font registry, and the common, page, char and kerning tags then fill that
 * font in. The font is registered under its face once the whole document has been read. The info
 * tag must come before the others, since they write into the font it creates; otherwise the null
 * font throws, and the catch turns that into a false result. The three string helpers reduce a
 * path to its last component.
 */
package app.loader;

import android.content.Context;

import app.config.CyririxEngine;
import font.BitmapFont;
import font.FontKerning;
import font.FontPage;
import font.Glyph;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BitmapFontLoader extends FontLoaderBase {

    public BitmapFontLoader(Context ctx, CyririxEngine engine) {
        super(ctx, engine);
    }

    @Override
    public void release() {
        // Adds nothing to the base release, which drops the context and engine references.
        super.release();
    }

    /**
     * Reads a font description from an XML raw resource and builds the font in the font registry.
     * Returns true at once when a font with the same face already exists, and false when
     * createFont returns null or the description cannot be read; a complete font is registered.
     */
    public boolean loadFont(int rId) {
        // this is the font data, load
        InputStream ins = context.getResources().openRawResource(rId);

        // If no info tag appears, the face stays empty and that value is passed to registerFont.
        String fontFace = "";
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            // With namespaces off, getAttributeValue(null, name) matches the plain attribute names
            // used throughout.
            pullParserFactory.setNamespaceAware(false);

            BitmapFont curFont = null;

            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new InputStreamReader(ins));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getEventType first reports START_DOCUMENT, which carries no tag, so it is passed
                // over.
                if (eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) {
                    // Skip
                } else if (eventType == XmlPullParser.START_TAG) {
                    // <info face="BASTE-BB" size="32" bold="0"
                    // italic="0" charset="" unicode="0" stretchH="100"
                    // smooth="1" aa="1" padding="0,0,0,0" spacing="1,1"
                    // outline="0"/>

                    if (parser.getName().equals("info")) {
                        // extract the font name and create the font within the font registry.
                        fontFace = parser.getAttributeValue(null, "face");
                        // is it already there?
                        BitmapFont existingFont = engine.getFontRegistry().getFont(fontFace);
                        if (existingFont != null) {
                            // Returns before reading any other tag, so the registered font is left
                            // exactly as it was.
                            return true;
                        }
                        curFont = engine.getFontRegistry().createFont(fontFace);
                        if (curFont == null) {
                            return false;
                        }
                        // A missing or non-numeric attribute makes parseInt throw
                        // NumberFormatException, which the catch below turns into a false result.
                        curFont.setSize(Integer.parseInt(parser.getAttributeValue(null, "size")));
                    } else if (parser.getName().equals("common")) {
                        // <common lineHeight="32" base="25" scaleW="128"
                        // scaleH="128" pages="1" packed="0" alphaChnl="0"
                        // redChnl="4" greenChnl="4" blueChnl="4"/>
                        int lineHeight = Integer.parseInt(parser.getAttributeValue(null, "lineHeight"));
                        int base = Integer.parseInt(parser.getAttributeValue(null, "base"));
                        int scaleW = Integer.parseInt(parser.getAttributeValue(null, "scaleW"));
                        int scaleH = Integer.parseInt(parser.getAttributeValue(null, "scaleH"));
                        curFont.setLineHeight(lineHeight);
                        curFont.setBase(base);
                        curFont.setScale(scaleW, scaleH);

                    } else if (parser.getName().equals("page")) {
                        //<page id="0" file="BASTE-BB.png"/>
                        FontPage page = new FontPage();
                        page.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                        // Only the base name is kept: "fonts\BASTE-BB.png" splits on the backslash
                        // to "BASTE-BB.png", and then on the first dot to "BASTE-BB".
                        page.file = baseNameOf(parser.getAttributeValue(null, "file"));
                        curFont.addPage(page);
                    } else if (parser.getName().equals("char")) {
                        // <char id="45" x="61" y="12" width="13" height="4" xoffset="3" yoffset="19" xadvance="19" page="0" chnl="0"/>
                        Glyph g = new Glyph();
                        g.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                        g.x = Integer.parseInt(parser.getAttributeValue(null, "x"));
                        g.y = Integer.parseInt(parser.getAttributeValue(null, "y"));
                        g.width = Integer.parseInt(parser.getAttributeValue(null, "width"));
                        g.height = Integer.parseInt(parser.getAttributeValue(null, "height"));
                        g.xOffset = Integer.parseInt(parser.getAttributeValue(null, "xoffset"));
                        g.yOffset = Integer.parseInt(parser.getAttributeValue(null, "yoffset"));
                        g.xAdvance = Integer.parseInt(parser.getAttributeValue(null, "xadvance"));
                        // Holds the id of the page whose image contains this glyph.
                        g.page = Integer.parseInt(parser.getAttributeValue(null, "page"));
                        curFont.addGlyph(g);
                    } else if (parser.getName().equals("kerning")) {
                        // <kerning first="45" second="74" amount="-1"/>
                        FontKerning k = new FontKerning();
                        k.first = Integer.parseInt(parser.getAttributeValue(null, "first"));
                        k.second = Integer.parseInt(parser.getAttributeValue(null, "second"));
                        k.amount = Integer.parseInt(parser.getAttributeValue(null, "amount"));
                        curFont.addKerning(k);
                    }
                }
                eventType = parser.next();
            }
            // Reached only after END_DOCUMENT, so the font already holds every page, glyph and
            // kerning pair when it is registered.
            return engine.getFontRegistry().registerFont(fontFace);
        } catch (Exception ex) {
            // The exception is swallowed here and control falls through to return false.
            ex.printStackTrace();
        }

        // only reached when parsing failed
        return false;
    }

    public String baseNameOf(String s) {
        // The regex matches a single backslash; a string without one splits to a single element,
        // so it is split again on forward slashes. For "a\b/c.png" only the backslash split
        // applies, giving "b/c.png".
        String[] parts = s.split("\\\\");
        if (parts.length == 1) {
            parts = s.split("/");
        }
        String fNam = parts[parts.length - 1];
        // Keeps the text before the first dot, so "font.v2.png" gives "font".
        fNam = fNam.split("\\.")[0];
        return fNam;
    }

    public String normalizeFontName(String s) {
        String[] parts = s.split("\\\\");
        if (parts.length == 1) {
            parts = s.split("/");
        }
        String fNam = parts[parts.length - 1];
        fNam = fNam.split("\\.")[0];
        // For "BASTE-BB_0.png", the base name "BASTE-BB_0" becomes "BASTEBB0", then "BASTEBBo",
        // then "bastebbo".
        fNam = fNam.replace("-", "").replace("_", "").replace("0", "o").toLowerCase();
        return fNam;
    }

    public String fileNameOf(String s) {
        String[] parts = s.split("\\\\");
        if (parts.length == 1) {
            parts = s.split("/");
        }
        String fNam = parts[parts.length - 1];
        // Unlike baseNameOf, this keeps the extension: "fonts/a.png" gives "a.png".
        return fNam;
    }

}
