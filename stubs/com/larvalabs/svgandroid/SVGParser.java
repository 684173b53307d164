/*
 * Stand-in for the outside SVG parser that DEBitmapFactory calls: a small working replacement
 * written from its callers that hands parsing and drawing to AndroidSVG (com.caverock:androidsvg)
 * and applies SVGChangeColors to the colours of the SVG (see README.md, stubs/).
 */
package com.larvalabs.svgandroid;

import android.content.res.AssetManager;
import android.graphics.RectF;

import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {
    private static final Pattern HEX_COLOR = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})\\b");

    public static SVG getSVGFromAsset(AssetManager assets, String name) throws IOException {
        return getSVGFromAsset(assets, name, null);
    }

    public static SVG getSVGFromAsset(AssetManager assets, String name, int fromColor, int toColor) throws IOException {
        return getSVGFromAsset(assets, name, new SVGChangeColors(fromColor, toColor));
    }

    /** A null changeColors changes no colour. */
    public static SVG getSVGFromAsset(AssetManager assets, String name, SVGChangeColors changeColors) throws IOException {
        String text;
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            text = out.toString(StandardCharsets.UTF_8.name());
        }
        if (changeColors != null)
            text = changeColors(text, changeColors);
        try {
            com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromString(text);
            float width = svg.getDocumentWidth();
            float height = svg.getDocumentHeight();
            // With no declared size the viewBox is used, whereas svg-android takes bounds from an
            // element the SVG marks as bounds and otherwise leaves them null.
            RectF bounds = (width > 0 && height > 0) ? new RectF(0, 0, width, height) : svg.getDocumentViewBox();
            return new SVG(svg.renderToPicture(), bounds);
        } catch (SVGParseException e) {
            // A parse failure becomes a checked IOException here, while svg-android throws its own
            // unchecked SVGParseException.
            throw new IOException("Couldn't parse SVG asset '" + name + "'", e);
        }
    }

    /** Each colour is looked up once, so colours can be swapped. */
    private static String changeColors(String text, SVGChangeColors changeColors) {
        Matcher matcher = HEX_COLOR.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String hex = matcher.group(1);
            if (hex.length() == 3)
                hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
            int color = 0xff000000 | Integer.parseInt(hex, 16);
            int changed = changeColors.handleColorChange(color);
            matcher.appendReplacement(result, String.format(Locale.ROOT, "#%06X", changed & 0xffffff));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
