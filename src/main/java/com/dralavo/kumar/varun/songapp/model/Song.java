/*
 * Holds one media library track as read by SongLibrary: its id, file path, album id, title, artist
 * and album name. Every field is fixed at construction except the id.
 */
package com.dralavo.kumar.varun.songapp.model;

/**
 * One song of the phone's media library.
 */
public class Song {
    /**
     * Not final, because setId can replace it after construction.
     */
    private long id;
    private final String path;
    private final long albumId;
    private final String title;
    private final String artist;
    private final String album;

    public Song(long id, String path, long albumId, String title, String artist, String album) {
        this.id = id;
        this.path = path;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }
}
