/*
 * Draws mixed right-to-left and left-to-right text with a libGDX bitmap font by rewriting each
 * string before looking up glyphs. getGlyphs splits the text into runs with splitStrByReg and
 * reverses the runs that begin with a key of characterToCharView. It then joins all runs into one
 * visual string, and getGlyphsLTR walks that string to fill the GlyphRun. For each mapped
 * character, getGlyph picks one of four presentation forms from characterToCharView, using the
 * stickToBefore and stickToAfter flags of the neighbouring characters. The rtl field of
 * BitmapFontData carries state from one character to the next inside splitStrByReg.
 */
package com.telvatro.tool.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapFont extends com.badlogic.gdx.graphics.g2d.BitmapFont {


    /**
     * Each value holds four forms, chosen in getGlyph by index: 0 when neither neighbour flag
     * holds, 1 when only ma holds, 2 when only mb holds, and 3 when both hold. When a row repeats
     * slots 0/2 and 1/3, as for ا, only ma affects the result. The key set also serves as the test
     * for right-to-left text in splitStrByReg and getTextComponent.
     */
    public static Map<Character, Character[]> characterToCharView = new HashMap<>();

    static {
        characterToCharView.put('\u0627', new Character[]{'\uFE8D', '\uFE8E', '\uFE8D', '\uFE8E'});//ا
        characterToCharView.put('\u0628', new Character[]{'\uFE8F', '\uFE90', '\uFE91', '\uFE92'});//ب
        characterToCharView.put('\u062A', new Character[]{'\uFE95', '\uFE96', '\uFE97', '\uFE98'});//ت
        characterToCharView.put('\u062B', new Character[]{'\uFE99', '\uFE9A', '\uFE9B', '\uFE9C'});//ث
        characterToCharView.put('\u062C', new Character[]{'\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0'});//ج
        characterToCharView.put('\u0686', new Character[]{'\uFB7A', '\uFB7B', '\uFB7C', '\uFB7D'});//چ
        characterToCharView.put('\u062D', new Character[]{'\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4'});//ح
        characterToCharView.put('\u062E', new Character[]{'\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8'});//خ
        characterToCharView.put('\u062F', new Character[]{'\uFEA9', '\uFEAA', '\uFEA9', '\uFEAA'});//د
        characterToCharView.put('\u0630', new Character[]{'\uFEAB', '\uFEAC', '\uFEAB', '\uFEAC'});//ذ
        characterToCharView.put('\u0631', new Character[]{'\uFEAD', '\uFEAE', '\uFEAD', '\uFEAE'});//ر
        characterToCharView.put('\u0632', new Character[]{'\uFEAF', '\uFEB0', '\uFEAF', '\uFEB0'});//ز
        characterToCharView.put('\u0633', new Character[]{'\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4'});//س
        characterToCharView.put('\u0634', new Character[]{'\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8'});//ش
        characterToCharView.put('\u0635', new Character[]{'\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC'});//ص
        characterToCharView.put('\u0636', new Character[]{'\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0'});//ض
        characterToCharView.put('\u0637', new Character[]{'\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4'});//ط
        characterToCharView.put('\u0638', new Character[]{'\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8'});//ظ
        characterToCharView.put('\u0639', new Character[]{'\uFEC9', '\uFECA', '\uFECB', '\uFECC'});//ع
        characterToCharView.put('\u063A', new Character[]{'\uFECD', '\uFECE', '\uFECF', '\uFED0'});//غ
        characterToCharView.put('\u0641', new Character[]{'\uFED1', '\uFED2', '\uFED3', '\uFED4'});//ف
        characterToCharView.put('\u0642', new Character[]{'\uFED5', '\uFED6', '\uFED7', '\uFED8'});//ق
        characterToCharView.put('\u06A9', new Character[]{'\uFED9', '\uFEDA', '\uFEDB', '\uFEDC'});//ک
        characterToCharView.put('\u0644', new Character[]{'\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0'});//ل
        characterToCharView.put('\u0645', new Character[]{'\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4'});//م
        characterToCharView.put('\u0648', new Character[]{'\uFEED', '\uFEEE', '\uFEED', '\uFEEE'});//و
        characterToCharView.put('\u06CC', new Character[]{'\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4'});//ی
        characterToCharView.put('\u06AF', new Character[]{'\uFB92', '\uFB93', '\uFB94', '\uFB95'});//گ
        characterToCharView.put('\u067E', new Character[]{'\uFB56', '\uFB57', '\uFB58', '\uFB59'});//پ
        characterToCharView.put('\u0698', new Character[]{'\uFB8A', '\uFB8B', '\uFB8A', '\uFB8B'});//ژ
        characterToCharView.put('\u0647', new Character[]{'\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC'});//ه
        characterToCharView.put('\u0646', new Character[]{'\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8'});//ن
        // آ maps to itself in all four slots and has no entry in stickToBefore or stickToAfter, so
        // as a neighbour it never sets ma or mb.
        characterToCharView.put('\u0622', new Character[]{'\u0622', '\u0622', '\u0622', '\u0622'});//آ
        characterToCharView.put('\u0621', new Character[]{'\uFE80', '\uFE80', '\uFE80', '\uFE80'});//ء
        characterToCharView.put('\u0623', new Character[]{'\uFE83', '\uFE84', '\uFE83', '\uFE84'});//أ
        characterToCharView.put('\u0624', new Character[]{'\uFE85', '\uFE86', '\uFE85', '\uFE86'});//ؤ
        characterToCharView.put('\u0625', new Character[]{'\uFE87', '\uFE88', '\uFE87', '\uFE88'});//إ
        characterToCharView.put('\u0626', new Character[]{'\uFE89', '\uFE8A', '\uFE8B', '\uFE8C'});//ئ
        characterToCharView.put('\u06C0', new Character[]{'\uFBA4', '\uFBA5', '\uFBA4', '\uFBA5'});//ۀ
    }

    /**
     * This constructor and the others that take a FileHandle parse the .fnt file through
     * BitmapFontData and pass integer as true, unless the caller supplies it.
     */
    public BitmapFont(FileHandle fontFile, TextureRegion region, boolean flip) {
        this(new BitmapFont.BitmapFontData(fontFile, flip), region, true);
    }

    public BitmapFont(FileHandle fontFile) {
        this(fontFile, false);
    }

    public BitmapFont(FileHandle fontFile, boolean flip) {
        // A null region leaves page loading to the libGDX superclass, which loads the textures
        // from the image paths listed in the font data.
        this(new BitmapFont.BitmapFontData(fontFile, flip), (TextureRegion) null, true);
    }

    public BitmapFont(FileHandle fontFile, FileHandle imageFile, boolean flip) {
        this(fontFile, imageFile, flip, true);
    }

    /**
     * getGlyph reads stickToBefore for the character at index-1 of the visual string and
     * stickToAfter for the character at index+1. A character that is not in a map counts as false,
     * so spaces, digits and Latin letters never join.
     */
    static Map<Character, Boolean> stickToBefore = new HashMap<>();
    static Map<Character, Boolean> stickToAfter = new HashMap<>();


    static {
        stickToBefore.put('\u0627', true);//ا
        stickToBefore.put('\u0628', true);//ب
        stickToBefore.put('\u067E', true);//پ
        stickToBefore.put('\u062A', true);//ت
        stickToBefore.put('\u062B', true);//ث
        stickToBefore.put('\u062C', true);//ج
        stickToBefore.put('\u0686', true);//چ
        stickToBefore.put('\u062D', true);//ح
        stickToBefore.put('\u062E', true);//خ
        stickToBefore.put('\u062F', true);//د
        stickToBefore.put('\u0630', true);//ذ
        stickToBefore.put('\u0631', true);//ر
        stickToBefore.put('\u0632', true);//ز
        stickToBefore.put('\u0698', true);//ژ
        stickToBefore.put('\u0633', true);//س
        stickToBefore.put('\u0634', true);//ش
        stickToBefore.put('\u0635', true);//ص
        stickToBefore.put('\u0636', true);//ض
        stickToBefore.put('\u0637', true);//ط
        stickToBefore.put('\u0638', true);//ظ
        stickToBefore.put('\u0639', true);//ع
        stickToBefore.put('\u063A', true);//غ
        stickToBefore.put('\u0641', true);//ف
        stickToBefore.put('\u0642', true);//ق
        stickToBefore.put('\u06A9', true);//ک
        stickToBefore.put('\u06AF', true);//گ
        stickToBefore.put('\u0644', true);//ل
        stickToBefore.put('\u0645', true);//م
        stickToBefore.put('\u0648', true);//و
        stickToBefore.put('\u06CC', true);//ی
        stickToBefore.put('\u0647', true);//ه
        stickToBefore.put('\u0646', true);//ن
        // ء is the only letter stored as false here, so a ء just before the current character
        // never sets mb.
        stickToBefore.put('\u0621', false);//ء
        stickToBefore.put('\u0623', true);//أ
        stickToBefore.put('\u0624', true);//ؤ
        stickToBefore.put('\u0625', true);//إ
        stickToBefore.put('\u0626', true);//ئ
        stickToBefore.put('\u06C0', true);//ۀ
    }

    static {
        // A false entry means that a letter at index+1 leaves ma unset, so the current letter gets
        // form 0 or 2.
        stickToAfter.put('\u0627', false);//ا
        stickToAfter.put('\u0628', true);//ب
        stickToAfter.put('\u067E', true);//پ
        stickToAfter.put('\u062A', true);//ت
        stickToAfter.put('\u062B', true);//ث
        stickToAfter.put('\u062C', true);//ج
        stickToAfter.put('\u0686', true);//چ
        stickToAfter.put('\u062D', true);//ح
        stickToAfter.put('\u062E', true);//خ
        stickToAfter.put('\u062F', false);//د
        stickToAfter.put('\u0630', false);//ذ
        stickToAfter.put('\u0631', false);//ر
        stickToAfter.put('\u0632', false);//ز
        stickToAfter.put('\u0698', false);//ژ
        stickToAfter.put('\u0633', true);//س
        stickToAfter.put('\u0634', true);//ش
        stickToAfter.put('\u0635', true);//ص
        stickToAfter.put('\u0636', true);//ض
        stickToAfter.put('\u0637', true);//ط
        stickToAfter.put('\u0638', true);//ظ
        stickToAfter.put('\u0639', true);//ع
        stickToAfter.put('\u063A', true);//غ
        stickToAfter.put('\u0641', true);//ف
        stickToAfter.put('\u0642', true);//ق
        stickToAfter.put('\u06A9', true);//ک
        stickToAfter.put('\u06AF', true);//گ
        stickToAfter.put('\u0644', true);//ل
        stickToAfter.put('\u0645', true);//م
        stickToAfter.put('\u0648', false);//و
        stickToAfter.put('\u06CC', true);//ی
        stickToAfter.put('\u0647', true);//ه
        stickToAfter.put('\u0646', true);//ن
        stickToAfter.put('\u0621', false);//ء
        stickToAfter.put('\u0623', false);//أ
        stickToAfter.put('\u0624', false);//ؤ
        stickToAfter.put('\u0625', false);//إ
        stickToAfter.put('\u0626', true);//ئ
        stickToAfter.put('\u06C0', false);//ۀ
    }

    public BitmapFont(FileHandle fontFile, FileHandle imageFile, boolean flip, boolean integer) {
        // The texture is created here rather than passed in, so the font is marked as its owner
        // and disposes it along with itself.
        this(new BitmapFont.BitmapFontData(fontFile, flip), new TextureRegion(new Texture(imageFile, false)), integer);
        setOwnsTexture(true);
    }

    public BitmapFont() {
        this(false);
    }

    public BitmapFont(boolean flip) {
        // Loads the default font that ships on the libGDX classpath, as a .fnt and .png pair.
        this(Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.fnt"), Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.png"), flip, true);
    }

    public BitmapFont(FileHandle fontFile, TextureRegion region) {
        this(fontFile, region, false);
    }

    public BitmapFont(BitmapFont.BitmapFontData data, TextureRegion region, boolean integer) {
        super(data, region, integer);
    }

    public BitmapFont(BitmapFont.BitmapFontData data, Array<TextureRegion> pageRegions, boolean integer) {
        super(data, pageRegions, integer);
    }


    public static class BitmapFontData extends com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData {
        /**
         * Holds 0 for a left-to-right run, 1 for a right-to-left run, or 2 after a digit run is
         * closed by a non-alphanumeric character. It is overwritten on every call to
         * splitStrByReg.
         */
        int rtl;

        public BitmapFontData() {
            super();
        }

        public BitmapFontData(FileHandle fontFile, boolean flip) {
            super(fontFile, flip);
        }

        /**
         * Cuts the text where a letter or digit switches between mapped and unmapped, and where a
         * digit is followed by another character. For example, "12 ab" gives "12" at i=2 (rtl then
         * becomes 2), then " " at i=3 because 'a' has charRtl 0, which differs from 2, and finally
         * "ab" at the end. Null or empty input returns an empty list.
         */
        private List<TextComponent> splitStrByReg(CharSequence str) {
            List<TextComponent> textComponents = new ArrayList<>();
            if (str == null || str.length() <= 0)
                return textComponents;

            boolean preDt = false;
            try {
                // The first character sets the starting direction, so text that begins with a
                // space or digit starts as left-to-right.
                rtl = characterToCharView.keySet().contains(str.charAt(0)) ? 1 : 0;

                // The loop runs up to length inclusive, so that the extra pass can flush the
                // remaining tail from end to the end of the string.
                for (int i = 0, end = 0; i <= str.length(); i++) {
                    try {
                        if (i >= str.length()) {
                            TextComponent textComponent = new TextComponent();
                            textComponent.charSequence = str.subSequence(end, i).toString();
                            // Unlike getTextComponent, the tail takes its flag from the running
                            // rtl value, so a value of 2 or 0 marks it as left-to-right.
                            textComponent.rtl = rtl == 1;
                            textComponents.add(textComponent);
                            break;
                        }
                        char charAti = str.charAt(i);
                        boolean dt = Character.isDigit(charAti);
                        if (Character.isLetter(charAti) || dt) {
                            int charRtl = characterToCharView.keySet().contains(charAti) ? 1 : 0;
                            // Only letters and digits can change direction; spaces and punctuation
                            // stay in the current run. Digits always count as direction 0.
                            if (rtl != charRtl) {
                                textComponents.add(getTextComponent(str, end, i));
                                rtl = charRtl;
                                end = i;
                            }
                        } else {
                            // A non-alphanumeric character right after a digit closes the digit
                            // run. When more text follows, rtl is set to 2, which matches no
                            // charRtl, so the next letter or digit always starts a new run.
                            if (preDt) {
                                textComponents.add(getTextComponent(str, end, i));
                                end = i;
                                if (str.length() > (i + 1))
                                    rtl = 2;
                            }
                        }
                        preDt = dt;

                    } catch (Exception w) {
                        w.printStackTrace();
                    }
                }
            } catch (Exception w) {
                w.printStackTrace();
            }
            return textComponents;
        }

        private TextComponent getTextComponent(CharSequence str, int end, int i) {
            TextComponent textComponent = new TextComponent();
            textComponent.charSequence = str.subSequence(end, i).toString();
            // The direction of a run comes only from its first character, so a run that starts
            // with a space is marked as left-to-right.
            textComponent.rtl = characterToCharView.keySet().contains(str.charAt(end));
            return textComponent;
        }

        @Override
        public void getGlyphs(GlyphLayout.GlyphRun run, CharSequence str, int start, int end, Glyph lastGlyph) { boolean tightBounds = true;
            List<TextComponent> textComponents = splitStrByReg(str);
            String newStr = "";
            if (textComponents.size() > 0) {
                boolean ltr = textComponents.get(0).rtl;
                for (TextComponent textComponent : textComponents) {
                    if (textComponent.rtl) {
                        newStr = new StringBuilder(textComponent.charSequence).reverse() + newStr;
                        ltr = true;
                    } else if (ltr) {
                        newStr = textComponent.charSequence + newStr;
                    } else {
                        newStr = newStr + textComponent.charSequence;
                    }
                }
                // tightBounds is always true on this path. When splitStrByReg returns no
                // components, nothing is added to the run.
                getGlyphsLTR(run, newStr, start, newStr.length(), tightBounds);
            }
        }


        /**
         * Follows the libGDX glyph loop but first shapes mapped characters by their neighbours.
         * xAdvances gets one leading offset, one advance between each pair of glyphs and one
         * trailing width, so it ends with one more entry than glyphs.
         */
        private void getGlyphsLTR(GlyphLayout.GlyphRun run, CharSequence str, int start, int end, boolean tightBounds) {
            boolean markupEnabled = this.markupEnabled;
            float scaleX = this.scaleX;
            Glyph missingGlyph = this.missingGlyph;
            Array<Glyph> glyphs = run.glyphs;
            FloatArray xAdvances = run.xAdvances;
            glyphs.ensureCapacity(end - start);
            // The extra slot is for the trailing width that is added after the loop.
            xAdvances.ensureCapacity(end - start + 1);
            Glyph lastGlyph = null;

            while (start < end) {
                int start1 = start + 1;
                char ch = str.charAt(start);
                Glyph glyph;
                if (characterToCharView.keySet().contains(ch)) {
                    Character next, previous;

                    try {
                        // next is the character at index+1 and previous the one at index-1. An
                        // out-of-range index falls back to a space, which is in neither joining
                        // map and so never joins.
                        if (start1 >= 0 && start1 < str.length())
                            next = str.charAt(start1);
                        else next = ' ';
                    } catch (Exception e) {
                        next = ' ';
                    }
                    try {
                        if (start1 - 2 >= 0 && start1 - 2 < str.length())
                            previous = str.charAt(start1 - 2);
                        else previous = ' ';
                    } catch (Exception e) {
                        previous = ' ';
                    }
                    // next goes into the before parameter and previous into after, so before is
                    // read at index+1 and after at index-1.
                    glyph = getGlyph(ch, next, previous);
                } else
                    glyph = getGlyph(ch);


                // Without a missing glyph, an unknown character is skipped and adds nothing to
                // glyphs or xAdvances.
                if (glyph == null) {
                    if (missingGlyph == null) {
                        start = start1;
                        continue;
                    }
                    glyph = missingGlyph;
                }
                glyphs.add(glyph);
                // Kerning is looked up with ch, the unshaped character, even when the glyph drawn
                // is a presentation form.
                if (lastGlyph == null) // Start of a run.
                    xAdvances.add(tightBounds && !glyph.fixedWidth ? -glyph.xoffset * scaleX - padLeft : 0);
                else
                    xAdvances.add((lastGlyph.xadvance + lastGlyph.getKerning(ch)) * scaleX);
                lastGlyph = glyph;

                // "[[" is an escaped left square bracket, skip second character.
                if (markupEnabled && ch == '[' && start1 < end && str.charAt(start1) == '[') {
                    // Skips the second bracket, so that "[[" produces a single '[' glyph and one
                    // advance.
                    start1++;
                }
                start = start1;
            }

            // End of run.
            if (lastGlyph != null) {
                // With tight bounds the run ends at the visible right edge of the last glyph, less
                // padRight; fixed-width glyphs use their full xadvance.
                float width = tightBounds && !lastGlyph.fixedWidth ? lastGlyph.xoffset + lastGlyph.width - padRight
                        : lastGlyph.xadvance;
                xAdvances.add(width * scaleX);
            }
        }

        /**
         * Characters that are not in characterToCharView fall straight through to the
         * single-argument lookup, unchanged.
         */
        public Glyph getGlyph(char ch, Character before, Character after) {
            Character[] view = characterToCharView.get(ch);
            char newCh = ch;
            if (view != null) {
                Boolean mb = stickToBefore.get(after) != null ? stickToBefore.get(after) : false,
                        ma = stickToAfter.get(before) != null ? stickToAfter.get(before) : false;

                // The four tests cover every combination of ma and mb, so exactly one slot is
                // chosen each time.
                if (!ma && !mb)
                    newCh = view[0];
                if (ma && !mb)
                    newCh = view[1];
                if (!ma && mb)
                    newCh = view[2];
                if (ma && mb)
                    newCh = view[3];
            }
            return getGlyph(newCh);
        }
    }
}
