import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MainMenu extends Canvas implements Runnable {

	// GameScreen relabels item 0 "Continue" when the player leaves a round for this menu.
	String[] items = { "New Game", "High Scores", "Exit" };
	// Slots 0..4 are the table, highest first. Slot 5 is the candidate for ScoreEntry.submit.
	int[] highScores = new int[6];
	String[] highScoreNames = { "---", "---", "---", "---", "---", "---" };
	boolean showingScores;
	volatile Thread frameLoop;
	private int selected;
	private Image background;
	PumpItUp app;

	public MainMenu(PumpItUp parent) {
		app = parent;
		setFullScreenMode(true);
		try {
			background = Image.createImage("/menubg.png");
		} catch (Exception e) {
			System.out.println("Imgcreate err...");
		}
	}

	public void refresh() {
		items[0] = "New Game";
		selected = 0;
		app.gameScreen.releaseImages();
	}

	// Each paint of the game is one frame, ten a second. A newer loop, or the menu being shown,
	// ends the one before.
	public void onGameShown() {
		frameLoop = new Thread(this);
		frameLoop.start();
	}

	public void run() {
		Thread loop = Thread.currentThread();
		while (frameLoop == loop) {
			app.gameScreen.repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void showNotify() {
		frameLoop = null;
		Player[] music = { app.slowMusic, app.mediumMusic, app.fastMusic };
		for (int i = 0; i < music.length; i++) {
			try {
				music[i].stop();
			} catch (Exception e) {
			}
		}
		int action = PumpItUp.nextAction;
		PumpItUp.nextAction = 0;
		if (action == 7778)
			play(12);
		else if (action == 16) {
			app.scoreEntry.setString(app.scoreEntry.playerName);
			app.display.setCurrent(app.scoreEntry);
		} else if (action == 26)
			exit();
	}

	// State 12 loads a new round, state 0 goes on with the round there is.
	private void play(int state) {
		app.gameScreen.state = state;
		app.display.setCurrent(app.gameScreen);
	}

	private void exit() {
		app.destroyApp(true);
		app.notifyDestroyed();
	}

	protected void paint(Graphics g) {
		g.drawImage(background, 0, 0, 20);
		app.textRenderer.setFont(1);
		if (showingScores) {
			for (int i = 0; i < 5; i++)
				app.textRenderer.drawString(g, (i + 1) + ". " + highScoreNames[i] + "  "
						+ highScores[i], 10, 40 + i * 17, 20);
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (i != selected)
				g.setColor(255, 102, 0);
			else
				g.setColor(255, 204, 0);
			g.fillRect(0, 140 + i * 17, 80, 17);
			app.textRenderer.drawString(g, items[i], 1, 144 + i * 17, 20);
		}
	}

	protected void keyPressed(int keyCode) {
		if (showingScores)
			showingScores = false;
		else if (keyCode == -1 || keyCode == KEY_NUM2)
			selected = (selected <= 0) ? items.length - 1 : selected - 1;
		else if (keyCode == -2 || keyCode == KEY_NUM8)
			selected = (selected >= items.length - 1) ? 0 : selected + 1;
		else if (keyCode == -5 || keyCode == KEY_NUM5) {
			if (selected == 1)
				showingScores = true;
			else if (selected == 2)
				exit();
			else if (items[0].equals("Continue"))
				play(0);
			else
				play(12);
		}
		repaint();
	}
}
