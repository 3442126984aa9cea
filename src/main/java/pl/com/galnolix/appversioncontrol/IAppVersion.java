/*
 * A four-part application version, ordered by comparing base, major, minor and patch in turn.
 */
package pl.com.galnolix.appversioncontrol;

/**
 * Application version base.major.minor.patch, e.g. 7.6.62.136. Versions compare part by part.
 */
public interface IAppVersion extends Comparable<IAppVersion> {

    int getBaseAppVersion();

    int getMajorVersion();

    int getMinorVersion();

    int getPatchVersion();

    /**
     * @return "base.major.minor.patch"
     */
    String toStringFormatted();

    /**
     * @return {base, major, minor, patch}
     */
    int[] asIntTab();

}
