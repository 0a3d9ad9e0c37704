/*
 * Holds five int capacities, one each for food, wood, stone, iron and elixir. Each changes only
 * through its own setter, and no bound, sign or total is checked.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class AttackerCapacity {
    /**
     * The explicit 0 matches Java's default for int, so a new instance reports zero capacity for
     * every resource.
     */
    private int capacityFood = 0;
    private int capacityWood = 0;
    private int capacityStone = 0;
    private int capacityIron = 0;
    private int capacityElixir = 0;

    public int getCapacityFood() {
        return capacityFood;
    }

    public void setCapacityFood(int capacityFood) {
        this.capacityFood = capacityFood;
    }

    public int getCapacityWood() {
        return capacityWood;
    }

    public void setCapacityWood(int capacityWood) {
        this.capacityWood = capacityWood;
    }

    public int getCapacityStone() {
        return capacityStone;
    }

    public void setCapacityStone(int capacityStone) {
        this.capacityStone = capacityStone;
    }

    public int getCapacityIron() {
        return capacityIron;
    }

    public void setCapacityIron(int capacityIron) {
        this.capacityIron = capacityIron;
    }

    public int getCapacityElixir() {
        return capacityElixir;
    }

    public void setCapacityElixir(int capacityElixir) {
        this.capacityElixir = capacityElixir;
    }
}
