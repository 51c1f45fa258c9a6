package com.fendato.magicwand_X.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * A new round of the six-point speed test: "int" is its level (1 to 20, which sets the time
 * limit), "list" the x,y of the six points in dp, y counted from the bottom, in the order they
 * are to be joined.
 */
public class MagicWandTestData {

	private static final int[][] SPOTS = { {60, 300}, {160, 300}, {260, 300}, {60, 180}, {160, 180}, {260, 180} };

	public static HashMap<String, Object> getDian() {
		List<int[]> spots = new ArrayList<int[]>();
		Collections.addAll(spots, SPOTS);
		Random random = new Random();
		Collections.shuffle(spots, random);
		int[] list = new int[12];
		for (int i = 0; i < 6; i++) {
			list[2 * i] = spots.get(i)[0];
			list[2 * i + 1] = spots.get(i)[1];
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("int", 1 + random.nextInt(20));
		map.put("list", list);
		return map;
	}
}
