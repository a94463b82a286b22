/*
 * Wires a Game to NormalGameRules and a BoostManager, loads a level, and runs a text loop that
 * reads commands from standard input and prints the board after each one. A tap holds the touch
 * for one frame, releases it, and then steps fixed frames until the shot and any end of game are
 * over. Main is also the rules' state and stats listener: it prints each event, and the victory or
 * defeat report it stores ends the loop.
 */
package com.me.classic2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import com.me.bubengine.BubbleBase;
import com.me.bubengine.Cannon;
import com.me.bubengine.Game;
import com.me.bubengine.Grid;
import com.me.classic2.bubs.Bubble;

/**
 * The start: plays a level on the console. There is no touch screen or display here, so a typed
 * "tap X Y" stands in for a touch and a printed board for the screen.
 */
public class Main implements NormalGameRules.StateListener, NormalGameRules.StatsListener {
    /**
     * Each logic call advances exactly this much game time, however slowly the console runs.
     */
    static final float DT = 1/60f;
    // one letter a Bubble.Type, by ordinal
    private static final String CODES = "RGBCMYDA*mVSfX";

    final Game mGame = new Game();
    final NormalGameRules mRules;
    final BoostManager mBoosts = new BoostManager();
    String mReport;
    int mCombo;

    Main(LevelData level, boolean arcade) {
        // The rules are built with the game and given to it before restart, so every frame has
        // rules to call.
        mRules = new NormalGameRules(mGame, arcade);
        mGame.setRules(mRules);
        // Boost commands reach the rules through the manager's listener list.
        mBoosts.addListener(mRules);
        mRules.setStateListener(this);
        mRules.setStatsListener(this);
        mRules.restart(level);
        mRules.stopOverview();
        mRules.updateStatsListener();
        // Runs frames until inputEnabled is set, since canShoot refuses shots before that.
        while (!mGame.inputEnabled)
            mGame.logic(DT);
    }

    // arguments: a level file, then "arcade" for the arcade mode
    public static void main(String[] args) throws IOException {
        // args[0] must name a level file; the arcade mode is used only when the second argument is
        // exactly "arcade".
        Main main = new Main(LevelData.load(args[0]), args.length > 1 && args[1].equals("arcade"));
        System.out.print(main.board());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Stops once a victory or defeat report exists, or when input ends.
        while (main.mReport == null && (line = in.readLine()) != null) {
            main.command(line);
            System.out.print(main.board());
        }
    }

    void command(String line) {
        // An empty line splits to a single empty word and so gets the usage line.
        String[] words = line.trim().split("\\s+");
        // Unknown commands throw the same exception as bad numbers, so one catch prints usage for
        // both.
        try {
            if (words.length == 3 && words[0].equals("tap"))
                tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            else if (words.length == 2 && words[0].equals("boost"))
                mBoosts.activate(words[1]);
            else
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            System.out.println("usage: tap X Y | boost ID");
        }
    }

    // a touch held for one frame, then frames until the shot and any end of game are over
    void tap(float x, float y) {
        // A frame must run while touching so the press is seen.
        mGame.touchInput().touchDown(x, y);
        mGame.logic(DT);
        // The next logic call's TouchInput.update turns the pending release into justReleased for
        // exactly that frame.
        mGame.touchInput().touchUp();
        mGame.logic(DT);
        // Records whether the release started a shot, so the scoring frame below runs only then.
        boolean shot = mGame.shotInProgress();
        while (mGame.shotInProgress())
            mGame.logic(DT);
        // the frame that scores the finished shot
        if (shot)
            mGame.logic(DT);
        while (mRules.gameOver() && mReport == null)
            mGame.logic(DT);
    }

    // what the screen would show
    String board() {
        Grid grid = mGame.grid();
        StringBuilder out = new StringBuilder();
        // Prints through the lowest occupied row; row 0 is always printed.
        for (int j = 0; j <= mGame.gridProc().getLowestRow(); ++j) {
            // The two-space indent is half a 4-wide cell, matching the odd rows' half-cell shift.
            out.append((j & 1) == 1 ? "  " : "");
            for (int i = 0; i < grid.getLogicColNum(j); ++i)
                out.append(String.format("%-4s", code(grid.at(i, j))));
            out.append('\n');
        }
        Cannon cannon = mGame.cannon();
        out.append(String.format("cannon at (%.0f, %.0f), current %s, spare %s%n", cannon.getPosX(), cannon.getPosY(),
                code(cannon.getCurrBub()), code(cannon.getSpareBub())));
        out.append(String.format("score %d, shots %d, stars %d, progress %.2f, ducks %d, distance %.0f%n", mRules.getScore(),
                mRules.getShotsRemaining(), mRules.getStars(), mRules.getProgress(), mRules.countDucks(), mRules.distToLowestBub()));
        int n = 0;
        // Arguments are evaluated left to right, so getInvItemX and getInvItemY see the same n
        // before it increments.
        for (Map.Entry<String, Integer> item : InventoryManager.items().entrySet())
            out.append(String.format("inventory %s x%d at (%.0f, %.0f)%n", item.getKey(), item.getValue(), mRules.getInvItemX(n), mRules.getInvItemY(n++)));
        return out.toString();
    }

    // FOAM (f) and MOLD (m) add the letter of the type they cover
    static String code(BubbleBase bub) {
        if (bub == null)
            return ".";
        // Every bubble shown must be a Bubble; its type ordinal selects its letter in CODES.
        Bubble.Type over = ((Bubble)bub).getFormedOver();
        return CODES.charAt(bub.getType())+(over != null ? String.valueOf(CODES.charAt(over.ordinal())) : "");
    }

    @Override
    public void onFailure(int score, int shotsUsed) {
        // Setting mReport ends both the input loop in main and the end-of-game wait in tap.
        mReport = "defeat: score "+score+", shots used "+shotsUsed;
        System.out.println(mReport);
    }

    @Override
    public void onVictory(int score, int shotsUsed, int stars) {
        mReport = "victory: score "+score+", shots used "+shotsUsed+", stars "+stars;
        System.out.println(mReport);
    }

    @Override
    public void onOverviewFinished() {
        System.out.println("overview finished");
    }

    @Override
    public void onSwap() {
        System.out.println("swapped");
    }

    @Override
    public void onShotsUpdate(int shotsRemaining, float barProgress, float nextBarProgress, boolean added) {
        System.out.printf("shots %d, bar %.2f, next %.2f%s%n", shotsRemaining, barProgress, nextBarProgress, added ? ", added" : "");
    }

    @Override
    public void onScoreUpdate(int score) {
        System.out.println("score "+score);
    }

    @Override
    public void onCombo(int comboCount) {
        // Keeps the latest combo count as well as printing it.
        mCombo = comboCount;
        System.out.println("combo "+comboCount);
    }

    @Override
    public void onRate(int rate) {
        System.out.println("rate "+rate);
    }
}
