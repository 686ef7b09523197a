/*
 * Draws the card table and turns touches and timed callbacks into steps of a numbered game state
 * machine kept in MainUI.instance. onStateChanged reads the current state and runs that step:
 * shuffle and deal, trump check, bottom cards, or play. It often reschedules itself through
 * refreshDelayed, so the game advances on timers. Touches gather a card selection, and
 * submitSelection checks it as a discard or a play and reports broken rules in dialogs. The
 * animating flag blocks touches while the end-of-round dialog is open.
 */
package com.lemon.play.supertractor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class PanelView extends View {
	/**
	 * Last value from GetChuPaiIndex; it is passed to the play and hint calls, and in state 17 a
	 * sound plays only when it is above 0.
	 */
	int chuPaiIndex = 0;
	boolean animating = false; // 是否在方块动画中
	/**
	 * Posted from state 12 when nobody declared trump: shows a notice, then sets state 10 and runs
	 * onStateChanged, which reshuffles and deals again. Nothing happens once the activity is
	 * finishing.
	 */
	private Handler noLordHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(!MainUI.instance.isFinishing()) {
				new AlertDialog.Builder(MainUI.instance).setTitle("友情提示")
						.setMessage("无人亮主，重新发牌！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainUI.instance.game.playSound(1);
					}
				}).show();
				MainUI.instance.SetState(10);
				onStateChanged();
			}
		}
	};

	public PanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	TractorTableView board = new TractorTableView();


	int count = 0;
	Handler dealHandler = new Handler();
	/**
	 * Deals one card per run and reposts itself every 100 ms while PutOneCard succeeds; when count
	 * is 0, 4, 8 and so on it plays the deal sound and redraws, so the screen updates once per
	 * four cards. When no card is left the state becomes 12 either way, and 3 s later
	 * onStateChanged checks the declaration.
	 */
	Runnable dealRunnable = new Runnable() {
		public void run() {
			boolean allDealt = false;
			if (MainUI.instance.PutOneCard()) {
				if (count % 4 == 0) {
					MainUI.instance.game.playSound(2);
					invalidate();
				}
				count++;
			}
			
			else {
                if (MainUI.instance.HasLighted()) {
                    MainUI.instance.SetState(12);
                } else {
				    MainUI.instance.SetState(12);
				    
                }
                invalidate();
				allDealt = true;
				// 3s后检查亮主情况
				refreshDelayed(3000);
			}

			if (allDealt == false)
				dealHandler.postDelayed(this, 100);
		};
	};

	public void scheduleDeal() {
		dealHandler.postDelayed(dealRunnable, 100);
	}
	Handler refreshHandler = new Handler();
	
	/**
	 * Each call queues one more run of onStateChanged without removing earlier pending runs, so
	 * two calls advance the state machine twice.
	 */
	public void refreshDelayed(int delay)
	{
		refreshHandler.postDelayed(refreshRunnable, delay);
	}

	Runnable refreshRunnable = new Runnable() {
		public void run() {
			onStateChanged();
		};
	};
	Handler resetHandler = new Handler();
	public void scheduleReset() {
		resetHandler.postDelayed(resetRunnable, 3000);
	}

	Runnable resetRunnable = new Runnable() {
		public void run() {
			MainUI.instance.SetState(17);
			invalidate();
		};
	};

	public int selectedCount = 0;  // 选择的牌的个数
	/**
	 * Filled by drag selection and kept apart from board.selectedIndices, which is what
	 * submitSelection reads.
	 */
	public Set<Integer> selectedIndices = new HashSet<Integer>(); // 选择的牌的序号
	public int lastIndex = -1;
	/**
	 * True when every dragged index is still selected on the board; an empty set gives true.
	 */
	public boolean allSelectedValid() {
		for (int idx : selectedIndices) {
			if (board.isSelected(idx) == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only states 16 and 17 take drag selection; in any other state moving does nothing.
	 */
	public void handleTouchMove(float xPx, float yPx) {
		int state = MainUI.instance.GetState();
		boolean need_repaint = false;
		switch(state) {
		case 17:
			if (hitCardAt(xPx, yPx)) {
				need_repaint = true;
			}
			break;
		case 16:
			if (hitCardAt(xPx, yPx)) {
				need_repaint = true;
			}
			break;
		default:
			break;
		}
		if (need_repaint) {
			invalidate();
		}
	}

	/**
	 * The hand is drawn in two rows. Row 1 is tested first over its own card height, and its
	 * indices follow all row 0 cards. Row 0 only counts between handBaseY and row1Y. Any hit
	 * returns true, even on a card already picked.
	 */
	public boolean hitCardAt(float xPx, float yPx) {
		// detect row1
		int row1Width = board.row1Step * (board.row1Count - 1) + board.cardWidth;
		int row0Width = board.row0Step * (board.row0Count - 1) + board.cardWidth;
		int delta = 0;
		if (xPx < board.row1StartX || xPx > (board.row1StartX + row1Width) || yPx > (board.row1Y + board.cardHeight)
				|| yPx < board.row1Y) {
		} else {
			// With row1StartX 100, row1Step 30, cardWidth 80 and 10 cards, the row spans 350 px. x
			// 395 gives 295/30 = 9, the last card. x 440 gives 11, which is clamped to 9 because
			// the last card is wider than one step.
			delta = (int) xPx - board.row1StartX;
			int cardIndex = delta / board.row1Step;
			if (cardIndex > (board.row1Count - 1)) {
				cardIndex = board.row1Count - 1;
			}
			cardIndex += board.row0Count;
			if (selectIndex(cardIndex) == true) {
				MainUI.instance.game.playSound(3);
			}
			return true;
		}

		// detect row0
		if (xPx < board.row0StartX || xPx > (board.row0StartX + row0Width) || yPx > (board.row1Y)
				|| yPx < board.handBaseY) {
		} else {
			delta = (int) xPx - board.row0StartX;
			int cardIndex = delta / board.row0Step;
			if (cardIndex > (board.row0Count - 1)) {
				cardIndex = board.row0Count - 1;
			}
			if (selectIndex(cardIndex) == true) {
				MainUI.instance.game.playSound(3);
			}
			return true;

		}
		return false;
	}

	/**
	 * The loop gives false for a repeat, so dragging over a picked card plays no second sound.
	 */
	public boolean selectIndex(int idx) {
		for (int x : selectedIndices) {
			if (idx == x) 
				return false; // 如果已经点击过，则不需要操作
		}
		selectedIndices.add(idx);
		return true;
	}
	
	public void addCardIfAbsent(int idx) {
		for (int k = 0; k < board.selectedIndices.size(); k++)
		{
			if(board.selectedIndices.get(k) == idx) {
				return;
			}
		}
		board.selectedIndices.add(idx);
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		board.draw(canvas);
		super.onDraw(canvas);
	}
	
	/**
	 * While the end-of-round dialog is up, touches are swallowed and only schedule a refresh in
	 * 300 ms.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        if (animating) {
        	refreshDelayed(300);
        	return true;
        }
		float xPx = event.getX();
		float yPx = event.getY();
		boolean isMoving = false;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			board.onPress(xPx, yPx);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			isMoving = board.onRelease(xPx, yPx);
			
			if (isMoving) {
				invalidate();
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			handleTouchMove(xPx, yPx);
		}


		
		// Returning true, also for ACTION_DOWN, keeps the gesture's move and release events coming
		// to this view.
		return true;
	}
	
	/**
	 * Every call first clears animating, so any pending refresh also unblocks touches.
	 */
	void onStateChanged()	{
 		animating = false;
		int state = MainUI.instance.GetState();
		switch (state) {
		case 10:
			// A fresh game: round and data are reset before shuffling, and dealing starts only if
			// the first card could be placed.
			MainUI.instance.game.resetRound(0);
			MainUI.instance.InitData();
			MainUI.instance.Clear();
			MainUI.instance.RandCard(); // 洗牌
			// 发牌
			if (MainUI.instance.PutFirstOneCard()) {
				scheduleDeal();
			}
			invalidate();
			break;
		// Deals again like state 10 but skips resetRound and InitData.
		case 19:
			MainUI.instance.Clear();
			MainUI.instance.RandCard(); // 洗牌
			// 发牌
			if (MainUI.instance.PutFirstOneCard()) {
				scheduleDeal();
			}
			invalidate();
			break;
		case 12:
			// Without a declaration the redeal notice is posted; otherwise state 13 runs 100 ms
			// later.
			boolean hasLighted = MainUI.instance.HasLighted();
			if (hasLighted == false) {
				noLordHandler.sendEmptyMessage(0);
			} else {
				MainUI.instance.SetState(13);
				MainUI.instance.game.playSound(2);
				refreshDelayed(100);
			}
			break;
		case 13:
			// Bottom-card steps 13 and 15 each redraw and run the state machine again 1 s later.
			board.clearSelected();
			MainUI.instance.DaDi();
			invalidate();
			refreshDelayed(1000);
			break;
		case 15:
			MainUI.instance.Kou();
			invalidate();
			refreshDelayed(1000);
			break;
		case 17:
			// While waiting for the human, refreshes in state 17 do nothing until submitSelection
			// clears the waiting flag.
			if (MainUI.instance.IsWaiting() == false) {
				if (MainUI.instance.ChuPai()) { // 本局结束
					chuPaiIndex = MainUI.instance.GetChuPaiIndex();
					board.clearSelected();
                    // Score is read before addRoundScore; only a value above 0 picks the winning
                    // message, so 0 counts as a loss.
                    int score = MainUI.instance.GetCurScore();
                    MainUI.instance.addRoundScore();
                    // Touches stay blocked until a button is pressed: continue resumes after 1 s,
                    // cancel returns to state 10 without dealing.
                    animating = true;
					String message = "好马也有失蹄的时候，这局输了！";
                    if (score > 0) {
                        message = "恭喜，在您聪明睿智的大脑指挥下，您取得了胜利!";
                    }
					new AlertDialog.Builder(MainUI.instance).setTitle("友情提示").setMessage(message)
							.setPositiveButton("继续", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MainUI.instance.game.playSound(1);
                                    animating = false;
                                    refreshDelayed(1000);
								}
							}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            animating = false;
                            MainUI.instance.gameStarted = false;
                            MainUI.instance.game.roundState = -1;
                            MainUI.instance.SetState(10);
                            MainUI.instance.panelView.board.clearSelected();
                            MainUI.instance.panelView.invalidate();
                        }
                    }).show();
                    // show does not block, so the ad load starts while the dialog is open.
                    MainUI.instance.loadInterstitialAd();
				}
				else {
					chuPaiIndex = MainUI.instance.GetChuPaiIndex();
					// Later refreshes now pause; if hints are on and GetTiShi finds one, the board
					// preselects it.
					MainUI.instance.SetIsWaiting(true);
					if (MainUI.instance.game.hintEnabled && MainUI.instance.GetTiShi(chuPaiIndex)) {
						board.selectHint();
					}
				}
				if (chuPaiIndex > 0) {
					MainUI.instance.game.playSound(3);
				}
				invalidate();
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * State 16 needs exactly 8 cards for the bottom; any other state checks the selection as a
	 * play with PeopleCanChu.
	 */
	void submitSelection() {
		if (16 == MainUI.instance.GetState()) {
			board.copySelectedCards();
			if (board.selectedCount != 8) {  // 扣底的时候判断是否选择了8张牌
				
				new AlertDialog.Builder(MainUI.instance).setTitle("友情提示").setMessage("留底数量不对！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainUI.instance.game.playSound(1);
					}
				}).show();
			return;
			}
			else { // 数量正确，扣底
			MainUI.instance.SetSelPokers(board.selectedCards, board.selectedCount);
			MainUI.instance.PeopleKou();
			board.clearSelected();
			invalidate();
			onStateChanged();
			}
		} else {
			board.copySelectedCards();
			// 此处有提示
			if (board.selectedIndices.size() == 0 && MainUI.instance.GetTiShi(MainUI.instance.GetChuPaiIndex())) {
				board.selectHint();
				MainUI.instance.panelView.invalidate();
				return;
			}

			MainUI.instance.SetSelPokers(board.selectedCards, board.selectedCount);

			chuPaiIndex = MainUI.instance.GetChuPaiIndex();
			// Negative codes reject the play with a message and leave the game waiting; 1 and 0
			// both play the cards through ChuPai2.
			switch(MainUI.instance.PeopleCanChu(chuPaiIndex)) {
			case -5:  {//出牌数量不对
				MainUI.instance.game.playSound(4);
				AlertDialog.Builder builder = new AlertDialog.Builder(MainUI.instance)
	                    .setTitle("友情提示")
	                    .setMessage("出牌数量不对啊！")
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MainUI.instance.game.playSound(1);
							}}
	                    );
				builder.show();
				break;
			}
			case -4:{//有连对或对但没有出
				MainUI.instance.game.playSound(4);
				AlertDialog.Builder builder = new AlertDialog.Builder(MainUI.instance)
	                    .setTitle("友情提示")
	                    .setMessage("有连对或对但没有出，不符合规则！")
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MainUI.instance.game.playSound(1);
							}}
	                    );
				
				builder.show();
				break;
			}
			
			case -3:{//有当前花色，必须出的！
				MainUI.instance.game.playSound(4);
				AlertDialog.Builder builder = new AlertDialog.Builder(MainUI.instance)
	                    .setTitle("友情提示")
	                    .setMessage("有当前花色，必须出的！")
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MainUI.instance.game.playSound(1);
							}}
	                    );
				
				builder.show();
				break;
			}
			
			case -2:{//当前不能出太多花色，你太着急了！
				MainUI.instance.game.playSound(4);
				AlertDialog.Builder builder = new AlertDialog.Builder(MainUI.instance)
	                    .setTitle("友情提示")
	                    .setMessage("当前不能出太多花色，你太着急了！")
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MainUI.instance.game.playSound(1);
							}}
	                    );
				
				builder.show();
				break;
			}
			
			case -1: {//没有选择到扑克哦！
				MainUI.instance.game.playSound(4);
				AlertDialog.Builder builder = new AlertDialog.Builder(MainUI.instance)
	                    .setTitle("友情提示")
	                    .setMessage("没有选择到扑克哦！")
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MainUI.instance.game.playSound(1);
							}}
	                    );
				
				builder.show();
				break;
			}
			case 1: {//甩牌被当了，只能出小的！
				MainUI.instance.game.playSound(4);
				AlertDialog.Builder builder = new AlertDialog.Builder(MainUI.instance)
	                    .setTitle("友情提示")
	                    .setMessage("甩牌被当了，只能出小的！")
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MainUI.instance.game.playSound(1);
							}}
	                    );
				
				builder.show();
				boolean roundOver = MainUI.instance.ChuPai2(chuPaiIndex);
				MainUI.instance.SetIsWaiting(false); // 已经出牌, 下边就要切换状态了
				if(roundOver)refreshDelayed(2500);
				else refreshDelayed(1000);
				break;
			}
			case 0: { // 符合规则，开始出牌
				MainUI.instance.game.playSound(3);
				boolean roundOver = MainUI.instance.ChuPai2(chuPaiIndex);
				MainUI.instance.SetIsWaiting(false); // 已经出牌, 下边就要切换状态了
				if (roundOver) {
                    int score = MainUI.instance.GetCurScore();
                    MainUI.instance.addRoundScore();
                    animating = true;
					String message = "好马也有失蹄的时候，这局输了！";
                    if (score > 0) {
                        message = "恭喜，在您聪明睿智的大脑指挥下，您取得了胜利!";
                    }
					new AlertDialog.Builder(MainUI.instance).setTitle("友情提示").setMessage(message)
							.setPositiveButton("继续", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MainUI.instance.game.playSound(1);
                                    animating = false;
                                    refreshDelayed(1000);
								}
							}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
                                    animating = false;
                                    MainUI.instance.gameStarted = false;
                                    MainUI.instance.game.roundState = -1;
                                    MainUI.instance.SetState(10);
                                    MainUI.instance.panelView.board.clearSelected();
                                    MainUI.instance.panelView.invalidate();
                                }
							}).show();
                    MainUI.instance.loadInterstitialAd();
				}
				else {
					refreshDelayed(1000);
				}
			}	
			}
			// Runs after every outcome, so after a rejected play the cards must be chosen again.
			board.clearSelected();
			invalidate();
		}
	}
}
