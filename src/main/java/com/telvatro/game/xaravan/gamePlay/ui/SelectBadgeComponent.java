/*
 * Shows a clan badge as a clickable actor and lets the player change its icon and background color
 * in a popup panel. One BadgeModel holds the current choice. It is parsed from an icon_color
 * string and written back by getValue. The badge on this component, the swatch and icon click
 * handlers, and the large preview inside the panel all read or write that one model. Each swatch
 * or icon click updates the model and rebuilds the preview at once. The select button rebuilds the
 * outside badge, while the close button restores the values the panel opened with.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.List;

public class SelectBadgeComponent extends Group {
	
	/**
	 * Current icon and color. Swatch and icon clicks change it immediately, before any
	 * confirmation, which is why the panel's exit override restores the captured values.
	 */
	private BadgeModel selectedBadgeModel;
	/**
	 * The badge shown on this component itself; createSelectedBadge replaces it as a whole rather
	 * than updating it in place.
	 */
	private Group selectedBadgeGroup;
	/**
	 * Large preview inside the open panel. It is null until the panel is first filled, and
	 * refreshBadge relies on it being attached there.
	 */
	private Group badgeGroup;
	/**
	 * Size handed to initPanel for the popup, separate from the stage size the panel itself is
	 * given.
	 */
	private float valuesPanelWidth = 800;
	private float valuesPanelHeight = 400;
	private float badgeWidth = 150;
	private float badgeHeight = 150;
	/**
	 * The swatch and icon rows are fields reused across panel openings, so the create methods
	 * clear them before refilling.
	 */
	private HorizontalGroup badgeColorGroup = new HorizontalGroup().align(Align.topRight);
	private HorizontalGroup badgeIconGroup = new HorizontalGroup().align(Align.topRight);
	private MyGameTextButton selectBtn;
	
	/**
	 * The badge string uses the format getValue produces. Null or empty input falls back to the
	 * model's default icon and white color.
	 */
	public SelectBadgeComponent(String badge) {
		setSize(badgeWidth, badgeHeight);
		selectedBadgeModel = new BadgeModel(badge);
		createSelectedBadge();
	}

	/**
	 * Builds a new popup each time the outside badge is clicked. The icon and color in force at
	 * this moment are captured first, so a cancelled edit can be undone.
	 */
	private void openValuesPanel() {
		final String confirmedIcon = selectedBadgeModel.getBadgeIcon();
		final String confirmedColor = selectedBadgeModel.getBadgeColor();
		ValuesPanel valuesPanel = new ValuesPanel(UIStage.instance.getWidth(), UIStage.instance.getHeight()) {
			// Swatch clicks have already written into selectedBadgeModel, so closing without
			// selecting puts the captured values back before the panel's normal exit.
			@Override
			protected void onExitClicked() {
				selectedBadgeModel.setBadgeIcon(confirmedIcon);
				selectedBadgeModel.setBadgeColor(confirmedColor);
				super.onExitClicked();
			}

			@Override
			protected void fillPanel(com.badlogic.gdx.scenes.scene2d.ui.Stack container) {
				// Each widget is wrapped in a Container and added to the Stack, which gives every
				// container the full panel area. The container's alignment and padding then place
				// the widget inside it.
				final Button close = makeExitBtn();
				close.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						onExitClicked();
					}
				});
				container.add(new Container<Button>(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));
				final Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("clan.selectBadge"), UIAssetManager.getSkin(),
						SkinStyle.DEFAULT.name().toLowerCase());
				container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));
				selectBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("select"), SkinStyle.DEFAULT);
				selectBtn.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						// Rebuilds the outside badge from the model, which already holds the
						// picked values. It then leaves through the one-argument onExitClicked
						// overload rather than the overridden no-argument one above, so the
						// restore there is not called directly.
						createSelectedBadge();
						GameSoundEffectManager.play("sound/click.mp3");
						onExitClicked(null);
					}
				});
				
				container.add(new Container<MyGameTextButton>(selectBtn).align(Align.bottomRight).size(130, 60).padRight(35).padBottom(15));
				
				MyGameLabel lblBadgeColor = new MyGameLabel(UIAssetManager.resourceBundle.get("clan.badge.color"), SkinStyle.NORMALS, Color.BLACK);
				container.add(new Container<MyGameLabel>(lblBadgeColor).padTop(80).padLeft(20).align(Align.topLeft));
				// Tinted inner panel drawn behind the swatch row. The scroll pane with the same
				// top padding is added after it, so it sits above it in the Stack.
				Image imgBadgeColor = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
				imgBadgeColor.setColor(new Color(0x4c444fff));
				container.add(new Container<Image>(imgBadgeColor).width(570).height(80).align(Align.topRight).padTop(110).padLeft(20).align(Align.topLeft));
				
				// A style of all nulls gives the pane no background and no scroll bar drawables,
				// so only the swatches show.
				ScrollPane colorPane = new ScrollPane(badgeColorGroup,
						new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
				container.add(new Container<ScrollPane>(colorPane).size(560, 90).padTop(110).padLeft(25).align(Align.topLeft));
				createBadgeColors();
				
				MyGameLabel lblBadgeIcon = new MyGameLabel(UIAssetManager.resourceBundle.get("clan.badge.icon"), SkinStyle.NORMALS, Color.BLACK);
				container.add(new Container<MyGameLabel>(lblBadgeIcon).padTop(200).padLeft(20).align(Align.topLeft));
				Image imgBadgeIcon = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
				imgBadgeIcon.setColor(new Color(0x4c444fff));
				container.add(new Container<Image>(imgBadgeIcon).width(570).height(80).align(Align.topRight).padTop(230).padLeft(20).align(Align.topLeft));
				
				ScrollPane iconPane = new ScrollPane(badgeIconGroup,
						new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
				container.add(new Container<ScrollPane>(iconPane).size(560, 90).padTop(230).padLeft(25).align(Align.topLeft));
				createBadgeIcons();

				// The preview is built at a fixed 150 by 150 and placed top right. refreshBadge
				// re-adds replacements with the same padding and alignment, so they land in the
				// same spot.
				badgeGroup = createBadgeGroup(selectedBadgeModel, 150, 150);
				container.add(new Container<Group>(badgeGroup).padTop(110).padRight(35).align(Align.topRight));
			}
		};
		EffectUtil.addActorEffect(valuesPanel);
		UIStage.instance.addActor(valuesPanel);
	}
	
	/**
	 * Each color becomes an 80 by 80 tinted badge background. Clicking it writes that color into
	 * the model as a hex string and refreshes the preview.
	 */
	private void createBadgeColors(){
		badgeColorGroup.clear();
		List<Color> colors = new ArrayList<Color>();
		colors.add(Color.WHITE.cpy());
		colors.add(new Color(Color.SKY));
		colors.add(new Color(Color.CYAN));
		colors.add(new Color(Color.ROYAL));
		colors.add(Color.BLUE.cpy());
		colors.add(new Color(0xffe971ff));
		colors.add(Color.YELLOW.cpy());
		colors.add(new Color(0xffc000ff));
		colors.add(new Color(0xfe8900ff));
		colors.add(new Color(0xff5b5bff));
		colors.add(new Color(Color.RED));
		colors.add(new Color(0xd20000ff));
		colors.add(new Color(0xa52911ff));
		colors.add(new Color(0xffd3d3ff));
		colors.add(new Color(0x222222ff));
		colors.add(new Color(0x107f18ff));
		colors.add(new Color(0x3fa88cff));
		colors.add(new Color(0xdcd79dff));
		colors.add(new Color(0xa5f18bff));
		colors.add(new Color(Color.GREEN));
		colors.add(new Color(Color.PURPLE));
		colors.add(new Color(Color.VIOLET));
		colors.add(new Color(Color.PINK));
		colors.add(new Color(0xff006cff));
		colors.add(new Color(0xd20059ff));
		
		final float w = 80;
		final float h = 80;
		for (final Color color : colors) {
			final Group grpBadge = new Group();
			grpBadge.setSize(w, h);
			Image imgBadge = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("badge_bg")));
			imgBadge.setSize(w, h);
			// Placed by its center with Align.center; because the sizes match, the image exactly
			// fills its group.
			imgBadge.setPosition(grpBadge.getWidth() / 2, grpBadge.getHeight() / 2, Align.center);
			imgBadge.setColor(color);
			grpBadge.addActor(imgBadge);
			
			grpBadge.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					// Color.toString gives an eight-digit RRGGBBAA hex string, the same form
					// Color.valueOf reads back in createBadgeGroup and getValue stores after the
					// last underscore.
					selectedBadgeModel.setBadgeColor(new Color(color).toString());
					refreshBadge();
				}
			});
			
			badgeColorGroup.addActor(new Container<>(grpBadge).align(Align.topRight).size(w, h));
			badgeColorGroup.space(5);
		}
	}
	
	/**
	 * Same pattern as the color row, but each entry is an atlas region name that becomes the
	 * model's icon when clicked.
	 */
	private void createBadgeIcons(){
		badgeIconGroup.clear();
		List<String> icons = new ArrayList<String>();
		// Each name must keep a single underscore after badge. BadgeModel keeps only the second
		// underscore-separated part and rebuilds the name as badge_ plus that part.
		icons.add("badge_flagir");
		icons.add("badge_eagle");
		icons.add("badge_wolf");
		icons.add("badge_bear");
		icons.add("badge_dead");
		icons.add("badge_gorilla");
		icons.add("badge_gost");
		icons.add("badge_hakha");
		icons.add("badge_lion");
		icons.add("badge_pirate");
		icons.add("badge_skull");
		icons.add("badge_snake");
		icons.add("badge_tiger");
		icons.add("badge_mask");
		icons.add("badge_egg");
		icons.add("badge_panda");
		
		final float w = 80;
		final float h = 80;
		for (final String icon : icons) {
			final Group grpBadge = new Group();
			grpBadge.setSize(w, h);
			Image imgIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(icon)));
			// The icon keeps its sprite's own size and is only centered in the 80 by 80 cell.
			imgIcon.setPosition(grpBadge.getWidth() / 2, grpBadge.getHeight() / 2, Align.center);
			grpBadge.addActor(imgIcon);
			
			grpBadge.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					selectedBadgeModel.setBadgeIcon(icon);
					refreshBadge();
				}
			});
			
			badgeIconGroup.addActor(new Container<>(grpBadge).align(Align.topRight).size(w, h));
			badgeIconGroup.space(5);
		}
	}

	/**
	 * Base panel sized from the outer component's valuesPanelWidth and valuesPanelHeight. Its
	 * fillPanel is empty; the real content comes from the anonymous subclass in openValuesPanel.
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
	
	/**
	 * Serializes the choice as icon, underscore, color. For icon badge_wolf and color ffffffff
	 * this gives badge_wolf_ffffffff, which the BadgeModel constructor splits back into the same
	 * two values.
	 */
	public String getValue() {
		return selectedBadgeModel.getBadgeIcon() + "_" + selectedBadgeModel.getBadgeColor();
	}
	
	public static Group createBadgeGroup(String badge, float badgeW, float badgeH) {
		BadgeModel badgeModel = new BadgeModel(badge);
		return createBadgeGroup(badgeModel, badgeW, badgeH);
	}
	
	/**
	 * Stacks three same-sized images, all centered in the group: the tinted background, then the
	 * icon, then the badge frame on top, since actors added later draw later.
	 */
	public static Group createBadgeGroup(BadgeModel selectedBadgeModel, float badgeW, float badgeH) {
		// create group
		Group badgeGroup = new Group();
		badgeGroup.setSize(badgeW, badgeH);

		// selected badge bg
		Image selectedBadgeBG = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("badge_bg")));
		selectedBadgeBG.setSize(badgeW, badgeH);
		selectedBadgeBG.setPosition(badgeW / 2, badgeH / 2, Align.center);
		selectedBadgeBG.setColor(Color.valueOf(selectedBadgeModel.getBadgeColor()));
		badgeGroup.addActor(selectedBadgeBG);

		// selected badge icon
		Sprite sprite = UIAssetManager.getGameUI().createSprite(selectedBadgeModel.getBadgeIcon());
		// An icon name with no matching sprite falls back to the badge_hakha sprite instead of
		// building an Image from null.
		if(sprite == null)
			sprite = UIAssetManager.getGameUI().createSprite("badge_hakha");
		Image selectedIcon = new Image(new SpriteDrawable(sprite));
		selectedIcon.setSize(badgeW, badgeH);
		selectedIcon.setPosition(badgeW / 2, badgeH / 2, Align.center);
		badgeGroup.addActor(selectedIcon);
		
		// selected badge
		Image selectedBadge = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("badge")));
		selectedBadge.setSize(badgeW, badgeH);
		selectedBadge.setPosition(badgeW / 2, badgeH / 2, Align.center);
		badgeGroup.addActor(selectedBadge);

		return badgeGroup;
	}

	
	public static class BadgeModel {
		private String defaultBadgeColor = new Color(Color.WHITE).toString();
		private String defaultBadgeIcon = "badge_hakha";
		private String badgeIcon;
		private String badgeColor;

		public BadgeModel(String badge) {
			// Worked cases: badge_lion_ff0000ff gives icon badge_lion and color ff0000ff.
			// badge_lion gives icon badge_lion and the white default. Null or empty becomes the
			// single part badge, so both defaults apply.
			String[] split = ((badge == null || badge == "") ? "badge" : badge).split("_");
			if (split.length > 1)
				badgeIcon = "badge_" + split[1];
			else
				badgeIcon = defaultBadgeIcon;

			if (split.length > 2)
				badgeColor = split[2];
			else
				badgeColor = defaultBadgeColor;
		}

		public String getBadgeColor() {
			return badgeColor;
		}

		public void setBadgeColor(String badgeColor) {
			this.badgeColor = badgeColor;
		}

		public String getBadgeIcon() {
			return badgeIcon;
		}

		public void setBadgeIcon(String badgeIcon) {
			this.badgeIcon = badgeIcon;
		}
	}
	
	/**
	 * Requires the open panel's layout: badgeGroup's parent is its Container, and that Container's
	 * parent is the fillPanel Stack, which is why the cast holds. The old preview is taken out and
	 * a fresh Container is added on top of the Stack's earlier layers.
	 */
	private void refreshBadge() {
		Stack container = (Stack) badgeGroup.getParent().getParent();
		badgeGroup.remove();
		badgeGroup = createBadgeGroup(selectedBadgeModel, 150, 150);		
		container.add(new Container<Group>(badgeGroup).padTop(110).padRight(35).align(Align.topRight));
	}
	
	/**
	 * Called from the constructor and from the select button. It drops the previous outside badge
	 * group, builds a new one at the component size, and re-attaches the click that opens the
	 * panel.
	 */
	private void createSelectedBadge() {
		if(selectedBadgeGroup != null)
			selectedBadgeGroup.remove();
		selectedBadgeGroup = createBadgeGroup(selectedBadgeModel, badgeWidth, badgeHeight);
		selectedBadgeGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameSoundEffectManager.play("sound/click.mp3");
				openValuesPanel();
			}
		});
		
		addActor(new Container<Group>(selectedBadgeGroup).align(Align.bottomLeft));
	}
}
