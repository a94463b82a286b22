/*
 * Runs one level of a bubble shooter as the engine's rule set. restart fills the grid from level
 * data and builds the cannon. onLogic then runs each frame: it reads touch input, advances the
 * scheduler, checks for a cleared board or a bubble that is too low, moves the cannon and scores
 * each finished shot. Engine callbacks share per-shot state: onShot resets the kill and bounce
 * counts, onPop, onFall and onBounce add to them, and handleShotFinished turns them into points.
 * Win and loss hand timed sequences to the scheduler, which then notifies the state listener;
 * restart must run after the constructor and before any frame logic.
 */
package com.me.classic2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.me.bubengine.AimLine;
import com.me.bubengine.BubbleBase;
import com.me.bubengine.Cannon;
import com.me.bubengine.CvarManager;
import com.me.bubengine.Game;
import com.me.bubengine.GameRules;
import com.me.bubengine.Grid;
import com.me.bubengine.GridMatrix;
import com.me.bubengine.GridProcessor;
import com.me.bubengine.Group;
import com.me.bubengine.LineMover;
import com.me.bubengine.Mover;
import com.me.bubengine.Timer;
import com.me.bubengine.Util;
import com.me.classic2.bubs.Bubble;
import com.me.classic2.bubs.BubbleFactory;
import com.me.classic2.bubs.FoamBubble;
import com.me.classic2.bubs.MoldBubble;
import com.me.classic2.bubs.NormalBubble;
import com.me.classic2.effects.EffectManager;

public class NormalGameRules implements GameRules, BoostManager.Listener {
    
    /**
     * Gap kept between the lowest bubble and the cannon when stopOverview snaps it into place;
     * MIN_DIST_TO_TOP is a floor on the result.
     */
    private static final float MIN_DIST_TO_LOWEST_ROW = 450;

    public static final int POINTS_PER_SHOT_REM = 500;
    
    //shots
    public static int SHOTS = CvarManager.map().getInt("shots", 7);

    //score
    public static int COMBO_MIN = 2;
    public static int COMBO_SCORE = 100;
    public static int POPPED_SCORE = 100;
    public static int FALLEN_SCORE = 100;
    
    //popups
    public static float WIN_POPUP_DELAY = 1;
    public static float LOSE_POPUP_DELAY = 1;

    public static float CANNON_INITIAL_DIST = 600.f;
    public static float MIN_DIST_TO_TOP = 600.f;
    public static final float DIST_TO_WARNING_LINE = CvarManager.map().getNumber("dist_to_warning_line", 150f);
    public static float OVERVIEW_DELAY = 0.6f;
    public static float OVERVIEW_START_DIST = MIN_DIST_TO_TOP;
    public static float OVERVIEW_BASE_SPEED = 200;
    public static float CANNON_MAX_SPEED = CvarManager.map().getFloat("cannon_max_speed", 300);
    public static float CANNON_ACCEL = CvarManager.map().getFloat("cannon_accel", 0.03f);
    
    public static float CANNON_ARCADE_INITIAL_DIST = 500;
    public static float CANNON_ARCADE_SPEED = 30;
    public static float CANNON_ARCADE_SLOWDOWN = 0.3f;
    public static float CANNON_ARCADE_SLOWDOWN_DIST = 325;
    /**
     * Added on each pop while the cannon is close to the bubbles. Being negative, it makes the
     * arcade descent run backwards until CANNON_ARCADE_RECOIL_DAMPING shrinks it by 7% per frame.
     */
    public static float CANNON_ARCADE_RECOIL = -70;
    public static float CANNON_ARCADE_RECOIL_DAMPING = 0.93f;
    
    /**
     * Radius of the touch circle around the spare bubble that counts as a swap tap rather than an
     * aim.
     */
    public static float SWAP_RAD = 80;
    
    /**
     * Offset of the spare bubble from the cannon; the spare mover and inSwapArea both use it, so
     * the swap circle follows the drawn spare bubble.
     */
    private static final float SPARE_BUB_OFFS_X = 77;
    private static final float SPARE_BUB_OFFS_Y = 11;

    public interface StateListener {
        public void onFailure(int score, int shotsUsed);
        public void onVictory(int score, int shotsUsed, int stars);
        public void onOverviewFinished();
        public void onSwap();
    }
    
    public interface StatsListener {
        public void onShotsUpdate(int shotsRemaining, float barProgress, float nextBarProgress, boolean added);
        public void onScoreUpdate(int score);
        public void onCombo(int comboCount);
        public void onRate(int rate);
    }

    private Game mGame;
    
    private StateListener mStateListener;//TODO: make Observer pattern?
    public StatsListener mStatsListener;//TODO: same?

