/*
 * Stand-in for the file picker library's NormalFile (com.vincent.filepicker.filter.entity), which
 * no registry here serves: a picked file with its path, its name without the suffix and the MIME
 * type "application/<suffix>". It travels in the result Intent, so it is Parcelable.
 */
package com.vincent.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class NormalFile implements Parcelable {

    private final String path;
    private final String name;
    private final String mimeType;

    public NormalFile(File file) {
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        this.path = file.getPath();
        this.name = dot > 0 ? fileName.substring(0, dot) : fileName;
        this.mimeType = dot > 0 ? "application/" + fileName.substring(dot + 1).toLowerCase() : "application/octet-stream";
    }

    private NormalFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        mimeType = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(mimeType);
    }

    public static final Creator<NormalFile> CREATOR = new Creator<NormalFile>() {
        @Override
        public NormalFile createFromParcel(Parcel in) {
            return new NormalFile(in);
        }

        @Override
        public NormalFile[] newArray(int size) {
            return new NormalFile[size];
        }
    };
}
