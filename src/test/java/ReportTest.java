/*
 * Drives the puzzle window from the test thread: each test opens a fresh Report on a new Stage,
 * then fires buttons, menu items and synthetic mouse clicks. It reads the board back by sampling a
 * snapshot of the canvas at each tile's centre. Every touch of the scene goes through fx, which
 * queues the work on the JavaFX thread and blocks until it finishes, so the toolkit must be
 * started once before any test runs. Reflection reaches Report's private fields, both to read the
 * canvas and labels and to plant a nearly solved board in cell so that a solve takes a known
 * number of moves.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Works the puzzle's window as a user would; the placeholder image for tile n has the level 15·n. */
class ReportTest {
	/**
	 * The solved board reads 1 to 16, because a completed board draws the last tile where the
	 * blank was.
	 */
	private static final int[] SOLVED = IntStream.rangeClosed(1, 16).toArray();
	private Report report;
	private Stage stage;

	@BeforeAll
	static void startToolkit() {
		// Keeps the toolkit alive when each test closes its only window; without this, later
		// runLater calls would never run.
		Platform.setImplicitExit(false);
		// Startup may succeed only once per JVM, which is why this runs in a static BeforeAll.
		Platform.startup(() -> {});
	}

	@BeforeEach
	void open() {
		report = new Report();
		// The Stage must be created and started on the JavaFX thread, so only the construction of
		// Report happens on the test thread.
		fx(() -> {
			stage = new Stage();
			report.start(stage);
		});
	}

	@AfterEach
	void close() {
		fx(() -> stage.close());
	}

	@Test
	void startShowsTheSolvedBoardAndAGuestRanking() {
		assertEquals("スライドパズルアプリ", stage.getTitle());
		assertArrayEquals(SOLVED, tiles());
		assertEquals("rgb16", tint(sample()));
		assertTrue(labels().contains("0回移動しました"));
		assertTrue(labels().contains("１位 ゲスト 0 ２位 ゲスト 0 ３位 ゲスト 0"));
		assertEquals("画像変更 [文具, 猫, 改札]", fx(() -> menu().getText() + " "
				+ menu().getItems().stream().map(i -> i.getText()).collect(Collectors.toList())));
		assertEquals("はじめる リセット 登録", fx(() -> button("start").getText() + " "
				+ button("reset").getText() + " " + button("register").getText()));
		assertEquals("ゲスト", fx(() -> nameField().getPromptText()));
	}

	@Test
	void startShufflesTilesOneToFifteenSolvablyAndLeavesTheBlankBottomRight() {
		// Solving first leaves Complete!! showing, so each start must also clear it.
		solve(1);
		for (int game = 0; game < 20; game++) {
			fire("start");
			assertTrue(labels().contains("0回移動しました"));
			assertFalse(labels().contains("Complete!!"));
			int[] board = tiles();
			assertEquals(0, board[15]);
			int[] shuffled = Arrays.copyOf(board, 15);
			assertFalse(Arrays.equals(Arrays.copyOf(SOLVED, 15), shuffled));
			// Counts out-of-order pairs among the fifteen tiles; with the blank bottom-right, an
			// even count is the solvable case, while swapping only 14 and 15 gives 1.
			long inversions = IntStream.range(0, 15)
					.mapToLong(i -> IntStream.range(i + 1, 15).filter(j -> shuffled[i] > shuffled[j]).count()).sum();
			assertEquals(0, inversions % 2, "an odd shuffle can't be solved");
			Arrays.sort(shuffled);
			assertArrayEquals(Arrays.copyOf(SOLVED, 15), shuffled);
		}
	}

	@Test
	void aClickSlidesATileBesideTheBlankAndNoOther() {
		fire("start");
		int[] before = tiles();
		// Right after start the blank is at index 15, so the tile at row 3, column 2 lies left of
		// it and slides into index 15.
		click(3, 2);
		int[] after = tiles();
		assertEquals(before[14], after[15]);
		assertEquals(0, after[14]);
		assertTrue(labels().contains("1回移動しました"));
		// The top-left tile is not beside the blank, which is now at index 14, so neither the
		// board nor the count changes.
		click(0, 0);
		assertArrayEquals(after, tiles());
		assertTrue(labels().contains("1回移動しました"));
	}