    private Game.State mGameState;
    /**
     * True from construction or restart until the first adjustCannonY call. While set, input, end
     * checks and the aim line are suppressed.
     */
    private boolean mOverviewing;
    private float mOverviewSpeedMul;

    private float mTimer;

    private Timer mScheduler;
    private float mCannonTargetY;
    /**
     * Arcade-only push-back added by onPop and damped each frame in onLogic.
     */
    private float mCannonRecoil = 0;
    private boolean mArcade;

    private int mScore;
    private int mShotsRemaining;
    private int mTotalShotNum;
    private Meter mStarMeter;
    
    private int mComboCounter;
    /**
     * Shots remaining at the previous pop; -1 means no pop yet, so the first pop of a level always
     * starts the combo at 1.
     */
    private int mLastPopShots = -1;
    /**
     * Kill and bounce counts for the shot in flight: reset by onShot, raised by onPop, onFall and
     * onBounce, read by handleShotFinished.
     */
    private int mKillCount;
    private int mBounceCount;
    public Piggy mPiggy;
    private float mShotFinalX;
    private float mShotFinalY;

    /**
     * Non-empty rows right after populateGrid; the denominator of getProgress.
     */
    private int mInitialRowCount;
    /**
     * Shootable colours present at the start, kept so the win sequence can fire bubbles of the
     * level's colours after the board is empty.
     */
    private Array<Group> mInitialGroups;

    public NormalGameRules(Game game, boolean arcade) {
        mGame = game;
        mGameState = Game.State.ONGOING;
        mOverviewing = true;
        mOverviewSpeedMul = 1;
        // Input stays off until the overview ends on the first cannon update.
        mGame.inputEnabled = false;
        
        mTimer = 0.f;
        
        mScheduler = new Timer();
        mArcade = arcade;
        SHOTS = CvarManager.map().getInt("shots", 7)*3;
    }

    public boolean isOverviewing() {
        return mOverviewing;
    }
    
    public void setOverviewSpeedMul(float mul) {
        mOverviewSpeedMul = mul;
    }

    private Bubble.Type getRandomShootableType() {
        // Only groups with an ordinal below SPECIAL1 are shootable, and only those still on the
        // grid are offered. This way the cannon never loads a colour that cannot match anything.
        // Returns null once no shootable colour remains.
        Array<Group> available = new Array<Group>(Group.count());
        int n = Group.SPECIAL1.ordinal();//only shootable groups
        for (int i = 0; i < n; ++i)
            if (mGame.grid().getBubCount(Group.value(i)) > 0)
                available.add(Group.value(i));

        return available.size > 0 ? NormalBubble.groupToType(available.get(Util.randi(available.size-1))) : null;
    }

    private Bubble getRandomShootable() {
        Bubble.Type type = getRandomShootableType();

        return type != null ? BubbleFactory.create(type, 0, 0) : null;
    }

    private Bubble getBubFromType(Bubble.Type type) {
        return type != null ? BubbleFactory.create(type, 0, 0) : null;
    }

    /**
     * Each LevelData cell holds a Bubble.Type name or null for an empty cell. An unknown name
     * makes valueOf throw IllegalArgumentException.
     */
    private void populateGrid(LevelData levelData) {
        for (int j = 0; j < levelData.rowNum; ++j) {
            for (int i = 0; i < levelData.colNum; ++i) {
                Bubble.Type type;
                String name = levelData.at(i,j);
                if (name != null)
                    type = Bubble.Type.valueOf(name);
                else
                    type = null;

                if (type != null) {
                    mGame.addBoardBub(BubbleFactory.create(type, 0, 0), i, j, true);
                }
            }
        }
    }

