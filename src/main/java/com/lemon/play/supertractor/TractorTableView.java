/*
 * Lays out, loads and paints a four-seat card table on an Android Canvas, and turns touches on it
 * into game actions. layout derives every position and size from the screen bounds. The load
 * methods then read asset files through loadBitmap, and the scale methods resize them to those
 * sizes, so layout must run before reloadImages. draw reads the current game state from
 * MainUI.instance on each frame and picks what to paint. onPress records the held button in
 * pressedButton, and onRelease acts on that touch and on the touched cards, keeping the picked
 * hand positions in selectedIndices.
 */
package com.lemon.play.supertractor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Holds the table geometry, all bitmaps and the local player's card selection in one object. draw
 * also reads geometry through MainUI.instance.panelView.board, not only through its own fields.
 */
public class TractorTableView {

	private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/download_test/";

	// table dimension
	public int topY, leftX, rightX, bottomY;
	/**
	 * Set by layout to the right and bottom bounds passed in. The background is scaled to exactly
	 * this size, and onPress divides touch coordinates by these values, so layout must have run
	 * before a press arrives.
	 */
	public int width, height;
	/**
	 * Face size of one card, derived in layout. scaleCardImages resizes every cardImages entry to
	 * this size, so drawCard draws them without further scaling.
	 */
	public int cardWidth, cardHeight;
	/**
	 * Three quarters of the card size. Used as the size of the card back in the other seats'
	 * stacks, as the turn marker size and as spacing offsets in layout.
	 */
	public int stackDy, stackDx;
	final int cardGap = 20;
	final byte defaultByte = '\0';
	
	final int baseWidth = 104;
	final int baseHeight = 145;
    /**
     * The step between overlapping played or bottom cards is cardWidth / overlapDivisor. With 2,
     * each card covers half of the one before it. Zero would make those divisions throw.
     */
    public int overlapDivisor = 2;
   	
    // selected card list
	
	int pressedButton = -1;
    /**
     * Set by copySelectedCards to the number of entries it copied into selectedCards.
     */
    int selectedCount;
    /**
     * Pixels by which drawCards raises a selected card. layout sets it to 15.
     */
    int selectedLift;
    byte[] selectedCards;
    /**
     * Positions into handCards of the cards the player has picked, in the order they were picked.
     * toggleSelected keeps each position at most once.
     */
    ArrayList<Integer> selectedIndices;   
    
	/**
	 * refreshHand fills handCards, which has 36 slots, from GetCards. tempCards, with 25 slots, is
	 * scratch space that drawChuCards and drawBakChuCards reuse for one seat at a time.
	 */
	byte[] handCards, tempCards;
	/**
	 * Per-group card counts returned with handCards. computeGroups reads only the first four to
	 * choose where the hand splits into two rows.
	 */
	int[] groupCounts;
	// card images
	Bitmap[] cardImages;
	/**
	 * Scaled to stackDx by stackDy and drawn once per card in the other seats' stacks.
	 */
	Bitmap cardBack;
	// background images
	Bitmap background;
	// button images
	Bitmap chuButton, backButton, kouButton, turnMarker;
	Bitmap chuButtonDown, backButtonDown, kouButtonDown;
	/**
	 * Indexed by the GetZhuangIndex value, which must be 0–3, in drawDealerLevel.
	 */
	Bitmap[] dealerLevelImages;
	/**
	 * Indexed by GetLightHuaIndex in drawLightInfo and scaled to two thirds of lightSize.
	 */
	Bitmap[] suitImages;
	/**
	 * The three arrays are the states of the six light buttons. drawLights uses lightImages when
	 * the light is available, lightSelectedImages while it is pressed, and lightOffImages when
	 * IsPeople0CanLight is false.
	 */
	Bitmap[] lightImages;
	Bitmap[] lightSelectedImages;
	Bitmap[] lightOffImages;
	/**
	 * Shared paint: each text-drawing method sets its size, color or bold flag before use, and a
	 * method that skips a setting inherits what the previous caller left.
	 */
	public Paint textPaint;
	/**
	 * progressImage and shilingImage are painted only when bgIndex is -1.
	 */
	public Bitmap progressImage;
	public Bitmap shilingImage;

	/**
	 * x is the button width and y its height, which layout sets to half the width.
	 */
	public Point buttonSize;

	/**
	 * White 1-pixel stroke paint for the score text above the hand. drawHand sets its size on each
	 * frame.
	 */
	public Paint outlinePaint;

	/**
	 * Filled semi-transparent gray that drawCards lays over the cards currently under the finger.
	 */
	public Paint highlightPaint;
	public Point leftButtonPoint, rightButtonPoint, kouButtonPoint;
	/**
	 * Index 0 is the local player at the bottom, 1 the right seat, 2 the top and 3 the left, as
	 * layout places them. handPoints are the top-left corners of each seat's declared card, and
	 * seatPoints anchor each seat's played cards.
	 */
	public Point[] lightPoints, handPoints, seatPoints;
	public Point lightSize;

	/**
	 * Allocates every array and Point once, so layout and the load methods only assign into them.
	 * Nothing here depends on the screen size.
	 */
	public TractorTableView() {
		textPaint = new Paint();

		outlinePaint = new Paint();
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(1);
		outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
		outlinePaint.setTextSize(30);
		
		highlightPaint = new Paint(); 
		
		// These sizes bound what the card getters may write. GetCards fills up to 36 hand cards,
		// while GetChuCards and GetBakChuCards fill up to 25. cardImages holds the 54 slots that
		// each card-loading method fills.
		handCards = new byte[36];
		tempCards = new byte[25];
		cardImages = new Bitmap[54];
		groupCounts = new int[5];
		dealerLevelImages = new Bitmap[4];
		suitImages = new Bitmap[6];
		lightImages = new Bitmap[6];
		lightSelectedImages = new Bitmap[6];
		lightOffImages = new Bitmap[6];


		handPoints = new Point[4];
		seatPoints = new Point[4];
		for (int i = 0; i < 4; i++) {
			handPoints[i] = new Point();
			seatPoints[i] = new Point();
		}
		
		leftButtonPoint = new Point();
		buttonSize = new Point();
		rightButtonPoint = new Point();
		kouButtonPoint = new Point();
		lightPoints = new Point[6];
		lightSize = new Point();
		for (int i = 0; i < 6; i++) {
			lightPoints[i] = new Point();
		}
		
		// 32 is only the starting capacity; the list grows if more indices are added.
		selectedIndices = new ArrayList<Integer>(32);
		selectedCards = new byte[33];

	}
	
