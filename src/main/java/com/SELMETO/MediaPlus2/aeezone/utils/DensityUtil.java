package com.SELMETO.MediaPlus2.aeezone.utils;

/**
 * utils.DensityUtil under the name the aeezone screens use.
 */
public class DensityUtil extends com.SELMETO.MediaPlus2.utils.DensityUtil {
}
