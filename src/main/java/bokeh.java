import java.util.ArrayList;

import processing.core.PApplet;

public class bokeh extends PApplet {

  /**
   * The list is only emptied on restart. Each move scans every other bubble, so the cost per frame
   * grows with the square of the count.
   */
  ArrayList<Bubble> bubbles = new ArrayList<Bubble>();

  int counter = 0;
  int dir = 1;
  int health = 25;
  int score = 0;

  boolean gameOver = false;
  boolean titleScreen = true;

  public void setup() {
    ellipseMode(CENTER);
    textAlign(CENTER, CENTER);
  }

  public void draw() {
    if (!titleScreen) {
      // The background brightens as counter grows. Processing clamps channels at 255, so red
      // saturates after 2550 frames.
      background(0.1f * counter, 0.075f * counter, 0.08f * counter);

      // Draw top/bottom bars
      fill(0);
      rect(0, 0, width, 40);
      rect(0, height - 40, width, 40);

      // Update score and health display
      textSize(30);
      fill(255);
      textAlign(CENTER, CENTER);

      // Score and health in the top bar
      text("Score: " + score + "                                                          " + "Health: " + health, width/2, 20);
 
      // Scroll text about bokeh along the bottom bar
      textAlign(LEFT, CENTER);
      String inspirationalQuote = "Bokeh, a term originating from the Japanese word boke, representing blur or haze, encapsulates a profound aesthetic quality found in the out-of-focus regions within a photograph. It serves as a testament to the intricate interplay between the technical aspects of photography and the artistic vision of the photographer. At its core, bokeh embodies a visual poetry, transforming mundane backgrounds into ethereal canvases that complement and accentuate the primary subject of the image. Its allure lies in its ability to evoke emotion, draw attention, and imbue a sense of depth and dimensionality to an otherwise two-dimensional medium. Photographers often strive to master the manipulation of bokeh, recognizing it as a powerful tool for creative expression. The characteristics of bokeh are heavily influenced by various factors, chief among them being the optical properties of the lens and the settings chosen by the photographer. The shape and size of the aperture blades, the focal length of the lens, and the distance between the subject and the background all play pivotal roles in shaping the final rendition of bokeh in an image. A wide aperture, such as f/1.4 or f/2.8, yields a shallow depth of field, resulting in a pronounced bokeh effect, while narrower apertures produce less prominent bokeh, preserving more detail in the background."
    + "The quality of bokeh can be described in terms of its smoothness, texture, and overall aesthetic appeal. Smooth bokeh is characterized by soft, gradual transitions between out-of-focus areas, imparting a dreamlike quality to the image. Conversely, rough or harsh bokeh may exhibit visible artifacts or harsh edges, detracting from the visual harmony of the photograph. Photographers often seek lenses renowned for their ability to produce pleasing bokeh, with certain lens designs and optical coatings engineered specifically to enhance this aspect of image rendering."
    + " ANYWAYS... If you made it this far, thank you so much for checking the game out!";


      
      // The x position is width minus counter, so the text starts at the right edge and slides one
      // pixel left per frame.
      text(inspirationalQuote, width - counter, height-20);

      // Loop through all bubbles
      for (Bubble bubble : bubbles) {
        bubble.display();
        bubble.move(bubbles); // Pass all bubbles to the move method to check for collisions
        
        // Check if bubble hits player
        if (!bubble.hitPlayer && bubble.checkCollision()) {
          // Setting hitPlayer limits each bubble to one point of damage, even while the mouse
          // stays inside it. The red colour marks it as spent.
          bubble.c = color(255, 0, 0);
          bubble.hitPlayer = true;
          health--;
        }   
      }  
      
      // Add a new bubble every 20th frame
      if (counter % 20 == 0 && dir != 5)
        bubbles.add(new Bubble(color(random(155, 255), random(155), random(155)), random(40, 100)));

      // Every 500 frames, change wave direction
      int n = counter % 300;
      // Frame 0 also passes this test, so a direction is rolled at the start. (int)random(1, 5)
      // yields 1 to 4.
      if (counter % 500 == 0)
        dir = (int)random(1, 5);

      // Check for game over condition
      if (health <= 0) {
        gameOver();
      }

      // Update score
      score = counter/20;
      // score is taken before the increment, so it counts whole 20-frame intervals. After 25
      // frames it is 1.
      counter++;
    } else {
      // Title screen display
      background(0, 0, 0);
      textSize(50);
      fill(255);
      text("Bokeh", width/2, height/2 - 25);
      textSize(25);
      text("Move your mouse around to avoid touching the coloured dots, try to survive for as long as possible \n[ click anywhere to continue ]", width/2, height/2 + 50);
      textSize(15);
      text("Created by Sam Placeholder, made using Processing", width/2, height - 40);
    }
  }
  
