package cn.zenrevik.service.kwplayer;

/**
 * Player state as the car SDK's play-control observer receives it; STATE_NONE is nothing
 * playing.
 */
public enum PlayState {
    STATE_NONE
}