	/**
	 * Derives all geometry from the drawable bounds. Example with margins 0, right 1600 and bottom
	 * 900: border 30, leftX 30, topY 15, rightX 1570, bottomY 890, cardWidth 128, cardHeight 173,
	 * stackDx 96, stackDy 129, and handBaseY = (int)(890 - 294.1) = 595.
	 */
	void layout(int leftMargin, int topMargin, int right, int bottom) {
		width = right;
		height = bottom;

		// The division by 160 truncates before the multiply by 3, so any width under 160 gives a
		// border of zero.
		int border = (right - leftMargin) / 160 * 3;
		
		leftX =  border + leftMargin;
		topY = border / 2 + topMargin;
		rightX = right - border;
		bottomY = bottom - (right - leftMargin)/160;
		
		cardWidth = (right - leftMargin)  *10/125;
		// Uses height, which was set to bottom just above, so the card height scales with the
		// bottom bound minus topMargin.
		cardHeight = (height - topMargin) *10/52;
		selectedLift = 15;
		stackDx = cardWidth*3/4;
		stackDy = cardHeight*3/4;
		// Top y of the upper hand row. drawHand recomputes the same value on each frame.
		handBaseY = (int)(bottomY - 1.7 * cardHeight);
		
		// where each player's declared trump cards are shown
		handPoints[0].x = (rightX - leftX - stackDx)/2;
		handPoints[0].y = handBaseY - cardHeight - 5;
		handPoints[1].x = rightX - stackDx*4;
		handPoints[1].y = topY + (handBaseY - topY - cardHeight)/2;
		handPoints[2].x = handPoints[0].x;
		handPoints[2].y = topY + stackDy + 5;
		handPoints[3].x = leftX + stackDx + 5;
		handPoints[3].y = handPoints[1].y;
		
		// where each player's played cards are shown on the desk
		seatPoints[0].x = (rightX - leftX)/2;
		seatPoints[0].y = handPoints[0].y;
		seatPoints[2].x = seatPoints[0].x;
		seatPoints[2].y = handPoints[2].y;
		seatPoints[1].x = rightX - stackDx - (rightX - leftX - stackDx*2)/4;
		seatPoints[1].y = handPoints[1].y + cardHeight/4;
		seatPoints[3].x = leftX + stackDx + (rightX - leftX - stackDx*2)/4;
		seatPoints[3].y = handPoints[3].y + cardHeight/4;
		
		// buttons
		buttonSize.x = 10*(right - leftMargin)/70;
		buttonSize.y = buttonSize.x/2;
		// 2*buttonSize.x/2 is one button width, so the left button ends at half the table width
		// and the right button starts 2 pixels past it.
		leftButtonPoint.x = (rightX - leftX)/2 - 2*buttonSize.x/2;
		leftButtonPoint.y = handBaseY - buttonSize.y - 10;
		rightButtonPoint.x = leftButtonPoint.x + buttonSize.x + 2;
		rightButtonPoint.y = leftButtonPoint.y;
		kouButtonPoint.x = (rightX - leftX)/2 - buttonSize.x/2;
		kouButtonPoint.y = leftButtonPoint.y;
		
		// lights
		lightSize.x = buttonSize.y * 11/10;
		lightSize.y = lightSize.x;
		int lightMargin = 5;
		// Centers six lights with 5-pixel gaps. For a table width of 1540 and lights of 125: 770 -
		// 130*6/2 = 380. The lights share the buttons' row, but draw shows lights only in states
		// 11 and 12 and buttons only in 16, 17 and 19.
		int lightX0 = (rightX - leftX)/2 - (lightSize.y + lightMargin)*6/2;
		for (int i = 0; i < 6; i++) {
			lightPoints[i].x = lightX0 + (lightMargin + lightSize.y) * i;
			lightPoints[i].y = handBaseY - buttonSize.y - 10;
		}
		// keep the bottom player's trump cards above the light buttons
		handPoints[0].y = lightPoints[0].y - cardHeight - 2;
		// Puts seat 0 back at the height it had before handPoints[0] moved, so the bottom player's
		// played cards stay put.
		seatPoints[0].y =  handBaseY - cardHeight - 5;
	}

	/**
	 * Loads the two overlay images from resources and the background asset picked by bgIndex, then
	 * scales all three. bgIndex -1 is the mode in which draw paints only the overlays and onPress
	 * looks for the start tap. Values 1–6 pick their own assets, and any other value uses b0.
	 */
	public void loadBackground() {
		shilingImage = BitmapFactory.decodeResource(MainUI.instance.getResources(),
				com.tencent.tmgp.supertractor.R.drawable.shiling);
		progressImage = BitmapFactory.decodeResource(MainUI.instance.getResources(),
				com.tencent.tmgp.supertractor.R.drawable.jindu);
		switch (MainUI.instance.game.bgIndex) {
		case -1:
			background = loadBitmap("skbg.dmt");
			break;
			
		case 1:
			background = loadBitmap("b1.dmt");
			break;
		case 2:
			background = loadBitmap("b2.dmt");
			break;
		case 3:
			background = loadBitmap("b3.dmt");
			break;
		case 4:
			background = loadBitmap("b4.dmt");
			break;
		case 5:
			background = loadBitmap("b5.dmt");
			break;
		case 6:
			background = loadBitmap("b6.dmt");
			break;
		default:
			background = loadBitmap("b0.dmt");
			break;
		}
				
		// Runs after layout, because width, height and cardWidth must already be set.
		background = Bitmap.createScaledBitmap(background, width, height, true);
		
		// Keeps the 1153:804 aspect ratio, evaluated left to right. For cardWidth 128 the width is
		// 85 and the height is 85*1153/804 = 121.
		shilingImage = Bitmap.createScaledBitmap(shilingImage, cardWidth * 2 / 3,
				cardWidth *2/3* 1153/804, true);
		
		// Same pattern with a 182:168 ratio. For cardWidth 128 this gives 85 by 92.
		progressImage = Bitmap.createScaledBitmap(progressImage, cardWidth * 2 / 3,
				cardWidth*2/3 * 182/168, true);
		
		
	}
	
	/**
	 * Fills the 54 slots in groups of four files for each number from 2 through 13, then the 1
	 * files at 48–51, then j1 and j2 at 52 and 53. The other two card-loading methods use the same
	 * slot order, so an index from GetImgIndex picks the matching face in any set.
	 */
	public void loadStandardCards() {
		cardImages[0] = loadBitmap("s2s.dmt");
		cardImages[1] = loadBitmap("h2s.dmt");
		cardImages[2] = loadBitmap("c2s.dmt");
		cardImages[3] = loadBitmap("d2s.dmt");
		cardImages[4] = loadBitmap("s3s.dmt");
		cardImages[5] = loadBitmap("h3s.dmt");
		cardImages[6] = loadBitmap("c3s.dmt");
		cardImages[7] = loadBitmap("d3s.dmt");
		cardImages[8] = loadBitmap("s4s.dmt");
		cardImages[9] = loadBitmap("h4s.dmt");
		cardImages[10] = loadBitmap("c4s.dmt");
		cardImages[11] = loadBitmap("d4s.dmt");
		cardImages[12] = loadBitmap("s5s.dmt");
		cardImages[13] = loadBitmap("h5s.dmt");
		cardImages[14] = loadBitmap("c5s.dmt");
		cardImages[15] = loadBitmap("d5s.dmt");
		cardImages[16] = loadBitmap("s6s.dmt");
		cardImages[17] = loadBitmap("h6s.dmt");
		cardImages[18] = loadBitmap("c6s.dmt");
		cardImages[19] = loadBitmap("d6s.dmt");
		cardImages[20] = loadBitmap("s7s.dmt");
		cardImages[21] = loadBitmap("h7s.dmt");
		cardImages[22] = loadBitmap("c7s.dmt");
		cardImages[23] = loadBitmap("d7s.dmt");
		cardImages[24] = loadBitmap("s8s.dmt");
		cardImages[25] = loadBitmap("h8s.dmt");
		cardImages[26] = loadBitmap("c8s.dmt");
		cardImages[27] = loadBitmap("d8s.dmt");
		cardImages[28] = loadBitmap("s9s.dmt");
		cardImages[29] = loadBitmap("h9s.dmt");
		cardImages[30] = loadBitmap("c9s.dmt");
		cardImages[31] = loadBitmap("d9s.dmt");
		cardImages[32] = loadBitmap("s10s.dmt");
		cardImages[33] = loadBitmap("h10s.dmt");
		cardImages[34] = loadBitmap("c10s.dmt");
		cardImages[35] = loadBitmap("d10s.dmt");
		cardImages[36] = loadBitmap("s11s.dmt");
		cardImages[37] = loadBitmap("h11s.dmt");
		cardImages[38] = loadBitmap("c11s.dmt");
		cardImages[39] = loadBitmap("d11s.dmt");
		cardImages[40] = loadBitmap("s12s.dmt");
		cardImages[41] = loadBitmap("h12s.dmt");
		cardImages[42] = loadBitmap("c12s.dmt");
		cardImages[43] = loadBitmap("d12s.dmt");
		cardImages[44] = loadBitmap("s13s.dmt");
		cardImages[45] = loadBitmap("h13s.dmt");
		cardImages[46] = loadBitmap("c13s.dmt");
		cardImages[47] = loadBitmap("d13s.dmt");
		cardImages[48] = loadBitmap("s1s.dmt");
		cardImages[49] = loadBitmap("h1s.dmt");
		cardImages[50] = loadBitmap("c1s.dmt");
		cardImages[51] = loadBitmap("d1s.dmt");
		cardImages[52] = loadBitmap("j1.dmt");
		cardImages[53] = loadBitmap("j2.dmt");
		
	}
	