	@Test
	void tilesSlideRightLeftDownAndUp() {
		fire("start");
		int[] start = tiles();
		click(3, 2); // blank to its right
		click(3, 3); // blank to its left
		assertArrayEquals(start, tiles());
		click(2, 3); // blank below it
		assertEquals(0, tiles()[11]);
		click(3, 3); // blank above it
		assertArrayEquals(start, tiles());
		assertTrue(labels().contains("4回移動しました"));
	}

	@Test
	void aSolvedBoardShowsCompleteAndTheLastTile() {
		solve(1);
		assertArrayEquals(SOLVED, tiles());
		Label complete = fx(() -> (Label) field("lb_complete"));
		assertEquals("Complete!!", complete.getText());
		assertEquals(Color.rgb(255, 0, 0), complete.getTextFill());
	}

	@Test
	void resetPutsTheFullPictureBackAndClearsCountAndComplete() {
		solve(1);
		fire("reset");
		assertArrayEquals(SOLVED, tiles());
		assertTrue(labels().contains("0回移動しました"));
		assertEquals("", fx(() -> ((Label) field("lb_complete")).getText()));
	}

	@Test
	void theMenuSwitchesTheSampleAndTilesAndResetsTheBoard() {
		String[] tints = {"rgb", "r", "b"};
		for (int item : new int[] {1, 2, 0}) {
			fire("start");
			click(3, 2);
			// The order 1, 2, 0 makes every pick change the picture and ends on the default; the
			// click before it proves the switch resets the count.
			fx(() -> menu().getItems().get(item).fire());
			assertEquals(tints[item] + "16", tint(sample()));
			// Point 525, 525 is the centre of the bottom-right tile, which shows 16 on the solved
			// board in the new picture's channels.
			assertEquals(tints[item] + "16", tint(board().getPixelReader().getColor(525, 525)));
			assertArrayEquals(SOLVED, tiles());
			assertTrue(labels().contains("0回移動しました"));
		}
	}

	@Test
	void registerEntersTheNameOnceAfterASolveAndNotBefore() {
		fx(() -> nameField().setText("たろう"));
		fire("start");
		fire("register");
		assertTrue(labels().contains("１位 ゲスト 0 ２位 ゲスト 0 ３位 ゲスト 0"));
		solve(1);
		fire("register");
		// The second register after one solve must add nothing.
		fire("register");
		assertTrue(labels().contains("１位 たろう 1 ２位 ゲスト 0 ３位 ゲスト 0"));
	}

	@Test
	void theRankingPutsFewerMovesFirstAndTiesTakeTheHigherSlot() {
		// Each row holds a name, a move count and the expected ranking; D's 9 stays out of a full
		// table, and E, F and G rank above an older equal entry and push it down.
		String[][] games = {{"A", "3", "１位 A 3 ２位 ゲスト 0 ３位 ゲスト 0"}, {"B", "5", "１位 A 3 ２位 B 5 ３位 ゲスト 0"},
				{"C", "7", "１位 A 3 ２位 B 5 ３位 C 7"}, {"D", "9", "１位 A 3 ２位 B 5 ３位 C 7"},
				{"E", "7", "１位 A 3 ２位 B 5 ３位 E 7"}, {"F", "5", "１位 A 3 ２位 F 5 ３位 B 5"},
				{"G", "3", "１位 G 3 ２位 A 3 ３位 F 5"}};
		for (String[] game : games) {
			fire("reset");
			fx(() -> nameField().setText(game[0]));
			solve(Integer.parseInt(game[1]));
			fire("register");
			assertTrue(labels().contains(game[2]), game[2]);
		}
	}

