/*
 * Maps a numeric level to everything shown for the belt that level falls in: a display-name string
 * id, belt artwork, the itooch image and its score variant, a uid string that names a PNG asset,
 * and the first level of the following belt. Every lookup goes through resolveBeltValue with a
 * BeltField selector, so the level ranges are written once, as one chain of if/else branches, and
 * each public getter only chooses which column of a belt's row to return. The text helpers turn
 * the resolved string id into text through a Context, and openBeltImage turns the uid string into
 * an asset path. isBeltLevelBoundary keeps its own list of range starts, so it must change
 * whenever those ranges change.
 */
package com.pelrotia.app.grade4.math.util;

import android.content.Context;

import com.pelrotia.app.grade4.math.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds only static members, so callers use it without an instance; the id fields are initialized
 * from R when the class loads and are read by resolveBeltValue.
 */
public class BeltResources {

    /**
     * Display-name string ids, one per belt in ascending order. The combined belts put the higher
     * colour first in these names (yellowWhite), while the image fields below put the lower colour
     * first (whiteYellow); resolveBeltValue pairs them belt by belt, so match them by belt, not by
     * name.
     */
    public static int noBeltStringId = R.string.no_belt;
    public static int whiteBeltStringId = R.string.white_belt;
    public static int yellowWhiteBeltStringId = R.string.yellow_white_belt;
    public static int yellowBeltStringId = R.string.yellow_belt;
    public static int orangeYellowBeltStringId = R.string.orange_yellow_belt;
    public static int orangeBeltStringId = R.string.orange_belt;
    public static int greenOrangeBeltStringId = R.string.green_orange_belt;
    public static int greenBeltStringId = R.string.green_belt;
    public static int blueBeltStringId = R.string.blue_belt;
    public static int purpleBeltStringId = R.string.purple_belt;
    public static int brownBeltStringId = R.string.brown_belt;
    public static int redBeltStringId = R.string.red_belt;
    public static int blackBeltStringId = R.string.black_belt;
    public static int blackDan2BeltStringId = R.string.black_dan_2_belt;
    public static int blackDan3BeltStringId = R.string.black_dan_3_belt;
    public static int blackDan4BeltStringId = R.string.black_dan_4_belt;
    public static int blackDan5BeltStringId = R.string.black_dan_5_belt;
    public static int blackDan6BeltStringId = R.string.black_dan_6_belt;
    public static int blackMasterStringId = R.string.black_master;

    public static int itoochLaurelImageId = R.drawable.itooch_laurel;

    /**
     * Belt artwork drawables returned for BELT_IMAGE_ID, listed in the same belt order as the
     * string ids above.
     */
    public static int noBeltImageId = R.drawable.belt_no_belt;
    public static int whiteBeltImageId = R.drawable.belt_white;
    public static int whiteYellowBeltImageId = R.drawable.belt_white_yellow;
    public static int yellowBeltImageId = R.drawable.belt_yellow;
    public static int yellowOrangeBeltImageId = R.drawable.belt_yellow_orange;
    public static int orangeBeltImageId = R.drawable.belt_orange;
    public static int orangeGreenBeltImageId = R.drawable.belt_orange_green;
    public static int greenBeltImageId = R.drawable.belt_green;
    public static int blueBeltImageId = R.drawable.belt_blue;
    public static int purpleBeltImageId = R.drawable.belt_purple;
    public static int brownBeltImageId = R.drawable.belt_brown;
    public static int redBeltImageId = R.drawable.belt_red;
    public static int blackBeltImageId = R.drawable.belt_black;
    public static int blackDan2BeltImageId = R.drawable.belt_black_dan_2;
    public static int blackDan3BeltImageId = R.drawable.belt_black_dan_3;
    public static int blackDan4BeltImageId = R.drawable.belt_black_dan_4;
    public static int blackDan5BeltImageId = R.drawable.belt_black_dan_5;
    public static int blackDan6BeltImageId = R.drawable.belt_black_dan_6;
    public static int blackMasterBeltImageId = R.drawable.belt_black_master;

