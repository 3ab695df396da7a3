import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class PumpItUp extends MIDlet {

	// What the menu does when it is next shown: 7778 starts a new round, 16 enters a name for the
	// score just played, 26 exits. Anything else shows the menu's list.
	static int nextAction;

	Display display;
	MainMenu menu;
	GameScreen gameScreen;
	ScoreEntry scoreEntry;
	TextRenderer textRenderer;
	Player slowMusic;
	Player mediumMusic;
	Player fastMusic;
	int screenWidth;
	int screenHeight;

	protected void startApp() {
		if (display != null) {
			// Back from pauseApp: show again what was current.
			display.setCurrent(display.getCurrent());
			return;
		}
		display = Display.getDisplay(this);
		textRenderer = new TextRenderer();
		menu = new MainMenu(this);
		// The menu is a full-screen canvas, so its size is the one GameScreen lays out in.
		screenWidth = menu.getWidth();
		screenHeight = menu.getHeight();
		gameScreen = new GameScreen(this);
		gameScreen.setFullScreenMode(true);
		scoreEntry = new ScoreEntry(this);
		slowMusic = createMusic("/slow.mid");
		mediumMusic = createMusic("/medium.mid");
		fastMusic = createMusic("/fast.mid");
		display.setCurrent(menu);
	}

	// A player that cannot be made stays null and the game goes on without it.
	private Player createMusic(String name) {
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
			player.setLoopCount(-1);
			return player;
		} catch (Exception e) {
			System.out.println("Music err...");
			return null;
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