    //must be called after constructor to restart the game
    public void restart(LevelData levelData) {
        MusicManager.play("game", false, true);
        
        mScheduler.clear();
        // Grid rows allow for the level rows plus one per shot plus 20 spare, so the grid can grow
        // downward as shots park. Cell size fits the columns into 480 units, less 3; for example,
        // 12 columns give 37.
        mGame.restart(true, levelData.colNum, (levelData.rowNum+levelData.shots+20), (480f/levelData.colNum)-3, CvarManager.map().getFloat("coll_rad_scale", 0.0f), false);
        mGameState = Game.State.ONGOING;
        mGame.inputEnabled = false;
        // Total and remaining shots both start at the level's count scaled by the experiment
        // multiplier and truncated; 20 shots at 1.5 give 30.
        mTotalShotNum = (int) (levelData.shots*ExpGroups.shotsMul());
        mShotsRemaining = (int) (levelData.shots*ExpGroups.shotsMul());
        mStarMeter = new Meter(levelData.starMeterStops);
        
        populateGrid(levelData);

        mPiggy = new Piggy();

        mScore = 0;
        mComboCounter = 0;
        mLastPopShots = -1;
        mOverviewSpeedMul = 1;

        mMovesCounter=1;

        SHOTS = CvarManager.map().getInt("shots", 7)*3;


        Mover currBubMover = new LineMover(500, 0, 0, 0, 0);
        Mover spareBubMover = new LineMover(500, SPARE_BUB_OFFS_X, SPARE_BUB_OFFS_Y, SPARE_BUB_OFFS_X, SPARE_BUB_OFFS_Y);
        
        float cannonX = 0.5f*mGame.getWidth();
        float cannonY;
        if (mArcade) {
            // In arcade mode the cannon starts a fixed distance from the lowest bubble, so it
            // depends on the level's layout. Otherwise it starts at a fixed height.
            float lowestBubY = mGame.gridProc().getLowestBubY();
            cannonY = CANNON_ARCADE_INITIAL_DIST+lowestBubY;
        }
        else
            cannonY = CANNON_INITIAL_DIST;
        
        // The engine calls getNewBub to refill the cannon, so each reload draws a colour still
        // present on the board.
        Cannon cannon = new Cannon(cannonX, cannonY, currBubMover, spareBubMover) {
            @Override
            public BubbleBase getNewBub() {
                return getRandomShootable();
            }};

        mCannonTargetY = CANNON_INITIAL_DIST;
        cannon.setSmoothTracking(true);
        cannon.setAimRange(160);//TODO should be a factor of the bubble's radius

        cannon.setCurrBub(getRandomShootable());
        cannon.setSpareBub(getRandomShootable());
        cannon.setLen(86);
        
        // The level may fix the opening pair; otherwise each is a random colour still on the
        // board. These assignments replace the random bubbles set just above.
        Bubble.Type spareBubType;    
        if (levelData.spareBub != null)
        spareBubType=Bubble.Type.valueOf(levelData.spareBub);
        else
        spareBubType = getRandomShootableType();
        
        Bubble.Type currBubType;
        if (levelData.firstBub != null)
        currBubType=Bubble.Type.valueOf(levelData.firstBub);
        else
        currBubType = getRandomShootableType();
        
        
        cannon.setCurrBub(getBubFromType(currBubType));
        cannon.setSpareBub(getBubFromType(spareBubType));
        
        AimLine aimLine = new AimLine(0, 600, 30, 1);
        aimLine.setStart(5);

        mGame.setCannon(cannon);
        mGame.setAimLine(aimLine);
        
        mOverviewing = true;
        mTimer = 0.f;
        // Recorded only after populateGrid, so progress and the win sequence see the level as
        // loaded.
        mInitialRowCount = mGame.gridProc().getNonEmptyRowCount();
        mInitialGroups = new Array<Group>();
        for (int i = 0; i < Group.SPECIAL1.ordinal(); ++i)//only shootables
            if (mGame.grid().getBubCount(Group.value(i)) > 0)
                mInitialGroups.add(Group.value(i));
    }
    /**
     * Snaps the cannon to 450 below the lowest bubble but never under 600, and makes that its
     * target so the easing in adjustCannonY does not pull it back. For example, a lowest bubble at
     * 300 gives 750, and one at 100 gives 600.
     */
    public void stopOverview() {
        float targetY = Math.max(mGame.gridProc().getLowestBubY()+MIN_DIST_TO_LOWEST_ROW, MIN_DIST_TO_TOP);
        mGame.cannon().setPosY(targetY);
        mCannonTargetY = targetY;
    }
    private void adjustCannonY(float dt) {
        Cannon cannon = mGame.cannon();

        //Overview ends on the first update and enables input
        if (mOverviewing) {
            mOverviewing = false;
            mGame.inputEnabled = true;
            if (mStateListener != null)
                mStateListener.onOverviewFinished();
        } 
        else if (mArcade) {
            // Arcade descent subtracts (recoil + speed) * dt from Y. Within 325 of the lowest
            // bubble the speed drops from 30 to 9. A fresh -70 recoil then gives -61, which moves
            // the cannon the opposite way.
            float speed = CANNON_ARCADE_SPEED;
            if (cannon.getPosY()-mGame.gridProc().getLowestBubY() < CANNON_ARCADE_SLOWDOWN_DIST)
                speed *= CANNON_ARCADE_SLOWDOWN;
            cannon.setPosY(cannon.getPosY()-(mCannonRecoil+speed)*dt);
        }
        else {
            // Eases toward mCannonTargetY by 3% of the gap per frame, capped at CANNON_MAX_SPEED *
            // dt either way. At dt = 1/60 the cap is 5, so a gap of 100 moves 3 units, while a gap
            // of 500 would want 15 and is held to 5.
            float v = (mCannonTargetY-cannon.getPosY())*CANNON_ACCEL;
            if (v > 0)
                v = Util.clampf(v, 0, CANNON_MAX_SPEED*dt);
            else
                v = Util.clampf(v, -CANNON_MAX_SPEED*dt, 0);
            cannon.setPosY(cannon.getPosY()+v);
        }
    }

