package com.elmeren.trucsgrandmere;

public interface TrucsConstants {
	public static final boolean D = false;

	// Base de donnée
	public static String DB_PATH = "/data/data/com.elmeren.trucsgrandmere/databases/";
	public static String DB_NAME = "base_trucsdegrandmere";
	public static String DB_TABLE = "base_grandmere";
	public static String BASE_TRUCS = "base_tgm";
	public static String TABLE_TRUCS = "table_trucs";
	public static String BASE_AVIS = "base_avis";
	public static String TABLE_AVIS = "table_avis";

	// Vitesse en ms du refresh de la mise a jour pour la pub
	public final static long REFRESH_FAST = 5000;
	/**
	 * Ad reload delays in ms. A network with no ad yet retries after REFRESH_FAST; one already
	 * showing an ad reloads after REFRESH_NORMAL.
	 */
	public final static long REFRESH_NORMAL = 60000;

	// Message du handler
	public static final int REFRESH_MOBFOX = 101;
	public static final int REFRESH_MOBCLIX = 102;
	public static final int REFRESH_VIEWFLIPPER = 103;

	/**
	 * Delay in ms between banner flips in the ViewFlipper.
	 */
	public static final long REFRESH_VIEWFLIPPER_INTERVAL = 30000;

	// Variable pour MobFox
	public static final String MOBFOX_PUBLISHER_ID = "YOUR_MOBFOX_PUBLISHER_ID";

}
