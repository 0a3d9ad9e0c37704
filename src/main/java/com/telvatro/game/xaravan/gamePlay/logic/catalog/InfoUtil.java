/*
 * Turns a troop's stats into label and value pairs for display, always in the order power, speed,
 * array, capacity, strength, stealing capacity, leaving out every stat that is zero. Each label
 * comes from UIAssetManager.resourceBundle under a key made of the attribute name followed by the
 * troop type.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoUtil {

    // (localized attribute name, value) of each non-zero attribute, as the troop upgrade panels show them
    public static List<Map.Entry<String, String>> fetchItemList(Troop troop) {
        // Stays empty if all six stats are zero.
        List<Map.Entry<String, String>> items = new ArrayList<Map.Entry<String, String>>();
        if (troop.getPower() != 0)
            items.add(item(Attribute.power, troop, "" + troop.getPower()));
        if (troop.getSpeed() != 0)
            items.add(item(Attribute.speed, troop, "" + troop.getSpeed()));
        // Divided by 100 as a float, so 250 shows as "2.5" and 300 as "3.0".
        if (troop.getArray() != 0)
            items.add(item(Attribute.array, troop, "" + troop.getArray() / 100f));
        if (troop.getCapacity() != 0)
            items.add(item(Attribute.capacity, troop, "" + troop.getCapacity()));
        if (troop.getStrength() != 0)
            items.add(item(Attribute.strength, troop, "" + troop.getStrength()));
        if (troop.getStealingCapacity() != 0)
            items.add(item(Attribute.stealingCapacity, troop, "" + troop.getStealingCapacity()));
        return items;
    }

    private static Map.Entry<String, String> item(Attribute attribute, Troop troop, String value) {
        // Builds the key by plain string concatenation, so Attribute.power with a type of 3 looks
        // up "power3".
        return new AbstractMap.SimpleEntry<String, String>(UIAssetManager.resourceBundle.get(attribute.name() + troop.getType()), value);
    }
}