    //returns value between 0 and 1
    public float getProgress() {
        // Fraction of the starting rows cleared; 10 initial rows with 4 left give 0.6.
        return ((float)(mInitialRowCount-mGame.gridProc().getNonEmptyRowCount()))/mInitialRowCount;
    }

    /**
     * Pops the target cell and its six hex neighbours, each with smoke, then pushes every
     * remaining bubble in the 7x7 block around it. The direction is away from the shot and the
     * strength is 100000 / distance. A bubble 100 away gains a velocity of 1000, and one 200 away
     * gains 500.
     */
    public void explodeMine(BubbleBase shotBub, int ci, int cj) {
        GridProcessor gridProc = mGame.gridProc();
        
        shotBub.onPop();
        
        SoundManager.play("bomb_boom");
        
        
        //center
        if (mGame.grid().at(ci,cj) != null) {
            gridProc.pop(ci, cj);
        
        EffectManager.spawnSmoke(mGame.grid().toWx(ci,cj), mGame.grid().toWy(cj),30, 45);
        }

        //neighbors
        for (int k = 0; k < 6; ++k) {
            int ni = GridMatrix.getNeighborI(ci, cj, k);
            int nj = GridMatrix.getNeighborJ(ci, cj, k);
            if (mGame.grid().at(ni,nj) != null) {
                gridProc.pop(ni, nj);
                
                EffectManager.spawnSmoke(mGame.grid().toWx(ni,nj), mGame.grid().toWy(nj),30, 45);
            }

        }
        
        //far
        for (int dj = -3; dj <= 3; ++dj) {
            for (int di = -3; di <= 3; ++di) {
                BubbleBase bub = mGame.grid().at(ci+di, cj+dj);
                if (bub != null) {
                    float dirX = bub.posX-shotBub.posX;
                    float dirY = bub.posY-shotBub.posY;
                    float len = (float)Math.sqrt(dirX*dirX+dirY*dirY);
                    bub.velX += dirX/(len*len)*100000f;//TODO cvar
                    bub.velY += dirY/(len*len)*100000f;
                }
            }
        }
    }

    /**
     * Parks through the grid processor, then checks the cell. Neighbours are notified only if the
     * shot is actually in it afterwards.
     */
    public void park(BubbleBase shotBub, int i, int j) {
        Grid grid = mGame.gridProc().getGrid();
        mGame.gridProc().park(i, j, shotBub);
        //if shooting a special bubble, notify adjacent ones
        if (grid.at(i,j) != null) {
            for (int k = 0; k < 6; ++k) {
                BubbleBase gridBub = grid.getNeighbor(i,j,k);
                if (gridBub != null) {
                    //TODO specifics should move elsewhere
                    switch (Bubble.Type.value(gridBub.getType())) {
                        // A parked shot turns each neighbouring soap bubble into foam, and is
                        // itself replaced by foam formed over its own type.
                        case SOAP:
                            Bubble foam = BubbleFactory.create(Bubble.Type.FOAM, 0, 0);
                            foam.play("from_soap", 15, 0);
                            SoundManager.play("foam");
                            gridBub.requestReplacement(foam);
                            
                            FoamBubble shotRep = new FoamBubble(Bubble.Type.FOAM, 0, 0);
                            shotRep.formOver(Bubble.Type.value(shotBub.getType()));
                            shotBub.requestReplacement(shotRep);
                            break;
                    }
                    
                    // Every occupied neighbour is told of the park, whether or not it was soap.
                    grid.getNeighbor(i,j,k).onNeighborPark(shotBub);
                }
            }
        }
    }

    public int getScore() {
        return mScore;
    }
    
    public int getStars() {
        // Stars come from the star-meter stop nearest the remaining shot count, with a floor of
        // one star even when no stop matches.
        int starNum = mStarMeter.findNearestStop(mShotsRemaining);
        if (starNum <= 0)
            starNum = 1;
        return starNum;
    }

    public int getShotsRemaining() {
        return mShotsRemaining;
    }

    public void setStatsListener(StatsListener listener) {
        mStatsListener = listener;
    }

