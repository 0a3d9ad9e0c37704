/*
 * A one-line selector that shows the current SelectItem's title over an olive background, with a
 * "select" button on the right. Clicking the button opens a panel on the UI stage that lists each
 * item as a button. Picking an item makes it the selection, re-centres the title and closes the
 * panel. The constructor rejects a null or empty list and starts with the first item selected.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.model.SelectItem;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.List;

public class BrowseSelectComponent extends Group {
	/**
	 * Size of the pop-up list panel; the rows and the scroll pane are 20 units narrower than this
	 * width.
	 */
	private float valuesPanelWidth = 600;
	private float valuesPanelHeight = 500;

	private float componentWidth = 500;
	private float componentHeight = 56;
	private float browseBtnWidth = 100;
	private float browseBtnHeight = 56;
	private Label title;
	private MyGameTextButton browseBtn;
	private SelectItem selectedValue;
	private List<SelectItem> values;
	/**
	 * The title is centred within this width: 500 - 100 / 2 = 450, which is also the width of the
	 * background image.
	 */
	private float labelWidth;

	/**
	 * The list is raw, so each element is cast to SelectItem when it is used.
	 */
	public BrowseSelectComponent(List values) {
		if (values == null || values.size() == 0){
			throw new RuntimeException("values must be entered!");
		}
		setSize(componentWidth, componentHeight);
		this.values = values;
		labelWidth = componentWidth - (browseBtnWidth / 2);

		// The first item is the initial selection, so getValue returns it until the user picks
		// another.
		arrangeTitle((SelectItem) values.get(0));

		Image image = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
		image.setSize(componentWidth - (browseBtnWidth / 2), browseBtnHeight - 10);
		image.setPosition(0, 5);
		image.setColor(new Color(Color.OLIVE));
		addActor(image);

		browseBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("select"), SkinStyle.DEFAULT);
		browseBtn.setSize(browseBtnWidth, browseBtnHeight);
		// x = 500 - 100 = 400, so the button overlaps the last 50 units of the 450-wide
		// background.
		browseBtn.setPosition(componentWidth - browseBtnWidth, 0);
		browseBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				openValuesPanel();
			}
		});

		// Actors are drawn in the order they are added: the image first, then the title, then the
		// button on top.
		addActor(title);
		addActor(browseBtn);
	}

	private void openValuesPanel() {

		// A new panel is built on each click, sized to the UI stage; this anonymous subclass
		// supplies the content in place of the empty fillPanel.
		ValuesPanel valuesPanel = new ValuesPanel(UIStage.instance.getWidth(), UIStage.instance.getHeight()) {
			@Override
			protected void fillPanel(Stack container) {

				Button close = makeExitBtn();
				close.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						onExitClicked();
					}
				});

				// The close button sits in the top-left corner, 5 units in from each edge.
				container.add(new Container(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));

				VerticalGroup verticalGroup = new VerticalGroup().align(Align.topRight);

				// One button per item, in list order; each listener captures its own item.
				for (final SelectItem value : values) {

					TextButton btn = new TextButton(value.getTitle(), UIAssetManager.getSkin()
							, SkinStyle.DEFAULT.name().toLowerCase());
					btn.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							super.clicked(event, x, y);
							// The captured item becomes the selection, the title is redrawn for it
							// and the panel closes.
							selectedValue = value;
							arrangeTitle(selectedValue);
							onExitClicked();
						}
					});
					verticalGroup.addActor(new Container(btn).align(Align.topRight).size(valuesPanelWidth - 20, 60));
				}
				// Every drawable in this style is null, so the pane draws no background and no
				// scroll bars.
				ScrollPane pane = new ScrollPane(verticalGroup, new ScrollPane.ScrollPaneStyle(null, null, null
						, null, null));
				// A 580 by 580 scroll area, padded 70 from the top so it sits below the close
				// button.
				container.add(new Container(pane).size(valuesPanelWidth - 20).padTop(70).padLeft(10).align(Align.topLeft));

			}
		};

		EffectUtil.addActorEffect(valuesPanel);
		UIStage.instance.addActor(valuesPanel);
	}

	public SelectItem getValue() {
		return selectedValue;
	}

	/**
	 * Goes through arrangeTitle, which also stores the value as the selection; value.getTitle() is
	 * called, so null is not accepted.
	 */
	public void setValue(SelectItem value) {
		arrangeTitle(value);
	}

	/**
	 * The label is created lazily on the constructor's first call. Its size is then reset to the
	 * preferred size, which replaces the height set just before. With a text width of 150, x =
	 * (450 - 150) / 2 = 150 and y = 10.
	 */
	private void arrangeTitle(SelectItem value) {
		if (title == null){
			title = new Label(null, UIAssetManager.getSkin());
		}
		this.selectedValue = value;
		title.setText(value.getTitle());
		title.setHeight(browseBtnHeight - 4);
		title.setSize(title.getPrefWidth(), title.getPrefHeight());
		title.setPosition((labelWidth - title.getWidth()) / 2, 10);
	}

	/**
	 * Fixes the list panel at 600 by 500 inside a stage-sized panel; its own fillPanel adds
	 * nothing.
	 */
	private class ValuesPanel extends AbstractPanel {
		public ValuesPanel(float stageWidth, float stageHeight) {
			super(stageWidth, stageHeight);
			initPanel(valuesPanelWidth, valuesPanelHeight);
		}

		@Override
		protected void fillPanel(Stack container) {

		}
	}
}
