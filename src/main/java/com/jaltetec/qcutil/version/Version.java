package com.jaltetec.qcutil.version;

/**
 * A version such as 1.2.10, compared part by part as numbers.
 */
public class Version {

    private String versionString;

    public Version(String versionString) {

        this.versionString = versionString;
    }

    public String getVersionString() {

        return versionString;
    }

    /**
     * Returns true if the version string is made of dotted numbers, e.g. 1.2.10.
     * 
     * @return Whether the version can be compared.
     */
    public boolean isSupported() {

        // null, empty, "v1.0", "1.2-DEV" and "1..2" are unsupported.
        return versionString != null && versionString.matches("\\d+(\\.\\d+)*");
    }

    /**
     * Returns true if this version is bigger than <code>version</code>; a missing part counts as 0,
     * so 1.2 and 1.2.0 are equal. Versions which aren't supported are never bigger.
     * 
     * @param version The version to compare with.
     * @return Whether this version is bigger.
     */
    public boolean bigger(Version version) {

        if (!isSupported() || !version.isSupported()) {
            return false;
        }

        String[] parts = versionString.split("\\.");
        String[] otherParts = version.versionString.split("\\.");

        for (int counter = 0; counter < Math.max(parts.length, otherParts.length); counter++) {
            // Parts are parsed as long, so "1.02" equals "1.2". A part beyond the long range
            // throws NumberFormatException.
            long part = counter < parts.length ? Long.parseLong(parts[counter]) : 0;
            long otherPart = counter < otherParts.length ? Long.parseLong(otherParts[counter]) : 0;
            if (part != otherPart) {
                // The first differing part decides: 1.10 against 1.9 compares 10 with 9, so true.
                return part > otherPart;
            }
        }

        return false;
    }

}