    public void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    public Piggy piggy() {
        return mPiggy;
    }

    private void _setShotsRemaining(int shotsRemaining, boolean dispatch, boolean added) {
        mShotsRemaining = shotsRemaining;
        // The current bar value is clamped to [0.1, 1] so the bar never shows empty; the next-stop
        // value is passed unclamped.
        if (mStatsListener != null && dispatch)
            mStatsListener.onShotsUpdate(mShotsRemaining, Util.clampf(mStarMeter.progress(mShotsRemaining, false), 0.1f, 1), mStarMeter.progress(mShotsRemaining, true), added);
    }

    private void _setShotsRemaining(int shotsRemaining, boolean dispatch) {
        _setShotsRemaining(shotsRemaining, dispatch, false);
    }

    private void _setScore(int score, boolean dispatch) {
        mScore = score;

        if (mStatsListener != null && dispatch)
            mStatsListener.onScoreUpdate(score);
    }

    /**
     * Re-sends current shots and score, so a newly attached listener can sync its display.
     */
    public void updateStatsListener() {
        _setShotsRemaining(mShotsRemaining, true);
        _setScore(mScore, true);
    }



    private void shootBolts(float x0, float y0, Group group) {
        Grid grid = mGame.grid();
        SoundManager.play("electric");
        // A zero-length bolt at the source marks the origin, then one bolt runs to each grid
        // bubble whose groups include the target colour. Each row only goes up to its own logical
        // column count.
        EffectManager.shootBolt(x0,y0,x0,y0);
        for (int j = 0; j < grid.getRowNum(); ++j) {
            for (int i = 0; i < grid.getLogicColNum(j); ++i) {
                BubbleBase bub = grid.at(i,j);
                if (bub != null && 
                    bub.getGroupSet().contains(group))
                    EffectManager.shootBolt(x0, y0, grid.toWx(i,j), grid.toWy(j));
            }
        }
    }

    public static float getRewardFactor() {//%
        return 0.0025f*ExpGroups.rewardMul();
    }

    //executed top down. don't forget to check for null!
    @Override
    public boolean onCollision(BubbleBase shotBub, BubbleBase gridBub, int parkI, int parkJ) {
        GridProcessor gridProc = mGame.gridProc();
        mShotFinalX = shotBub.posX;
        mShotFinalY = shotBub.posY;
        
        //mine explosion
        if (getType(shotBub) == Bubble.Type.MINE) {
            if (gridBub != null) {
                if (gridBub.getType() == Bubble.Type.AIR.ordinal()) {
                    gridProc.pop(gridBub.posX, gridBub.posY);
                    return false;
                }
                explodeMine(shotBub, mGame.grid().toBx(gridBub.posX, gridBub.posY), mGame.grid().toBy(gridBub.posY));
            }
            else
                explodeMine(shotBub, parkI, parkJ);
            
            return true;
        }

        if (gridBub != null) {
            switch (Bubble.Type.value(gridBub.getType())) {
                case AIR:
                    gridProc.pop(gridBub.posX, gridBub.posY);
                    return false;//pass through
                // Magic pops itself and every bubble of the shot's first group, then pops the
                // shot. The shot is never parked.
                case MAGIC:
                    //lightning effect
                    EffectManager.darken(3);
                    float srcX = gridBub.posX;
                    float srcY = gridBub.posY;
                    Group group = shotBub.getGroupSet().getFirst();
                    shootBolts(srcX, srcY, group);
                    gridProc.pop(gridBub.posX, gridBub.posY);
                    gridProc.pop(shotBub.getGroupSet().getFirst());
                    shotBub.onPop();
                    break;
                case MOLD:
                    // A sticking shot is written straight into the cell rather than through park.
                    // Because of that, soap conversion and neighbour notification do not happen,
                    // and the shot is replaced by mold formed over its colour.
                    if (shotBub.getType() != Bubble.Type.MINE.ordinal()) {
                        SoundManager.play("mold_stick");
                        shotBub.velX *= 0.1;
                        shotBub.velY *= 0.1;
                        mGame.grid().set(parkI, parkJ, shotBub);

                        MoldBubble rep = new MoldBubble(Bubble.Type.MOLD, 0, 0);
                        rep.formOver(Bubble.Type.value(shotBub.getType()));
                        shotBub.requestReplacement(rep);
                    }
                    else {
                        shotBub.velX *= 0.1;
                        shotBub.velY *= 0.1;
                        park(shotBub, parkI, parkJ);
                    }
                    break;
                // A vent shreds any non-mine shot instead of parking it; the cast assumes every
                // such shot is a NormalBubble.
                case VENT:
                    if (shotBub.getType() != Bubble.Type.MINE.ordinal()) {
                        ((NormalBubble)shotBub).shred();
                        SoundManager.play("vent_shred");
                    }
                    else {
                        shotBub.velX *= 0.1;
                        shotBub.velY *= 0.1;
                        park(shotBub, parkI, parkJ);
                    }
                    break;
                default:
                    // Cutting velocity to 10% before parking keeps the settle movement short.
                    shotBub.velX *= 0.1;
                    shotBub.velY *= 0.1;
                    park(shotBub, parkI, parkJ);
                    break;
            }
        }
        else {
            // No bubble was hit, such as at the top border, so the shot parks at the given cell.
            park(shotBub, parkI, parkJ);
        }
        // Returning true tells the engine the shot stopped; false (air) lets it continue.
        return true;
    }

