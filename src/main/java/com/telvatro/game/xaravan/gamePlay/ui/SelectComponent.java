/*
 * A horizontal picker that steps through a fixed list of SelectItem values with left and right
 * arrow buttons and shows the current item's title between them. The index and selectedValue are
 * updated together through arrangeTitle. Arrow clicks stop at either end without wrapping and
 * notify the optional ChangeListener, while setValue changes the selection without notifying.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.telvatro.common.model.SelectItem;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.List;

public class SelectComponent extends Group {

	/**
	 * Position in values of the shown item. It stays between 0 and size minus one because the
	 * arrow methods refuse to step past either end.
	 */
	private int valueSelectedIndex;
	private float componentWidth = 300;
	private float componentHeight = 56;
	private float arrowBtnWidth = 50;
	private float arrowBtnHeight = 56;
	private float labelWidth;

	private List<SelectItem> values;
	private MyGameTextButton leftArrowBtn;
	private MyGameTextButton rightArrowBtn;
	private SelectItem selectedValue;
	private Label title;
	private ChangeListener changeListener;

	/**
	 * Values must be SelectItem objects, since init casts the first one; a null or empty list
	 * throws.
	 */
	public SelectComponent(List values) {
		init(values);
	}

	public SelectComponent(List values, float componentWidth) {
		this.componentWidth = componentWidth;
		init(values);
	}

	private void init(List values) {
		if (values == null || values.size() == 0)
			throw new RuntimeException("values must be entered!");
		setSize(componentWidth, componentHeight);
		this.values = values;
		valueSelectedIndex = 0;
		// Room for the title between the two arrows; with the default width of 300 and arrows 50
		// wide, this is 200.
		labelWidth = componentWidth - arrowBtnWidth * 2;
		// Runs before the arrows exist and creates the Label lazily, so title is ready when it is
		// added below.
		arrangeTitle((SelectItem) values.get(valueSelectedIndex));
		Image image = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
		// The background spans from the middle of the left arrow to the middle of the right one;
		// with the defaults it starts at x 25 and is 250 wide.
		image.setSize(componentWidth - arrowBtnWidth, arrowBtnHeight - 10);
		image.setPosition(arrowBtnWidth / 2, 5);
		image.setColor(new Color(Color.OLIVE));
		addActor(image);
		leftArrowBtn = new MyGameTextButton("<", SkinStyle.largedefault);
		leftArrowBtn.setSize(arrowBtnWidth, arrowBtnHeight);
		leftArrowBtn.setPosition(0, 0);
		leftArrowBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameSoundEffectManager.play("sound/click.mp3");
				changeValueToLeft();
			}
		});
		rightArrowBtn = new MyGameTextButton(">", SkinStyle.largedefault);
		rightArrowBtn.setSize(arrowBtnWidth, arrowBtnHeight);
		rightArrowBtn.setPosition(componentWidth - arrowBtnWidth, 0);
		rightArrowBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameSoundEffectManager.play("sound/click.mp3");
				changeValueToRight();
			}
		});
		addActor(leftArrowBtn);
		addActor(title);
		addActor(rightArrowBtn);
	}

	public SelectItem getValue() {
		return selectedValue;
	}

	/**
	 * Matches by getValue equality. If nothing matches, the index stays where it was, while the
	 * shown title and getValue still switch to the passed item.
	 */
	public void setValue(SelectItem value) {
		for (int i = 0; i < values.size(); i++)
			if (values.get(i).getValue().equals(value.getValue())) {
				valueSelectedIndex = i;
				break;
			}

		arrangeTitle(value);
	}

	private void arrangeTitle(SelectItem value) {
		if (title == null)
			title = new Label(null, UIAssetManager.getSkin());
		selectedValue = value;
		title.setText(value.getTitle());
		title.setHeight(arrowBtnHeight - 4);
		title.setSize(title.getPrefWidth(), title.getPrefHeight());
		// Centers the title in the label area and shifts it past the left arrow; a title 80 wide
		// with the defaults lands at (200 - 80) / 2 + 50 = 110.
		title.setPosition((labelWidth - title.getWidth()) / 2 + arrowBtnWidth, 10);
	}

	private void changeValueToRight() {
		if (values.size() == 1 || valueSelectedIndex == values.size() - 1) {
			return;
		} else {
			valueSelectedIndex++;
			arrangeTitle(values.get(valueSelectedIndex));
			onChangedValue();
		}
	}

	public void onChangedValue() {
		if (changeListener != null) {
			// No event object is built; the listener receives null as its event and this component
			// as the actor.
			changeListener.changed(null, this);
		}
	}

	private void changeValueToLeft() {
		if (values.size() == 1 || valueSelectedIndex == 0) {
			return;
		} else {
			valueSelectedIndex--;
			arrangeTitle(values.get(valueSelectedIndex));
			onChangedValue();
		}
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

}