	/**
	 * Same slot order with the x-prefixed file set. reloadImages uses it when viewCardIndex is 0.
	 */
	public void loadXCards() {
		cardImages[0] = loadBitmap("xs2.dmt");
		cardImages[1] = loadBitmap("xh2.dmt");
		cardImages[2] = loadBitmap("xc2.dmt");
		cardImages[3] = loadBitmap("xd2.dmt");
		cardImages[4] = loadBitmap("xs3.dmt");
		cardImages[5] = loadBitmap("xh3.dmt");
		cardImages[6] = loadBitmap("xc3.dmt");
		cardImages[7] = loadBitmap("xd3.dmt");
		cardImages[8] = loadBitmap("xs4.dmt");
		cardImages[9] = loadBitmap("xh4.dmt");
		cardImages[10] = loadBitmap("xc4.dmt");
		cardImages[11] = loadBitmap("xd4.dmt");
		cardImages[12] = loadBitmap("xs5.dmt");
		cardImages[13] = loadBitmap("xh5.dmt");
		cardImages[14] = loadBitmap("xc5.dmt");
		cardImages[15] = loadBitmap("xd5.dmt");
		cardImages[16] = loadBitmap("xs6.dmt");
		cardImages[17] = loadBitmap("xh6.dmt");
		cardImages[18] = loadBitmap("xc6.dmt");
		cardImages[19] = loadBitmap("xd6.dmt");
		cardImages[20] = loadBitmap("xs7.dmt");
		cardImages[21] = loadBitmap("xh7.dmt");
		cardImages[22] = loadBitmap("xc7.dmt");
		cardImages[23] = loadBitmap("xd7.dmt");
		cardImages[24] = loadBitmap("xs8.dmt");
		cardImages[25] = loadBitmap("xh8.dmt");
		cardImages[26] = loadBitmap("xc8.dmt");
		cardImages[27] = loadBitmap("xd8.dmt");
		cardImages[28] = loadBitmap("xs9.dmt");
		cardImages[29] = loadBitmap("xh9.dmt");
		cardImages[30] = loadBitmap("xc9.dmt");
		cardImages[31] = loadBitmap("xd9.dmt");
		cardImages[32] = loadBitmap("xs10.dmt");
		cardImages[33] = loadBitmap("xh10.dmt");
		cardImages[34] = loadBitmap("xc10.dmt");
		cardImages[35] = loadBitmap("xd10.dmt");
		cardImages[36] = loadBitmap("xs11.dmt");
		cardImages[37] = loadBitmap("xh11.dmt");
		cardImages[38] = loadBitmap("xc11.dmt");
		cardImages[39] = loadBitmap("xd11.dmt");
		cardImages[40] = loadBitmap("xs12.dmt");
		cardImages[41] = loadBitmap("xh12.dmt");
		cardImages[42] = loadBitmap("xc12.dmt");
		cardImages[43] = loadBitmap("xd12.dmt");
		cardImages[44] = loadBitmap("xs13.dmt");
		cardImages[45] = loadBitmap("xh13.dmt");
		cardImages[46] = loadBitmap("xc13.dmt");
		cardImages[47] = loadBitmap("xd13.dmt");
		cardImages[48] = loadBitmap("xs1.dmt");
		cardImages[49] = loadBitmap("xh1.dmt");
		cardImages[50] = loadBitmap("xc1.dmt");
		cardImages[51] = loadBitmap("xd1.dmt");
		cardImages[52] = loadBitmap("j1.dmt");
		cardImages[53] = loadBitmap("j2.dmt");
		
	}
	
	/**
	 * Same slot order with another file set. reloadImages uses it when viewCardIndex is 1, and the
	 * last two slots share j1 and j2 with the other sets.
	 */
	public void loadAltCards() {
		cardImages[0] = loadBitmap("ht2.dmt");
		cardImages[1] = loadBitmap("redt2.dmt");
		cardImages[2] = loadBitmap("mh2.dmt");
		cardImages[3] = loadBitmap("fk2.dmt");
		cardImages[4] = loadBitmap("ht3.dmt");
		cardImages[5] = loadBitmap("redt3.dmt");
		cardImages[6] = loadBitmap("mh3.dmt");
		cardImages[7] = loadBitmap("fk3.dmt");
		cardImages[8] = loadBitmap("ht4.dmt");
		cardImages[9] = loadBitmap("redt4.dmt");
		cardImages[10] = loadBitmap("mh4.dmt");
		cardImages[11] = loadBitmap("fk4.dmt");
		cardImages[12] = loadBitmap("ht5.dmt");
		cardImages[13] = loadBitmap("redt5.dmt");
		cardImages[14] = loadBitmap("mh5.dmt");
		cardImages[15] = loadBitmap("fk5.dmt");
		cardImages[16] = loadBitmap("ht6.dmt");
		cardImages[17] = loadBitmap("redt6.dmt");
		cardImages[18] = loadBitmap("mh6.dmt");
		cardImages[19] = loadBitmap("fk6.dmt");
		cardImages[20] = loadBitmap("ht7.dmt");
		cardImages[21] = loadBitmap("redt7.dmt");
		cardImages[22] = loadBitmap("mh7.dmt");
		cardImages[23] = loadBitmap("fk7.dmt");
		cardImages[24] = loadBitmap("ht8.dmt");
		cardImages[25] = loadBitmap("redt8.dmt");
		cardImages[26] = loadBitmap("mh8.dmt");
		cardImages[27] = loadBitmap("fk8.dmt");
		cardImages[28] = loadBitmap("ht9.dmt");
		cardImages[29] = loadBitmap("redt9.dmt");
		cardImages[30] = loadBitmap("mh9.dmt");
		cardImages[31] = loadBitmap("fk9.dmt");
		cardImages[32] = loadBitmap("ht10.dmt");
		cardImages[33] = loadBitmap("redt10.dmt");
		cardImages[34] = loadBitmap("mh10.dmt");
		cardImages[35] = loadBitmap("fk10.dmt");
		cardImages[36] = loadBitmap("ht11.dmt");
		cardImages[37] = loadBitmap("redt11.dmt");
		cardImages[38] = loadBitmap("mh11.dmt");
		cardImages[39] = loadBitmap("fk11.dmt");
		cardImages[40] = loadBitmap("ht12.dmt");
		cardImages[41] = loadBitmap("redt12.dmt");
		cardImages[42] = loadBitmap("mh12.dmt");
		cardImages[43] = loadBitmap("fk12.dmt");
		cardImages[44] = loadBitmap("ht13.dmt");
		cardImages[45] = loadBitmap("redt13.dmt");
		cardImages[46] = loadBitmap("mh13.dmt");
		cardImages[47] = loadBitmap("fk13.dmt");
		cardImages[48] = loadBitmap("ht1.dmt");
		cardImages[49] = loadBitmap("redt1.dmt");
		cardImages[50] = loadBitmap("mh1.dmt");
		cardImages[51] = loadBitmap("fk1.dmt");
		cardImages[52] = loadBitmap("j1.dmt");
		cardImages[53] = loadBitmap("j2.dmt");
	}
	
	/**
	 * Fills the same fields as loadButtons from the _2 asset files and is paired with
	 * loadAltCards. The suitImages files are the same in both methods.
	 */
	public void loadHdButtons() {
		cardBack = loadBitmap("cardback.dmt");
		chuButton = loadBitmap("btnchu_2.dmt");
		chuButtonDown = loadBitmap("btnchu_d_2.dmt");
		backButton = loadBitmap("btnback_2.dmt");
		backButtonDown = loadBitmap("btnback_d_2.dmt");
		kouButton = loadBitmap("btnkou_2.dmt");
		kouButtonDown = loadBitmap("btnkou_d_2.dmt");
		turnMarker = loadBitmap("ddd.dmt");
		dealerLevelImages[0] = loadBitmap("up0_2.dmt");
		dealerLevelImages[1] = loadBitmap("up1_2.dmt");
		dealerLevelImages[2] = loadBitmap("up2_2.dmt");
		dealerLevelImages[3] = loadBitmap("up3_2.dmt");

		suitImages[0] = loadBitmap("hua0.dmt");
		suitImages[1] = loadBitmap("hua1.dmt");
		suitImages[2] = loadBitmap("hua2.dmt");
		suitImages[3] = loadBitmap("hua3.dmt");
		suitImages[4] = loadBitmap("hua4.dmt");
		suitImages[5] = loadBitmap("hua5.dmt");
		
		lightImages[0] = loadBitmap("anhtxz_2.dmt");
		lightImages[1] = loadBitmap("anrtxz_2.dmt");
		lightImages[2] = loadBitmap("anmhxz_2.dmt");
		lightImages[3] = loadBitmap("anfkxz_2.dmt");
		lightImages[4] = loadBitmap("anxwxz_2.dmt");
		lightImages[5] = loadBitmap("andwxz_2.dmt");
		
		lightSelectedImages[0] = loadBitmap("anhtxz1_2.dmt");
		lightSelectedImages[1] = loadBitmap("anrtxz1_2.dmt");
		lightSelectedImages[2] = loadBitmap("anmhxz1_2.dmt");
		lightSelectedImages[3] = loadBitmap("anfkxz1_2.dmt");
		lightSelectedImages[4] = loadBitmap("anxwxz1_2.dmt");
		lightSelectedImages[5] = loadBitmap("andwxz1_2.dmt");
		
		lightOffImages[0] = loadBitmap("anht_2.dmt");
		lightOffImages[1] = loadBitmap("anrt_2.dmt");
		lightOffImages[2] = loadBitmap("anmh_2.dmt");
		lightOffImages[3] = loadBitmap("anfk_2.dmt");
		lightOffImages[4] = loadBitmap("anxw_2.dmt");
		lightOffImages[5] = loadBitmap("andw_2.dmt");

	}
	
