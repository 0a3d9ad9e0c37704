/*
 * Maps a numeric card type to a fresh CartDroppableEffect subclass through one switch. A new
 * instance is made on every call, so callers never share effect state. The returned effect carries
 * no model, place, target list or attacker setting, so the caller must set those before building
 * its UI or running it.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

public class CartFactory {

    /**
     * Each case is a direct lookup. For example, 520 gives a ChamroshDroppableEffect and 529 gives
     * a ChamroshArmyDroppableEffect, while 500 and 551 give two different arrow effects.
     */
    public static CartDroppableEffect getDroppableEffect(int type) {
        CartDroppableEffect returnlit ;
        switch (type)
        {
            case 506: returnlit = new FireballsDroppableEffect();
                break;
            case 500: returnlit = new ArrowsDroppableEffect();
                break;
            case 551: returnlit =  new ArrowsRainDroppableEffect();
                break;
            case 510: returnlit = new FireballDroppableEffect();
                break;
            case 548: returnlit = new BlueFireballsDroppableEffect();
                break;
            case 547: returnlit = new BlueFireballDroppableEffect();
                break;
            case 509: returnlit =  new BallonDroppableEffect();
                break;
            case 555: returnlit =  new DetaDroppableEffect();
                break;
            case 518: returnlit = new AntiWallDroppableEffect();
                break;
            case 504: returnlit = new ArcherDroppableEffect();
                break;
            case 505: returnlit = new KajDastDroppableEffect();
                break;
            case 520: returnlit = new ChamroshDroppableEffect();
                break;
            case 519: returnlit = new MechanicManDroppableEffect();
                break;
            case 521: returnlit = new XaravanDroppableEffect();
                break;
            case 507: returnlit = new TroopKillerDroppableEffect();
                break;
            case 503: returnlit = new LifeUpDroppableEffect();
                break;
            case 552: returnlit = new BigLifeUpDroppableEffect();
                break;
            case 502: returnlit = new SpeedUpDroppableEffect();
                break;
            case 554: returnlit = new BigSpeedUpDroppableEffect();
                break;
            case 501: returnlit = new PowerUpDroppableEffect();
                break;
            case 524: returnlit = new BigPowerUpDroppableEffect();
                break;
            case 553: returnlit = new BigTroopKillerDroppableEffect();
                break;
            case 523:
                returnlit = new MechanicManArmyDroppableEffect();
                break;
            case 525:
                returnlit = new XaravanArmyDroppableEffect();
                break;
            case 527:
                returnlit = new KajDastArmyDroppableEffect();
                break;
            case 526:
                returnlit = new ArcherArmyDroppableEffect();
                break;
            case 529: returnlit = new ChamroshArmyDroppableEffect();
                break;
            case 528: returnlit = new KataArmyDroppableEffect();
                break;
            case 514: returnlit =  new BollDroppableEffect();
                break;
            case 513: returnlit =  new KataDroppableEffect();
                break;
            case 533: returnlit =  new DivDroppableEffect();
                break;
            // Any type without a case, for example 0 or 999, yields null, so callers must check
            // the result before using it.
            default: returnlit = null;
                break;


        }


        return returnlit;
    }
}
