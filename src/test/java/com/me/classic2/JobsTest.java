/*
 * Drives whole games through Main with levels built from inline JSON. The tests check the start
 * state, tap handling, parking and matching, special bubbles, cannon movement, victory and defeat
 * reports, boosts, the on-screen figures, and the scoring and star-meter helpers. Each test builds
 * a fresh Main. The system properties that change the rules are set only around one construction
 * or tap and cleared in finally, so later tests see the defaults.
 */
package com.me.classic2;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.utils.Json;
import com.me.bubengine.Cannon;
import com.me.bubengine.Grid;
import com.me.classic2.bubs.Bubble;
import com.me.classic2.bubs.BubbleFactory;

// Each job through Main: Game and NormalGameRules joined as the start joins them.
class JobsTest {

    // 9 columns: cell (4, 0) sits straight above the cannon
    private static LevelData level(String grid, String first, String spare, int shots) {
        // Uses 9 columns, 12 rows and stops at 1, 3 and 5. The first and spare bubbles are spliced
        // in as raw text, so passing null writes JSON null and lets Main choose them.
        return new Json().fromJson(LevelData.class, "{colNum: 9, rowNum: 12, shots: "+shots+", starMeterStops: [1, 3, 5], firstBub: "
                +first+", spareBub: "+spare+", grid: "+grid+"}");
    }

    private static Main start(String grid, String first, String spare) {
        // Five shots with arcade off, so every shot count checked below starts from 5.
        return new Main(level(grid, first, spare, 5), false);
    }

    private static void tapCell(Main m, int i, int j) {
        // Turns cell indices into world coordinates so the tap aims at that cell; toWy needs only
        // the row.
        m.tap(m.mGame.grid().toWx(i, j), m.mGame.grid().toWy(j));
    }

    private static String code(Main m, int i, int j) {
        // Gives a one-character code for the cell; the checks rely on '.' for an empty cell.
        return Main.code(m.mGame.grid().at(i, j));
    }

    private static int count(Main m) {
        Grid grid = m.mGame.grid();
        int n = 0;
        // Each row is bounded by its own getLogicColNum, so rows of different widths are counted
        // correctly.
        for (int j = 0; j < grid.getRowNum(); ++j)
            for (int i = 0; i < grid.getLogicColNum(j); ++i)
                n += grid.at(i, j) != null ? 1 : 0;
        return n;
    }

    @Test
    void startsFromTheLevel() {
        // A packaged level sets its own shot count, 20 here instead of the 5 that start gives.
        Main m = new Main(LevelData.load("levels/special.json"), false);
        assertEquals("D", code(m, 2, 0));
        assertEquals(".", code(m, 3, 3));
        assertEquals("X", Main.code(m.mGame.cannon().getCurrBub()));
        assertEquals("R", Main.code(m.mGame.cannon().getSpareBub()));
        assertEquals(20, m.mRules.getShotsRemaining());

        // With no first or spare given, the cannon deals from the colours on the board, so an
        // all-BLUE grid deals B twice.
        Main random = start("[[BLUE, BLUE]]", null, null);
        assertEquals("B", Main.code(random.mGame.cannon().getCurrBub()));
        assertEquals("B", Main.code(random.mGame.cannon().getSpareBub()));

        // Loading a grid with an unknown type name fails with an IllegalArgumentException that
        // names the type.
        Exception e = assertThrows(IllegalArgumentException.class, () -> start("[[PURPLE]]", null, null));
        assertTrue(e.getMessage().contains("PURPLE"));
    }

    @Test
    void shootsOnlyWhenFarEnoughAbove() {
        Main m = start("[[GREEN, GREEN, GREEN, GREEN, VENT, GREEN]]", "RED", "RED");
        Cannon cannon = m.mGame.cannon();
        // A tap 150 above the cannon and a tap below it both leave the count at 5; only the tap
        // near the top at y 100 spends a shot.
        m.tap(240, cannon.getPosY()-150);
        m.tap(100, cannon.getPosY()+100);
        assertEquals(5, m.mRules.getShotsRemaining());
        m.tap(240, 100);
        assertEquals(4, m.mRules.getShotsRemaining());
    }

    @Test
    void tapOnTheSpareSwapsOnlyWhenAllowed() {
        Main m = start("[[GREEN, BLUE]]", "GREEN", "BLUE");
        Cannon cannon = m.mGame.cannon();
        // A tap 77 right of and 11 below the cannon lands on the spare. Without allow_swaps the
        // tap is ignored; with it the bubbles swap and no shot is spent.
        m.tap(cannon.getPosX()+77, cannon.getPosY()+11);
        assertEquals("G", Main.code(cannon.getCurrBub()));
        System.setProperty("allow_swaps", "true");
        try {
            m.tap(cannon.getPosX()+77, cannon.getPosY()+11);
        } finally {
            System.clearProperty("allow_swaps");
        }
        assertEquals("B", Main.code(cannon.getCurrBub()));
        assertEquals(5, m.mRules.getShotsRemaining());
    }

