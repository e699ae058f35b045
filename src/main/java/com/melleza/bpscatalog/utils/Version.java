/*
 * Parses, compares and prints three-part versions. fromString fills missing parts with 0,
 * compareTo orders by major, then minor, then revision, and equals and hashCode follow compareTo.
 */
package com.melleza.bpscatalog.utils;

/**
 * A "major.minor.revision" version, ordered part by part.
 */
public class Version implements Comparable<Version> {
    private final int _major;
    private final int _minor;
    private final int _revision;

    public Version(int major, int minor, int revision) {
        _major = major;
        _minor = minor;
        _revision = revision;
    }

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    /**
     * Missing parts count as 0, so "31.4" equals "31.4.0".
     */
    public static Version fromString(String version) {
        String[] parts = version.split("\\.");
        int[] numbers = new int[3];
        for (int i = 0; i < parts.length && i < numbers.length; i++)
            numbers[i] = Integer.parseInt(parts[i].trim());
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    @Override
    public int compareTo(Version other) {
        // Compares rather than subtracts, so very large or negative parts cannot overflow the
        // result.
        if (_major != other._major)
            return _major < other._major ? -1 : 1;
        if (_minor != other._minor)
            return _minor < other._minor ? -1 : 1;
        if (_revision != other._revision)
            return _revision < other._revision ? -1 : 1;
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version && compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Equal parts give equal hashes; 1.2.3 gives (1*31+2)*31+3 = 1026.
        return (_major * 31 + _minor) * 31 + _revision;
    }

    @Override
    public String toString() {
        return _major + "." + _minor + "." + _revision;
    }
}
