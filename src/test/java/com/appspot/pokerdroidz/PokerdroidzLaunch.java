/*
 * Runs the app once as a device would, draws the first menu screen into target/screen.png and
 * prints the game state, to look at the start screen rather than to assert anything.
 */
package com.appspot.pokerdroidz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host does: builds and resumes the launcher activity, gives the view's
 * surface its callbacks and a size, lets the GameThread run to the title or pause screen, draws
 * that screen into target/screen.png and prints its code. Run alone by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PokerdroidzLaunch {

  @Test
  public void launch() throws Exception {
    ActivityController<PokerdroidzActivityHoldem> controller =
        Robolectric.buildActivity(PokerdroidzActivityHoldem.class).setup();
    PokerdroidzView view = (PokerdroidzView) controller.get().findViewById(R.id.pokerdroidz_view);
    SurfaceHolder holder = view.getHolder();
    view.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
    view.surfaceCreated(holder);
    PokerGameController game = PokerGameController.getInstance();
    // Waits up to 30 seconds for state 110 or 111 with transition 1000 or 1102, as
    // GameHarness.awaitMenu does, but on timeout draws whatever is there instead of failing.
    long end = System.currentTimeMillis() + 30000;
    while ((game.getGameState() != 110 && game.getGameState() != 111 || game.getTransition() != 1000
        && game.getTransition() != 1102) && System.currentTimeMillis() < end) {
      // This loop never idles the main looper, so only the game thread advances.
      Thread.sleep(20);
    }
    Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    synchronized (holder) {
      // The view draws into a 720 by 1280 bitmap, the size given to surfaceChanged, while the
      // holder's monitor is held.
      view.draw(new Canvas(screen));
    }
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The printed number is the state code, e.g. 110 for the pause screen or 111 for the title.
    System.out.println("Screen: " + game.getGameState());
    view.surfaceDestroyed(holder);
    // The surface goes first so the loop stops before the activity is torn down.
    controller.pause().stop().destroy();
  }
}
