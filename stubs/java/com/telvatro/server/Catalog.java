// Stand-in for the Xaravan game server: the catalog (server/catalog.json, the client's CatalogData) and what the server
// reads from it: costs, times, effects, level steps, limits per town hall level, gold prices. Entity roles come from
// EntityData.category (townHall, maker.food, storage.wood, camp, troop, card, prize ...), so no code is hard-wired here.
package com.telvatro.server;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Catalog {
    final CatalogData data;
    final String json;

    private Catalog(CatalogData data) {
        this.data = data;
        this.json = GameServer.json().toJson(data);
    }

    // the version clients compare with their saved copy follows the file's content
    static Catalog load() {
        String text = resource("catalog.json");
        CatalogData data = GameServer.json().fromJson(CatalogData.class, text);
        data.setVersion(data.getVersion() + "." + Integer.toHexString(text.hashCode()));
        return new Catalog(data);
    }

    static String resource(String name) {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    static byte[] bytes(String name) {
        try (InputStream input = Catalog.class.getResourceAsStream("/server/" + name)) {
            if (input == null)
                throw new IllegalStateException("missing server/" + name + " on the classpath");
            return input.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T read(Class<T> type, String name) {
        return GameServer.json().fromJson(type, resource(name));
    }

    EntityData entity(int code) {
        for (EntityData entity : data.getEntities())
            if (entity.getCode() == code)
                return entity;
        throw ServerError.notFound("entity type " + code);
    }

    String role(int code) {
        for (EntityData entity : data.getEntities())
            if (entity.getCode() == code)
                return entity.getCategory() == null ? "" : entity.getCategory();
        return "";
    }

    boolean is(int code, String role) {
        return role(code).equals(role);
    }

    List<Integer> codes(String role) {
        List<Integer> codes = new ArrayList<>();
        for (EntityData entity : data.getEntities())
            if (role.equals(entity.getCategory()))
                codes.add(entity.getCode());
        return codes;
    }

    // the resource a maker makes or a storage keeps ("maker.food" -> food), null for other entities
    String resourceOf(int code) {
        String role = role(code);
        int dot = role.indexOf('.');
        return dot < 0 ? null : role.substring(dot + 1);
    }

    UpgradeInfo upgrade(int type, String attribute, int upgrade) {
        for (UpgradeInfo info : data.getAttribUpgradeInfos())
            if (info.getEntityType() == type && info.getAttr().equals(attribute) && info.getUpgrade() == upgrade)
                return info;
        return null;
    }

    // sum of one effect over the upgrades done (GameCatalog.attribValueOf)
    int effect(int type, java.util.Map<String, Integer> attributes, String effect) {
        int sum = 0;
        for (java.util.Map.Entry<String, Integer> entry : attributes.entrySet()) {
            for (int i = 1; i <= entry.getValue(); i++) {
                UpgradeInfo info = upgrade(type, entry.getKey(), i);
                if (info == null)
                    continue;
                Integer value;
                switch (effect) {
                    case "capacity": value = info.getNewCapacity(); break;
                    case "speed": value = info.getNewSpeed(); break;
                    case "strength": value = info.getNewStrength(); break;
                    default: value = info.getNewPower();
                }
                sum += value == null ? 0 : value;
            }
        }
        return sum;
    }

    // the level an entity reaches after this many upgrades, null when that count is no level step
    Integer levelAt(int type, int upgrades) {
        for (EntityLevelAndUpgradeData data : this.data.getEntityLevelAndUpgrade())
            if (data.getEntityType() == type && data.getReqUpgradeCountForLvl() == upgrades)
                return data.getEntityLvl();
        return null;
    }

    EntityThData inTownHall(int type, int townHallLevel) {
        for (EntityThData data : this.data.getEntityInTh())
            if (data.getEntityCode() == type && data.getThLvl() == townHallLevel)
                return data;
        return null;
    }

    EntityLevelCost levelCost(int type, int level) {
        for (EntityLevelCost cost : data.getEntityLevelCost())
            if (cost.getEntity() == type && cost.getEntityLevel() == level)
                return cost;
        return null;
    }

    List<EntityLvlReqs> requirements(int type, int level) {
        List<EntityLvlReqs> list = new ArrayList<>();
        for (EntityLvlReqs reqs : data.getEntityLvlReqs())
            if (reqs.getEntityType() == type && reqs.getEntityLvl() == level)
                list.add(reqs);
        return list;
    }

    // what reaching this level of this entity makes available (troops unlocked by a troop maker)
    List<EntityLvlReqs> dependants(int type, int level) {
        List<EntityLvlReqs> list = new ArrayList<>();
        for (EntityLvlReqs reqs : data.getEntityLvlReqs())
            if (reqs.getReqEntity() == type && reqs.getReqLvl() == level)
                list.add(reqs);
        return list;
    }

    // 1 helper, 2 dangerous, 3 mysterious, 4 terminator (GameCatalog.getCardsType)
    int cardType(int code) {
        String[] names = {"helper", "dangerous", "mysterious", "terminator"};
        for (EntityTag tag : data.getEntityTags())
            if (tag.getEntityCode() == code)
                for (int i = 0; i < names.length; i++)
                    if (names[i].equals(tag.getTagName()))
                        return i + 1;
        return 0;
    }

    CartCostData cardCost(int cardType, int level) {
        if (data.getCartCosts() != null)
            for (CartCostData cost : data.getCartCosts())
                if (cost.getTyp() == cardType && cost.getLvl() == level)
                    return cost;
        return null;
    }

    List<AchievementToCheckData> achievementsAt(String where) {
        List<AchievementToCheckData> list = new ArrayList<>();
        for (AchievementToCheckData data : this.data.getAchievementToCheckData())
            if (where.equals(data.getWhere()))
                list.add(data);
        return list;
    }

    AttackBounceData league(int cup) {
        AttackBounceData found = new AttackBounceData();
        for (AttackBounceData data : this.data.getAttackBounce())
            if (cup >= data.getMinCup() && (found.getMinCup() <= data.getMinCup()))
                found = data;
        return found;
    }

    // gold for an amount of a resource (or seconds of time / shield), between the two catalog points around it
    // (CatalogUtil.calcNipRequiredFor)
    int gold(String resource, long amount) {
        Integer x1 = null, x2 = null, y1 = null, y2 = null;
        for (ConvertRateInfo rate : data.getConvertRate()) {
            if (!rate.getResource().equals(resource))
                continue;
            if (rate.getAmount() <= amount && (x1 == null || x1 < rate.getAmount())) {
                x1 = rate.getAmount();
                y1 = rate.getGem();
            }
            if (amount < rate.getAmount() && (x2 == null || rate.getAmount() < x2)) {
                x2 = rate.getAmount();
                y2 = rate.getGem();
            }
        }
        if (x1 == null || x2 == null)
            throw ServerError.invalid(ServerError.NOT_ALLOWED, "no gold price for " + amount + " " + resource);
        return (int) Math.ceil((amount - x1) / ((double) (x2 - x1) / (y2 - y1)) + y1);
    }
}
