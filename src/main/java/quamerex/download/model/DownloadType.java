/*
 * Kinds of download a DownloadProperties object can be tagged with.
 */
package quamerex.download.model;

public enum DownloadType {

    IMAGE, AUDIO, ZIP
}