	/** Sets the board one move from solved (through the private cell), then solves it in an odd number of clicks. */
	private void solve(int moves) {
		fx(() -> {
			// The loop writes 1 to 16 row by row into the 1-based inner block of cell; the next
			// two lines make the bottom row 13, 14, blank, 15.
			int[][] cell = (int[][]) field("cell");
			for (int i = 0; i < 16; i++) {
				cell[1 + i / 4][1 + i % 4] = i + 1;
			}
			cell[4][3] = 0;
			cell[4][4] = 15;
		});
		// Each pass slides 14 right and back, two moves, so 1 gives 1 move and 3 gives 3, while an
		// even value such as 4 gives 5.
		for (int i = 1; i < moves; i += 2) {
			click(3, 1);
			click(3, 2);
		}
		// Slides 15 left into the blank, which completes the board.
		click(3, 3);
	}

	/** Clicks the scene at the middle of the tile in the given row and column, counted from 0. */
	private void click(int row, int column) {
		double x = column * 150 + 75;
		// For row 3, column 2 this gives x 375 and y 550; the extra 25 places the click below the
		// strip above the board, which the canvas snapshot does not include.
		double y = 25 + row * 150 + 75;
		fx(() -> {
			// Fired at the scene as one primary-button click with no pick result.
			Event.fireEvent(stage.getScene(), new MouseEvent(MouseEvent.MOUSE_CLICKED, x, y, x, y,
					MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false,
					false, null));
		});
	}

	private void fire(String id) {
		fx(() -> button(id).fire());
	}

	/** The tile number drawn in each cell, row by row, read from the canvas. */
	private int[] tiles() {
		Image board = board();
		// For i = 6 this samples x 375, y 225, the centre of row 1, column 2.
		return IntStream.range(0, 16).map(i -> level(board.getPixelReader().getColor(i % 4 * 150 + 75,
				i / 4 * 150 + 75))).toArray();
	}

	private Image board() {
		return fx(() -> ((Canvas) field("cv")).snapshot(null, null));
	}

	private Color sample() {
		return fx(() -> ((ImageView) stage.getScene().lookup(".image-view")).getImage().getPixelReader()
				.getColor(75, 75));
	}

	private static int level(Color c) {
		// Multiplying the brightest channel by 17 undoes the level 15·n: tile 16 has level 240,
		// and 240/255·17 = 16, while the blank reads 0.
		return (int) Math.round(Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue())) * 17);
	}

	/** Which channels a placeholder lights, then its tile number, such as "r16" for the cat's last tile. */
	private static String tint(Color c) {
		// A channel counts as lit only above 0.02, about 5 of 255.
		return (c.getRed() > 0.02 ? "r" : "") + (c.getGreen() > 0.02 ? "g" : "") + (c.getBlue() > 0.02 ? "b" : "")
				+ level(c);
	}

	/** The texts of the window's labels in layout order, joined by spaces. */
	private String labels() {
		return fx(() -> stage.getScene().getRoot().lookupAll(".label").stream()
				.map(n -> ((Label) n).getText()).collect(Collectors.joining(" ")));
	}

	private Menu menu() {
		// This and the two lookups below touch the scene, so they are only called inside fx.
		return ((MenuBar) stage.getScene().lookup(".menu-bar")).getMenus().get(0);
	}

	private Button button(String id) {
		return (Button) stage.getScene().lookup("#" + id);
	}

	private TextField nameField() {
		return (TextField) stage.getScene().lookup(".text-field");
	}

	private Object field(String name) throws ReflectiveOperationException {
		Field f = Report.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(report);
	}

	/**
	 * Lets a void lambda throw checked exceptions, such as those from field.
	 */
	private interface Action {
		void run() throws Exception;
	}

	private static void fx(Action action) {
		// The explicit return null makes this lambda a Callable, so it calls the other overload
		// instead of recursing.
		fx(() -> {
			action.run();
			return null;
		});
	}

	/** Runs the call on the JavaFX thread and waits for its result. */
	private static <T> T fx(Callable<T> call) {
		CompletableFuture<T> result = new CompletableFuture<>();
		// The caller must not be on the JavaFX thread, since join would wait for a task queued
		// behind itself.
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.join();
	}
}
