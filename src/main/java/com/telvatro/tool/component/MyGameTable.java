/*
 * Plain scene2d table subclass with no added behaviour.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class MyGameTable extends Table {
}