    @Override
    public boolean onBorderCollision() {
        return false;
    }
    
    @Override
    public void onPop(int count) {
        
        //add recoil if above slowdown dist
        if (mGame.cannon().getPosY()-mGame.gridProc().getLowestBubY() < CANNON_ARCADE_SLOWDOWN_DIST)
            mCannonRecoil += CANNON_ARCADE_RECOIL;

        //increment combo counter if new shot
        if (mShotsRemaining == mLastPopShots-1) {
            ++mComboCounter;
            if (mComboCounter > COMBO_MIN) {
                if (mStatsListener != null) {
                    mStatsListener.onCombo(mComboCounter);
                }
                int comboScore = (mComboCounter-COMBO_MIN)*COMBO_SCORE;
                _setScore(mScore+comboScore, true);
            }
        }
        else
            mComboCounter = 1;

        mLastPopShots = mShotsRemaining;

        mKillCount += count;
    }
    
    @Override
    public void onFall(int count) {
        // Falls add no points here; this only re-sends the score and counts the fallen bubbles
        // toward the shot's kills.
        if (mStatsListener != null)
            mStatsListener.onScoreUpdate(mScore);
        mKillCount += count;
    }

    @Override
    public void onPark(int popCount) {
    }
    
    public int countDucks() {
        return mGame.grid().getBubCount(Group.SPECIAL1);
    }
    
    public boolean gameOver() {
        return mGameState != Game.State.ONGOING;
    }

    private boolean inSwapArea(float tx, float ty) {
        // True when the touch lies strictly within SWAP_RAD of the spare bubble, compared in
        // squared distance to avoid a square root.
        float dx = mGame.cannon().getPosX()+SPARE_BUB_OFFS_X-tx;
        float dy = mGame.cannon().getPosY()+SPARE_BUB_OFFS_Y-ty;
        return dx*dx+dy*dy < SWAP_RAD*SWAP_RAD;
    }

    public void handleInput() {
        boolean allowSwaps = CvarManager.map().getBool("allow_swaps", false);
        Cannon cannon = mGame.cannon();
        float tx = mGame.touchInput().lastTouchX();
        float ty = mGame.touchInput().lastTouchY();
        // A touch in the swap circle blocks shooting even when swaps are turned off.
        mGame.shootingEnabled = !inSwapArea(tx, ty);
        if (mGame.touchInput().touching())
            mGame.setShowAimInstructions(false);
        if (mGame.touchInput().touching() && (!inSwapArea(tx, ty) || !allowSwaps)) {
            cannon.setAimDest(tx, ty);
        }
        if (mGame.touchInput().justReleased()) {
            // On release, a tap in the swap circle swaps the bubbles if a spare exists. Otherwise
            // the cannon fires only if the target is in aim range and the engine allows a shot.
            if (mGame.cannon().getSpareBub() != null && inSwapArea(tx, ty) && allowSwaps) {
                mGame.cannon().swapBubs();
                SoundManager.play("swap");
                if (mStateListener != null)
                    mStateListener.onSwap();
            }
            else if (!cannon.targetOutOfRange()) {
                cannon.pointAt(tx, ty);
                if (mGame.canShoot()) 
                    mGame.shoot();
            }
        }
    }

    private static float rateShot(int killCount, int bounceCount) {
        // Bounces raise the kill count by half per bounce, capped at double. For example, 5 kills
        // with 1 bounce give 7.5, and 5 kills with 3 bounces give 10.
        return killCount + killCount*Math.min(0.5f*bounceCount, 1.f);
    }

    private static int catShot(int killCount, int bounceCount) {
        // The rating is truncated and bucketed: 1-5 gives 1, 6-11 gives 2, 12-19 gives 3, 20 and
        // up gives 4. So 7.5 becomes 7, bucket 2, worth 200 points.
        int rating = (int)rateShot(killCount, bounceCount);
        int cat;
        if (rating >= 20)
            cat = 4;
        else if (rating >= 12)
            cat = 3;
        else if (rating >= 6)
            cat = 2;
        else if (rating >= 1)
            cat = 1;
        else 
            cat = 0;
        return cat;
    }