    /**
     * Drawables returned for ITOOCH_BELT_IMAGE_ID, one per belt in the same order.
     */
    public static int itoochNoBeltImageId = R.drawable.itooch_no_belt;
    public static int itoochWhiteImageId = R.drawable.itooch_white;
    public static int itoochWhiteYellowImageId = R.drawable.itooch_white_yellow;
    public static int itoochYellowImageId = R.drawable.itooch_yellow;
    public static int itoochYellowOrangeImageId = R.drawable.itooch_yellow_orange;
    public static int itoochOrangeImageId = R.drawable.itooch_orange;
    public static int itoochOrangeGreenImageId = R.drawable.itooch_orange_green;
    public static int itoochGreenImageId = R.drawable.itooch_green;
    public static int itoochBlueImageId = R.drawable.itooch_blue;
    public static int itoochPurpleImageId = R.drawable.itooch_purple;
    public static int itoochBrownImageId = R.drawable.itooch_brown;
    public static int itoochRedImageId = R.drawable.itooch_red;
    public static int itoochBlackImageId = R.drawable.itooch_black;
    public static int itoochBlackDan2ImageId = R.drawable.itooch_black_dan_2;
    public static int itoochBlackDan3ImageId = R.drawable.itooch_black_dan_3;
    public static int itoochBlackDan4ImageId = R.drawable.itooch_black_dan_4;
    public static int itoochBlackDan5ImageId = R.drawable.itooch_black_dan_5;
    public static int itoochBlackDan6ImageId = R.drawable.itooch_black_dan_6;
    public static int itoochBlackMasterImageId = R.drawable.itooch_black_master;

    /**
     * Score variants of the itooch drawables, returned for ITOOCH_BELT_SCORE_IMAGE_ID, one per
     * belt in the same order.
     */
    public static int itoochNoBeltScoreImageId = R.drawable.itooch_no_belt_score;
    public static int itoochWhiteScoreImageId = R.drawable.itooch_white_score;
    public static int itoochWhiteYellowScoreImageId = R.drawable.itooch_white_yellow_score;
    public static int itoochYellowScoreImageId = R.drawable.itooch_yellow_score;
    public static int itoochYellowOrangeScoreImageId = R.drawable.itooch_yellow_orange_score;
    public static int itoochOrangeScoreImageId = R.drawable.itooch_orange_score;
    public static int itoochOrangeGreenScoreImageId = R.drawable.itooch_orange_green_score;
    public static int itoochGreenScoreImageId = R.drawable.itooch_green_score;
    public static int itoochBlueScoreImageId = R.drawable.itooch_blue_score;
    public static int itoochPurpleScoreImageId = R.drawable.itooch_purple_score;
    public static int itoochBrownScoreImageId = R.drawable.itooch_brown_score;
    public static int itoochRedScoreImageId = R.drawable.itooch_red_score;
    public static int itoochBlackScoreImageId = R.drawable.itooch_black_score;
    public static int itoochBlackDan2ScoreImageId = R.drawable.itooch_black_dan_2_score;
    public static int itoochBlackDan3ScoreImageId = R.drawable.itooch_black_dan_3_score;
    public static int itoochBlackDan4ScoreImageId = R.drawable.itooch_black_dan_4_score;
    public static int itoochBlackDan5ScoreImageId = R.drawable.itooch_black_dan_5_score;
    public static int itoochBlackDan6ScoreImageId = R.drawable.itooch_black_dan_6_score;
    public static int itoochBlackMasterScoreImageId = R.drawable.itooch_black_master_score;

    /**
     * 90 is the next-belt level reported for levels 80 to 89, and it is the lowest level that
     * reaches the final black master branch of resolveBeltValue.
     */
    public static int maxBeltLevel = 90;

    /**
     * Selects which value of a belt's row resolveBeltValue returns. A new constant needs a case in
     * every branch there, or lookups for it fall through to the trailing -1.
     */
    enum BeltField {
        BELT_STRING_ID,
        BELT_IMAGE_ID,
        NEXT_BELT_STRING_ID,
        ITOOCH_BELT_SCORE_IMAGE_ID,
        ITOOCH_BELT_IMAGE_ID,
        NEXT_BELT_LEVEL,
        BELT_STRING_UID
    }

    /**
     * Resolves through the level ranges; for example, level 7 falls in the 6 to 8 range and yields
     * orangeYellowBeltStringId.
     */
    public static int getBeltStringId(int beltLevel) {
        return resolveBeltValue(BeltField.BELT_STRING_ID, beltLevel);
    }

