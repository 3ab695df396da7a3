/*
 * Test helpers reach into GameScreen's private fields by reflection, so a renamed or retyped field
 * there fails these tests at run time rather than at compile time. Screen changes and round
 * loading happen on other threads, so shown, waitForRound and ended poll every 20 ms and give up
 * with an assertion. Key codes are the raw values Canvas receives: -1, -2 and -5 move up, down and
 * select as in MainMenu, 42 is '*', 35 is '#', and 49 to 56 are the digits '1' to '8'. After each
 * test, stopFrames ends the frame thread so that it cannot paint into the next test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts PumpItUp in MicroEmulator's headless host and plays it through its own
 * screens. Once a round runs, the test stops the frame loop and paints each frame itself.
 */
public class PumpItUpTest {

	private PumpItUp app;
	private Graphics g;

	@Before
	public void start() throws Exception {
		// Runs on the system class loader with an in-memory record store; Headless.main starts the
		// MIDlet, and the bridge then hands back that instance.
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "PumpItUp" });
		app = (PumpItUp) MIDletBridge.getCurrentMIDlet();
		// Off-screen 176 by 220 target for frames, the same size screen() paints the menu into.
		g = Image.createImage(176, 220).getGraphics();
		shown(app.menu);
	}

	@After
	public void stopFrames() {
		// MainMenu.run loops only while frameLoop is its own thread, so clearing it ends that
		// thread.
		app.menu.frameLoop = null;
	}

	@Test
	public void startShowsTheMainMenu() {
		assertEquals("New Game", app.menu.items[0]);
		// Item 0's bar covers x 0 to 79 and y 140 to 156, and when selected it is 255,204,0, so
		// (78,148) reads 0xFFCC00, right of the text.
		assertEquals(0xFFCC00, pixel(screen(), 78, 148));
	}

	@Test
	public void newGameOpensLanesSevenToNineWithShuffledCharacters() throws Exception {
		newRound();
		int[] lanes = ints("activeLanes");
		boolean[] cast = new boolean[10];
		// Every lane 1 to 9 must be marked, so the first nine entries hold each of 1 to 9 exactly
		// once.
		for (int i = 0; i < 9; i++)
			cast[ints("shuffledOrder")[i]] = true;
		for (int lane = 1; lane <= 9; lane++) {
			assertEquals(lane >= 7 ? 1 : 0, lanes[lane]);
			assertTrue(cast[lane]);
			assertNotNull(((Object[]) field("sprites"))[lane]);
		}
	}

	@Test
	public void aHeldKeyDrainsItsLaneUntilReleasedWhileGaugesFillAndLanesOpen() throws Exception {
		newRound();
		int[] gauges = ints("gaugeLevels");
		gauges[1] = 30;
		app.gameScreen.keyPressed(49);
		frames(5);
		// Five frames with '1' held take lane 1 from 30 down to 15, which is 3 a frame; the gauge
		// then stays there once the key is released.
		assertEquals(15, gauges[1]);
		app.gameScreen.keyReleased(49);
		frames(195);
		assertEquals(15, gauges[1]);
		assertTrue(gauges[9] > 0);
		assertEquals(6, number("speedLevel"));
		assertEquals(1, ints("activeLanes")[6]);
		assertEquals(200, app.gameScreen.score);
	}

	@Test
	public void theMusicFollowsTheLevelAndStopsInTheMenu() throws Exception {
		newRound();
		frames(1);
		assertTrue(playing(app.slowMusic));
		assertFalse(playing(app.mediumMusic));
		Field level = GameScreen.class.getDeclaredField("speedLevel");
		level.setAccessible(true);
		// Speed level 4 must switch the music from slow to medium.
		level.setInt(app.gameScreen, 4);
		frames(1);
		assertTrue(playing(app.mediumMusic));
		assertFalse(playing(app.fastMusic));
		chooseInGameMenu(2);
		shown(app.menu);
		// MainMenu.showNotify stops all three players.
		assertFalse(playing(app.slowMusic) || playing(app.mediumMusic));
	}

	@Test
	public void hashPausesTheRoundAndTheClockStandsStill() throws Exception {
		newRound();
		app.gameScreen.keyPressed(35);
		int frame = frameCount();
		frames(10);
		assertEquals(frame, frameCount());
		app.gameScreen.keyPressed(-7);
		frames(10);
		assertTrue(frameCount() >= frame + 10);
	}

	@Test
	public void theGameMenuWrapsAndChoosesContinueOrNewGame() throws Exception {
		newRound();
		app.gameScreen.keyPressed(-6);
		assertEquals(1, app.gameScreen.state);
		app.gameScreen.keyPressed(-1);
		// Up from item 0 wraps to the last item, so the in-game menu has items 0 to 3.
		assertEquals(3, number("menuIndex"));
		app.gameScreen.keyPressed(56);
		app.gameScreen.keyPressed(-5);
		// '8' wraps down from 3 to item 0, which continues the round.
		assertEquals(0, app.gameScreen.state);
		frames(30);
		chooseInGameMenu(1);
		frames(1);
		waitForRound();
		// Item 1 starts a new round, so the frame count falls back below the 30 frames played
		// before.
		assertTrue(frameCount() < 30);
	}

	@Test
	public void mainMenuFromARoundContinuesTheSameRound() throws Exception {
		newRound();
		frames(30);
		// The clone is needed because ints returns the live array.
		int[] order = (int[]) ints("shuffledOrder").clone();
		chooseInGameMenu(2);
		shown(app.menu);
		assertEquals("Continue", app.menu.items[0]);
		assertNull(field("sprites"));
		// Item 0 now reads "Continue", so select calls play(0) and keeps the round.
		app.menu.keyPressed(-5);
		shown(app.gameScreen);
		assertEquals(0, app.gameScreen.state);
		assertArrayEquals(order, ints("shuffledOrder"));
		assertNotNull(field("sprites"));
		assertTrue(frameCount() >= 30);
	}

	@Test
	public void aFullLaneShowsTheCrashPanelThenGoThenTheResults() throws Exception {
		newRound();
		// The coach's gauge, lane 0, fills from level 0 on and is kept from round to round.
		ints("gaugeLevels")[0] = 60;
		// The string starts with "0" and gains each new overlayMode value, so "021" means the
		// modes 2 and then 1 followed 0.
		assertEquals("021", crash());
		assertTrue(app.gameScreen.score > 0);
		frames(1);
	}

	@Test
	public void playAgainEntersATopFiveScoreAndStartsANewRound() throws Exception {
		newRound();
		crash();
		int score = app.gameScreen.score;
		app.gameScreen.keyPressed(42);
		assertEquals(score, app.menu.highScores[0]);
		assertEquals(app.scoreEntry.playerName, app.menu.highScoreNames[0]);
		frames(1);
		waitForRound();
		assertEquals(0, number("phase"));
	}

	@Test
	public void submitEntersTheTypedNameInOrderAndShowsTheTable() throws Exception {
		// Seeded so that the round's score lands in slot 1: 10 drops off and the rest shift down
		// one place.
		int[] table = { 9990, 100, 50, 20, 10 };
		System.arraycopy(table, 0, app.menu.highScores, 0, 5);
		newRound();
		crash();
		int score = app.gameScreen.score;
		app.gameScreen.keyPressed(35);
		frames(1);
		shown(app.scoreEntry);
		// showNotify with action 16 fills the box with the last playerName, "PLAYER" by default.
		assertEquals("PLAYER", app.scoreEntry.getString());
		app.scoreEntry.setString("ANNA");
		// commandAction ignores its command, so null stands in for OK.
		app.scoreEntry.commandAction(null, app.scoreEntry);
		shown(app.menu);
		assertTrue(app.menu.showingScores);
		for (int i = 0; i < 5; i++)
			assertEquals(new int[] { 9990, score, 100, 50, 20 }[i], app.menu.highScores[i]);
		assertEquals("ANNA", app.menu.highScoreNames[1]);
		assertEquals("New Game", app.menu.items[0]);
	}

	@Test
	public void highScoresFromTheMainMenuShowTheTableUntilAKey() {
		app.menu.keyPressed(50);
		// '2' wraps up from item 0 to Exit, whose bar spans y 174 to 190.
		assertEquals(0xFFCC00, pixel(screen(), 78, 182));
		app.menu.keyPressed(-2);
		app.menu.keyPressed(56);
		app.menu.keyPressed(53);
		Image table = screen();
		// With the table showing, no bar is drawn at item 1's row, y 157 to 173.
		assertEquals(0xFFFFFF, pixel(table, 78, 165));
		boolean inked = false;
		for (int x = 10; x < 60; x++)
			inked |= pixel(table, x, 46) != 0xFFFFFF;
		assertTrue(inked);
		app.menu.keyPressed(-1);
		// A key leaves the table without moving the selection, so item 1 stays highlighted.
		assertEquals(0xFFCC00, pixel(screen(), 78, 165));
	}

	@Test
	public void exitEndsTheMidletFromTheGameMenuAndFromTheMainMenu() throws Exception {
		newRound();
		chooseInGameMenu(3);
		ended();
		// Launches a fresh MIDlet, since the first one has ended.
		start();
		app.menu.keyPressed(-1);
		app.menu.keyPressed(-5);
		ended();
	}

	@Test
	public void aRoundGoesOnAfterTheMidletIsPausedAndStartedAgain() throws Exception {
		newRound();
		frames(30);
		int[] order = (int[]) ints("shuffledOrder").clone();
		GameScreen game = app.gameScreen;
		MIDletAccess access = MIDletBridge.getMIDletAccess(app);
		access.pauseApp();
		// A second startApp finds display set and returns early, so the existing GameScreen and
		// round are kept.
		access.startApp();
		for (int i = 0; i < 100 && frameCount() <= 30; i++)
			Thread.sleep(20);
		assertSame(game, app.gameScreen);
		assertEquals(0, game.state);
		assertTrue(frameCount() > 30);
		assertArrayEquals(order, ints("shuffledOrder"));
	}

	private void shown(Displayable screen) throws InterruptedException {
		// At most 250 polls, about 5 seconds.
		for (int i = 0; i < 250 && app.display.getCurrent() != screen; i++)
			Thread.sleep(20);
		assertSame(screen, app.display.getCurrent());
	}

	private void newRound() throws Exception {
		app.menu.keyPressed(-5);
		waitForRound();
	}

	// Waits for the round to be loaded, then stops the frame loop so that the test paints each frame.
	private void waitForRound() throws Exception {
		for (int i = 0; i < 250 && app.gameScreen.state != 0; i++)
			Thread.sleep(20);
		assertEquals(0, app.gameScreen.state);
		app.menu.frameLoop = null;
		// 150 ms outlasts MainMenu.run's 100 ms sleep, so the loop sees null and stops before the
		// test paints.
		Thread.sleep(150);
		// Flushes any repaint the loop queued, so no stray frame follows.
		app.gameScreen.serviceRepaints();
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++)
			app.gameScreen.paint(g);
	}

	// Plays without a key until the round is over, and returns the overlays it showed in turn.
	private String crash() throws Exception {
		String overlays = "0";
		// Capped at 5000 frames, so a round that never ends fails the assert below instead of
		// hanging.
		for (int i = 0; i < 5000 && app.gameScreen.state == 0; i++) {
			frames(1);
			String overlay = field("overlayMode").toString();
			if (!overlays.endsWith(overlay))
				overlays += overlay;
		}
		assertEquals(2, app.gameScreen.state);
		return overlays;
	}

	// Opens the in-game menu with '*' and moves down to the item before choosing it.
	private void chooseInGameMenu(int item) throws Exception {
		app.gameScreen.keyPressed(42);
		// The menu wraps, so pressing down reaches any item from 0 to 3.
		while (number("menuIndex") != item)
			app.gameScreen.keyPressed(-2);
		app.gameScreen.keyPressed(-5);
	}

	private void ended() throws InterruptedException {
		for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() == app; i++)
			Thread.sleep(20);
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}

	private boolean playing(Player player) throws InterruptedException {
		long time = player.getMediaTime();
		Thread.sleep(300);
		// Media time moves only while a player runs; with the silent synthesizer it still
		// advances.
		return player.getMediaTime() != time;
	}

	private Image screen() {
		Image image = Image.createImage(176, 220);
		app.menu.paint(image.getGraphics());
		return image;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// getRGB returns ARGB, so the alpha byte is masked off.
		return rgb[0] & 0xFFFFFF;
	}

	private Object field(String name) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(app.gameScreen);
	}

	private int[] ints(String name) throws Exception {
		return (int[]) field(name);
	}

	private int number(String name) throws Exception {
		return ((Integer) field(name)).intValue();
	}

	private int frameCount() throws Exception {
		return number("frameCount");
	}
}