	/**
	 * Button, marker, dealer-level and light images paired with loadXCards and loadStandardCards.
	 */
	public void loadButtons() {
		cardBack = loadBitmap("cardback.dmt");
		chuButton = loadBitmap("btnchu.dmt");
		chuButtonDown = loadBitmap("btnchu_d.dmt");
		backButton = loadBitmap("btnback.dmt");
		backButtonDown = loadBitmap("btnback_d.dmt");
		kouButton = loadBitmap("btnkou.dmt");
		kouButtonDown = loadBitmap("btnkou_d.dmt");
		turnMarker = loadBitmap("ddd.dmt");
		dealerLevelImages[0] = loadBitmap("up0.dmt");
		dealerLevelImages[1] = loadBitmap("up1.dmt");
		dealerLevelImages[2] = loadBitmap("up2.dmt");
		dealerLevelImages[3] = loadBitmap("up3.dmt");

		suitImages[0] = loadBitmap("hua0.dmt");
		suitImages[1] = loadBitmap("hua1.dmt");
		suitImages[2] = loadBitmap("hua2.dmt");
		suitImages[3] = loadBitmap("hua3.dmt");
		suitImages[4] = loadBitmap("hua4.dmt");
		suitImages[5] = loadBitmap("hua5.dmt");
		
		lightImages[0] = loadBitmap("anhtxz.dmt");
		lightImages[1] = loadBitmap("anrtxz.dmt");
		lightImages[2] = loadBitmap("anmhxz.dmt");
		lightImages[3] = loadBitmap("anfkxz.dmt");
		lightImages[4] = loadBitmap("anxwxz.dmt");
		lightImages[5] = loadBitmap("andwxz.dmt");
		
		lightSelectedImages[0] = loadBitmap("anhtxz1.dmt");
		lightSelectedImages[1] = loadBitmap("anrtxz1.dmt");
		lightSelectedImages[2] = loadBitmap("anmhxz1.dmt");
		lightSelectedImages[3] = loadBitmap("anfkxz1.dmt");
		lightSelectedImages[4] = loadBitmap("anxwxz1.dmt");
		lightSelectedImages[5] = loadBitmap("andwxz1.dmt");
		
		lightOffImages[0] = loadBitmap("anht.dmt");
		lightOffImages[1] = loadBitmap("anrt.dmt");
		lightOffImages[2] = loadBitmap("anmh.dmt");
		lightOffImages[3] = loadBitmap("anfk.dmt");
		lightOffImages[4] = loadBitmap("anxw.dmt");
		lightOffImages[5] = loadBitmap("andw.dmt");

	}
	
	/**
	 * Drops every image reference, except the two overlay images, so the load methods that follow
	 * replace them all. The overlay images are reassigned by loadBackground instead.
	 */
	public void recycleBitmaps() {
		background = null;
		for (int i = 0; i < 54; i++) {
			cardImages[i] = null;
		}
		cardBack = null;
		chuButton = null;
		chuButtonDown = null;

		backButton = null;
		kouButton = null;
		backButtonDown = null;
		kouButtonDown = null;
		turnMarker = null;
		for (int i = 0; i < 4; i++) {
			dealerLevelImages[i] = null;
		}
		for (int i = 0; i < 6; i++) {
			suitImages[i] = null;
			lightImages[i] = null;
			lightSelectedImages[i] = null;
			lightOffImages[i] = null;
		}
	}
	
	/**
	 * Must run after a card-loading method and after layout, because it resizes each loaded slot
	 * to cardWidth by cardHeight.
	 */
	public void scaleCardImages() {
		for (int i = 0; i < 54; i++) {
			cardImages[i] = Bitmap.createScaledBitmap(cardImages[i], cardWidth,
					cardHeight, true);
		}
	}
	
	/**
	 * Sizes come from layout: the card back is stackDx by stackDy, the buttons use buttonSize, the
	 * turn marker is stackDx square, the dealer images are cardHeight square, the lights use
	 * lightSize and the suit icons are two thirds of lightSize. The background is rescaled to
	 * width by height again.
	 */
	public void scaleButtons() {
		cardBack = Bitmap.createScaledBitmap(cardBack, stackDx, stackDy, true);
		chuButton = Bitmap.createScaledBitmap(chuButton, buttonSize.x,
				buttonSize.y, true);
		chuButtonDown = Bitmap.createScaledBitmap(chuButtonDown, buttonSize.x,
				buttonSize.y, true);
		backButton = Bitmap.createScaledBitmap(backButton, buttonSize.x,
				buttonSize.y, true);
		kouButton = Bitmap.createScaledBitmap(kouButton, buttonSize.x,
				buttonSize.y, true);
		backButtonDown = Bitmap.createScaledBitmap(backButtonDown,
				buttonSize.x, buttonSize.y, true);
		kouButtonDown = Bitmap.createScaledBitmap(kouButtonDown, buttonSize.x,
				buttonSize.y, true);
		turnMarker = Bitmap.createScaledBitmap(turnMarker, stackDx, stackDx,
				true);
		
		for (int i = 0; i < 4; i++) {
			dealerLevelImages[i] = Bitmap.createScaledBitmap(dealerLevelImages[i], cardHeight,
					cardHeight, true);
		}
		for (int i = 0; i < 6; i++) {
			
			suitImages[i] = Bitmap.createScaledBitmap(suitImages[i], lightSize.x*2/3,
					lightSize.y*2/3, true);

			lightImages[i] = Bitmap.createScaledBitmap(lightImages[i], lightSize.x,
					lightSize.y, true);
			lightSelectedImages[i] = Bitmap.createScaledBitmap(lightSelectedImages[i], lightSize.x,
					lightSize.y, true);
			lightOffImages[i] = Bitmap.createScaledBitmap(lightOffImages[i], lightSize.x,
					lightSize.y, true);
		}
		
		background = Bitmap.createScaledBitmap(background, width,
				height, true);

	}
	
	/**
	 * Order matters. The hand is refreshed, the old images are dropped, and the background is
	 * loaded. Then each load is followed by its scale, since every scale step resizes what the
	 * load before it has just assigned. viewCardIndex 0 gives the x cards, 1 the alternate cards
	 * with the _2 buttons, and any other value the standard cards.
	 */
	public void reloadImages() {
		refreshHand();
		recycleBitmaps();
		loadBackground();
		switch (MainUI.instance.game.viewCardIndex) {
		case 0:
			loadXCards();
			scaleCardImages();
			loadButtons();
			scaleButtons();
			break;
		case 1:
			loadAltCards();
			scaleCardImages();
			loadHdButtons();
			scaleButtons();
			break;
		default:
			loadStandardCards();
			scaleCardImages();
			loadButtons();
			scaleButtons();
			break;
		}

	}

	/**
	 * imgIndex must be 0–53, as returned by GetImgIndex. The bitmap is drawn at its own size,
	 * which scaleCardImages has already set.
	 */
	public void drawCard(Canvas c, int imgIndex, int x, int y)
	{
		c.drawBitmap(cardImages[imgIndex], x, y, null);

	}
	
	public void drawCardBack(Canvas c, int x, int y)
	{
		c.drawBitmap(cardBack, x, y, null);
	}

