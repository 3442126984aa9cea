package pl.com.galnolix.appversioncontrol;

/**
 * Creates application versions.
 */
public class TAppVersionFactory {

    public static IAppVersion createAppVersion(int base, int major, int minor, int patch) {
        return new TAppVersion(new int[] {base, major, minor, patch});
    }

    private static class TAppVersion implements IAppVersion {
        /**
         * Always four elements, in the order base, major, minor, patch; the array itself is never
         * handed out.
         */
        private final int[] parts;

        TAppVersion(int[] parts) {
            this.parts = parts;
        }

        @Override
        public int getBaseAppVersion() {
            return parts[0];
        }

        @Override
        public int getMajorVersion() {
            return parts[1];
        }

        @Override
        public int getMinorVersion() {
            return parts[2];
        }

        @Override
        public int getPatchVersion() {
            return parts[3];
        }

        @Override
        public String toStringFormatted() {
            return parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
        }

        @Override
        public int[] asIntTab() {
            // Returns a copy, so callers cannot change this version.
            return parts.clone();
        }

        @Override
        public int compareTo(IAppVersion other) {
            // The other version is read through asIntTab, so any IAppVersion implementation can be
            // compared; it must return at least four parts.
            int[] o = other.asIntTab();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != o[i]) {
                    // The first differing part decides the order, and Integer.compare avoids the
                    // overflow that subtraction could cause.
                    return Integer.compare(parts[i], o[i]);
                }
            }
            return 0;
        }
    }
}