    @Test
    void parksMatchesDropsScoresAndCombos() {
        // BLUE hangs from the pair alone
        Main m = start("[[null, null, null, RED, RED, null, null, null, GREEN], [null, null, BLUE]]", "RED", "RED");
        tapCell(m, 4, 0);
        // The shot makes three REDs, which pop, and BLUE falls with them; only GREEN is left, and
        // the shot scores 100.
        assertEquals(1, count(m));
        assertEquals("G", code(m, 8, 0));
        assertEquals(100, m.mRules.getScore());
        // RED has left the board: the cannon deals GREEN, the colour still on it
        assertEquals("G", Main.code(m.mGame.cannon().getCurrBub()));
        assertEquals("G", Main.code(m.mGame.cannon().getSpareBub()));

        Main combo = start("[[RED, RED, null, RED, RED, null, null, RED, RED]]", "RED", "RED");
        tapCell(combo, 4, 0);
        tapCell(combo, 0, 0);
        // mCombo is checked after the second and third shots: it reads 0, then 3.
        assertEquals(0, combo.mCombo);
        tapCell(combo, 8, 0);
        assertEquals(3, combo.mCombo);
    }

    private static Main hitSpecial(String special) {
        // RED sits on the left, the special bubble in the centre cell (4, 0) and GREEN on the
        // right, so the straight-up RED shot strikes the special.
        Main m = start("[[RED, null, null, null, "+special+", null, null, null, GREEN]]", "RED", "RED");
        m.tap(240, 100);
        return m;
    }

    @Test
    void specialBubblesHitByAShot() {
        // AIR gives way, and the RED shot ends up in its cell.
        assertEquals("R", code(hitSpecial("AIR"), 4, 0));
        Main magic = hitSpecial("MAGIC");
        // MAGIC removes itself and the RED at (0, 0), the shot's colour, while GREEN stays.
        assertEquals("..G", code(magic, 0, 0)+code(magic, 4, 0)+code(magic, 8, 0));
        // MOLD forms over the shot's colour, which the board shows as m followed by R.
        assertTrue(hitSpecial("MOLD").board().contains("mR "));
        // VENT shreds the shot, so only the three starting bubbles remain.
        assertEquals(3, count(hitSpecial("VENT")));
        Main soap = hitSpecial("SOAP");
        // SOAP turns into FOAM, code f, formed over RED.
        assertEquals("f", code(soap, 4, 0));
        assertTrue(soap.board().contains("fR "));
    }

    @Test
    void mineBlowsUpTheHitBubbleAndItsNeighbors() {
        Main m = start("[[GREEN, GREEN, GREEN, GREEN, GREEN, GREEN, GREEN, GREEN, GREEN], [BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE],"
                +" [YELLOW, YELLOW, YELLOW, YELLOW, RED, YELLOW, YELLOW, YELLOW, YELLOW]]", "MINE", "RED");
        // The MINE shot at y 200 reaches the RED at (4, 2).
        m.tap(240, 200);
        assertEquals(".....", code(m, 4, 2)+code(m, 3, 2)+code(m, 5, 2)+code(m, 3, 1)+code(m, 4, 1));
        // The rows hold 9 + 8 + 9 = 26 bubbles; five are blown up and none fall, which leaves 21.
        assertEquals(21, count(m));
    }

    @Test
    void cannonMovesUpARowAfterThriceShotsThenEveryShotsAndAdvancesInArcade() {
        assertEquals(650, new Main(LevelData.load("levels/plain.json"), false).mGame.getShooterY(), 0.5f);
        // Sets shots to 1 only while this level is built.
        System.setProperty("shots", "1");
        Main m;
        try {
            m = start("[[null, null, null, null, VENT, null, null, null, GREEN]]", "RED", "RED");
        } finally {
            System.clearProperty("shots");
        }
        m.tap(240, 100);
        m.tap(240, 100);
        // After two shots the cannon sits at 600; two more raise it further, to a smaller y.
        assertEquals(600, m.mGame.getShooterY());
        m.tap(240, 100);
        m.tap(240, 100);
        assertTrue(m.mGame.getShooterY() < 600);

        // a deep level: the cannon stays where stopOverview put it
        Main deep = start("[[GREEN], [], [], [], [], [], [], [], [], [], [], [RED]]", "RED", "RED");
        // The cannon is placed 450 below the lowest bubble. After 120 frames it must still be
        // there, with no report.
        float placed = deep.mGame.gridProc().getLowestBubY()+450;
        for (int n = 0; n < 120; ++n)
            deep.mGame.logic(Main.DT);
        assertEquals(placed, deep.mGame.getShooterY(), 0.5f);
        assertNull(deep.mReport);

        Main arcade = new Main(level("[[null, null, null, RED, RED, null, null, null, GREEN]]", "RED", "GREEN", 5), true);
        // After 540 frames of arcade play, the step taken by the next single frame is measured.
        for (int n = 0; n < 540; ++n)
            arcade.mGame.logic(Main.DT);
        float y = arcade.mGame.getShooterY();
        arcade.mGame.logic(Main.DT);
        // 9 a second within 325 of the lowest bubble
        assertEquals(9*Main.DT, y-arcade.mGame.getShooterY(), 1e-3f);
        y = arcade.mGame.getShooterY();
        tapCell(arcade, 4, 0);
        // The shot pops the RED pair, and the arcade cannon is pushed back down to a larger y.
        assertTrue(arcade.mGame.getShooterY() > y);
    }

