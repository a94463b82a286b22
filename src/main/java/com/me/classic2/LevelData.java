package com.me.classic2;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

/**
 * A level, read from a JSON file; grid holds the rows, top first, of type names or null.
 */
public class LevelData {
    public int colNum;
    public int rowNum;
    public int shots;
    public int[] starMeterStops;
    public String firstBub;
    public String spareBub;
    public String[][] grid;

    public static LevelData load(String path) {
        return new Json().fromJson(LevelData.class, new FileHandle(path));
    }

    public String at(int i, int j) {
        return j < grid.length && i < grid[j].length ? grid[j][i] : null;
    }
}
