import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ScoreEntry extends TextBox implements CommandListener {

	String playerName = "PLAYER";
	PumpItUp app;

	public ScoreEntry(PumpItUp parent) {
		super("Your name", "", 10, TextField.ANY);
		app = parent;
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}

	// Moves the candidate in slot 5 up past every lower or equal score, so slots 0..4 stay highest
	// first. Each name moves with its score.
	public void submit() {
		int[] scores = app.menu.highScores;
		String[] names = app.menu.highScoreNames;
		for (int i = 5; i > 0 && scores[i] >= scores[i - 1]; i--) {
			int score = scores[i];
			scores[i] = scores[i - 1];
			scores[i - 1] = score;
			String name = names[i];
			names[i] = names[i - 1];
			names[i - 1] = name;
		}
	}

	// OK enters the score just played under the typed name and shows the table. The round is
	// over, so the menu goes back to its first labels.
	public void commandAction(Command c, Displayable d) {
		playerName = getString();
		app.menu.highScores[5] = app.gameScreen.score;
		app.menu.highScoreNames[5] = playerName;
		submit();
		app.menu.refresh();
		app.menu.showingScores = true;
		app.display.setCurrent(app.menu);
	}
}