    @Test
    void victoryRunsTheShowerAndReports() {
        Main m = start("[[null, null, null, RED, RED]]", "RED", "RED");
        // The single shot clears the board and earns 100 for the pop before the bonus.
        tapCell(m, 4, 0);
        // 500 for each of the 4 shots left
        assertEquals("victory: score 2100, shots used 1, stars 2", m.mReport);

        Main last = new Main(level("[[null, null, null, RED, RED]]", "RED", "RED", 1), false);
        // With no shots left there is no bonus, so the score stays 100 with one star.
        tapCell(last, 4, 0);
        assertEquals("victory: score 100, shots used 1, stars 1", last.mReport);
    }

    @Test
    void defeatBlowsUpTheLowestRowAndReports() {
        Main m = new Main(level("[[GREEN], [], [], [], [], [], [], [], [], [], [RED]]", "GREEN", "GREEN", 5), true);
        // In arcade the cannon closes in on the RED in row 10 until the game is lost. The loop
        // stops at the first report, and the lowest row is gone afterwards.
        for (int n = 0; n < 3000 && m.mReport == null; ++n)
            m.mGame.logic(Main.DT);
        assertEquals("defeat: score 0, shots used 0", m.mReport);
        assertNull(m.mGame.grid().at(0, 10));
    }

    @Test
    void boostsAddShotsAndMines() {
        Main m = start("[[GREEN]]", null, null);
        // The inventory is shared across tests, so the mine count is read first and checked
        // relative to that value.
        int mines = InventoryManager.items().getOrDefault("MINE", 0);
        m.command("boost moves");
        m.command("boost mine");
        // boost moves raises the 5 shots to 13, and boost mine adds 5 mines.
        assertEquals(13, m.mRules.getShotsRemaining());
        assertEquals(mines+5, InventoryManager.items().get("MINE"));
    }

    @Test
    void screenFigures() {
        Main m = start("[[GREEN], [DUCK], [null, null, null, RED, RED]]", "RED", "RED");
        tapCell(m, 4, 2);
        m.command("boost mine");
        // The RED pair in row 2 pops, leaving GREEN and DUCK. The board text gives the figures and
        // then the inventory after the mine boost.
        assertTrue(m.board().contains("score 100, shots 4, stars 2, progress 0.33, ducks 1, distance 531\ninventory MINE"), m.board());
        assertTrue(m.board().contains("at (394, 700)"));
    }

    @Test
    void parkPopsThreeOfAColourAndDropsFloatersButLeavesTwo() {
        Main m = start("[[RED, RED, null, null, BLUE], [GREEN]]", null, null);
        // Parking RED at (2, 0) makes three REDs, which pop, and the GREEN below them falls.
        // Parking BLUE at (5, 0) makes only a pair, which stays.
        m.mGame.gridProc().park(2, 0, BubbleFactory.create(Bubble.Type.RED, 0, 0));
        m.mGame.gridProc().park(5, 0, BubbleFactory.create(Bubble.Type.BLUE, 0, 0));
        assertEquals(2, count(m));
        assertEquals("BB", code(m, 4, 0)+code(m, 5, 0));
    }

    @Test
    void shotScoreCategoriesAndStarMeter() {
        // Scores move in steps of 100 as the two counts grow, from 0 for a first count of 0 up to
        // 400 for 10 and 5.
        assertEquals(0, NormalGameRules.calcShotScore(0, 3));
        assertEquals(100, NormalGameRules.calcShotScore(5, 0));
        assertEquals(200, NormalGameRules.calcShotScore(5, 1));
        assertEquals(300, NormalGameRules.calcShotScore(8, 1));
        assertEquals(400, NormalGameRules.calcShotScore(10, 5));

        Meter meter = new Meter(new int[] {2, 4, 8});
        // findNearestStop counts the stops reached: none at 1, two at 4 and all three at 9.
        assertEquals(0, meter.findNearestStop(1));
        assertEquals(2, meter.findNearestStop(4));
        assertEquals(3, meter.findNearestStop(9));
        // With the flag off, progress is the value over the last stop, 6 / 8 = 0.75. With it on,
        // both 6 and 1 read 0.5.
        assertEquals(0.75f, meter.progress(6, false));
        assertEquals(0.5f, meter.progress(6, true));
        assertEquals(0.5f, meter.progress(1, true));
    }
}