    static int calcShotScore(int killCount, int bounceCount) {
        return catShot(killCount, bounceCount)*100;
    }

    private void handleShotFinished() {
        int pts = calcShotScore(mKillCount, mBounceCount);
        _setScore(mScore+pts, true);
        
        //lower cannon every few shots
        if ((mTotalShotNum-mShotsRemaining)%SHOTS == 0) {
            SHOTS = CvarManager.map().getInt("shots", 7);
            
            // The new target is one row spacing (cell size times JFACTOR) from the shooter line.
            mCannonTargetY = mGame.getShooterY()-mGame.grid().getCellSize()*GridMatrix.JFACTOR;
        System.out.println("num of moves down till loose:"+Math.round(((mGame.getShooterY()-mGame.gridProc().getLowestBubY()-DIST_TO_WARNING_LINE)/mGame.grid().getCellSize())*GridMatrix.JFACTOR));
        System.out.println("moves :"+mMovesCounter);

        mMovesCounter++;
        }
        
        //reroll cannon bubs if groups went to 0
        BubbleBase currBub = mGame.cannon().getCurrBub();
        BubbleBase spareBub = mGame.cannon().getSpareBub();
        if (currBub != null && 
            !currBub.getGroupSet().isEmpty() &&
            mGame.grid().getBubCount(currBub.getGroupSet().getFirst()) == 0) {
            mGame.cannon().setCurrBub(getRandomShootable());
        }
        if (spareBub != null && 
            !spareBub.getGroupSet().isEmpty() &&
            mGame.grid().getBubCount(spareBub.getGroupSet().getFirst()) == 0) {
            mGame.cannon().setSpareBub(getRandomShootable());
        }
    }
    /**
     * Counts cannon lowerings for the log line; restart resets it to 1.
     */
    private int mMovesCounter=1;

    @Override
    public void onLogic(float dt, Rectangle visibleArea) {

        //handle gameplay only if game is ongoing
        if (!gameOver() && !mOverviewing)
            handleInput();

        //handle schedule
        mScheduler.logic(dt);
        
        // Damping runs every frame, including during the overview and after the game ends.
        mCannonRecoil *= CANNON_ARCADE_RECOIL_DAMPING;

        //check for game end once shot finishes
        if (!gameOver() && !mGame.shotInProgress() && !mOverviewing) {
            // Only the six colour groups count toward winning, so special bubbles left on the
            // board do not block victory. The check waits until no shot is moving, so pops and
            // falls are settled first.
            int colourCount = mGame.grid().getBubCount(Group.RED)+
                       mGame.grid().getBubCount(Group.GREEN)+
                       mGame.grid().getBubCount(Group.BLUE)+
                       mGame.grid().getBubCount(Group.CYAN)+
                       mGame.grid().getBubCount(Group.MAGENTA)+
                       mGame.grid().getBubCount(Group.YELLOW);
            
            if (colourCount == 0)
                doWinSeq();
            else if (mGame.getShooterY()-mGame.gridProc().getLowestBubY() < DIST_TO_WARNING_LINE)
                doLoseSeq();
        }
        
        //adjust cannon height as necessary
        if (!gameOver()) {
            // Skipped once the game is won or lost, which freezes the cannon during the end
            // sequences.
            adjustCannonY(dt);
        }

        mPiggy.logic(dt);

        // Runs after the end checks, so the shot that clears the board is still scored after
        // doWinSeq has started.
        if (mGame.justFinishedShot())
            handleShotFinished();

        mTimer += dt;
    }

    @Override
    public void onShot(BubbleBase shotBub) {
        // Shots are spent at fire time, so the combo check in onPop compares against a count
        // already lowered for this shot.
        _setShotsRemaining(mShotsRemaining-1, true);

        //cannon bounce
        Cannon cannon = mGame.cannon();
        // Aiming 100 units to the side at cannon height gives the kick animation; the next touch
        // re-aims it.
        cannon.setAimDest(cannon.getPosX()-100, cannon.getPosY());
        SoundManager.play("cannon_pop");

        mKillCount = 0;
        mBounceCount = 0;
    }
    
    public float distToLowestBub() {
        return mGame.getShooterY()-mGame.gridProc().getLowestBubY();
    }

