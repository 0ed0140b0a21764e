/*
 * Stand-in for com.pixplicity.sharp:library 1.1.0 (not served): parses an SVG file with
 * com.caverock:androidsvg-aar 1.4 and shows it in an ImageView as a PictureDrawable, drawn in a
 * software layer. loadFile throws on a missing file (FileNotFoundException) or an invalid one
 * (SVGParseException), so callers can fall back to another loader.
 */
package com.pixplicity.sharp;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Sharp {

    private final Picture mPicture;

    private Sharp(Picture picture) {
        mPicture = picture;
    }

    public static Sharp loadFile(File file) throws IOException, SVGParseException {
        try (InputStream in = new FileInputStream(file)) {
            return new Sharp(SVG.getFromInputStream(in).renderToPicture());
        }
    }

    public void into(ImageView view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setImageDrawable(new PictureDrawable(mPicture));
    }
}