    // Maps a level to its belt's resource or level value; any level outside the ranges below is treated as black master.
    private static int resolveBeltValue(BeltField field, int beltLevel) {
        // Branches are tested in ascending order, and each lower bound continues right after the
        // previous upper bound, so every int lands in exactly one branch. Levels 1, 2 and 3 are
        // each a one-level belt.
        if (beltLevel == 1) {
            switch (field) {
                case BELT_STRING_ID:
                    return noBeltStringId;
                case BELT_IMAGE_ID:
                    return noBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return whiteBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochNoBeltScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochNoBeltImageId;
                // NEXT_BELT_LEVEL is always the first level of the following branch, here 2; the
                // same values are what isBeltLevelBoundary lists.
                case NEXT_BELT_LEVEL:
                    return 2;
                case BELT_STRING_UID:
                    return R.string.no_belt_uid;
            }
        } else if (beltLevel == 2) {
            switch (field) {
                case BELT_STRING_ID:
                    return whiteBeltStringId;
                case BELT_IMAGE_ID:
                    return whiteBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return yellowWhiteBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochWhiteScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochWhiteImageId;
                case NEXT_BELT_LEVEL:
                    return 3;
                case BELT_STRING_UID:
                    return R.string.white_belt_uid;
            }
        } else if (beltLevel == 3) {
            switch (field) {
                case BELT_STRING_ID:
                    return yellowWhiteBeltStringId;
                case BELT_IMAGE_ID:
                    return whiteYellowBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return yellowBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochWhiteYellowScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochWhiteYellowImageId;
                case NEXT_BELT_LEVEL:
                    return 4;
                case BELT_STRING_UID:
                    return R.string.yellow_white_belt_uid;
            }
        } else if (beltLevel > 3 && beltLevel <= 5) {
            switch (field) {
                case BELT_STRING_ID:
                    return yellowBeltStringId;
                case BELT_IMAGE_ID:
                    return yellowBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return orangeYellowBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochYellowScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochYellowImageId;
                case NEXT_BELT_LEVEL:
                    return 6;
                case BELT_STRING_UID:
                    return R.string.yellow_belt_uid;
            }
        } else if (beltLevel > 5 && beltLevel <= 8) {
            switch (field) {
                case BELT_STRING_ID:
                    return orangeYellowBeltStringId;
                case BELT_IMAGE_ID:
                    return yellowOrangeBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return orangeBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochYellowOrangeScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochYellowOrangeImageId;
                case NEXT_BELT_LEVEL:
                    return 9;
                case BELT_STRING_UID:
                    return R.string.orange_yellow_belt_uid;
            }
        } else if (beltLevel > 8 && beltLevel <= 11) {
            switch (field) {
                case BELT_STRING_ID:
                    return orangeBeltStringId;
                case BELT_IMAGE_ID:
                    return orangeBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return greenOrangeBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochOrangeScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochOrangeImageId;
                case NEXT_BELT_LEVEL:
                    return 12;
                case BELT_STRING_UID:
                    return R.string.orange_belt_uid;
            }
        } else if (beltLevel > 11 && beltLevel <= 14) {
            switch (field) {
                case BELT_STRING_ID:
                    return greenOrangeBeltStringId;
                case BELT_IMAGE_ID:
                    return orangeGreenBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return greenBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochOrangeGreenScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochOrangeGreenImageId;
                case NEXT_BELT_LEVEL:
                    return 15;
                case BELT_STRING_UID:
                    return R.string.green_orange_belt_uid;
            }
        } else if (beltLevel > 14 && beltLevel <= 19) {
            switch (field) {
                case BELT_STRING_ID:
                    return greenBeltStringId;
                case BELT_IMAGE_ID:
                    return greenBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return blueBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochGreenScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochGreenImageId;
                case NEXT_BELT_LEVEL:
                    return 20;
                case BELT_STRING_UID:
                    return R.string.green_belt_uid;
            }
        } else if (beltLevel > 19 && beltLevel <= 24) {
            switch (field) {
                case BELT_STRING_ID:
                    return blueBeltStringId;
                case BELT_IMAGE_ID:
                    return blueBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return purpleBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlueScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlueImageId;
                case NEXT_BELT_LEVEL:
                    return 25;
                case BELT_STRING_UID:
                    return R.string.blue_belt_uid;
            }
        } else if (beltLevel > 24 && beltLevel <= 29) {
            switch (field) {
                case BELT_STRING_ID:
                    return purpleBeltStringId;
                case BELT_IMAGE_ID:
                    return purpleBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return brownBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochPurpleScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochPurpleImageId;
                case NEXT_BELT_LEVEL:
                    return 30;
                case BELT_STRING_UID:
                    return R.string.purple_belt_uid;
            }
        } else if (beltLevel > 29 && beltLevel <= 34) {
            switch (field) {
                case BELT_STRING_ID:
                    return brownBeltStringId;
                case BELT_IMAGE_ID:
                    return brownBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return redBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBrownScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBrownImageId;
                case NEXT_BELT_LEVEL:
                    return 35;
                case BELT_STRING_UID:
                    return R.string.brown_belt_uid;
            }
        } else if (beltLevel > 34 && beltLevel <= 39) {
            switch (field) {
                case BELT_STRING_ID:
                    return redBeltStringId;
                case BELT_IMAGE_ID:
                    return redBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return blackBeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochRedScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochRedImageId;
                case NEXT_BELT_LEVEL:
                    return 40;
                case BELT_STRING_UID:
                    return R.string.red_belt_uid;
            }
        } else if (beltLevel > 39 && beltLevel <= 44) {
            switch (field) {
                case BELT_STRING_ID:
                    return blackBeltStringId;
                case BELT_IMAGE_ID:
                    return blackBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return blackDan2BeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackImageId;
                case NEXT_BELT_LEVEL:
                    return 45;
                case BELT_STRING_UID:
                    return R.string.black_belt_uid;
            }
        } else if (beltLevel > 44 && beltLevel <= 49) {
            switch (field) {
                case BELT_STRING_ID:
                    return blackDan2BeltStringId;
                case BELT_IMAGE_ID:
                    return blackDan2BeltImageId;
                case NEXT_BELT_STRING_ID:
                    return blackDan3BeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan2ScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan2ImageId;
                case NEXT_BELT_LEVEL:
                    return 50;
                case BELT_STRING_UID:
                    return R.string.black_dan_2_belt_uid;
            }
        } else if (beltLevel > 49 && beltLevel <= 59) {
            switch (field) {
                case BELT_STRING_ID:
                    return blackDan3BeltStringId;
                case BELT_IMAGE_ID:
                    return blackDan3BeltImageId;
                case NEXT_BELT_STRING_ID:
                    return blackDan4BeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan3ScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan3ImageId;
                case NEXT_BELT_LEVEL:
                    return 60;
                case BELT_STRING_UID:
                    return R.string.black_dan_3_belt_uid;
            }
        } else if (beltLevel > 59 && beltLevel <= 69) {
            switch (field) {
                case BELT_STRING_ID:
                    return blackDan4BeltStringId;
                case BELT_IMAGE_ID:
                    return blackDan4BeltImageId;
                case NEXT_BELT_STRING_ID:
                    return blackDan5BeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan4ScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan4ImageId;
                case NEXT_BELT_LEVEL:
                    return 70;
                case BELT_STRING_UID:
                    return R.string.black_dan_4_belt_uid;
            }
        } else if (beltLevel > 69 && beltLevel <= 79) {
            switch (field) {
                case BELT_STRING_ID:
                    return blackDan5BeltStringId;
                case BELT_IMAGE_ID:
                    return blackDan5BeltImageId;
                case NEXT_BELT_STRING_ID:
                    return blackDan6BeltStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan5ScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan5ImageId;
                case NEXT_BELT_LEVEL:
                    return 80;
                case BELT_STRING_UID:
                    return R.string.black_dan_5_belt_uid;
            }
        } else if (beltLevel > 79 && beltLevel <= 89) {
            switch (field) {
                case BELT_STRING_ID:
                    return blackDan6BeltStringId;
                case BELT_IMAGE_ID:
                    return blackDan6BeltImageId;
                case NEXT_BELT_STRING_ID:
                    return blackMasterStringId;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan6ScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan6ImageId;
                case NEXT_BELT_LEVEL:
                    return 90;
                case BELT_STRING_UID:
                    return R.string.black_dan_6_belt_uid;
            }
        } else {
            // Black master has no following belt, so both next-belt fields return -1, the value
            // getLevelsToNextBelt tests for.
            switch (field) {
                case BELT_STRING_ID:
                    return blackMasterStringId;
                case BELT_IMAGE_ID:
                    return blackMasterBeltImageId;
                case NEXT_BELT_STRING_ID:
                    return -1;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackMasterScoreImageId;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackMasterImageId;
                case NEXT_BELT_LEVEL:
                    return -1;
                case BELT_STRING_UID:
                    return R.string.black_master_uid;
            }
        }

        // Reached only when the chosen branch has no case for the field. Every branch above
        // handles all seven BeltField constants, so this line is reached only if a new constant is
        // added without its cases. A null field throws NullPointerException at the switch before
        // this line.
        return -1;
    }

