package com.SELMETO.MediaPlus2.aeezone.utils;

/**
 * The same as Params, under the name the aeezone camera screens use.
 */
public class AeeParams extends Params {
}
