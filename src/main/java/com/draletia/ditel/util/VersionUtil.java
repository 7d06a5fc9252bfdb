/*
 * Wraps a dotted numeric version string, rejecting any other format at construction. Versions are
 * ordered part by part as integers, and a missing part counts as zero. equals delegates to
 * compareTo, so versions that differ only by trailing zero parts are equal, and hashCode agrees
 * with that.
 */
package com.draletia.ditel.util;

import android.support.annotation.NonNull;

public class VersionUtil implements Comparable<VersionUtil> {

    private String version;

    public final String get() {
        return this.version;
    }

    public VersionUtil(String version) {
        if (version == null)
            throw new IllegalArgumentException("VersionUtil can not be null");
        // The version must be digit groups separated by single dots: "1.10.3" passes, while
        // "1..2", ".1" and "v1" throw.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // This needs an exact class match, so an instance of a subclass never equals this one.
        if (getClass() != o.getClass()) return false;
        return this.compareTo((VersionUtil) o) == 0;
    }

    @Override
    public int hashCode() {
        // Follows equals: parts hash as numbers and trailing zero parts are left out, so "1.2"
        // and "1.2.0" hash alike.
        String[] parts = this.get().split("\\.");
        int length = parts.length;
        while(length > 0 && Integer.parseInt(parts[length - 1]) == 0)
            length--;
        int hash = 0;
        for(int i = 0; i < length; i++)
            hash = 31 * hash + Integer.parseInt(parts[i]);
        return hash;
    }

    @Override
    public int compareTo(@NonNull VersionUtil that) {
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for(int i = 0; i < length; i++) {
            // Parts compare as numbers, not text: "1.10" against "1.9.5" stops at index 1 because
            // 10 > 9 and returns 1. "1.2" against "1.2.0" pads the missing part with 0 and returns
            // 0.
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if(thisPart < thatPart)
                return -1;
            if(thisPart > thatPart)
                return 1;
        }
        return 0;
    }
}
