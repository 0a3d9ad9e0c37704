package com.telvatro.game.xaravan;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// the device's OpenGL ES 2.0 check asks EGL, which is native: under Robolectric the device has it
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    /**
     * always true, so the game goes on as on a device with OpenGL ES 2.0
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
