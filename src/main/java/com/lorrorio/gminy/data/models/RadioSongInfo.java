/*
 * Plain holder for the current track's timing, cover, artist, album, title and buy link, with no
 * logic of its own.
 */
package com.lorrorio.gminy.data.models;

public class RadioSongInfo {
    public float duration;
    public String started_at;
    public String end_at;

    public String cover;
    public String artist;
    public String album;
    public String title;
    public String buy_link;
}
