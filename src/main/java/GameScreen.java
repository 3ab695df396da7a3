/*
 * Runs a timed keypad game on a MIDP canvas in which characters on a 3x3 grid each have a gauge
 * that rises over time, and the player holds keys 1 to 9 to drain them. paint is both the renderer
 * and the game loop: the integer state picks a screen, and in state 0 each unpaused paint advances
 * the tick count, speed level, gauges, sprite animation and score. keyPressed and keyReleased only
 * record selectedLane, toggle pause or change state, and the next paint acts on that. A new game
 * passes through states 12, 20 and 21 on successive paints, where the lane order is shuffled
 * before loadImages reads it. A gauge reaching 60 ends play and, after a crash sequence, leads to
 * the result screen in state 2.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends Canvas {

	/**
	 * Feeds the random frame sets, the gauge increments and the lane shuffle.
	 */
	private Random random = new Random();	
	// Graphics variables
	private Image menuBg;
	private Image gameBg;
	/**
	 * Digits 0 to 9, used for the lane labels and the score and time readouts.
	 */
	private Image[] digitImages;
	private Image timeIcon;
	private Image scoreIcon;
	private Image[] sweatImages;
	private Image laneBg;
	private Image laneBgActive;
	/**
	 * Indexed like sprites, so crashImages[n] is the crash picture of the character in lane n.
	 */
	private Image[] crashImages;
	/**
	 * Index 0 is the coach; 1 to 9 are the lane characters, placed by shuffledOrder.
	 */
	private Sprite[] sprites;
	private Image heartImage;
	private Image starDim;
	private Image starBright;
	private Image goImage;
	/**
	 * Digits for the result screen, loaded from /sc/.
	 */
	private Image[] resultDigits;
	private Image dotImage;
	private Image resultImage;

	// Menu objects	
	private String[] menuItems = { "Continue", "New Game", "Main Menu", "Exit" };
	/**
	 * Highlighted row of the in-game menu, 0 to 3; choosing Continue or Main Menu adds 100, so no
	 * row matches until the down key wraps it back to 0.
	 */
	private int menuIndex;

	// Animation data	
	private int[][] frameSequences = { { 0, 1, 2, 3 }, { 4, 5, 2, 3 },
			{ 6, 7, 8, 9 }, { 10, 11, 12, 9 }, { 0, 1, 13, 14 }, { 15, 16, 17, 18 },
			{ 3 }, { 18 } };
	/**
	 * Bottom-centre points: index 0 is the coach at (90, 195), and lanes 1 to 9 follow the keypad
	 * layout with columns x 33, 93, 150 and rows y 40, 90, 140, so lane 5 sits at (93, 90).
	 */
	private int[] spriteX = { 90, 33, 93, 150, 33, 93, 150, 33, 93, 150 };
	private int[] spriteY = { 195, 40, 40, 40, 90, 90, 90, 140, 140, 140 };
	/**
	 * Bar colour per step gauge / 4, 0 to 11, paired with barGreen; it runs from (102, 204, 0) at
	 * step 0 to (204, 0, 0) at step 11, e.g. gauge 20 gives step 5, (255, 230, 0).
	 */
	private int[] barRed = { 102, 130, 172, 213, 255, 255, 255, 255, 255, 255,
			217, 204 };
	private int[] barGreen = { 204, 213, 227, 241, 255, 230, 204, 179, 153,
			115, 38, 0 };
	/**
	 * Left edges of the four score digits; element 4, 197, is reused as the y of every score and
	 * time digit.
	 */
	private int[] scoreDigitX = { 5, 13, 21, 29, 197 };
	/**
	 * Left edges of the time digits mm and ss; the gap between 148 and 161 holds the dot drawn at
	 * x 155.
	 */
	private int[] timeDigitX = { 140, 148, 161, 169, 157 };

	private int[] speeds = { 20, 30, 40, 60, 205, 195, 180, 165 };
	private int[] times = { 25, 10, 15, 10, 25, 15, 17, 7 };

	
	// Menu and game state variables
	private int screenWidth;	
	private int screenHeight;	
	/**
	 * Screen picked by paint: 0 play or pause, 1 in-game menu, 2 result, 3 and 11 hand over to
	 * app.menu, and 12, 20 and 21 the loading steps of a new game.
	 */
	int state;	
	/**
	 * Lane held down, 1 to 9; a key release writes 11 to 19, which matches no lane, so draining
	 * stops.
	 */
	private int selectedLane;
	/**
	 * Play ticks; advances once per unpaused paint while phase is below 4 and drives timing,
	 * animation rate and score.
	 */
	private int frameCount;
	/**
	 * Counts crash-sequence paints, once per crashed lane per paint.
	 */
	private int phaseTicks;	
	/**
	 * Equals frameCount rounded down to a multiple of 10, e.g. 750 at tick 757.
	 */
	int score;	
	boolean paused;

	// Animation state variables
	private int frameSet;
	/**
	 * Counts down from 7 to 0, one step per 200 ticks; lanes from speedLevel to 9 are active and
	 * gain gauge, and lower values speed up animation, gauge growth and the music track.
	 */
	private int speedLevel;
	/**
	 * 0 during play; rises once a gauge reaches 60, which stops gauge growth and lane keys, and
	 * from 4 on freezes frameCount and sprite frames.
	 */
	private int phase;
	private int animTick;
	/**
	 * 0 draws nothing, 2 the crash box, 1 the go image; set from phaseTicks.
	 */
	private int overlayMode;

	// Array variables
	private int[] shuffledOrder = new int[9];
	/**
	 * 1 marks a lane that shows a gauge and can crash; lanes are drawn from index 1, so index 0 is
	 * never drawn.
	 */
	private int[] activeLanes = new int[10];
	private int[] laneHits = new int[10];
	/**
	 * Per-lane gauge; 60 or more counts as a crash, and the drawn bar is 60 minus it tall.
	 */
	private int[] gaugeLevels = new int[10];
	// Reference to main MIDlet class
	PumpItUp app;

	/**
	 * Only copies the screen size; images are loaded by state 21 or showNotify.
	 */
	public GameScreen(PumpItUp parent) {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		app = parent;
		screenWidth = app.screenWidth;
		screenHeight = app.screenHeight;
	}

	/**
	 * Must run after shuffledOrder is filled, because each character sprite and its crash image go
	 * to the lane it names; frames are 55 by 66. A failed load skips every later load, leaving
	 * those fields null, and only prints a message.
	 */
	private void loadImages() {
		try {
			digitImages = new Image[10];
			resultDigits = new Image[10];
			sweatImages = new Image[3];
			crashImages = new Image[10];
			sprites = new Sprite[10];

			menuBg = Image.createImage("/menubg.png");

			gameBg = Image.createImage("/bg.png");

			Image.createImage("/btn.png");

			timeIcon = Image.createImage("/time.png");
			dotImage = Image.createImage("/dot.png");

			scoreIcon = Image.createImage("/score.png");

			laneBg = Image.createImage("/bg0.png");

			laneBgActive = Image.createImage("/bg1.png");

			heartImage = Image.createImage("/heart.png");

			starDim = Image.createImage("/star0.png");

			starBright = Image.createImage("/star1.png");

			goImage = Image.createImage("/go.png");
			resultImage = Image.createImage("/sc/sc.png");
			sprites[0] = new Sprite(Image.createImage("/coach.png"), 55, 66);
			sprites[shuffledOrder[0]] = new Sprite(Image
					.createImage("/fgirl.png"), 55, 66);
			crashImages[shuffledOrder[0]] = Image.createImage("/fgirl_crash.png");
			sprites[shuffledOrder[1]] = new Sprite(Image
					.createImage("/fman.png"), 55, 66);
			crashImages[shuffledOrder[1]] = Image.createImage("/fman_crash.png");
			sprites[shuffledOrder[2]] = new Sprite(Image
					.createImage("/fwom.png"), 55, 66);
			crashImages[shuffledOrder[2]] = Image.createImage("/fwom_crash.png");
			sprites[shuffledOrder[3]] = new Sprite(Image
					.createImage("/tgirl.png"), 55, 66);
			crashImages[shuffledOrder[3]] = Image.createImage("/tgirl_crash.png");
			sprites[shuffledOrder[4]] = new Sprite(Image
					.createImage("/tman.png"), 55, 66);
			crashImages[shuffledOrder[4]] = Image.createImage("/tman_crash.png");
			sprites[shuffledOrder[5]] = new Sprite(Image
					.createImage("/frab.png"), 55, 66);
			crashImages[shuffledOrder[5]] = Image.createImage("/frab_crash.png");
			sprites[shuffledOrder[6]] = new Sprite(Image
					.createImage("/ogirl.png"), 55, 66);
			crashImages[shuffledOrder[6]] = Image.createImage("/ogirl_crash.png");
			sprites[shuffledOrder[7]] = new Sprite(Image
					.createImage("/ycoach.png"), 55, 66);
			crashImages[shuffledOrder[7]] = Image.createImage("/ycoach_crash.png");
			sprites[shuffledOrder[8]] = new Sprite(Image
					.createImage("/bman.png"), 55, 66);
			crashImages[shuffledOrder[8]] = Image.createImage("/bman_crash.png");
			int i = 0;
			while (i < digitImages.length) {
					digitImages[i] =
							Image.createImage("/" + i
									+ ".png");
					resultDigits[i] = Image.createImage("/sc/" + i + ".png");
					i++;
			}
			i = 0;
			while (i < sweatImages.length) {
					sweatImages[i] =
							Image.createImage("/sweat" + i + ".png");
					i++;
			}
		} catch (Exception e) {
			System.out.println("Imgcreate err...");
		}
	}

	/**
	 * Drops the image references and asks for collection; play in state 0 needs them again, which
	 * showNotify restores through loadImages.
	 */
	public void releaseImages() {
		try {
			gameBg = null;
			menuBg = null;
			sprites = null;
			digitImages = null;
			sweatImages = null;
			laneBg = null;
			laneBgActive = null;
			heartImage = null;
			scoreIcon = null;
			timeIcon = null;
			dotImage = null;
			crashImages = null;
			System.gc();
		} catch (Exception e) {
			System.out.println("Imgsstop err...");
		}
	}

	/**
	 * Each call both draws and advances: states 3, 11, 12, 20 and 21 change state or the shown
	 * screen as a side effect of being painted.
	 */
	public void paint(Graphics g) {
		switch (state) {
		case 0:
			// All play logic sits in this branch, so pausing freezes the game and only the PAUSED
			// band below is drawn.
			if (!paused) {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, app.screenWidth, app.screenHeight);
				g.drawImage(gameBg, 0, 0, 20);
				// Levels 5..7 play the slow track, 3..4 the medium track and 0..2 the fast track.
				// start is called on every paint, and any failure is ignored. Each track stops the
				// one of the level before.
				if (speedLevel >= 5) {					
						try {
							app.slowMusic.start();
						} catch (Exception e) {
						}					
				} else if (speedLevel >= 3) {					
						try {
							app.slowMusic.stop();
							app.mediumMusic.start();
						} catch (Exception e) {
						}					
				} else
					try {
						app.mediumMusic.stop();
						app.fastMusic.start();
					} catch (Exception e) {
					}
				// Frames advance every 1 + (speedLevel - 1) / 3 ticks: 3 at level 7, 2 at levels 4
				// to 6, 1 below; at level 0 Java division gives 0, so the step is also 1.
				if (phase < 4 && frameCount % (1 + (speedLevel - 1) / 3) == 0) {
					animTick++;
					int spriteIndex = 0;
					while (spriteIndex < sprites.length) {
							sprites[spriteIndex].nextFrame();
							spriteIndex++;
					}
				}
				// Every 50 ticks all sprites, coach included, switch to one random sequence among
				// the first five.
				if (frameCount % 50 == 0) {
					frameSet = Math.abs(random.nextInt() % 5);
					int spriteIndex = 0;
					while (spriteIndex < sprites.length) {
							sprites[spriteIndex].setFrameSequence(frameSequences[frameSet]);
							spriteIndex++;
					}
				}
				if (phase < 4)
					frameCount++;
				// (6 + r) / 10 is 1 for r from 4 to 9 and 0 otherwise, so each active lane gains
				// on six draws in ten, by 5 - (speedLevel + 1) / 2: 1 at level 7, 2 at level 5, 5
				// at level 0.
				if (phase == 0 && frameCount % 5 == 0) {
					int lane = speedLevel;
					while (lane < activeLanes.length) {
							gaugeLevels[lane] +=
									(6 + Math.abs(random.nextInt() % 10)) / 10
											* (4 - (speedLevel + 1) / 2 + 1);
							lane++;
					}
				}
				// At tick 200 the level drops from 7 to 6 and lane 6 turns active; the level is
				// floored at 0.
				if (frameCount % 200 == 0) {
					--speedLevel;
					if (speedLevel <= 0)
						speedLevel = 0;
					int lane = speedLevel;
					while (lane < activeLanes.length) {
							activeLanes[speedLevel] = 1;
							lane++;
					}
				}
				// The held lane drains by 3 per paint, floored at 0, in every phase.
				int lane = 1;
				while (lane < activeLanes.length) {
						if (selectedLane == lane) {
							gaugeLevels[lane] -= 3;
							if (gaugeLevels[lane] <= 0)
								gaugeLevels[lane] = 0;
						}
						lane++;
				}

				// Once play has ended the coach holds sequence 6, a single frame.
				if (phase == 0) {
					sprites[0].setPosition(spriteX[0]
							- sprites[0].getWidth() / 2, spriteY[0]
							- sprites[0].getHeight());
				} else {
					sprites[0].setFrameSequence(frameSequences[6]);
					sprites[0].setPosition(spriteX[0]
							- sprites[0].getWidth() / 2, spriteY[0]
							- sprites[0].getHeight());
				}
				int laneIndex = 1;
				while (laneIndex < activeLanes.length) {
						sprites[0].paint(g);
						// Each lane tile sits 30 px left of the lane point, highlighted while its
						// key is held, with its key digit.
						if (selectedLane == laneIndex)
							g.drawImage(laneBgActive,
									spriteX[laneIndex] - 30, spriteY[laneIndex], 20);
						else
							g.drawImage(laneBg,
									spriteX[laneIndex] - 30, spriteY[laneIndex], 20);
						 
						g.drawImage(digitImages[laneIndex],
								spriteX[laneIndex] - 25, spriteY[laneIndex] + 2, 20);
						// Only active lanes show a gauge and character; below 60 the character is
						// alive, otherwise crashed.
						if (activeLanes[laneIndex] == 1) {
							if (gaugeLevels[laneIndex] < 60) {
								// During play the lane gets a white backing, frame, coloured bar
								// and heart; after a crash elsewhere, the else branch draws the
								// same gauge without backing or sweat and holds sequence 6.
								if (phase == 0) {
									g.setColor(255, 255, 255);
									g.fillRect(spriteX[laneIndex] + 18, spriteY[laneIndex] - 52, 10, 64);
									  
									g.setColor(0, 0, 0);
									g.drawRect(spriteX[laneIndex] + 20, spriteY[laneIndex] - 50, 6, 60);
									// At gauge 48 to 59 the step passes 11, so the last colour is
									// used and sweat drops cycle through three images by
									// frameCount % 3.
									for (int step = 0; step < 12; step++) {
										if (gaugeLevels[laneIndex] / 4 == step)
											g.setColor(barRed[step], barGreen[step], 0);
										else if (gaugeLevels[laneIndex] / 4 >= 12) {
											if (frameCount % 3 == 0) {
												 g.drawImage(sweatImages[1], spriteX[laneIndex], spriteY[laneIndex] - 45, 20);
												 g.drawImage(sweatImages[1], spriteX[laneIndex] + 2, spriteY[laneIndex] - 45, 20);
											} else if (frameCount % 3 == 1) {
												g.drawImage(sweatImages[0], spriteX[laneIndex] - 11, spriteY[laneIndex] - 40, 20);
												g.drawImage(sweatImages[0], spriteX[laneIndex] + 12, spriteY[laneIndex] - 40, 20);
											} else {
												g.drawImage(sweatImages[2], spriteX[laneIndex] - 11, spriteY[laneIndex] - 35, 20);
												g.drawImage(sweatImages[2], spriteX[laneIndex] + 12, spriteY[laneIndex] - 35 , 20);
											}
											g.setColor(barRed[11],
													barGreen[11], 0);
										}
									}
									// The bar fills from y - 50 + gauge to the frame bottom, so it
									// shrinks as the gauge rises: gauge 20 leaves 40 px. Anchor 36
									// puts the heart's bottom-left on the top edge of the fill.
									g.fillRect(spriteX[laneIndex] + 20, spriteY[laneIndex] - 50 + gaugeLevels[laneIndex], 6, 60 - gaugeLevels[laneIndex]);
									g.drawImage(heartImage, spriteX[laneIndex] + 17, spriteY[laneIndex] - 50 + gaugeLevels[laneIndex], 36);
									sprites[laneIndex].setRefPixelPosition(spriteX[laneIndex] - sprites[laneIndex].getWidth() / 2, spriteY[laneIndex] - sprites[laneIndex].getHeight());
									sprites[laneIndex].paint(g);
								} else {
									sprites[laneIndex].setFrameSequence(frameSequences[6]);
									g.setColor(0, 0, 0);
									g.drawRect(spriteX[laneIndex] + 20, spriteY[laneIndex] - 50, 6, 60);
									for (int step = 0; step < 12; step++) {
										if (gaugeLevels[laneIndex] / 4 == step)
											g.setColor(barRed[step], barGreen[step], 0);
										else if (gaugeLevels[laneIndex] / 4 >= 12)
											g.setColor(barRed[11],barGreen[11], 0);
									}
									g.drawRect(spriteX[laneIndex] + 20, spriteY[laneIndex] - 50, 6, 60);
									g.fillRect(spriteX[laneIndex] + 20, spriteY[laneIndex] - 50 + gaugeLevels[laneIndex], 6, 60 - gaugeLevels[laneIndex]);
									g.drawImage(heartImage, spriteX[laneIndex] + 17, spriteY[laneIndex] - 50 + gaugeLevels[laneIndex], 36);
									sprites[laneIndex].setRefPixelPosition(spriteX[laneIndex] - sprites[laneIndex].getWidth() / 2, spriteY[laneIndex] - sprites[laneIndex].getHeight());
									sprites[laneIndex].paint(g);
								}
							} else {
								// A crashed lane takes sequence 5 while phase is 0, is
								// repositioned in phases 1 to 3 and holds sequence 7 at phase 4.
								sprites[laneIndex].paint(g);
								if (phase == 0)
									sprites[laneIndex].setFrameSequence(frameSequences[5]);
								else if (phase < 4)
									sprites[laneIndex].setRefPixelPosition(spriteX[laneIndex] - sprites[laneIndex].getWidth() / 2, spriteY[laneIndex] - sprites[laneIndex].getHeight());
								else if (phase == 4)
									sprites[laneIndex].setFrameSequence(frameSequences[7]);
								// phase only reaches 4 on a tick divisible by 3, and frameCount
								// then freezes there, so from 4 on phase rises on every paint.
								if (frameCount % 3 == 0)
									phase++;
								// Compares the value before the increment: the crash box shows
								// below 40, the go image from 40, and once the old count exceeds
								// 80 the result screen takes over.
								if (phaseTicks++ > 80)
									state = 2;
								else if (phaseTicks < 40)
									overlayMode = 2;
								else if (phaseTicks >= 40)
									overlayMode = 1;
							}
						}
					laneIndex++;
				}
				// Anchor 3 centres the go image on the screen.
				if (overlayMode == 1)
					g.drawImage(goImage, screenWidth / 2, screenHeight / 2, 3);
				else if (overlayMode == 2) {
					g.setColor(255, 255, 255);
					g.fillRect(53, 60, 130, 118);
					g.setColor(0, 0, 0);
					g.fillRect(55, 61, 126, 116);
					// Every crashed lane draws at the same spot, so the highest lane number ends
					// on top; the star is bright only when frameCount and phase are both odd.
					for (int index = 1; index < activeLanes.length; index++) {
							if (gaugeLevels[index] >= 60)
								 g.drawImage(crashImages[index],  55, 90, 20);							
					}
					if (frameCount % 2 == 0 || phase % 2 == 0)
						g.drawImage(starDim, 65, 80, 20);
					else
						g.drawImage(starBright, 65, 80, 20);
				}
				// One time unit per 10 ticks, shown as minutes and seconds; the score readout is
				// elapsed followed by a 0, e.g. elapsed 75 shows 0750 and 01:15.
				int elapsed = frameCount / 10;
				int minutes = frameCount / 600;
				g.drawImage(scoreIcon, 5, 185, 20);
				g.drawImage(timeIcon, 145, 185, 20);
				if (frameCount % 10 == 0)
					score = elapsed * 10;
				// Below 10 both readouts share one layout: score 00d0, time 00:0d.
				if (elapsed >= 0 && elapsed < 10) {
					g.drawImage(digitImages[0],
							scoreDigitX[0], scoreDigitX[4],
							20);
					g.drawImage(digitImages[0],
							scoreDigitX[1], scoreDigitX[4],
							20);
					 g.drawImage(digitImages[elapsed],
							 scoreDigitX[2], scoreDigitX[4],
							20);
					g.drawImage(digitImages[0],
							scoreDigitX[3], scoreDigitX[4],
							20);
					g.drawImage(digitImages[0],
							timeDigitX[0], scoreDigitX[4],
							20);
					g.drawImage(digitImages[0],
							timeDigitX[1], scoreDigitX[4],
							20);
					g.drawImage(digitImages[0],
							timeDigitX[2], scoreDigitX[4],
							20);
					g.drawImage(digitImages[elapsed],
							timeDigitX[3], scoreDigitX[4],
							20);
				}
				if (elapsed >= 10 && elapsed < 100) {
					g.drawImage(digitImages[0],
							scoreDigitX[0], scoreDigitX[4],
							20);
					 g.drawImage(digitImages[elapsed / 10],
							 scoreDigitX[1], scoreDigitX[4],
							20);
					 g.drawImage(digitImages[elapsed % 10],
							 scoreDigitX[2], scoreDigitX[4],
							20);
					g.drawImage(digitImages[0],
							scoreDigitX[3], scoreDigitX[4],
							20);
				}
				if (elapsed >= 100) {
					g.drawImage(digitImages[elapsed / 100],
							scoreDigitX[0], scoreDigitX[4],
							20);
					g.drawImage(digitImages[elapsed / 10 % 10],
							scoreDigitX[1], scoreDigitX[4],
							20);
					g.drawImage(digitImages[elapsed % 10], scoreDigitX[2],
							scoreDigitX[4], 20);
					g.drawImage(digitImages[0], scoreDigitX[3],
							scoreDigitX[4], 20);
				}
				// From 10 to 59 the time reads 00:ss.
				if (elapsed >= 10 && elapsed < 60) {
					g.drawImage(digitImages[0], timeDigitX[0],
							scoreDigitX[4], 20);
					g.drawImage(digitImages[0], timeDigitX[1],
							scoreDigitX[4], 20);
					 g.drawImage(digitImages[elapsed / 10],
							 timeDigitX[2], scoreDigitX[4],
							20);
					 g.drawImage(digitImages[elapsed % 10],
							 timeDigitX[3], scoreDigitX[4],
							20);
				}
				// From 60 on the minute digit is elapsed / 60 and the seconds are the remainder,
				// e.g. 75 gives 1 and 15.
				if (elapsed >= 60) {
					g.drawImage(digitImages[0], timeDigitX[0],
							scoreDigitX[4], 20);
					               	
					 g.drawImage(digitImages[elapsed / 60],
							 timeDigitX[1], scoreDigitX[4],
							20);
					 g.drawImage(digitImages[(elapsed - minutes * 60) / 10],
							 timeDigitX[2], scoreDigitX[4],
							20);
					g.drawImage(digitImages[(elapsed - minutes * 60) % 10],
							timeDigitX[3], scoreDigitX[4],
							20);
				}
				g.drawImage(dotImage, 155, scoreDigitX[4] + 1,
						20);
				break;
			}
			// Reached only while paused: a 30 px black band across the middle with the text
			// centred in it.
			g.setColor(0, 0, 0);
			g.fillRect(0, screenHeight / 2 - 15, screenWidth,
					15 + 15);
			g.setColor(255, 255, 255);
			g.drawString("PAUSED", screenWidth / 2, screenHeight / 2
					- 15 + 8, 17);
			break;
	// Four 80 px bars stepping 17 px down from y 140, the selected one in a lighter colour, with
	// text through app.textRenderer.
	case 1:
			int i = 0; 
			while (i < menuItems.length) {
				if (i != menuIndex) {
					g.setColor(255, 102, 0);
					app.textRenderer.setFont(1);
				} else {
					g.setColor(255, 204, 0);
					app.textRenderer.setFont(1);
				}
				g.fillRect(0, 140 + i * 17,
						80, 17);
				app.textRenderer.drawString(
						g, menuItems[i],
						1, 144 + i * 17,
						20);
				i++;
			}

		break;

	// Result digits come from score / 1000 and the following remainders, e.g. 750 gives 0, 7, 5,
	// 0; the labels are anchored bottom-left (36) and bottom-right (40).
	case 2:
			g.drawImage(menuBg, 0, 0, 20);
			g.drawImage(resultImage, app.screenWidth / 2, 80, 17);
			
				 g.drawImage(resultDigits[score / 1000],  30, 120, 20);
				 g.drawImage(resultDigits[(score % 1000) / 100],  60, 120, 20);
				 g.drawImage(resultDigits[(score % 100) / 10],  90, 120, 20);
				 g.drawImage(resultDigits[score % 10],  120, 120, 20);
				
			app.textRenderer.setFont(2);
			g.setColor(0, 0, 0);
			g.fillRect(0, app.screenHeight - 15, app.screenWidth, 15 + 5);
			app.textRenderer.drawString(g, "PLAY AGAIN(*)", 2,
					app.screenHeight - 4, 36);
			app.textRenderer.drawString(g, "SUBMIT(#)", app.screenWidth - 2,
					app.screenHeight - 4, 40);

		break;
	// Shows a loading screen, sets PumpItUp.nextAction to 7778 and puts app.menu on the display,
	// so control leaves this canvas.
	case 11:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, app.screenWidth, app.screenHeight);
			g.setColor(255, 255, 255);
			g.drawString("LOADING...", app.screenWidth / 2, app.screenHeight - 18, 17);
			PumpItUp.nextAction = 7778;
			app.display.setCurrent(app.menu);
		break;
	// Same hand-over as state 11, with nextAction 16.
	case 3:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, app.screenWidth, app.screenHeight);
			g.setColor(255, 255, 255);
			g.drawString("LOADING...", app.screenWidth / 2, app.screenHeight - 18, 17);
			PumpItUp.nextAction = 16;		
			app.display.setCurrent(app.menu);

		break;
	// States 12, 20 and 21 each take one paint, so a loading screen is drawn before the work done
	// in 21.
	case 12:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, app.screenWidth, app.screenHeight);
			g.setColor(255, 255, 255);
			g.drawString("LOADING...", app.screenWidth / 2, app.screenHeight - 18, 17);
			state = 20;		

		break;

	default:
		break;
	case 20:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(255, 255, 255);
			g.drawString("LOADING...", app.screenWidth / 2,
					screenHeight - 18, 17);
			state = 21;

		break;

	case 21:
			// Resets play state and shuffles the nine lane numbers, then loads images, because
			// loadImages places characters by shuffledOrder.
			int order[] = { 4, 7, 3, 2, 1, 8, 9, 6, 5 };
			try {
				menuIndex = 0;
				speedLevel = 7;
				frameSet = 0;
				phase = 0;
				frameCount = 0;
				phaseTicks = 0;
				overlayMode = 0;
				int lane = 1;
				while (lane < activeLanes.length) {
						gaugeLevels[lane] = 0;
						laneHits[lane] = 0;
						activeLanes[lane] = 0;
						lane++;
				}
				// Shuffle the character order for the lanes
				int index = 0;
				// Picks from the unused prefix of order and moves the last unused entry into the
				// gap, so each lane number lands once; e.g. choice 2 at index 0 gives
				// shuffledOrder[0] = 3 and order[2] becomes 5.
				while (index < order.length) {
						int choice = Math.abs(random.nextInt() % (order.length - index));
						shuffledOrder[index] = order[choice];
						order[choice] = order[(order.length - index) - 1];
						System.out.println(shuffledOrder[index]);
						index++;
				}
				// Lanes 7 to 9 start active to match speedLevel 7.
				int laneIndex = 7;
				while (laneIndex < activeLanes.length) {
						activeLanes[laneIndex] = 1;
						laneIndex++;
				}
				activeLanes[0] = 1;
			} catch (Exception e) {
				System.out.println("Array create err...");
			}
			loadImages();
			score = 0;
			state = 0;
		break;
	}
}

	/**
	 * Runs when the canvas is shown: notifies the menu, clears pause and reloads images if play is
	 * in progress, since releaseImages may have dropped them.
	 */
	public void showNotify() {
		app.menu.onGameShown();
		paused = false;
		if (state == 0)
			loadImages();
	}

