package com.melleza.bpscatalog.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Declares one injectable shared instance, with an empty constructor and nothing else.
 */
@Singleton
public class AssetUtils {

    @Inject
    public AssetUtils() {}
}