    public void doWinSeq() {
        int bubsUsed = mTotalShotNum-mShotsRemaining;
        Analytics.logEvent("won_level", "remShots", String.valueOf(mShotsRemaining));
        mGameState = Game.State.WON;
        // Empties the cannon so no more bubbles can be fired during the celebration.
        mGame.cannon().setCurrBub(null);
        mGame.cannon().setSpareBub(null);
        
        MusicManager.playVictoryMusic();
        mScheduler.schedule(new Timer.Task() {
            @Override
            public void run(int rem) {
                // Each run fires one bubble of a starting colour, cycling with rem, upward at
                // 700-800 speed under a downward pull of 1000. The task repeats max(remaining - 1,
                // 0) more times after a 1 s delay, at 0.1 s intervals.
                NormalBubble bub = (NormalBubble)BubbleFactory.create(NormalBubble.groupToType(mInitialGroups.get(rem%mInitialGroups.size)), mGame.cannon().getCannonTipX(), mGame.cannon().getCannonTipY());
                float ang = Util.randf(-1.7707964f, -1.3707963f);//-pi/2 +- 0.2
                float speed = Util.randf(700, 800);
                bub.isCannonBub = true;
                bub.setVel(Util.cosf(ang)*speed, Util.sinf(ang)*speed);
                bub.setAccel(0, 1000);
                mGame.addFreeBub(bub, true);
                mStatsListener.onShotsUpdate(rem, Util.clampf(mStarMeter.progress(mShotsRemaining, false), 0.1f, 1), Util.clampf(mStarMeter.progress(mShotsRemaining, true), 0.1f, 1), false);
                // Each remaining shot adds POINTS_PER_SHOT_REM to the score.
                if (mShotsRemaining > 0)
                    _setScore(mScore+POINTS_PER_SHOT_REM, true);
                SoundManager.play("cannon_pop");
    
                // The run that reports zero schedules the victory popup with the score as it
                // stands after all bonuses.
                if (rem == 0 && mStateListener != null) {
                    mScheduler.schedule(new Timer.Task() {
                        @Override
                        public void run(int rem) {
                            mStateListener.onVictory(mScore, bubsUsed, getStars());
                        }
                    }, WIN_POPUP_DELAY);
                }
            }
        }, 1, 0.1f, Math.max(mShotsRemaining-1, 0));
    }
    
    public void doLoseSeq() {
        Analytics.logEvent("lost_level");
        mGameState = Game.State.LOST;
        final Array<Integer> bubs = new Array<Integer>();
        MusicManager.playFailureMusic();
        Timer.Task explodeTask = new Timer.Task() {
            @Override
            public void run(int rem) {
                // Each run pops one random live bubble in the current lowest row, leaving any
                // floaters attached, so the bottom crumbles bubble by bubble.
                int row = mGame.gridProc().getLowestRow();
                bubs.clear();
                for (int i = 0; i < mGame.grid().getColNum(); ++i) {
                    BubbleBase bub = mGame.grid().at(i, row);
                    if (bub != null && !bub.isDead())
                        bubs.add(i);
                }
                if (bubs.size > 0)
                    mGame.gridProc().popAndLeaveFloaters(bubs.get(Util.randi(bubs.size-1)), row);
            }};
        mScheduler.schedule(explodeTask, 0, 0.05f);
        // The failure popup reports shots used as total minus remaining.
        mScheduler.schedule(new Timer.Task() {
            @Override
            public void run(int rem) {
                mStateListener.onFailure(mScore, mTotalShotNum-mShotsRemaining);
            }}, LOSE_POPUP_DELAY);
    }

    public float getInvItemRad() {
        return 43;
    }

    public float getInvItemX(int n) {
        // Inventory items sit in one column 86 units (two radii) from the right edge, stepping
        // down 88 units per index from 100 below the top. Index 2 sits at height - 276.
        return mGame.getWidth()-getInvItemRad()*2;
    }

    public float getInvItemY(int n) {
        return mGame.getHeight()-100-(getInvItemRad()*2+2)*n;
    }

    @Override
    public Game.State gameState() {
        return mGameState;
    }

    @Override
    public void onBoostActivated(String id) {
        // The moves boost adds 8 shots and flags the update as added. The mine boost stores 5
        // mines in the inventory, and any other id is ignored.
        if (id.equals("moves"))
            _setShotsRemaining(mShotsRemaining+8, true, true);
        else if (id.equals("mine")) {
            InventoryManager.put("MINE", 5);
        }
    }

    private static Bubble.Type getType(BubbleBase bub) {
        return bub != null ? Bubble.Type.value(bub.getType()) : null;
    }

    @Override
    public void onBounce(BubbleBase shotBub) {
        ++mBounceCount;
    }
    
    @Override
    public boolean showAimLine() {
        return !mOverviewing;
    }
}
