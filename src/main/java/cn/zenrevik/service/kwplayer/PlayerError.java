package cn.zenrevik.service.kwplayer;

/**
 * Player error as the car SDK's play-control observer receives it. No sender names a value yet.
 */
public enum PlayerError {
}
