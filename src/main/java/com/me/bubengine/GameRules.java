package com.me.bubengine;

import com.badlogic.gdx.math.Rectangle;

public interface GameRules {
    // true when the shot is over, false when it flies on
    public boolean onCollision(BubbleBase shotBub, BubbleBase gridBub, int parkI, int parkJ);
    // false lets the shot bounce off the wall
    public boolean onBorderCollision();
    public void onPop(int count);
    public void onFall(int count);
    public void onPark(int popCount);
    public void onLogic(float dt, Rectangle visibleArea);
    public void onShot(BubbleBase shotBub);
    public void onBounce(BubbleBase shotBub);
    public Game.State gameState();
    public boolean showAimLine();
}
