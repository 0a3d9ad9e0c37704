/*
 * One run of text from splitStrByReg, plus its right-to-left flag.
 */
package com.telvatro.tool.gdx.graphics.g2d;

public class TextComponent {
    boolean rtl;
    String charSequence;
}
