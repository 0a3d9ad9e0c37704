/*
 * Stores a JsonWorld snapshot in the local file game.sav. saveUserInfo serializes it with libGDX
 * Json, and writeFile stores the text Base64-encoded. readFile reverses the encoding and returns
 * an empty string when the file is missing or blank, and loadUserInfo returns at once on that
 * result.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;

public class SaveGameHelper {

    static private String fileName = "game.sav";

    static public void saveUserInfo(){
        JsonWorld saveData = new JsonWorld();
        Json json = new Json();
        String jsonData = json.toJson(saveData);
        writeFile(jsonData);
    }

    static public void loadUserInfo(){
        String base64String = readFile();
        if(base64String.isEmpty()) return; //there is no save file
    }

    static private void writeFile(String data) {
        FileHandle file = Gdx.files.local(fileName);
        // The false argument makes each save replace the file's contents instead of appending to
        // them.
        file.writeString(Base64Coder.encodeString(data), false);
    }

    static private String readFile() {
        FileHandle file = Gdx.files.local(fileName);
        if(file != null && file.exists()) {
            String fileString = file.readString();
            if(!fileString.isEmpty()) return Base64Coder.decodeString(fileString);
        }
        return "";
    }

    static public class JsonWorld {
        private String userName;
        private String sessionId;
        private String mainSessionId;
    }
}
