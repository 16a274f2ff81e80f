/*
 * Runs a 4x4 sliding-tile puzzle in a JavaFX window. The tiles sit in the inner cells of a 6x6
 * array, and a value of 0 marks the blank. Each canvas click goes to arryChenge, which swaps the
 * clicked tile with a blank neighbour, then redraws the board and checks it. The start button
 * shuffles the board, and the menu swaps the picture set. Once a board is solved, one result can
 * be registered into a three-place ranking kept in the shared count and playername arrays.
 */
import java.util.Random;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class Report extends Application{
	
	/**
	 * 600x600 drawing surface split into a 4x4 grid of 150 px tiles.
	 */
	private Canvas cv;
	private Image[] image;
	private ImageView iv_sample;
	private Image img_bungu;
	private Image img_cat;
	private Image img_kaisatu;
	/**
	 * Inner cells [1..4][1..4] hold tile numbers, and the ring of 50s around them means arryChenge
	 * can look one step past any edge tile without leaving the array. Since 50 is never 0, the
	 * ring is never swapped. Reset restores this layout, in which no cell holds 0.
	 */
	private int[][] cell = {{50,50,50,50,50,50},
				{50,1,2,3,4,50},
				{50,5,6,7,8,50},
				{50,9,10,11,12,50},
				{50,13,14,15,16,50},
				{50,50,50,50,50,50}};
	/**
	 * Moves made since the last reset; a click that moves no tile leaves it unchanged.
	 */
	private int move_count;
	private Label lb_count;
	private Label lb_complete;
	/**
	 * Resource folder prefix that imgDraw and imgCheck build tile paths from, as
	 * folder/<value>.jpg.
	 */
	private String folder;
	private TextField tf_playername;
	private Label lb_player1;
	private Label lb_player2;
	private Label lb_player3;
	private Label lb_count1;
	private Label lb_count2;
	private Label lb_count3;
	private Button btn_register;
	/**
	 * Slots 0 to 2 are the ranked names, and slot 3 only holds the incoming name inside rankEdit.
	 */
	private String[] playername =new String[4];
	/**
	 * Move counts for ranks 1 to 3, where 0 marks a slot that nothing has been registered into.
	 */
	private int[] count =new int[3];
	/**
	 * Set only by imgCheck on a fully matching board, and it gates registration.
	 */
	private boolean finished = false;
	/**
	 * Counts registrations since the last start or reset, so one solve can be registered at most
	 * once.
	 */
	private int registerCount = 0;

	@Override
	public void start(Stage stage) throws Exception {
		//Canvas
		cv = new Canvas(600, 600);
		// Must be set before imgDraw, which builds every tile path from folder.
		folder = "bungu";
		imgDraw();
		//見本画像のImageView
		img_bungu = new Image("bungu/bungu.jpg");
		img_cat = new Image("cat/cat.jpg");
		img_kaisatu = new Image("kaisatu/kaisatu.jpg");
		iv_sample = new ImageView(img_bungu);
		iv_sample.setFitWidth(150);
		iv_sample.setFitHeight(150);
		DropShadow shadow = new DropShadow();
		shadow.setOffsetX(4.0);
		shadow.setOffsetY(4.0);
		shadow.setColor(Color.color(0.1, 0.1, 0.1));
		shadow.setRadius(2.0);
		iv_sample.setEffect(shadow);
		//Button
		Button btn_reset = new Button("リセット");
		Button btn_start = new Button("はじめる");
		Button btn_register = new Button("登録");
		btn_reset.setId("reset");
		btn_start.setId("start");
		btn_register.setId("register");
		ButtonEventHandler btn_eve = new ButtonEventHandler();
		btn_reset.addEventHandler(ActionEvent.ANY, btn_eve);
		btn_start.addEventHandler(ActionEvent.ANY, btn_eve);
		btn_register.addEventHandler(ActionEvent.ANY, btn_eve);
		//Label
		Font font_rank = new Font(18);
		lb_count = new Label(move_count+"回移動しました");
		Label lb_rank1 = new Label("１位");
		Label lb_rank2 = new Label("２位");
		Label lb_rank3 = new Label("３位");
		lb_player1 = new Label();
		lb_player2 = new Label();
		lb_player3 = new Label();
		lb_count1 = new Label();
		lb_count2 = new Label();
		lb_count3 = new Label();
		lb_complete = new Label();
		Label lb_entry = new Label("名前を入力することで\nランキングに登録できます");
		lb_count.setFont(new Font(15));
		lb_complete.setFont(new Font(20));
		lb_rank1.setFont(font_rank);
		lb_rank2.setFont(font_rank);
		lb_rank3.setFont(font_rank);
		lb_player1.setFont(font_rank);
		lb_player2.setFont(font_rank);
		lb_player3.setFont(font_rank);
		lb_count1.setFont(font_rank);
		lb_count2.setFont(font_rank);
		lb_count3.setFont(font_rank);
		lb_player1.setAlignment(Pos.CENTER);
		lb_player2.setAlignment(Pos.CENTER);
		lb_player3.setAlignment(Pos.CENTER);
		lb_count1.setAlignment(Pos.CENTER);
		lb_count2.setAlignment(Pos.CENTER);
		lb_count3.setAlignment(Pos.CENTER);
		playername[0]="ゲスト";
		playername[1]="ゲスト";
		playername[2]="ゲスト";
		count[0]=0;
		count[1]=0;
		count[2]=0;
		// Fills the three ranking rows from the guest defaults. With move_count and count[0] both
		// 0 the first branch runs, so every slot stays at ゲスト and 0.
		rankEdit("ゲスト");
		//TextField
		tf_playername = new TextField();
		tf_playername.setPromptText("ゲスト");
		//MenuBar
		MenuBar bar = new MenuBar();
		bar.setBackground(new Background(new BackgroundFill(Color.rgb(255,149,0), null, null)));
		Menu menu = new Menu("画像変更");
		MenuItem bungu = new MenuItem("文具");
		MenuItem cat = new MenuItem("猫");
		MenuItem kaisatu = new MenuItem("改札");
		bungu.setId("bungu");
		cat.setId("cat");
		kaisatu.setId("kaisatu");
		bar.getMenus().add(menu);
		ObservableList<MenuItem> items =  menu.getItems();
		items.add(bungu);
		items.add(cat);
		items.add(kaisatu);
		//イベントハンドラ登録
		MenuEventHandler menu_eve = new MenuEventHandler();
		// Registered on the Menu, not on each item, so an item's ActionEvent bubbles up to it and
		// the handler reads the item from the event target.
		menu.addEventHandler(ActionEvent.ANY, menu_eve);
		//GridPane
		GridPane grid = new GridPane();
		grid.add(lb_rank1, 0, 0);
		grid.add(lb_player1, 1, 0);
		grid.add(lb_count1, 2, 0);
		grid.add(lb_rank2, 0, 1);
		grid.add(lb_player2, 1, 1);
		grid.add(lb_count2, 2, 1);
		grid.add(lb_rank3, 0, 2);
		grid.add(lb_player3, 1, 2);
		grid.add(lb_count3, 2, 2);
		grid.setHgap(25);
		grid.setVgap(10);
		grid.setAlignment(Pos.TOP_CENTER);
		// パネル作成
		BorderPane top_panel = new BorderPane();
		top_panel.setTop(bar); //上段にMenuBar配置
		HBox top_hpanel = new HBox(); //水平方向にNode配置
		ObservableList<Node> list_top_hpanel =  top_hpanel.getChildren(); //追加用のList取得
		list_top_hpanel.add(btn_start); //Button
		list_top_hpanel.add(btn_reset); //Button
		top_hpanel.setSpacing(30); //Node間スペース
		top_hpanel.setAlignment(Pos.TOP_CENTER); //中央配置
		HBox mid_hpanel = new HBox(); //登録用パネル
		ObservableList<Node> list_mid_hpanel =  mid_hpanel.getChildren(); //追加用のList取得
		list_mid_hpanel.add(tf_playername); //TextField
		list_mid_hpanel.add(btn_register); //Button
		mid_hpanel.setSpacing(30); //Node間スペース
		mid_hpanel.setAlignment(Pos.TOP_CENTER); //中央配置
		VBox mid_vpanel = new VBox(); //垂直方向にNode配置
		ObservableList<Node> list_mid_vpanel =  mid_vpanel.getChildren(); //追加用のList取得
		list_mid_vpanel.add(iv_sample); //ImageView
		list_mid_vpanel.add(lb_count); //Label
		list_mid_vpanel.add(lb_complete); //Label
		list_mid_vpanel.add(top_hpanel); //水平パネル
		list_mid_vpanel.add(lb_entry); //Label
		list_mid_vpanel.add(mid_hpanel); //水平パネル
		list_mid_vpanel.add(grid); //GridPane
		mid_vpanel.setPadding(new Insets(20));
		mid_vpanel.setSpacing(20); //Node間スペース
		mid_vpanel.setAlignment(Pos.TOP_CENTER);//中央配置
		HBox mid_panel = new HBox(); //水平方向にNode配置
		ObservableList<Node> list_mid_panel =  mid_panel.getChildren(); //追加用のList取得
		list_mid_panel.add(cv); // Canvas
		list_mid_panel.add(mid_vpanel); //垂直パネル
		VBox bot_panel = new VBox(); //垂直方向にNode配置
		ObservableList<Node> list_bot_panel =  bot_panel.getChildren(); //追加用のList取得
		list_bot_panel.add(top_panel); //上パネル
		list_bot_panel.add(mid_panel); //水平パネル配置
		bot_panel.setBackground(null);
		Scene scene = new Scene(bot_panel); //パネルの構成をシーンに貼り付け
		scene.setFill(Color.rgb(240,199,94));
		MouseEventHandler mouse_eve = new MouseEventHandler();
		// Placed on the whole scene so clicks anywhere reach it; the handler turns coordinates
		// into grid cells itself.
		scene.addEventHandler(MouseEvent.ANY, mouse_eve);
		stage.setScene(scene); //ステージにシーンを配置
		stage.setTitle("スライドパズルアプリ"); //ウィンドウのタイトル
		// Equal min and max heights lock the window height.
		stage.setMaxHeight(661);
		stage.setMinHeight(661);
		stage.show(); //写す
	}
	//cellに対応した画像を表示
	private void imgDraw(){
		// Each inner cell [i][j] is drawn at x=(j-1)*150, y=(i-1)*150, so cell [3][2] lands at
		// (150, 300). A new Image is loaded from folder for every tile on each call.
		GraphicsContext gc = cv.getGraphicsContext2D();
		for(int i=0; i<5; i++){
			for(int j=0; j<5; j++){
				if(i==1 && j==1){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 0, 0); //cell[i][j]の値に応じた画像を描画
				}else if(i==1 && j==2){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 150, 0); //cell[i][j]の値に応じた画像を描画
				}else if(i==1 && j==3){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 300, 0); //cell[i][j]の値に応じた画像を描画
				}else if(i==1 && j==4){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 450, 0); //cell[i][j]の値に応じた画像を描画
				}else if(i==2 && j==1){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 0, 150); //cell[i][j]の値に応じた画像を描画
				}else if(i==2 && j==2){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 150, 150); //cell[i][j]の値に応じた画像を描画
				}else if(i==2 && j==3){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 300, 150); //cell[i][j]の値に応じた画像を描画
				}else if(i==2 && j==4){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 450, 150); //cell[i][j]の値に応じた画像を描画
				}else if(i==3 && j==1){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 0, 300); //cell[i][j]の値に応じた画像を描画
				}else if(i==3 && j==2){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 150, 300); //cell[i][j]の値に応じた画像を描画
				}else if(i==3 && j==3){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 300, 300); //cell[i][j]の値に応じた画像を描画
				}else if(i==3 && j==4){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 450, 300); //cell[i][j]の値に応じた画像を描画
				}else if(i==4 && j==1){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 0, 450); //cell[i][j]の値に応じた画像を描画
				}else if(i==4 && j==2){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 150, 450); //cell[i][j]の値に応じた画像を描画
				}else if(i==4 && j==3){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 300, 450); //cell[i][j]の値に応じた画像を描画
				}else if(i==4 && j==4){
					gc.drawImage(new Image(folder + "/" + cell[i][j] + ".jpg"), 450, 450); //cell[i][j]の値に応じた画像を描画
				}
			}
		}
	}

	private void ivDraw(String str){
		if(str.equals("bungu")){
			iv_sample.setImage(img_bungu);
		}
		if(str.equals("cat")){
			iv_sample.setImage(img_cat);
		}
		if(str.equals("kaisatu")){
			iv_sample.setImage(img_kaisatu);
		}
	}
	private class MouseEventHandler implements EventHandler<MouseEvent>{
		@Override
		public void handle(MouseEvent me) {
		// Read for every mouse event, but used only for clicks.
		double pos_x = me.getX();
		double pos_y = me.getY();
			if(me.getEventType()==MouseEvent.MOUSE_CLICKED){
				// The y limits sit 25 px past each tile edge (175, not 150) to allow for the menu
				// bar above the canvas. Clicks at x of 600 or more are ignored. The menu bar takes
				// its own clicks, so they don't reach this handler on the scene.
				if(pos_x < 150 && pos_y < 175){
					arryChenge(1, 1);
				}else if(pos_x < 300 && pos_y < 175){
					arryChenge(1, 2);
				}else if(pos_x < 450 && pos_y < 175){
					arryChenge(1, 3);
				}else if(pos_x < 600 && pos_y < 175){
					arryChenge(1, 4);
				}else if(pos_x < 150 && pos_y < 325){
					arryChenge(2, 1);
				}else if(pos_x < 300 && pos_y < 325){
					arryChenge(2, 2);
				}else if(pos_x < 450 && pos_y < 325){
					arryChenge(2, 3);
				}else if(pos_x < 600 && pos_y < 325){
					arryChenge(2, 4);
				}else if(pos_x < 150 && pos_y < 475){
					arryChenge(3, 1);
				}else if(pos_x < 300 && pos_y < 475){
					arryChenge(3, 2);
				}else if(pos_x < 450 && pos_y < 475){
					arryChenge(3, 3);
				}else if(pos_x < 600 && pos_y < 475){
					arryChenge(3, 4);
				}else if(pos_x < 150 && pos_y < 625){
					arryChenge(4, 1);
				}else if(pos_x < 300 && pos_y < 625){
					arryChenge(4, 2);
				}else if(pos_x < 450 && pos_y < 625){
					arryChenge(4, 3);
				}else if(pos_x < 600 && pos_y < 625){
					arryChenge(4, 4);
				}
			}
		}
	}

	/**
	 * Looks right, left, up, then down for the blank (0) beside cell [ver][hoz] and swaps with the
	 * first one found. For example, if [1][4] is 0, clicking [1][3] moves that tile right and adds
	 * one to move_count. The label update, redraw and solved check run even when nothing moved.
	 */
	private void arryChenge(int ver, int hoz){
		if(cell[ver][hoz+1] == 0){
			int tmp = cell[ver][hoz];
			cell[ver][hoz] = cell[ver][hoz+1];
			cell[ver][hoz+1] = tmp;
			move_count++;
		}else if(cell[ver][hoz-1] == 0){
			int tmp = cell[ver][hoz];
			cell[ver][hoz] = cell[ver][hoz-1];
			cell[ver][hoz-1] = tmp;
			move_count++;
		}else if(cell[ver-1][hoz] == 0){
			int tmp = cell[ver][hoz];
			cell[ver][hoz] = cell[ver-1][hoz];
			cell[ver-1][hoz] = tmp;
			move_count++;
		}else if(cell[ver+1][hoz] == 0){
			int tmp = cell[ver][hoz];
			cell[ver][hoz] = cell[ver+1][hoz];
			cell[ver+1][hoz] = tmp;
			move_count++;
		}
		moveCount();
		imgDraw();
		imgCheck();
	}

	private void moveCount(){
		lb_count.setText(move_count+"回移動しました");
	}
	/**
	 * Counts cells that match the solved layout, which has the blank at [4][4]. The test at 16 can
	 * only pass after the last cell, and then tile 16 is drawn over the blank corner so the
	 * finished picture is whole.
	 */
	private void imgCheck(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		int[][] answer_cell = {{50,50,50,50,50,50},
				{50,1,2,3,4,50},
				{50,5,6,7,8,50},
				{50,9,10,11,12,50},
				{50,13,14,15,0,50},
				{50,50,50,50,50,50}};
		int counter = 0;
		// A board moved out of order after a solve is no longer finished or shown as complete.
		finished = false;
		lb_complete.setText("");
		for(int i=1; i<5; i++){
			for(int j=1; j<5; j++){
				if(cell[i][j] == answer_cell[i][j]){
					counter++;
				}
				if(counter == 16){
					lb_complete.setText("Complete!!");
					lb_complete.setTextFill(Color.rgb(255, 0, 0));
					gc.drawImage(new Image(folder + "/16.jpg"), 450, 450);
					finished = true;
				}
			}
		}
	}

	private void imgRandom(){
		int j = 0;
		int swaps = 0;
		// The last entry, 0, is left out of the shuffle, so the blank always starts at the
		// bottom-right cell [4][4].
		int[] num = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,0};
		Random rnd = new Random();
		// Fisher-Yates over indices 14 down to 1: each step swaps index l with a random j in 0..l,
		// and swaps counts only the steps where j differs from l.
		for(int l=14;l>0;l--){
			j = rnd.nextInt(l + 1);
				if(l != j){
					int tmp = num[l];
					num[l] = num[j];
					num[j] = tmp;
					swaps++;
				}
			}
		// With the blank in place, only an even number of swaps leaves a solvable board, so an odd
		// count gets one more swap of the first two tiles.
		if(swaps % 2 == 1){
			int tmp = num[0];
			num[0] = num[1];
			num[1] = tmp;
		}
		// Copies num row by row into cells [1][1] to [4][4], so num[4] goes to cell [2][1].
		int count = 0;
		for(int k=1; k<5; k++){
			for(int m=1; m<5; m++){
				cell[k][m] = num[count];
				count++;
			}
		}
	}

		private class MenuEventHandler implements EventHandler<ActionEvent>{
			@Override
			public void handle(ActionEvent event) {
				// The target is the MenuItem that fired, and its id picks the folder and the
				// sample image.
				MenuItem item = (MenuItem) event.getTarget();
				String str = item.getId();
				if(str.equals("bungu")){
					folder = "bungu";
					ivDraw("bungu");
					reset();
				}
				if(str.equals("cat")){
					folder = "cat";
					ivDraw("cat");
					reset();
				}
				if(str.equals("kaisatu")){
					folder = "kaisatu";
					ivDraw("kaisatu");
					reset();
				}
				// reset has already redrawn the board, so this draws it again with the same
				// folder.
				imgDraw();
			}
		}

		/**
		 * Returns the board to tiles 1 to 16 with no blank, so clicks move nothing until a start
		 * shuffles in a 0. It also clears the counter, the Complete!! text and finished.
		 */
		private void reset(){
			int[][] cell_ans = {{50,50,50,50,50,50},
					{50,1,2,3,4,50},
					{50,5,6,7,8,50},
					{50,9,10,11,12,50},
					{50,13,14,15,16,50},
					{50,50,50,50,50,50}};
			for(int i=1; i<5; i++){
				for(int j=1; j<5; j++){
					cell[i][j] = cell_ans[i][j];
				}
			}
			lb_complete.setText("");
			move_count = 0;
			finished = false;
			moveCount();
			imgDraw();
		}

		private class ButtonEventHandler implements EventHandler<ActionEvent>{
			@Override
			public void handle(ActionEvent event){
			Button btn = (Button) event.getTarget();
			String str = btn.getId();
			if(str.equals("start")){
				// A new game starts from a reset board: the counter at 0, Complete!! cleared and
				// finished false, so a shuffled board cannot be registered until it is solved again.
				reset();
				// The shuffle replaces reset's layout, so the board needs another draw afterwards.
				imgRandom();
				imgDraw();
				registerCount = 0;
			}
			if(str.equals("reset")){
				reset();
				imgDraw();
				// Lets the next solve be registered again.
				registerCount = 0;
			}
			if(str.equals("register")){
				// The name is used as typed; the ゲスト prompt text is not returned by getText.
				if(finished && registerCount == 0){
					rankEdit(tf_playername.getText());
					registerCount++;
				}
			}
		}
	}
		/**
		 * Writes ranks 1 to 3 into their labels. Indices past 2 match no branch.
		 */
		private void rankRegister(){
			for(int i=0; i<4; i++){
				if(i==0){
					lb_player1.setText(playername[i]);
					lb_count1.setText(String.valueOf(count[i]));
				}
				else if(i==1){
					lb_player2.setText(playername[i]);
					lb_count2.setText(String.valueOf(count[i]));
				}
				else if(i==2){
					lb_player3.setText(playername[i]);
					lb_count3.setText(String.valueOf(count[i]));
				}
			}
		}
		private void rankEdit(String name){
			// Slot 3 holds the new name while ranks 0 to 2 shift down. Fewer moves rank higher: a
			// move_count less than or equal to a slot's count, or a slot still at 0 (a ゲスト entry),
			// takes that slot and pushes the lower entries down. The old rank-3 entry drops out.
			playername[3] = name;
			// Example: with counts {12, 20, 0} and move_count 15, the first test fails because 15
			// > 12 and count[0] is not 0. The second passes because 15 <= 20, so counts become
			// {12, 15, 20}, and the old second name moves to third.
			if(move_count<= count[0] || count[0] == 0){
				count[2]=count[1];
				count[1]=count[0];
				count[0]=move_count;
				playername[2]=playername[1];
				playername[1]=playername[0];
				playername[0]=playername[3];
			}
			else if(move_count<= count[1] || count[1] == 0){
				count[2]=count[1];
				count[1]=move_count;
				playername[2]=playername[1];
				playername[1]=playername[3];
			}
			else if(move_count<= count[2] || count[2] == 0){
				count[2]=move_count;
				playername[2]=playername[3];
			}
			rankRegister();
		}
		public static void main(String[] args){
		// Starts the JavaFX runtime, which builds a Report and calls start on the application
		// thread.
		Report.launch(args);
		}
}