  public void gameOver() {
    gameOver = true;
    // noLoop halts draw, so this screen stays up until restart calls loop.
    noLoop();
    background(0);
    textSize(100);
    fill(255);
    textAlign(CENTER, CENTER);
    text("Game Over", width/2, height/2);
    textSize(25);
    text("Final Score: " + score + "   [ click anywhere to continue ]", width/2, height/2 + 60);
  }
  
  public void restart() {
    // Resetting counter also resets score, spawn timing and the speed boost.
    counter = 0;
    health = 10;
    dir = 1;
    gameOver = false;
    titleScreen = false;
    bubbles.clear(); // Clear all existing bubbles
    loop(); // Restart the draw loop
  }
  
  // Handle input to restart the game
  public void mousePressed() {
    // Clicks during play are ignored, while R restarts at any time.
    if (gameOver || titleScreen) {
      restart();
    }
  }

  public void keyPressed() {
    if (key == 'r' || key == 'R') {
      restart();
    }
  }

  class Bubble {
    int c;                     // Bubble colour
    float xpos, ypos;          // Bubble position
    float diameter;            // Bubble size
    float xspeed, yspeed;      // Bubble speed in both x and y directions
    boolean hitPlayer = false; // Whether bubble has touched the player
    int hitBuffer = 0;         // Frames left during which bubble collision checks are skipped
    
    Bubble(int tempC, float tempDiameter) {
      c = tempC;
      diameter = tempDiameter;
      // counter / 500 is integer division, so the speed boost rises in whole steps. Frame 1499
      // gives 2 and frame 1500 gives 3.
      float speedIncrease = counter / 500; // Increase speed over time

      // Initialize random speed for x and y direction
      xspeed = 3 + random(-2, 2) + speedIncrease;
      yspeed = 3 + random(-2, 2) + speedIncrease;

      // Set initial position based on wave direction
      switch (dir) {
        // New bubbles spawn 50 pixels outside the chosen edge, so they enter from off screen.
        case 1: // Left to right
          xpos = -50;
          ypos = random(height);
          break;
        case 2: // Right to left
          xpos = width + 50;
          ypos = random(height);
          break;
        case 3: // Top to bottom
          xpos = random(width);
          ypos = -50;
          break;
        case 4: // Bottom to top 
          xpos = random(width);
          ypos = height + 50;
          break;
      }
    }
  
    public void display() {
      // Draw bubble with transparency
      noStroke();
      fill(c, 90);
      ellipse(xpos, ypos, diameter, diameter);
    }
  
    public void move(ArrayList<Bubble> others) {
      boolean touchingOther = false;

      // Check for collisions with other bubbles
      if (hitBuffer <= 0) {
        for (Bubble other : others) {
          if (other != this) {
            // Two bubbles touch when their centres are closer than the sum of their radii.
            float distance = dist(xpos, ypos, other.xpos, other.ypos);
            if (distance < (diameter + other.diameter) / 2.0f) {
              touchingOther = true;
              break;
            }
          }
        }
      } else {
        // Skip the collision check while the buffer counts down
        hitBuffer--;
      }

      // Adjust speed if touching another bubble
      float speedFactor = touchingOther ? 0.5f : 1.5f;
      // A bubble touching another moves at half its base speed, and a free one at 1.5 times.
      float adjustedXSpeed = xspeed * speedFactor;
      float adjustedYSpeed = yspeed * speedFactor;

      // Move bubble based on assigned wave direction
      switch (dir) {
        // dir is read again every frame, so a direction change also redirects bubbles already on
        // screen.
        case 1: // Left to right
          // Dividing by diameter/50 makes big bubbles slower. A 100-wide bubble moves at half its
          // adjusted speed, a 40-wide one at 1.25 times it.
          xpos += adjustedXSpeed / (diameter / 50);
          break;
        case 2: // Right to left
          xpos -= adjustedXSpeed / (diameter / 50);
          break;
        case 3: // Top to bottom
          ypos += adjustedYSpeed / (diameter / 50);
          break;
        case 4: // Bottom to top 
          ypos -= adjustedYSpeed / (diameter / 50);
          break;
        // Any dir outside 1 to 4 makes bubbles drift toward the mouse at one pixel per frame,
        // whatever their size or speed.
        default:
          // Follow the mouse using vector math
          float dx = mouseX - xpos;
          float dy = mouseY - ypos;
          float angle = atan2(dy, dx);
          float speed = 1;
          xpos += cos(angle) * speed;
          ypos += sin(angle) * speed;
          break;
      }
    }
    
    public boolean checkCollision() {
      // Check if the player is hitting a bubble
      float disX = xpos - mouseX;
      float disY = ypos - mouseY;
      // The player is hit only while the mouse is strictly inside the radius.
      if (sqrt(sq(disX) + sq(disY)) < diameter/2 ) {
        return true;
      } else {
        return false;
      }
    }
  }

  public void settings() {  size(1280, 720); }

  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "bokeh" };
    if (passedArgs != null) {
      PApplet.main(PApplet.concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
