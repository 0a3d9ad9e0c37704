/*
 * Reads skin JSON with one change to Skin's reader: entries of libGDX's BitmapFont type are built
 * as the project's BitmapFont, which is returned in their place. The font file is looked up beside
 * the skin file first, then as an internal file. Glyphs come from a skin region named like the
 * file when there is one, and otherwise from the pages the .fnt names.
 */
package com.telvatro.tool.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

// a Skin whose JSON fonts are built as the project's shaping BitmapFont (one font per entry, as libGDX's Skin does)
public class MySkin extends Skin {

    public MySkin(TextureAtlas atlas) {
        super(atlas);
    }

    @Override
    protected Json getJsonLoader(final FileHandle skinFile) {
        // Builds on Skin's reader, so every other style type still loads as libGDX defines it.
        Json json = super.getJsonLoader(skinFile);
        json.setSerializer(com.badlogic.gdx.graphics.g2d.BitmapFont.class, new Json.ReadOnlySerializer<com.badlogic.gdx.graphics.g2d.BitmapFont>() {
            @Override
            public com.badlogic.gdx.graphics.g2d.BitmapFont read(Json json, JsonValue jsonData, Class type) {
                String path = jsonData.getString("file");
                boolean flip = jsonData.getBoolean("flip", false);
                FileHandle fontFile = skinFile.parent().child(path);
                if (!fontFile.exists())
                    fontFile = Gdx.files.internal(path);
                // Reached only when neither the path beside the skin nor the internal path exists;
                // the message names the internal path.
                if (!fontFile.exists())
                    throw new SerializationException("Font file not found: " + fontFile);
                // a skin atlas region named like the .fnt file, else the page images the .fnt names
                TextureRegion region = optional(fontFile.nameWithoutExtension(), TextureRegion.class);
                BitmapFont font = region != null ? new BitmapFont(fontFile, region, flip) : new BitmapFont(fontFile, flip);
                // Markup stays off unless the entry sets markupEnabled to true.
                font.getData().markupEnabled = jsonData.getBoolean("markupEnabled", false);
                int scaledSize = jsonData.getInt("scaledSize", -1);
                // The value -1, which is also the default, means no scaling; for example, a
                // scaledSize of 24 with a cap height of 12 sets the scale to 2.
                if (scaledSize != -1)
                    font.getData().setScale(scaledSize / font.getCapHeight());
                return font;
            }
        });
        return json;
    }
}