    /**
     * The belt's uid string is read from resources and used as the file name under the assets
     * folder "belts". For example, a level in the green range opens belts/ followed by the text of
     * green_belt_uid and ".png". A missing asset raises IOException from AssetManager.open, and
     * the caller must close the returned stream.
     */
    public static InputStream openBeltImage(Context context, int beltLevel) throws IOException {
        String beltUid = context.getString(getBeltUidStringId(beltLevel));
        return context.getAssets().open("belts/" + beltUid + ".png");
    }

    /**
     * FeatureFlags.init runs before FeatureFlags.getLocale is read. The unlocked_belt_2 message,
     * formatted with the belt's display name, is upper-cased with that locale rather than the JVM
     * default.
     */
    public static String getUpperUnlockedBeltText(int level, Context ctx) {
        FeatureFlags.init(ctx);
        return ctx.getString(R.string.unlocked_belt_2, getBeltName(level, ctx)).toUpperCase(FeatureFlags.getLocale());
    }

    /**
     * Returns the string id whose text names the belt's asset file, as openBeltImage uses it; it
     * is not the display name.
     */
    public static int getBeltUidStringId(int beltLevel) {
        return resolveBeltValue(BeltField.BELT_STRING_UID, beltLevel);
    }

    /**
     * Formats the unlocked_belt resource with the belt's display name as its argument, leaving
     * case as the resource gives it, unlike getUpperUnlockedBeltText.
     */
    public static String getUnlockedBeltMessage(int level, Context context) {
        return context.getString(R.string.unlocked_belt, getBeltName(level, context));
    }

