/*
 * Turns a server attack reply response into a ReplyModel that can be replayed. It copies the
 * attacker's troops, clan soldiers, user info, resources, town-hall level and badge, and builds a
 * GameInfo from the opponent map. It then sorts the attack event records by time, decodes each
 * one's event string with the HTTP service's deCodeBase64ZLib, and parses the result as JSON into
 * ReplyData. The drop-out troop, drop-in troop and drop-effect details from every record are
 * grouped into one map keyed by each detail's own t time, tagged with an AttackEventType.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack;

import com.badlogic.gdx.utils.Array;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropEffectDetail;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropTroopDetail;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.ReplyData;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackEventData;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackReplyResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.reply.AttackEventType;
import com.telvatro.game.xaravan.gamePlay.logic.models.reply.EventModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.reply.ReplyModel;
import com.telvatro.game.xaravan.net.HttpService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplyUtil {

    public static ReplyModel makeReadableData(AttackReplyResponse response) {
	HttpService httpService = HttpServiceQueue.getInstance().getHttpService();
	ReplyModel replyModel = new ReplyModel();
	replyModel.setEndTime(response.getEndTime());
	if (response.getAttackerSoldier() != null) {
	    replyModel.setWaitTime(response.getAttackerSoldier().getWaitTime());
	}
	// Builds a fresh Array rather than reusing the response's troop collection, so the model owns
	// its own list.
	replyModel.setAttackerData(new Array<BaseEntity>());
	for (BaseEntity entity : response.getAttackerSoldier().getTroops()) {
	    replyModel.getAttackerData().add(entity);
	}

	replyModel.setAttackerClanSoldiers(response.getAttackerSoldier().getClanSoldiers());
	replyModel.setUserInfo(response.getAttackerSoldier().getUserInfo());
	replyModel.setResources(response.getAttackerSoldier().getResource());
	replyModel.setAttackerThLvl(response.getAttackerSoldier().getAttackerThLvl());
	replyModel.setAttackerBadge(response.getAttackerSoldier().getAttackerClanBadge());
	replyModel.setOpponentGameInfo(new GameInfo(response.getOpponentMap()));

	List<ReplyData> replyDataList = new ArrayList<ReplyData>();

	// The response list is copied first so that sorting leaves its order untouched.
	ArrayList<AttackEventData> arrayList = new ArrayList<AttackEventData>(response.getAttackData());
	Collections.sort(arrayList, new Comparator<AttackEventData>() {
	    @Override
	    public int compare(AttackEventData o1, AttackEventData o2) {
		long x = o1.getTime();
		long y = o2.getTime();

		// An explicit three-way comparison avoids the overflow a long subtraction cast to int
		// could cause; equal times return 0, and Collections.sort is stable, so tied records keep
		// their original order.
		return (x < y) ? -1 : ((x == y) ? 0 : 1);
	    }
	});

	// A LinkedHashMap keeps keys in first-seen order, not numeric order. Example: if the earliest
	// record holds a drop-out at t=50 and a drop-in at t=30, the keys iterate 50, then 30.
	Map<Long, List<EventModel>> eventMap = new LinkedHashMap<Long, List<EventModel>>();
	for (AttackEventData data : arrayList) {
	    String decoded = httpService.deCodeBase64ZLib(data.getEvent());
	    ReplyData replyData = CommonUtil.makeJson().fromJson(ReplyData.class, decoded);
	    // ReplyData objects are collected in the same time-sorted record order.
	    replyDataList.add(replyData);
	    // Within one time key, events stay in insertion order: drop-outs, then drop-ins, then
	    // effects of each record in turn.
	    for (DropTroopDetail toMakeTroops : replyData.getDropOutTroops()) {
		long releaseTime = toMakeTroops.t;
		List<EventModel> list = eventMap.get(releaseTime);
		if (list == null) {
		    list = new ArrayList<EventModel>();
		    eventMap.put(releaseTime, list);
		}
		EventModel eventModel = new EventModel();
		eventModel.setData(toMakeTroops);
		eventModel.setEventType(AttackEventType.DROP_OUT);
		list.add(eventModel);
	    }

	    for (DropTroopDetail toMakeTroops : replyData.getDropInTroops()) {
		long dropInTime = toMakeTroops.t;
		List<EventModel> list = eventMap.get(dropInTime);
		if (list == null) {
		    list = new ArrayList<EventModel>();
		    eventMap.put(dropInTime, list);
		}
		EventModel eventModel = new EventModel();
		eventModel.setData(toMakeTroops);
		eventModel.setEventType(AttackEventType.DROP_IN);
		list.add(eventModel);
	    }
	    // Effects are optional; a record without them adds only troop events.
	    if (replyData.getDropEffects() != null) {
		for (DropEffectDetail dropEffectDetail : replyData.getDropEffects()) {
		    long dropInTime = dropEffectDetail.t;
		    List<EventModel> list = eventMap.get(dropInTime);
		    if (list == null) {
			list = new ArrayList<EventModel>();
			eventMap.put(dropInTime, list);
		    }
		    EventModel eventModel = new EventModel();
		    eventModel.setData(dropEffectDetail);
		    eventModel.setEventType(AttackEventType.DROP_EFFECT);
		    list.add(eventModel);
		}
	    }
	}

	replyModel.setReplyDataList(replyDataList);
	replyModel.setEventMap(eventMap);

	return replyModel;
    }
}
