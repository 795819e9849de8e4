/*
 * Adds two action codes, 101 and 102, to those declared by JCUserAction.
 */
package com.garderix.player.video;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;

public interface JCUserActionStandard extends JCUserAction {
    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
}
