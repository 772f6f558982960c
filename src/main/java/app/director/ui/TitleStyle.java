/*
 * Mutable title and caption settings with fixed defaults. They can be written to a JSONObject with
 * short keys. copy makes a new instance by sending that JSON through SlideRenderer.parseTextStyle
 * instead of copying fields directly.
 */
package app.director.ui;

import kotlin.collections.ArraysKt;

import android.graphics.Color;


import java.util.List;

import org.json.JSONObject;

public final class TitleStyle {
    /**
     * Lists four kind values. The constructor's default, "strip", is the first.
     */
    public static final List<String> styleKinds = ArraysKt.asList(new String[]{"strip", "clean", "box", "full"});

    public String videoDesign;

    public String soundDesign;

    public String nameDesign;

    public String labelText;

    public String titleTe;

    public String titleEn;

    public String kind;

    public String icon;
    public int textSize;
    public int accentColor;
    public int bandColor;
    public int bandOpacity;
    public int align;
    public boolean bold;
    public int bottomMargin;
    public int labelSpeed;
    public int labelColor;
    public int textColor;
    public int hue;
    public boolean animate;
    public int speed;

    public TitleStyle() {
        int iRgb = Color.rgb(247, 181, 0); // gold
        int iRgb2 = Color.rgb(8, 18, 37); // dark
        this.kind = "strip";
        this.titleTe = "";
        this.titleEn = "";
        this.textSize = 3;
        // -1 is opaque white (0xFFFFFFFF), and the band colour -16777216 below is opaque black
        // (0xFF000000).
        this.textColor = -1;
        this.accentColor = iRgb;
        this.bandColor = -16777216;
        this.bandOpacity = 55;
        this.align = 0;
        this.bottomMargin = 6;
        this.labelText = "";
        this.labelSpeed = 2;
        this.labelColor = iRgb2;
        this.bold = true;
        this.videoDesign = "glory";
        this.soundDesign = "praise";
        this.nameDesign = "name";
        this.icon = "auto";
        this.hue = 0;
        this.animate = true;
        this.speed = 2;
    }

    public final TitleStyle copy() {
        // A field comes through the copy only if toJson writes it and parseTextStyle reads it
        // back. Changing one side without the other loses that field.
        return SlideRenderer.parseTextStyle(toJson());
    }

    public final JSONObject toJson() {
        try {
            // Several keys differ from the field names, for example te, en, size, text, tLabel,
            // vDesign and anim. Any Throwable, including the checked JSONException, is passed to
            // sneakyThrow.
            return new JSONObject().put("kind", this.kind).put("te", this.titleTe).put("en", this.titleEn).put("size", this.textSize).put("text", this.textColor).put("accent", this.accentColor).put("band", this.bandColor).put("bandOpacity", this.bandOpacity).put("align", this.align).put("bottom", this.bottomMargin).put("tLabel", this.labelText).put("tSpeed", this.labelSpeed).put("tColor", this.labelColor).put("bold", this.bold).put("vDesign", this.videoDesign).put("sDesign", this.soundDesign).put("tDesign", this.nameDesign).put("icon", this.icon).put("hue", this.hue).put("anim", this.animate).put("speed", this.speed);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at runtime, so the original throwable is thrown
        // unchanged. The method never returns, and its RuntimeException return type only lets
        // callers write throw.
        throw (T) thrown;
    }
}