	/**
	 * Paints one frame. The background is always drawn. When bgIndex is -1 only the two overlays
	 * follow. Otherwise, once MainUI.gameStarted is set, it refreshes and draws the hand, then
	 * switches on GetState for the lights, bottom cards, kou button, played cards or bak cards.
	 * Dealer level, score and declaration info come last, but only while GetZhuangIndex is 0–3.
	 */
	public void draw(Canvas c) {

		c.drawBitmap(background, 0, 0, null);
		if (MainUI.instance.game.bgIndex == -1) {
			// The overlays sit at 70% and 85% of the board's rightX and 5% of its bottomY, all
			// read through panelView.board.
			c.drawBitmap(shilingImage, (float)(MainUI.instance.panelView.board.rightX*0.7), (float)(MainUI.instance.panelView.board.bottomY*0.05), null);
			c.drawBitmap(progressImage, (float)(MainUI.instance.panelView.board.rightX*0.85), (float)(MainUI.instance.panelView.board.bottomY*0.05), null);
		}
		
		if (MainUI.instance.game.bgIndex != -1 && MainUI.gameStarted)
		{
			// Refreshing on each frame keeps handCards, row0Count and row1Count in step with the
			// game before drawHand uses them.
			refreshHand();
			drawHand(c);
			// draw lights
			switch (MainUI.instance.GetState()) {
			case 11:
			case 12:
				drawPlayerLights(c);
				drawLights(c);
				break;
			case 13:
				// GetDiCards fills bottomCards, which has 10 slots. Only the first 8 are drawn.
				MainUI.instance.GetDiCards(bottomCards);
				drawPlayerLights(c);
				{
					// draw bottom cards
					int dx = cardWidth / overlapDivisor;
					// Centers eight overlapping cards whose span is cardWidth + 7*dx. With
					// cardWidth 128 and overlapDivisor 2, dx is 64 and the span is 576. The y
					// position centers two and a half card heights, then shifts down half a card.
					int startX = (rightX - leftX - cardWidth - dx * 7) / 2;
					int startY = (bottomY - topY - cardHeight * 5 / 2) / 2
							+ cardHeight / 2;
					drawCardsPlain(c, bottomCards, 0, 8, startX, startY, dx);
					
				}
				break;
			case 16:
				// pressedButton 8 marks the pressed kou button. Values 0–5 are lights, 6 is the
				// right button and 7 is the left button.
				if (pressedButton == 8)
					c.drawBitmap(kouButtonDown, kouButtonPoint.x,
							kouButtonPoint.y, null);
				else
					c.drawBitmap(kouButton, kouButtonPoint.x, kouButtonPoint.y,
							null);
				break;
			case 17:
				// Zero means no cards are played yet in this round. The else branch then draws
				// only the two buttons, whether or not IsWaiting is true.
				int chupaiSize = MainUI.instance.GetFirstChuPockerSize();
				if (chupaiSize > 0) {
					int sp = cardWidth / overlapDivisor;
					int startX, startY;
					// Each seat's row is centered on its seat point. With three cards, cardWidth
					// 128 and sp 64, the offset is (128 + 128)/2 = 128 to the left. Seats are
					// drawn in the order 2, 1, 3, 0, so the bottom seat is painted last.
					startX = seatPoints[2].x
							- (cardWidth + (chupaiSize - 1) * sp) / 2;
					startY = seatPoints[2].y;
					drawChuCards(c, 2, startX, startY, sp);
					startX = seatPoints[1].x
							- (cardWidth + (chupaiSize - 1) * sp) / 2;
					startY = seatPoints[1].y;
					drawChuCards(c, 1, startX, startY, sp);
					startX = seatPoints[3].x
							- (cardWidth + (chupaiSize - 1) * sp) / 2;
					startY = seatPoints[3].y;
					drawChuCards(c, 3, startX, startY, sp);
					startX = seatPoints[0].x
							- (cardWidth + (chupaiSize - 1) * sp) / 2;
					startY = seatPoints[0].y;
					drawChuCards(c, 0, startX, startY, sp);
					// The turn marker goes at the seat point's x, with its y set so that its
					// bottom lines up with the bottom of the seat's cards.
					for (int i = 0; i < 4; i++) {
						if (MainUI.instance.GetCurBitPeopleIndex() == i) {
							c.drawBitmap(turnMarker, seatPoints[i].x, seatPoints[i].y
									+ cardHeight - stackDy, null);
						}
						// The buttons belong to the local seat and appear only while IsWaiting is
						// true.
						if (MainUI.instance.IsWaiting() && i == 0) {
							// handMode flips which bitmap is drawn at the left and right
							// points. Pressed state still follows position (7 is left, 6 is
							// right), not the action.
							if (MainUI.instance.game.handMode) {
								if (pressedButton == 7) {
									c.drawBitmap(backButtonDown,
											leftButtonPoint.x, leftButtonPoint.y, null);
								} else
									c.drawBitmap(backButton,
											leftButtonPoint.x, leftButtonPoint.y, null);
								if (pressedButton == 6) {
									c.drawBitmap(chuButtonDown,
											rightButtonPoint.x, rightButtonPoint.y,
											null);
								} else {
									c.drawBitmap(chuButton, rightButtonPoint.x,
											rightButtonPoint.y, null);
								}
							}
							
							if (!MainUI.instance.game.handMode) {
								if (pressedButton == 7) {
									c.drawBitmap(chuButtonDown, leftButtonPoint.x,
											leftButtonPoint.y, null);
								} else
									c.drawBitmap(chuButton, leftButtonPoint.x,
											leftButtonPoint.y, null);
								if (pressedButton == 6) {
									c.drawBitmap(backButtonDown, rightButtonPoint.x,
											rightButtonPoint.y, null);
								} else
									c.drawBitmap(backButton, rightButtonPoint.x,
											rightButtonPoint.y, null);
							}
						}
					}
				} else {
					if (MainUI.instance.game.handMode) {
						if (pressedButton == 7 ) {
							c.drawBitmap(backButtonDown, leftButtonPoint.x,
									leftButtonPoint.y, null);
						} else
							c.drawBitmap(backButton, leftButtonPoint.x,
									leftButtonPoint.y, null);
						if (pressedButton == 6) {
							c.drawBitmap(chuButtonDown, rightButtonPoint.x,
									rightButtonPoint.y, null);
						} else {
							c.drawBitmap(chuButton, rightButtonPoint.x,
									rightButtonPoint.y, null);
						}
					}
					if (!MainUI.instance.game.handMode) {
						if (pressedButton == 7) {
							c.drawBitmap(chuButtonDown,
									leftButtonPoint.x, leftButtonPoint.y,
									null);
						} else
							c.drawBitmap(chuButton, leftButtonPoint.x,
									leftButtonPoint.y, null);
						if (pressedButton == 6) {
							c.drawBitmap(backButtonDown, rightButtonPoint.x,
									rightButtonPoint.y, null);
						} else
							c.drawBitmap(backButton, rightButtonPoint.x,
									rightButtonPoint.y, null);
					}
				}

				break;
			case 20:
				{
					// draw back cards
					int kouSize = MainUI.instance.GetBakFirstChuPockerSize();
					int sp = cardWidth / overlapDivisor;
					int startX, startY;
					startX = seatPoints[2].x - (stackDx + (kouSize - 1) * sp) / 2;
					startY = seatPoints[2].y;
					drawBakChuCards(c, 2, startX, startY, sp);
					startX = seatPoints[1].x - (stackDx + (kouSize - 1) * sp) / 2;
					startY = seatPoints[1].y;
					drawBakChuCards(c, 1, startX, startY, sp);
					startX = seatPoints[3].x - (stackDx + (kouSize - 1) * sp) / 2;
					startY = seatPoints[3].y;
					drawBakChuCards(c, 3, startX, startY, sp);
					startX = seatPoints[0].x - (stackDx + (kouSize - 1) * sp) / 2;
					startY = seatPoints[0].y;
					drawBakChuCards(c, 0, startX, startY, sp);
				}
				break;
			case 19:
				// Draws the bottom cards, then every seat's played cards in index order. For seat
				// 0 while waiting, it draws only the left chu button.
				MainUI.instance.GetDiCards(bottomCards);
				{
					// draw bottom cards
					int dx = cardWidth / overlapDivisor;
					int startX = (rightX - leftX - cardWidth - dx * 7) / 2;
					int startY = (bottomY - topY - cardHeight * 5 / 2) / 2
							+ cardHeight / 2;
					drawCardsPlain(c, bottomCards, 0, 8, startX, startY, dx);
				}
				int chuSize = MainUI.instance.GetFirstChuPockerSize();
				if (chuSize > 0) {
					int sp1 = cardWidth / overlapDivisor;
					int startX1, startY1;
					for (int i = 0; i < 4; i++) {
						startX1 = seatPoints[i].x - (cardWidth + (chuSize - 1) * sp1) / 2;
						startY1 = seatPoints[i].y;
						drawChuCards(c, i, startX1, startY1, sp1);
						
						if (MainUI.instance.GetCurBitPeopleIndex() == i) {
							c.drawBitmap(turnMarker, seatPoints[i].x, seatPoints[i].y
									+ cardHeight - stackDy, null);
						}
						if (MainUI.instance.IsWaiting() && i == 0) {
							if (pressedButton == 7) {
								c.drawBitmap(chuButtonDown, leftButtonPoint.x,
										leftButtonPoint.y, null);
							} else
								c.drawBitmap(chuButton, leftButtonPoint.x,
										leftButtonPoint.y, null);
						}
					}
				}
				break;
			}

			{
				// The gate on 0–3 keeps drawDealerLevel from indexing dealerLevelImages out of
				// range. It also hides the score and declaration info before a value is set.
				int zhuang = MainUI.instance.GetZhuangIndex();
				if (zhuang >= 0 && zhuang <= 3) {
					drawDealerLevel(c);
					drawScore(c);
					drawLightInfo(c);
				}
			}
		}
	}

