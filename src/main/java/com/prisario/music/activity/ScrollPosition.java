package com.prisario.music.activity;

/**
 * Where a folder list of the lyric file chooser was scrolled to: the first visible row and its
 * offset from the top, restored when the user comes back to that folder.
 */
class ScrollPosition {
    int firstVisible;
    int top;
}
