package com.SELMETO.MediaPlus2.aeezone.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

/**
 * Names a uri's file the way the image loader's disk cache does, so that a cached file can be found
 * and deleted. The app uses the default configuration, whose generator is HashCodeFileNameGenerator.
 */
public class UILCacheFileNameGenerator implements FileNameGenerator {

    private final FileNameGenerator generator = new HashCodeFileNameGenerator();

    @Override
    public String generate(String imageUri) {
        return generator.generate(imageUri);
    }
}