	/**
	 * Each light shows exactly one of its three bitmaps: the selected one only while it is both
	 * available and held.
	 */
	void drawLights(Canvas c) {

		for (int i = 0; i < 6; i++) {
			if (MainUI.instance.IsPeople0CanLight(i)) {
				if(pressedButton == i)
					c.drawBitmap(lightSelectedImages[i], lightPoints[i].x, lightPoints[i].y, null);
				else
					c.drawBitmap(lightImages[i], lightPoints[i].x, lightPoints[i].y, null);
			} else
				c.drawBitmap(lightOffImages[i], lightPoints[i].x,
						lightPoints[i].y, null);
		}
	}
	
	/**
	 * Draws the dealer image near the top right, then labels around its middle. upNum1 goes to the
	 * left and right of center and upNum0 above and below. The text size is a quarter of
	 * cardHeight, 43 for a cardHeight of 173.
	 */
	void drawDealerLevel(Canvas c) {
		int textSize = cardHeight/4;
		int startX = rightX - stackDx*4/3 - cardHeight;
		int startY = topY*2;
		int zhuang = MainUI.instance.GetZhuangIndex();
		if (zhuang >= 0 && zhuang <= 3) {
			c.drawBitmap(dealerLevelImages[zhuang], startX, startY, null);
			startX = startX + cardHeight/2;
			startY = startY + cardHeight/2;
			String upNum0 = rankLabel(MainUI.instance.GetUpNum0());
			String upNum1 = rankLabel(MainUI.instance.GetUpNum1());

			textPaint.setTextSize(textSize);
			textPaint.setColor(Color.BLACK);
			textPaint.setFakeBoldText(true);
			Rect bounds = new Rect();
			
			textPaint.getTextBounds(upNum1, 0, upNum1.length(), bounds);
			// The left copy ends textSize*9/10 left of center plus one pixel, and the right copy
			// starts the same distance right of center. Both are vertically centered on the middle
			// using the text bounds.
			c.drawText(upNum1, startX - (bounds.right - bounds.left + 1) - textSize*9/10, (bounds.bottom - bounds.top)/2 + startY, textPaint);
			c.drawText(upNum1, startX + textSize*9/10, (bounds.bottom - bounds.top)/2 + startY, textPaint);

			bounds = new Rect();
			textPaint.getTextBounds(upNum0, 0, upNum0.length(), bounds);
			c.drawText(upNum0, startX - (bounds.right - bounds.left + 1)/2, bounds.bottom - bounds.top + startY + textSize*2/3, textPaint);
			c.drawText(upNum0, startX - (bounds.right - bounds.left + 1)/2, startY - (bounds.bottom - bounds.top), textPaint);
		}
	}

	/**
	 * Appends a seat character for 0–3 in the bottom, right, top, left order from layout. It then
	 * draws the suit icon one light height above the text, and a second icon half a light to the
	 * right when IsLightDouble is true. The text size is the one drawScore set just before,
	 * because draw calls drawScore first.
	 */
	void drawLightInfo(Canvas c) {
		int lightPeople = MainUI.instance.GetLightPeopleIndex();
		if (lightPeople >= 0 && lightPeople <= 3) {
			String lightPerson = "亮主:";
			int startX = leftX + stackDx + 5;
			int startY = handBaseY - stackDy*2/3;
			switch (lightPeople) {
			case 0:
				// people[0] is myself
				lightPerson += "下";
				break;
			case 1:
				lightPerson += "右";
				break;
			case 2:
				lightPerson += "上";
				break;
			case 3:
				lightPerson += "左";
				break;
			default:
				break;
			}
			
			textPaint.setColor(Color.WHITE);
			textPaint.setFakeBoldText(true);
			c.drawText(lightPerson, startX, startY, textPaint);
			startY = startY - lightSize.y;
			int lightHuaIndex = MainUI.instance.GetLightHuaIndex();
			// GetLightHuaIndex must be 0–5 to stay inside suitImages.
			c.drawBitmap(suitImages[lightHuaIndex], startX, startY, null);
			if (MainUI.instance.IsLightDouble()) {
				startX = startX + lightSize.x/2;
				c.drawBitmap(suitImages[lightHuaIndex], startX, startY, null);
			}
		}
	}
	
	/**
	 * Draws the score to the right, on the same baseline as the declaration text. The final text
	 * size is cardHeight/4, because the size of 22 is replaced before drawing.
	 */
	void drawScore(Canvas c) {
		int zhuang = MainUI.instance.GetZhuangIndex();
		if (zhuang >= 0 && zhuang <= 3) {
			textPaint.setTextSize(22);
			textPaint.setColor(Color.WHITE);
			int startX = rightX - stackDx - cardHeight;
			int startY = handBaseY  - stackDy*2/3;
			String score = "得分:" + MainUI.instance.GetScore();
			int textSize = cardHeight/4;
			textPaint.setTextSize(textSize);
			textPaint.setColor(Color.WHITE);
			textPaint.setFakeBoldText(true);
			c.drawText(score, startX, startY, textPaint);

		}
	}
	
	/**
	 * Numbers below 11, negatives included, print as digits. 11–14 print as J, Q, K and A, and any
	 * other value, for example 15, prints as "2".
	 */
	String rankLabel(int rank) {
		String rankStr = null;
		if (rank < 11)
			rankStr = Integer.toString(rank);
		else {
			switch (rank) {
			case 11:
				rankStr = "J";
				break;
			case 12:
				rankStr = "Q";
				break;
			case 13:
				rankStr = "K";
				break;
			case 14:
				rankStr = "A";
				break;
			default:
				rankStr = "2";
				break;
			}
		}
		return rankStr;
	}

	/**
	 * GetChuCards returns how many cards it wrote into tempCards, which must not exceed its 25
	 * slots.
	 */
	void drawChuCards(Canvas c, int index, int startX, int startY, int dx) {
		int count = MainUI.instance.GetChuCards(index, tempCards);
		drawCardsPlain(c, tempCards, 0, count, startX, startY, dx);
	}

	void drawBakChuCards(Canvas c, int index, int startX, int startY, int dx) {
		int count = MainUI.instance.GetBakChuCards(index, tempCards);
		drawCardsPlain(c, tempCards, 0, count, startX, startY, dx);
	}

	/**
	 * Only the seat equal to GetLightPeopleIndex draws anything, so at most one declared card
	 * group shows.
	 */
	void drawPlayerLights(Canvas c) {
		for (int i = 0; i < 4; i++) {
			drawLightCard(c, i, handPoints[i].x, handPoints[i].y);
		}
	}

	void drawLightCard(Canvas c, int index, int startX, int startY) {
		if(index != MainUI.instance.GetLightPeopleIndex())
			return;
		// When IsLightDouble is true, a second copy of the same face is drawn a third of a card to
		// the right.
		int zhuImgIndex = MainUI.instance.GetImgIndex(MainUI.instance.GetCurLightZhuCard());
		drawCard(c, zhuImgIndex, startX, startY);
		if (MainUI.instance.IsLightDouble()) {
			drawCard(c, zhuImgIndex, startX + cardWidth/3, startY);
		}
	}
	

