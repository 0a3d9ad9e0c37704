/*
 * Renders a string in the given libGDX colour into a Texture.
 */
package com.telvatro.tool.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

public interface TextService {
    Texture getData(String text, Color color);
}