/**
 * Lane keys are recorded in every state while unpaused and phase is 0; the rest of the input only
 * changes state, which the next paint acts on.
 */
public void keyPressed(int keyCode) {
	if (!paused && phase == 0) {
		// Keys 1..9 select lanes 1..9.
		int i = KEY_NUM1;
		while (i <= KEY_NUM9) {
				if (keyCode == i)
					selectedLane = keyCode - KEY_NUM0;
				i++;
		}
	}
	switch (state) {
	case 1:
			switch (keyCode) {
			// These codes move down, wrapping from 3 to 0; -1 and KEY_NUM2 below move up, wrapping
			// from 0 to 3.
			case -2:
			case KEY_NUM8:
					menuIndex = (menuIndex >= menuItems.length - 1) ? 0 : menuIndex + 1;
				break;

			case KEY_NUM5:
			case -5:
					switch (menuIndex) {
					// Continue resumes play; the +100 leaves no row highlighted when the menu
					// opens again.
					case 0:
						state = 0;
						menuIndex += 100;
						break;

					case 1:
						state = 11;
						break;

					// Main Menu refreshes the menu, relabels its first item, sets nextAction 2 and
					// shows app.menu while state stays 1.
					case 2:
						app.menu.refresh();
						PumpItUp.nextAction = 2;						
						app.menu.items[0] = "Continue";
						app.display.setCurrent(app.menu);
						menuIndex += 100;
						break;

					case 3:
						PumpItUp.nextAction = 26;						
						app.display.setCurrent(app.menu);
						break;
					}
				break;
			case -1:
			case KEY_NUM2:
					menuIndex = (menuIndex <= 0) ? menuIndex + (menuItems.length - 1)
							: menuIndex - 1;
				break;
			}
		break;

	case 2:
		break;

	default:
		break;
	}

	// Left soft key or '*'
	if (keyCode == KEY_STAR || keyCode == -6 || keyCode == -21 || keyCode == 21) {
		// In play, opens the menu unless paused. On the result screen, stores the score in slot 5;
		// if it ties or beats any of slots 0 to 4, attaches the player name and submits, then
		// leaves through state 11.
		switch (state) {
		case 0:
			if (!paused)
				state = 1;
			break;

		case 2:
			app.menu.highScores[5] = score;
			if (score >= app.menu.highScores[0]
					|| score >= app.menu.highScores[1]
					|| score >= app.menu.highScores[2]
					|| score >= app.menu.highScores[3]
					|| score >= app.menu.highScores[4]) {
				app.menu.highScores[5] = score;
				app.menu.highScoreNames[5] = app.scoreEntry.playerName;
				app.scoreEntry.submit();
			}
			state = 11;
			break;
		}
	}
	
	// Right soft key or '#'
	if (keyCode == -22 || keyCode == KEY_POUND || keyCode == 22 || keyCode == -7) {
		// In play, toggles pause and repaints at once, returning so nothing else runs; on the
		// result screen, moves to state 3 unless paused.
		switch (state) {
		case 0:
		paused = !paused;
		repaint();
		return;
		case 2:
				// Submit the score
				if (!paused)
					state = 3;
			break;
		}
	}
}

/**
 * Releasing key n sets selectedLane to 10 + n, outside 1 to 9, so no lane drains; this happens in
 * every state.
 */
public void keyReleased(int keyCode) {
	switch (keyCode) {
	case KEY_NUM1:
			selectedLane = 11;
		break;
	case KEY_NUM2:
			selectedLane = 12;
		break;
	case KEY_NUM3:
			selectedLane = 13;
		break;
	case KEY_NUM4:
			selectedLane = 14;
		break;
	case KEY_NUM5:
			selectedLane = 15;
		break;
	case KEY_NUM6:
			selectedLane = 16;
		break;
	case KEY_NUM7:
			selectedLane = 17;
		break;
	case KEY_NUM8:
			selectedLane = 18;
		break;
	case KEY_NUM9:
			selectedLane = 19;
		break;
	default:
		break;
	}
}
}
