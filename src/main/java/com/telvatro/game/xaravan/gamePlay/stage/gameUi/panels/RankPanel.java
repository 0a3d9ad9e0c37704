/*
 * Builds a leaderboard panel with five tabs: all, progress, attack, clan and cup. Each tab shows a
 * scrolling list of ranked rows and a summary of the player's own standing. Selecting a tab hides
 * and empties every row group, wraps that tab's group in a new scroll pane, and calls getTopRank.
 * getTopRank reuses the response cached in mapTopRanks or fetches the top list through
 * GameService. When the player is not in that top list, a second list of rows around the player is
 * fetched or read from locally saved UserData, appended after a null separator, and rendered by
 * makeSearchResult, which also refreshes the summary. Network callbacks hop to the render thread
 * and are ignored if WorldScreen.instance has changed since the request was made.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AttackBounceData;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserDataRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanType;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.LevelModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.RankMemberInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.RankType;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.TopRankRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.TopRankResponse;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.visit.UserVisitStage;
import com.telvatro.game.xaravan.gamePlay.ui.GameBar;
import com.telvatro.game.xaravan.gamePlay.ui.MenuGroup;
import com.telvatro.game.xaravan.gamePlay.ui.SelectBadgeComponent;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankPanel extends AbstractPanel {
	
	
	/**
	 * Horizontal space taken off the scaled screen width to get the content width used by the
	 * list, the rows and the row groups.
	 */
	static final float padContentRight = 110;
	/**
	 * Holds the current tab's scroll pane; fillSearchPane empties it and adds a new pane on every
	 * tab switch.
	 */
	private Stack searchResultContainer;
	/**
	 * The row menu that is open, or null when none is shown. A row click closes it, and a second
	 * click on the same row only closes it.
	 */
	private MenuGroup userMenu;
    private String tabStyle = SkinStyle.DEFAULT.name().toLowerCase();
    private String selectedTabStyle = SkinStyle.green.name().toLowerCase();
    private String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

	private Drawable cupImp;
	
	/**
	 * One row group per rank type, created on first use and reused afterwards, so a response that
	 * arrives later fills the same group the scroll pane already shows.
	 */
	private Map<RankType, VerticalGroup> mapTopMembersGroupList = new HashMap<RankType, VerticalGroup>();
	/**
	 * Last rendered response per rank type, including any appended neighbourhood rows. A hit here
	 * skips the network on later tab switches for as long as the panel lives.
	 */
	private Map<RankType, TopRankResponse> mapTopRanks = new HashMap<RankType, TopRankResponse>();
	private Container contentContainer= new Container();
	/**
	 * Receives the player's summary built by fillMyInfo; it is emptied on every tab switch until
	 * that tab's rows have been built.
	 */
	private Container myInfoContainer = new Container();
	private Stack contentStack = new Stack();
	
	/**
	 * Maps tab index 0 to 4 to its button and sized wrapper. makeTabs fills it; the selection code
	 * looks tabs up here by index.
	 */
	private Map<Integer, MyTabInfoClass> mapTabs = new HashMap<Integer, MyTabInfoClass>();

	private float contentWidthScaled;

	private float contentHeightScaled;


	
	/**
	 * Pairs a tab button with the sized container that is actually placed in the tab bar, so
	 * selection code can restyle the button while layout uses the container.
	 */
	private class MyTabInfoClass{
		
		private TextButton textButton;
		private WidgetGroup widgetGroup;
		public TextButton getTextButton() {
			return textButton;
		}
		public void setTextButton(TextButton textButton) {
			this.textButton = textButton;
		}
		public WidgetGroup getWidgetGroup() {
			return widgetGroup;
		}
		public void setWidgetGroup(WidgetGroup widgetGroup) {
			this.widgetGroup = widgetGroup;
		}
		
	}

	/**
	 * Loads the cup icon that every row reuses, then computes the content size; for example a
	 * scaled width of 1280 gives 1280 - 110 = 1170. The fields are set before initPanel because
	 * they are passed to it and are read again by the layout and row code.
	 */
	public RankPanel(float stageWidth, float stageHeight) {
		super(stageWidth, stageHeight);
		
		cupImp = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("cup_icon"));
		
        contentWidthScaled = scaledScreenWidth - padContentRight;
		contentHeightScaled = scaledScreenHeight;
		
        initPanel(contentWidthScaled, contentHeightScaled);
    }
	@Override
	protected void onExitClicked() {
		super.onExitClicked();
		WorldScreen.instance.normalListenerActive();
	}

    /**
     * Lays out the panel inside the given stack: close button, title, a background for the list, a
     * tinted strip holding the player's summary, the tab bar and the list area. It then opens tab
     * 0. Vertically, the summary starts 140 from the top with a height of 130, and the list
     * container starts at 250.
     */
    @Override
    protected void fillPanel(Stack container) {

        final Button close = makeExitBtn();
        close.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                RankPanel.this.onExitClicked();
            }
        });
        container.add(new Container<Button>(close).size(close.getWidth())
                .padTop(5).padLeft(5).align(Align.topLeft));


        //title
        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("rank.tops"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));

        // The list background starts 130 from the top and is 145 shorter than the content; for
        // example a scaled height of 720 gives 575.
        container.add(new Container<Stack>(contentStack).fillX().padTop(130).height(contentHeightScaled - 145)
				.align(Align.topLeft).padRight(20).padLeft(20));

		// myinfo 
		Image img = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
		contentStack.add(img);
		
		Image pnlInfo = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
		// The tint is a packed RGBA int passed to libGDX Color.
		pnlInfo.setColor(new Color(1279545343));
		container.add(new Container<Image>(pnlInfo).fillX().height(130).align(Align.topLeft).padTop(140).padRight(30).padLeft(30));
		
		// The summary container sits at the same position and size as the tinted strip, so
		// fillMyInfo's content is drawn on top of it.
		container.add(new Container<Container>(myInfoContainer).fill().height(130).align(Align.topLeft).padTop(140).padRight(30).padLeft(30));

		// ADD  TAB TopBar
		HorizontalGroup tabsGroup = new HorizontalGroup();
		contentContainer.setWidth(contentWidthScaled);
		
		makeTabs();
		
		// Tabs are added from the highest index down, so tab 4 (cup) comes first, at the left of
		// the horizontal bar, and tab 0 comes last.
		for (int tabCount = mapTabs.size(); tabCount>0; tabCount--) {
			tabsGroup.addActor( mapTabs.get(tabCount-1).getWidgetGroup() ) ;
		}
		
        Container<HorizontalGroup> containerTabGroups = new Container<HorizontalGroup>(tabsGroup);
        containerTabGroups.size(close.getWidth())
                .padTop(85).align(Align.topLeft).padLeft(40);

        container.add(containerTabGroups);
        // Moves the tab bar to child index 3 of the stack. In draw order it then follows the close
        // button, title and list background, and precedes the summary strip and summary container.
        containerTabGroups.setZIndex(3);

        // The list area is anchored top right, 250 below the top, with the search result stack as
        // its actor.
        container.add(new Container<Container>(contentContainer).align(Align.topRight).padRight(20).padTop(250));
        searchResultContainer = new Stack();
        contentContainer.setActor(searchResultContainer);
        // Opening tab 0 styles it as selected and starts loading the all-experience ranking, so
        // the panel never starts with an empty selection.
        selectTabAndContent(0);
    }

	
	/**
	 * Creates buttons for tab indexes 0 to 4, titled by tabTitle and wrapped in 180 by 70
	 * containers. Each enabled button plays a click sound and selects its own tab.
	 */
	private void makeTabs() {
		float buttonWidth = 180;
		float buttonHeight = 70;
		for (int i = 0; i < 5; i++) {
			// text button
			TextButton btn = new TextButton (tabTitle(i), UIAssetManager.getSkin(), tabStyle);
			// The loop variable is copied into a final local so the click listener can capture it.
			final int tabIndex = i;
			btn.padBottom(45);
			if (tabIndex==6 || tabIndex ==5) {
				btn.setDisabled(true);
			}
			if (!btn.isDisabled()) {
				btn.addListener(new ClickListener() {
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						GameSoundEffectManager.play("sound/click.mp3");
						selectTabAndContent(tabIndex);
					}
				});
			}
			// widgetGroup
			MyTabInfoClass tabInfo = new MyTabInfoClass();
			tabInfo.setTextButton(btn);
			tabInfo.setWidgetGroup(new Container<TextButton>(btn).size(buttonWidth, buttonHeight));
			
			mapTabs.put(Integer.valueOf(tabIndex),tabInfo);
		}
	}
	
	
	/**
	 * Resets every tab button to the default style. This relies on mapTabs keys running from 0 to
	 * size - 1, as makeTabs creates them.
	 */
	private void unSelectAllTabsAndContents() {
		for (int i = 0; i < mapTabs.size(); i++) {
			TextButton tabButton = mapTabs.get(i).getTextButton();
			String skin = tabStyle;
			TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin, TextButton.TextButtonStyle.class);
			tabButton.setStyle(style);
		}
	}

	/**
	 * Clears every tab's style first so that only the chosen tab keeps the selected style, then
	 * rebuilds that tab's content.
	 */
	private void selectTabAndContent(int tabIndex) {
		unSelectAllTabsAndContents();
		
		TextButton tabButton = mapTabs.get(tabIndex).getTextButton();
		String skin = selectedTabStyle;
		TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin, TextButton.TextButtonStyle.class);
		tabButton.setStyle(style);

		makeTabContent(tabIndex);
	}

	/**
	 * Hides and empties every row group, not just the previous tab's, so rows from another tab
	 * never show; they are rebuilt from mapTopRanks when that tab returns. Any index outside 0 to
	 * 4 leaves the groups cleared and loads nothing.
	 */
	private void makeTabContent(int tabIndex) {
		
		for (VerticalGroup group : mapTopMembersGroupList.values()) {
			group.setVisible(false);
			group.clear();
		}
		
		// Removes the summary until the new tab's rows arrive, because fillMyInfo runs at the end
		// of makeSearchResult.
		myInfoContainer.clear();
		
		switch (tabIndex) {
		// Each case wraps the tab's group in a new scroll pane and marks the group visible, so
		// that makeSearchResult also fills the summary for it. It then loads the rows from the
		// cache or the network.
		case 0:
			fillSearchPane(RankType.ALL);
			final VerticalGroup lslAll = getTopMemberListByRank(RankType.ALL);
			lslAll.setVisible(true);
			getTopRank(RankType.ALL);
			break;
		case 1:
			fillSearchPane(RankType.PROGRESS);
			final VerticalGroup lslProgress = getTopMemberListByRank(RankType.PROGRESS);
			lslProgress.setVisible(true);
			getTopRank(RankType.PROGRESS);
			break;
		case 2:
			fillSearchPane(RankType.ATTACK);
			final VerticalGroup lstAttack = getTopMemberListByRank(RankType.ATTACK);
			lstAttack.setVisible(true);
			getTopRank(RankType.ATTACK);
			break;
		case 3:
			fillSearchPane(RankType.CLAN);
			final VerticalGroup lstClan = getTopMemberListByRank(RankType.CLAN);
			lstClan.setVisible(true);
			getTopRank(RankType.CLAN);
			break;
		case 4:
			fillSearchPane(RankType.CUP);
			final VerticalGroup lstCup = getTopMemberListByRank(RankType.CUP);
			lstCup.setVisible(true);
			getTopRank(RankType.CUP);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new scroll pane each call around the reused row group for the type. The style has
	 * all five drawables null, so no background or scroll bars are drawn. The pane is 50 narrower
	 * and 305 shorter than the content; a height of 720 gives 415.
	 */
	private void fillSearchPane(RankType rankType) {
		
        searchResultContainer.clear();
        
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null,null,null,null,null);
        ScrollPane searchResultPane = new ScrollPane(getTopMemberListByRank(rankType),scrollStyle);
        searchResultContainer.add(new Container<ScrollPane>(searchResultPane)
                .size(contentWidthScaled - 50, contentHeightScaled - 305).padTop(25).padLeft(0).align(Align.topLeft));

	}
	

	/**
	 * Maps a tab index to its resource-bundle title; any index other than 0 to 6 falls back to the
	 * literal "TAB".
	 */
	private String tabTitle(int i) {
		return (i==0) ? UIAssetManager.resourceBundle.get("rank.tab.top.allExperience"):
				          (i==1) ? UIAssetManager.resourceBundle.get("rank.tab.top.progressExperience"):
				        	  	   (i==2) ? UIAssetManager.resourceBundle.get("rank.tab.top.attackExperience"):
				        	  	     		 (i==3) ? UIAssetManager.resourceBundle.get("rank.tab.top.clanExperience"):
				        	  	     				(i==4) ? UIAssetManager.resourceBundle.get("rank.tab.top.cup"):
				        	  	     				(i==5) ? UIAssetManager.resourceBundle.get("rank.tab.top.marketExperience"):
				        	  	     					(i==6) ? UIAssetManager.resourceBundle.get("rank.tab.top.cardExperience"):"TAB";
	}
		@Override
	public boolean remove() {
		
		return super.remove();
	}

	
	/**
	 * Creates the group, aligned top-left, the first time a type is requested and returns that
	 * same instance on every later call.
	 */
	private VerticalGroup getTopMemberListByRank(RankType rankType) {
		if(mapTopMembersGroupList.get(rankType) == null){
			mapTopMembersGroupList.put(rankType, new VerticalGroup().align(Align.topLeft));
		}
		return mapTopMembersGroupList.get(rankType);
	}
	
	
	/**
	 * Height of each leaderboard row, including the empty separator row.
	 */
	static final float rowHeight = 70; 
	
	/**
	 * Caches the response, then rebuilds the type's row group with one row per entry, each
	 * rowHeight high and spaced 5 apart. A null entry becomes an empty spacer row that ends the
	 * top part. Rows before it show their position among non-null rows; rows after it show the
	 * server's order value.
	 */
	private void makeSearchResult(TopRankResponse result, final RankType rankType) {
		mapTopRanks.put(rankType, result);
		final VerticalGroup rankList = getTopMemberListByRank(rankType);
		rankList.clear();
		int rowNumber = 0;
		int myRank = 0;
		boolean isTop = true;
		// Counts the null separator too. Row click handlers use it to tell whether a row is one of
		// the last in the list.
		final int size = result.getRank().size();
		// One-based position of the row in the list, counting the separator, used for menu
		// placement.
		int index = 0;
		for (int i = 0; i < result.getRank().size(); i++) {
			index ++;
			Group mainG = new Group();
			mainG.setSize(contentWidthScaled - 60, rowHeight);

	         mainG.setPosition( 5, 0, Align.bottomLeft);
	          
	         final RankMemberInfo userInfo = result.getRank().get(i);

	         final Stack stack = new Stack();
	         stack.setOrigin(Align.top);
	         stack.setTransform(true);
			 
	        // The separator row keeps the size and spacing of other rows but has no content,
	        // background or click listener.
	        if (userInfo==null) {
				stack.add(mainG);
				// add item to ScrollPane
	    		final Container<Stack> item = new Container<Stack>(stack).align(Align.topLeft).size(contentWidthScaled - 60, rowHeight);

				rankList.addActor(item);
				rankList.space(5);

	    		// Every row after the separator is treated as a neighbourhood row when choosing
	    		// its displayed rank and myRank.
	    		isTop = false;
	    		
			}else {
				rowNumber+=1;
				 
	             Image img;
	             // Identifies the player's own row. Non-clan tabs match by user id; the clan tab
	             // matches the player's clan id and highlights nothing when the player has no
	             // clan.
	             if ((rankType != RankType.CLAN  &&  LoadStage.gameInfo.userInfo.getUserId().equals(userInfo.getUserId())) || 
	            		 (rankType == RankType.CLAN && LoadStage.gameInfo.clanInfo != null && LoadStage.gameInfo.clanInfo.getId() != null && LoadStage.gameInfo.clanInfo.getId().equals(userInfo.getClanId())))
	             {
	            	 img = new Image(UIAssetManager.getGraphics().createPatch("greenB"));
	            	 // Example: if the player is the seventh non-null row of the top list, myRank
	            	 // is 7. If the player appears after the separator with order 1432, myRank is
	            	 // 1432. myRank stays 0 when no row matches.
	            	 if(isTop){
	            		 myRank = rowNumber;
	            	 }else{
	                	 myRank =  userInfo.getOrder();
	            	 }
	            	 
	             }
	             else{
	            	 img = new Image(UIAssetManager.getGraphics().createPatch("innerGray"));
	             }
	             // Both highlight patches are drawn at 40 percent alpha.
	             img.getColor().a = .4f;
	             
	 			 stack.add(img);
	 			 stack.add(mainG);
	 			 // add item to ScrollPane
	 			 final Container<Stack> item = new Container<Stack>(stack).align(Align.topLeft).size(contentWidthScaled - 60, rowHeight);
	
	 			rankList.addActor(item);
	 			rankList.space(5);
	
	 			// TABLE
	 			
	 			MyGameTable memberTable = new MyGameTable();
	 			memberTable.row();
	 			
	 			String name;
	 			// Non-clan rows start with a level badge that LevelModel derives from the entry's
	 			// rank value. Clan rows show the clan name and a badge group instead.
	 			if(rankType != RankType.CLAN){
	 				name = userInfo.getUserName();
	 				LevelModel userLevel = new LevelModel(userInfo.getRank());
	 				
	 				Image bgXp= new Image(getXpByRank(rankType));
					MyGameLabel xpLbl = new MyGameLabel(String.valueOf(userLevel.getLevel()), SkinStyle.DEFAULT);
	
					Stack group1 = new Stack();
					group1.addActor(bgXp);
					group1.addActor(xpLbl);
					
					memberTable.add(group1).align(Align.center).padLeft(10);
	 			}else{
	 				name = userInfo.getClanName(); 		
	 				
	 			    Group badgeGroup = SelectBadgeComponent.createBadgeGroup(userInfo.getUserName(),60,60);
	 				memberTable.add(badgeGroup).align(Align.center).padLeft(10);
	 			}
	
	
	 			
				// NESTED GROUP
	         	MyGameTable nestedName = new MyGameTable();

				nestedName.row().expandX();
				// The menu icon's bounds are read later to position the row menu, so it must stay
				// in this row table.
				nestedName.add(new MyGameLabel(name, SkinStyle.NORMAL, Color.BLACK)).expandX().left().padLeft(10).padTop(20);
				
				final Image imgMenu = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("menu")));
				nestedName.add(imgMenu).size(25,25).padTop(20).padLeft(5);
				
				// Only non-clan rows get a second line with the member's clan name.
				if(rankType != RankType.CLAN){
					nestedName.row();
					nestedName.add(new MyGameLabel(userInfo.getClanName(), SkinStyle.NORMALS, Color.BLACK)).expandX().left().padLeft(10).padBottom(20);
				}
				
				nestedName.row();

	       	 	memberTable.add(nestedName.padLeft(10).padRight(10)).expandX().left();
	       	 	
	       	 	// Medals go to the first 30 attack rows by raw list index: 0 to 4 get gold, 5 to
	       	 	// 14 silver and 15 to 29 bronze. For example, index 12 gets a silver medal.
	       	 	if(rankType == RankType.ATTACK && i < 30){
		       	       
		       	 	Image imageMedal;

				    if(i < 5){
				    	imageMedal =  new Image( new SpriteDrawable(UIAssetManager.getGameUI().createSprite("medal_gold")));
				    }else if (i < 15){
				    	imageMedal = new Image( new SpriteDrawable(UIAssetManager.getGameUI().createSprite("medal_silver")));
				    } else{
				    	imageMedal = new Image( new SpriteDrawable(UIAssetManager.getGameUI().createSprite("medal_bronze")));
				    }
					
					memberTable.add(imageMedal).padRight(15).size(65);
	       	 	}

            	 MyGameTable nestedRank = new MyGameTable();
            	 
 	       	 	nestedRank.row().expandY() ;
				
 				MyGameLabel lblRankTitle = new MyGameLabel( UIAssetManager.resourceBundle.get("rank.title"), SkinStyle.NORMAL);
 				lblRankTitle.setColor(new Color(0,0,0,1));

 	       	 	nestedRank.add(lblRankTitle);
 	       	 	nestedRank.row();
 	       	 	
	 			// Top rows show their counted position; neighbourhood rows show the server order.
	 			String rank = String.valueOf(isTop?rowNumber : userInfo.getOrder().intValue());
	 			
 				MyGameLabel lblRank = new MyGameLabel(rank, SkinStyle.NORMAL);
 				lblRank.setColor(new Color(0,0,0,1));
	 			
 	       	 	nestedRank.add(lblRank);
	       	 	
 	       	 	memberTable.add(nestedRank.padLeft(10).padRight(50));
       	       
	 			// The all tab shows four tinted level badges, built from param4, param3, param2
	 			// and param1 and coloured as card, shop, attack and progress.
	 			if(rankType.equals(RankType.ALL)){
	 				LevelModel cardLevel = new LevelModel(userInfo.getParam4());
	 				
					Image bgCardXp= new Image(getXpByRank(RankType.CARD));
					MyGameLabel lblCardLevel = new MyGameLabel(String.valueOf(cardLevel.getLevel()), SkinStyle.DEFAULT);
	
					Stack grpCard = new Stack();
					grpCard.addActor(bgCardXp);
					grpCard.addActor(lblCardLevel);
					
					MyGameTable nestedCard = new MyGameTable();
					nestedCard.row();
					nestedCard.add(grpCard);
	       	 	    memberTable.add(nestedCard.padLeft(10).padRight(10));
	    	       	 
					LevelModel shopLevel = new LevelModel(userInfo.getParam3());
					Image bgShopXp= new Image(getXpByRank(RankType.SHOP));
					MyGameLabel lblShopLevel = new MyGameLabel(String.valueOf(shopLevel.getLevel()), SkinStyle.DEFAULT);
	
					Stack grpShop = new Stack();
					grpShop.addActor(bgShopXp);
					grpShop.addActor(lblShopLevel);
					
					MyGameTable nestedShop = new MyGameTable();
					nestedShop.row();
					nestedShop.add(grpShop);
	       	 	   memberTable.add(nestedShop.padLeft(10).padRight(10));
	       	 	   
		       	 	LevelModel attackLevel = new LevelModel(userInfo.getParam2());
					Image bgAttackXp= new Image(getXpByRank(RankType.ATTACK));
					MyGameLabel lblAttackLevel = new MyGameLabel(String.valueOf(attackLevel.getLevel()), SkinStyle.DEFAULT);
	
					Stack grpAttack = new Stack();
					grpAttack.addActor(bgAttackXp);
					grpAttack.addActor(lblAttackLevel);
					MyGameTable nestedAttack = new MyGameTable();
					nestedAttack.row();
					nestedAttack.add(grpAttack);
	       	 	   memberTable.add(nestedAttack.padLeft(10).padRight(10));
	
					LevelModel progressLevel = new LevelModel(userInfo.getParam1());
					Image bgProgressXp= new Image(getXpByRank(RankType.PROGRESS));
					MyGameLabel lblProgressLevel = new MyGameLabel(String.valueOf(progressLevel.getLevel()), SkinStyle.DEFAULT);
	
					Stack grpProgress = new Stack();
					grpProgress.addActor(bgProgressXp);
					grpProgress.addActor(lblProgressLevel);

					MyGameTable nestedProgress = new MyGameTable();
					nestedProgress.row();
					nestedProgress.add(grpProgress);
	       	 	   memberTable.add(nestedProgress.padLeft(10).padRight(10));
	       	 	   
	 			}else if(rankType == RankType.ATTACK){
	 				
	 				// Attack rows show param4 under its localized title.
	 				String paramValue = String.valueOf(userInfo.getParam4());
	 				String paramTitle = getParamTitle(4,rankType);

					MyGameTable nestedAttack = new MyGameTable();
					nestedAttack.row();
					nestedAttack.add(new MyGameLabel(paramTitle, SkinStyle.NORMALS, Color.BLACK));
	 				nestedAttack.row();
					
					nestedAttack.add(new MyGameLabel(paramValue, SkinStyle.DEFAULT));
					
	 				memberTable.add(nestedAttack.padLeft(10).padRight(30));

	 			}else if(rankType == RankType.CUP){
	 				
	 				// The cup value selects a league entry from the catalog. League 2 at level 3
	 				// gives sprite "cup2" and resource key "league.title.23".
	 				AttackBounceData bounce = GameCatalog.getInstance().findAttackBounce(userInfo.getCup());
	 				
	 				String leagueAsset = "cup" + bounce.getLeague();
					String leagueName =  UIAssetManager.resourceBundle.get("league.title" + "."+ bounce.getLeague() + bounce.getLeagueLvl()); 

	 				Image bgCup = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(leagueAsset)));
					
					memberTable.add(bgCup).size(60).padLeft(10).padRight(30);

					memberTable.add(new MyGameLabel(leagueName, SkinStyle.DEFAULT)).padLeft(10).padRight(30);
 				}else{
	 				// Every remaining type shows param1, and every such type except the clan tab
	 				// also shows param2, each under its localized title.
	 				String paramValue = String.valueOf(userInfo.getParam1());
	 				String paramTitle = getParamTitle(1, rankType);
	 				
					MyGameTable nestedAttack = new MyGameTable();
					nestedAttack.row();
					nestedAttack.add(new MyGameLabel(paramTitle, SkinStyle.NORMALS, Color.BLACK));
	 				nestedAttack.row();
					
					nestedAttack.add(new MyGameLabel(paramValue, SkinStyle.DEFAULT));
					
	 				memberTable.add(nestedAttack.padLeft(10).padRight(30));

	 				if( rankType != RankType.CLAN){
		 				String paramValue2 = String.valueOf(userInfo.getParam2());
		 				String paramTitle2 = getParamTitle(2, rankType);
		 				
						MyGameTable nestedDefence = new MyGameTable();
						nestedDefence.row();
						nestedDefence.add(new MyGameLabel(paramTitle2, SkinStyle.NORMALS, Color.BLACK));
		 				nestedDefence.row();
						
						nestedDefence.add(new MyGameLabel(paramValue2, SkinStyle.DEFAULT));
						
		 				memberTable.add(nestedDefence.padLeft(10).padRight(10));

	 				}
 				}

	 			// The cup count column appears on every tab except progress.
	 			if(!rankType.equals(RankType.PROGRESS)){
	  	       	 	Image bgCup = new Image(cupImp);
	  				MyGameLabel cupLbl = new MyGameLabel(String.valueOf(userInfo.getCup()), SkinStyle.DEFAULT);
	  				cupLbl.setAlignment(Align.bottom);
	
	  				Stack grpCup = new Stack();
	  				grpCup.addActor(bgCup);
	  				grpCup.addActor(cupLbl);
	  				memberTable.add(grpCup).center();
	 			}
 
	 			memberTable.row();

	 			// Makes the row table fill its 70-high group, which in turn is sized to the row
	 			// width.
	 			memberTable.setFillParent(true);

				mainG.addActor(memberTable);
				
				// Each row starts transparent and flattened, waits 0.05 s per list position (the
				// row at index 10 waits 0.45 s), then grows to full height and fades in over 0.12
				// s. Transform is enabled for the scaling and switched off once the row has
				// settled.
				stack.addAction(Actions.sequence(Actions.alpha(0)
	                    ,Actions.delay(0.05f * (i-1))
	                    ,Actions.parallel(
	                            Actions.scaleTo(1,0)
	                    ,Actions.scaleTo(1f,1f,0.12f)
	                    ,Actions.alpha(1f, 0.12f)
	            ),Actions.run(new Runnable() {
					@Override
					public void run() {
						stack.setTransform(false);
					}
				})));
				
			// A final copy of the row position is kept for the click listener's placement check.
			final int finalIndex = index;
	          
	 			item.addListener(new ClickListener() {
	 				public void clicked(InputEvent event, float x, float y) {
	 					super.clicked(event, x, y);
	
	 					GameSoundEffectManager.play("sound/click.mp3");
	
	 					// Any open menu is closed first. If it belonged to this row's user id, the
	 					// click only closes it and returns.
	 					if (userMenu != null) {
	 						String currentMenuId = new String(userMenu.getMenuId());
	 						clearMenu();
	
	 						if (currentMenuId
	 								.equals(String.valueOf(userInfo.getUserId()))) {
	 							return;
	 						}
	 					}
		 		
	 		             String title;
	 		             if(rankType == RankType.CLAN){
	 		            	 title = userInfo.getClanName();
	 		             }else{
	 		            	title = userInfo.getUserName();
	 		             }
		 		             	
	 		        	// createMenu assigns userMenu, and the following lines depend on that
	 		        	// assignment.
	 		        	createMenu(title, userInfo.getUserId(), userInfo.getClanId());
	
	 					EffectUtil.addActorEffect(userMenu);
	
	 					// Brings the clicked row to the front so the menu added to it draws over
	 					// the rows that follow.
	 					item.toFront();
	 					mainG.addActor(userMenu);
	
		 				float xPos = imgMenu.getRight();
		 				float yPos = imgMenu.getTop();
		 				
		 				
		 				// diff is the number of rows below this one. With size 20 and row 19, diff
		 				// is 1, so the menu's bottom edge is placed 50 below the icon's top and
		 				// the menu extends upward. For rows higher in the list, the menu hangs
		 				// downward from the icon's top.
		 				int diff = (size - finalIndex);
		 				
		 				if(Math.abs(diff) >1){
		 					userMenu.setPosition(xPos + 70, yPos, Align.topLeft);
		 				}else{
		 					userMenu.setPosition(xPos + 70, yPos - 50 , Align.bottomLeft);
		 				}
	 				}
	 			});
			}
			

		}
		
		// Only the visible tab updates the summary. A late response for a tab that is no longer
		// shown still refreshes that tab's cached rows, but not the summary.
		if (rankList.isVisible()) {
			fillMyInfo(rankType, myRank);
		}
		
	}

	/**
	 * Builds a resource key such as "rank.param.1.Title.attack" for parameter 1 on the attack tab.
	 */
	private String getParamTitle(int paramNumber, RankType rankType) {
		return UIAssetManager.resourceBundle.get("rank.param."+paramNumber+".Title"+ "."+ rankType.name().toLowerCase());
	}
	
	/**
	 * Tints the shared "xp" sprite per type. ALL, CLAN and CUP fall through to the total colour.
	 * tint returns a new drawable, which is why the result is reassigned.
	 */
	private SpriteDrawable getXpByRank(RankType rankType) {
		SpriteDrawable xpDrawable = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp"));
		
		if (rankType.equals(RankType.ATTACK)) {
			xpDrawable = xpDrawable.tint(getAttackColor());
			
		} else if (rankType.equals(RankType.SHOP)) {
			xpDrawable = xpDrawable.tint(getShopColor());
			
		}else if (rankType.equals(RankType.PROGRESS)) {
			xpDrawable = xpDrawable.tint(getProgressColor());
			
		}else if (rankType.equals(RankType.CARD)) {
			xpDrawable = xpDrawable.tint(getCardColor());
			
		}else {
			xpDrawable = xpDrawable.tint(getTotalColor());
		}
		
		return xpDrawable;
	}
	
	private Color getAttackColor() {
		return new Color(-383244033);
	}
	/**
	 * Clears the menu and drops the reference, so the next row click starts with no menu; callers
	 * check that userMenu is not null first.
	 */
	private void clearMenu() {
		userMenu.clear();
		userMenu = null;
	}
	/**
	 * Builds the row menu. The visit button appears only for another player's user id, and the
	 * clan button only when a clan id is present. The menu id is the user id as a string, or the
	 * clan id when there is no user id.
	 */
	public void createMenu(String title, final Long userId, final Integer clanId) {
				
		ArrayList<TextButton> lstBtn = new ArrayList<TextButton>();
		
		if(userId != null && !LoadStage.gameInfo.userInfo.getUserId().equals(userId)){
			MyGameTextButton btnVisit = new MyGameTextButton(UIAssetManager.resourceBundle.get("visit"), SkinStyle.smalldefault);
			btnVisit.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);

					GameSoundEffectManager.play("sound/click.mp3");
		
					// The request is built before the fade; the fetch itself starts inside the
					// runnable passed to fadeIn.
					final UserDataRequest userDataRequest = new UserDataRequest();
		 			userDataRequest.setSessionId(UserData.getSessionId());
		 			userDataRequest.setUserId(userId);
	
		 			WorldScreen.instance.fadeIn(null, new Runnable() {
		 				
		 				@Override
		 				public void run() {
		 					final WorldScreen currentScreen = WorldScreen.instance;
		 					
				 			GameService.getUserData(userDataRequest, new ICallbackService<UserGameData>() {
				 				
				 				@Override
				 				public void successful(HttpStatus httpStatus, final UserGameData result) {
				 					
				 			 			// Normalizes the returned data, then switches to the visit
				 			 			// screen on the render thread, but only if the same world
				 			 			// screen is still active.
				 			 			GameInfo.normalizeInBuy(result);
				 			 			
						 				Gdx.app.postRunnable(new Runnable() {
							 				@Override
							 				public void run() {
							 					if (currentScreen == WorldScreen.instance) {
							 						StartGame.game.gotoVisit(new GameInfo(result));
							 					}
							 				}
						 				});
									}

					 				@Override
					 				public void failed(GeneralException exception, String place) {
					 					if (currentScreen == WorldScreen.instance) {
					 						// On failure the queued task is finished. When
					 						// checkCommonException returns false, the error is
					 						// reported, a service-unavailable message is
					 						// dispatched and the panel closes; otherwise the
					 						// screen only fades back out.
					 						HttpServiceQueue.getInstance().finishTask();
											
					 						if (!DefaultICallbackService.getInstance().checkCommonException(exception, place)){
													
												CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getUserData");
	
												MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("serviceNotAvailable"));
												onExitClicked();
											}else{		
					 							WorldScreen.instance.fadeOut();
											}
					 					}
					 				}
				 				});
	
						}
		 			});
				}
			});
	
			lstBtn.add(btnVisit);
			
		}
		
		if(clanId != null){
			MyGameTextButton btnViewClan = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.visit"),
					SkinStyle.smalldefault);
			btnViewClan.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					GameSoundEffectManager.play("sound/click.mp3");
					// Opens the clan panel on the visit stage when the world screen currently
					// shows one, otherwise on the main UI stage.
					if(WorldScreen.instance.getUiStage() instanceof UserVisitStage){
						UserVisitStage.instance.showClanPanel(clanId);
					}else{
						UIStage.instance.showClanPanel(clanId);
					}
				}
			});
			lstBtn.add(btnViewClan);
		}
					
		
		float width = 200;

		userMenu = new MenuGroup(title, lstBtn, width);
		
		if(userId != null){
			userMenu.setMenuId(userId.toString());
		}else{
			userMenu.setMenuId(clanId.toString());
		}
		
	}

	
	/**
	 * Builds the player's summary from local UserInfo, not from the server rows. By default it
	 * uses total xp, attack and defence wins, and buy and upgrade counts. The attack, progress,
	 * shop and clan tabs override the rank value, the two parameters and the bar colour. myRank
	 * comes from makeSearchResult and is 0 when the player's row was not found.
	 */
	private void fillMyInfo(RankType rankType, int myRank) {
		final Stack myInfoStack = new Stack();
		
		UserInfo userInfo = LoadStage.gameInfo.userInfo;
		int rank = AchievementService.calculateTotalXp(userInfo);
		String param1 = String.valueOf(userInfo.getAttackWon());
		String param2 = String.valueOf(userInfo.getDefenceWon());
		String param3 = String.valueOf(userInfo.getBuyCount());
		String param4 = String.valueOf(userInfo.getUpgradeCount());
		Color barColor = new Color(getTotalColor());
		
		String nNmae =  userInfo.getNikName();
		String cup = String.valueOf(userInfo.getCup());
		
		if (rankType.equals(RankType.ATTACK)) {
			barColor = new Color(getAttackColor());
			
			rank = userInfo.getRankAttack();
			param1 = String.valueOf(userInfo.getAttackWon());
			param2 = String.valueOf(userInfo.getDefenceWon());
		} 
		else if(rankType.equals(RankType.PROGRESS)) {
			barColor = new Color(getProgressColor());
			
			rank = userInfo.getRankProgress();
			param1 = String.valueOf(userInfo.getBuyCount());
			param2 = String.valueOf(userInfo.getUpgradeCount());
		} 
		else if (rankType.equals(RankType.SHOP)) {
			barColor = new Color(getShopColor());
			
			rank = userInfo.getRankShop();
			param1 = String.valueOf(userInfo.getBuyCount());
			param2 = String.valueOf(userInfo.getSellCount());
		} 
		else if (rankType.equals(RankType.CLAN)) {
			barColor = new Color(getShopColor());
			
			// The clan tab uses the player's clan: its cup as the rank, its member count and its
			// localized type. Without a clan it shows zeros, an empty type and the "no clan" text,
			// and the cup label shows the same value as the rank.
			if(LoadStage.gameInfo.clanInfo != null && LoadStage.gameInfo.clanInfo.getId() != null){
				if(LoadStage.gameInfo.clanInfo.getCup() == null){
					rank = 0;
				}else{
					rank = LoadStage.gameInfo.clanInfo.getCup();
				}
				
				param1 = String.valueOf(LoadStage.gameInfo.clanInfo.getMemberCount());
				param2 = ClanType.valueOf(LoadStage.gameInfo.clanInfo.getType()).getLocalizeTitle();
				nNmae =  LoadStage.gameInfo.clanInfo.getName();
			}
			else{
				rank = 0;
				param1 = String.valueOf(0);
				param2 = "";
				nNmae = UIAssetManager.resourceBundle.get("clan.clanNo");
			}
			cup = ""+ rank;
		}
		 
		 
		float w = 400;
		float h = 120;

		Group grpMyInfo = new Group();
		grpMyInfo.setSize(w, h);

		MyGameLabel lblName = new MyGameLabel(nNmae, SkinStyle.largedefault);
		lblName.setPosition(550,130, Align.top);

		grpMyInfo.addActor(lblName);
		// The help button, which opens a dialog with a close action, appears only on the attack
		// tab.
		if(rankType.equals(RankType.ATTACK)){
			MyGameTextButton buttonHelp = new MyGameTextButton(UIAssetManager.resourceBundle.get("rank.attackExperienceHelp"), SkinStyle.blue);
			buttonHelp.setPosition(550, 75, Align.top);
			buttonHelp.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("rank.attackExperienceHelp"), 
							UIAssetManager.resourceBundle.get("rank.attackExperienceHelpDesc"), 
							RankPanel.this.getStage(), null
							, UIAssetManager.resourceBundle.get("close"), new Runnable() {
						
						@Override
						public void run() {}
					}, true);
				}
			});
			grpMyInfo.addActor(buttonHelp);
		}
		
		MyGameLabel lblRank = new MyGameLabel(UIAssetManager.resourceBundle.get("rank.title")+" : "+myRank, SkinStyle.DEFAULT);
		lblRank.setPosition(0,120, Align.topLeft);
		grpMyInfo.addActor(lblRank);

		// XP BAR
		if( rankType != RankType.CLAN){
			LevelModel userLevel = new LevelModel(rank);

			GameBar rankBar = new GameBar(userLevel.getCurrentXpInLevel(), userLevel.getLevelXp(), 200, 30, barColor, false);
			
			Image bgXp= new Image(getXpByRank(rankType));
			bgXp.setWidth(70);
			MyGameLabel lblXp = new MyGameLabel(String.valueOf(userLevel.getLevel()), SkinStyle.DEFAULT);
			lblXp.setAlignment(Align.left);
			MyGameLabel lblMax = new MyGameLabel("max:" + String.valueOf(userLevel.getLevelXp()), SkinStyle.smalldefault);
			
			Stack stack= new Stack();
			stack.addActor(new Container<GameBar>(rankBar).align(Align.left).padLeft(55));
			stack.addActor(new Container<Image>(bgXp).size(70).align(Align.left));
			stack.addActor(new Container<MyGameLabel>(lblXp));
			stack.addActor(new Container<MyGameLabel>(lblMax).align(Align.topLeft).padLeft(70).padTop(45));
			stack.setSize(70,70);
			stack.setPosition(0,75, Align.topLeft);

			grpMyInfo.addActor(stack);
		}else if(LoadStage.gameInfo.clanInfo != null){
			Group badgeGroup = SelectBadgeComponent.createBadgeGroup(LoadStage.gameInfo.clanInfo.getBadge(),110,110);
			badgeGroup.setPosition(700, 10);
			grpMyInfo.addActor(badgeGroup);
		}

		Group grp = new Group();
		// sizeBy on a new group adds to a zero size, giving 550 by 120.
		grp.sizeBy(550,120);

		MyGameLabel lblCupTitle = new MyGameLabel(UIAssetManager.resourceBundle.get("rank.tab.top.cup"), SkinStyle.DEFAULT);
		lblCupTitle.setPosition(450,120,Align.topRight);
		grp.addActor(lblCupTitle);
		
		MyGameLabel lblCup = new MyGameLabel(cup, SkinStyle.DEFAULT);
		lblCup.setPosition(550,120, Align.topRight);
		grp.addActor(lblCup);
		
		// The cup tab shows no parameter rows and the attack tab shows only param1; all others
		// show both. The all tab additionally lists params 3 and 4 on the left side.
		if(rankType!=RankType.CUP){
			
			MyGameLabel lblParam1Title = new MyGameLabel(getParamTitle(1, rankType), SkinStyle.DEFAULT);
			lblParam1Title.setPosition(450,80,Align.topRight);
			grp.addActor(lblParam1Title);
			
			MyGameLabel lblParam1 = new MyGameLabel(param1, SkinStyle.DEFAULT);
			lblParam1.setPosition(550,80, Align.topRight);
			grp.addActor(lblParam1);
		
			if(rankType != RankType.ATTACK){		
				MyGameLabel lblParam2Title = new MyGameLabel(getParamTitle(2, rankType), SkinStyle.DEFAULT);
				lblParam2Title.setPosition(450,40,Align.topRight);
				grp.addActor(lblParam2Title);
				
				MyGameLabel lblParam2 = new MyGameLabel(param2, SkinStyle.DEFAULT);
				lblParam2.setPosition(550,40, Align.topRight);
				grp.addActor(lblParam2);
			}
		}
		
		if(rankType.equals(RankType.ALL)){
			MyGameLabel lblParam3Title = new MyGameLabel(getParamTitle(3, rankType), SkinStyle.DEFAULT);
			lblParam3Title.setPosition(0,80,Align.topLeft);
			grp.addActor(lblParam3Title);
			
			MyGameLabel lblParam3 = new MyGameLabel(param3, SkinStyle.DEFAULT);
			lblParam3.setPosition(180,80, Align.topLeft);
			grp.addActor(lblParam3);
			
			MyGameLabel lblParam4Title = new MyGameLabel(getParamTitle(4, rankType), SkinStyle.DEFAULT);
			lblParam4Title.setPosition(0,40,Align.topLeft);
			grp.addActor(lblParam4Title);
			
			MyGameLabel lblParam4 = new MyGameLabel(param4, SkinStyle.DEFAULT);
			lblParam4.setPosition(180,40, Align.topLeft);
			grp.addActor(lblParam4);
		}
		
		// add to stack
		myInfoStack.add( new Container<Group>(grp).align(Align.topRight).padTop(10).padRight(20));
		myInfoStack.add( new Container<Group>(grpMyInfo).align(Align.topLeft).padTop(10).padLeft(20));

		// Replacing the container's actor swaps in the new summary in one step; the container was
		// emptied when the tab was selected.
		myInfoContainer.setActor(myInfoStack);
		myInfoContainer.fill();
	}
	private Color getTotalColor() {
		return new Color(913760511);
	}
	private Color getProgressColor() {
		return new Color(1169439231);
	}
	private Color getShopColor() {
		return new Color(-206163201);
	}
	private Color getCardColor() {
		return new Color(-1033379585);
	}

	/**
	 * A cached response is re-rendered without the network. Otherwise the top list is fetched. If
	 * the player is in it, it is rendered directly. If not, a neighbourhood list is taken from
	 * saved data while unexpired, or fetched, appended and saved. Any failure is reported, a
	 * message is shown and the panel closes.
	 */
	private void getTopRank(final RankType rankType) {
		if(mapTopRanks.get(rankType) != null){
			makeSearchResult(mapTopRanks.get(rankType), rankType);
		}else{
			
			TopRankRequest topRankRequest = new TopRankRequest();
			topRankRequest.setSessionId(UserData.getSessionId());
			topRankRequest.setRankType(rankType.name());
		 
			final WorldScreen currentScreen = WorldScreen.instance;

			GameService.getTopRank(topRankRequest,new ICallbackService<TopRankResponse>() {
				@Override
				public void successful(HttpStatus httpStatus, final TopRankResponse result) {
					Gdx.app.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							if (currentScreen == WorldScreen.instance) {
								boolean iAmInRank = iAmInRank(result, rankType);
								
								if(iAmInRank){//show top;
									
									makeSearchResult(result, rankType);
								}
								else{
									// Only ALL, PROGRESS and ATTACK have saved neighbourhood data.
									// Other types get null, which counts as expired, so they fetch
									// every time.
									final TopRankResponse rankDate = getRankDate(rankType);
									if(rankDataIsExpired(rankDate)){
										
										TopRankRequest request = new TopRankRequest();
										request.setSessionId(UserData.getSessionId());
										request.setRankType(rankType.name());
										final WorldScreen currentScreen = WorldScreen.instance;
										GameService.getUserInRank(request, new ICallbackService<TopRankResponse>() {
											@Override
											public void successful(HttpStatus httpStatus, final TopRankResponse inRankResult) {
												Gdx.app.postRunnable(new Runnable() {
													
													@Override
													public void run() {
														if (currentScreen == WorldScreen.instance) {
															makeResult(result, inRankResult, rankType);
															// Saves after makeResult has already updated and
															// sorted inRankResult's list in place, so the stored
															// copy holds that ordered list.
															saveRankDate(inRankResult, rankType);
														}
													}
												});
											}
											@Override
											public void failed(GeneralException exception, String place) {
												if (currentScreen == WorldScreen.instance) {
													CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getUserInRank");
		
													MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("serviceNotAvailable"));
													onExitClicked();
												}
											}
										});
									}else{
										makeResult(result, rankDate, rankType);
									}
								}
							}
						}
					});
				}

				@Override
				public void failed(GeneralException exception, String place) {
					if (currentScreen == WorldScreen.instance) {
						CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getTopRank");
	
						MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("serviceNotAvailable"));
						onExitClicked();
					}
				}
			});
		}
		
	}
	
	/**
	 * A null response counts as expired. Saved data stays valid up to and including its converted
	 * expire time.
	 */
	private boolean rankDataIsExpired(TopRankResponse rankDate) {
		boolean expired = true;
		if(rankDate != null){
			long localDate = TimeUtil.convertToLocalDate(rankDate.getExpireDate());
	    	long currentTimeMillis = TimeUtil.currentTimeMillis();
	    	if( currentTimeMillis <= localDate){
	    		expired = false;
	    	}
		}
		return expired;
	}
	/**
	 * Mutates result by appending the separator and the neighbourhood rows. makeSearchResult then
	 * caches this merged list, so later tab switches reuse it as is.
	 */
	private void makeResult(TopRankResponse result, TopRankResponse inRankResult, RankType rankType) {
		result.getRank().add(null); // null row separates the top list from the user's own neighbourhood
		
		// Updates the player's own entry before sorting, so the neighbourhood shows the latest
		// local value.
		updateMyInfo(inRankResult.getRank(), rankType);
		
		//sort result
		sortResult(inRankResult.getRank());
		
		result.getRank().addAll(inRankResult.getRank());
		
		// create
		makeSearchResult(result, rankType);
	}
	/**
	 * Overwrites the player's own entry's rank with the local value for ALL, ATTACK, SHOP, CARD
	 * and PROGRESS; other types are left as received. Only the first matching entry is changed.
	 */
	private void updateMyInfo(List<RankMemberInfo> rank, RankType rankType) {
		UserInfo myInfo = LoadStage.gameInfo.userInfo;
		for (RankMemberInfo memberInfo : rank) {
			 if(myInfo.getUserId().equals(memberInfo.getUserId())){
				 if(rankType.equals(RankType.ALL)){
					 memberInfo.setRank(AchievementService.calculateTotalXp(myInfo));
				 }else if(rankType.equals(RankType.ATTACK)){
					 memberInfo.setRank(myInfo.getRankAttack());
				 }else if(rankType.equals(RankType.SHOP)){
					 memberInfo.setRank(myInfo.getRankShop());
				 }else if(rankType.equals(RankType.CARD)){
					 memberInfo.setRank(myInfo.getRankCard());
				 }else if(rankType.equals(RankType.PROGRESS)){
					 memberInfo.setRank(myInfo.getRankProgress());
				 }
				 break;
			 }
		}
	}
	/**
	 * Sorts the neighbourhood rows in ascending server order, in place.
	 */
	private void sortResult(List<RankMemberInfo> rank) {
		Collections.sort(rank, new Comparator<RankMemberInfo>() {
			@Override
			public int compare(RankMemberInfo o1, RankMemberInfo o2) {
				return o1.getOrder().compareTo(o2.getOrder());
			}
		});
	}
	
	/**
	 * Serializes the neighbourhood response to JSON and stores it in the UserData field for ALL,
	 * PROGRESS or ATTACK. saveData runs for every type, even when nothing was stored.
	 */
	private void saveRankDate(TopRankResponse inRankResult,
			RankType rankType) {
		HttpServiceQueue.getInstance().getHttpService();
		Json json = CommonUtil.makeJson();
		String jsonS = json.toJson(inRankResult);
		
		if(rankType.equals(RankType.ALL)){
			UserData.setAllRankUsers(jsonS);
		}else if(rankType.equals(RankType.PROGRESS)){
			UserData.setProgressRankUsers(jsonS);
		}else if(rankType.equals(RankType.ATTACK)){
			UserData.setAttackRankUsers(jsonS);
		}
		
		UserData.saveData();
	}
	
	/**
	 * Reads back the JSON stored by saveRankDate for the same three types; it returns null when
	 * nothing is stored or for any other type.
	 */
	private TopRankResponse getRankDate( RankType rankType) {
		HttpServiceQueue.getInstance().getHttpService();
		String json = null;
		if(rankType.equals(RankType.ALL)){
			json = UserData.getAllRankUsers();
		}else if(rankType.equals(RankType.PROGRESS)){
			json = UserData.getProgressRankUsers();
		}else if(rankType.equals(RankType.ATTACK)){
			json = UserData.getAttackRankUsers();
		}
		return (json==null) ? null :CommonUtil.makeJson().fromJson(TopRankResponse.class, json);
	}

	/**
	 * Returns true at the first matching entry and false for an empty list. On the clan tab, a
	 * player without a clan counts as in rank as soon as the list has any entry, so no
	 * neighbourhood fetch happens.
	 */
	private boolean iAmInRank(TopRankResponse result, RankType rankType) {
		boolean inRank = true;
		for (int i = 0; i < result.getRank().size(); i++) {
			RankMemberInfo memberInfo = result.getRank().get(i);
			
			if(rankType == RankType.CLAN){
				if(LoadStage.gameInfo.clanInfo == null || LoadStage.gameInfo.clanInfo.getId() == null || LoadStage.gameInfo.clanInfo.getId().equals(memberInfo.getClanId())){
					return inRank;				}
			}else if( LoadStage.gameInfo.userInfo.getUserId().equals(memberInfo.getUserId())){
					return inRank;
			}
		}
		return false;
	}
}
