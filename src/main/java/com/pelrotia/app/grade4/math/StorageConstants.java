package com.pelrotia.app.grade4.math;

import java.io.File;

import com.pelrotia.app.grade4.math.util.display.DisplayUtils;

/**
 * Defines common constants used for accessing the external storage system. 
 *
 */
public class StorageConstants {

    /**
     * Defines the place where to store data for this application.
     */
    public static final String STORAGE_PATH = "pelrotia" + File.separator + "atooch" + File.separator;

    /**
     * Defines the thumbnail size: 11 on phones, 16 otherwise.
     */
    public static final int THUMB_SIZE = DisplayUtils.isPhone() ? 11 : 16;
}
