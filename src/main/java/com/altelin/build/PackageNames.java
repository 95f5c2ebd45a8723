package com.altelin.build;

/**
 * Common parent of the build profiles.
 */
public interface PackageNames
{
}