    /**
     * Lays the hand out in two rows: row0 at handBaseY and row1 one card height above bottomY.
     * Each row's step spreads the cards across the table width and is capped at two thirds of a
     * card. Example: with 20 cards, a table width of 1540 and cardWidth 128, the step is 1412/19 =
     * 74, and the row starts at 30 + (1412 - 1406)/2 = 33.
     */
    void drawHand(Canvas c) {
		// center two rows in the bottom
		int smallGap = cardWidth * 2 / 3;
		handBaseY = (int) (bottomY - 1.7 * cardHeight);

		// first row
		if (row0Count > 0) {
			if (1 == row0Count) {
				row0Step = cardWidth;
			} else {
				row0Step = (rightX - leftX - cardWidth) / (row0Count - 1);
			}
			if (row0Step > smallGap)
				row0Step = smallGap;
			row0StartX = leftX + (rightX - leftX - cardWidth - (row0Count - 1)
					* row0Step)
					/ 2;
			drawCards(c, handCards, 0, row0Count, row0StartX, handBaseY,
					row0Step);
		} else {
			row0Count = 0;
		}

		// second row
		row1Y = bottomY - cardHeight;
		// One card uses a full card-width step. The step never affects an empty hand, because
		// drawCards then draws nothing.
		if (1 == row1Count) {
			row1Step = cardWidth;
		} else {
			row1Step = (rightX - leftX - cardWidth) / (row1Count - 1);
		}
		if (row1Step > smallGap)
			row1Step = smallGap;
		row1StartX = leftX + (rightX - leftX - cardWidth - (row1Count - 1)
				* row1Step)
				/ 2;
		drawCards(c, handCards, row0Count, row1Count, row1StartX, row1Y,
				row1Step);

		// seats
		int sideGap = (rightX - leftX) / 5;
		int horizontalDx = (rightX - leftX - stackDx - sideGap * 2) / 24;
		int startX = leftX + (rightX - leftX - stackDx - horizontalDx
				* 24)
				/ 2;
		// top cards stack
		drawStackH(c, 2, startX, topY, horizontalDx);
		// The side stacks fill two thirds of the space from topY down to the hand, minus one card
		// back, in 24 steps. With topY 15 and handBaseY 595 this gives (386 - 129)/24 = 10.
		int verticalDy = (handBaseY - topY) * 2/ 3 - stackDy;
		verticalDy /= 24;
		// left cards stack
		drawStackV(c, 3, leftX, topY + stackDy, verticalDy);
		// right cards stack
		drawStackV(c, 1, rightX - stackDx, topY + stackDy, verticalDy);

		
		int textSize = cardHeight/4;
		outlinePaint.setTextSize(textSize);
		// The score label goes just above whichever hand row is on top.
		if (row0Count > 0) {
			c.drawText("积分:" + MainUI.instance.selfScore, leftX, handBaseY - 2, outlinePaint);
			
		} else {
			c.drawText("积分:" + MainUI.instance.selfScore, leftX, row1Y - 2, outlinePaint);
			
		}
	}

	/**
	 * Draws one card back per card that GetCardCount reports for the seat, each shifted dx to the
	 * right. drawStackV below does the same downward.
	 */
	void drawStackH(Canvas c, int index, int startX, int startY, int dx) {
		int count = MainUI.instance.GetCardCount(index);
		for(int i = 0; i < count; i++)
		{
			drawCardBack(c, startX, startY);
			startX += dx;
		}
	}

	void drawStackV(Canvas c, int index, int startX, int startY, int dy) {
		int count = MainUI.instance.GetCardCount(index);
		for(int i = 0; i < count; i++)
		{
			drawCardBack(c, startX, startY);
			startY += dy;
		}
	}
	
	/**
	 * Set by layout and recomputed by drawHand. row0 covers handCards from 0, and row1 follows it
	 * at index row0Count.
	 */
	int handBaseY;
	int row0Step, row1Step, row0StartX, row1StartX, row1Y;
	int row0Count, row1Count;
	/**
	 * Filled by GetDiCards in states 13 and 19.
	 */
	byte[] bottomCards = new byte[10];
	// adjust rows of cards
	private void refreshHand() {
		MainUI.instance.GetCards(handCards, groupCounts);
		computeGroups();
	}

	// compute row0Count, row1Count
	private void computeGroups() {
		int cardCount = MainUI.instance.GetCardCount(0);
		if (cardCount < 16) {
			row0Count = 0;
			row1Count = cardCount - row0Count;
			return;
		}

		// pick the group boundary that splits the hand closest to two equal rows
		int prefixCount = 0;
		row0Count = 0;
		for (int i = 0; i < 4; i++) {
			prefixCount += groupCounts[i];
			if (Math.abs(cardCount - prefixCount * 2) < Math
					.abs(cardCount - row0Count * 2)) {
				row0Count = prefixCount;
			}
		}
		row1Count = cardCount - row0Count;
	}

	/**
	 * Returns the x just past the last step. A card whose GetImgIndex is -1 is skipped, but its
	 * step is still taken. The gray shade over a touched card uses curX - stepX, because curX has
	 * already advanced, and later cards in the row paint over the part of the shade they cover.
	 */
	int drawCards(Canvas c, byte[] a, int startIndex, int count, int startX,
			int startY, int stepX) {
		int imgIndex;
		int curX = startX;
		int curY = startY;
		for (int i = 0; i < count; i++) {
			imgIndex = MainUI.instance.GetImgIndex(a[i + startIndex]);
			if (imgIndex > -1) {
				if (isSelected(i + startIndex)) {
					drawCard(c, imgIndex, curX, curY - selectedLift);
				} else 	
					drawCard(c, imgIndex, curX , curY);
			}
			curX += stepX;
			
			// shade cards that are currently being touched
			for(int j: MainUI.instance.panelView.selectedIndices) {
				if (i + startIndex == j) {
					highlightPaint.setStrokeWidth(50);
					if (i == count - 1) {
						RectF r;
						if (isSelected(i + startIndex)) {
							r = new RectF(curX - stepX, curY - selectedLift, curX - stepX + cardWidth, curY - selectedLift + cardHeight);
						}
						else
							r = new RectF(curX - stepX, curY, curX - stepX + cardWidth, curY + cardHeight);
						highlightPaint.setStyle(Paint.Style.FILL);
						highlightPaint.setARGB(200, 128, 138, 135);
						c.drawRect(r, highlightPaint); 
					}
					else {
						RectF r;
						if (isSelected(i + startIndex)) {
							r = new RectF(curX - stepX, curY - selectedLift, curX - stepX + cardWidth, curY - selectedLift + cardHeight);
						}
						else
							r = new RectF(curX - stepX, curY, curX - stepX + cardWidth, curY + cardHeight);
						highlightPaint.setStyle(Paint.Style.FILL);
						highlightPaint.setARGB(200, 128, 138, 135);
						c.drawRect(r, highlightPaint); 

					}
				}
			}
		}
		return curX;
	}

	/**
	 * Same walk as drawCards but with no lift and no shading. Used for bottom and played cards.
	 */
	int drawCardsPlain(Canvas c, byte[] a, int startIndex, int count,
			int startX, int startY, int stepX) {
		int imgIndex;
		int curX = startX;
		int curY = startY;
		for (int i = 0; i < count; i++) {
			imgIndex = MainUI.instance.GetImgIndex(a[i + startIndex]);
			if (imgIndex > -1) {
				drawCard(c, imgIndex, curX, curY);
			}
			curX += stepX;
		}
		return curX;
	}

