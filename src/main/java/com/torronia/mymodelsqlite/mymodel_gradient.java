package com.torronia.mymodelsqlite;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;

/**
 * Dégradé posé sur l'image de fond d'une case (clé de template gradient_color).
 */
public class mymodel_gradient {

    public static String TAG = "mm_gradient";

    /**
     * gradient_color liste les couleurs du haut vers le bas, séparées par ";" ; chaque couleur est
     * au format de mymodel_color.StringRGBAToColor ("#RRGGBB", "#AARRGGBB", "rgba(r,g,b,a)").
     * Exemple : "rgba(0,0,0,0);rgba(0,0,0,0.8)". Une seule couleur donne un fond uni.
     */
    public static GradientDrawable creategradient(String gradient_color) {
        Log.v(TAG, "creategradient : " + gradient_color);
        int[] colors = mymodel_string.explode_color(gradient_color, ";");
        GradientDrawable gd;
        if (colors.length > 1) {
            gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        } else {
            gd = new GradientDrawable();
            gd.setColor(colors.length == 1 ? colors[0] : 0);
        }
        return gd;
    }
}
