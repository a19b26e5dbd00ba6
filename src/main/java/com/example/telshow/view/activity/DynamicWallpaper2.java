package com.example.telshow.view.activity;

/**
 * The second name of the video wallpaper: setting the other service makes the system apply a new
 * video (see PreviewActivity).
 */
public class DynamicWallpaper2 extends DynamicWallpaper1 {
}
