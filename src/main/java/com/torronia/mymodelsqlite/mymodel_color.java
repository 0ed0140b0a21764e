/*
 * Turns colour descriptions into Android ARGB ints and makes random hex colour strings.
 * getIntFromColor packs 0–1 float channels, and StringRGBAToColor parses "red", "#" hex and
 * rgb()/rgba() text into an int. generateColor draws a seven-character "#" string from the Random
 * it is given.
 */
package com.torronia.mymodelsqlite;

import android.graphics.Color;
import android.util.Log;

import java.util.Random;

public class mymodel_color {

    public static String TAG = "mm_color";

    /**
     * Each channel is scaled to 0–255, rounded, masked to 8 bits and shifted into place, with
     * alpha fixed at 0xFF. For example, (1, 0.5, 0) gives 255, 128, 0 and so 0xFFFF8000. Inputs
     * outside 0–1 are not clamped: 1.2 rounds to 306, and the mask keeps 306 & 0xFF = 50.
     */
    public static int getIntFromColor(float Red, float Green, float Blue) {
        int R = Math.round(255 * Red);
        int G = Math.round(255 * Green);
        int B = Math.round(255 * Blue);

        R = (R << 16) & 0x00FF0000;
        G = (G << 8) & 0x0000FF00;
        B = B & 0x000000FF;

        return 0xFF000000 | R | G | B;
    }

    /**
     * Accepts null or "" (returns 0, transparent), "red", "#..." strings (handled by
     * Color.parseColor, which throws on bad hex), or "rgb(...)"/"rgba(...)". Missing components
     * stay 0, and a listed colour is opaque unless a fourth component is present.
     */
    public static int StringRGBAToColor(String color_str) {

        int r = 0;
        int g = 0;
        int b = 0;
        int a = 0;

        if (color_str == null) {
            color_str = "";
        }

        if (color_str.equals("")) {
            return 0;
        }

        if (color_str.equals("red")) {
            return Color.RED;
        }

        // The test looks for "#" anywhere in the string, not only as the first character.
        if (mymodel_string.ifstringcontains(color_str, "#")) {
            return Color.parseColor(color_str);
        }

        // Splitting on either parenthesis turns "rgba(10, 20, 30, 0.5)" into "rgba" and "10, 20,
        // 30, 0.5", so index 1 holds the components.
        String[] get_str_color = color_str.split("[\\(\\)]");

        if (get_str_color.length == 0) {
            Log.d(TAG, "erreur StringRGBAToColor => " + color_str);
            return 0;
        }

        String str_rgba = "";

        // Text with no "(", such as "blue", splits into one piece. Reading index 1 then throws and
        // is caught, which leaves str_rgba empty. No comma is found, so the result is
        // argb(0,0,0,0), which is 0.
        try {
            str_rgba = get_str_color[1];
        } catch (Exception ex) {
            Log.d(TAG, "erreur StringRGBAToColor => " + color_str);
            ex.printStackTrace();
        }

        // ici on peut avoir rgba ou rgb voila le problème ...

        if (mymodel_string.ifstringcontains(str_rgba, ",")) {

            String[] get_rgba_arr = mymodel_string.explode(str_rgba, ",");
            a = 255;

            int i2 = 0;

            // Components are matched by position after trimming. A fifth or later component
            // matches no index and is ignored.
            for (String rgb_txt : get_rgba_arr) {

                rgb_txt = mymodel_string.trim(rgb_txt);

                if (i2 == 0) {
                    r = mymodel_string.StrToInt(rgb_txt);
                }

                if (i2 == 1) {
                    g = mymodel_string.StrToInt(rgb_txt);
                }

                if (i2 == 2) {
                    b = mymodel_string.StrToInt(rgb_txt);
                }

                if (i2 == 3) {

                    // The whole part and the first two digits after the point are read, as a
                    // percentage. "0.75" gives 75, and 255*75/100 truncates to 191. Whole values
                    // other than "1" or "0" leave a at 255.
                    if (mymodel_string.ifstringcontains(rgb_txt, ".")) {

                        String intstr = "100";
                        String[] alpha_arr = mymodel_string.explode(rgb_txt, "\\.");

                        if (alpha_arr.length > 0) {
                            try {
                                // For "0.5" the pieces are "0" and "5". Padding gives "500", and
                                // its first two characters give "50", so intstr is "50" and a
                                // becomes 12750/100 = 127. "1.0" gives 100, and a becomes 255.
                                intstr = String.valueOf(100 * mymodel_string.StrToInt(alpha_arr[0])
                                        + mymodel_string.StrToInt((alpha_arr[1] + "00").substring(0, 2)));

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                intstr = "100";
                            }
                        }

                        int intspec = mymodel_string.StrToInt(intstr);
                        a = (255 * intspec) / 100;

                    } else {
                        if (rgb_txt.equals("1")) {
                            a = 255;
                        }
                        if (rgb_txt.equals("0")) {
                            a = 0;
                        }
                    }

                }

                i2++;

            }

        }

        return Color.argb(a, r, g, b);

    }

    /**
     * Draws one number in 0..0xFFFFFF and emits its six nibbles lowest first, so the digits come
     * out reversed: 0x123456 gives "#654321". Each value still maps to a distinct string, so the
     * spread over colours is unchanged.
     */
    public static String generateColor(Random mRand) {
        char[] hexaColorDigitsArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int hexaColorMaxSize = 6;
        char[] colorArray = new char[hexaColorMaxSize + 1];
        int randColor = mRand.nextInt(0xffffff + 1);
        colorArray[0] = '#';
        for (int i = 1; i < hexaColorMaxSize + 1; i++) {
            colorArray[i] = hexaColorDigitsArray[randColor & 0xf];
            randColor = randColor >> 4;
        }
        return new String(colorArray);
    }

}
