import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// The real sketch in a real window (run it under Xvfb). The game is held at the end of every frame,
// so a test lets it play an exact number of frames and reads the game's state in between.
// J1 and J2 need the title screen, which only the first game has: the tests run in name order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BokehTest {

  static final long TIMEOUT_MS = 60000;
  // Wave directions 1-4: the way a bubble crosses (left to right, right to left, top to bottom, bottom to top)
  static final int[][] WAVES = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

  static final Frames frames = new Frames();
  static bokeh sketch;

  /** Processing calls draw() after each frame's draw() and input events; the game waits there until let on. */
  public static class Frames {
    int done, until; // frames finished; the frame after which the game waits

    public synchronized void draw() throws InterruptedException {
      done++;
      notifyAll();
      while (done >= until) wait();
    }

    /** Lets the game play n more frames and waits, bounded, until it holds after them. */
    synchronized void play(int n) throws InterruptedException {
      // Counts from the frames already done, so play(1) always means exactly one more frame
      // whatever ran before.
      until = done + n;
      notifyAll();
      long end = System.currentTimeMillis() + TIMEOUT_MS;
      while (done < until) {
        long left = end - System.currentTimeMillis();
        // This check must come before wait(left), because wait(0) would wait without any bound.
        assertTrue("the game did not play its frames in time", left > 0);
        wait(left);
      }
    }
  }

  @BeforeClass
  public static void startSketch() throws InterruptedException {
    sketch = new bokeh();
    // Registered before runSketch so that no frame runs unheld and uncounted.
    sketch.registerMethod("draw", frames);
    PApplet.runSketch(new String[] { "bokeh" }, sketch);
    // One frame runs before any test, so the window has its 1280 by 720 size when J1 reads it.
    frames.play(1);
  }

  // A stopped game handles input at once; a running one after the draw() of its next frame.
  static void click() {
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.PRESS, 0, 640, 360, PApplet.LEFT, 1));
  }

  static void press(char key) {
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, Character.toUpperCase(key)));
  }

  /** Presses R and lets the new game play its first frame, which brings its first bubble. */
  static void newGame() throws InterruptedException {
    boolean running = sketch.isLooping();
    press('R');
    // A running game handles R only after its next frame's draw(), so it needs one frame for the
    // key and one for the first bubble.
    frames.play(running ? 2 : 1);
  }

  /** Puts the pointer in the middle of the window and the bubble over it. */
  static void coverPointer(bokeh.Bubble bubble) {
    sketch.mouseX = 640;
    sketch.mouseY = 360;
    bubble.xpos = 640;
    bubble.ypos = 360;
  }

  @Test
  public void j1StartsOnTheTitleScreen() {
    assertEquals(1280, sketch.width);
    assertEquals(720, sketch.height);
    assertTrue(sketch.titleScreen);
  }

  @Test
  public void j2ClickOnTheTitleBeginsPlay() throws InterruptedException {
    click();
    frames.play(1);
    assertFalse(sketch.titleScreen);
    assertEquals(10, sketch.health);
    assertEquals(0, sketch.counter);
    assertEquals(1, sketch.dir);
    assertTrue(sketch.bubbles.isEmpty());
    assertTrue(sketch.isLooping());
    frames.play(20);
    assertEquals(20, sketch.counter);
    assertEquals(1, sketch.bubbles.size());
    frames.play(1);
    assertEquals(2, sketch.bubbles.size());
  }

  @Test
  public void j3ScoreFollowsTheCounterAndBubblesCrossInTheWaveDirection() throws InterruptedException {
    newGame();
    frames.play(20);
    // newGame's first frame plus 20 more gives 21.
    assertEquals(21, sketch.counter);
    assertEquals(1, sketch.score);
    bokeh.Bubble newest = sketch.bubbles.get(sketch.bubbles.size() - 1);
    float x = newest.xpos, y = newest.ypos;
    frames.play(1);
    int[] wave = WAVES[sketch.dir - 1];
    assertEquals(wave[0], (int) Math.signum(newest.xpos - x));
    assertEquals(wave[1], (int) Math.signum(newest.ypos - y));
  }

  @Test
  public void j4BubbleOverThePointerTurnsRedAndCostsOneHealthOnce() throws InterruptedException {
    newGame();
    bokeh.Bubble bubble = sketch.bubbles.get(0);
    // A second frame with the pointer still covered must leave health at 9, which shows a bubble
    // costs health only once.
    for (int frame = 0; frame < 2; frame++) {
      // Placed again before each frame, because the bubble moves during the frame.
      coverPointer(bubble);
      frames.play(1);
      assertEquals(9, sketch.health);
      assertTrue(bubble.hitPlayer);
      assertEquals(0xFFFF0000, bubble.c);
    }
  }

  @Test
  public void j5HealthReachingZeroStopsTheLoop() throws InterruptedException {
    newGame();
    sketch.health = 1;
    coverPointer(sketch.bubbles.get(0));
    frames.play(1);
    assertEquals(0, sketch.health);
    assertTrue(sketch.gameOver);
    assertFalse(sketch.isLooping());
  }

  @Test
  public void j6ClickAfterGameOverOrRDuringPlayStartsANewGame() throws InterruptedException {
    newGame();
    sketch.health = 0;
    // With health already 0, one frame is enough to end the game and stop the loop.
    frames.play(1);
    assertFalse(sketch.isLooping());
    click();
    frames.play(1);
    assertFalse(sketch.gameOver);
    assertTrue(sketch.isLooping());
    assertEquals(10, sketch.health);
    assertEquals(1, sketch.counter);
    assertEquals(1, sketch.bubbles.size());
    for (char key : new char[] { 'r', 'R' }) {
      frames.play(20);
      press(key);
      frames.play(1);
      assertEquals(0, sketch.counter);
      assertEquals(1, sketch.dir);
      assertTrue(sketch.bubbles.isEmpty());
    }
  }

  @Test
  public void rulesBubbleEntersAndMovesWithTheWaveSlowerWhenTouchingAnother() {
    ArrayList<bokeh.Bubble> others = new ArrayList<bokeh.Bubble>();
    for (int dir = 1; dir <= 4; dir++) {
      sketch.dir = dir;
      bokeh.Bubble bubble = sketch.new Bubble(0, 50); // at diameter 50 a step is speed times factor
      int[] wave = WAVES[dir - 1];
      if (wave[0] != 0) assertEquals(wave[0] > 0 ? -50 : sketch.width + 50, bubble.xpos, 0);
      else assertEquals(wave[1] > 0 ? -50 : sketch.height + 50, bubble.ypos, 0);
      others.clear();
      // The list holds the bubble itself, and with only itself it keeps the full 1.5 factor, so it
      // never counts as touching itself.
      others.add(bubble);
      assertSteps(bubble, others, wave, 1.5f);

      bokeh.Bubble touching = sketch.new Bubble(0, 50);
      touching.xpos = bubble.xpos;
      touching.ypos = bubble.ypos;
      others.add(touching);
      assertSteps(bubble, others, wave, 0.5f);
    }
  }

  /** Moves the bubble once among others: it steps its speed times factor the way the wave goes. */
  static void assertSteps(bokeh.Bubble bubble, ArrayList<bokeh.Bubble> others, int[] wave, float factor) {
    float x = bubble.xpos, y = bubble.ypos;
    bubble.move(others);
    assertEquals(x + wave[0] * bubble.xspeed * factor, bubble.xpos, 0.001f);
    assertEquals(y + wave[1] * bubble.yspeed * factor, bubble.ypos, 0.001f);
  }

  @Test
  public void rulesCollisionIsInsideTheDiscOnly() {
    // Diameter 80 gives radius 40: 39 pixels from the pointer is inside the disc, and 41 is
    // outside.
    bokeh.Bubble bubble = sketch.new Bubble(0, 80);
    coverPointer(bubble);
    bubble.xpos += 39;
    assertTrue(bubble.checkCollision());
    bubble.xpos += 2;
    assertFalse(bubble.checkCollision());
    bubble.xpos = 640;
    bubble.ypos -= 39;
    assertTrue(bubble.checkCollision());
    bubble.ypos -= 2;
    assertFalse(bubble.checkCollision());
  }

  @Test
  public void rulesClickDuringPlayAndOtherKeysChangeNothing() throws InterruptedException {
    newGame();
    click();
    press('x');
    frames.play(1);
    // newGame left the counter at 1, so 2 means the click and the x key did not restart the game.
    assertEquals(2, sketch.counter);
    assertEquals(1, sketch.bubbles.size());
  }
}