    /**
     * For example, level 3 yields whiteYellowBeltImageId, and levels 4 and 5 both yield
     * yellowBeltImageId.
     */
    public static int getBeltImageId(int beltLevel) {
        return resolveBeltValue(BeltField.BELT_IMAGE_ID, beltLevel);
    }

    /**
     * The text comes from Context.getString, so it follows the resource configuration of the
     * context passed in.
     */
    public static String getBeltName(int level, Context context) {
        return context.getString(getBeltStringId(level));
    }

    /**
     * Returns the itooch drawable of the belt that the level falls in, chosen the same way as
     * getBeltImageId.
     */
    public static int getItoochBeltImageId(int beltLevel) {
        return resolveBeltValue(BeltField.ITOOCH_BELT_IMAGE_ID, beltLevel);
    }

    /**
     * True only for the first level of each belt after the first, the exact set of NEXT_BELT_LEVEL
     * values in resolveBeltValue: for example, 6 is true and 7 is false. The list is written out
     * separately, so any change to the ranges must be made here too.
     */
    public static boolean isBeltLevelBoundary(int level) {
        switch (level) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 9:
            case 12:
            case 15:
            case 20:
            case 25:
            case 30:
            case 35:
            case 40:
            case 45:
            case 50:
            case 60:
            case 70:
            case 80:
            case 90:
                return true;
        }
        // Every other level returns false, including level 1, levels inside a range, levels above
        // 90, and zero or negative values.
        return false;
    }

    /**
     * Returns the first level of the following belt, or -1 once the level falls in the black
     * master branch, including zero and negative levels.
     */
    public static int getNextBeltLevel(int beltLevel) {
        return resolveBeltValue(BeltField.NEXT_BELT_LEVEL, beltLevel);
    }

    /**
     * For example, level 17 is in the 15 to 19 range, the next belt starts at 20, and the result
     * is 3. From level 90 up the result is -1. On the first level of a belt the result is that
     * belt's full width, such as 5 for level 20.
     */
    public static int getLevelsToNextBelt(int currentLevel) {
        int nextBeltLevel = getNextBeltLevel(currentLevel);
        // The -1 sentinel is passed through as is, because subtracting would turn it into a
        // misleading negative distance such as -91 for level 90.
        if (nextBeltLevel != -1) {
            return nextBeltLevel - currentLevel;
        }
        return -1;
    }

    /**
     * Returns the score variant of the itooch drawable for the level's belt, chosen through the
     * same ranges as the other image getters.
     */
    public static int getItoochBeltScoreImageId(int beltLevel) {
        return resolveBeltValue(BeltField.ITOOCH_BELT_SCORE_IMAGE_ID, beltLevel);
    }
}