	/**
	 * In bgIndex -1 mode only one tap region counts, given as fractions of the view: 40–59% across
	 * and 80–97% down. When logged in, the tap starts the game: it loads settings, reloads images,
	 * swaps the visible buttons and loads an interstitial ad. Otherwise it shows the agreement
	 * view and its checkbox.
	 */
	void onPress(float x, float y) {
		float relX = x / width;
		float relY = y / height;
		if (MainUI.instance.game.bgIndex == -1) {
			if (relX > 0.4 && relX < 0.59) {
				if (relY > 0.8 && relY < 0.97) {
					System.out.println("#########PutDown#################");
					if (MainUI.instance.isLoggedIn()) {
						MainUI.gameStarted = true;
						MainUI.instance.game.loadSettings();
						MainUI.instance.panelView.board.reloadImages();
						MainUI.instance.newGameButton.setVisibility(View.GONE);
						MainUI.instance.panelView.onStateChanged();
						MainUI.instance.game.playSound(1);

						// The agreement view stays visible unless the stored ysxy flag is true.
						if (MainUI.instance.getSharedPreferences(MainUI.prefsName, Context.MODE_PRIVATE)
								.getBoolean("ysxy", false))
							MainUI.instance.findViewById(com.tencent.tmgp.supertractor.R.id.yuedu).setVisibility(View.GONE);
						MainUI.instance.adClicked = false;
						MainUI.instance.menuButton.setVisibility(View.VISIBLE);
						MainUI.instance.loadInterstitialAd();
					} else {
						MainUI.instance.findViewById(com.tencent.tmgp.supertractor.R.id.yuedu).setVisibility(View.VISIBLE);
						final CheckBox yueduCheck = MainUI.instance.findViewById(com.tencent.tmgp.supertractor.R.id.yueducheck);
						// Each tap installs a new listener, which replaces the previous one. The
						// listener writes the checkbox's current state under ysxy with commit.
						yueduCheck.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (yueduCheck.isChecked()) {
									SharedPreferences settings = MainUI.instance
											.getSharedPreferences(
													MainUI.prefsName, Context.MODE_PRIVATE);

									SharedPreferences.Editor editor = settings
											.edit();
									editor.putBoolean("ysxy", true);
									editor.commit();
								} else {
									SharedPreferences settings = MainUI.instance
											.getSharedPreferences(
													MainUI.prefsName, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putBoolean("ysxy", false);
									editor.commit();
								}
							}
						});
						// The login dialog opens only if the box is already checked at tap time.
						// Otherwise a toast is shown.
						if (yueduCheck.isChecked()) {
							MainUI.instance.showLoginDialog();
						} else {
							Toast.makeText(MainUI.instance, "请先同意隐私政策", Toast.LENGTH_LONG)
									.show();
						}
					}

				}
			}
			return;
		}
			// Hit tests use strict bounds, so a touch exactly on an edge misses. A press only
			// marks pressedButton and triggers a redraw for the pressed bitmap; the action itself
			// waits for onRelease.
			switch (MainUI.instance.GetState()) {
			case 11:
			case 12:
				// light a suit
				for (int i = 0; i < 6; i++) {
					if (x > lightPoints[i].x && x < lightPoints[i].x + lightSize.x
							&& y > lightPoints[i].y
							&& y < lightPoints[i].y + lightSize.y) {
						pressedButton = i;
						MainUI.instance.panelView.invalidate();
					} 
				}
				break;
			case 16:
				if (x > kouButtonPoint.x && x < kouButtonPoint.x + buttonSize.x
						&& y > kouButtonPoint.y
						&& y < kouButtonPoint.y + buttonSize.y) {
					pressedButton = 8;
					MainUI.instance.panelView.invalidate();
				}
				// In states 16 and 17 a touch that hits a card is handled by panelView and stops
				// here.
				if (MainUI.instance.panelView.hitCardAt(x, y)) {
					MainUI.instance.panelView.invalidate();
					return;
				}
				break;
			case 17:
				if (x > rightButtonPoint.x
							&& x < rightButtonPoint.x + buttonSize.x
							&& y > rightButtonPoint.y
							&& y < rightButtonPoint.y + buttonSize.y) {
							pressedButton = 6;
							MainUI.instance.panelView.invalidate();
				}
				if (x > leftButtonPoint.x
						&& x < leftButtonPoint.x + buttonSize.x
						&& y > leftButtonPoint.y
						&& y < leftButtonPoint.y + buttonSize.y) {
					pressedButton = 7;
					MainUI.instance.panelView.invalidate();
				}
				if (MainUI.instance.panelView.hitCardAt(x, y)) {
					MainUI.instance.panelView.invalidate();
					return;
				}
				break;
			}
		}

	/**
	 * Returns false on every path. Touched cards are applied before any button check, so a release
	 * over a button still commits them first.
	 */
	boolean onRelease(float x, float y) {
		pressedButton = -1;
		// Touched cards are applied once and then cleared: when all of them are already selected,
		// each is toggled off, and otherwise each one goes to addCardIfAbsent.
		if (MainUI.instance.panelView.selectedIndices.size() > 0) {
			if (MainUI.instance.panelView.allSelectedValid()) {
				for (int j: MainUI.instance.panelView.selectedIndices) {
					toggleSelected(j);
					
				}
			}
			else {
				for (int j: MainUI.instance.panelView.selectedIndices) {
					MainUI.instance.panelView.addCardIfAbsent(j);					
				}
			}
			MainUI.instance.panelView.selectedIndices.clear();
			MainUI.instance.panelView.invalidate();
		}	
		
		switch (MainUI.instance.GetState()) {
			case 11:
			case 12:
				// The lights do not overlap, so at most one matches. UserLight receives the same
				// 0–5 index that draw uses for lightPoints.
				for (int i = 0; i < 6; i++) {
					if (x > lightPoints[i].x && x < lightPoints[i].x + lightSize.x
							&& y > lightPoints[i].y
							&& y < lightPoints[i].y + lightSize.y) {
						MainUI.instance.game.playSound(3);
						MainUI.instance.UserLight(i);
						MainUI.instance.panelView.invalidate();
						return false;
					}
				}
				break;
			case 16:
				if (x > kouButtonPoint.x && x < kouButtonPoint.x + buttonSize.x
						&& y > kouButtonPoint.y
						&& y < kouButtonPoint.y + buttonSize.y) {
					MainUI.instance.game.playSound(3);
					MainUI.instance.panelView.submitSelection();
					return false;
				}
				break;
			case 17:
				// Buttons respond only while waiting for this player. The action bound to each
				// side depends on handMode, matching how draw lays them out.
				if (MainUI.instance.IsWaiting()) {
					if (x > rightButtonPoint.x
							&& x < rightButtonPoint.x + buttonSize.x
							&& y > rightButtonPoint.y
							&& y < rightButtonPoint.y + buttonSize.y) {
						if (MainUI.instance.game.handMode) {
							MainUI.instance.game.playSound(3);
							MainUI.instance.panelView.submitSelection();
						} else {
							MainUI.instance.game.playSound(3);
							// State 20 makes draw show the bak cards. scheduleReset then runs from
							// panelView.
							MainUI.instance.SetState(20);
							MainUI.instance.panelView.invalidate();
							MainUI.instance.panelView.scheduleReset();
						}
						return false;
					}
					if (x > leftButtonPoint.x
							&& x < leftButtonPoint.x + buttonSize.x
							&& y > leftButtonPoint.y
							&& y < leftButtonPoint.y + buttonSize.y) {
						if (MainUI.instance.game.handMode) {
							MainUI.instance.game.playSound(3);
							MainUI.instance.SetState(20);
							MainUI.instance.panelView.invalidate();
							MainUI.instance.panelView.scheduleReset();
						} else {
							MainUI.instance.game.playSound(3);
							MainUI.instance.panelView.submitSelection();
						}
						return false;
					}
				}
				break;
			}
		return false;
	}

	/**
	 * Ignores positions outside 0 to GetCardCount(0) - 1. get(j) == i unboxes the Integer, so the
	 * comparison is by value, not by reference.
	 */
	void toggleSelected(int i) {
		boolean found = false;
		int cardCount = MainUI.instance.GetCardCount(0);
		if (i >= 0 && i < cardCount) {
			for (int j = 0; j < selectedIndices.size(); j++) {
				if (selectedIndices.get(j) == i) {
					selectedIndices.remove(j);
					found = true;
					break;
				}
			}
			if (!found) {
				selectedIndices.add(i);
			}
		}
	}

	
	/**
	 * Linear scan using the same value comparison as toggleSelected. drawCards calls it for each
	 * card and for each touched index.
	 */
	boolean isSelected(int i) {
		for (int j = 0; j < selectedIndices.size(); j++) {
			if (selectedIndices.get(j) == i) {
				return true;
			}
		}
		return false;
	}

	void clearSelected() {
		selectedIndices.clear();
	}
	
	/**
	 * selectedCards holds 33 entries, the dealer's whole hand with the bottom. The copy
	 * follows selection order, not hand order.
	 */
	void copySelectedCards() {
		// Copies in selection order. selectedCount must stay within the 33 slots of selectedCards.
		selectedCount = selectedIndices.size();
		for (int i = 0; i < selectedCount; i++) {
			selectedCards[i] = handCards[selectedIndices.get(i)];
		}
	}

	/**
	 * Replaces the whole selection with the positions that GetTiShiIndex writes into hints, up to
	 * its 32 slots. The return value gives how many were written.
	 */
	void selectHint() {
		int[] hints = new int[32];
		int hintCount =MainUI.instance.GetTiShiIndex(hints);
		selectedIndices.clear();
		for (int i = 0; i < hintCount; i++) {
			selectedIndices.add(hints[i]);
		}
	}

	/**
	 * Reads the asset in a single read call into a buffer sized by available(), then passes the
	 * read length to GetPaiBytes. try-with-resources closes the stream. An IOException yields
	 * null, and decodeStream also returns null for data it cannot decode.
	 */
	Bitmap loadBitmap(String name) {
		AssetManager am = MainUI.instance.getAssets();
		try (InputStream is = am.open(name)) {
			int size = is.available();
			byte[] buffer = new byte[size];
			int length = is.read(buffer, 0, size);
			// asset data is decoded in place before it is parsed as an image
			MainUI.instance.GetPaiBytes(buffer, length);
			return BitmapFactory
					.decodeStream(new ByteArrayInputStream(buffer));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
