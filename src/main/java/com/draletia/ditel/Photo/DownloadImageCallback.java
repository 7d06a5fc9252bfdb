/*
 * Declares a callback interface that has no methods.
 */
package com.draletia.ditel.Photo;

public interface DownloadImageCallback {
}
